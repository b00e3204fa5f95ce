/*
 * Collects a member card renewal. Counts can be added to the card's existing items, new items can
 * be appended, and recharge and gift amounts can be set; each of these is done in
 * MemberCardEditActivity under its own request code. onActivityResult sends each result to the
 * right case by its request code. It updates both the model entry and the on-screen row, which it
 * finds by its Integer tag, so row tags must stay equal to list positions. save() reads the
 * amounts back from the views, builds the item array from list plus addedList, signs the
 * parameters and posts them. The activity finishes only when the reply reports success.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.MemberCardMessageModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.views.TitleBar;
import com.torleren.saas.ui.views.dialog.DefinitionDialog;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Renews a member card. The card's existing items come in through the "list" extra, and items
 * added on this screen go into addedList. Both are sent to CARD_RECHARGE, and the merged list and new
 * balance go back with result code 5.
 */
public class MemberCardRenewActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout ll_member_card_add, ll_member_card_recharge;
    private LinearLayout ll_memeber_card_renew_subject, ll_memeber_card_renew_subject_add;
    /**
     * Items already on the card, received from the caller. Row i in ll_memeber_card_renew_subject
     * shows entry i and carries tag i.
     */
    private ArrayList<MemberCardMessageModel.DataEntity.CardDetailEntity> list;
    /**
     * Items added on this screen. Each row in ll_memeber_card_renew_subject_add carries its
     * addedList index as its tag.
     */
    private ArrayList<MemberCardMessageModel.DataEntity.CardDetailEntity> addedList = new ArrayList<>();
    private TextView tv_num1, tv_num2, tv_save;
    private TextView tv_member_card_residual_amount;
    private EditText et_reality_receipt;
    /**
     * balance is the starting balance as text and must parse as a double when the reply succeeds.
     * id names the card being renewed and is sent unchanged.
     */
    private String balance, id;
    private UserModel mUserModel;
    /**
     * Position in list of the existing row last tapped. It stays -1 until a row is tapped, and
     * case 4 of onActivityResult uses it to find the row to update.
     */
    private int index = -1;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        balance = intent.getStringExtra("balance");
        id = intent.getStringExtra("id");
        // This extra must be present, because initView iterates it at once and save() copies it.
        list = (ArrayList<MemberCardMessageModel.DataEntity.CardDetailEntity>) getIntent().getSerializableExtra("list");
        // The right-hand title text is the save button. Pressing it runs save(), which shows a
        // toast instead of sending when the received amount is empty.
        getTitleBar().setTitle("会员卡续费")
                .setRightTextViewRes("保存")
                .setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save();
                    }
                });
        initView();
    }

    private void initView() {
        et_reality_receipt = (EditText) findViewById(R.id.et_reality_receipt);
        tv_member_card_residual_amount = (TextView) findViewById(R.id.tv_member_card_residual_amount);
        tv_num1 = (TextView) findViewById(R.id.tv_num1);
        tv_num2 = (TextView) findViewById(R.id.tv_num2);
        ll_member_card_add = (LinearLayout) findViewById(R.id.ll_member_card_add);
        ll_memeber_card_renew_subject_add = (LinearLayout) findViewById(R.id.ll_memeber_card_renew_subject_add);
        ll_memeber_card_renew_subject = (LinearLayout) findViewById(R.id.ll_memeber_card_renew_subject);
        ll_member_card_recharge = (LinearLayout) findViewById(R.id.ll_member_card_recharge);
        tv_member_card_residual_amount.setText(balance);
        ll_member_card_recharge.setOnClickListener(this);
        // Adds one row per existing item, in list order, so view order and tags match list
        // positions.
        for (int i = 0; i < list.size(); i++) {

            View v = LayoutInflater.from(this).inflate(R.layout.item_member_card_renew_two, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Leaves a 2-pixel top gap between rows, since setMargins takes pixels.
            layoutParams.setMargins(0, 2, 0, 0);
            ll_memeber_card_renew_subject.addView(v, layoutParams);
            TextView tv_member_card_subject_name = (TextView) v.findViewById(R.id.tv_member_card_subject_name);
            tv_member_card_subject_name.setText(list.get(i).getProduct_name());
            TextView tv_member_card_subject_times = (TextView) v.findViewById(R.id.tv_member_card_subject_times);
            tv_member_card_subject_times.setText(list.get(i).getNum());
            // The Integer tag is the row's list position. onActivityResult finds the row again
            // with findViewWithTag, which compares tags by equals.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Request code 4 tops up this item's count. index is set right after the
                    // launch, which is still before the result can arrive, because results are
                    // delivered later through onActivityResult.
                    startActivityForResult(new Intent(MemberCardRenewActivity.this, MemberCardEditActivity.class).putExtra("title","充值项目次数"),4);
                    index= (int) v.getTag();
                }
            });
        }
        ll_member_card_add.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_card_renew;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data Intent, such as when the editor closes without setting a result, leaves
        // everything unchanged.
        if (data != null) {
            switch (requestCode) {
                // Adding an item. If its id matches an item in list or addedList, the counts are
                // summed as integers, so "3" plus "2" gives "5". Otherwise a new row is created.
                // num must parse as an int.
                case 1:
                    final String id = data.getStringExtra("id");
                    final String product_name = data.getStringExtra("product_name");
                    String num = data.getStringExtra("num");
                    boolean isbeing = false;
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (id.equals(list.get(i).getId())) {
                                String total = (Integer.parseInt(list.get(i).getNum()) + Integer.parseInt(num)) + "";
                                list.get(i).setNum(total);
                                TextView tv_member_card_subject_times = (TextView) ll_memeber_card_renew_subject.findViewWithTag(i).findViewById(R.id.tv_member_card_subject_times);
                                tv_member_card_subject_times.setText(list.get(i).getNum());
                                isbeing = true;
                            }
                        }
                    }
                    if (addedList.size() > 0) {
                        for (int i = 0; i < addedList.size(); i++) {
                            if (id.equals(addedList.get(i).getId())) {
                                String total = (Integer.parseInt(addedList.get(i).getNum()) + Integer.parseInt(num)) + "";
                                addedList.get(i).setNum(total);
                                // This is the same lookup for added rows. It depends on the tags
                                // being renumbered after each removal.
                                TextView tv_member_card_num = (TextView) ll_memeber_card_renew_subject_add.findViewWithTag(i).findViewById(R.id.tv_member_card_num);
                                tv_member_card_num.setText(addedList.get(i).getNum());
                                isbeing = true;
                            }
                        }
                    }
                    // The id matched nothing in either list, so it becomes a new entry in addedList
                    // with its own row.
                    if (!isbeing) {
                        MemberCardMessageModel.DataEntity.CardDetailEntity productEntity = new MemberCardMessageModel.DataEntity.CardDetailEntity();
                        productEntity.setId(id);
                        productEntity.setNum(num);
                        productEntity.setProduct_name(product_name);
                        addedList.add(productEntity);
                        final View view = LayoutInflater.from(this).inflate(R.layout.item_member_card_set_meal_subject, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        ll_memeber_card_renew_subject_add.addView(view, layoutParams);
                        // This tag equals the item's position in addedList when added. Case 1 and the
                        // remove dialog use it as an addedList index.
                        view.setTag(addedList.size() - 1);
                        TextView tv_member_card_product_name = (TextView) view.findViewById(R.id.tv_member_card_product_name);
                        tv_member_card_product_name.setText(product_name);
                        TextView tv_member_card_num = (TextView) view.findViewById(R.id.tv_member_card_num);
                        tv_member_card_num.setText(num);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                new DefinitionDialog(MemberCardRenewActivity.this, R.string.dialog_title, "确定将商品移出列表么？", new DefinitionDialog.OnChoisenListener() {
                                    @Override
                                    public void onResult(boolean positive) {
                                        if (positive) {
                                            ll_memeber_card_renew_subject_add.removeView(v);
                                            // The row's tag is taken as the addedList position of the
                                            // item to drop.
                                            int position = (int) v.getTag();
                                            addedList.remove(position);
                                            // keep each row's tag equal to its addedList index
                                            for (int k = 0; k < ll_memeber_card_renew_subject_add.getChildCount(); k++) {
                                                ll_memeber_card_renew_subject_add.getChildAt(k).setTag(k);
                                            }
                                        }
                                    }
                                }).show();
                            }
                        });
                    }
                    break;
                // Adds the returned count to the row picked through index. The current count is
                // read from the row's text, which is kept equal to list.get(index). For example, a
                // shown "3" plus a returned "2" gives 5, which is written to both the model and
                // the row.
                case 4:
                    String addedNum = data.getStringExtra("num");
                    TextView tv_member_card_subject_times = (TextView) ll_memeber_card_renew_subject.findViewWithTag(index).findViewById(R.id.tv_member_card_subject_times);
                    int sum = Integer.parseInt(addedNum)+Integer.parseInt(tv_member_card_subject_times.getText().toString());
                    list.get(index).setNum(sum+"");
                    tv_member_card_subject_times.setText(sum+"");
                    break;
                // Recharge and gift come back as text and are shown with ".00" appended, so "50"
                // displays as "50.00", and save() later sends these displayed strings. An empty
                // gift leaves tv_num2 showing whatever it held before.
                case 2:
                    String recharge = data.getStringExtra("recharge");
                    String gift = data.getStringExtra("gift");
                    tv_num1.setText(recharge + ".00");
                    if (!gift.isEmpty()) {
                        tv_num2.setText(gift + ".00");
                    }

                    break;
            }
        }
    }

    /**
     * Sends the renewal. The amounts are read back from tv_num1 and tv_num2, and the items come
     * from list plus addedList.
     */
    private void save() {
        // User info is read at save time to get the current session_id.
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        // Amounts are sent exactly as displayed, including the ".00" suffix added in case 2.
        map.put("recharge", tv_num1.getText().toString());
        map.put("gift", tv_num2.getText().toString());
        map.put("id", id);


        // The product parameter is a JSON array built by hand, for example
        // [{"id":"7","product_name":"A","num":"2"}], the name escaped by JSONObject.quote. With no
        // items it is "[]".
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        // This local list, a copy of the field with addedList appended, is what is sent and returned
        // to the caller in "list"; the fields stay apart, so pressing again sends each item once.
        final ArrayList<MemberCardMessageModel.DataEntity.CardDetailEntity> list = new ArrayList<>(this.list);
        list.addAll(addedList);
        for (int i = 0; i < list.size(); i++) {
            // The last element leaves out the trailing comma so the array closes cleanly. Every
            // other element ends with one.
            if (i == list.size() - 1) {
                sb.append("{\"id\":\"" + list.get(i).getId() + "\",\"product_name\":" + JSONObject.quote(list.get(i).getProduct_name()) + ",\"num\":\"" + list.get(i).getNum() + "\"}");
            } else {
                sb.append("{\"id\":\"" + list.get(i).getId() + "\",\"product_name\":" + JSONObject.quote(list.get(i).getProduct_name()) + ",\"num\":\"" + list.get(i).getNum() + "\"},");
            }
        }
        sb.append("]");
        map.put("product", sb.toString());
        // Logs the built product array before the received amount is checked.
        LogUtil.LogE(sb.toString());

        // The received amount is checked only after the product string is built. If it is blank
        // after trimming, nothing is sent and a toast asks for it.
        if (et_reality_receipt.getText().toString().trim().isEmpty()) {
            ToastUtil.showShortToast(this, "请填入实收金额");
        } else {
            map.put("real_price", et_reality_receipt.getText().toString().trim());
            // The sign is computed over every parameter gathered so far, so it must come after
            // real_price is added and before sign itself is put in.
            String sign = SecretGenerator.getSecretKey(map);
            map.put("sign", sign);
            VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.CARD_RECHARGE, map, new RequestListenerInfo(this) {
                @Override
                protected void onAnalysis(JSONObject jsonObject, boolean success) {
                    if (success) {
                        // Passes null to saveVipUserInfo before building the result.
                        PrefUtil.getInstance(MemberCardRenewActivity.this).saveVipUserInfo(null);
                        Bundle bundle = new Bundle();
                        // Returns the merged local list, so the caller also receives the items
                        // added here.
                        bundle.putSerializable("list", list);
                        Intent intent = new Intent();
                        // The returned balance is the starting balance plus the displayed recharge
                        // and gift. For example, "100" + "50.00" + "10.00" gives 160.0, sent back
                        // as "160.0".
                        double newBalance = Double.parseDouble(balance)+Double.parseDouble(tv_num1.getText().toString())+Double.parseDouble(tv_num2.getText().toString());
                        intent.putExtra("balance",newBalance+"");
                        intent.putExtras(bundle);
                        setResult(5, intent);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Request code 2 sets the recharge amounts and request code 1 adds an item. Both reuse
        // MemberCardEditActivity with a different title.
        switch (v.getId()) {
            case R.id.ll_member_card_recharge:
                startActivityForResult(new Intent(this, MemberCardEditActivity.class).putExtra("title", "充值"), 2);
                break;
            case R.id.ll_member_card_add:
                startActivityForResult(new Intent(this, MemberCardEditActivity.class).putExtra("title", "添加项目"), 1);
                break;
        }
    }
}
