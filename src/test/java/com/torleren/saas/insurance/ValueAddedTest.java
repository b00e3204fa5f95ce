/*
 * Robolectric tests of the value-added screens reached from the dashboard. The services menu opens
 * web pages whose URLs carry the session id. The mall URL is built from the stored user. A page
 * timeout brings up a reload panel. The order list closes on its reorder link. Pages are checked
 * by the URL the activity loaded and, through fetch, by the HTML the stub server returns for it. A
 * nested shadow gives the WebView a load progress and a timer state that the test sets and reads
 * directly.
 */
package com.torleren.saas.insurance;

import static com.torleren.saas.SaasTesting.awaitReplies;
import static com.torleren.saas.SaasTesting.login;
import static com.torleren.saas.SaasTesting.next;
import static com.torleren.saas.SaasTesting.server;
import static com.torleren.saas.insurance.CarInsuranceTest.fetch;
import static com.torleren.saas.insurance.CarInsuranceTest.link;
import static com.torleren.saas.insurance.CarInsuranceTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.torleren.saas.R;
import com.torleren.saas.SaasTesting;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.ui.activity.AddedServicesActivity;
import com.torleren.saas.ui.activity.CarBrand;
import com.torleren.saas.ui.activity.HomeRealActivity;
import com.torleren.saas.ui.activity.WebActivity;
import com.torleren.saas.ui.activity.WebViewActivity;
import com.torleren.saas.utils.PrefUtil;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** V1, V2, V7: the value-added menu, the mall and the bare insurance order list. */
@RunWith(RobolectricTestRunner.class)
public class ValueAddedTest {
    @After
    public void settle() throws Exception {
        SaasTesting.awaitReplies(); // the host drops the replies still queued when a test ends
    }

    @Test
    public void v1_menuOpensServices() throws Exception {
        HomeRealActivity home = login();
        home.findViewById(R.id.tv_value_added_services).performClick();
        AddedServicesActivity menu = next(home, AddedServicesActivity.class);
        // The session id is read after login and is part of every expected URL below.
        String sid = PrefUtil.getInstance(menu).getUserInfo().getSession_id();
        // A stored location whose address is "浙江省杭州市西湖区" is expected to produce "/city/浙江" in the
        // second-hand URL.
        PrefUtil.getInstance(menu).putStringInfo(PrefUtil.LOCATIONINFO, "{\"address\":\"浙江省杭州市西湖区\"}");

        menu.findViewById(R.id.ll_second_hand_car).performClick();
        assertEquals(SaasServerUrl.SECOND_HAND + sid + "/city/浙江", loaded(next(menu, WebActivity.class)));
        menu.findViewById(R.id.ll_automobile_credit).performClick();
        String loan = loaded(next(menu, WebActivity.class));
        assertEquals(SaasServerUrl.CARLOAN_A + sid, loan);
        // fetch asks the stub server for the loaded page, so this checks the page content and not
        // only its URL.
        assertTrue(fetch(loan).contains("申请门店：驾遇汽车服务店"));
        menu.findViewById(R.id.tvRight).performClick();
        assertEquals(SaasServerUrl.MY_REWARD + sid, loaded(next(menu, WebActivity.class)));
        menu.findViewById(R.id.ll_car_insurance).performClick();
        // next asserts that the brand screen was started; the activity it returns is not needed.
        next(menu, CarBrand.class);
    }

    @Test
    public void v2_mallUrlAskedAndLoaded() throws Exception {
        // nanoTime makes the goods name unique, so the text check below can't match a row from
        // another run.
        String name = "机油" + System.nanoTime();
        JsonObject goods = new JsonObject();
        goods.addProperty("merchant_id", "1");
        goods.addProperty("name", name);
        goods.addProperty("sale_price", "88.00");
        goods.addProperty("store", "12");
        // The insert holds the database's monitor, so it can't interleave with other code that
        // locks the same object.
        synchronized (server().db) {
            server().db.insert("goods", goods);
        }
        HomeRealActivity home = login();
        home.findViewById(R.id.tv_mall).performClick();
        WebActivity mall = next(home, WebActivity.class);
        // The mall URL is asked of the server, so its reply must arrive before the loaded URL is
        // read.
        awaitReplies();
        UserModel user = PrefUtil.getInstance(mall).getUserInfo();
        // The expected URL has the form base + "Mall/index/session_id/<sid>/type/<type>", with
        // both values taken from the stored user.
        String url = server().base() + "Mall/index/session_id/" + user.getSession_id() + "/type/" + user.getType();
        assertEquals(url, loaded(mall));
        assertTrue(fetch(url).contains(name + " ￥88.00 库存 12"));
    }

    @Test
    @Config(shadows = TimedWebView.class)
    public void v3_timeOutShowsReloadPanelThatLoadsAgain() throws Exception {
        HomeRealActivity home = login();
        home.findViewById(R.id.tv_value_added_services).performClick();
        AddedServicesActivity menu = next(home, AddedServicesActivity.class);
        menu.findViewById(R.id.ll_automobile_credit).performClick();
        WebActivity web = next(menu, WebActivity.class);
        WebView view = web.findViewById(R.id.wb_webview);
        TimedWebView page = Shadow.extract(view);
        String url = loaded(web);
        // The first start/finish pair arrives with the page already at 100%. The second start, at
        // 0%, is the one the timeout is expected to act on.
        page.progress = 100; // a page whose start comes when it is already loaded
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        page.progress = 0;
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        // The handler is a private field, so it is reached by reflection to deliver the timer's
        // message without waiting.
        Field handler = WebActivity.class.getDeclaredField("timeOutHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(web)).sendEmptyMessage(0); // what the page's timer sends after 30 s
        // Runs the queued message on the main looper so the timeout handling takes place before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, web.findViewById(R.id.not_web).getVisibility());
        assertTrue(page.timersPaused);

        // Loads a different page first, so the equality check after the reload click proves that
        // the reload loaded the page's URL again.
        view.loadUrl("about:blank");
        web.findViewById(R.id.chongxinjiazai).performClick();
        assertEquals(View.GONE, web.findViewById(R.id.not_web).getVisibility());
        assertEquals(url, loaded(web));
        assertFalse(page.timersPaused);
    }

    /** The WebView's load progress and JavaScript timers, which the host's WebView doesn't keep. */
    @Implements(WebView.class)
    public static class TimedWebView extends ShadowWebView {
        /**
         * Returned by getProgress; set only by the test.
         */
        int progress;
        /**
         * Set by pauseTimers and cleared by resumeTimers, so the test can see whether the screen
         * paused or resumed JavaScript timers.
         */
        boolean timersPaused;

        @Implementation
        protected int getProgress() {
            return progress;
        }

        @Implementation
        protected void pauseTimers() {
            timersPaused = true;
        }

        @Implementation
        protected void resumeTimers() {
            timersPaused = false;
        }
    }

    @Test
    public void v7_orderListClosesOnReorderMarker() throws Exception {
        login();
        // Started directly, not from a menu, with the login's session already stored.
        WebViewActivity list = SaasTesting.start(WebViewActivity.class);
        String sid = PrefUtil.getInstance(list).getUserInfo().getSession_id();
        assertEquals(SaasServerUrl.CARLOAN_C + sid, loaded(list));
        WebView web = (WebView) list.findViewById(R.id.my_web);
        // link finds the "重新投保" anchor in the fetched page. The client is expected to claim that
        // URL (return true) rather than let the WebView load it, and to finish the list.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(fetch(loaded(list)), "重新投保")));
        assertTrue(list.isFinishing());
    }
}
