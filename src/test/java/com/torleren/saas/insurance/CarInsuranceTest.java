/*
 * Tests the car insurance path from the dashboard's 增值服务 → 車险 entry: plate lookup on CarBrand,
 * vehicle details on SweepTheRoad, brand choice on SerchModels, the applicant form, and
 * WebActivity showing the server's insurance and order pages. These screens send requests on their
 * own queue, so until polls the main looper with short sleeps until a condition holds, and await
 * waits for the next started activity. fetch reads a page straight from the server over HTTP and
 * link pulls an href out of it, which is then handed to the web view's client as a tapped link.
 * applicant builds on carBrand and quote builds on applicant; applicant records the brand lists
 * and the intent it sends on in instance fields.
 */
package com.torleren.saas.insurance;

import static com.torleren.saas.SaasTesting.login;
import static com.torleren.saas.SaasTesting.next;
import static com.torleren.saas.SaasTesting.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torleren.saas.R;
import com.torleren.saas.SaasTesting;
import com.torleren.saas.model.CarName;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.stub.Db;
import com.torleren.saas.ui.activity.AddedServicesActivity;
import com.torleren.saas.ui.activity.ApplicantInformationInputActivity;
import com.torleren.saas.ui.activity.CarBrand;
import com.torleren.saas.ui.activity.HomeRealActivity;
import com.torleren.saas.ui.activity.SerchModels;
import com.torleren.saas.ui.activity.SweepTheRoad;
import com.torleren.saas.ui.activity.WebActivity;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** V3–V6: car insurance from the dashboard's 增值服务 → 车险, and the insurance page's links. */
@RunWith(RobolectricTestRunner.class)
public class CarInsuranceTest {
    /**
     * "T" plus the last five digits of nanoTime, zero-padded, so a value ending in 1234567 gives
     * T34567; six characters pass the plate length check and differ from test to test.
     */
    private final String tail = "T" + String.format("%05d", System.nanoTime() % 100000);
    /**
     * The brand names shown before and after filtering by "b", filled by applicant.
     */
    private final List<String> brands = new ArrayList<>();
    /**
     * The intent SweepTheRoad sends to the applicant screen, kept for v5's assertions.
     */
    private Intent applicantIntent;

    @After
    public void settle() throws Exception {
        SaasTesting.awaitReplies(); // the host drops the replies still queued when a test ends
    }

    @Test
    public void v4_plateToVehicleDetails() throws Exception {
        // An order for this plate, stored first so CarBrand has an order to show.
        JsonObject pending = new JsonObject();
        pending.addProperty("merchant_id", "1");
        pending.addProperty("license_number", "浙" + tail);
        pending.addProperty("status", "已出单");
        synchronized (server().db) {
            server().db.insert("insurance_orders", pending);
        }
        CarBrand car = carBrand();
        final View details = car.findViewById(R.id.order_details);
        until(() -> details.getVisibility() == View.VISIBLE);
        // The server writes onto the row what it pushed to the screen.
        assertEquals("已出单", Db.str(pending, "pushed"));

        ((TextView) car.findViewById(R.id.car_number)).setText("a8888");
        car.findViewById(R.id.next).performClick();
        // Five characters are refused with a toast and no request.
        assertEquals("请输入六位车牌号", ShadowToast.getTextOfLatestToast());
        ((TextView) car.findViewById(R.id.car_number)).setText("a88888");
        car.findViewById(R.id.next).performClick();
        SweepTheRoad sweep = await(car, SweepTheRoad.class);
        assertEquals("浙", text(sweep, R.id.car_name_car));
        // The typed "a88888" comes back upper-cased, with the province 浙 shown in its own field.
        assertEquals("A88888", text(sweep, R.id.license_plate_number));
        assertEquals("LSVAU******184321", text(sweep, R.id.frame_number));
        assertEquals("CSS***456", text(sweep, R.id.engine_number));
        assertEquals("**国", text(sweep, R.id.the_owner));
        assertEquals("帕萨特 2.0T", text(sweep, R.id.models_et));
        assertEquals("2019-05-20", text(sweep, R.id.registration_time));
        // the model and the date corrected on screen are what goes on
        ((TextView) sweep.findViewById(R.id.models_et)).setText("帕萨特 1.8T");
        // DatePicker months count from 0, so month 5 is June: 2019-06-01.
        pickDate(sweep, 2019, 5, 1);
        sweep.findViewById(R.id.next).performClick();
        Intent corrected = shadowOf(sweep).getNextStartedActivity();
        // The edited model and date, not the looked-up ones, go into the next intent.
        assertEquals("帕萨特 1.8T|2019-06-01", corrected.getStringExtra("Models") + "|" + corrected.getStringExtra("firstRegisteTime"));

        // a plate the server knows nothing of: nothing of the plate before goes with it
        ((TextView) car.findViewById(R.id.car_number)).setText(tail);
        car.findViewById(R.id.next).performClick();
        SweepTheRoad unknown = await(car, SweepTheRoad.class);
        assertEquals("没有数据,请点击扫描行驶证", ShadowToast.getTextOfLatestToast());
        // Both fields empty gives just "|".
        assertEquals("|", text(unknown, R.id.frame_number) + "|" + text(unknown, R.id.the_owner));

        // senrr opens the order list page, CARLOAN_C followed by the session id.
        car.findViewById(R.id.senrr).performClick();
        WebActivity orders = next(car, WebActivity.class);
        String sid = PrefUtil.getInstance(car).getUserInfo().getSession_id();
        assertEquals(SaasServerUrl.CARLOAN_C + sid, loaded(orders));
        String page = fetch(loaded(orders));
        assertTrue(page, page.contains("浙" + tail) && page.contains("已出单"));
        // The 重新投保 link, given to the client as if tapped, starts CarBrand and finishes the page.
        shadowOf((WebView) orders.findViewById(R.id.wb_webview)).getWebViewClient()
                .shouldOverrideUrlLoading(null, link(page, "重新投保"));
        Intent again = shadowOf(orders).getNextStartedActivity();
        assertEquals(CarBrand.class.getName(), again.getComponent().getClassName());
        assertTrue(orders.isFinishing());
    }

    @Test
    public void v5_brandPickedAndDetailsTyped() throws Exception {
        applicant();
        // The first list is the full one; after "b" only three brands remain.
        assertTrue(brands.get(0), brands.get(0).startsWith("[奥迪, 奔驰, 宝马, 比亚迪, "));
        assertEquals("[奔驰, 宝马, 比亚迪]", brands.get(1));
        // Position 1 of the filtered list [奔驰, 宝马, 比亚迪] is 宝马.
        assertEquals("宝马", applicantIntent.getStringExtra("tv_car_name"));
        assertEquals("浙", applicantIntent.getStringExtra("car_name_car"));
        assertEquals(tail, applicantIntent.getStringExtra("license_plate_number"));
        assertEquals("2018-03-15", applicantIntent.getStringExtra("firstRegisteTime"));
        assertEquals("X5 xDrive30i", applicantIntent.getStringExtra("Models"));
        assertEquals(0, applicantIntent.getIntExtra("tag", -1));
    }

    /** A letter touched and a name typed while the brands are still on their way; they come all the same. */
    @Test
    public void v5_brandListUsedBeforeItCame() throws Exception {
        CarBrand car = carBrand();
        ((TextView) car.findViewById(R.id.car_number)).setText(tail);
        car.findViewById(R.id.next).performClick();
        SweepTheRoad sweep = await(car, SweepTheRoad.class);
        sweep.findViewById(R.id.brand).performClick();
        SerchModels serch;
        synchronized (server().db) { // the server answers once this lets go
            serch = SaasTesting.start(SerchModels.class, shadowOf(sweep).getNextStartedActivity());
            // A touch at (5, 5) on the letter sidebar while the list has not arrived.
            serch.findViewById(R.id.sidrbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            serch.findViewById(R.id.filter_edit).performClick();
            ((TextView) serch.findViewById(R.id.filter_edit_1)).setText("b");
        }
        final ListView list = (ListView) serch.findViewById(R.id.country_lvcountry);
        until(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        // Position 0 giving 奥迪, the full list's first name, shows the list arrived without the "b"
        // filter applied.
        assertEquals("奥迪", shadowOf(serch).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void v6_applicantSubmittedAndInsurancePageLoaded() throws Exception {
        WebActivity web = quote().get();
        String plate = "浙" + tail;
        JsonObject car = server().db.find("vehicles", "license_number", plate);
        // The vehicle row holds the picked brand and the values typed on SweepTheRoad; the ID card
        // comes from the applicant screen.
        assertEquals("宝马", Db.str(car, "brand"));
        assertEquals("LBV5S3102ESJ12345|N20B20A|赵六|440306199202297891", Db.str(car, "vin") + "|"
                + Db.str(car, "engineId") + "|" + Db.str(car, "driverName") + "|" + Db.str(car, "applicant_IDcard"));
        JsonObject order = server().db.find("insurance_orders", "license_number", plate);
        // The insured field stays empty, hence the trailing "|".
        assertEquals("孙八|13900001111|杭州市文三路 1 号|", Db.str(order, "applicant") + "|" + Db.str(order, "applicant_phone")
                + "|" + Db.str(order, "applicant_addr") + "|" + Db.str(order, "insured"));
        String sid = PrefUtil.getInstance(web).getUserInfo().getSession_id();
        assertEquals(SaasServerUrl.CARLOAN_MOBILE_INSURANCE + plate + "&session_id=" + sid, loaded(web));
        String page = fetch(loaded(web));
        // The page the server serves for this plate carries the model, the applicant and the
        // total.
        assertTrue(page, page.contains("宝马 X5 xDrive30i") && page.contains("投保人 孙八") && page.contains("合计 ￥4610.00"));
    }

    @Test
    public void v3_insurancePageLinksAnsweredUnpaid() throws Exception {
        ActivityController<WebActivity> controller = quote();
        WebActivity web = controller.get();
        WebView wb = (WebView) web.findViewById(R.id.wb_webview);
        String url = loaded(web);
        String page = fetch(url);

        // A one-element array so the anonymous callback can hand its value back.
        final Object[] picked = new Object[1];
        shadowOf(wb).getWebChromeClient().onShowFileChooser(wb, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value[0];
            }
        }, null);
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A RESULT_OK with a data URI reaches the file chooser callback as its first element.
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/car.jpg")));
        assertEquals(Uri.parse("file:///sdcard/DCIM/car.jpg"), picked[0]);

        // The pay link is taken over by the client (true); the result code is then passed into the
        // page as a javascript: URL.
        assertTrue(shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, link(page, "支付宝支付")));
        until(() -> "javascript:dealAlipay('6001')".equals(loaded(web)));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        try {
            shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, link(page, "微信支付"));
            // Pausing and stopping the page stands for leaving it for the WeChat app.
            controller.pause().stop();
            next(web, WXPayEntryActivity.class);
            assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
            controller.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            // On resume the page is given the WeChat result code.
            assertEquals("javascript:dealWeChat('-2')", loaded(web));
            // handed on once: a page started later is not told again
            assertEquals(url, loaded(Robolectric.buildActivity(WebActivity.class, web.getIntent()).setup().get()));
        } finally {
            // The static result is set back to 100 even when an assertion fails, since the field
            // outlives this test.
            WXPayEntryActivity.CODE = 100;
        }

        shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, link(page, "关闭"));
        // The 关闭 link finishes the page.
        assertTrue(web.isFinishing());
    }

    /** Dashboard → 增值服务 → 车险. */
    static CarBrand carBrand() throws Exception {
        // login returns the dashboard after signing in.
        HomeRealActivity home = login();
        home.findViewById(R.id.tv_value_added_services).performClick();
        AddedServicesActivity menu = next(home, AddedServicesActivity.class);
        menu.findViewById(R.id.ll_car_insurance).performClick();
        return next(menu, CarBrand.class);
    }

    /** A new plate through CarBrand and SweepTheRoad, typed and picked as a user does, up to the applicant screen. */
    private ApplicantInformationInputActivity applicant() throws Exception {
        CarBrand car = carBrand();
        ((TextView) car.findViewById(R.id.car_number)).setText(tail);
        car.findViewById(R.id.next).performClick();
        SweepTheRoad sweep = await(car, SweepTheRoad.class);
        // tail is unknown to the server, so the screen opens empty and asks for a scan.
        assertEquals("没有数据,请点击扫描行驶证", ShadowToast.getTextOfLatestToast());

        sweep.findViewById(R.id.brand).performClick();
        Intent ask = shadowOf(sweep).getNextStartedActivity();
        SerchModels serch = SaasTesting.start(SerchModels.class, ask);
        final ListView list = (ListView) serch.findViewById(R.id.country_lvcountry);
        // The brand list comes by its own request; the adapter appears once it lands.
        until(() -> list.getAdapter() != null);
        brands.add(names(list));
        serch.findViewById(R.id.filter_edit).performClick();
        ((TextView) serch.findViewById(R.id.filter_edit_1)).setText("b");
        brands.add(names(list));
        list.performItemClick(null, 1, 1);
        // The result of SerchModels is handed back to SweepTheRoad by hand, which puts the brand
        // on screen.
        shadowOf(sweep).receiveResult(ask, shadowOf(serch).getResultCode(), shadowOf(serch).getResultIntent());
        assertEquals("宝马", text(sweep, R.id.tv_car_name));

        pickDate(sweep, 2018, 2, 15);
        ((TextView) sweep.findViewById(R.id.models_et)).setText("X5 xDrive30i");
        ((TextView) sweep.findViewById(R.id.engine_number)).setText("N20B20A");
        ((TextView) sweep.findViewById(R.id.frame_number)).setText("LBV5S3102ESJ12345");
        ((TextView) sweep.findViewById(R.id.the_owner)).setText("赵六");
        sweep.findViewById(R.id.next).performClick();
        applicantIntent = shadowOf(sweep).getNextStartedActivity();
        return SaasTesting.start(ApplicantInformationInputActivity.class, applicantIntent);
    }

    /** The registration date picked in its dialog. */
    private static void pickDate(SweepTheRoad sweep, int year, int month, int day) {
        sweep.findViewById(R.id.registration_time).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(year, month, day);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The applicant submitted: the insurance page's screen, with its controller. */
    private ActivityController<WebActivity> quote() throws Exception {
        ApplicantInformationInputActivity app = applicant();
        // The owner name typed on SweepTheRoad arrives pre-filled in the applicant's name field
        // before being replaced.
        assertEquals("赵六", text(app, R.id.car_name));
        ((TextView) app.findViewById(R.id.car_name)).setText("孙八");
        ((TextView) app.findViewById(R.id.id_card_number)).setText("440306199202297891");
        ((TextView) app.findViewById(R.id.cell_phone_number)).setText("13900001111");
        ((TextView) app.findViewById(R.id.mailing_address)).setText("杭州市文三路 1 号");
        app.findViewById(R.id.next).performClick();
        // Submitting waits on a server reply before the web screen starts.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Built through a controller so v3 can pause, stop and restart it.
        return Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static String names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((CarName.DataEntity) list.getAdapter().getItem(i)).getName());
        }
        return names.toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen the activity starts once a reply has come (its own Volley queue), started in turn. */
    static <T extends Activity> T await(final Activity from, Class<T> type) throws Exception {
        // peek leaves the intent in place; next then takes it and starts that screen.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void until(Callable<Boolean> condition) throws Exception {
        // Fails with "timed out" once 10 s pass; each pass sleeps 10 ms so replies from other
        // threads can land, then runs what they posted.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String loaded(Activity web) {
        // WebActivity holds its view as wb_webview; other screens use my_web.
        return shadowOf((WebView) web.findViewById(web instanceof WebActivity ? R.id.wb_webview : R.id.my_web)).getLastLoadedUrl();
    }

    /** The page at the URL, as a browser gets it. */
    static String fetch(String url) throws Exception {
        StringBuilder ascii = new StringBuilder();
        for (char c : url.toCharArray()) {
            // Non-ASCII characters are percent-encoded one at a time as UTF-8, e.g. 浙 as
            // %E6%B5%99, while ASCII such as & and = stays as is.
            ascii.append(c < 128 ? String.valueOf(c) : URLEncoder.encode(String.valueOf(c), "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(ascii.toString()).openConnection();
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The href of the page's link with this label. */
    static String link(String page, String label) {
        // The label goes into the pattern as written; the first match's href is returned.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + label + "</a>").matcher(page);
        assertTrue(label + " in " + page, m.find());
        return m.group(1);
    }
}
