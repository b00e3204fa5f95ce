/*
 * Bottom-sheet checkout dialog that shows an order total and lets the user settle it. It is built
 * either from a SweepOrderModel.DataEntity, which supplies the total, doc_no, car_no and order
 * lines, or from a list of CommOrProjectModel items plus a total. A non-null doc_no selects the
 * first mode in both skSale and onClick. Two buttons post a signed sale request through
 * VolleyRequest and, on success, call UpdateInterface.updaDate and close. A third button opens
 * CommodityServiceActivity with the same order data, and cancel just closes.
 */
package com.torleren.saas.ui.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.CommOrProjectModel;
import com.torleren.saas.model.SweepOrderModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.activity.CommodityServiceActivity;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MoneyDialog extends Dialog implements View.OnClickListener {

    private final UpdateInterface mInterface;
    private Activity anchorActivity;

    private TextView cancel;
    private TextView dg_tv_money;
    private TextView dialog_card;
    private TextView dialog_vip;
    private TextView tv_money;
    /**
     * The total as a display string. It is shown in tv_money and sent unchanged as price_total.
     */
    private String maney;
    private UserModel mUserModel;
    private SweepOrderModel.DataEntity model;
    /**
     * Set only by the order-model constructor. The list constructor leaves it null, and that null
     * is the mode test.
     */
    private String doc_no, car_no;
    private ArrayList<CommOrProjectModel> mList;

    private List<SweepOrderModel.DataEntity.OrderDetailEntity> resList;


    public MoneyDialog(Activity context, SweepOrderModel.DataEntity model, UpdateInterface mInterface) {
        super(context, R.style.dialog_bottom);
        this.mInterface = mInterface;
        this.model = model;
        mUserModel = PrefUtil.getInstance(context).getUserInfo();
        maney = model.getTotal_amt();
        doc_no = model.getDoc_no();
        car_no = model.getCar_no();
        resList = model.getOrder_detail();
        anchorActivity = context;
    }

    public MoneyDialog(Activity context, ArrayList<CommOrProjectModel> mList, String maney, UpdateInterface mInterface) {
        super(context, R.style.dialog_bottom);
        if (anchorActivity != null) {
            anchorActivity = null;
        }
        mUserModel = PrefUtil.getInstance(context).getUserInfo();
        this.mList = mList;
        this.mInterface = mInterface;
        anchorActivity = context;
        this.maney = maney;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_moneydialog);
        // The animation is set on the window's attributes object, and setAttributes below applies
        // it together with the gravity and width.
        getWindow().getAttributes().windowAnimations = R.style.dialog_bottom;
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        initView();
        initListener();
    }

    private void initListener() {
        dg_tv_money.setOnClickListener(this);
        dialog_card.setOnClickListener(this);
        dialog_vip.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void initView() {
        tv_money = (TextView) findViewById(R.id.tv_money);
        // setTextColor depends on this exact layout. The amount starts at index 5, and the text
        // ends with one space and one character.
        tv_money.setText("合计:￥ " + maney + " 元");
        setTextColor();
        dg_tv_money = (TextView) findViewById(R.id.dg_tv_money);
        dialog_card = (TextView) findViewById(R.id.dialog_card);
        dialog_vip = (TextView) findViewById(R.id.dialog_vip);
        cancel = (TextView) findViewById(R.id.cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dg_tv_money:
                // Both payment buttons send the same request and differ only in the type code: "2"
                // here and "3" for dialog_card.
                skSale("2");
                break;
            case R.id.dialog_card:
                skSale("3");
                break;
            case R.id.dialog_vip:
                // Hands the order to CommodityServiceActivity instead of posting a sale. The
                // dialog closes as soon as the activity starts, without calling mInterface.
                Intent intent = new Intent(anchorActivity, CommodityServiceActivity.class);
                intent.putExtra("title","会员卡");
                if (doc_no != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("VIPmodel", model);
                    intent.putExtras(bundle);
                } else {
                    intent.putExtra("car_no","0").putExtra("doc_no","0").putExtra("price_total",maney).putExtra("objData",mList);
                }
                anchorActivity.startActivity(intent);
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    public interface UpdateInterface{
        void updaDate();
    }

    private void setTextColor() {
        String text = tv_money.getText().toString();
        Spannable span = new SpannableString(tv_money.getText());
        // For "合计:￥ 12.50 元" (length 12), the size span covers indices 5 to 11, which is "12.50 ".
        // The colour span covers 3 to 11, which is "￥ 12.50 ". The end index is exclusive, so the
        // last character falls outside both spans.
        span.setSpan(new AbsoluteSizeSpan(65), 5, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(0xFFEC494A), 3, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_money.setText(span);
    }

    private void skSale(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        map.put("type", type);
        map.put("price_total", maney);
        // doc_type "0" sends the order's own doc_no, car_no and order lines. doc_type "1" sends
        // "0" for both numbers and builds the product list from mList.
        if (doc_no != null) {
            map.put("doc_type", "0");
            map.put("doc_no", doc_no);
            map.put("car_no", car_no);
            map.put("product", getProducts(resList));
        } else {
            map.put("doc_type", "1");
            map.put("doc_no", "0");
            map.put("car_no", "0");
            map.put("product", getProduct(mList));
        }
        // Computed after every other field is in the map, so the signature sees the whole request.
        // A field added after this line would not be part of it.
        map.put("sign", SecretGenerator.getSecretKey(map));
        VolleyRequest.getInstance(anchorActivity).jsonPoastRequest(SaasServerUrl.POSTSKSALE, map, new RequestListenerInfo(anchorActivity) {
            @Override
            protected void onAnalysis(JSONObject data, boolean isSuccess) {
                // Only success is handled here. On failure this handler leaves the dialog open and
                // does not call updaDate.
                if (isSuccess) {
                    ToastUtil.showShortToast(MoneyDialog.this.anchorActivity, "支付成功");
                    MoneyDialog.this.mInterface.updaDate();
                    MoneyDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Gson serializes this type in getProduct and getProducts, and its public field names become
     * the JSON keys, e.g. [{"product_id":"7","product_name":"A","product_price":"30"}].
     */
    public class Product {
        public String product_id;
        public String product_name;
        public String product_price;

        Product(String product_id, String product_name, String product_price) {
            this.product_id = product_id;
            this.product_name = product_name;
            this.product_price = product_price;
        }
    }

    /**
     * Maps each item to its id, name and price and returns a JSON array. An empty list gives "[]".
     */
    public String getProduct(ArrayList<CommOrProjectModel> mList) {
        ArrayList<Product> list = new ArrayList<>();
        for (CommOrProjectModel item : mList) {
            list.add(new Product(item.getId(), item.getProduct_name(), item.getPrice()));
        }
        return VolleyRequest.getGsonInstance().toJson(list);
    }

    /**
     * Does the same conversion for the order model's detail lines and is used when doc_no is set.
     */
    public String getProducts(List<SweepOrderModel.DataEntity.OrderDetailEntity> mList) {
        ArrayList<Product> list = new ArrayList<>();
        for (SweepOrderModel.DataEntity.OrderDetailEntity detail : mList) {
            list.add(new Product(detail.getId(), detail.getProduct_name(), detail.getPrice()));
        }
        return VolleyRequest.getGsonInstance().toJson(list);
    }
}
