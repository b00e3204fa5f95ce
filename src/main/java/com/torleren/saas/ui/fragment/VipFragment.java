/*
 * Lets a cashier pay an order from a member card, either by spending the card balance or by using
 * up package counts. The member is found by phone number through the search panel or, when the
 * fragment is built from a scanned order, by that order's plate as soon as onStart runs. Each
 * lookup answer fills the card fields and runs compareVip, which splits the order's items into
 * count-paid and balance-paid lists. The pay-type popup calls payMethod, which rebuilds those
 * lists through setPayInfo and redraws the totals. Pressing pay sends both lists, the card and the
 * order number to the server and returns to the home screen on success.
 */
package com.torleren.saas.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.CommOrProjectModel;
import com.torleren.saas.model.SweepMessageModel;
import com.torleren.saas.model.SweepOrderModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.model.VipInfo;
import com.torleren.saas.model.VipmealInfo;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.activity.CommodityServiceActivity;
import com.torleren.saas.ui.activity.HomeRealActivity;
import com.torleren.saas.ui.adapter.PayVipAdapter;
import com.torleren.saas.ui.adapter.VipMealAdapter;
import com.torleren.saas.ui.views.popupWindow.PayTypePopWindow;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class VipFragment extends BaseFragment implements View.OnClickListener, PayTypePopWindow.PayType {
    /**
     * The host CommodityServiceActivity; it is cast to Activity for the request listeners, the
     * pay-type popup and the final finish().
     */
    private Context mContext;

    /**
     * Order items of the cashier path; only the phone lookup reads it, and it stays null when the
     * scanned-order constructor is used.
     */
    private ArrayList<CommOrProjectModel> list;
    /**
     * Root view inflated in onCreateView; initView finds every widget in it, so initView must run
     * after onCreateView, as onStart does.
     */
    private View v;
    /**
     * 提示无会员信息
     */
    private TextView tv_novip;
    /**
     * 会员信息主页面(由于无会员时不显示信息，用来控制隐藏显示)
     */
    private LinearLayout vip_info;
    /**
     * 会员名称
     */
    private EditText tv_vip_name;
    /**
     * 会员电话：
     */
    private EditText tv_vip_phone;
    /**
     * 会员查询按钮
     */
    private TextView tv_query;
    /**
     * 会员余额：
     */
    private TextView tv_vip_money;
    /**
     * 套卡余额显示列表
     */
    private ListView lv_userinfo;
    /**
     * 会员卡信息
     */
    private VipInfo vipUser;

    /**
     * 选择支付方式：
     */
    private TextView pay_type;
    private TextView tv_PackageInfo;

    /**
     * 合计金额：
     */
    private TextView money_num;

    /**
     * 合计金额：
     */
    private TextView tv_vip_pay_money;

    /**
     * 支付按钮
     */
    private TextView tv_pay;

    /**
     * 套餐信息
     */
    private ArrayList<VipmealInfo> vipmealList;
    private VipMealAdapter mAdapter;

    /**
     * 支付类型弹框
     */
    private PayTypePopWindow mPayTypePopWindow;

    /**
     * Anchor view the pay-type popup is shown at.
     */
    private View popu_tag;
    /**
     * 支付方式  false:会员余额，true 计次
     */
    public static boolean payType = false;
    /**
     * Phone search panel, hidden on the scanned-order path because the member is found by plate
     * there.
     */
    private LinearLayout ll_searvh_vipinfo;
    /**
     * Amount box for balance payment; MyTextWathcer mirrors its edits into tv_vip_pay_money.
     */
    private EditText vip_paymoney;
    private TextView vip_paytype;
    private LinearLayout pay_money;
    /**
     * Lists each count-paid item as one use.
     */
    private ListView lv_payviplist;
    private MyTextWathcer mMyTextWathcer;
    /**
     * Scanned order from the second constructor; when it is non-null, onStart looks the member up
     * by plate and hides the phone search.
     */
    private SweepOrderModel.DataEntity VIPmodel;

    /**
     * Cashier path: VIPmodel and resList stay null, so onStart shows the phone search and the
     * order items come from list.
     */
    public VipFragment(CommodityServiceActivity context, String price_total, String car_no, String doc_no, final ArrayList<CommOrProjectModel> list) {
        super(context);
        mContext = context;
        this.price_total = price_total;
        this.car_no = car_no;
        this.doc_no = doc_no;
        this.list = list;
        mUserModel = PrefUtil.getInstance(mContext).getUserInfo();
        LogUtil.LogE("收银会员支付构造值：" + " price_total：" + price_total + "car_no:" + car_no + "doc_no:" + doc_no);
    }

    private String price_total;
    private String car_no;
    private String doc_no;
    /**
     * Order items of the scanned path, matched against the plate lookup's packages.
     */
    private List<SweepOrderModel.DataEntity.OrderDetailEntity> resList;

    /**
     * Scanned-order path: total, plate, order number and items are all taken from the model.
     */
    public VipFragment(CommodityServiceActivity context, SweepOrderModel.DataEntity model) {
        super(context);
        mContext = context;
        VIPmodel = model;
        mUserModel = PrefUtil.getInstance(mContext).getUserInfo();
        price_total = model.getTotal_amt();
        car_no = model.getCar_no();
        doc_no = model.getDoc_no();
        resList = model.getOrder_detail();
    }

    /**
     * Logged-in user read from preferences at construction; its session id goes into every
     * request.
     */
    private UserModel mUserModel;

    /**
     * 所有项目都能用套餐计次支付时为 true
     */
    private boolean payNumType = false;

    @Override
    public void payMethod(boolean type) {
        // Callback from PayTypePopWindow, where true means count payment. The lists are rebuilt
        // first because both views below read payProjectList and payResList.
        setPayInfo(type);
        if (type) {
            setVIPInfo();
        } else {
            setPayMoneyInfo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void setVIPInfo() {

        // Count mode lists each count-paid item as one use, hides the amount box and shows a fixed
        // label instead of a sum.
        ArrayList<String> strList = new ArrayList<>();
        for (Product model : payProjectList) {
            strList.add(model.product_name + " 1 次");
        }
        lv_payviplist.setAdapter(new PayVipAdapter(mContext, strList));
        setListViewHeight(lv_payviplist);
        pay_money.setVisibility(View.GONE);
        lv_payviplist.setVisibility(View.VISIBLE);
        pay_type.setText("会员计次支付 >");
        vip_paytype.setText("合计：");
        tv_PackageInfo.setText("");
        tv_vip_pay_money.setText("会员卡计次");
    }

    public void setPayMoneyInfo() {
        pay_money.setVisibility(View.VISIBLE);
        // When count-paid items are still listed, as right after a lookup that covers only some
        // items, they are shown and the total is the balance-paid sum with the count prefix;
        // otherwise the order total price_total is shown.
        if (payProjectList.size() != 0) {
            lv_payviplist.setVisibility(View.VISIBLE);
            ArrayList<String> strList = new ArrayList<>();
            for (Product model : payProjectList) {
                strList.add(model.product_name + " 1 次");
            }
            lv_payviplist.setAdapter(new PayVipAdapter(mContext, strList));
            setListViewHeight(lv_payviplist);
            vip_paytype.setText("合计：");
            tv_PackageInfo.setText("计次&");
            tv_vip_pay_money.setText(calculatePrice(payResList));
        } else {
            lv_payviplist.setVisibility(View.GONE);
            tv_PackageInfo.setText("");
            vip_paytype.setText("合计：￥");
            tv_vip_pay_money.setText(price_total);
        }
        // MyTextWathcer, registered in onStart before any lookup answer arrives, copies this box
        // into tv_vip_pay_money, so this sum also replaces the label set above; for example,
        // price_total "100" with a sum of "80.00" ends as "80.00".
        vip_paymoney.setText(calculatePrice(payResList));
        pay_type.setText("会员余额支付 >");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The widgets are found again on every onStart, and on the scanned path the plate lookup
        // is sent again.
        initView();
        if (VIPmodel != null) {
            query_vip(car_no);
            ll_searvh_vipinfo.setVisibility(View.GONE);
        } else {
            ll_searvh_vipinfo.setVisibility(View.VISIBLE);
        }
        initListener();
    }


    private void initView() {
        popu_tag = v.findViewById(R.id.popu_tag);

        tv_vip_name = (EditText) v.findViewById(R.id.tv_vip_name);
        tv_vip_phone = (EditText) v.findViewById(R.id.tv_vip_phone);
        // Phone keyboard, since this field holds the lookup number.
        tv_vip_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        tv_query = (TextView) v.findViewById(R.id.tv_query);
        tv_novip = (TextView) v.findViewById(R.id.tv_novip);

        tv_vip_money = (TextView) v.findViewById(R.id.tv_vip_money);

        pay_type = (TextView) v.findViewById(R.id.pay_type);
        vip_paymoney = (EditText) v.findViewById(R.id.vip_paymoney);
        vip_paytype = (TextView) v.findViewById(R.id.vip_paytype);

        tv_vip_pay_money = (TextView) v.findViewById(R.id.tv_vip_pay_money);
        tv_pay = (TextView) v.findViewById(R.id.tv_pay);
        tv_PackageInfo = (TextView) v.findViewById(R.id.tv_PackageInfo);
        money_num = (TextView) v.findViewById(R.id.money_num);

        lv_userinfo = (ListView) v.findViewById(R.id.lv_userinfo);

        vip_info = (LinearLayout) v.findViewById(R.id.vip_info);

        lv_payviplist = (ListView) v.findViewById(R.id.lv_payviplist);
        pay_money = (LinearLayout) v.findViewById(R.id.pay_money);
        ll_searvh_vipinfo = (LinearLayout) v.findViewById(R.id.ll_searvh_vipinfo);
    }

    public String getProduct(ArrayList<Product> payProjectList, ArrayList<Product> payResList) {
        // Count-paid items come first, then balance-paid ones, so each order item appears once;
        // count-paid items carry price "0".
        ArrayList<Product> list = new ArrayList<Product>();
        list.addAll(payProjectList);
        list.addAll(payResList);

        return VolleyRequest.getGsonInstance().toJson(list);
    }

    private void initListener() {
        // One watcher object is kept in mMyTextWathcer so that setMyText can attach the same one
        // again.
        mMyTextWathcer = new MyTextWathcer();
        tv_query.setOnClickListener(this);
        pay_type.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        vip_paymoney.addTextChangedListener(mMyTextWathcer);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fg_vip, container, false);
        return v;
    }

    @Override
    public void onClick(View v) {
        // The query, pay-type and pay buttons all share this listener.
        switch (v.getId()) {
            case R.id.tv_pay:
                payProject();
                break;
            case R.id.tv_query:
                queryVIPInfp();
                break;
            case R.id.pay_type:
                judgmentPayType();
                break;
        }
    }

    private void judgmentPayType() {
        // Built anew on each tap with the current payNumType, which tells the popup whether every
        // item can be paid by count; the popup answers through payMethod.
        mPayTypePopWindow = new PayTypePopWindow((Activity) mContext, payNumType, this);
        mPayTypePopWindow.showPopupWindow(popu_tag);
    }

    private void payProject() {
        // Nothing happens until a lookup on either path has set a card.
        if (vipUser != null || carVipUser != null) {
            if (!payType) {
                try {
                    // In balance mode the typed amount must parse as a number; otherwise the box
                    // is reset to 0.00 and pay must be pressed again. The value itself is not
                    // sent, because price_total comes from payResList.
                    float money = Float.parseFloat(vip_paymoney.getText().toString().trim());
                } catch (Exception e) {
                    vip_paymoney.setText("0.00");
                    return;
                }
            }
            payRequestMethod(payType);
        }
    }

    private void queryVIPInfp() {
        String userName = "";
        String userPhone = tv_vip_phone.getText().toString().trim();
        // An empty phone number only shows a toast, and no request is made.
        if (!userPhone.isEmpty()) {
            query_vip(userName, userPhone);
        } else {
            ToastUtil.showShortToast(mContext, "请填写会员手机号码");
        }
    }

    /**
     * 通过电话查会员信息
     *
     * @param userName
     * @param userPhone
     */
    private void query_vip(String userName, String userPhone) {
        // The member of an earlier lookup can't be paid for once another number is looked up.
        vipUser = null;
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        map.put("mobile", userPhone);

        // The sign is computed over the entries already in the map, so it must be the last one
        // put.
        map.put("sign", SecretGenerator.getSecretKey(map));
        VolleyRequest.getInstance(mContext).jsonPoastRequest(SaasServerUrl.POSTQUERYVIP, map,
                new RequestListenerInfo((Activity) mContext) {
                    @Override
                    protected void onAnalysis(JSONObject jsonObject, boolean success) {
                        LogUtil.LogE("会员信息：" + jsonObject.toString());
                        // On failure the no-member hint replaces the member panel; errors thrown
                        // while showing the answer are only printed.
                        if (success) {
                            try {
                                showVIPInfo(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            tv_novip.setVisibility(View.VISIBLE);
                            vip_info.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 获取车牌信息对象
     */
    private SweepMessageModel mSweepModel;
    /**
     * First card of the plate lookup; payRequestMethod falls back to it when vipUser is null.
     */
    private SweepMessageModel.DataEntity.CardEntity carVipUser;
    /**
     * Packages of that card, matched by id against resList.
     */
    private List<SweepMessageModel.DataEntity.CardDetailEntity> CarVipInfos;

    /**
     * 通过车牌号码查会员信息
     *
     * @param car_no
     */
    private void query_vip(String car_no) {
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        map.put("car_no", car_no);
        // The sign is computed over session_id and car_no, so it must be put after them.
        map.put("sign", SecretGenerator.getSecretKey(map));
        LogUtil.LogE("sign:" + SecretGenerator.getSecretKey(map));
        VolleyRequest.getInstance(mContext).jsonPoastRequest(SaasServerUrl.GET_USER_INFO, map,
                new RequestListenerInfo((Activity) mContext) {
                    @Override
                    protected void onAnalysis(JSONObject jsonObject, boolean success) {
                        LogUtil.LogE("jsonObject:" + jsonObject.toString());
                        // A plate without a card answers "data":[] or no card: no member is shown.
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (success && data != null && data.optJSONArray("card") != null && data.optJSONArray("card").length() != 0) {
                            // The whole answer is mapped onto SweepMessageModel, which holds the
                            // card and its package list.
                            mSweepModel = VolleyRequest.getGsonInstance().fromJson(jsonObject.toString(), SweepMessageModel.class);
                            showCarVipInfo(mSweepModel);
                        } else {
                            tv_novip.setVisibility(View.VISIBLE);
                            vip_info.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void showCarVipInfo(SweepMessageModel model) {
        tv_novip.setVisibility(View.GONE);
        vip_info.setVisibility(View.VISIBLE);
        // Only the first card is used when the plate has several.
        carVipUser = model.getData().getCard().get(0);
        CarVipInfos = model.getData().getCard_detail();
        setCarVipInfo();
    }

    private void showVIPInfo(JSONObject jsonObject) {
        tv_novip.setVisibility(View.GONE);
        vip_info.setVisibility(View.VISIBLE);
        try {
            // The data member is read back as text and parsed with Gson so that the card arrays
            // can be mapped to VipInfo and VipmealInfo lists.
            String data = jsonObject.getString("data");
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(data).getAsJsonObject();
            LogUtil.LogE(data);
            if (jsonObj.has("card")) {
                JsonArray jsonArray = jsonObj.getAsJsonArray("card");
                Type listType = new TypeToken<ArrayList<VipInfo>>() {
                }.getType();
                List<VipInfo> listData = VolleyRequest.getGsonInstance().fromJson(jsonArray, listType);
                // vipUser is set only when at least one card comes back.
                if (listData.size() != 0)
                    vipUser = listData.get(0);
            }
            if (jsonObj.has("card_detail")) {
                JsonArray jsonArray = jsonObj.getAsJsonArray("card_detail");
                Type listType = new TypeToken<ArrayList<VipmealInfo>>() {
                }.getType();
                vipmealList = VolleyRequest.getGsonInstance().fromJson(jsonArray, listType);
                LogUtil.LogE("套餐集合长度为：" + vipmealList.size());
            }
            setVipInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置车牌会员信息
     */
    private void setCarVipInfo() {
        // The balance is shown as the server sent it, with only a currency prefix.
        tv_vip_money.setText("￥ " + carVipUser.getBalance());
        mAdapter = new VipMealAdapter(mContext, CarVipInfos);
        lv_userinfo.setAdapter(mAdapter);
        setListViewHeight(lv_userinfo);
        // Unlike setVipInfo, the flags are only raised here when every item is covered; otherwise
        // they keep their current values.
        if (compareVip(CarVipInfos, resList)) {
            payNumType = true;
            payType = true;
        }
        // The panel is drawn for count mode only when every item is covered; otherwise it is drawn
        // for balance mode.
        if (payNumType) {
            setVIPInfo();
        } else {
            setPayMoneyInfo();
        }
    }

    private void setVipInfo() {
        tv_vip_money.setText("￥ " + vipUser.getBalance());
        mAdapter = new VipMealAdapter(mContext, vipmealList);
        lv_userinfo.setAdapter(mAdapter);
        setListViewHeight(lv_userinfo);
        // Each lookup decides again: payNumType and payType are true only when every item is
        // covered.
        payNumType = compareVip(vipmealList, list);
        payType = payNumType;
        if (payNumType) {
            setVIPInfo();
        } else {
            setPayMoneyInfo();
        }
    }

    private void setListViewHeight(ListView lv) {
        ListAdapter la = lv.getAdapter();
        // A list without an adapter keeps its height.
        if (la != null) {
            int h = 0;
            int cnt = la.getCount();
            for (int i = 0; i < cnt; i++) {
                View item = la.getView(i, null, lv);
                // measure(0, 0) asks each row for its unconstrained size.
                item.measure(0, 0);
                h += item.getMeasuredHeight();
            }
            ViewGroup.LayoutParams lp = lv.getLayoutParams();
            // All rows plus the dividers between them. For example, three 40 px rows with a 2 px
            // divider give 120 + 2 × 2 = 124, so the list shows every row at once.
            lp.height = h + lv.getDividerHeight() * (cnt - 1);
            lv.setLayoutParams(lp);
        }
    }

    private void payRequestMethod(boolean type) {
        HashMap<String, String> map = new HashMap<>();
        /*
         * session_id   SessionId
         * card_balance   余额或者计次内容
         * customer_id  会员id
         * card_no      会员卡号
         * doc_no       订单号
         * car_no       车牌号
         * price_total  收银金额
         * product      json形式的商品列表
         */
        map.put("session_id", mUserModel.getSession_id());
        // Card fields come from the phone lookup's card when there is one, otherwise from the
        // plate lookup's card; payProject makes sure one of them is set.
        map.put("card_balance", (vipUser == null ? carVipUser.getBalance() : vipUser.getBalance()));
        map.put("customer_id", (vipUser == null ? carVipUser.getCustomer_id() : vipUser.getCustomer_id()));
        map.put("card_no", (vipUser == null ? carVipUser.getCard_no() : vipUser.getCard_no()));
        map.put("car_no", car_no);
        // Only balance-paid items are summed. With every item count-paid this is "0"; with C at 30
        // and A at 50 in payResList it is "80.00".
        map.put("price_total", payResList.size() == 0 ? "0" : calculatePrice(payResList));

        map.put("product", getProduct(payProjectList, payResList));
        map.put("doc_type", "1");
        map.put("doc_no", doc_no);
        // The sign must come last so that it covers every field above.
        map.put("sign", SecretGenerator.getSecretKey(map));

        VolleyRequest.getInstance(mContext).jsonPoastRequest(SaasServerUrl.POSTVIPPAY, map,
                new RequestListenerInfo((Activity) mContext) {
                    @Override
                    protected void onAnalysis(JSONObject jsonObject, boolean success) {
                        // On success the cashier returns to the home screen and the host activity
                        // is closed; on failure this callback does nothing.
                        if (success) {
                            ToastUtil.showShortToast(mContext, "支付成功");
                            Intent intent = new Intent(getActivity(), HomeRealActivity.class);
                            startActivity(intent);
                            ((Activity) mContext).finish();
                        }
                    }
                });
    }

    private class MyTextWathcer implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher is detached while the label is updated; setMyText attaches
            // mMyTextWathcer again afterwards.
            vip_paymoney.removeTextChangedListener(this);
            setMyText(s.toString());
        }
    }

    private void setMyText(String str) {
        tv_vip_pay_money.setText(str);
        vip_paymoney.addTextChangedListener(mMyTextWathcer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared static flag keeps a later fragment from starting in count mode.
        payType = false;
    }

    /**
     * Items charged by package count, at price "0", and items charged from the balance. compareVip
     * fills both lists, setPayInfo rebuilds them, and the totals and the pay request read them.
     */
    private ArrayList<Product> payProjectList = new ArrayList<Product>();
    private ArrayList<Product> payResList = new ArrayList<Product>();
    /**
     * The items no package covers, as compareVip left them; both pay modes charge them from the
     * balance.
     */
    private ArrayList<Product> balanceList = new ArrayList<Product>();

    /**
     * 把订单项目分为套餐计次项目和余额支付项目
     *
     * @param vipmealList
     * @param list
     * @return 全部项目都能计次支付时为 true
     */
    private boolean compareVip(ArrayList<VipmealInfo> vipmealList, ArrayList<CommOrProjectModel> list) {
        // Both lists and countPaidList are rebuilt from scratch on every call, so a repeated member
        // lookup never keeps items from an earlier result.
        payProjectList.clear();
        payResList.clear();
        countPaidList.clear();
        // Example: with packages A and B and an order of A at 50 and C at 30, A goes to
        // payProjectList at "0" and to countPaidList with 50. C fails A, then fails B as the last
        // package and goes to payResList, so the result is false.
        for (int i = 0; i < list.size(); i++) {
            CommOrProjectModel model = list.get(i);
            // With no packages the inner loop does not run, so this branch alone places every
            // item.
            if (vipmealList.size() == 0) {//没有套餐，全部余额支付
                payResList.add(new Product(model.getId(), model.getProduct_name(), model.getPrice(), model.getShop_type() + ""));
            }
            for (int j = 0; j < vipmealList.size(); j++) {
                VipmealInfo vipmeal = vipmealList.get(j);
                if (vipmeal.getId().equals(model.getId())) {
                    // A count-paid item is recorded with price "0"; its real price is kept in
                    // countPaidList so setPayInfo can restore it when the user switches to balance
                    // payment.
                    Product product = new Product(model.getId(), model.getProduct_name(), "0", model.getShop_type() + "");
                    payProjectList.add(product);
                    countPaidList.add(new ResProduct(model.getPrice(), product));
                    break;
                } else {
                    // An item goes to the balance only after the last package is checked; a match
                    // at any earlier package leaves the loop through break.
                    if (j == vipmealList.size() - 1) {
                        //遍历完了，没有找到
                        payResList.add(new Product(model.getId(), model.getProduct_name(), model.getPrice(), model.getShop_type() + ""));
                    }
                }
            }
        }

        // An empty order leaves payResList empty, so it counts as fully covered and the method
        // returns true.
        balanceList = new ArrayList<>(payResList);
        if (payResList.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 把订单项目分为套餐计次项目和余额支付项目，商品（shop_type 为 2）总是用余额支付
     *
     * @param CarVipInfos
     * @param resList
     * @return 全部项目都能计次支付时为 true
     */
    private boolean compareVip(List<SweepMessageModel.DataEntity.CardDetailEntity> CarVipInfos, List<SweepOrderModel.DataEntity.OrderDetailEntity> resList) {
        payProjectList.clear();
        payResList.clear();
        countPaidList.clear();
        for (int i = 0; i < resList.size(); i++) {
            SweepOrderModel.DataEntity.OrderDetailEntity model = resList.get(i);
            if (CarVipInfos.size() == 0) {//没有套餐，全部余额支付
                // Goods, with shop_type "2", are sent with their gid instead of their id.
                payResList.add(new Product(model.getShop_type().equals("2") ? model.getGid() : model.getId(), model.getProduct_name(), model.getPrice(), model.getShop_type()));
            }
            for (int j = 0; j < CarVipInfos.size(); j++) {
                SweepMessageModel.DataEntity.CardDetailEntity vipmeal = CarVipInfos.get(j);
                // Goods leave at the first package checked, so they never match a package and
                // always go to the balance.
                if (model.getShop_type().equals("2")) {
                    payResList.add(new Product(model.getGid(), model.getProduct_name(), model.getPrice(), model.getShop_type()));
                    break;
                }
                if (vipmeal.getId().equals(model.getId())) {
                    Product product = new Product(model.getId(), model.getProduct_name(), "0", model.getShop_type());
                    payProjectList.add(product);
                    countPaidList.add(new ResProduct(model.getPrice(), product));
                    break;
                } else {
                    if (j == CarVipInfos.size() - 1) {
                        //遍历完了，没有找到
                        payResList.add(new Product(model.getId(), model.getProduct_name(), model.getPrice(), model.getShop_type()));
                    }
                }
            }
        }

        // The items left for the balance are copied so that setPayInfo can rebuild payResList from
        // them later.
        balanceList = new ArrayList<>(payResList);
        if (payResList.size() == 0) {
            return true;
        }
        return false;
    }

    public String calculatePrice(ArrayList<Product> list) {
        // At least one integer digit and two decimals: "12.5" and "3" sum to "15.50", and an empty
        // list gives "0.00". A price that is not a number makes parseDouble throw
        // NumberFormatException.
        DecimalFormat df = new DecimalFormat("######0.00");

        double num = 0;
        for (Product product : list) {
            num += Double.parseDouble(product.product_price);
        }
        return df.format(num);
    }

    /**
     * One order item as sent in the product JSON; its price is text, and calculatePrice sums it.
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

        @Override
        public String toString() {
            return "Product{" +
                    "product_id='" + product_id + '\'' +
                    ", product_name='" + product_name + '\'' +
                    ", product_price='" + product_price + '\'' +
                    ", shop_type='" + shop_type + '\'' +
                    '}';
        }
    }

    /**
     * Every count-paid item with its real price. compareVip fills it and setPayInfo reads it, so
     * switching modes never needs the order items again.
     */
    private ArrayList<ResProduct> countPaidList = new ArrayList<>();

    /**
     * Pairs a count-paid product, priced "0", with the price it had in the order.
     */
    public class ResProduct {
        public String old_price;
        public Product product;

        ResProduct(String old_price, Product product) {
            this.old_price = old_price;
            this.product = product;
        }
    }

    /**
     * Rebuilds the two pay lists from countPaidList and balanceList. Balance mode gives each
     * package-eligible item back its original price from old_price. Count mode puts the
     * zero-priced products back in payProjectList.
     */
    public void setPayInfo(boolean type) {
        // Example: with balanceList holding C at 30 and countPaidList holding A with old price 50,
        // balance mode gives payResList C 30 and A 50 with an empty payProjectList. Count mode
        // gives payResList C 30 and payProjectList A at "0".
        payProjectList.clear();
        // A new list, so the adds below leave balanceList unchanged.
        payResList = new ArrayList<>(balanceList);
        if (!type) {//会员余额支付
            for (int i = 0; i < countPaidList.size(); i++) {
                ResProduct resProduct = countPaidList.get(i);
                payResList.add(new Product(resProduct.product.product_id, resProduct.product.product_name, resProduct.old_price, resProduct.product.shop_type));
            }
        } else {
            for (int i = 0; i < countPaidList.size(); i++) {
                ResProduct resProduct = countPaidList.get(i);
                payProjectList.add(resProduct.product);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset here as well as in onDestroy, so the flag is also cleared when only the view is
        // torn down.
        payType = false;
    }
}
