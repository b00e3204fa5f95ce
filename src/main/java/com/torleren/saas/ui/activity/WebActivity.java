/*
 * Hosts a WebView whose first page is picked from the "url" intent extra: an address containing
 * orderList or selectInsuranceType is loaded as is, and any other value is matched against fixed
 * labels that map to server addresses built from the stored session id. Each page start arms a 30
 * s timer, and if the page has not reached 100% by then the not_web panel is shown, whose retry
 * text reloads by the same choice. Pages drive native actions by navigating to torleren::type=
 * URLs that close the screen, reopen car-insurance ordering or start a payment from URL-encoded
 * JSON. Alipay payments run PayTask on a worker thread and post the result to mHandler; every
 * other payCode goes to WeChat through PayReq. Each outcome is reported back to the page through
 * javascript: calls to dealAlipay or dealWeChat.
 */
package com.torleren.saas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.torleren.saas.R;
import com.torleren.saas.ailpay.PayResult;
import com.torleren.saas.baidulbs.LocationModel;
import com.torleren.saas.model.Pay;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.utils.FileUtils;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several callbacks share state: url decides what every load and retry fetches, mUploadMessage
 * holds the one pending file-input callback, and the payment fields are filled from the pay URL
 * before pay() reads them.
 */
public class WebActivity extends Activity {
    private WebView wb_webview;
    private LinearLayout not_web;
    private TextView chongxinjiazai;
    private UserModel mUserModel;
    /**
     * Request code used by both file-chooser entry points and checked in onActivityResult to find
     * the chooser's result.
     */
    private final int FILE_SELECTED = 103;
    /**
     * Filled by getLocation with a province-level name and appended after "/city/" in the
     * second-hand address; if nothing matches it stays empty, so the address then ends in
     * "/city/".
     */
    private String location = "";
    /**
     * Raw type because it holds either a ValueCallback<Uri> from openFileChooser or a
     * ValueCallback<Uri[]> from onShowFileChooser; onActivityResult picks the value type by SDK
     * level.
     */
    private ValueCallback mUploadMessage;
    //支付宝的参数
    private String urlStr;
    public static final String SER_KEY = "com.torleren.objecttran.ser";
    //支付宝
    public static final String RSA_PUBLIC = "";
    /**
     * The what value shared by the pay() worker thread and mHandler; it is the only case mHandler
     * handles.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * 商户PID
     */
    private String partner;
    /**
     * 商户收款账号
     */
    private String seller_id;
    /**
     * 商户号
     */
    private String out_trade_no;
    /**
     * 商品名称
     */
    private String subject;
    /**
     * 商品详情
     */
    private String body;
    /**
     * 商品金额
     */
    private String price;
    /**
     * 通知地址
     */
    private String notify_url;
    /**
     * 服务接口名称
     */
    private String service;
    /**
     * 支付类型
     */
    private String payment_type;
    /**
     * 参数编码，与后台相对应
     */
    private String _input_charset;
    /**
     * 设置未付款交易的超时时间
     */
    private String it_b_pay;
    /**
     * 设置商户的相应的订单交易页面
     */
    private String show_url;
    /**
     * 签名类型
     */
    private String sign_type;
    /**
     * 签名字符串，必要参数
     */
    private String sign;
    /**
     * The still-encoded part of the pay URL after "?", before URLDecoder turns it into urlStr.
     */
    private String murl;
    /**
     * 支付成功时回调的参数
     */
    private String resultStatus;
    //----------------支付宝结束------------------------//
    private IWXAPI api;
    /**
     * One Timer per page load: onPageStarted replaces it, and onPageFinished or the timeout
     * handler cancels it.
     */
    private Timer timer;
    /**
     * 超时时间30s
     */
    private long timeout = 30000;
    /**
     * The TimerTask runs on the Timer's own thread, which must not touch views, so it only sends
     * an empty message here; this Handler is created with the activity, so it runs on the main
     * thread.
     */
    private Handler timeOutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only a load still below 100% counts as timed out; a page that finished in time is
            // left alone.
            if (wb_webview.getProgress() < 100) {
                Log.d("testTimeout", "timeout...........");
                // pauseTimers pauses JavaScript timers for every WebView in the process, which is
                // why the retry click and onDestroy resume them.
                wb_webview.pauseTimers();
                wb_webview.stopLoading();
                // The panel is shown for the two address kinds and for each of the five labels;
                // any other url value hides it.
                if (url.contains("orderList")){
                    not_web.setVisibility(View.VISIBLE);
                }else if(url.contains("selectInsuranceType")){
                    not_web.setVisibility(View.VISIBLE);
                }else {
                    // Each label is compared whole by switch, so a label with extra characters
                    // falls to default and hides the panel.
                    switch (url) {
                        case "商城":
                            // Only this label also dismisses progressDialog and stops the load a
                            // second time before showing the panel.
                            progressDialog.dismiss();
                            wb_webview.pauseTimers();
                            wb_webview.stopLoading();
                            Log.i("123321", "timeout...........");
                            not_web.setVisibility(View.VISIBLE);

                            break;
                        case "二手车":
                            not_web.setVisibility(View.VISIBLE);

                            break;
                        case "车险":
                            not_web.setVisibility(View.VISIBLE);

                            break;
                        case "车贷":
                            not_web.setVisibility(View.VISIBLE);

                            break;
                        case "奖励":
                            not_web.setVisibility(View.VISIBLE);

                            break;
                        default:
                            not_web.setVisibility(View.GONE);
                            break;
                    }
                }

            }
            // Runs whether or not the page timed out, so the timer thread ends after this one
            // message; the next onPageStarted makes a new Timer.
            timer.cancel();
            timer.purge();
        }

    };


    private String url;
    private ProgressDialog progressDialog;

    /**
     * 支付宝
     */
    private Handler mHandler = new Handler() {
        // Receives the raw result string from PayTask, parses it with PayResult and keeps the
        // status in resultStatus, which JavacallHtml then passes to the page. Each of the three
        // branches calls JavacallHtml, so the page hears every outcome; only the toast differs,
        // with 9000 shown as success, 8000 as waiting for confirmation and any other status as
        // failure.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResult();
                    resultStatus = payResult.getResultStatus();

                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(WebActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                        JavacallHtml();

                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(WebActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        JavacallHtml();

                    } else {
                        Toast.makeText(WebActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        JavacallHtml();

                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Only shows a toast when there is no active network; its result is not used, so loading
        // goes ahead either way.
        isConn(this);
        // ADJUST_RESIZE shrinks the layout so form fields in the page stay above the keyboard, and
        // STATE_HIDDEN keeps the keyboard closed on entry.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //微信
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // This registered instance is the one isopen_zhutixx uses to send the PayReq; the checks
        // there use a second instance.
        api.registerApp("YOUR_WECHAT_APP_ID");
        Intent intent = getIntent();
        // Must be read before initView, which both chooses the first address and wires the retry
        // click from this value.
        url = intent.getStringExtra("url");
        initView();

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载中...");
    }

    /**
     * Returns true only when an active network exists and reports itself available; with no active
     * network it shows the toast and returns false.
     */
    public boolean isConn(Context context) {
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null) {
            bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
        } else {
            Toast.makeText(this, "请检查您的网络！", Toast.LENGTH_SHORT).show();
        }

        return bisConnFlag;
    }

    /**
     * Finds the views, wires the retry click, sets up the WebView and its two clients, and then
     * starts the first load, so the clients are in place before any page starts and the timeout
     * timer is armed for it.
     */
    private void initView() {
        wb_webview = (WebView) this.findViewById(R.id.wb_webview);
        not_web = (LinearLayout) findViewById(R.id.not_web);
        chongxinjiazai = (TextView) findViewById(R.id.chongxinjiazai);
        //重新加载
        chongxinjiazai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before reloading; the new load's timer shows it again if
                // this attempt also times out.
                not_web.setVisibility(View.GONE);
                // The time-out paused the JavaScript timers of every WebView.
                wb_webview.resumeTimers();

                // A url containing either substring is a full address and is reloaded unchanged;
                // otherwise it must equal one of the labels below exactly.
                if (url.contains("orderList")) {
                    wb_webview.loadUrl(url);
                } else if (url.contains("selectInsuranceType")) {
                    wb_webview.loadUrl(url);
                } else {
                    switch (url) {
                        case "二手车":
                            mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
                            // Unlike the first load, getLocation is not called again here, so the
                            // location found on first load is reused.
                            wb_webview.loadUrl(SaasServerUrl.SECOND_HAND + mUserModel.getSession_id() + "/city/" + location);
                            break;
                        case "商城":

                            //请求url
                            mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
                            // session_id and type go into the map first, so getSecretKey signs
                            // only those two; sign is added afterwards and is not part of its own
                            // input.
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("session_id", mUserModel.getSession_id());
                            map.put("type", mUserModel.getType());
                            String sign = SecretGenerator.getSecretKey(map);
                            map.put("sign", sign);
                            // The shop address is not fixed but fetched from the server each time;
                            // the page loads only when the request succeeds and the reply has both
                            // data and data.url, otherwise nothing is loaded here.
                            VolleyRequest.getInstance(getApplicationContext()).jsonPoastRequest(SaasServerUrl.GET_URL_INFO, map, new RequestListenerInfo(WebActivity.this) {
                                @Override
                                protected void onAnalysis(JSONObject jsonObject, boolean result) {
                                    if (result) {
                                        Log.i("log", jsonObject.toString());
                                        if (jsonObject.has("data")) {
                                            try {
                                                JSONObject dataObject = (JSONObject) jsonObject.get("data");
                                                if (dataObject.has("url")) {
                                                    // This local url hides the field of the same name,
                                                    // so the field keeps the label and a later retry
                                                    // asks the server again.
                                                    String url = dataObject.get("url").toString();
                                                    wb_webview.loadUrl(url);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }
                            });
                            break;
                        // This label loads nothing on first load or on retry.
                        case "车险":
                            break;
                        case "车贷":
                            mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
                            wb_webview.loadUrl(SaasServerUrl.CARLOAN_A + mUserModel.getSession_id());
                            break;
                        case "奖励":
                            mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
                            wb_webview.loadUrl(SaasServerUrl.MY_REWARD + mUserModel.getSession_id());
                            break;
                    }
                }

            }
        });

        WebSettings setting = wb_webview.getSettings();

        // JavaScript must stay on because the payment results reach the page through javascript:
        // calls to dealAlipay and dealWeChat.
        setting.setJavaScriptEnabled(true);
        setting.setDefaultTextEncodingName("utf-8");

        setting.setAllowFileAccess(true);
        setting.setLoadsImagesAutomatically(true);


        //屏蔽长按功能------------------------------------------------------------------------
        wb_webview.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so the WebView shows no text-selection or
            // context menu.
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // LOAD_NO_CACHE makes every load, including retries, come from the network rather than the
        // cache.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wb_webview.setWebChromeClient(new MyWebChromeClient());

        wb_webview.setWebViewClient(new MyWebViewClient());


        // The first load uses the same choice of address as the retry click, with getLocation
        // added for the second-hand case.
        if (url.contains("orderList")) {
            wb_webview.loadUrl(url);
        } else if (url.contains("selectInsuranceType")) {
            wb_webview.loadUrl(url);
        } else {
            switch (url) {
                case "二手车":
                    // getLocation must run before the address is built, since it sets location,
                    // which is appended next.
                    getLocation();
                    mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
                    wb_webview.loadUrl(SaasServerUrl.SECOND_HAND + mUserModel.getSession_id() + "/city/" + location);
                    break;
                case "商城":

                    //请求url
                    mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("session_id", mUserModel.getSession_id());
                    map.put("type", mUserModel.getType());
                    String sign = SecretGenerator.getSecretKey(map);
                    map.put("sign", sign);
                    VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.GET_URL_INFO, map, new RequestListenerInfo(WebActivity.this) {
                        @Override
                        protected void onAnalysis(JSONObject jsonObject, boolean result) {
                            if (result) {
                                Log.i("log", jsonObject.toString());
                                if (jsonObject.has("data")) {
                                    try {
                                        JSONObject dataObject = (JSONObject) jsonObject.get("data");
                                        if (dataObject.has("url")) {
                                            String url = dataObject.get("url").toString();
                                            wb_webview.loadUrl(url);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    });

                    break;
                case "车险":
                    break;
                case "车贷":
                    mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
                    wb_webview.loadUrl(SaasServerUrl.CARLOAN_A + mUserModel.getSession_id());
                    break;
                case "奖励":
                    mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
                    wb_webview.loadUrl(SaasServerUrl.MY_REWARD + mUserModel.getSession_id());
                    break;
            }
        }

    }

    /**
     * Hands the chosen file to the stored callback once and then clears it. A cancelled chooser,
     * missing data or a path that cannot be resolved all deliver null, which answers the page's
     * file input so it can be used again; for example a RESULT_CANCELED result gives result ==
     * null and onReceiveValue(null).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.LogE("onActivityResult_data" + data);
        if (requestCode == FILE_SELECTED)
            if (null != mUploadMessage) {
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (result == null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                } else {
                    LogUtil.LogE("onActivityResult" + result.toString());
                    // FileUtils.getPath turns the content Uri from the chooser into a file path,
                    // and a file Uri built from that path is what the page receives.
                    String path = FileUtils.getPath(this, result);
                    if (TextUtils.isEmpty(path)) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    } else {
                        Uri uri = Uri.fromFile(new File(path));
                        // On Lollipop and later the callback comes from onShowFileChooser and
                        // takes Uri[]; earlier versions use openFileChooser, whose callback takes
                        // a single Uri.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mUploadMessage.onReceiveValue(new Uri[]{uri});
                        } else {
                            mUploadMessage.onReceiveValue(uri);
                        }
                        mUploadMessage = null;
                    }
                }
            }
    }

    /**
     * Reads the stored location JSON, parses it into a LocationModel and sets location to the
     * first province-level name the address contains, tested in the order below. For example an
     * address containing 广东 and a city name gives location = "广东".
     */
    public void getLocation() {
        String location_address = PrefUtil.getInstance(getApplicationContext()).getStringInfo(PrefUtil.LOCATIONINFO);
        // A missing or unparsable entry gives a null model, which is treated the same as a missing
        // address below.
        LocationModel locationModel = VolleyRequest.getGsonInstance().fromJson(location_address, LocationModel.class);
        String address = locationModel != null ? locationModel.address : null;
        // With an address that matches no name, location keeps its earlier value, "" on first use,
        // and no toast is shown.
        if (address != null) {
            if (address.contains("北京")) {
                location = "北京";
            } else if (address.contains("天津")) {
                location = "天津";
            } else if (address.contains("上海")) {
                location = "上海";
            } else if (address.contains("重庆")) {
                location = "重庆";
            } else if (address.contains("河北")) {
                location = "河北";
            } else if (address.contains("山西")) {
                location = "山西";
            } else if (address.contains("辽宁")) {
                location = "辽宁";
            } else if (address.contains("吉林")) {
                location = "吉林";
            } else if (address.contains("黑龙江")) {
                location = "黑龙江";
            } else if (address.contains("江苏")) {
                location = "江苏";
            } else if (address.contains("浙江")) {
                location = "浙江";
            } else if (address.contains("安徽")) {
                location = "安徽";
            } else if (address.contains("福建")) {
                location = "福建";
            } else if (address.contains("江西")) {
                location = "江西";
            } else if (address.contains("山东")) {
                location = "山东";
            } else if (address.contains("河南")) {
                location = "河南";
            } else if (address.contains("湖北")) {
                location = "湖北";
            } else if (address.contains("湖南")) {
                location = "湖南";
            } else if (address.contains("广东")) {
                location = "广东";
            } else if (address.contains("海南")) {
                location = "海南";
            } else if (address.contains("四川")) {
                location = "四川";
            } else if (address.contains("贵州")) {
                location = "贵州";
            } else if (address.contains("云南")) {
                location = "云南";
            } else if (address.contains("陕西")) {
                location = "陕西";
            } else if (address.contains("甘肃")) {
                location = "甘肃";
            } else if (address.contains("青海")) {
                location = "青海";
            } else if (address.contains("内蒙古")) {
                location = "内蒙古";
            } else if (address.contains("宁夏")) {
                location = "宁夏";
            } else if (address.contains("新疆")) {
                location = "新疆";
            } else if (address.contains("广西")) {
                location = "广西";
            } else if (address.contains("西藏")) {
                location = "西藏";
            } else if (address.contains("香港")) {
                location = "香港";
            } else if (address.contains("澳门")) {
                location = "澳门";
            } else if (address.contains("台湾")) {
                location = "台湾";
            }
        } else {
            // Only a missing address shows this toast; the second-hand page is still loaded with
            // the current location.
            Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * WebView timers are process-wide, so a timeout that paused them would leave other WebViews
     * paused if they were not resumed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        wb_webview.resumeTimers();
        // The true argument also clears the disk cache, not only memory.
        wb_webview.clearCache(true);
        wb_webview.clearHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history; the activity handles Back only when there is
        // no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wb_webview.canGoBack()) {
            wb_webview.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Handles the page's torleren:: command URLs and arms and cancels the load timeout for each
     * page.
     */
    class MyWebViewClient extends WebViewClient {

        /**
         * Holds the last pay URL that was handled.
         */
        private String copiedUrl = "";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The three torleren commands keep true so the WebView never tries to open them as
            // pages; every other URL uses the default handling.
            boolean isOverride = true;

            if (url != null && url.contains("torleren::type=closed")) {
                finish();

            } else if (url != null && url.contains("torleren::type=CarInsReorder")) {
                // CLEAR_TOP removes any activities above an existing CarBrand in the task, and
                // finishing this one drops the web page as well.
                Intent intent = new Intent(WebActivity.this, CarBrand.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            } else if (url != null && url.contains("torleren::type=pay")) {
                final Pay payModel = new Pay();

                // The "?" position is looked up in this copy, while the end index comes from url;
                // both have the same length.
                copiedUrl = new String(url);
                // "?" 之后是URL编码的JSON支付参数
                murl = copiedUrl.substring(copiedUrl.indexOf("?") + 1, url.length());
                try {
                    // URLDecoder turns %xx sequences and "+" back into characters, giving the JSON
                    // text parsed below.
                    urlStr = URLDecoder.decode(murl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    // Any JSONException, including a missing required key read with getString,
                    // lands in the catch below, so no payment starts and the page is not called
                    // back.
                    JSONObject resJson = new JSONObject(urlStr);

                    // Only payCode "alipay" takes this branch; any other value sends the same
                    // decoded JSON to the WeChat flow.
                    if ("alipay".equals(resJson.getString("payCode"))) {
                        //支付宝支付，调用支付宝客户端
                        payModel.setPartner(resJson.getString("partner"));
                        payModel.setSeller_id(resJson.getString("seller_id"));
                        payModel.setOut_trade_no(resJson.getString("out_trade_no"));
                        payModel.setSubject(resJson.getString("subject"));
                        payModel.setBody(resJson.getString("body"));
                        payModel.setTotal_fee(resJson.getString("total_fee"));
                        payModel.setNotify_url(resJson.getString("notify_url"));
                        payModel.setService(resJson.getString("service"));
                        payModel.setPayment_type(resJson.getString("payment_type"));
                        payModel.set_input_charset(resJson.getString("_input_charset"));
                        // it_b_pay and show_url are optional and read only when present; every
                        // other key is required by getString.
                        if (resJson.has("it_b_pay")) {
                            payModel.setIt_b_pay(resJson.getString("it_b_pay"));
                        }
                        if (resJson.has("show_url")) {
                            payModel.setShow_url(resJson.getString("show_url"));
                        }
                        payModel.setSign_type(resJson.getString("sign_type"));
                        payModel.setSign(resJson.getString("sign"));

//-----------------------------------开始支付宝业务处理---------------------------------------------------------------------
                        partner = payModel.getPartner();
                        // The values are copied into activity fields because getOrderInfo,
                        // getSignType and pay read the fields, not payModel.
                        seller_id = payModel.getSeller_id();
                        out_trade_no = payModel.getOut_trade_no();
                        subject = payModel.getSubject();
                        body = payModel.getBody();
                        price = payModel.getTotal_fee();
                        notify_url = payModel.getNotify_url();
                        service = payModel.getService();
                        payment_type = payModel.getPayment_type();
                        _input_charset = payModel.get_input_charset();
                        it_b_pay = payModel.getIt_b_pay();
                        show_url = payModel.getShow_url();
                        sign_type = payModel.getSign_type();
                        sign = payModel.getSign();

//----------------------------------------开始支付--------------------------------------------------------------
                        pay();
                    } else {

                        // The decoded JSON is passed on, and the WeChat keys are read from it
                        // there.
                        isopen_zhutixx(urlStr);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Ordinary URLs get the default result, so normal links still load in this
                // WebView.
                isOverride = super.shouldOverrideUrlLoading(view, url);
            }


            return isOverride;
        }


        /**
         * Arms a one-shot timeout for every page start, including each redirect.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // A page that already reports 100% gets no timer, which is why onPageFinished checks
            // timer for null.
            if (wb_webview.getProgress() < 100) {
                // A redirect starts again: the earlier page's timer goes.
                if (timer != null) {
                    timer.cancel();
                }
                // A cancelled Timer cannot schedule again, so each load needs a new one.
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        Log.i("123321", "一直在走");
                        //发送一个空消息到主线程
                        timeOutHandler.sendEmptyMessage(0);
                    }
                };
                // Fires once after timeout ms, 30000 here, unless onPageFinished or the next
                // onPageStarted cancels it first.
                timer.schedule(timerTask, timeout);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // No timer when the page started at 100 and none was set.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }

            view.getSettings().setJavaScriptEnabled(true);

            // Any finished load hides the retry panel, so a retry that succeeds clears it.
            not_web.setVisibility(View.GONE);

            super.onPageFinished(view, url);
            Log.i("123321", "55555555555555555");
        }

    }

    /**
     * Both file-input entry points store the page's callback in mUploadMessage and open the same
     * content chooser with FILE_SELECTED, so onActivityResult answers either kind.
     */
    public class MyWebChromeClient extends WebChromeClient {

        /**
         * 旧版webview的文件选择入口
         */
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            openFileChooser(filePathCallback, "");
        }

        public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
            openFileChooser(filePathCallback, acceptType, "");
        }

        /**
         * A pending callback is first answered with null, so the earlier file input is not left
         * waiting when a new chooser replaces it.
         */
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String
                acceptType, String capture) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // With no accept type from the page, only images are offered.
            i.setType(TextUtils.isEmpty(acceptType) ? "image/*" : acceptType);

            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILE_SELECTED);

        }

        /**
         * -------5.0以上webview的文件选择入口
         */
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]>
                filePathCallback, FileChooserParams fileChooserParams) {
            LogUtil.LogE("打开图册，");
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }

            mUploadMessage = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILE_SELECTED);
            return true;
        }
    }

    //支付宝----------------------------------------------------------------------------------
    private String getOrderInfo() {

        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + partner + "\"";

        // 商户签约账号
        orderInfo += "&seller_id=" + "\"" + seller_id + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + notify_url + "\"";

        // 服务接口名称
        orderInfo += "&service=" + "\"" + service + "\"";

        // 支付类型
        orderInfo += "&payment_type=" + "\"" + payment_type + "\"";

        // 参数编码
        orderInfo += "&_input_charset=" + "\"" + _input_charset + "\"";

        // 设置未付款交易的超时时间
        if (it_b_pay != null) {
            // Added only when not null; show_url is read from the pay JSON but never added to this
            // string.
            orderInfo += "&it_b_pay=" + "\"" + it_b_pay + "\"";
        }

        // Builds key="value" pairs joined by "&" in a fixed order, such as
        // partner="p1"&seller_id="s1"&..., with no sign; pay() appends sign and sign_type after
        // it.
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 生成商户订单号
     */
    private String getOutTradeNo() {

        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * 返回页面下发的签名，不在客户端签名
     *
     * @param content 待签名订单信息
     */
    private String sign(String content) {
        return sign;
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        // Gives the last pair pay() appends, quoted in the same form as getOrderInfo.
        return "sign_type=\"" + sign_type + "\"";
    }


    //-------------------------支付宝回调H5-----------------------//
    public void JavacallHtml() {
        // Switches to the UI thread because the WebView may only be used there; the page must
        // define a global dealAlipay, which receives resultStatus as a single-quoted string.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wb_webview.loadUrl("javascript:dealAlipay('" + resultStatus + "')");
            }
        });
    }

    //-------------------------微信回调H5-----------------------//
    public void WxcallHtml(final int code) {
        // Calls the page's dealWeChat with a number: 0, -1 or -2 from onStart, and 3 or 4 from the
        // install dialog in isopen_zhutixx.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wb_webview.loadUrl("javascript:dealWeChat('" + code + "')");
            }
        });
    }

    //重写onStart，监听微信支付的结果
    @Override
    protected void onStart() {
        // onStart runs each time the activity becomes visible again, such as after the WeChat
        // payment screens, and reads the static CODE shared with WXPayEntryActivity.
        super.onStart();
        // 100 means nothing to report; the reset below makes each result reach the page once.
        if (WXPayEntryActivity.CODE != 100) {
            if (WXPayEntryActivity.CODE == 0) { //支付成功
                WxcallHtml(WXPayEntryActivity.CODE);
            } else if (WXPayEntryActivity.CODE == -1) {//错误
                WxcallHtml(WXPayEntryActivity.CODE);
            } else if (WXPayEntryActivity.CODE == -2) {//取消
                WxcallHtml(WXPayEntryActivity.CODE);
            }
            // Any other code is also reset here but not passed to the page.
            WXPayEntryActivity.CODE = 100;
        }

    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void pay() {

        // 订单信息
        String orderInfo = getOrderInfo();

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&"
                + getSignType();

        // The sign comes from the page and is appended as received, with no signing on the device.
        // PayTask.pay waits for the payment to end, so it runs off the main thread, and the result
        // reaches the main thread through mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(WebActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                // The raw result string travels as obj; mHandler parses it with PayResult.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        // Each call starts its own thread, so two pay URLs in a row give two concurrent payments.
        payThread.start();
    }


//--------------------微信支付---------------------------

    private void isopen_zhutixx(String urlStr) {
        //支付之前判断检测手机是否安装了微信客户端
        IWXAPI wxApi = WXAPIFactory.createWXAPI(WebActivity.this, "YOUR_WECHAT_APP_ID", true);
        // This second instance is used only for the install and version checks; the request itself
        // is sent through api from onCreate.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Both dialog buttons report to the page, with 3 after opening the store search and 4
        // after cancel.
        if (!wxApi.isWXAppInstalled()) {//判断是否安装了微信客户端
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示").setMessage("当前系统没有安装微信")
                    .setPositiveButton("去下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The market: scheme opens an app-store search for the given term.
                            intent.setData(Uri.parse("market://search?q=微信"));
                            startActivity(intent);

                            WxcallHtml(3);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WxcallHtml(4);
                }
            });
            builder.show();

        } else {

            // An unsupported version shows only a toast and does not call the page back.
            if (!wxApi.isWXAppSupportAPI()) {//检测当前微信版本是否支持API调用
                Toast.makeText(this, "当前版本不支持支付功能", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "获取订单中...", Toast.LENGTH_SHORT).show();
                try {
                    // This parameter hides the field of the same name, but both hold the same
                    // decoded JSON.
                    JSONObject jo = new JSONObject(urlStr);

                    Log.e("123321123", urlStr);
                    PayReq req = new PayReq();
                    // Every field except the app id and extData is copied from the page's JSON
                    // keys partnerid, prepayid, noncestr, timestamp, package and sign; nothing is
                    // signed here.
                    req.appId = "YOUR_WECHAT_APP_ID";
                    req.partnerId = jo.getString("partnerid");
                    req.prepayId = jo.getString("prepayid");
                    req.nonceStr = jo.getString("noncestr");
                    req.timeStamp = jo.getString("timestamp");
                    req.packageValue = jo.getString("package");
                    req.sign = jo.getString("sign");
                    req.extData = "app data"; // optional

                    // The outcome comes back through WXPayEntryActivity.CODE, which onStart reads
                    // when this activity shows again.
                    api.sendReq(req);

                } catch (Exception e1) {
                    // Any failure, such as a missing key, is only printed; no request is sent and
                    // the page is not called back.
                    e1.printStackTrace();
                }

            }

        }
    }

}
