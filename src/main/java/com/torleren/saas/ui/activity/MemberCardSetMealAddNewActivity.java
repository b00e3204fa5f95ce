/*
 * Collects a new member-card package from a form and posts it to the server. Tapping the recharge,
 * price or add-item rows opens MemberCardEditActivity with request codes 2, 3 and 1.
 * onActivityResult stores what comes back: recharge and gift values, the selling-price text, or a
 * product added to mProductEntityList with a matching row inflated into
 * ll_memeber_card_set_meal_subject. The title bar's right text runs preservation_VIP, which
 * validates the form, signs the parameters and posts them. Each product row's tag holds its index
 * in mProductEntityList, and edits and removals rely on that pairing staying in step.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.MemberCardSetMealMessageModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.views.TitleBar;
import com.torleren.saas.ui.views.dialog.DefinitionDialog;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MemberCardSetMealAddNewActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_member_card_add;
    private LinearLayout ll_member_card_recharge;
    private LinearLayout ll_member_card_price;
    private UserModel mUserModel;
    private String sale_price;
    private String type_name;
    private TextView tv_item_member_card_right;
    private EditText et_member_card_set_meal_name;
    /**
     * The default "0.00" also serves as the not-yet-set marker that preservation_VIP checks.
     * Request code 2 overwrites both recharge and gift with the raw extras.
     */
    private String recharge="0.00";
    private String gift="0.00";
    private TextView tv_num1;
    private TextView tv_num2;
    private TextView tv_selling_price;
    /**
     * Products chosen for the package, in the same order as the rows under
     * ll_memeber_card_set_meal_subject.
     */
    private List<MemberCardSetMealMessageModel.DataEntity.ProductEntity> mProductEntityList=new ArrayList<>();
    private LinearLayout ll_memeber_card_set_meal_subject;
    private LinearLayout ll_add_service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right-hand title text acts as the save button, and no other path sends the form.
        getTitleBar()
                .setTitle("新增会员卡套餐")
                .setRightTextViewRes("保存")
                .setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preservation_VIP();
                    }
                });
        initView();
    }

    /**
     * Checks the name, then recharge against "0.00", then the selling-price text against "0.00".
     * The first check that fails shows a toast and nothing is sent. Only when all three pass are
     * the parameters built, signed and posted to SAVE_CARD_TYPE.
     */
    private void preservation_VIP() {
        // The user record is read from preferences at each save, so the current session_id goes
        // with the request.
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        sale_price = tv_selling_price.getText().toString();
        type_name = et_member_card_set_meal_name.getText().toString();
        if (!type_name.isEmpty()){
            HashMap<String, String> map = new HashMap<>();
            map.put("session_id", mUserModel.getSession_id());
            // Every save from this screen sends id "0".
            map.put("id", "0");
            if (recharge.equals("0.00")){
                ToastUtil.showShortToast(this,"请填写充值金额");
            }else {
                map.put("recharge",recharge);
                map.put("gift",gift);
                // This compares display text. After request code 3 returns "88", the label reads
                // "88.00" and passes, while a returned "0" gives "0.00" and is refused.
                if (!tv_selling_price.getText().toString().equals("0.00")) {
                    map.put("sale_price",tv_selling_price.getText().toString());
                    map.put("type_name",type_name);
                    // Builds a JSON array by hand, with id, product_name and num all as strings; the
                    // name is escaped by JSONObject.quote. A comma follows every object except the
                    // last, and an empty list gives "[]".
                    StringBuffer sb=new StringBuffer();
                    sb.append("[");
                    for (int i=0;i<mProductEntityList.size();i++){
                        if (i==mProductEntityList.size()-1){
                            sb.append("{\"id\":\""+mProductEntityList.get(i).getId()+"\""+",\"product_name\":"+JSONObject.quote(mProductEntityList.get(i).getProduct_name())+",\"num\":"+"\""+mProductEntityList.get(i).getNum()+"\"}");
                        }else {
                            sb.append("{\"id\":\""+mProductEntityList.get(i).getId()+"\""+",\"product_name\":"+JSONObject.quote(mProductEntityList.get(i).getProduct_name())+",\"num\":"+"\""+mProductEntityList.get(i).getNum()+"\"},");
                        }
                    }
                    sb.append("]");
                    map.put("product",sb.toString());

                    // The signature covers only the parameters put into the map so far. Sign
                    // itself is added afterwards.
                    String sign = SecretGenerator.getSecretKey(map);
                    map.put("sign", sign);

                    VolleyRequest.getInstance(this)
                            .jsonPoastRequest(SaasServerUrl.SAVE_CARD_TYPE, map,
                                    new RequestListenerInfo(this) {
                                        @Override
                                        protected void onAnalysis(JSONObject jsonObject, boolean isSuccess) {

                                            // Only success is handled here. Result code 101 tells
                                            // the caller a package was saved, and the screen then
                                            // closes.
                                            if (isSuccess) {
                                                ToastUtil.showShortToast(MemberCardSetMealAddNewActivity.this,"保存成功");
                                                setResult(101);
                                                finish();
                                            }

                                        }
                                    });
                }else {
                    ToastUtil.showShortToast(this,"请填写售价");
                }
            }
        }else {
            ToastUtil.showShortToast(this,"请填写套餐名称");
        }
    }


    private void initView() {
        // Only the three tappable rows get this activity as their click listener. The name field
        // and the labels are kept for reading and writing later.
        ll_add_service = (LinearLayout) findViewById(R.id.ll_add_service);
        tv_item_member_card_right = (TextView) findViewById(R.id.tv_item_member_card_right);
        et_member_card_set_meal_name = (EditText) findViewById(R.id.et_member_card_set_meal_name);
        tv_num1 = (TextView) findViewById(R.id.tv_num1);
        tv_num2 = (TextView) findViewById(R.id.tv_num2);
        tv_selling_price = (TextView) findViewById(R.id.tv_selling_price);
        ll_memeber_card_set_meal_subject = (LinearLayout) findViewById(R.id.ll_memeber_card_set_meal_subject);
        ll_member_card_recharge = (LinearLayout) findViewById(R.id.ll_member_card_recharge);
        ll_member_card_price = (LinearLayout) findViewById(R.id.ll_member_card_price);
        ll_member_card_recharge.setOnClickListener(this);
        ll_member_card_price.setOnClickListener(this);
        ll_add_service.setOnClickListener(this);

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_member_card_set_meal_add_new;
    }

    /**
     * A result with null data is ignored whatever its code, so an editor that returns no data
     * leaves the form unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case 1:
                    // For code 1 the editor returns id, product_name and num as strings. num must
                    // parse as an int for a merge, or Integer.parseInt throws
                    // NumberFormatException.
                    String id = data.getStringExtra("id");
                    String product_name = data.getStringExtra("product_name");
                    String num = data.getStringExtra("num");
                    boolean isbeing = false;
                    // A product whose id is already listed is merged rather than added. For
                    // example, a listed id "7" with num "2" plus a returned num "3" gives "5", and
                    // the row tagged with that index shows 5.
                    if (mProductEntityList.size()>0){
                        for (int i=0;i<mProductEntityList.size();i++){
                            if (id.equals(mProductEntityList.get(i).getId())){
                                String total=""+(Integer.parseInt(mProductEntityList.get(i).getNum())+Integer.parseInt(num));
                                mProductEntityList.get(i).setNum(total);
                                // The autoboxed index is matched against each row's Integer tag.
                                // This relies on the tags matching list positions.
                                View view = ll_memeber_card_set_meal_subject.findViewWithTag(i);
                                TextView tv_num = (TextView) view.findViewById(R.id.tv_member_card_num);
                                tv_num.setText(mProductEntityList.get(i).getNum());
                                isbeing=true;
                            }
                        }
                    }
                    // A new product is appended to the list and gets its own row. Its tag is its
                    // new index.
                    if (!isbeing){
                        MemberCardSetMealMessageModel.DataEntity.ProductEntity productEntity = new MemberCardSetMealMessageModel.DataEntity.ProductEntity();
                        productEntity.setId(id);
                        productEntity.setNum(num);
                        productEntity.setProduct_name(product_name);
                        mProductEntityList.add(productEntity);
                        View view = LayoutInflater.from(this).inflate(R.layout.item_member_card_set_meal_subject, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ll_memeber_card_set_meal_subject.addView(view,layoutParams);
                        // The tag is set after the list add, so size minus one is this row's
                        // index.
                        view.setTag(mProductEntityList.size()-1);
                        TextView tv_member_card_product_name = (TextView) view.findViewById(R.id.tv_member_card_product_name);
                        tv_member_card_product_name.setText(product_name);
                        TextView tv_member_card_num = (TextView) view.findViewById(R.id.tv_member_card_num);
                        tv_member_card_num.setText(num);
                        // Tapping a row asks for confirmation before removing it from both the
                        // view and the list.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                new DefinitionDialog(MemberCardSetMealAddNewActivity.this, R.string.dialog_title, "确定将商品移出列表么？", new DefinitionDialog.OnChoisenListener() {
                                    @Override
                                    public void onResult(boolean isOk) {
                                        if (isOk){
                                            ll_memeber_card_set_meal_subject.removeView(v);
                                            // The tag is read when the dialog is confirmed, so any
                                            // renumbering from earlier removals is already
                                            // applied. For example, with rows tagged 0, 1 and 2,
                                            // removing row 1 drops list entry 1 and the loop turns
                                            // tag 2 into 1.
                                            int position = (int) v.getTag();
                                            mProductEntityList.remove(position);
                                            // keep the view tags in step with the list positions
                                            for (int k = 0; k < ll_memeber_card_set_meal_subject.getChildCount(); k++) {
                                                View child = ll_memeber_card_set_meal_subject.getChildAt(k);
                                                if (child.getTag() instanceof Integer && (Integer) child.getTag() > position) {
                                                    child.setTag((Integer) child.getTag() - 1);
                                                }
                                            }
                                        }
                                    }
                                }).show();
                            }
                        });
                    }
                    break;
                case 2:
                   // The label adds ".00" after each value. For example, recharge "100" and gift
                   // "20" show as 充100.00 送20.00, while the fields keep "100" and "20" for
                   // sending.
                   recharge = data.getStringExtra("recharge");
                   gift = data.getStringExtra("gift");
                   tv_item_member_card_right.setText("充" + recharge + ".00 送" + gift + ".00");
                    break;
                case 3:
                    String sale_price = data.getStringExtra("sale_price");
                    // The price is shown with ".00" added, for example "88" becomes "88.00".
                    // preservation_VIP later sends this text as sale_price.
                    tv_selling_price.setText(sale_price + ".00");
                    break;
            }
        }

    }


    @Override
    public void onClick(View v) {

        // All three rows open the same editor, which the title extra tells apart. The request code
        // tells onActivityResult which branch handles the returned data: 2 for recharge, 1 for a
        // product, 3 for the price.
        switch (v.getId()) {
            case R.id.ll_member_card_recharge:
                startActivityForResult(new Intent(this, MemberCardEditActivity.class).putExtra("title", "充值"), 2);
                break;
            case R.id.ll_add_service:
                startActivityForResult(new Intent(this, MemberCardEditActivity.class).putExtra("title", "添加项目"), 1);
                break;
            case R.id.ll_member_card_price:
                startActivityForResult(new Intent(this, MemberCardEditActivity.class).putExtra("title", "设置售价"), 3);
                break;
        }
    }

}
