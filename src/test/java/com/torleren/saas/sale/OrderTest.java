/*
 * Robolectric tests that drive the car-service order flow through the real screens against the
 * in-process stub server. They log in, enter a plate, land on the member or no-card screen, pick
 * subjects, post an order, and pay unpaid orders. The static helpers chain the screens: entry
 * walks from the dashboard to plate entry, plate fills it and returns whichever screen the lookup
 * opens, orders opens the order list, and row and rowText read list rows. addOrder and line seed
 * sales straight into the stub database, and the tests then check both the screens and the stored
 * JSON. After any click that sends a request, awaitReplies must run before asserting on toasts,
 * lists or stored rows.
 */
package com.torleren.saas.sale;

import static com.torleren.saas.SaasTesting.awaitReplies;
import static com.torleren.saas.SaasTesting.login;
import static com.torleren.saas.SaasTesting.next;
import static com.torleren.saas.SaasTesting.server;
import static com.torleren.saas.sale.CashierTest.addCard;
import static com.torleren.saas.sale.CashierTest.addProduct;
import static com.torleren.saas.sale.CashierTest.open;
import static com.torleren.saas.sale.CashierTest.returnTo;
import static com.torleren.saas.sale.CashierTest.text;
import static com.torleren.saas.sale.CashierTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torleren.saas.R;
import com.torleren.saas.SaasTesting;
import com.torleren.saas.stub.Db;
import com.torleren.saas.ui.activity.CommodityServiceActivity;
import com.torleren.saas.ui.activity.EnterPlateNumberActivity;
import com.torleren.saas.ui.activity.HomeRealActivity;
import com.torleren.saas.ui.activity.MemberCardAddNewActivity;
import com.torleren.saas.ui.activity.ProjectServiceActivity;
import com.torleren.saas.ui.activity.SweepMessageActivity;
import com.torleren.saas.ui.activity.SweepMessageNoCardActivity;
import com.torleren.saas.ui.activity.SweepMessageSubjectPickActivity;
import com.torleren.saas.ui.activity.SweepOrderActivity;
import com.torleren.saas.ui.activity.SweepSubjectPickActivity;
import com.torleren.saas.ui.activity.SweepUngatheringOrderMessageActivity;
import com.torleren.saas.utils.PrefUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    @After
    public void settle() throws Exception {
        SaasTesting.awaitReplies(); // the host drops the replies still queued when a test ends
    }

    @Test
    public void o2_o4_memberPlateOrderPostedUnpaid() throws Exception {
        // The unique name lets orderOf later pick out this test's sale by the product name on its
        // first line.
        String project = unique("保养");
        // The 25.00 product is removed from the products table at the end of the test, so later
        // pickers don't list it.
        String projectId = addProduct(project, "25.00", "0");
        HomeRealActivity home = login();
        PrefUtil.getInstance(home).putStringInfo(PrefUtil.LOCATIONINFO, "{\"address\":\"浙江省杭州市西湖区\"}");
        // A null province keeps the preset one; the plate screen is expected to show 浙A·12345 for
        // the typed A12345.
        SweepMessageActivity member = (SweepMessageActivity) plate(home, null, "A12345");
        assertEquals("浙A·12345", text(member, R.id.tv_plate_number));
        assertEquals("80000001", text(member, R.id.tv_member_card_num));
        assertEquals("8 次", text(member, R.id.tv_num));

        member.findViewById(R.id.tv_select_subject).performClick();
        // open keeps the controller, so returnTo can bring this screen back once the picker
        // finishes.
        ActivityController<SweepMessageSubjectPickActivity> screen = open(member, SweepMessageSubjectPickActivity.class);
        SweepMessageSubjectPickActivity order = screen.get();
        order.findViewById(R.id.ll_member_card_add).performClick();
        SweepSubjectPickActivity pick = next(order, SweepSubjectPickActivity.class);
        // The picker's cells come from a server reply, so the reply must arrive before tap can
        // find the text.
        awaitReplies();
        tap(pick, project);
        tap(pick, "玻璃水");
        pick.findViewById(R.id.tvRight).performClick();
        returnTo(screen, pick);
        // The 25.00 project plus the 15.00 玻璃水 gives 40.00.
        assertEquals("40.00", text(order, R.id.tv_gathering_num));
        order.findViewById(R.id.ll_payment_way).performClick();
        // Tapping the payment row posts the order; the success toast exists only after the reply
        // is processed.
        awaitReplies();
        assertEquals("订单生成成功", ShadowToast.getTextOfLatestToast());
        next(order, HomeRealActivity.class);

        // doc_type "0" is the unpaid state, the same value addOrder seeds; car_no is stored
        // without the separator dot the screen shows.
        JsonObject stored = orderOf(project);
        assertEquals("0", Db.str(stored, "doc_type"));
        assertEquals("浙A12345", Db.str(stored, "car_no"));
        assertEquals("40.00", Db.str(stored, "total"));
        assertEquals("40.00", Db.str(stored, "price_total"));
        SweepOrderActivity orders = orders(home);
        // The list shows a row's first subject followed by "...", so the row is found by that
        // exact text.
        assertEquals("未付款", rowText(orders, row(orders, R.id.tv_subject, project + "..."), R.id.tv_pay_unpay));
        server().db.table("products").remove(server().db.byId("products", projectId));
    }

    @Test
    public void o3_plateWithoutCardIssuesCardOrChecksOut() throws Exception {
        // A number built from unique is used so the lookup finds no card and lands on the no-card
        // screen.
        String number = "E" + unique("").substring(3);
        HomeRealActivity home = login();
        // tv_jiangsu chooses 苏 in the province dialog, and the screen shows it before the number.
        SweepMessageNoCardActivity noCard = (SweepMessageNoCardActivity) plate(home, R.id.tv_jiangsu, number);
        assertEquals("苏" + number, text(noCard, R.id.tv_plate_number));
        noCard.findViewById(R.id.tv_add_new).performClick();
        // getNextStartedActivity consumes the intent, so the later call sees only the intent from
        // tv_continue.
        Intent issue = shadowOf(noCard).getNextStartedActivity();
        assertEquals(MemberCardAddNewActivity.class.getName(), issue.getComponent().getClassName());
        assertEquals("苏" + number, issue.getStringExtra("PlateNumber"));
        noCard.findViewById(R.id.tv_continue).performClick();
        Intent cashier = shadowOf(noCard).getNextStartedActivity();
        assertEquals(ProjectServiceActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("收银", cashier.getStringExtra("title"));
    }

    @Test
    public void o1_o5_unpaidOrderPaidInCash() throws Exception {
        String plate = "浙D" + unique("").substring(3);
        // Seeds an unpaid order with no card number: 35.00 plus 15.00 is stored as total 50.00.
        JsonObject stored = addOrder(plate, "", line("1", "1", "精洗", "35.00"), line("2", "2", "玻璃水", "15.00"));
        HomeRealActivity home = login();
        SweepOrderActivity orders = orders(home);
        // The plate is unique to this test, so it identifies the seeded row in the shared list.
        int row = row(orders, R.id.tv_plate_number, plate);
        assertEquals("未付款", rowText(orders, row, R.id.tv_pay_unpay));
        ((ListView) orders.findViewById(R.id.lv_sweep_order)).performItemClick(null, row, 0);
        SweepUngatheringOrderMessageActivity unpaid = next(orders, SweepUngatheringOrderMessageActivity.class);
        assertEquals("50.00", text(unpaid, R.id.tv_gathering_num));
        assertEquals(2, ((ListView) unpaid.findViewById(R.id.lv_order_subject)).getAdapter().getCount());
        unpaid.findViewById(R.id.ll_payment_way).performClick();
        // dialog_vip leads to member-card payment; since the plate has no card, that screen shows
        // tv_novip.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_vip).performClick();
        CommodityServiceActivity vip = next(unpaid, CommodityServiceActivity.class);
        awaitReplies();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.tv_novip).getVisibility()); // no card for this plate
        // The unpaid screen is still open, so the payment dialog is reopened on it to choose cash
        // instead.
        unpaid.findViewById(R.id.ll_payment_way).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_tv_money).performClick();
        awaitReplies();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The tests read payment results from the object addOrder returned, so it is the row the
        // stub server updates.
        assertEquals("1", Db.str(stored, "doc_type"));
        assertEquals("2", Db.str(stored, "pay_type"));

        // the screen still lists it unpaid until reopened; paying it again is refused
        ((ListView) orders.findViewById(R.id.lv_sweep_order)).performItemClick(null, row, 0);
        SweepUngatheringOrderMessageActivity again = next(orders, SweepUngatheringOrderMessageActivity.class);
        again.findViewById(R.id.ll_payment_way).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_card).performClick();
        // The toast is reset before the reply is drained, so the null check proves the card
        // attempt raised no toast.
        ShadowToast.reset();
        awaitReplies();
        assertNull(ShadowToast.getTextOfLatestToast());
        // pay_type still reads "2" from the cash payment, so the refused card payment left the row
        // unchanged.
        assertEquals("2", Db.str(stored, "pay_type"));
        // A fresh order list reloads from the server and now shows the row as paid.
        SweepOrderActivity reopened = orders(home);
        assertEquals("已付款", rowText(reopened, row(reopened, R.id.tv_plate_number, plate), R.id.tv_pay_unpay));
    }

    /** An order's package lines are counted off the card; goods always come off the balance. */
    @Test
    public void orderPaidByMemberCardSplitsCountAndGoods() throws Exception {
        String washingId = addProduct(unique("精洗"), "40.00", "0");
        String mobile = "136" + unique("").substring(0, 8);
        // The card holds 100.00 and one count of the washing product, so that line can be counted
        // off the card.
        JsonObject card = addCard(mobile, "100.00", washingId, 1);
        String plate = Db.str(card, "car_no");
        JsonObject stored = addOrder(plate, Db.str(card, "card_no"), line(washingId, "1", "精洗", "40.00"), line("2", "2", "玻璃水", "15.00"));
        HomeRealActivity home = login();
        SweepOrderActivity orders = orders(home);
        ((ListView) orders.findViewById(R.id.lv_sweep_order)).performItemClick(null, row(orders, R.id.tv_plate_number, plate), 0);
        SweepUngatheringOrderMessageActivity unpaid = next(orders, SweepUngatheringOrderMessageActivity.class);
        unpaid.findViewById(R.id.ll_payment_way).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_vip).performClick();
        CommodityServiceActivity vip = next(unpaid, CommodityServiceActivity.class);
        awaitReplies();
        // When the order's card is found, the member search area is hidden.
        assertEquals(View.GONE, vip.findViewById(R.id.ll_searvh_vipinfo).getVisibility());
        // Only the goods line is charged to money: 15.00 of the 55.00 order.
        assertEquals("15.00", text(vip, R.id.tv_vip_pay_money));
        vip.findViewById(R.id.tv_pay).performClick();
        awaitReplies();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // 100.00 minus the 15.00 goods line leaves 85.00, and the single wash count drops from 1
        // to 0.
        assertEquals("85.00", Db.str(card, "balance"));
        assertEquals("0", Db.str(card.getAsJsonArray("items").get(0).getAsJsonObject(), "num"));
        assertEquals("1", Db.str(stored, "doc_type"));
        // After payment the total is rewritten to the amount taken from the balance, not the 55.00
        // that was seeded.
        assertEquals("15.00", Db.str(stored, "total"));
        server().db.table("products").remove(server().db.byId("products", washingId));
    }

    @Test
    public void plateOfWrongLengthIsRefused() throws Exception {
        // Five characters are refused, while six, as in A12345, pass the length check.
        EnterPlateNumberActivity entry = entry(login());
        ((TextView) entry.findViewById(R.id.et_number)).setText("A1234");
        // The refusal must happen before any screen starts, so no started intent is expected.
        entry.findViewById(R.id.tv_next).performClick();
        assertEquals("车牌号输入不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    /** A new plate entry starts empty, whatever the one before held. */
    @Test
    public void emptyEntryRefusedAfterAnEarlierPlate() throws Exception {
        HomeRealActivity home = login();
        ((TextView) entry(home).findViewById(R.id.et_number)).setText("A12345");
        EnterPlateNumberActivity again = entry(home);
        again.findViewById(R.id.tv_next).performClick();
        assertEquals("车牌号输入不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** The province picked after the number is the one looked up. */
    @Test
    public void provincePickedAfterTheNumberIsLookedUp() throws Exception {
        // Picking 浙 after typing A12345 must still find the member card, which opens
        // SweepMessageActivity.
        assertEquals(SweepMessageActivity.class, plate(login(), R.id.tv_zhejiang, "A12345").getClass());
    }

    /** A project and a goods go on one order: no project shares its id with a goods. */
    @Test
    public void projectAndGoodsOnOneOrder() throws Exception {
        SweepMessageActivity member = (SweepMessageActivity) plate(login(), R.id.tv_zhejiang, "A12345");
        member.findViewById(R.id.tv_select_subject).performClick();
        ActivityController<SweepMessageSubjectPickActivity> screen = open(member, SweepMessageSubjectPickActivity.class);
        screen.get().findViewById(R.id.ll_member_card_add).performClick();
        SweepSubjectPickActivity pick = next(screen.get(), SweepSubjectPickActivity.class);
        awaitReplies();
        tap(pick, "精致洗车");
        tap(pick, "机油 5W-30");
        pick.findViewById(R.id.tvRight).performClick();
        returnTo(screen, pick);
        // 228.00 is the sum of the two seeded items' prices; it only adds up if neither line
        // overwrites the other.
        assertEquals("228.00", text(screen.get(), R.id.tv_gathering_num));
    }

    /** From the dashboard to plate entry. */
    static EnterPlateNumberActivity entry(HomeRealActivity home) throws Exception {
        // Plate entry is reached only through the order list's sweep button, not from the
        // dashboard directly.
        home.findViewById(R.id.tv_car_service).performClick();
        SweepOrderActivity orders = next(home, SweepOrderActivity.class);
        // The order list loads over the network, and its reply is drained before moving on so it
        // doesn't land on the next screen.
        awaitReplies();
        orders.findViewById(R.id.rl_sweep).performClick();
        return next(orders, EnterPlateNumberActivity.class);
    }

    /** Plate entry: the number typed, then the province from the dialog (or as preset); the screen it opens. */
    static Activity plate(HomeRealActivity home, Integer province, String number) throws Exception {
        EnterPlateNumberActivity entry = entry(home);
        ((TextView) entry.findViewById(R.id.et_number)).setText(number);
        if (province != null) {
            // The province dialog takes three steps: open it, choose the province, confirm.
            entry.findViewById(R.id.tv_simplename).performClick();
            ShadowDialog.getLatestDialog().findViewById(province).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_true).performClick();
        }
        entry.findViewById(R.id.tv_next).performClick();
        // Which screen opens depends on the plate lookup reply, so it must be handled before the
        // started intent is read.
        awaitReplies();
        // peek leaves the intent in place for next, which is then given the class read from that
        // intent.
        Intent intent = shadowOf(entry).peekNextStartedActivity();
        return next(entry, Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class));
    }

    /**
     * Each call opens a new list screen, so its rows reflect the server state at that moment.
     */
    static SweepOrderActivity orders(HomeRealActivity home) throws Exception {
        home.findViewById(R.id.tv_car_service).performClick();
        SweepOrderActivity orders = next(home, SweepOrderActivity.class);
        awaitReplies();
        return orders;
    }

    /** The first order row whose view of the id shows the text. */
    static int row(SweepOrderActivity orders, int id, String text) {
        // The rows are scanned in adapter order and the first match wins; if none matches, an
        // AssertionError names the missing text.
        ListAdapter adapter = ((ListView) orders.findViewById(R.id.lv_sweep_order)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(rowText(orders, i, id))) {
                return i;
            }
        }
        throw new AssertionError("no order " + text);
    }

    static String rowText(SweepOrderActivity orders, int row, int id) {
        ListView list = (ListView) orders.findViewById(R.id.lv_sweep_order);
        // getView with no recycled view builds a fresh row, so a row can be read even when it
        // isn't laid out on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Taps the picker cell that shows the text. */
    static void tap(Activity activity, String text) {
        // The search starts from the decor view, so it covers the whole window; the cell's parent
        // is what gets clicked.
        View cell = find(activity.getWindow().getDecorView(), text);
        ((View) cell.getParent()).performClick();
    }

    static View find(View view, String text) {
        // Only an exact, whole-text match counts; children are searched depth-first, and the first
        // hit is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static JsonObject orderOf(String productName) throws Exception {
        // Returns the first sale whose first line has the product name; sales with no lines are
        // skipped, and null means no match.
        for (JsonObject sale : server().db.of("sales", "1")) {
            if (sale.has("lines") && sale.getAsJsonArray("lines").size() > 0
                    && productName.equals(Db.str(sale.getAsJsonArray("lines").get(0).getAsJsonObject(), "product_name"))) {
                return sale;
            }
        }
        return null;
    }

    static JsonObject line(String id, String shopType, String name, String price) {
        JsonObject line = new JsonObject();
        line.addProperty("id", id);
        // Only goods lines, shop_type "2", carry their id as gid; other lines get an empty gid.
        line.addProperty("gid", "2".equals(shopType) ? id : "");
        line.addProperty("shop_type", shopType);
        line.addProperty("product_name", name);
        line.addProperty("price", price);
        // Each line's quantity is fixed at 1, so addOrder's total is just the sum of the line
        // prices.
        line.addProperty("num", "1");
        line.addProperty("type", "1");
        return line;
    }

    /** An unpaid car-service order of the seeded merchant, as the member-order screen posts one. */
    static JsonObject addOrder(String plate, String cardNo, JsonObject... lines) throws Exception {
        // Gson's lenient parser accepts the single-quoted, unquoted-key text; doc_type '0' marks
        // the order unpaid.
        JsonObject sale = JsonParser.parseString("{merchant_id:'1', kind:'hy', doc_type:'0', pay_type:'', customer_id:''}").getAsJsonObject();
        JsonArray all = new JsonArray();
        double total = 0;
        for (JsonObject line : lines) {
            all.add(line);
            // Prices are summed as doubles and then formatted by Db.money, for example 35.00 and
            // 15.00 give "50.00".
            total += Db.num(line, "price");
        }
        sale.addProperty("time", Db.now());
        sale.addProperty("car_no", plate);
        sale.addProperty("card_no", cardNo);
        sale.addProperty("total", Db.money(total));
        sale.add("lines", all);
        // doc_no is built from what insert returns and is set on the same object the tests later
        // read.
        sale.addProperty("doc_no", "T" + server().db.insert("sales", sale));
        return sale;
    }
}
