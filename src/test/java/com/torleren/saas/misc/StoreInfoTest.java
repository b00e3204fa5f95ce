/*
 * Robolectric tests of the store-details screen opened from the dashboard menu. The screen shows
 * the merchant's name, address and city from the stub database. It saves a phone number typed on
 * the edit screen, and it changes city and area through the picker. Leaving the edit screen
 * without saving changes nothing. Helpers open the screen and wait for its replies, hand a
 * finished screen's result back to its caller, and read a TextView's text.
 */
package com.torleren.saas.misc;

import static com.torleren.saas.SaasTesting.awaitReplies;
import static com.torleren.saas.SaasTesting.next;
import static com.torleren.saas.SaasTesting.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torleren.saas.R;
import com.torleren.saas.SaasTesting;
import com.torleren.saas.stub.Db;
import com.torleren.saas.ui.activity.AddressPickActivity;
import com.torleren.saas.ui.activity.HomeRealActivity;
import com.torleren.saas.ui.activity.StoreMessageActivity;
import com.torleren.saas.ui.activity.StoreMessageEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreInfoTest {
    @After
    public void settle() throws Exception {
        SaasTesting.awaitReplies(); // the host drops the replies still queued when a test ends
    }

    @Test
    public void a6_storeInfoShowEditPhonePickArea() throws Exception {
        HomeRealActivity home = SaasTesting.login();
        StoreMessageActivity store = openStore(home);
        // The merchant row with id "1" is the one whose fields the screen is expected to show
        // after login.
        JsonObject merchant = server().db.byId("merchants", "1");
        assertEquals(Db.str(merchant, "shop_name"), text(store, R.id.tv_store_name));
        assertEquals(Db.str(merchant, "address"), text(store, R.id.tv_address));
        // The city name comes from a second lookup, by the merchant's city_id.
        JsonObject city = server().db.byId("cities", Db.str(merchant, "city_id"));
        assertEquals(Db.str(city, "name"), text(store, R.id.tv_city));

        // edit the phone: stored by the server, shown on return and on the next visit
        String phone = "0571-" + System.nanoTime() % 100000000;
        store.findViewById(R.id.ll_phone).performClick();
        StoreMessageEditActivity edit = next(store, StoreMessageEditActivity.class);
        ((TextView) edit.findViewById(R.id.et_message)).setText(phone);
        edit.findViewById(R.id.tvRight).performClick();
        // The save goes to the server; the edit screen is expected to finish only after that reply
        // arrives.
        awaitReplies();
        assertTrue(edit.isFinishing());
        returnTo(store, edit);
        assertEquals(phone, text(store, R.id.tv_phone));
        // The merchant object was fetched before the save, so this check relies on the server
        // updating that same object in place.
        assertEquals(phone, Db.str(merchant, "tel"));
        // A newly opened store screen reloads from the server, proving the phone was stored and
        // not only shown.
        assertEquals(phone, text(openStore(home), R.id.tv_phone));

        // pick 上海市 and one of its areas other than the merchant's
        store.findViewById(R.id.ll_area).performClick();
        AddressPickActivity pick = next(store, AddressPickActivity.class);
        awaitReplies();
        ListView cities = (ListView) pick.findViewById(R.id.lv_city);
        ListView areas = (ListView) pick.findViewById(R.id.lv_area);
        // The picker is expected to list three cities, with the first city's areas shown before
        // any city is tapped.
        assertEquals(3, cities.getAdapter().getCount());
        assertEquals("西湖区", areas.getAdapter().getItem(0)); // the first city's areas at first
        // Taps the third city (index 2), which the later checks expect to be city "3", 上海市.
        shadowOf(cities).performItemClick(2);
        awaitReplies();
        // Picks an area other than the merchant's current one. If area_id is "301", index 1 is
        // tapped and "302" is expected; otherwise index 0 is tapped and "301" is expected.
        int area = "301".equals(Db.str(merchant, "area_id")) ? 1 : 0;
        String areaName = (String) areas.getAdapter().getItem(area);
        shadowOf(areas).performItemClick(area);
        awaitReplies();
        // A single tap on an area saves at once; the toast confirms the save without any further
        // button.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(area == 0 ? "301" : "302", Db.str(merchant, "area_id"));
        assertEquals("3", Db.str(merchant, "city_id"));
        returnTo(store, pick);
        assertEquals("上海市", text(store, R.id.tv_city));
        assertEquals(areaName, text(store, R.id.tv_area));
        assertEquals(areaName, text(openStore(home), R.id.tv_area));
    }

    @Test
    public void editLeftWithoutSavingChangesNothing() throws Exception {
        StoreMessageActivity store = openStore(SaasTesting.login());
        String name = text(store, R.id.tv_store_name);
        store.findViewById(R.id.ll_store_name).performClick();
        StoreMessageEditActivity edit = next(store, StoreMessageEditActivity.class);
        ((TextView) edit.findViewById(R.id.et_message)).setText("不保存的名字");
        edit.findViewById(R.id.ivLeft).performClick();
        assertTrue(edit.isFinishing());
        returnTo(store, edit);
        assertEquals(name, text(store, R.id.tv_store_name));
        assertEquals(name, Db.str(server().db.byId("merchants", "1"), "shop_name"));
    }

    private static StoreMessageActivity openStore(HomeRealActivity home) throws Exception {
        home.findViewById(R.id.ll_menu_message).performClick();
        StoreMessageActivity store = next(home, StoreMessageActivity.class);
        awaitReplies();
        return store;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void returnTo(Activity caller, Activity done) {
        // The result is matched to the request through the finished screen's own intent, then
        // delivered with that screen's result code and data.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
