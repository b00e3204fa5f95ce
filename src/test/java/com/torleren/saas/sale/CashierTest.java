/*
 * Robolectric tests of the cashier and the price list, both ProjectServiceActivity screens reached
 * from the dashboard. They cover adding, editing, choosing icons for and deleting projects and
 * goods, and picking items into a running total. They also cover paying in cash, by member-card
 * count or by balance, and the stub-database rows each action leaves. Tests seed products and
 * cards straight into the stub database under nanoTime-made names and drive the screens by clicks.
 * Each waits with awaitReplies before asserting on views, toasts or rows. The static helpers share
 * one pattern: open and returnTo keep a lifecycle controller so a caller can be stopped, handed a
 * result and resumed, while cell, pick and position find items by name.
 */
package com.torleren.saas.sale;

import static com.torleren.saas.SaasTesting.awaitReplies;
import static com.torleren.saas.SaasTesting.login;
import static com.torleren.saas.SaasTesting.next;
import static com.torleren.saas.SaasTesting.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torleren.saas.R;
import com.torleren.saas.SaasTesting;
import com.torleren.saas.model.CommOrProjectModel;
import com.torleren.saas.stub.Db;
import com.torleren.saas.ui.activity.ChoiceActivity;
import com.torleren.saas.ui.activity.CommodityServiceActivity;
import com.torleren.saas.ui.activity.HomeRealActivity;
import com.torleren.saas.ui.activity.ProjectServiceActivity;
import com.torleren.saas.ui.fragment.MoneyFragment;
import com.torleren.saas.ui.fragment.ProjectFragment;
import com.torleren.saas.ui.views.DragGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CashierTest {
    @After
    public void settle() throws Exception {
        SaasTesting.awaitReplies(); // the host drops the replies still queued when a test ends
    }

    @Test
    public void c1_priceListAddEditDelete() throws Exception {
        String name = "打蜡" + System.nanoTime() % 100000;
        HomeRealActivity home = login();
        home.findViewById(R.id.bt_project_management).performClick();
        // A controller, not a plain activity, is kept so returnTo can put the list through stop,
        // restart and resume around each result.
        ActivityController<ProjectServiceActivity> screen = open(home, ProjectServiceActivity.class);
        ProjectServiceActivity list = screen.get();
        awaitReplies();
        // The fragment is found by its tag; its list and tab buttons are public fields that the
        // test reads and clicks directly.
        ProjectFragment fragment = (ProjectFragment) list.getFragmentManager().findFragmentByTag("ProjectFragment");

        // add, with an icon picked in the icon screen
        list.findViewById(R.id.iv_add).performClick();
        ActivityController<CommodityServiceActivity> form = open(list, CommodityServiceActivity.class);
        ((TextView) form.get().findViewById(R.id.tv_porjectname)).setText(name);
        ((TextView) form.get().findViewById(R.id.tv_projectmoney)).setText("45");
        form.get().findViewById(R.id.select_image).performClick();
        ChoiceActivity icons = open(form.get(), ChoiceActivity.class).get();
        DragGridView grid = (DragGridView) icons.findViewById(R.id.dragGridView);
        // Taps the fourth icon, at position 3, which is expected to be saved as img_status "3".
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        returnTo(form, icons);
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        form.get().findViewById(R.id.iv_determ).performClick();
        awaitReplies();
        returnTo(screen, form.get());
        // The list shows each row as name and price, with the price to two decimals: the typed
        // "45" appears as "45.00".
        assertTrue(names(fragment.lv_project.getAdapter()).contains(name + " 45.00"));
        assertEquals("3", Db.str(product(name), "img_status"));

        // goods: add on the goods tab
        fragment.rb_res.performClick();
        list.findViewById(R.id.iv_add).performClick();
        CommodityServiceActivity goods = next(list, CommodityServiceActivity.class);
        ((TextView) goods.findViewById(R.id.tv_porjectname)).setText(name + "油");
        ((TextView) goods.findViewById(R.id.tv_projectmoney)).setText("12.5");
        goods.findViewById(R.id.iv_determ).performClick();
        awaitReplies();
        returnTo(screen, goods);
        assertTrue(names(fragment.lv_project.getAdapter()).contains(name + "油 12.50"));
        // A flag of "1" marks goods, matching the oil rows seeded with flag "1" in later tests;
        // projects carry "0".
        assertEquals("1", Db.str(product(name + "油"), "flag"));

        // edit the price on the projects tab, away from the app and back: the typed price stays;
        // back from the form, the tab keeps its own list
        fragment.rb_project.performClick();
        // Tapping a row opens the form on that product; the position is found by name because list
        // order isn't fixed.
        fragment.lv_project.performItemClick(null, position(fragment, name), 0);
        ActivityController<CommodityServiceActivity> editing = open(list, CommodityServiceActivity.class);
        CommodityServiceActivity edit = editing.get();
        ((TextView) edit.findViewById(R.id.tv_projectmoney)).setText("50");
        // Sends the form through pause, stop, restart and resume to check that the typed "50"
        // survives leaving the app.
        editing.pause().stop().restart().resume();
        edit.findViewById(R.id.iv_determ).performClick();
        awaitReplies();
        returnTo(screen, edit);
        assertTrue(names(fragment.lv_project.getAdapter()).contains(name + " 50.00"));

        // delete after the confirm
        fragment.lv_project.getOnItemLongClickListener().onItemLongClick(fragment.lv_project, null, position(fragment, name), 0);
        // In this dialog, tvNegative is the button that carries out the delete, as the row's
        // absence afterwards shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNegative).performClick();
        awaitReplies();
        // position returns -1 once no row of the current adapter has the name.
        assertEquals(-1, position(fragment, name));
        assertEquals(null, product(name));

        // The goods tab is selected first, because position searches only the rows the list
        // currently shows.
        fragment.rb_res.performClick();
        fragment.lv_project.getOnItemLongClickListener().onItemLongClick(fragment.lv_project, null, position(fragment, name + "油"), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNegative).performClick();
        awaitReplies();
        assertEquals(null, product(name + "油"));
    }

    /** A small phone held sideways scrolls the icon grid: the project's own icon scrolled off, another is picked. */
    @Test
    @Config(qualifiers = "w480dp-h296dp-land")
    public void iconPickedWithTheOldOneScrolledOff() throws Exception {
        String name = unique("封釉");
        String id = addProduct(name, "80.00", "0");
        // Changes the inserted object itself; product returns that stored object, so the form
        // opens with icon 13 chosen.
        product(name).addProperty("img_status", "13");
        HomeRealActivity home = login();
        home.findViewById(R.id.bt_project_management).performClick();
        ProjectServiceActivity list = next(home, ProjectServiceActivity.class);
        awaitReplies();
        ProjectFragment fragment = (ProjectFragment) list.getFragmentManager().findFragmentByTag("ProjectFragment");
        fragment.lv_project.performItemClick(null, position(fragment, name), 0);
        ActivityController<CommodityServiceActivity> form = open(list, CommodityServiceActivity.class);
        form.get().findViewById(R.id.select_image).performClick();
        ChoiceActivity icons = open(form.get(), ChoiceActivity.class).get();
        DragGridView grid = (DragGridView) icons.findViewById(R.id.dragGridView);
        grid.setSelection(15);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts visible children only, so the index is 14 minus the first visible
        // position; if row 10 is first, child 4 is tapped.
        grid.performItemClick(grid.getChildAt(14 - grid.getFirstVisiblePosition()), 14, 14);
        returnTo(form, icons);
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        form.get().findViewById(R.id.iv_determ).performClick();
        awaitReplies();
        // The new icon, at position 14, replaces 13 even though the old icon's cell was off screen
        // when the pick was made.
        assertEquals("14", Db.str(product(name), "img_status"));
        server().db.table("products").remove(server().db.byId("products", id));
    }

    @Test
    public void c2_cashierPicksAndPaysCash() throws Exception {
        String washing = unique("洗车"), tyre = unique("补胎");
        String tyreId = addProduct(tyre, "20.50", "0");
        HomeRealActivity home = login();
        // The month's cash total before the sale, read from the dashboard text with non-numeric
        // characters removed.
        double cashBefore = figure(home, R.id.tv_total_cash);
        home.findViewById(R.id.tv_cashier).performClick();
        ActivityController<ProjectServiceActivity> screen = open(home, ProjectServiceActivity.class);
        ProjectServiceActivity cashier = screen.get();
        awaitReplies();
        MoneyFragment money = (MoneyFragment) cashier.getFragmentManager().findFragmentByTag("MoneyFragment");

        // a new project from the + menu
        cashier.findViewById(R.id.iv_add).performClick();
        // The + button opens a popup whose tv_addproject entry leads to the new-project form.
        latestPopup().findViewById(R.id.tv_addproject).performClick();
        CommodityServiceActivity form = next(cashier, CommodityServiceActivity.class);
        ((TextView) form.findViewById(R.id.tv_porjectname)).setText(washing);
        ((TextView) form.findViewById(R.id.tv_projectmoney)).setText("30");
        form.findViewById(R.id.iv_determ).performClick();
        awaitReplies();
        returnTo(screen, form);

        pick(money, washing);
        pick(money, tyre);
        // The total is the sum of both picks: 30 + 20.50 = 50.50.
        assertEquals("50.50", money.iv_money.getText().toString());
        cashier.findViewById(R.id.tv_pay).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("合计:￥ 50.50 元", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        // dg_tv_money is the cash choice; after the reply the toast confirms payment and the total
        // returns to "0.00".
        pay.findViewById(R.id.dg_tv_money).performClick();
        awaitReplies();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", money.iv_money.getText().toString());

        // delete mode from the + menu, then a cell's delete mark
        cashier.findViewById(R.id.iv_add).performClick();
        // This popup entry switches the grid into delete mode, which shows each cell's iv_delet
        // mark.
        latestPopup().findViewById(R.id.iv_removepoject).performClick();
        cell(money, washing).findViewById(R.id.iv_delet).performClick();
        awaitReplies();
        assertEquals("数据已删除", ShadowToast.getTextOfLatestToast());
        Thread.sleep(600); // the marks come back half a second after a delete
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, product(washing));
        server().db.table("products").remove(server().db.byId("products", tyreId));

        // back on the dashboard, the sale is counted
        cashier.onBackPressed();
        // Starting the dashboard again makes it reload its briefing; the cash total is expected to
        // rise by exactly the 50.50 sale, within 0.001.
        ShadowInstrumentation.getInstrumentation().callActivityOnStart(home);
        awaitReplies();
        assertEquals(cashBefore + 50.5, figure(home, R.id.tv_total_cash), 0.001);
    }

    /** A picked item stays picked when another is dragged across it: tapping it again unpicks it. */
    @Test
    public void pickFollowsItsItemThroughADrag() throws Exception {
        String wax = unique("打蜡"), washing = unique("洗车");
        String waxId = addProduct(wax, "12.00", "0");
        String washingId = addProduct(washing, "30.00", "0");
        MoneyFragment money = openCashier(login());
        pick(money, wax);
        View from = cell(money, washing), to = cell(money, wax);
        // Coordinates are the centre of the washing cell, relative to the grid, because getLeft
        // and getTop are measured from the parent.
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        money.dragGridView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // held: the drag starts
        x = to.getLeft() + to.getWidth() / 2f;
        y = to.getTop() + to.getHeight() / 2f;
        // Moves to the centre of the wax cell and lifts there, dropping washing onto wax.
        money.dragGridView.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, y, 0));
        money.dragGridView.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
        // money_end marks a picked cell; the mark stays on wax and doesn't move to the dragged
        // washing cell.
        assertEquals(View.VISIBLE, cell(money, wax).findViewById(R.id.money_end).getVisibility());
        assertEquals(View.GONE, cell(money, washing).findViewById(R.id.money_end).getVisibility());
        // A second tap on wax unpicks it, which brings the total back to "0.00" and proves the
        // pick still belonged to wax.
        pick(money, wax);
        assertEquals("0.00", money.iv_money.getText().toString());
        money.getActivity().findViewById(R.id.iv_break).performClick();
        server().db.table("products").remove(server().db.byId("products", waxId));
        server().db.table("products").remove(server().db.byId("products", washingId));
    }

    /** A shop with more projects than the grid shows: a pick scrolled into view is paid and cleared. */
    @Test
    public void cashierPaysAPickScrolledIntoView() throws Exception {
        List<String> ids = new ArrayList<>();
        String last = null;
        // Twenty-four extra products give the grid more cells than it shows, so the last one is
        // reached only by scrolling.
        for (int i = 0; i < 24; i++) {
            last = unique("项目");
            ids.add(addProduct(last, "10.00", "0"));
        }
        MoneyFragment money = openCashier(login());
        // Scrolls to the last adapter position; cell then offsets by the first visible position to
        // find its view.
        money.dragGridView.setSelection(money.dragGridView.getAdapter().getCount() - 1);
        pick(money, last);
        assertEquals("10.00", money.iv_money.getText().toString());
        money.getActivity().findViewById(R.id.tv_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_tv_money).performClick();
        awaitReplies();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", money.iv_money.getText().toString());
        // After payment, the scrolled-to cell is expected to show iv_resources again, with its
        // pick cleared.
        assertEquals(View.VISIBLE, cell(money, last).findViewById(R.id.iv_resources).getVisibility());
        for (String id : ids) {
            server().db.table("products").remove(server().db.byId("products", id));
        }
    }

    /** The cashier closed before its lists come: their replies find no screen. */
    @Test
    public void cashierClosedBeforeItsListsCome() throws Exception {
        HomeRealActivity home = login();
        // The screen is opened, closed and destroyed while this thread holds the database's
        // monitor, so server code that locks the same object can't answer until the screen is
        // gone. The test passes if the late replies throw nothing.
        synchronized (server().db) {
            home.findViewById(R.id.tv_cashier).performClick();
            ActivityController<ProjectServiceActivity> screen = open(home, ProjectServiceActivity.class);
            screen.get().findViewById(R.id.iv_break).performClick();
            screen.pause().stop().destroy();
        }
        awaitReplies();
    }

    @Test
    public void c3_memberCardPaysByCountAndBalance() throws Exception {
        String washing = unique("精洗"), coating = unique("镀膜");
        String washingId = addProduct(washing, "40.00", "0");
        String coatingId = addProduct(coating, "100.00", "0");
        // A mobile number of 11 digits: a 3-digit prefix plus the first eight nanoTime digits that
        // unique appends to an empty name.
        String mobile = "137" + unique("").substring(0, 8);
        JsonObject card = addCard(mobile, "300.00", washingId, 3);
        CommodityServiceActivity vip = memberPay(login(), mobile, washing, coating);
        assertEquals("￥ 300.00", text(vip, R.id.tv_vip_money));
        // Washing is covered by the card's package of 3 counts, so only coating's 100.00 is
        // charged to the balance.
        assertEquals("计次&", text(vip, R.id.tv_PackageInfo));
        assertEquals("100.00", text(vip, R.id.tv_vip_pay_money));
        vip.findViewById(R.id.tv_pay).performClick();
        awaitReplies();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        next(vip, HomeRealActivity.class);
        // The card object, read after payment, shows the balance changed in place from 300.00 to
        // 200.00 and the count cut from 3 to 2.
        assertEquals("200.00", Db.str(card, "balance"));
        assertEquals("2", Db.str(card.getAsJsonArray("items").get(0).getAsJsonObject(), "num"));
        server().db.table("products").remove(server().db.byId("products", washingId));
        server().db.table("products").remove(server().db.byId("products", coatingId));
    }

    /** Goods are listed as soon as the price list and the cashier open; the total follows picks and resets with the tab. */
    @Test
    public void goodsListedAtOpenAndTotalFollowsPicks() throws Exception {
        String wax = unique("打蜡"), oil = unique("机油");
        String waxId = addProduct(wax, "12.30", "0");
        String oilId = addProduct(oil, "8.00", "1");
        HomeRealActivity home = login();
        home.findViewById(R.id.bt_project_management).performClick();
        ProjectServiceActivity list = next(home, ProjectServiceActivity.class);
        awaitReplies();
        ProjectFragment fragment = (ProjectFragment) list.getFragmentManager().findFragmentByTag("ProjectFragment");
        fragment.rb_res.performClick();
        assertTrue(names(fragment.lv_project.getAdapter()).contains(oil + " 8.00"));

        home.findViewById(R.id.tv_cashier).performClick();
        ActivityController<ProjectServiceActivity> screen = open(home, ProjectServiceActivity.class);
        ProjectServiceActivity cashier = screen.get();
        awaitReplies();
        MoneyFragment money = (MoneyFragment) cashier.getFragmentManager().findFragmentByTag("MoneyFragment");
        pick(money, wax);
        assertEquals("12.30", money.iv_money.getText().toString());
        pick(money, wax);
        assertEquals("0.00", money.iv_money.getText().toString());
        // Wax is picked again before the tab switch, to show that switching to goods resets the
        // total to "0.00".
        pick(money, wax);
        money.rb_res.performClick();
        assertEquals("0.00", money.iv_money.getText().toString());
        pick(money, oil);
        assertEquals("8.00", money.iv_money.getText().toString());
        cashier.findViewById(R.id.tv_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_card).performClick();
        awaitReplies();
        JsonObject sale = lastSale();
        // Only oil, picked on the goods tab, is in the sale: total "8.00" and one line, since the
        // wax pick was dropped by the tab switch.
        assertEquals("3", Db.str(sale, "pay_type"));
        assertEquals("8.00", Db.str(sale, "total"));
        assertEquals(1, sale.getAsJsonArray("lines").size());
        cashier.findViewById(R.id.iv_break).performClick();
        screen.pause().stop().destroy();
        server().db.table("products").remove(server().db.byId("products", waxId));
        server().db.table("products").remove(server().db.byId("products", oilId));
    }

    /** Count payment only when the package covers every item, and only while counts are left. */
    @Test
    public void memberCountPaymentNeedsCoverAndCountsLeft() throws Exception {
        String washing = unique("精洗"), polish = unique("抛光");
        String washingId = addProduct(washing, "40.00", "0");
        String polishId = addProduct(polish, "60.00", "0");
        String mobile = "135" + unique("").substring(0, 8);
        JsonObject card = addCard(mobile, "50.00", washingId, 1);
        HomeRealActivity home = login();

        CommodityServiceActivity vip = memberPay(home, mobile, washing, polish);
        // The pay-type popup's tv_addproject entry asks for count payment, which is refused
        // because polish has no package.
        vip.findViewById(R.id.pay_type).performClick();
        latestPopup().findViewById(R.id.tv_addproject).performClick();
        assertEquals("支付列表含有非计次项目", ShadowToast.getTextOfLatestToast());

        vip = memberPay(home, mobile, washing);
        // With only the covered item picked, the pay field shows count mode instead of an amount.
        assertEquals("会员卡计次", text(vip, R.id.tv_vip_pay_money));
        vip.findViewById(R.id.tv_pay).performClick();
        awaitReplies();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Paying by count leaves the balance at 50.00 and uses the package's single count, leaving
        // "0".
        assertEquals("50.00", Db.str(card, "balance"));
        assertEquals("0", Db.str(card.getAsJsonArray("items").get(0).getAsJsonObject(), "num"));

        vip = memberPay(home, mobile, washing);
        // Toasts are cleared first so that the null below proves this payment, with no counts
        // left, showed no toast at all.
        ShadowToast.reset();
        vip.findViewById(R.id.tv_pay).performClick();
        awaitReplies();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals("0", Db.str(card.getAsJsonArray("items").get(0).getAsJsonObject(), "num"));
        server().db.table("products").remove(server().db.byId("products", washingId));
        server().db.table("products").remove(server().db.byId("products", polishId));
    }

    /** On one pay screen each member looked up decides the pay mode; a number typed before leaving the app stays. */
    @Test
    public void eachMemberLookedUpDecidesPayMode() throws Exception {
        String washing = unique("精洗");
        String washingId = addProduct(washing, "40.00", "0");
        String covered = "131" + unique("").substring(0, 8), other = "130" + unique("").substring(0, 8);
        addCard(covered, "100.00", washingId, 1);
        JsonObject card = addCard(other, "100.00", washingId, 1);
        // Emptying the second card's items leaves it with no package, so looking it up must switch
        // the screen to balance payment.
        card.add("items", new JsonArray());
        MoneyFragment money = openCashier(login());
        pick(money, washing);
        money.getActivity().findViewById(R.id.tv_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_vip).performClick();
        ActivityController<CommodityServiceActivity> screen = open(money.getActivity(), CommodityServiceActivity.class);
        CommodityServiceActivity vip = screen.get();
        ((TextView) vip.findViewById(R.id.tv_vip_phone)).setText(covered);
        // The number typed before the screen was stopped is expected to still be in the field when
        // the query runs.
        screen.pause().stop().restart().resume(); // away from the app and back
        vip.findViewById(R.id.tv_query).performClick();
        awaitReplies();
        assertEquals("会员卡计次", text(vip, R.id.tv_vip_pay_money));

        ((TextView) vip.findViewById(R.id.tv_vip_phone)).setText(other);
        vip.findViewById(R.id.tv_query).performClick();
        awaitReplies();
        assertEquals("会员余额支付 >", text(vip, R.id.pay_type));
        assertEquals("40.00", text(vip, R.id.tv_vip_pay_money));
        vip.findViewById(R.id.tv_pay).performClick();
        awaitReplies();
        // Balance mode charges the second card for washing: 100.00 - 40.00 = 60.00.
        assertEquals("60.00", Db.str(card, "balance"));
        server().db.table("products").remove(server().db.byId("products", washingId));
    }

    /** 余额支付 charges every picked item, those no package covers included. */
    @Test
    public void balancePaymentChargesEveryItem() throws Exception {
        String washing = unique("精洗"), polish = unique("抛光");
        String washingId = addProduct(washing, "40.00", "0");
        String polishId = addProduct(polish, "60.00", "0");
        String mobile = "134" + unique("").substring(0, 8);
        JsonObject card = addCard(mobile, "300.00", washingId, 1);
        CommodityServiceActivity vip = memberPay(login(), mobile, washing, polish);
        vip.findViewById(R.id.pay_type).performClick();
        latestPopup().findViewById(R.id.iv_removepoject).performClick();
        // The balance entry charges both items, 40.00 + 60.00 = 100.00, even though washing has a
        // package.
        assertEquals("100.00", text(vip, R.id.tv_vip_pay_money));
        vip.findViewById(R.id.tv_pay).performClick();
        awaitReplies();
        assertEquals("200.00", Db.str(card, "balance"));
        server().db.table("products").remove(server().db.byId("products", washingId));
        server().db.table("products").remove(server().db.byId("products", polishId));
    }

    /** A card without packages pays every item from its balance. */
    @Test
    public void cardWithoutPackagesPaysFromBalance() throws Exception {
        String washing = unique("精洗");
        String washingId = addProduct(washing, "40.00", "0");
        String mobile = "133" + unique("").substring(0, 8);
        JsonObject card = addCard(mobile, "100.00", washingId, 1);
        card.add("items", new JsonArray());
        CommodityServiceActivity vip = memberPay(login(), mobile, washing);
        vip.findViewById(R.id.tv_pay).performClick();
        awaitReplies();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // With no package, the balance pays washing in full: 100.00 - 40.00 = 60.00.
        assertEquals("60.00", Db.str(card, "balance"));
        server().db.table("products").remove(server().db.byId("products", washingId));
    }

    /** Goods paid by member card leave the first cashier behind; the next one opens on its projects. */
    @Test
    public void nextCashierOpensOnProjects() throws Exception {
        String oil = unique("机油");
        String oilId = addProduct(oil, "8.00", "1");
        String mobile = "132" + unique("").substring(0, 8);
        addCard(mobile, "100.00", oilId, 1).add("items", new JsonArray());
        MoneyFragment money = openCashier(login());
        money.rb_res.performClick();
        pick(money, oil);
        CommodityServiceActivity vip = memberPay(money, mobile);
        vip.findViewById(R.id.tv_pay).performClick();
        awaitReplies();
        MoneyFragment fresh = openCashier(next(vip, HomeRealActivity.class));
        // The new cashier is expected on the projects tab, with the grid using the project adapter
        // rather than the goods one.
        assertTrue(fresh.rb_project.isChecked());
        assertEquals(fresh.projectAdapter, fresh.dragGridView.getAdapter());
        server().db.table("products").remove(server().db.byId("products", oilId));
    }

    /** Cashier → pick the items → pay by member card → the member found by mobile. */
    static CommodityServiceActivity memberPay(HomeRealActivity home, String mobile, String... items) throws Exception {
        // A new cashier is opened on each call, so picks from an earlier call don't carry over;
        // items are picked in the order given.
        MoneyFragment money = openCashier(home);
        for (String item : items) {
            pick(money, item);
        }
        return memberPay(money, mobile);
    }

    /** The dashboard's 收银, its replies in. */
    static MoneyFragment openCashier(HomeRealActivity home) throws Exception {
        home.findViewById(R.id.tv_cashier).performClick();
        ProjectServiceActivity cashier = next(home, ProjectServiceActivity.class);
        // The fragment's lists come from the server, so the replies are awaited before the
        // fragment is returned.
        awaitReplies();
        return (MoneyFragment) cashier.getFragmentManager().findFragmentByTag("MoneyFragment");
    }

    /** 支付 → 会员卡支付 for what the cashier holds → the member found by mobile. */
    static CommodityServiceActivity memberPay(MoneyFragment money, String mobile) throws Exception {
        Activity cashier = money.getActivity();
        cashier.findViewById(R.id.tv_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_vip).performClick();
        // Obtained through next, without a controller, so this member screen's lifecycle is not
        // driven afterwards.
        CommodityServiceActivity vip = next(cashier, CommodityServiceActivity.class);
        ((TextView) vip.findViewById(R.id.tv_vip_phone)).setText(mobile);
        vip.findViewById(R.id.tv_query).performClick();
        awaitReplies();
        return vip;
    }

    static JsonObject lastSale() throws Exception {
        JsonArray sales = server().db.table("sales");
        // The newest sale is taken to be the last element of the table; an empty table throws
        // here.
        return sales.get(sales.size() - 1).getAsJsonObject();
    }

    static String unique(String name) {
        // Appends eight digits of nanoTime: for example, 123456789012 % 100000000 = 56789012 gives
        // "洗车56789012".
        return name + String.format("%08d", System.nanoTime() % 100000000);
    }

    static String addProduct(String name, String price, String flag) throws Exception {
        JsonObject p = new JsonObject();
        p.addProperty("merchant_id", "1");
        p.addProperty("product_name", name);
        p.addProperty("price", price);
        p.addProperty("img_status", "2");
        p.addProperty("flag", flag);
        // Inserted under merchant "1" with img_status "2". The returned id is what tests use to
        // remove the row or to tie a card package to it.
        return server().db.insert("products", p);
    }

    /** A member card of the seeded merchant with a package of the product. */
    static JsonObject addCard(String mobile, String balance, String productId, int num) throws Exception {
        // Gson's parser accepts the unquoted names and single quotes in this literal. The varying
        // fields are added afterwards.
        JsonObject card = JsonParser.parseString("{merchant_id:'1', vice_card_no:'', customer_name:'测试会员', sex:'1',"
                + " card_type_id:'', card_name:'测试卡', recharge:'0', gift:'0', create_time:'2024-01-01 09:00:00'}").getAsJsonObject();
        card.addProperty("mobile", mobile);
        // Derived from the mobile number: "13712345678" gives plate "浙C45678" and card and
        // customer number "912345678".
        card.addProperty("car_no", "浙C" + mobile.substring(6));
        card.addProperty("balance", balance);
        card.addProperty("card_no", "9" + mobile.substring(3));
        card.addProperty("customer_id", "9" + mobile.substring(3));
        // A single package line for the product, starting with num equal to total_num and sale_num
        // at "0".
        card.add("items", JsonParser.parseString("[{product_name:'套餐项目', price:'0', total_num:'" + num + "', sale_num:'0', num:'" + num
                + "', id:'" + productId + "'}]"));
        server().db.insert("cards", card);
        // The stored object itself is returned, so tests see balance and count changes the server
        // makes in place.
        return card;
    }

    /** Taps the cashier cell of the named item. */
    static void pick(MoneyFragment money, String name) {
        View cell = cell(money, name);
        // The position comes from the view itself, so the click matches the cell even when the
        // grid is scrolled.
        money.dragGridView.performItemClick(cell, money.dragGridView.getPositionForView(cell), 0);
    }

    static View cell(MoneyFragment money, String name) {
        // Runs pending main-looper work first, so the adapter and child views reflect the latest
        // replies and picks.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = money.dragGridView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((CommOrProjectModel) adapter.getItem(i)).getProduct_name())) {
                // Converts the adapter position to a visible-child index; a matching item that is
                // off screen yields null rather than a view.
                return money.dragGridView.getChildAt(i - money.dragGridView.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no cell " + name);
    }

    static View latestPopup() {
        // The content view of the most recent popup window the application showed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A figure of this month's briefing as the dashboard shows it. */
    static double figure(HomeRealActivity home, int id) {
        // Keeps only digits and dots before parsing, so a value such as "￥1234.50" reads as
        // 1234.5.
        return Double.parseDouble(text(home, id).replaceAll("[^0-9.]", ""));
    }

    static JsonObject product(String name) throws Exception {
        return server().db.find("products", "product_name", name);
    }

    static int position(ProjectFragment fragment, String name) {
        ListAdapter adapter = fragment.lv_project.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((CommOrProjectModel) adapter.getItem(i)).getProduct_name())) {
                return i;
            }
        }
        return -1;
    }

    /** The screen the activity started, started in turn, with its lifecycle at hand. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // This consumes the recorded intent, which is first checked to target the expected class
        // before a new activity is built from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the new activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Back from a finished screen to its caller: stopped meanwhile, it restarts, gets the result and resumes. */
    static void returnTo(ActivityController<?> caller, Activity finished) throws Exception {
        assertTrue(finished.isFinishing());
        // A caller covered by another screen is stopped, so it is paused and stopped before being
        // restarted.
        caller.pause().stop().restart();
        // The result is delivered between the restart and resume, the order in which a returning
        // activity receives it.
        shadowOf(caller.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        caller.resume();
        // The resumed caller may reload its lists, so their replies are awaited before any assert.
        awaitReplies();
    }

    static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            CommOrProjectModel item = (CommOrProjectModel) adapter.getItem(i);
            // Each entry is the product name, a space and the price as the model returns it, for
            // example "打蜡01234 45.00".
            names.add(item.getProduct_name() + " " + item.getPrice());
        }
        return names;
    }
}
