/*
 * Builds a service order for a scanned member plate. The user adds items through
 * SweepSubjectPickActivity, whose result replaces pickedList, and tapping a row asks before
 * removing it. The payment button posts the first card's balance, customer and number, the plate,
 * the shown total and the items as JSON to POSTVIPPAY, then opens the home screen on success.
 * pickedList, the row views and total must stay in step, so every change goes through inflateView,
 * which redraws the rows and the total from the list.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.CommOrProjectModel;
import com.torleren.saas.model.SweepMessageModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.views.dialog.DefinitionDialog;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 扫车牌选择服务项目
 */
public class SweepMessageSubjectPickActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_member_card_add;
    private LinearLayout ll_payment_way;
    private LinearLayout ll_sweep_message;
    private SweepMessageModel mSweepMessageModel;
    private TextView tv_edit;
    private TextView tv_gathering_num;
    private TextView tv_plate_number;
    private TextView tv_plate_numbers;
    private String plateNumber;
    private UserModel mUserModel;
    /**
     * Items chosen for the order, in display order; each row's tag is its index here, so the list
     * and the rows must be rebuilt together.
     */
    private ArrayList<CommOrProjectModel> pickedList = new ArrayList<>();
    /**
     * Running total of the prices in pickedList. It is rebuilt by inflateView and shown, two decimals,
     * in tv_gathering_num, which is sent as price_total.
     */
    private double total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("扫车牌");
        Intent intent = getIntent();
        plateNumber = intent.getStringExtra("PlateNumber");
        mSweepMessageModel = (SweepMessageModel) intent.getSerializableExtra("SweepMessageModel");
        initView();
    }

    private void initView() {
        tv_gathering_num = (TextView) findViewById(R.id.tv_gathering_num);
        tv_plate_number = (TextView) findViewById(R.id.tv_plate_number);
        tv_plate_numbers = (TextView) findViewById(R.id.tv_plate_numbers);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        ll_payment_way = (LinearLayout) findViewById(R.id.ll_payment_way);
        ll_sweep_message = (LinearLayout) findViewById(R.id.ll_sweep_message);
        ll_member_card_add = (LinearLayout) findViewById(R.id.ll_member_card_add);

        tv_plate_numbers.setText(plateNumber);
        // Same split as the previous screen: a seven-character plate AB12345 shows as AB·12345,
        // and the plate must be at least seven characters long.
        tv_plate_number.setText(plateNumber.substring(0, 2) + "·" + plateNumber.substring(2, 7));

        ll_member_card_add.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        ll_payment_way.setOnClickListener(this);

    }

    private void inflateView() {
        // Starts from zero and clears all rows, so each call rebuilds both from pickedList alone
        // rather than adding to what is shown.
        total = 0.0;
        ll_sweep_message.removeAllViews();
        for (int i = 0; i < pickedList.size(); i++) {
            // Each price string must parse as a number; the sum is kept unrounded, e.g. prices 30
            // and 12.5 give 42.5.
            total += Double.parseDouble(pickedList.get(i).getPrice());
            final View view = LayoutInflater.from(this).inflate(R.layout.item_sweep_message_no_card, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                layoutParams.setMargins(0, 20, 0, 0);
            }
            ll_sweep_message.addView(view, layoutParams);
            TextView tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
            TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_product_name.setText(pickedList.get(i).getProduct_name());
            tv_price.setText(pickedList.get(i).getPrice());

            // The tag holds the row's position in pickedList at build time; it stays correct only
            // because every removal triggers a full rebuild that retags each row.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DefinitionDialog(SweepMessageSubjectPickActivity.this, R.string.dialog_title, "确定将商品移出列表么？", new DefinitionDialog.OnChoisenListener() {
                        @Override
                        public void onResult(boolean sure) {
                            if (sure) {
                                ll_sweep_message.removeView(v);
                                // The tag is cast to int so remove(int) deletes by position; with
                                // the Integer object, remove would look for an equal element
                                // instead.
                                int index = (int) v.getTag();
                                pickedList.remove(index);
                                // 重新生成列表，刷新下标和合计金额
                                inflateView();
                            }
                        }
                    }).show();
                }
            });
        }
        // Keeps at least one integer digit and exactly two decimals: 42.5 shows as 42.50 and 0.5
        // as 0.50.
        DecimalFormat df =new DecimalFormat("######0.00");

        tv_gathering_num.setText(df.format(total));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent changes nothing, and the result code is not looked at.
        if (data != null) {
            switch (requestCode) {
                case 0:
                    // The returned list1 replaces the whole selection rather than adding to it, so
                    // the picker's result is the full list to show.
                    pickedList = (ArrayList<CommOrProjectModel>) data.getSerializableExtra("list1");
                    for (CommOrProjectModel model : pickedList
                            ) {
                        LogUtil.LogE("model:" + model.toString());
                    }
                    inflateView();
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sweep_message_subject_pick;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_member_card_add:
                Intent intent = new Intent(this, SweepSubjectPickActivity.class);
                // Request code 0 is the one onActivityResult handles.
                startActivityForResult(intent, 0);
                break;
            case R.id.ll_payment_way:
                // An empty selection posts nothing and only shows a hint.
                if (pickedList.size() > 0) {
                    mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
                    final HashMap<String, String> map = new HashMap<>();
                    map.put("session_id", mUserModel.getSession_id());
                    // Card fields come from index 0 of the card list, so the scan result must hold
                    // at least one card.
                    map.put("card_balance", mSweepMessageModel.getData().getCard().get(0).getBalance());
                    map.put("customer_id", mSweepMessageModel.getData().getCard().get(0).getCustomer_id());
                    map.put("card_no", mSweepMessageModel.getData().getCard().get(0).getCard_no());
                    map.put("car_no", plateNumber);
                    // The two-decimal total shown on screen, so the amount posted is the one seen.
                    map.put("price_total", tv_gathering_num.getText().toString());
                    map.put("doc_type", "0");
                    map.put("doc_no", "0");
                    map.put("product", getProduct(pickedList));
                    LogUtil.LogE("生成订单最后参数：" + getProduct(pickedList));
                    // The signature covers every parameter above, product included, and is added
                    // last so it is not signed itself.
                    String sign = SecretGenerator.getSecretKey(map);
                    map.put("sign", sign);
                    VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.POSTVIPPAY, map, new RequestListenerInfo(this) {
                        @Override
                        protected void onAnalysis(JSONObject jsonObject, boolean success) {
                            if (success) {
                                ToastUtil.showShortToast(SweepMessageSubjectPickActivity.this, "订单生成成功");
                                // On success the home screen is started on top; this screen is not
                                // finished here.
                                startActivity(new Intent(SweepMessageSubjectPickActivity.this, HomeRealActivity.class));

                            }
                        }
                    });
                } else {
                    ToastUtil.showShortToast(this, "请先选择服务项目");
                }
                break;
        }
    }

    /**
     * Maps each picked item to a Product and serializes the list with the shared Gson instance,
     * giving a JSON array of objects with product_id, product_name, product_price and shop_type;
     * an empty list gives [].
     */
    public String getProduct(ArrayList<CommOrProjectModel> mList) {
        ArrayList<Product> list = new ArrayList<>();
        for (CommOrProjectModel model : mList
                ) {
            // shop_type is turned into a string by concatenation so every Product field is text.
            list.add((new Product(model.getId(), model.getProduct_name(), model.getPrice(), model.getShop_type() + "")));
        }

        return VolleyRequest.getGsonInstance().toJson(list);
    }

    /**
     * Its field names become the JSON keys in the product parameter.
     */
    public class Product {

        public String product_id;
        public String product_name;
        public String product_price;
        public String shop_type;

        Product(String product_id, String product_name, String product_price, String shop_type) {
            this.product_id = product_id;
            this.product_name = product_name;
            this.product_price = product_price;
            this.shop_type = shop_type;
        }
    }
}
