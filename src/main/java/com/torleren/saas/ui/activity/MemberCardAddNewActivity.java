/*
 * Form for adding a member card from a name, sex, mobile, plate number and a chosen card type.
 * loadData fetches the card types with a signed session request and builds one row per type. A
 * row's top part selects it by storing its index in num, and its bottom part opens
 * MemberCardAddNewMessageActivity with that type. The title bar's "完成" button checks the form,
 * posts ADD_CARD with the chosen type's id, and on success returns REQUSET_STATE to
 * MemberCardActivity. The add icon opens MemberCardSetMealAddNewActivity, and a 101 result from
 * there refetches the types.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.MemberCardSetMealModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.views.LoadingView;
import com.torleren.saas.ui.views.TitleBar;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.StringUtil;
import com.torleren.saas.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MemberCardAddNewActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_add_member_card;
    /**
     * Set in loadData, which onCreate calls, so it is present before the submit button can be
     * used; its session id goes into both requests.
     */
    private UserModel mUserModel;
    private TextView tv_save;
    private LinearLayout ll_member_card_handle, ll_normal, ll_member_card_none;
    private MemberCardSetMealModel mMemberCardSetMealModel;
    private LoadingView mLoadingView;
    private RelativeLayout rl_member_card_add_new;
    /**
     * The selection icons in the same order as the card types, so a position here is also a
     * position in getData().
     */
    private List<ImageView> list = new ArrayList<>();
    private EditText et_sex, et_plate_numbers, et_name, et_phone_num;
    /**
     * The "PlateNumber" extra. When present, it prefills the plate field and makes a successful
     * save also open HomeRealActivity.
     */
    private String plateNum;
    /**
     * Index of the chosen card type in getData(); -1 means none is chosen and blocks submission.
     */
    private int num = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("新增会员卡").setRightTextViewRes("完成")
                .setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty field, no chosen type, or a mobile that
                        // StringUtil.isPhoneNumber rejects stops here with one general toast; the
                        // sex field is checked separately below.
                        if (et_name.getText().toString().trim().isEmpty() ||
                                et_phone_num.getText().toString().trim().isEmpty() ||
                                num == -1 ||
                                !StringUtil.isPhoneNumber(et_phone_num.getText().toString().trim()) ||
                                et_plate_numbers.getText().toString().trim().isEmpty()) {
                            ToastUtil.showShortToast(MemberCardAddNewActivity.this, "请确认数据是否完整与是否正确");
                            return;
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("session_id", mUserModel.getSession_id());
                        map.put("name", et_name.getText().toString().trim());
                        // Only the exact trimmed text "男" or "女" passes, sent as "0" and "1"
                        // respectively. Anything else, including empty text, shows its own toast
                        // and sends nothing.
                        if (et_sex.getText().toString().trim().equals("男")) {
                            map.put("sex", "0");
                        } else if (et_sex.getText().toString().trim().equals("女")) {
                            map.put("sex", "1");
                        } else {
                            ToastUtil.showShortToast(MemberCardAddNewActivity.this, "请正确填写性别");
                            return;
                        }
                        map.put("car_no", et_plate_numbers.getText().toString().trim());
                        map.put("mobile", et_phone_num.getText().toString().trim());
                        // num picks the type by position: tapping the third row sets num to 2 and
                        // sends that type's id as card_type_id.
                        map.put("card_type_id", mMemberCardSetMealModel.getData().get(num).getId());
                        // Signed after all other fields are in and before "sign" itself is added.
                        String sign = SecretGenerator.getSecretKey(map);
                        map.put("sign", sign);
                        VolleyRequest.getInstance(MemberCardAddNewActivity.this).jsonPoastRequest(SaasServerUrl.ADD_CARD, map, new RequestListenerInfo<JSONObject>(MemberCardAddNewActivity.this) {
                            @Override
                            protected void onAnalysis(JSONObject jsonObject, boolean isSuccess) {
                                if (isSuccess) {
                                    ToastUtil.showShortToast(MemberCardAddNewActivity.this, "添加成功");
                                    // MemberCardActivity reloads only for this result code
                                    // together with its own request code.
                                    setResult(MemberCardActivity.REQUSET_STATE);
                                    // Null is handed to saveVipUserInfo; MemberCardActivity's
                                    // loadData fetches from the server whenever getVipUsersInfo
                                    // gives null.
                                    PrefUtil.getInstance(MemberCardAddNewActivity.this).saveVipUserInfo(null);
                                    // Only a screen opened with a plate number goes on to
                                    // HomeRealActivity before closing.
                                    if (plateNum != null) {
                                        startActivity(new Intent(MemberCardAddNewActivity.this, HomeRealActivity.class));
                                    }
                                    finish();
                                }
                            }
                        });
                    }
                });
        // Read before initView, which prefills the plate field from it.
        plateNum = getIntent().getStringExtra("PlateNumber");
        initView();
        // Built after initView, which finds rl_member_card_add_new.
        mLoadingView = new LoadingView(rl_member_card_add_new);
        loadData();
    }

    private void loadData() {
        // Hidden as soon as any reply arrives, successful or not.
        mLoadingView.show();
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        String sign = SecretGenerator.getSecretKey(map);
        map.put("sign", sign);
        VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.GET_CARD_TYPE, map, new RequestListenerInfo<JSONObject>(this) {
            @Override
            protected void onAnalysis(JSONObject jsonObject, boolean isSuccess) {
                mLoadingView.hide();
                if (isSuccess) {
                    mMemberCardSetMealModel = VolleyRequest.getGsonInstance().fromJson(jsonObject.toString(), MemberCardSetMealModel.class);
                    // An empty type list hides the form body and shows the "none" panel instead.
                    if (mMemberCardSetMealModel.getData().size() > 0) {
                        // A reload starts the rows, the choice and the panels afresh.
                        ll_member_card_handle.removeAllViews();
                        list.clear();
                        num = -1;
                        ll_normal.setVisibility(View.VISIBLE);
                        ll_member_card_none.setVisibility(View.GONE);
                        for (int i = 0; i < mMemberCardSetMealModel.getData().size(); i++) {
                            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_member_card_set_meal, null);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Margins are in pixels: 30 on the left and right of each row.
                            layoutParams.setMargins(30, 0, 30, 0);
                            ll_member_card_handle.addView(view, layoutParams);
                            ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
                            // Added at the same position as type i, which the selection listener
                            // relies on.
                            list.add(iv_select);
                            final MemberCardSetMealModel.DataEntity mDataEntity = mMemberCardSetMealModel.getData().get(i);
                            view.setTag(mMemberCardSetMealModel.getData().get(i).getId());
                            LinearLayout ll_member_card_item_top = (LinearLayout) view.findViewById(R.id.ll_member_card_item_top);
                            LinearLayout ll_member_card_item_button = (LinearLayout) view.findViewById(R.id.ll_member_card_item_button);
                            TextView tv_member_card_type_name = (TextView) view.findViewById(R.id.tv_member_card_type_name);
                            tv_member_card_type_name.setText(mMemberCardSetMealModel.getData().get(i).getType_name());
                            TextView tv_member_card_value_price = (TextView) view.findViewById(R.id.tv_member_card_value_price);
                            tv_member_card_value_price.setText(mMemberCardSetMealModel.getData().get(i).getValue_price());
                            TextView tv_member_card_sale_price = (TextView) view.findViewById(R.id.tv_member_card_sale_price);
                            tv_member_card_sale_price.setText(mMemberCardSetMealModel.getData().get(i).getSale_price());
                            TextView tv_item_member_card_right = (TextView) view.findViewById(R.id.tv_item_member_card_right);
                            // Compared as text, so only the exact string "0.00" hides the
                            // recharge-and-gift label. Any other value, such as a gift of 50.00 on
                            // a recharge of 500.00, shows "充500.00 送50.00".
                            if (!mMemberCardSetMealModel.getData().get(i).getGift_price().equals("0.00")) {
                                tv_item_member_card_right.setText("充" + mMemberCardSetMealModel.getData().get(i).getRecharge_price() + " 送" + mMemberCardSetMealModel.getData().get(i).getGift_price());
                            } else {
                                tv_item_member_card_right.setVisibility(View.GONE);
                            }
                            // At most the first two products are listed on a row: a type with five
                            // products shows two, and one with a single product shows one. The
                            // detail screen lists them all.
                            for (int j = 0; j < ((mMemberCardSetMealModel.getData().get(i).getProduct().size() >= 2) ? 2 : mMemberCardSetMealModel.getData().get(i).getProduct().size()); j++) {
                                View productView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_member_card_set_meal_subject, null);
                                LinearLayout.LayoutParams productParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Product rows go into the item's own container, looked up from
                                // view rather than productView.
                                LinearLayout ll_member_card_set_meal_subject = (LinearLayout) view.findViewById(R.id.ll_member_card_set_meal_subject);
                                ll_member_card_set_meal_subject.addView(productView, productParams);
                                TextView tv_member_card_product_name = (TextView) productView.findViewById(R.id.tv_member_card_product_name);
                                tv_member_card_product_name.setText(mMemberCardSetMealModel.getData().get(i).getProduct().get(j).getProduct_name());
                                TextView tv_member_card_num = (TextView) productView.findViewById(R.id.tv_member_card_num);
                                tv_member_card_num.setText(mMemberCardSetMealModel.getData().get(i).getProduct().get(j).getNum());
                            }
                            ll_member_card_item_top.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // v is the row's top part, so this finds that row's own icon.
                                    ImageView iv_select = (ImageView) v.findViewById(R.id.iv_select);
                                    // Compares by identity: every other icon is cleared, and the
                                    // matching one is selected with its position stored in num.
                                    for (int j = 0; j < list.size(); j++) {
                                        if (list.get(j) != iv_select) {
                                            list.get(j).setSelected(false);
                                        } else {
                                            iv_select.setSelected(true);
                                            num = j;
                                        }
                                    }
                                }
                            });
                            ll_member_card_item_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(MemberCardAddNewActivity.this, MemberCardAddNewMessageActivity.class);
                                    Bundle bundle = new Bundle();
                                    // "message" is the key MemberCardAddNewMessageActivity reads;
                                    // the entity travels by serialization.
                                    bundle.putSerializable("message", mDataEntity);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        ll_normal.setVisibility(View.GONE);
                        ll_member_card_none.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    private void initView() {
        et_sex = (EditText) findViewById(R.id.et_sex);
        et_plate_numbers = (EditText) findViewById(R.id.et_plate_numbers);
        if (plateNum != null) {
            et_plate_numbers.setText(plateNum);
        }
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        ll_member_card_handle = (LinearLayout) findViewById(R.id.ll_member_card_handle);
        ll_normal = (LinearLayout) findViewById(R.id.ll_normal);
        ll_member_card_none = (LinearLayout) findViewById(R.id.ll_member_card_none);
        iv_add_member_card = (ImageView) findViewById(R.id.iv_add_member_card);
        rl_member_card_add_new = (RelativeLayout) findViewById(R.id.rl_member_card_add_new);
        iv_add_member_card.setOnClickListener(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_member_card_add_new;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_member_card:
                // onActivityResult does not check request code 0; it looks only at the result
                // code.
                startActivityForResult(new Intent(MemberCardAddNewActivity.this, MemberCardSetMealAddNewActivity.class), 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101: a package was saved, so the packages are loaded again.
        if (resultCode == 101) {
            loadData();
        }
    }
}
