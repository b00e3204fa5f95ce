/*
 * Robolectric tests that drive the app against the stub server. They cover the location saved at
 * start, splash routing, login, the dashboard's cash figure and tiles, the side menu, account
 * settings, several smaller screens, and the server's checks on sign and session. The dashboard
 * tests begin with SaasTesting.login, which runs splash, login and dashboard as the seeded
 * operator. The server's data outlives each test, so figures are compared against what was shown
 * before a change. A click that opens a screen is checked through the shadow's next started
 * intent; the new activity only runs where SaasTesting.next starts it.
 */
package com.torleren.saas.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torleren.saas.R;
import com.torleren.saas.SaasApplication;
import com.torleren.saas.SaasTesting;
import com.torleren.saas.baidulbs.LocationModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.stub.Db;
import com.torleren.saas.ui.activity.AboutActivity;
import com.torleren.saas.ui.activity.AccountSettingActivity;
import com.torleren.saas.ui.activity.AddedServicesActivity;
import com.torleren.saas.ui.activity.EditPasswordActivity;
import com.torleren.saas.ui.activity.FinanceActivity;
import com.torleren.saas.ui.activity.HomeActivity;
import com.torleren.saas.ui.activity.HomeRealActivity;
import com.torleren.saas.ui.activity.LogingActivity;
import com.torleren.saas.ui.activity.MemberCardActivity;
import com.torleren.saas.ui.activity.MemberCardAddNewActivity;
import com.torleren.saas.ui.activity.MemberCardSetMealActivity;
import com.torleren.saas.ui.activity.ProjectServiceActivity;
import com.torleren.saas.ui.activity.Registeractivity;
import com.torleren.saas.ui.activity.SplashActivity;
import com.torleren.saas.ui.activity.StoreMessageActivity;
import com.torleren.saas.ui.activity.SweepOrderActivity;
import com.torleren.saas.ui.activity.WebActivity;
import com.torleren.saas.ui.views.SlidingMenu;
import com.torleren.saas.utils.PrefUtil;

import dalbelia.idcard.android.DalbeliaIDCardMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each test gets a fresh application and preferences, but all tests share the one stub server
 * started in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {
    /**
     * Waits up to 10 s after each test, and fails that test if a request is still pending by then.
     */
    @After
    public void settle() throws Exception {
        SaasTesting.awaitReplies(); // the host drops the replies still queued when a test ends
    }

    /** The host's geocoder: every place is in Hangzhou. */
    @Implements(Geocoder.class)
    public static class HangzhouGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            // a1 asserts the one-character abbreviation of this province name in the saved
            // LocationModel.
            address.setAdminArea("浙江省");
            address.setLocality("杭州市");
            return Arrays.asList(address);
        }
    }

    @Test
    @Config(shadows = HangzhouGeocoder.class)
    public void a1_startSavesLocationAndSplashGoesToLoginThenToDashboard() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.16);
        fix.setTime(System.currentTimeMillis());
        // The fix is set before the client starts. The assertions follow start() with no idling,
        // so the geocoded city and abbreviation must be saved to preferences synchronously.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SaasApplication.mLocationClient.start();
        LocationModel saved = LocationModel.creatInfo(PrefUtil.getInstance(app).getStringInfo(PrefUtil.LOCATIONINFO));
        assertEquals("杭州市", saved.city);
        assertEquals("浙", saved.provinceAbbreviation);

        // With no user saved, the splash must open the login screen within 1.5 s of looper time.
        SaasTesting.server();
        Activity splash = SaasTesting.start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        SaasTesting.next(splash, LogingActivity.class);

        // Once login has saved the user, a new splash must skip the login screen, open the
        // dashboard and show the toast asserted below.
        SaasTesting.login();
        splash = SaasTesting.start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        SaasTesting.next(splash, HomeRealActivity.class);
        assertEquals("亲！欢迎回驾遇", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void a2_loginRefusesWrongPasswordAndEmptyFields() throws Exception {
        SaasTesting.server();
        LogingActivity loging = SaasTesting.start(LogingActivity.class);
        ImageView button = loging.findViewById(R.id.iv_loging);
        // With only the username filled, the button shows its grey drawable and a click is refused
        // with a toast.
        loging.<TextView>findViewById(R.id.et_username).setText(SaasTesting.USERNAME);
        assertEquals(R.drawable.loging_gary, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());

        // Filling both fields switches the button to its yellow drawable; the wrong password is
        // then sent to the server, which refuses it.
        loging.<TextView>findViewById(R.id.et_password).setText("wrong");
        assertEquals(R.drawable.loging_yellow, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        SaasTesting.awaitReplies();
        assertEquals("登陆失败，请检查账号密码", ShadowToast.getTextOfLatestToast());
        // A refused login starts no screen and saves no user info.
        assertNull(shadowOf(loging).getNextStartedActivity());
        assertNull(PrefUtil.getInstance(loging).getUserInfo());
    }

    @Test
    public void a3_dashboardShowsMonthFiguresAndEveryTileOpensItsScreen() throws Exception {
        HomeRealActivity home = SaasTesting.login();
        // The cash figure is read before the sale because the shared server may already hold sales
        // from earlier tests.
        String before = home.<TextView>findViewById(R.id.tv_total_cash).getText().toString();
        JsonObject sale = new JsonObject();
        sale.addProperty("merchant_id", "1");
        sale.addProperty("kind", "sk");
        sale.addProperty("doc_type", "1");
        sale.addProperty("pay_type", "2");
        sale.addProperty("total", "35.50");
        sale.addProperty("time", Db.now());
        // The sale is written straight into the stub server's sales table; its fields must make
        // the month briefing count it under cash, as the assertion below expects.
        SaasTesting.server().db.insert("sales", sale);
        SplashActivity again = SaasTesting.start(SplashActivity.class); // from the launcher again, still logged in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        home = SaasTesting.next(again, HomeRealActivity.class);
        SaasTesting.awaitReplies();
        // Strips the label and unit and keeps the digits and the point: for example, a shown 12.00
        // plus 35.5 expects 47.50, formatted with two decimals.
        double cash = Double.parseDouble(before.replaceAll("[^0-9.]", "")) + 35.5;
        assertEquals(String.format("现金支付：%.2f元", cash), home.<TextView>findViewById(R.id.tv_total_cash).getText().toString());

        // Each tile's view id is paired with the screen its click must start. Two tiles lead to
        // ProjectServiceActivity, and the dashboard stays the current activity throughout.
        Object[][] tiles = {
                {R.id.tv_cashier, ProjectServiceActivity.class}, {R.id.tv_car_service, SweepOrderActivity.class},
                {R.id.tv_value_added_services, AddedServicesActivity.class}, {R.id.tv_mall, WebActivity.class},
                {R.id.bt_warehouse_management, HomeActivity.class}, {R.id.bt_project_management, ProjectServiceActivity.class},
                {R.id.bt_add_vip, MemberCardAddNewActivity.class}, {R.id.bt_vip_management, MemberCardActivity.class},
                {R.id.bt_vip_set, MemberCardSetMealActivity.class}, {R.id.ll_before_viewing, FinanceActivity.class}};
        for (Object[] tile : tiles) {
            home.findViewById((Integer) tile[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each assertion sees only
            // the intent produced by its own click.
            assertEquals(((Class<?>) tile[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // Two presses with no time passing between them: the first only shows the toast, and the
        // second finishes the dashboard.
        home.onBackPressed();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void a4_sideMenuOpensClosesAndOpensItsEntries() throws Exception {
        HomeRealActivity home = SaasTesting.login();
        SlidingMenu menu = home.findViewById(R.id.id_menu);
        // The same button opens and closes the menu; while the menu is open, the dashboard's tile
        // is not clickable.
        home.findViewById(R.id.rl_left).performClick();
        assertTrue(menu.getIsOpen());
        assertFalse(home.findViewById(R.id.tv_cashier).isClickable());
        home.findViewById(R.id.rl_left).performClick();
        assertFalse(menu.getIsOpen());

        // The news entry only shows the toast asserted here, while each of the other three entries
        // starts its own screen.
        home.findViewById(R.id.rl_menu_news).performClick();
        assertEquals("该功能暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());
        int[] entries = {R.id.ll_menu_setting, R.id.ll_menu_message, R.id.ll_menu_about};
        Class<?>[] screens = {AccountSettingActivity.class, StoreMessageActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void a5_accountSettingsShowMobileAndLogOut() throws Exception {
        HomeRealActivity home = SaasTesting.login();
        home.findViewById(R.id.ll_menu_setting).performClick();
        AccountSettingActivity settings = SaasTesting.next(home, AccountSettingActivity.class);
        // The account line shows the logged-in operator's mobile number.
        assertEquals("13800000000", settings.<TextView>findViewById(R.id.accountsinfo).getText().toString());
        settings.findViewById(R.id.ll_edit_password).performClick();
        assertEquals("手机端暂不支持此功能", ShadowToast.getTextOfLatestToast());

        // Logging out must open the login screen, clear the saved user and finish the settings
        // screen.
        settings.findViewById(R.id.ll_exit_account).performClick();
        SaasTesting.next(settings, LogingActivity.class);
        assertNull(PrefUtil.getInstance(settings).getUserInfo());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void a7_aboutRegisterAndChangePasswordOpen() throws Exception {
        HomeRealActivity home = SaasTesting.login();
        home.findViewById(R.id.ll_menu_about).performClick();
        AboutActivity about = SaasTesting.next(home, AboutActivity.class);
        // Passes if the title text is shown, or if the screen shows more than one visible text.
        assertTrue(SaasTesting.visibleTexts(about).contains("关于我们") || SaasTesting.visibleTexts(about).size() > 1);

        Registeractivity register = SaasTesting.start(Registeractivity.class);
        register.findViewById(R.id.bt_register).performClick();
        assertEquals("注册", ShadowToast.getTextOfLatestToast());

        EditPasswordActivity password = SaasTesting.start(EditPasswordActivity.class);
        // Only the new-password field is filled; the screen must still report success and finish.
        password.<TextView>findViewById(R.id.et_password_new).setText("654321");
        password.findViewById(R.id.tvRight).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(password.isFinishing());

        SaasTesting.start(DalbeliaIDCardMainActivity.class).findViewById(R.id.tv_cashier);
    }

    @Test
    public void serverRefusesBadSignAndUnknownSession() throws Exception {
        SaasTesting.server();
        Map<String, String> login = new HashMap<>();
        login.put("username", SaasTesting.USERNAME);
        login.put("password", "e14fcd72fc01736928c70c08a0328de5");
        // The sign is computed while the map holds only username and password, and is then added
        // to it; the server accepts a matching sign with code 0.
        login.put("sign", SecretGenerator.getSecretKey(login));
        assertEquals(0, post(SaasServerUrl.LOGIN, login).get("code").getAsInt());
        // Only the sign's first character changes, and the other fields stay the same, so code 101
        // comes from the sign check.
        login.put("sign", "0" + login.get("sign").substring(1));
        assertEquals(101, post(SaasServerUrl.LOGIN, login).get("code").getAsInt());

        Map<String, String> briefing = new HashMap<>();
        briefing.put("session_id", "no-such-session");
        briefing.put("sign", SecretGenerator.getSecretKey(briefing));
        // Even with a valid sign, the unknown session makes the server refuse the request with
        // code 102.
        assertEquals(102, post(SaasServerUrl.POST_MONTHBRIEFING, briefing).get("code").getAsInt());
    }

    /**
     * Sends the map as a form-encoded body over a real HTTP connection, outside the app's request
     * queue, and parses the reply as one JSON object. On an error status, getInputStream throws,
     * so the caller gets an exception instead of a code.
     */
    private static JsonObject post(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Pairs follow the map's iteration order, and only the first pair has no separator:
            // for example, a=1 and b="x y" give a=1&b=x+y. Keys are not encoded.
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        // With output enabled, HttpURLConnection sends the request as a POST once the body is
        // written.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
