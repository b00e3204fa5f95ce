/*
 * Drives the ledger and the monthly report screens under Robolectric against the server's
 * in-memory tables. Each finance test first calls ledgerOfNewShop, which stores a fresh merchant,
 * operator, card and dated sales rows through sale and line, logs in from the splash screen and
 * reaches FinanceActivity. The shop and cardNo fields it sets are read by every later sale call,
 * so it must run before them. The remaining helpers click through the screens and read back what
 * they render: rowTexts and rows collect visible texts, filter and pickMonth open the popup and
 * dialog, and tap touches the pie chart. awaitReplies follows each action that asks the server, so
 * replies land before assertions run.
 */
package com.torleren.saas.finance;

import static com.torleren.saas.SaasTesting.awaitReplies;
import static com.torleren.saas.SaasTesting.next;
import static com.torleren.saas.SaasTesting.server;
import static com.torleren.saas.SaasTesting.start;
import static com.torleren.saas.SaasTesting.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torleren.saas.R;
import com.torleren.saas.SaasTesting;
import com.torleren.saas.model.DetailedModel;
import com.torleren.saas.stub.Db;
import com.torleren.saas.ui.activity.BillInfoActivity;
import com.torleren.saas.ui.activity.FinanceActivity;
import com.torleren.saas.ui.activity.HomeRealActivity;
import com.torleren.saas.ui.activity.LogingActivity;
import com.torleren.saas.ui.activity.MonthlyReportActivity;
import com.torleren.saas.ui.activity.SplashActivity;
import com.torleren.saas.ui.adapter.FinanceAdapter;
import com.torleren.saas.ui.views.pulltorefresh.LoadMoreListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * F1 ledger and F2 monthly report. Each test opens a shop of its own (its operator logs in from the
 * launcher), so the ledger holds only the rows the test stores in the shared sales table.
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {
    /**
     * Id the database returns for the merchant row; it is stamped into every sale's merchant_id
     * and the operator's username, so each test sees only its own rows.
     */
    private String shop;
    /**
     * Built as "F" + shop + "001", so a shop id of 7 gives F7001 and card numbers never clash
     * between tests.
     */
    private String cardNo;

    @After
    public void settle() throws Exception {
        SaasTesting.awaitReplies(); // the host drops the replies still queued when a test ends
    }

    @Test
    public void f1_ledgerPagesFiltersAndOpensAnEntry() throws Exception {
        FinanceActivity ledger = ledgerOfNewShop();
        LoadMoreListView list = (LoadMoreListView) ledger.findViewById(R.id.lv_subject_list);
        FinanceAdapter adapter = (FinanceAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Twelve entries are stored but the ledger pages by ten, so the first load holds ten.
        assertEquals(10, adapter.getCount());
        List<String> first = rowTexts(adapter, 0, list);
        // Only the first row of a month shows the month header and the 月账单 link, so row 1 (same
        // month) lacks the first two texts.
        assertEquals("[2016年3月, 月账单 >, 进货, 机油, 03-20 10:00, -150.00]", first.toString());
        assertEquals("[开单, 打蜡、洗车, 03-19 10:00, +80.00]", rowTexts(adapter, 1, list).toString());
        // March holds five entries at positions 0 to 4, so position 5 is the newest February sale,
        // the one on the 16th.
        assertEquals("[2016年2月, 月账单 >, 开单, 洗车, 02-16 09:00, +16.00]", rowTexts(adapter, 5, list).toString());

        loadMore(list);
        // The second page brings the two remaining February sales: 10 + 2 = 12.
        assertEquals(12, adapter.getCount());
        // Position 11 is the oldest entry, since the list runs newest first.
        assertEquals("2016-02-10 09:00:00", ((DetailedModel) adapter.getItem(11)).time);
        loadMore(list);
        // A third request finds nothing; the toast appears and the count stays at 12.
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(12, adapter.getCount());

        // The first two choices leave 1 and 11 entries, which add up to the 12 the all-records
        // choice shows.
        assertEquals(1, filter(ledger, R.id.tv_addproject).getCount());
        assertEquals(11, filter(ledger, R.id.iv_removepoject).getCount());
        assertEquals(12, filter(ledger, R.id.ll_allrecord).getCount());

        // Position 1 is the 03-19 member sale, whose detail lists both of its lines and the card
        // holder.
        Activity detail = openEntry(ledger, adapter, 1);
        List<String> texts = visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("开单详情", "开单金额", "+80.00",
                "开单项目", "打蜡", "x 1", "洗车", "王五", cardNo, "会员支付", "2016-03-19 10:00:00")));
    }

    /** The kinds of the sales table as the ledger's entries and their detail screens show them. */
    @Test
    public void ledgerEntriesTellTheirKindAndPayment() throws Exception {
        FinanceActivity ledger = ledgerOfNewShop();
        ListView list = (ListView) ledger.findViewById(R.id.lv_subject_list);
        FinanceAdapter adapter = (FinanceAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A card sale row shows the customer's name; a recharge row shows 会员卡续费 as its item.
        assertEquals("[售出, 王五, 03-17 10:00, +300.00]", rowTexts(adapter, 3, list).toString());
        assertEquals("[续费, 会员卡续费, 03-16 10:00, +200.00]", rowTexts(adapter, 4, list).toString());
        assertTrue(visibleTexts(openEntry(ledger, adapter, 0)).containsAll(Arrays.asList(
                "进货详情", "-150.00", "进货项目", "机油", "x 3", "完成时间")));
        // Position 2 is the 03-18 cash-register sale; its detail names its payment 刷卡.
        assertTrue(visibleTexts(openEntry(ledger, adapter, 2)).containsAll(Arrays.asList("+120.00", "刷卡")));
        assertTrue(visibleTexts(openEntry(ledger, adapter, 3)).containsAll(Arrays.asList(
                "售出详情", "王五", cardNo, "数量", "1")));
        List<String> renewal = visibleTexts(openEntry(ledger, adapter, 4));
        assertTrue(renewal.containsAll(Arrays.asList("会员续费", "续费金额", "+200.00", "现金")));
        // A recharge has no item lines, so its detail has no item heading.
        assertFalse(renewal.contains("开单项目"));
    }

    @Test
    public void f2_monthlyReportOfAMonthAndThePicker() throws Exception {
        FinanceActivity ledger = ledgerOfNewShop();
        // A third March 开单 sale of 100 is stored after the ledger loaded; the report fetches its
        // figures when it opens, so it counts there.
        sale("2016-03-05 11:00:00", "sk", "2", "100", null, line("打蜡", "60", "1", "1"), line("洗车", "40", "1", "1"));
        ListView list = (ListView) ledger.findViewById(R.id.lv_subject_list);
        FinanceAdapter adapter = (FinanceAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Row 0 carries March's 月账单 link, which opens the report for that month.
        adapter.getView(0, null, list).findViewById(R.id.tv_bill).performClick();
        MonthlyReportActivity report = next(ledger, MonthlyReportActivity.class);
        awaitReplies();
        // March: 开单 80 + 120 + 100, 售出 300, 续费 200, stock in 150; February: seven sales of 10..16, no expense.
        assertEquals("2016年03月账单", text(report, R.id.tv_info_date));
        // Sales 80 + 120 + 100 + 300 + 200 = 800; profit 800 - 150 of stock in = 650.
        assertEquals("本月营业额\n800.00", text(report, R.id.tv_thismonth_sales));
        assertEquals("本月利润\n650.00", text(report, R.id.tv_thismonth_profit));
        assertEquals("本月支出\n150.00", text(report, R.id.tv_thismonth_expenditure));
        // February's seven sales are 10 + 11 + … + 16 = 91.
        assertEquals("91.00", text(report, R.id.tv_suppermonth_sales));
        assertEquals("0.00", text(report, R.id.tv_suppermonth_expenditure));
        // 开单 is 80 + 120 + 100 = 300 of 800, that is 37.50%.
        assertEquals("开单：37.50%", text(report, R.id.report_name));
        assertEquals("300.00", text(report, R.id.report_money));
        // 打蜡 is 80 + 60 from two sales; the items run from the largest sum down.
        assertEquals("[打蜡, 140.00, 保养, 120.00, 洗车, 40.00]", rows((ListView) report.findViewById(R.id.lv_reportinfo)).toString());

        View pie = report.findViewById(R.id.piechart);
        // Taps straight above the centre at 40% of the smaller side; on a 400 by 300 view that is
        // (200, 30), which falls on the 售出 slice.
        tap(pie, pie.getWidth() / 2f, pie.getHeight() / 2f - Math.min(pie.getWidth(), pie.getHeight()) * 0.4f);
        // 售出 is the card sale 300 plus the recharge 200: 500 / 800 = 62.50%.
        assertEquals("售出：62.50%", text(report, R.id.report_name));
        assertEquals("[洗车卡, 300.00, 会员卡续费, 200.00]", rows((ListView) report.findViewById(R.id.lv_reportinfo)).toString());

        Dialog picker = pickMonth(report);
        // tv_positive is not the picker's 确定 (tv_negative is, see below); after it the report
        // keeps March and shows no failure toast.
        picker.findViewById(R.id.tv_positive).performClick();
        awaitReplies();
        assertFalse(picker.isShowing());
        assertFalse("月账单数据请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2016年 ", text(report, R.id.ll_select_date_year));
        assertEquals("本月营业额\n800.00", text(report, R.id.tv_thismonth_sales));

        picker = pickMonth(report);
        // One year forward from the picker's month; this shop has no sales then, so every figure
        // reads zero.
        picker.findViewById(R.id.tv_add_year).performClick();
        String year = ((TextView) picker.findViewById(R.id.tv_yeartext)).getText().toString();
        String month = ((TextView) picker.findViewById(R.id.tv_monthtext)).getText().toString();
        picker.findViewById(R.id.tv_negative).performClick();
        awaitReplies();
        assertEquals(year + "年" + month + "月账单", text(report, R.id.tv_info_date));
        assertEquals("本月营业额\n0.00", text(report, R.id.tv_thismonth_sales));
        assertEquals("本月支出\n0.00", text(report, R.id.tv_thismonth_expenditure));
        // With nothing sold the share is shown as 0.00% rather than a division by zero.
        assertEquals("开单：0.00%", text(report, R.id.report_name));
        assertEquals(0, ((ListView) report.findViewById(R.id.lv_reportinfo)).getCount());
    }

    /** A month with cards sold and nothing billed is all 售出: its share is 100%. */
    @Test
    public void monthWithOnlyCardsSoldIsAllSold() throws Exception {
        FinanceActivity ledger = ledgerOfNewShop();
        // April 2016 holds only this card sale of 300.
        sale("2016-04-02 10:00:00", "card", "2", "300", cardNo);
        ListView list = (ListView) ledger.findViewById(R.id.lv_subject_list);
        FinanceAdapter adapter = (FinanceAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        adapter.getView(0, null, list).findViewById(R.id.tv_bill).performClick();
        MonthlyReportActivity report = next(ledger, MonthlyReportActivity.class);
        awaitReplies();
        Dialog picker = pickMonth(report);
        for (int i = 0; i < 60; i++) { // down to its first month, January 2015
            picker.findViewById(R.id.tv_remove_year).performClick();
            picker.findViewById(R.id.tv_remove_month).performClick();
        }
        // From January 2015 one year up and three months up gives April 2016.
        picker.findViewById(R.id.tv_add_year).performClick();
        for (int i = 0; i < 3; i++) {
            picker.findViewById(R.id.tv_add_month).performClick();
        }
        picker.findViewById(R.id.tv_negative).performClick(); // the picker's 确定
        awaitReplies();
        assertEquals("2016年04月账单", text(report, R.id.tv_info_date));
        View pie = report.findViewById(R.id.piechart);
        tap(pie, pie.getWidth() / 2f, pie.getHeight() / 2f - Math.min(pie.getWidth(), pie.getHeight()) * 0.4f);
        // 300 of 300 sold: 100.00%.
        assertEquals("售出：100.00%", text(report, R.id.report_name));
    }

    /** The picker's + steps up to December and to its last year (2064) and stays there; - down to January 2015. */
    @Test
    public void monthPickerStopsAtItsEnds() throws Exception {
        // No new shop is needed here: only the picker is used, on whatever shop the default login
        // opens.
        SaasTesting.login();
        MonthlyReportActivity report = start(MonthlyReportActivity.class,
                new Intent().putExtra("date", "2016-03"));
        Dialog picker = pickMonth(report);
        // Sixty steps would pass both ends; from 2016-03 the month reaches 12 after nine steps and
        // the year stops at 2064.
        for (int i = 0; i < 60; i++) {
            picker.findViewById(R.id.tv_add_year).performClick();
            picker.findViewById(R.id.tv_add_month).performClick();
        }
        assertEquals("2064", ((TextView) picker.findViewById(R.id.tv_yeartext)).getText().toString());
        assertEquals("12", ((TextView) picker.findViewById(R.id.tv_monthtext)).getText().toString());
        for (int i = 0; i < 60; i++) {
            picker.findViewById(R.id.tv_remove_year).performClick();
            picker.findViewById(R.id.tv_remove_month).performClick();
        }
        assertEquals("2015", ((TextView) picker.findViewById(R.id.tv_yeartext)).getText().toString());
        assertEquals("01", ((TextView) picker.findViewById(R.id.tv_monthtext)).getText().toString());
    }

    /** January's last month is the December before; a month that is no "yyyy-MM" is refused. */
    @Test
    public void monthlyCountsCrossTheYearAndRefuseABadMonth() throws Exception {
        ledgerOfNewShop();
        // January 2016 has 30 of sales; December 2015 has 70 of sales and a stock in of 100.
        sale("2016-01-08 10:00:00", "sk", "2", "30", null);
        sale("2015-12-31 23:00:00", "sk", "3", "70", null);
        sale("2015-12-02 10:00:00", "in", "", "100", null);
        // Opened straight with the date extra, without going through the ledger.
        MonthlyReportActivity report = start(MonthlyReportActivity.class,
                new Intent().putExtra("date", "2016-01"));
        awaitReplies();
        assertEquals("本月营业额\n30.00", text(report, R.id.tv_thismonth_sales));
        assertEquals("70.00", text(report, R.id.tv_suppermonth_sales));
        // December's profit is 70 - 100 = -30.
        assertEquals("-30.00", text(report, R.id.tv_suppermonth_profit));
        assertEquals("100.00", text(report, R.id.tv_suppermonth_expenditure));

        // "2016-1x" is not yyyy-MM, so the report request fails and the failure toast shows.
        start(MonthlyReportActivity.class, new Intent().putExtra("date", "2016-1x"));
        awaitReplies();
        assertEquals("月账单数据请求失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A new shop (merchant, operator, a member card) with its sales table rows, logged in from the
     * launcher; the dashboard's figures panel opens its ledger. Twelve entries: five in March 2016
     * (newest first: stock in, member sale, card sale, card sold, recharge) and seven cash sales in
     * February; an unpaid order and a stock-out document stay out.
     */
    private FinanceActivity ledgerOfNewShop() throws Exception {
        // The server's handlers read this database from another thread; holding its monitor keeps
        // the merchant, operator and card inserts together.
        Db db = server().db;
        JsonObject merchant = new JsonObject();
        merchant.addProperty("shop_name", "财务测试店");
        synchronized (db) {
            shop = db.insert("merchants", merchant);
            JsonObject operator = new JsonObject();
            operator.addProperty("username", "finance" + shop);
            operator.addProperty("password", "e14fcd72fc01736928c70c08a0328de5");
            operator.addProperty("mobile", "13900000000");
            operator.addProperty("type", "1");
            operator.addProperty("merchant_id", shop);
            db.table("operators").add(operator);
            // The card number depends on shop, so it can only be built after the merchant insert.
            cardNo = "F" + shop + "001";
            JsonObject card = new JsonObject();
            card.addProperty("merchant_id", shop);
            card.addProperty("card_no", cardNo);
            card.addProperty("customer_name", "王五");
            card.addProperty("card_name", "洗车卡");
            db.insert("cards", card);
        }
        // Each sale needs shop and cardNo, so these calls follow the synchronized block.
        sale("2016-03-20 10:00:00", "in", "", "150", null, line("机油", "50", "3", ""));
        sale("2016-03-19 10:00:00", "hy", "", "80", cardNo, line("打蜡", "80", "1", "1"), line("洗车", "40", "1", "0"));
        sale("2016-03-18 10:00:00", "sk", "3", "120", null, line("保养", "120", "1", "1"));
        sale("2016-03-17 10:00:00", "card", "2", "300", cardNo);
        sale("2016-03-16 10:00:00", "recharge", "", "200", cardNo);
        // A stock-out document and (next) an order with doc_type 0 are stored, but neither appears
        // among the twelve ledger entries.
        sale("2016-03-21 10:00:00", "out", "", "0", null, line("机油", "0", "1", ""));
        sale("2016-03-22 10:00:00", "hy", "", "60", cardNo, line("洗车", "60", "1", "1"))
                .addProperty("doc_type", "0");
        // Seven cash sales on February 10 to 16, each total equal to its day.
        for (int day = 10; day <= 16; day++) {
            sale("2016-02-" + day + " 09:00:00", "sk", "2", String.valueOf(day), null, line("洗车", String.valueOf(day), "1", "1"));
        }

        SplashActivity splash = start(SplashActivity.class);
        // Advances the clock 1.5 s so the splash screen's delayed jump to the login screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        LogingActivity loging = next(splash, LogingActivity.class);
        ((TextView) loging.findViewById(R.id.et_username)).setText("finance" + shop);
        ((TextView) loging.findViewById(R.id.et_password)).setText(SaasTesting.PASSWORD);
        loging.findViewById(R.id.iv_loging).performClick();
        awaitReplies();
        HomeRealActivity home = next(loging, HomeRealActivity.class);
        awaitReplies();
        // The dashboard's figures panel opens the ledger.
        home.findViewById(R.id.ll_before_viewing).performClick();
        FinanceActivity ledger = next(home, FinanceActivity.class);
        awaitReplies();
        return ledger;
    }

    /**
     * Stores one sales row for the current shop with doc_type 1 and returns it so a caller can
     * change a field; card may be null and lines may be empty, giving an empty array.
     */
    private JsonObject sale(String time, String kind, String payType, String total, String card, JsonObject... lines) throws Exception {
        JsonObject sale = new JsonObject();
        sale.addProperty("merchant_id", shop);
        sale.addProperty("time", time);
        sale.addProperty("kind", kind);
        sale.addProperty("doc_type", "1");
        sale.addProperty("pay_type", payType);
        sale.addProperty("total", total);
        sale.addProperty("card_no", card);
        JsonArray array = new JsonArray();
        for (JsonObject line : lines) {
            array.add(line);
        }
        sale.add("lines", array);
        synchronized (server().db) {
            server().db.insert("sales", sale);
        }
        return sale;
    }

    /**
     * type is "" for stock lines and a flag for sale lines; price, num and type are stored as
     * strings.
     */
    private static JsonObject line(String name, String price, String num, String type) {
        JsonObject line = new JsonObject();
        line.addProperty("product_name", name);
        line.addProperty("price", price);
        line.addProperty("num", num);
        line.addProperty("type", type);
        return line;
    }

    /** Scrolls to the list's end, where it asks for the next page. */
    private static void loadMore(LoadMoreListView list) throws Exception {
        // Moves the selection near the end so the list sees itself at its bottom.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Reporting the scroll as idle is what makes the list ask for the next page; awaitReplies
        // then lets the page arrive.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        awaitReplies();
    }

    /** Opens the filter from the title bar and picks one of its rows; returns what the list then shows. */
    private static FinanceAdapter filter(FinanceActivity ledger, int choice) {
        ledger.findViewById(R.id.tvRight).performClick();
        // Robolectric records the most recent popup, which is the filter just opened.
        PopupWindow popup = shadowOf(ledger.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(choice).performClick();
        // Choosing a row closes the popup.
        assertFalse(popup.isShowing());
        ListView list = (ListView) ledger.findViewById(R.id.lv_subject_list);
        // The adapter is looked up again after the choice and returned.
        return (FinanceAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static BillInfoActivity openEntry(FinanceActivity ledger, FinanceAdapter adapter, int position) {
        adapter.getView(position, null, (ListView) ledger.findViewById(R.id.lv_subject_list))
                .findViewById(R.id.item_info).performClick();
        BillInfoActivity detail = next(ledger, BillInfoActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    private static Dialog pickMonth(MonthlyReportActivity report) {
        report.findViewById(R.id.rl_choice_data).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        return picker;
    }

    /** The shown texts of a ledger row. */
    private static List<String> rowTexts(FinanceAdapter adapter, int position, ListView list) {
        View row = adapter.getView(position, null, list);
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.show_month, R.id.tv_bill, R.id.iv_bill_image, R.id.tv_item_name, R.id.tv_date, R.id.tv_item_money}) {
            TextView view = (TextView) row.findViewById(id);
            // A text counts only when both it and its parent are visible, so a row's hidden month
            // header and link drop out.
            if (view.getVisibility() == View.VISIBLE && ((View) view.getParent()).getVisibility() == View.VISIBLE) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Name and money of each row of a report list. */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each report row adds two strings, its name then its money.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.tv_type)).getText().toString());
            texts.add(((TextView) row.findViewById(R.id.tv_value)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(View view, float x, float y) {
        // A down and an up at the same point with time 0 make one tap at (x, y).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
