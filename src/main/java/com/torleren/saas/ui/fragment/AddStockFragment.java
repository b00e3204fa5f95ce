/*
 * Shows the lines of one stock-in or stock-out docket: the docket's time and number go into two
 * text views, and its product rows are fetched from the server and listed. onCreateView inflates
 * the layout into v. Each onStart then finds the views, shows the activity's loading view, posts
 * the request and attaches an adapter over dataList. The response callback fills dataList, hides
 * the loading view and resizes the list to fit every row; an empty or missing data set leaves the
 * loading view up with a no-data message.
 */
package com.torleren.saas.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.Docket;
import com.torleren.saas.model.ProductModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.activity.ChoiceActivity;
import com.torleren.saas.ui.adapter.BatchResAdapter;
import com.torleren.saas.ui.views.LoadingView;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进货出货列表详情
 * -------------------------------
 * 需要传递的参数:
 * Docket(model)  isAddProduct(是否是进货操作)
 * -------------------------------
 */
@SuppressLint("ValidFragment")
public class AddStockFragment extends BaseFragment {
    private TextView tv_stock_time, tv_stock_number;
    private ListView lv_addstock_info;
    private ArrayList<ProductModel> dataList = new ArrayList<>();
    private Context mContext;
    private BatchResAdapter adapter; //进货信息适配器
    private LoadingView loadingView;
    private UserModel mUserModel;
    /**
     * Docket whose time and number are shown and whose number is sent as doc_no; it must be
     * non-null before onStart.
     */
    private Docket model;
    private View v;
    /**
     * True sends action 1 and false sends action 2 in the request; the flag is also handed to the
     * adapter.
     */
    private boolean isAddProduct;
    /**
     * The context is later cast to ChoiceActivity and to Activity, so it must be a ChoiceActivity.
     */
    public AddStockFragment(Context context, Docket model, boolean isAddProduct) {
        super(context);
        this.mContext = context;
        this.model = model;
        this.isAddProduct = isAddProduct;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Order matters: initViwe loads mUserModel and the views that initData and its request
        // use, and both need v from onCreateView, which runs before onStart.
        initViwe();
        initData();
    }

    private void initData() {
        // The request is only posted here. Its callback notifies adapter, which is assigned below,
        // so this relies on the response being handled after this method returns.
        requestData(isAddProduct);
        tv_stock_time.setText(model.getDoc_time());
        tv_stock_number.setText(model.getDoc_no());
        adapter = new BatchResAdapter(mContext, dataList, isAddProduct);
        lv_addstock_info.setAdapter(adapter);
        // Sizes the list for the rows already in dataList (none on the first start); the callback
        // sizes it again once rows arrive.
        setListViewHeight(lv_addstock_info);
    }

    private void initViwe() {
        mUserModel = PrefUtil.getInstance(mContext).getUserInfo();
        loadingView = ((ChoiceActivity) mContext).getLoadingView();
        loadingView.show();
        tv_stock_time = (TextView) v.findViewById(R.id.tv_stock_time);
        tv_stock_number = (TextView) v.findViewById(R.id.tv_stock_number);
        lv_addstock_info = (ListView) v.findViewById(R.id.lv_addstock_info);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fg_addstock_info, container, false);
        return v;
    }

    private void requestData(boolean isAddProduct) {
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        if (isAddProduct)
            map.put("action", "1");
        else
            map.put("action", "2");//出货
        //屏蔽上拉刷新和下拉加载
        map.put("page", "1");
        // One page of up to 10000 rows, so the whole docket comes back in a single call.
        map.put("num", "10000");
        map.put("doc_no", model.getDoc_no());
        // The signature is computed from the map as filled so far, so any new parameter has to be
        // put before this line.
        map.put("sign", SecretGenerator.getSecretKey(map));

        VolleyRequest.getInstance(mContext).jsonPoastRequest(SaasServerUrl.GETSTORELIST, map, new RequestListenerInfo((Activity) mContext) {

            @Override
            protected void onAnalysis(JSONObject jsonObject, boolean success) {
                LogUtil.LogE("data:" + jsonObject.toString());
                // When success is false, nothing here changes the loading view.
                if (success) {
                    //获取单据信息
                    JsonParser parser = new JsonParser();  //创建JSON解析器
                    // The org.json data object is re-parsed as a Gson tree so Gson can bind its
                    // list array to ProductModel objects.
                    JsonObject jsonObj = null;
                    try {
                        // A response without a "data" object throws here and is shown as no data.
                        jsonObj = parser.parse(jsonObject.getJSONObject("data").toString()).getAsJsonObject();  //创建JsonObject对象
                    } catch (JSONException e) {
                        //接口服务错误的情况下
                        e.printStackTrace();
                        loadingView.setStatus(R.string.no_data, LoadingView.TYPE_WITH_BUTTON);
                        loadingView.mBtn.setVisibility(View.GONE);
                        return;
                    }
                    // Rows are read from data.list; for example {"data":{"list":[{...},{...}]}}
                    // yields two ProductModel entries.
                    JsonArray jsonArray = jsonObj.getAsJsonArray("list");
                    Type listType = new TypeToken<ArrayList<ProductModel>>() {
                    }.getType();

                    List<ProductModel> listData = VolleyRequest.getGsonInstance().fromJson(jsonArray, listType);
                    // An empty list leaves the loading view up with the no-data text and its
                    // button hidden, the same as a missing data object.
                    if (listData.size() == 0) {
                        loadingView.setStatus(R.string.no_data, LoadingView.TYPE_WITH_BUTTON);
                        loadingView.mBtn.setVisibility(View.GONE);
                    } else {
                        // The rows replace those the adapter holds, so a later onStart does not
                        // double them.
                        dataList.clear();
                        dataList.addAll(listData);
                        LogUtil.LogE("数组长度：" + dataList.size());
                        // The loading view shown in initViwe is hidden only on this path.
                        loadingView.hide();
                        adapter.notifyDataSetChanged();
                        //动态计算ListView的高度
                        setListViewHeight(lv_addstock_info);
                    }
                }
            }
        });
    }

    /**
     * Gives the ListView a fixed height equal to the sum of its rows, so it lays out every row at
     * once instead of scrolling them; a list with no adapter is left unchanged.
     */
    private void setListViewHeight(ListView lv){
        ListAdapter la = lv.getAdapter();
        if(la==null){
            return;
        }
        //总界面高度
        int h = 0;
        int cnt = la.getCount();
        //获取在适配器中的条目ItemView的高度
        for(int i = 0;i < cnt;i++){
            //参数1，当前被添加的条目的位置
            //参数2，当前被添加的View对象
            //参数3，当前被添加条目的父布局
            View item = la.getView(i,null,lv);//第一个参数表示item的位置，第二个表示该item的View对象，第三个表示该item的parent对象
            //测量ItemVie的宽高
            item.measure(0,0);
            // measure(0, 0) passes UNSPECIFIED specs, so each freshly built row reports its
            // natural height, which is added to the total.
            h += item.getMeasuredHeight();
        }
        //获取layoutParams布局参数对象
        ViewGroup.LayoutParams lp = lv.getLayoutParams();
        //最终目标界面高度=总条目条目高度之和+分割线高度
        lp.height = h + lv.getDividerHeight() * (cnt -1);
        // The height set above adds one divider between each pair of rows: three rows of 40 px
        // with a 2 px divider give 120 + 2 × 2 = 124 px.
        lv.setLayoutParams(lp);
    }

}
