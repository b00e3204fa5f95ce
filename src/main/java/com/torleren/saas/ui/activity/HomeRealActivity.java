/*
 * Shows the store's home dashboard: a grid of entry points that each start another activity, a
 * sliding side menu, and a panel of the month's figures fetched from the server. onStart first
 * fills the figures panel from the static USERBILLALL cache, then requestBill posts a signed
 * request whose reply replaces the cache and redraws the panel. Each time the menu reports its
 * state, the close callback installs a touch listener on ll_home and flips the tiles' clickability
 * through setClickable, so while the menu is open a tap on the page only closes it. Back must be
 * pressed twice within BACK_PRESSED_INTERVAL to leave.
 */
package com.torleren.saas.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.torleren.saas.R;
import com.torleren.saas.SaasApplication;
import com.torleren.saas.model.BillAllModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.views.SlidingMenu;
import com.torleren.saas.utils.ToastUtil;

import java.util.HashMap;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeRealActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tv_cashier, tv_car_service, tv_value_added_services,
            tv_mall;
    private Button bt_warehouse_management, bt_project_management,
            bt_vip_management, bt_add_vip, bt_vip_set, bt_more;
    private TextView tv_all_money, tv_total_card, tv_total_credit,
            tv_total_customer, tv_total_money, tv_total_recharge,
            tv_total_cash;
    private LinearLayout ll_menu_setting, ll_menu_about, ll_before_viewing,
            ll_menu_message,ll_home;
    private RelativeLayout rl_left, rl_menu_news;
    private SlidingMenu mMenu;
    /**
     * Held statically, so the last reply outlives this instance and is shown at once when any
     * later instance starts; null until the first successful reply.
     */
    private static BillAllModel USERBILLALL;
    /**
     * Milliseconds, compared against differences of System.currentTimeMillis in onBackPressed.
     */
    private static final int BACK_PRESSED_INTERVAL = 2000; // 间隔时间
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always count as more than the interval ago.
     */
    private long currentBackPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().hideTitleBar();
        initView();
        initListener();
        // Asks the auto-update SDK to check for a newer build and show its own prompt; the
        // completion callback is empty, so nothing here waits on the result.
        BDAutoUpdateSDK.uiUpdateAction(this,
                new UICheckUpdateCallback() {
                    @Override
                    public void onCheckComplete() {
                    }
                });
    }

    /**
     * Runs on every return to the screen, so the figures are drawn from the cache first and then
     * refreshed by a new request; with no cache yet, the panel keeps its layout text until a reply
     * arrives.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (null != USERBILLALL) {
            // The total is set as bare text, while each of the other figures gets a label and a
            // unit.
            tv_all_money.setText(USERBILLALL.getTotal_sum());
            tv_total_card.setText("会员售卡：" + USERBILLALL.getTotal_card() + " 元");
            tv_total_recharge.setText("会员续费：" + USERBILLALL.getTotal_recharge()
                    + " 元");
            tv_total_customer.setText("新增会员：" + USERBILLALL.getTotal_customer()
                    + " 人");
            tv_total_money.setText("散客消费：" + USERBILLALL.getTotal_money() + "元");
            tv_total_credit.setText("刷卡支付：" + USERBILLALL.getTotal_credit() + "元");
            tv_total_cash.setText("现金支付：" + USERBILLALL.getTotal_cash() + "元");
        }
        requestBill();
    }

    private void initView() {
        tv_cashier = (TextView) findViewById(R.id.tv_cashier);
        tv_car_service = (TextView) findViewById(R.id.tv_car_service);
        tv_value_added_services = (TextView) findViewById(R.id.tv_value_added_services);
        tv_mall = (TextView) findViewById(R.id.tv_mall);
        bt_warehouse_management = (Button) findViewById(R.id.bt_warehouse_management);
        bt_project_management = (Button) findViewById(R.id.bt_project_management);
        bt_add_vip = (Button) findViewById(R.id.bt_add_vip);
        bt_vip_management = (Button) findViewById(R.id.bt_vip_management);
        bt_vip_set = (Button) findViewById(R.id.bt_vip_set);
        bt_more = (Button) findViewById(R.id.bt_more);
        tv_all_money = (TextView) findViewById(R.id.tv_all_money);
        tv_total_card = (TextView) findViewById(R.id.tv_total_card);
        tv_total_recharge = (TextView) findViewById(R.id.tv_total_recharge);
        tv_total_customer = (TextView) findViewById(R.id.tv_total_customer);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_total_credit = (TextView) findViewById(R.id.tv_total_credit);
        tv_total_cash = (TextView) findViewById(R.id.tv_total_cash);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        ll_before_viewing = (LinearLayout) findViewById(R.id.ll_before_viewing);

        mMenu = (SlidingMenu) findViewById(R.id.id_menu);
        rl_menu_news = (RelativeLayout) findViewById(R.id.rl_menu_news);
        ll_menu_message = (LinearLayout) findViewById(R.id.ll_menu_message);
        ll_menu_setting = (LinearLayout) findViewById(R.id.ll_menu_setting);
        // The settings entry has its own listener instead of going through onClick; it closes the
        // menu before starting the settings screen, so the menu is shut on return.
        ll_menu_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenu.toggle();
                startActivity(new Intent(HomeRealActivity.this, AccountSettingActivity.class));
            }
        });
        ll_menu_about = (LinearLayout) findViewById(R.id.ll_menu_about);
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
    }

    private void initListener() {
        tv_cashier.setOnClickListener(this);
        tv_car_service.setOnClickListener(this);
        tv_value_added_services.setOnClickListener(this);
        tv_mall.setOnClickListener(this);
        bt_warehouse_management.setOnClickListener(this);
        bt_project_management.setOnClickListener(this);
        bt_vip_management.setOnClickListener(this);
        bt_add_vip.setOnClickListener(this);
        bt_vip_set.setOnClickListener(this);
        bt_more.setOnClickListener(this);
        rl_left.setOnClickListener(this);
        ll_before_viewing.setOnClickListener(this);
        rl_menu_news.setOnClickListener(this);
        ll_menu_message.setOnClickListener(this);
        ll_menu_about.setOnClickListener(this);

        // Each call replaces the touch listener on ll_home with a new one that captures isopen at
        // that moment. While the menu is open, the listener returns true, consuming touches on the
        // page, and closes the menu when the finger lifts. While it is closed, the listener
        // returns false, so touches reach the views beneath. Example: the menu opens, isopen is
        // true, and a tap on the page closes the menu instead of hitting a tile.
        mMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void close(final boolean isopen) {
                ll_home.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                if (isopen) {
                                    mMenu.toggle();
                                }
                                break;
                             }
                        return isopen;
                    }
                });
                // Tiles are disabled while the menu is open and enabled again when it closes.
                setClickable(!isopen);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_home;
    }

    /**
     * The view argument is not used; every call simply toggles the menu.
     */
    public void toggleMenu(View view) {
        mMenu.toggle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home:
                if (mMenu.getIsOpen()) {
                    mMenu.toggle();
                }
                break;
            case R.id.rl_left:
                toggleMenu(rl_left);
                break;
            case R.id.ll_home2:
                if (mMenu.getIsOpen()) {
                    mMenu.toggle();
                }
                break;
            case R.id.tv_cashier:
                // intent is declared in this case and reused by later cases, since all cases of a
                // switch share one scope.
                Intent intent = new Intent(this, ProjectServiceActivity.class);
                intent.putExtra("title", "收银");
                startActivity(intent);
                break;
            case R.id.tv_car_service:
                startActivity(new Intent(this, SweepOrderActivity.class));
                break;
            case R.id.tv_value_added_services:
                startActivity(new Intent(this, AddedServicesActivity.class));
                break;
            case R.id.tv_mall:
                startActivity(new Intent(this, WebActivity.class).putExtra(
                        "url", "商城"));
                break;
            case R.id.bt_warehouse_management:
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.bt_project_management:
                intent = new Intent(this, ProjectServiceActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_add_vip:
                startActivity(new Intent(this, MemberCardAddNewActivity.class));
                break;
            case R.id.bt_vip_management:
                startActivity(new Intent(this, MemberCardActivity.class));
                break;
            case R.id.bt_vip_set:
                startActivity(new Intent(this, MemberCardSetMealActivity.class));
                break;
            case R.id.ll_before_viewing:
                intent = new Intent(this, FinanceActivity.class);
                startActivity(intent);
                break;
            // This entry only shows a not-yet-available notice and closes the menu.
            case R.id.rl_menu_news:
                ToastUtil.showShortToast(HomeRealActivity.this,
                        "该功能暂未开放，敬请期待");
                mMenu.toggle();
                break;
            case R.id.ll_menu_message:// 店铺消息中心
                // Menu entries close the menu before starting their screen, as the settings entry
                // does.
                mMenu.toggle();
                startActivity(new Intent(this, StoreMessageActivity.class));
                break;
            case R.id.ll_menu_about:
                //关于我们
                mMenu.toggle();
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                break;
        }
    }


    //网络请求
    private void requestBill() {
        // Needs SaasApplication.USERMODEL to be set, which login does; the request carries only
        // the session id.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("session_id", SaasApplication.USERMODEL.getSession_id());
        // The sign is computed over the map before it is added, so it covers session_id and not
        // itself.
        String sign = SecretGenerator.getSecretKey(map);
        map.put("sign", sign);
        // Posted to the monthly briefing URL; onAnalysis receives the parsed reply and a success
        // flag, and an unsuccessful reply changes nothing.
        VolleyRequest.getInstance(this).jsonPoastRequest(
                SaasServerUrl.POST_MONTHBRIEFING, map,
                new RequestListenerInfo(this) {
                    @TargetApi(17)
                    @Override
                    protected void onAnalysis(JSONObject jsonObject,
                                              boolean success) {
                        if (success) {
                            String data = null;
                            try {
                                // If the reply has no data field, the exception is printed and
                                // data stays null.
                                data = jsonObject.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The result is stored in the static cache whether or not the screen
                            // is redrawn below, so the next onStart shows it.
                            USERBILLALL = VolleyRequest.getGsonInstance()
                                    .fromJson(data, BillAllModel.class);
                            // A reply without usable data leaves the figures as they were.
                            if (null != USERBILLALL && isRunningForeground(HomeRealActivity.this)) {
                                tv_all_money.setText(USERBILLALL.getTotal_sum());
                                tv_total_card.setText("会员售卡："
                                        + USERBILLALL.getTotal_card() + " 元");
                                tv_total_recharge.setText("会员续费："
                                        + USERBILLALL.getTotal_recharge()
                                        + " 元");
                                tv_total_customer.setText("新增会员："
                                        + USERBILLALL.getTotal_customer()
                                        + " 人");
                                tv_total_money.setText("散客消费："
                                        + USERBILLALL.getTotal_money() + "元");
                                tv_total_credit.setText("刷卡支付："
                                        + USERBILLALL.getTotal_credit() + "元");
                                tv_total_cash.setText("现金支付："
                                        + USERBILLALL.getTotal_cash() + "元");
                            }

                        }
                    }


                });
    }

    /**
     * Sets the clickable state of the main tiles and the figures panel; rl_left and the menu
     * entries are left out, so the menu button keeps working while the menu is open.
     */
    public void setClickable(boolean clickable) {
        tv_cashier.setClickable(clickable);
        tv_car_service.setClickable(clickable);
        tv_value_added_services.setClickable(clickable);
        tv_mall.setClickable(clickable);
        bt_warehouse_management.setClickable(clickable);
        bt_project_management.setClickable(clickable);
        bt_vip_management.setClickable(clickable);
        bt_add_vip.setClickable(clickable);
        bt_vip_set.setClickable(clickable);
        bt_more.setClickable(clickable);
        ll_before_viewing.setClickable(clickable);
    }

    @Override
    public void onBackPressed() {
        // Example with the 2000 ms interval: a press at t=10000 shows the hint and stores 10000. A
        // second press at 11500 differs by 1500, which is not more than 2000, so the app exits. A
        // press at 12500 instead differs by 2500 and shows the hint again.
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis();
            Toast.makeText(HomeRealActivity.this, "再按一次返回键退出程序", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The exit path kills this app's own process by its pid, then loops over the shared
            // activity list, finishing each non-null entry.
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);// kill掉应用进程，从而退出应用程序
            for (int i = 0; i < SaasApplication.ac_list.size(); i++) {
                if (SaasApplication.ac_list.get(i) != null)
                    SaasApplication.ac_list.get(i).finish();
            }
        }
    }

    /**
     * Any failure during derivation, such as an unavailable algorithm or encoding, is rethrown as
     * an unchecked RuntimeException with a fixed message.
     */
    public SecretKey getKey(String strKey) {
        try {
            /* 由口令经 PBKDF2（HmacSHA1，10000 次，固定盐）派生 128 位 AES 秘钥：同一口令在各平台得同一秘钥*/
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec(strKey.toCharArray(), "com.torleren.saas".getBytes("UTF-8"), 10000, 128);
            return new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        } catch (Exception e) {
            throw new RuntimeException("初始化密钥出现异常");
        }
    }

}
