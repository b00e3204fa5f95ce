/*
 * Drives the member-card screens end to end under Robolectric against an in-process stub server,
 * checking both what the views show and the JSON the server stores. Each test seeds packages or
 * sales straight into the stub database under a lock on it, logs in, and clicks from screen to
 * screen. `next` takes the activity the previous screen started. A finished child's result reaches
 * its parent only through `returnTo`, and server replies land only when `awaitReplies` is called,
 * so tests wait after each step that sends a request. `dropSessions` and `giveBack` empty and then
 * restore the server's session map through reflection, so requests sent in between are refused.
 */
package com.torleren.saas.card;

import static com.torleren.saas.SaasTesting.awaitReplies;
import static com.torleren.saas.SaasTesting.login;
import static com.torleren.saas.SaasTesting.next;
import static com.torleren.saas.SaasTesting.server;
import static com.torleren.saas.SaasTesting.start;
import static com.torleren.saas.SaasTesting.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torleren.saas.R;
import com.torleren.saas.SaasTesting;
import com.torleren.saas.model.MemberCardMessageModel;
import com.torleren.saas.stub.Db;
import com.torleren.saas.stub.StubServer;
import com.torleren.saas.ui.activity.HomeRealActivity;
import com.torleren.saas.ui.activity.MemberCardActivity;
import com.torleren.saas.ui.activity.MemberCardAddNewActivity;
import com.torleren.saas.ui.activity.MemberCardAddNewMessageActivity;
import com.torleren.saas.ui.activity.MemberCardEditActivity;
import com.torleren.saas.ui.activity.MemberCardMessageActivity;
import com.torleren.saas.ui.activity.MemberCardRenewActivity;
import com.torleren.saas.ui.activity.MemberCardSetMealActivity;
import com.torleren.saas.ui.activity.MemberCardSetMealAddNewActivity;
import com.torleren.saas.ui.activity.MemberCardSetMealMessageActivity;
import com.torleren.saas.ui.activity.MemberCardShowSubjectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric runs the activities, views, toasts and dialogs on the JVM; its shadows expose
 * started intents, result codes and the latest toast or dialog, which the assertions read.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {
    /**
     * Counter mixed into the clock by mobile() so numbers made within the same millisecond still
     * differ; being static, it keeps counting across all tests of the run.
     */
    private static int seq;

    /**
     * Runs after each test, whether it passed or failed, so replies to that test's last requests
     * are waited on before teardown.
     */
    @After
    public void settle() throws Exception {
        SaasTesting.awaitReplies(); // the host drops the replies still queued when a test ends
    }

    /**
     * The package's balance comes out as recharge plus gift (300.00 + 0.00 = 300.00), not the
     * 280.00 price, and its single product shows as name and count joined, "精致洗车4次".
     */
    @Test
    public void m1_issueCardFromListAndFindIt() throws Exception {
        // A fresh mobile lets the search box below narrow the list to the card issued here.
        String mobile = mobile();
        String typeId = cardType("银卡", "300.00", "0.00", "280.00", "1", "精致洗车", "4");
        HomeRealActivity home = login();
        home.findViewById(R.id.bt_vip_management).performClick();
        MemberCardActivity list = next(home, MemberCardActivity.class);
        // The list's first reply must arrive before the add button is used.
        awaitReplies();
        list.findViewById(R.id.ivRight).performClick();
        MemberCardAddNewActivity add = next(list, MemberCardAddNewActivity.class);
        issue(add, typeId, "李四", "男", mobile);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Hands the finished add screen's result to the list; the wait after it lets any reply
        // that follows reach the list before the search is typed.
        returnTo(list, add);
        awaitReplies();

        // Setting the search text filters the adapter; rows(list, 1) then asserts at least one row
        // is left and binds them all.
        text(list, R.id.et_searchinfo, mobile);
        View row = rows(list, 1).get(0);
        assertEquals("李四", text(row, R.id.tv_customer_name));
        assertEquals("300.00", text(row, R.id.tv_balance));
        assertEquals("精致洗车4次", text(row, R.id.tv_subject_num));
        row.findViewById(R.id.tv_see).performClick();
        MemberCardMessageActivity detail = next(list, MemberCardMessageActivity.class);
        // The detail must show the card number the server assigned, read back from the stored
        // card.
        assertEquals(Db.str(card(mobile), "card_no"), text(detail, R.id.tv_card_num));
    }

    /** A card list the server refused is not kept: the next visit asks again and lists the cards. */
    @Test
    public void m1_refusedListIsAskedForAgain() throws Exception {
        String mobile = mobile();
        String typeId = cardType("普卡", "50.00", "0.00", "50.00");
        HomeRealActivity home = login();
        issue(start(MemberCardAddNewActivity.class), typeId, "陈三", "男", mobile);
        // From here on the server knows no session, so the list opened next is refused.
        Map<Object, Object> sessions = dropSessions();
        home.findViewById(R.id.bt_vip_management).performClick();
        // Backing out before awaiting means the refused reply arrives after this list screen is
        // gone.
        next(home, MemberCardActivity.class).onBackPressed();
        awaitReplies();
        // Sessions come back before the second visit, which must send its own request rather than
        // reuse the refused result.
        giveBack(sessions);
        home.findViewById(R.id.bt_vip_management).performClick();
        MemberCardActivity list = next(home, MemberCardActivity.class);
        awaitReplies();
        text(list, R.id.et_searchinfo, mobile);
        assertEquals("陈三", text(rows(list, 1).get(0), R.id.tv_customer_name));
    }

    /**
     * The package carries three products, two recharge figures and a price of 900.00, so the tile,
     * the about screen and the stored sale can each be checked against different numbers.
     */
    @Test
    public void m2_issueCardFromDashboard() throws Exception {
        String mobile = mobile();
        String typeId = cardType("金卡", "1000.00", "200.00", "900.00", "1", "精致洗车", "10", "2", "全车打蜡", "2", "3", "玻璃水", "6");
        HomeRealActivity home = login();
        home.findViewById(R.id.bt_add_vip).performClick();
        MemberCardAddNewActivity add = next(home, MemberCardAddNewActivity.class);
        awaitReplies();
        // Package tiles are tagged with their type id, which is how this and issue() find the tile
        // to tap.
        View type = add.findViewById(R.id.ll_member_card_handle).findViewWithTag(typeId);
        // The value price is recharge plus gift: 1000.00 + 200.00 = 1200.00.
        assertEquals("充1000.00 送200.00", text(type, R.id.tv_item_member_card_right));
        assertEquals("1200.00", text(type, R.id.tv_member_card_value_price));
        // The tile shows two product rows even though the package holds three; the about screen
        // opened next lists all three.
        assertEquals(2, ((ViewGroup) type.findViewById(R.id.ll_member_card_set_meal_subject)).getChildCount());
        type.findViewById(R.id.ll_member_card_item_button).performClick();
        MemberCardAddNewMessageActivity about = next(add, MemberCardAddNewMessageActivity.class);
        assertEquals(3, ((ViewGroup) about.findViewById(R.id.ll_member_card_add_new_message_subject)).getChildCount());

        // The about screen is left open and never returned from; issuing still goes through the
        // add form.
        issue(add, typeId, "王五", "女", mobile);
        // A successful save finishes the add form.
        assertTrue(add.isFinishing());
        JsonObject card = card(mobile);
        assertEquals("1200.00", Db.str(card, "balance"));
        // Entering "女" is stored as sex "1".
        assertEquals("1", Db.str(card, "sex"));
        assertEquals(3, card.getAsJsonArray("items").size());
        // Issuing a card also writes a sale of kind "card" whose total is the package's sale
        // price, 900.00, rather than its 1200.00 value.
        JsonObject sale = server().db.find("sales", "card_no", Db.str(card, "card_no"));
        assertEquals("card", Db.str(sale, "kind"));
        assertEquals("900.00", Db.str(sale, "total"));
    }

    /**
     * Two sales are seeded, one in a fixed past month and one now, so the full list must group
     * them under two month headings.
     */
    @Test
    public void m3_cardDetailAndSalesByMonth() throws Exception {
        String mobile = mobile();
        String typeId = cardType("洗车卡", "200.00", "0.00", "200.00", "1", "精致洗车", "10");
        HomeRealActivity home = login();
        issue(start(MemberCardAddNewActivity.class), typeId, "赵六", "男", mobile);
        String cardNo = Db.str(card(mobile), "card_no");
        // memberSale writes straight into the stub database, bypassing the app, and stamps the
        // given time.
        memberSale(cardNo, "2020-01-05 10:00:00");
        // Db.now() places this sale in the current month, shown as "本月".
        memberSale(cardNo, Db.now());

        MemberCardMessageActivity detail = openCard(home, mobile);
        assertEquals("精致洗车", text(((ViewGroup) detail.findViewById(R.id.ll_member_card_subject)).getChildAt(0), R.id.tv_member_card_product_name));
        ViewGroup sales = (ViewGroup) detail.findViewById(R.id.ll_member_card_message);
        // The detail lists one entry per seeded sale.
        assertEquals(2, sales.getChildCount());
        List<String> newest = visibleTexts(detail);
        // The visible words must include the seeded lines' product names and figures together with
        // the card's 200.00 balance.
        assertTrue(newest.containsAll(Arrays.asList("精致洗车", "1", "次", "玻璃水", "30.00", "元", "200.00")));

        detail.findViewById(R.id.tv_show_more_sale_detail).performClick();
        MemberCardShowSubjectActivity all = next(detail, MemberCardShowSubjectActivity.class);
        List<String> texts = visibleTexts(all);
        assertTrue(texts.containsAll(Arrays.asList("本月", "2020年1月", "2020-01-05 10:00:00")));
        assertEquals(3 + 2, ((ViewGroup) all.findViewById(R.id.ll_sale_detail)).getChildCount());
    }

    /**
     * Renewing adds a recharge of 100 with 20 given, raises the first product's count by 3 and
     * adds a new product, then checks the screen and the stored card agree.
     */
    @Test
    public void m4_renewCard() throws Exception {
        String mobile = mobile();
        String typeId = cardType("次卡", "300.00", "0.00", "300.00", "1", "精致洗车", "4");
        HomeRealActivity home = login();
        issue(start(MemberCardAddNewActivity.class), typeId, "钱七", "男", mobile);
        MemberCardMessageActivity detail = openCard(home, mobile);
        detail.findViewById(R.id.tvRight).performClick();
        MemberCardRenewActivity renew = next(detail, MemberCardRenewActivity.class);

        // The recharge row opens the edit screen, whose two fields here take the amount and the
        // gift.
        MemberCardEditActivity edit = edit(renew, R.id.ll_member_card_recharge);
        text(edit, R.id.et_member_Card_subject_name, "100");
        text(edit, R.id.et_member_card_times, "20");
        // Tapping this label confirms and finishes the edit screen; returnTo asserts it finished.
        edit.findViewById(R.id.tv_member_card_times).performClick();
        returnTo(renew, edit);
        // Both entries come back formatted with two decimals.
        assertEquals("100.00", text(renew, R.id.tv_num1));
        assertEquals("20.00", text(renew, R.id.tv_num2));
        ((ViewGroup) renew.findViewById(R.id.ll_memeber_card_renew_subject)).getChildAt(0).performClick();
        // Tapping the existing product row opens a fresh edit screen for it.
        edit = next(renew, MemberCardEditActivity.class);
        // The 3 is added to the card's existing 4, giving the 7 checked on the detail afterwards.
        text(edit, R.id.et_member_card_times, "3");
        edit.findViewById(R.id.tv_member_card_times).performClick();
        returnTo(renew, edit);
        pick(renew, "全车打蜡", "2");
        text(renew, R.id.et_reality_receipt, "100");
        renew.findViewById(R.id.tvRight).performClick();
        awaitReplies();
        // Returning the renew result refreshes the detail shown below.
        returnTo(detail, renew);

        // Balance is 300 + 100 + 20 = 420; the detail shows one decimal while the stored value
        // below has two.
        assertEquals("420.0", text(detail, R.id.tv_sum));
        ViewGroup items = (ViewGroup) detail.findViewById(R.id.ll_member_card_subject);
        assertEquals("7", text(items.getChildAt(0), R.id.tv_member_card_num));
        assertEquals("全车打蜡", text(items.getChildAt(1), R.id.tv_member_card_product_name));
        JsonObject card = card(mobile);
        assertEquals("420.00", Db.str(card, "balance"));
        // The first item grew from 4 to 7, and the picked product was added with count 2.
        assertEquals("[7, 2]", nums(card.getAsJsonArray("items")));
        JsonObject recharge = null;
        // Scans the sales db.of returns for a recharge on this card; if there were several, the
        // last one scanned wins.
        for (JsonObject sale : server().db.of("sales", "1")) {
            if (Db.str(card, "card_no").equals(Db.str(sale, "card_no")) && "recharge".equals(Db.str(sale, "kind"))) {
                recharge = sale;
            }
        }
        // The stored recharge total is 100.00, with doc_type "1".
        assertEquals("100.00", Db.str(recharge, "total"));
        assertEquals("1", Db.str(recharge, "doc_type"));
    }

    /**
     * Edits an existing package from the packages screen, then checks that the new-card form
     * offers the changed version.
     */
    @Test
    public void m5_editPackageAndOfferIt() throws Exception {
        String typeId = cardType("保养套餐", "500.00", "50.00", "450.00", "1", "精致洗车", "5", "2", "全车打蜡", "2");
        HomeRealActivity home = login();
        home.findViewById(R.id.bt_vip_set).performClick();
        MemberCardSetMealActivity meals = next(home, MemberCardSetMealActivity.class);
        awaitReplies();
        // The package rows carry the type id as their tag.
        meals.findViewById(R.id.ll_member_card_set_meal).findViewWithTag(typeId).performClick();
        MemberCardSetMealMessageActivity meal = next(meals, MemberCardSetMealMessageActivity.class);
        awaitReplies();
        assertEquals("充500.00 送50.00", text(meal, R.id.tv_item_member_card_right));
        assertEquals("450.00", text(meal, R.id.tv_selling_price));

        // Only the second field is filled here, setting the sale price to 400.
        MemberCardEditActivity edit = edit(meal, R.id.ll_member_card_price);
        text(edit, R.id.et_member_card_times, "400");
        edit.findViewById(R.id.tv_member_card_times).performClick();
        returnTo(meal, edit);
        ((ViewGroup) meal.findViewById(R.id.ll_memeber_card_set_meal_subject)).getChildAt(0).performClick();
        // Tapping the first product row raises a dialog; its negative button removes that product,
        // so only the second product, with count 2, stays stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNegative).performClick();
        meal.findViewById(R.id.tvRight).performClick();
        awaitReplies();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The save must reach the stored package: price 400.00 and a single product left.
        JsonObject type = server().db.byId("card_types", typeId);
        assertEquals("400.00", Db.str(type, "sale_price"));
        assertEquals("[2]", nums(type.getAsJsonArray("product")));

        home.findViewById(R.id.bt_add_vip).performClick();
        MemberCardAddNewActivity add = next(home, MemberCardAddNewActivity.class);
        awaitReplies();
        // The new-card form must show the edited price and the remaining product.
        View offered = add.findViewById(R.id.ll_member_card_handle).findViewWithTag(typeId);
        assertEquals("400.00", text(offered, R.id.tv_member_card_sale_price));
        assertEquals("全车打蜡", text(offered, R.id.tv_member_card_product_name));
    }

    /** On a card's or a package's detail that the server refused, taps and picks do nothing. */
    @Test
    public void detailsRefusedIgnoreTapsAndPicks() throws Exception {
        // The card and the package are seeded while the session is still valid; only the two
        // detail screens are opened without one.
        String mobile = mobile();
        String typeId = cardType("护理卡", "100.00", "0.00", "100.00", "1", "精致洗车", "2");
        HomeRealActivity home = login();
        issue(start(MemberCardAddNewActivity.class), typeId, "褚四", "男", mobile);
        home.findViewById(R.id.bt_vip_management).performClick();
        MemberCardActivity list = next(home, MemberCardActivity.class);
        home.findViewById(R.id.bt_vip_set).performClick();
        MemberCardSetMealActivity meals = next(home, MemberCardSetMealActivity.class);
        awaitReplies();
        text(list, R.id.et_searchinfo, mobile);
        // Both lists have already loaded; only the detail requests sent from here on are refused.
        Map<Object, Object> sessions = dropSessions();
        rows(list, 1).get(0).findViewById(R.id.tv_see).performClick();
        MemberCardMessageActivity detail = next(list, MemberCardMessageActivity.class);
        meals.findViewById(R.id.ll_member_card_set_meal).findViewWithTag(typeId).performClick();
        MemberCardSetMealMessageActivity meal = next(meals, MemberCardSetMealMessageActivity.class);
        // Every refused reply has arrived before the sessions return, so neither detail holds
        // server data.
        awaitReplies();
        // Restoring sessions means any request the taps below did send would succeed, so the
        // stored package checked at the end would change.
        giveBack(sessions);

        detail.findViewById(R.id.tv_show_more_sale_detail).performClick();
        detail.findViewById(R.id.tvRight).performClick();
        // Neither the more-sales link nor the renew button started a screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
        pick(meal, "全车打蜡", "1");
        meal.findViewById(R.id.tvRight).performClick();
        awaitReplies();
        // The refused package screen stays open and its product list in the database is unchanged,
        // still "[2]".
        assertFalse(meal.isFinishing());
        assertEquals("[2]", nums(server().db.byId("card_types", typeId).getAsJsonArray("product")));
    }

    @Test
    public void m6_newPackage() throws Exception {
        // The name is made unique with a fresh mobile so find() below picks this package alone.
        String name = "新套餐" + mobile();
        HomeRealActivity home = login();
        home.findViewById(R.id.bt_vip_set).performClick();
        MemberCardSetMealActivity meals = next(home, MemberCardSetMealActivity.class);
        awaitReplies();
        meals.findViewById(R.id.ivRight).performClick();
        MemberCardSetMealAddNewActivity add = next(meals, MemberCardSetMealAddNewActivity.class);
        fillPackage(add, name);
        pick(add, "精致洗车", "5");
        // Picking a product already listed adds to its count instead of adding a row: 5 + 2 = 7 in
        // one row.
        pick(add, "精致洗车", "2");
        ViewGroup items = (ViewGroup) add.findViewById(R.id.ll_memeber_card_set_meal_subject);
        assertEquals(1, items.getChildCount());
        assertEquals("7", text(items.getChildAt(0), R.id.tv_member_card_num));
        add.findViewById(R.id.tvRight).performClick();
        awaitReplies();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        JsonObject type = server().db.find("card_types", "type_name", name);
        // fillPackage entered 600, 60 and 500; the server stores them with two decimals.
        assertEquals("600.00 60.00 500.00", Db.str(type, "recharge") + " " + Db.str(type, "gift") + " " + Db.str(type, "sale_price"));
        assertEquals("[7]", nums(type.getAsJsonArray("product")));
        home.findViewById(R.id.bt_vip_set).performClick();
        meals = next(home, MemberCardSetMealActivity.class);
        awaitReplies();
        // Reopening the packages screen must list the new name.
        assertTrue(visibleTexts(meals).contains(name));
    }

    /** A first package, saved from the new-card form, is offered there at once; the packages list drops its empty notice. */
    @Test
    public void firstPackageReachesCardForm() throws Exception {
        String mobile = mobile();
        // Every package is removed under the database lock, so the packages screen opens empty.
        synchronized (server().db) {
            server().db.table("card_types").asList().clear();
        }
        HomeRealActivity home = login();
        home.findViewById(R.id.bt_vip_set).performClick();
        // Built by hand from the started intent, instead of through next(), so the test keeps the
        // controller and can pause and resume this screen later.
        ActivityController<MemberCardSetMealActivity> meals = Robolectric.buildActivity(MemberCardSetMealActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        awaitReplies();
        // With no packages the empty notice is visible.
        assertEquals(View.VISIBLE, meals.get().findViewById(R.id.ll_member_card_none).getVisibility());

        home.findViewById(R.id.bt_add_vip).performClick();
        MemberCardAddNewActivity add = next(home, MemberCardAddNewActivity.class);
        awaitReplies();
        // The add form's plus button opens the new-package screen.
        add.findViewById(R.id.iv_add_member_card).performClick();
        MemberCardSetMealAddNewActivity meal = next(add, MemberCardSetMealAddNewActivity.class);
        fillPackage(meal, "首套餐" + mobile);
        meal.findViewById(R.id.tvRight).performClick();
        awaitReplies();
        // The saved package's result goes back to the add form, which must then offer it, since
        // issue() taps its tile by id.
        returnTo(add, meal);
        // The package's id is looked up by the unique name it was saved under.
        issue(add, Db.str(server().db.find("card_types", "type_name", "首套餐" + mobile), "id"), "陈三", "男", mobile);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the packages screen makes it load again; the notice must now be
        // hidden.
        meals.pause().resume();
        awaitReplies();
        assertEquals(View.GONE, meals.get().findViewById(R.id.ll_member_card_none).getVisibility());
    }

    /** Filtering by a mobile's last digits lists the card with those digits marked. */
    @Test
    public void filterByLastDigitsMarksThem() throws Exception {
        String mobile = mobile();
        // The mobile has 11 characters, so substring(7) is its last four digits; for "13978901235"
        // that is "1235".
        String last = mobile.substring(7);
        String typeId = cardType("普卡", "50.00", "0.00", "50.00");
        HomeRealActivity home = login();
        issue(start(MemberCardAddNewActivity.class), typeId, "冯二", "男", mobile);
        home.findViewById(R.id.bt_vip_management).performClick();
        MemberCardActivity list = next(home, MemberCardActivity.class);
        awaitReplies();
        text(list, R.id.et_searchinfo, last);
        List<String> found = new ArrayList<>();
        // Other cards may share these four digits, so each row is checked and the full mobile only
        // has to be among them.
        for (View row : rows(list, 1)) {
            Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.tv_mobile)).getText();
            // The first background-colour span marks the match; its covered text must equal the
            // typed digits.
            Object mark = shown.getSpans(0, shown.length(), BackgroundColorSpan.class)[0];
            assertEquals(last, shown.subSequence(shown.getSpanStart(mark), shown.getSpanEnd(mark)).toString());
            found.add(shown.toString());
        }
        assertTrue(found.contains(mobile));
    }

    /** The add form's checks, and the plate handed over from the no-card screen. */
    @Test
    public void addCardFormRules() throws Exception {
        String mobile = mobile();
        // substring(6) keeps the mobile's last five digits, giving a plate unique to this test.
        String plate = "浙B" + mobile.substring(6);
        String typeId = cardType("畅行卡", "100.00", "0.00", "100.00");
        login();
        // The plate arrives as the "PlateNumber" extra, as from the no-card screen, and must fill
        // the plate field.
        MemberCardAddNewActivity add = start(MemberCardAddNewActivity.class, new Intent().putExtra("PlateNumber", plate));
        awaitReplies();
        assertEquals(plate, text(add, R.id.et_plate_numbers));
        text(add, R.id.et_name, "孙八");
        text(add, R.id.et_sex, "女");
        text(add, R.id.et_phone_num, "1234567");
        // A 7-digit phone number fails the check.
        add.findViewById(R.id.tvRight).performClick();
        assertEquals("请确认数据是否完整与是否正确", ShadowToast.getTextOfLatestToast());
        text(add, R.id.et_phone_num, mobile);
        // With a valid phone but no package picked, saving must still show exactly one more toast.
        int shown = ShadowToast.shownToastCount();
        add.findViewById(R.id.tvRight).performClick();
        assertEquals(shown + 1, ShadowToast.shownToastCount());

        // issue() leaves the handed-over plate alone because the field is already filled, and
        // picks the package.
        issue(add, typeId, "孙八", "female", mobile);
        assertEquals("请正确填写性别", ShadowToast.getTextOfLatestToast());
        text(add, R.id.et_sex, "女");
        add.findViewById(R.id.tvRight).performClick();
        awaitReplies();
        // The saved card keeps the handed-over plate.
        assertEquals(plate, Db.str(card(mobile), "car_no"));
        // After the save the add form starts the dashboard.
        assertEquals(HomeRealActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    /** 查看 opens the card of its own row, whichever row was bound last. */
    @Test
    public void viewOpensTappedCard() throws Exception {
        String first = mobile();
        String second = mobile();
        String typeId = cardType("普卡", "50.00", "0.00", "50.00");
        HomeRealActivity home = login();
        issue(start(MemberCardAddNewActivity.class), typeId, "周九", "男", first);
        issue(start(MemberCardAddNewActivity.class), typeId, "吴十", "男", second);
        home.findViewById(R.id.bt_vip_management).performClick();
        MemberCardActivity list = next(home, MemberCardActivity.class);
        awaitReplies();
        // rows() binds every row in order, so the last one bound is the final row, not the one
        // tapped.
        List<View> rows = rows(list, 2);
        rows.get(0).findViewById(R.id.tv_see).performClick();
        // Row 0 must hold the card issued last and hand its own number in "card_no".
        assertEquals(Db.str(card(second), "card_no"), shadowOf(list).getNextStartedActivity().getStringExtra("card_no"));
    }

    /** A refused 保存 sends nothing twice; removing an added row keeps the other rows reachable. */
    @Test
    public void renewSaveAgainAndRemoveRows() throws Exception {
        String mobile = mobile();
        String typeId = cardType("养护卡", "100.00", "0.00", "100.00", "1", "精致洗车", "4");
        HomeRealActivity home = login();
        issue(start(MemberCardAddNewActivity.class), typeId, "郑一", "男", mobile);
        MemberCardMessageActivity detail = openCard(home, mobile);
        detail.findViewById(R.id.tvRight).performClick();
        MemberCardRenewActivity renew = next(detail, MemberCardRenewActivity.class);
        // Two products go into the added rows: first 全车打蜡 with 1, then 玻璃水 with 2.
        pick(renew, "全车打蜡", "1");
        pick(renew, "玻璃水", "2");
        ViewGroup added = (ViewGroup) renew.findViewById(R.id.ll_memeber_card_renew_subject_add);
        // The dialog's negative button removes the first added row, leaving 玻璃水 at index 0.
        added.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNegative).performClick();
        // Picking 玻璃水 again adds to the remaining row: 2 + 3 = 5.
        pick(renew, "玻璃水", "3");
        assertEquals("5", text(added.getChildAt(0), R.id.tv_member_card_num));

        // Saving with no received amount is refused before any request is sent.
        renew.findViewById(R.id.tvRight).performClick();
        assertEquals("请填入实收金额", ShadowToast.getTextOfLatestToast());
        // Zero is an accepted received amount.
        text(renew, R.id.et_reality_receipt, "0");
        renew.findViewById(R.id.tvRight).performClick();
        awaitReplies();
        // The renew result carries the card's product list: the existing product first, then 玻璃水.
        ArrayList<?> sent = (ArrayList<?>) shadowOf(renew).getResultIntent().getSerializableExtra("list");
        assertEquals(2, sent.size());
        assertEquals("玻璃水", ((MemberCardMessageModel.DataEntity.CardDetailEntity) sent.get(1)).getProduct_name());
        // The stored items keep the original 4 and the added 5, each sent once.
        assertEquals("[4, 5]", nums(card(mobile).getAsJsonArray("items")));
    }

    /** A new package needs a name, then a recharge, then a price. */
    @Test
    public void newPackageChecks() throws Exception {
        // The checks come in the order name, recharge, price; each save shows only the first one
        // that fails.
        login();
        MemberCardSetMealAddNewActivity add = start(MemberCardSetMealAddNewActivity.class);
        add.findViewById(R.id.tvRight).performClick();
        assertEquals("请填写套餐名称", ShadowToast.getTextOfLatestToast());
        text(add, R.id.et_member_card_set_meal_name, "空套餐");
        add.findViewById(R.id.tvRight).performClick();
        assertEquals("请填写充值金额", ShadowToast.getTextOfLatestToast());
        // Only the recharge amount is given; the gift field stays empty.
        MemberCardEditActivity edit = edit(add, R.id.ll_member_card_recharge);
        text(edit, R.id.et_member_Card_subject_name, "100");
        edit.findViewById(R.id.tv_member_card_times).performClick();
        returnTo(add, edit);
        add.findViewById(R.id.tvRight).performClick();
        assertEquals("请填写售价", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds "139" plus eight digits: for a clock of 1234567890123 ms and seq 5, 12345678901235
     * mod 100000000 is 78901235, giving "13978901235". Tests rely on this 11-character length for
     * their substring cuts.
     */
    private static String mobile() {
        return String.format("139%08d", (System.currentTimeMillis() * 10 + seq++) % 100000000L);
    }

    /** The server forgets its login sessions, as when they run out; returns them for giveBack. */
    private static Map<Object, Object> dropSessions() throws Exception {
        synchronized (server().db) {
            Map<Object, Object> kept = new HashMap<>(sessions());
            sessions().clear();
            return kept;
        }
    }

    /**
     * Puts the saved sessions back into the server's map; entries added in between are kept as
     * well.
     */
    private static void giveBack(Map<Object, Object> kept) throws Exception {
        synchronized (server().db) {
            sessions().putAll(kept);
        }
    }

    /**
     * Reads the private "sessions" field of the server() instance through reflection, returning
     * the live map rather than a copy.
     */
    @SuppressWarnings("unchecked")
    private static Map<Object, Object> sessions() throws Exception {
        Field field = StubServer.class.getDeclaredField("sessions");
        field.setAccessible(true);
        return (Map<Object, Object>) field.get(server());
    }

    /** A package of the seeded merchant; products as id, name, count triples. */
    private static String cardType(String name, String recharge, String gift, String price, String... products) throws Exception {
        JsonObject type = new JsonObject();
        type.addProperty("merchant_id", "1");
        type.addProperty("type_name", name + mobile());
        type.addProperty("recharge", recharge);
        type.addProperty("gift", gift);
        type.addProperty("sale_price", price);
        JsonArray list = new JsonArray();
        for (int i = 0; i < products.length; i += 3) {
            JsonObject product = new JsonObject();
            product.addProperty("id", products[i]);
            product.addProperty("product_name", products[i + 1]);
            product.addProperty("num", products[i + 2]);
            list.add(product);
        }
        type.add("product", list);
        synchronized (server().db) {
            return server().db.insert("card_types", type);
        }
    }

    /** A paid member sale on the card, as the sale area stores it. */
    private static void memberSale(String cardNo, String time) throws Exception {
        JsonObject sale = new JsonObject();
        sale.addProperty("merchant_id", "1");
        sale.addProperty("time", time);
        sale.addProperty("kind", "hy");
        sale.addProperty("doc_type", "1");
        sale.addProperty("card_no", cardNo);
        JsonArray lines = new JsonArray();
        lines.add(line("精致洗车", "30.00", "1", "0"));
        lines.add(line("玻璃水", "15.00", "2", "1"));
        sale.add("lines", lines);
        synchronized (server().db) {
            server().db.insert("sales", sale);
        }
    }

    /**
     * Builds one sale line; price, count and type are stored as strings exactly as given.
     */
    private static JsonObject line(String name, String price, String num, String type) {
        JsonObject line = new JsonObject();
        line.addProperty("product_name", name);
        line.addProperty("price", price);
        line.addProperty("num", num);
        line.addProperty("type", type);
        return line;
    }

    /** Fills the add form, picks the package and saves. */
    private static void issue(MemberCardAddNewActivity add, String typeId, String name, String sex, String mobile) throws Exception {
        awaitReplies();
        text(add, R.id.et_name, name);
        text(add, R.id.et_sex, sex);
        // The plate is filled only when empty, so a plate handed in by intent is kept.
        if (text(add, R.id.et_plate_numbers).isEmpty()) {
            text(add, R.id.et_plate_numbers, "浙A" + mobile.substring(6));
        }
        text(add, R.id.et_phone_num, mobile);
        // Tapping the tile's top part picks the package, whereas its button opens the package's
        // about screen.
        add.findViewById(R.id.ll_member_card_handle).findViewWithTag(typeId).findViewById(R.id.ll_member_card_item_top).performClick();
        add.findViewById(R.id.tvRight).performClick();
        // The wait lets the save's reply, with its toast and finish, arrive before the caller
        // asserts.
        awaitReplies();
    }

    /** Members list from the dashboard, filtered by mobile, 查看 → the card's detail. */
    private static MemberCardMessageActivity openCard(HomeRealActivity home, String mobile) throws Exception {
        home.findViewById(R.id.bt_vip_management).performClick();
        MemberCardActivity list = next(home, MemberCardActivity.class);
        awaitReplies();
        // Assumes the search leaves the card for this mobile first.
        text(list, R.id.et_searchinfo, mobile);
        rows(list, 1).get(0).findViewById(R.id.tv_see).performClick();
        MemberCardMessageActivity detail = next(list, MemberCardMessageActivity.class);
        awaitReplies();
        return detail;
    }

    /** The card list's rows, bound in order; there must be at least count. */
    private static List<View> rows(MemberCardActivity list, int count) {
        // The list's adapter is wrapped for header or footer views, so the inner adapter is
        // unwrapped to count and bind the data rows.
        ListView view = (ListView) list.findViewById(R.id.lv_query);
        android.widget.ListAdapter adapter = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
        assertTrue(adapter.getCount() >= count);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row for each
            // position.
            rows.add(adapter.getView(i, null, view));
        }
        return rows;
    }

    /** Names a new package, with a recharge of 600 and 60 given, sold at 500. */
    private static void fillPackage(MemberCardSetMealAddNewActivity add, String name) {
        // Recharge 600 with gift 60, then price 500, each entered through its own edit screen and
        // returned before the next opens.
        text(add, R.id.et_member_card_set_meal_name, name);
        MemberCardEditActivity edit = edit(add, R.id.ll_member_card_recharge);
        text(edit, R.id.et_member_Card_subject_name, "600");
        text(edit, R.id.et_member_card_times, "60");
        edit.findViewById(R.id.tv_member_card_times).performClick();
        returnTo(add, edit);
        edit = edit(add, R.id.ll_member_card_price);
        text(edit, R.id.et_member_card_times, "500");
        edit.findViewById(R.id.tv_member_card_times).performClick();
        returnTo(add, edit);
    }

    /**
     * Taps the row with the given id and returns the edit screen it started.
     */
    private static MemberCardEditActivity edit(Activity from, int id) {
        from.findViewById(id).performClick();
        return next(from, MemberCardEditActivity.class);
    }

    /** 添加项目: picks the product in the list dialog, gives the count and confirms. */
    private static void pick(Activity from, String product, String num) throws Exception {
        // The renew screen's add row has a different id from the package screens'.
        MemberCardEditActivity edit = edit(from, from instanceof MemberCardRenewActivity ? R.id.ll_member_card_add : R.id.ll_add_service);
        edit.findViewById(R.id.ll_member_card_subject_add).performClick();
        // The wait lets the product list arrive before the dialog is read.
        awaitReplies();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog item is found by the product's name, in the order the server listed the
        // products.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(product));
        text(edit, R.id.et_member_card_times, num);
        edit.findViewById(R.id.tv_member_card_times).performClick();
        returnTo(from, edit);
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void returnTo(Activity from, Activity child) {
        // Fails early if the child has not finished, then delivers its own starting intent, result
        // code and result data to the parent.
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Looks up the stored card by its mobile.
     */
    private static JsonObject card(String mobile) throws Exception {
        return server().db.find("cards", "mobile", mobile);
    }

    /**
     * Renders the items' "num" values as a list string; counts "7" and "2" become "[7, 2]".
     */
    private static String nums(JsonArray items) {
        List<String> nums = new ArrayList<>();
        for (JsonElement item : items) {
            nums.add(Db.str(item.getAsJsonObject(), "num"));
        }
        return nums.toString();
    }

    /**
     * Sets the text of the view with this id, which assumes the view is a TextView.
     */
    private static void text(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads that view's text as a plain string.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same read, scoped to a single list row or tile.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
