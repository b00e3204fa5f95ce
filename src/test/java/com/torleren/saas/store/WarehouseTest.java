/*
 * Robolectric tests that drive the warehouse screens the dashboard opens: stock-in, stock-out,
 * stocktake, document records and current stock. Each test logs in through SaasTesting, opens a
 * screen from the warehouse home, and works it as a user would: it types barcodes, fills fields,
 * clicks and answers dialogs. It then checks the views, the toasts and the rows the stub server
 * stored. Goods are seeded straight into the server's db with unique barcodes drawn from one
 * static counter. Every network reply is awaited before asserting, and again after each test.
 */
package com.torleren.saas.store;

import static com.torleren.saas.SaasTesting.awaitReplies;
import static com.torleren.saas.SaasTesting.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.torleren.saas.R;
import com.torleren.saas.SaasTesting;
import com.torleren.saas.model.RecordModel;
import com.torleren.saas.model.SearchDocket;
import com.torleren.saas.stub.Db;
import com.torleren.saas.ui.activity.ChoiceActivity;
import com.torleren.saas.ui.activity.HomeActivity;
import com.torleren.saas.ui.activity.QueryRecordAcitvity;
import com.torleren.saas.ui.activity.RecordActivity;
import com.torleren.saas.ui.activity.StorageActivity;
import com.torleren.saas.ui.activity.StorageInMessageActivtity;
import com.torleren.saas.ui.adapter.SortAdapter;
import com.torleren.saas.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The warehouse (W1–W6), from the dashboard's 仓库管理, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class WarehouseTest {
    private Activity dashboard;
    /**
     * Seeded from the clock modulo 10^9 so that barcodes differ between runs sharing one stub db.
     * It is pre-incremented on each use, so no two calls in a run get the same value.
     */
    private static long serial = System.currentTimeMillis() % 1_000_000_000L;

    /**
     * Runs after every test, including failed ones.
     */
    @After
    public void settle() throws Exception {
        SaasTesting.awaitReplies(); // the host drops the replies still queued when a test ends
    }

    @Test
    public void w1_warehouseHomeOpensEachEntry() throws Exception {
        HomeActivity home = warehouse();
        int[] tiles = {R.id.ll_storage, R.id.ll_out_storage, R.id.ll_check_storage,
                R.id.ll_storage_record, R.id.ll_out_storage_record, R.id.ll_check_storage_record};
        String[] titles = {"入库", "出库", "盘库", "入库记录", "出库记录", "商品库存"};
        // Order matters: indexes 0–2 must start StorageActivity, 3–4 RecordActivity and 5
        // QueryRecordAcitvity. For example, i = 4 expects RecordActivity with title 出库记录.
        // getNextStartedActivity consumes the queued intent, so each pass sees only its own click.
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(titles[i], intent.getStringExtra("title"));
            assertEquals(i < 3 ? StorageActivity.class.getName() : i < 5 ? RecordActivity.class.getName()
                    : QueryRecordAcitvity.class.getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void w2_stockInNewAndKnownGoodsEditRowAndSubmit() throws Exception {
        StorageActivity in = storage(R.id.ll_storage);
        // A new barcode is unknown to the stub db, so the lookup shows the failure panel and
        // copies the code into the second barcode field for manual entry.
        String fresh = barcode();
        type(in, fresh);
        assertEquals(View.VISIBLE, in.findViewById(R.id.rl_query_fail).getVisibility());
        assertEquals(fresh, text(in, R.id.et_bar_code_2));
        fill(in, R.id.et_name, "机油滤芯" + fresh, R.id.et_size, "个", R.id.et_price_in, "2.5", R.id.et_storage, "4");
        in.findViewById(R.id.tv_true).performClick();
        awaitReplies();
        assertEquals("机油滤芯" + fresh, text(row(in, 0), R.id.tv_item_name));
        assertEquals("本次共计入库：4 件", text(in, R.id.tv_store_in_2));

        // Seeded with stock 3, so the lookup takes the known-goods path and prefills the name and
        // current stock.
        String known = good("雨刮器", 3);
        type(in, known);
        assertEquals(View.VISIBLE, in.findViewById(R.id.rl_sweep_success).getVisibility());
        assertEquals("雨刮器" + known, text(in, R.id.et_name));
        assertEquals("3", text(in, R.id.et_storage_now));
        fill(in, R.id.et_price_in, "10", R.id.et_storage, "2");
        in.findViewById(R.id.tv_true).performClick();
        // The second confirm adds a second row, giving two categories.
        assertEquals("共计 2 个分类", text(in, R.id.tv_store_in_1));

        row(in, 0).performClick();
        StorageInMessageActivtity edit = next(in, StorageInMessageActivtity.class);
        assertEquals("4", text(edit, R.id.et_storage));
        // An empty quantity is tried before the empty price; only the second attempt's toast is
        // checked.
        fill(edit, R.id.et_storage, "");
        edit.findViewById(R.id.tv_finish).performClick();
        fill(edit, R.id.et_storage, "5", R.id.et_price_in, "");
        edit.findViewById(R.id.tv_finish).performClick();
        assertFalse(edit.isFinishing());
        assertEquals("请确定商品信息的完整", ShadowToast.getTextOfLatestToast());
        fill(edit, R.id.et_price_in, "2.5");
        edit.findViewById(R.id.tv_finish).performClick();
        // Robolectric does not deliver the editor's result by itself, so the test passes the
        // editor's result code and intent back to the list screen by hand.
        shadowOf(in).receiveResult(shadowOf(in).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("5", text(row(in, 1), R.id.tv_storage_in_num));
        // 7 = the edited 5 + the known goods' 2.
        assertEquals("本次共计入库：7 件", text(in, R.id.tv_store_in_2));

        in.findViewById(R.id.tv_continue).performClick();
        awaitReplies();
        assertEquals("入库成功", ShadowToast.getTextOfLatestToast());
        assertTrue(in.isFinishing());
        // Stored stock after submit: the new goods 0 + 5 = 5, and the known goods 3 + 2 = 5.
        assertEquals("5", Db.str(goods(fresh), "store"));
        assertEquals("5", Db.str(goods(known), "store"));
        JsonObject doc = document(text(in, R.id.tv_batch_num));
        assertEquals("in", Db.str(doc, "kind"));
        // 5 × 2.5 + 2 × 10 = 12.5 + 20 = 32.50.
        assertEquals("32.50", Db.str(doc, "total"));
    }

    @Test
    public void w2_scannedFrameReachesHandleDecode() throws Exception {
        StorageActivity in = storage(R.id.ll_storage);
        // Calling surfaceCreated directly makes the screen open the camera through CameraManager.
        // The private camera field is then read by reflection to get the Camera whose shadow can
        // inject a preview frame.
        in.surfaceCreated(((SurfaceView) in.findViewById(R.id.preview_view)).getHolder());
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        String code = "68" + String.format("%010d", ++serial); // 12 digits; the writer adds the check digit
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
        // The frame is decoded off the main thread, so this polls. startsWith is used because the
        // decoded text carries the check digit the writer appended.
        until(() -> text(in, R.id.et_bar_code_2).startsWith(code));
        assertEquals(View.VISIBLE, in.findViewById(R.id.rl_query_fail).getVisibility());
        // The scan's vibration lasts 200 ms.
        assertEquals(200L, shadowOf((Vibrator) in.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void w3_stockOutRemovesARowAndSubmits() throws Exception {
        String oil = good("机油", 10);
        String belt = good("皮带", 5);
        StorageActivity out = storage(R.id.ll_out_storage);
        type(out, oil);
        type(out, belt);
        // Looking up a barcode already listed adds no row and raises the duplicate toast.
        type(out, oil);
        assertEquals("该商品已经存在于目录中了", ShadowToast.getTextOfLatestToast());
        // Long-pressing row 1 (the belt) opens a dialog, and its negative button removes the row.
        // The belt's stored stock is then left at 5.
        row(out, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNegative).performClick();
        assertEquals("共计1 个分类", text(out, R.id.tv_store_out_2));
        out.findViewById(R.id.tv_store_out).performClick();
        // Submitting before any out price is set is refused.
        assertEquals("请先输入各个商品的出库单价", ShadowToast.getTextOfLatestToast());
        fill(row(out, 0), R.id.et_num_store, "3", R.id.et_price_out_num, "7.5");
        assertEquals("本次共计出库 3 件", text(out, R.id.tv_store_out_1));
        out.findViewById(R.id.tv_store_out).performClick();
        awaitReplies();
        assertEquals("出库成功", ShadowToast.getTextOfLatestToast());
        // 10 − 3 = 7 left. The total is 3 × 7.5 = 22.50, and the document holds one line, since
        // the removed row is not sent.
        assertEquals("7", Db.str(goods(oil), "store"));
        assertEquals("5", Db.str(goods(belt), "store"));
        JsonArray lines = document(text(out, R.id.tv_batch_num)).getAsJsonArray("lines");
        assertEquals(1, lines.size());
        assertEquals("7.5", Db.str(lines.get(0).getAsJsonObject(), "price"));
        assertEquals("22.50", Db.str(document(text(out, R.id.tv_batch_num)), "total"));
    }

    /** Left while a lookup's scan restart is due, stock-out keeps the camera closed; closed, it leaves no task behind. */
    @Test
    public void leftStockOutHoldsNoCameraNorTask() throws Exception {
        String oil = good("机油", 10);
        HomeActivity home = warehouse(R.id.ll_out_storage);
        // Set before the screen is built so that the scan beep the lookup plays has a 100 ms
        // duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Built with a controller rather than next() so that the test can drive pause, stop,
        // restart and destroy itself.
        ActivityController<StorageActivity> screen = Robolectric.buildActivity(StorageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        type(screen.get(), oil);
        screen.pause().stop(); // leave the app
        // Three seconds of virtual time lets any delayed scan restart fire while the screen is
        // stopped. The camera field must still be null afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        assertNull(field.get(CameraManager.get()));
        screen.restart().resume().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After destroy and another idle, a zero next-task time means nothing is left scheduled on
        // the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void w4_stocktakeSurplusAndShortfall() throws Exception {
        String plug = good("火花塞", 5);
        String pad = good("刹车片", 2);
        StorageActivity check = storage(R.id.ll_check_storage);
        type(check, plug);
        type(check, pad);
        fill(row(check, 0), R.id.et_check_num_store, "8");
        // Counted 8 against a stock of 5 gives a surplus of 3.
        assertEquals("盘盈3", text(row(check, 0), R.id.tv_storage_check));
        fill(row(check, 1), R.id.et_check_num_store, "1");
        assertEquals("盘亏-1", text(row(check, 1), R.id.tv_storage_check));
        fill(row(check, 1), R.id.et_check_num_store, "");
        // An emptied count is taken as 0, so the difference returns from −1 to −2.
        assertEquals("盘亏-2", text(row(check, 1), R.id.tv_storage_check));
        // 8 = the counted 8 plus the emptied 0.
        assertEquals("本次共计盘库 8 件", text(check, R.id.tv_store_check_2));
        check.findViewById(R.id.tv_store_check).performClick();
        awaitReplies();
        assertEquals("盘库成功", ShadowToast.getTextOfLatestToast());
        assertEquals("8", Db.str(goods(plug), "store"));
        // The stored stock becomes the counted values: 8, and 0 for the emptied count.
        assertEquals("0", Db.str(goods(pad), "store"));
        assertEquals("check", Db.str(document(text(check, R.id.tv_batch_num)), "kind"));
    }

    @Test
    public void w5_recordsByDateOpenADocument() throws Exception {
        String docNo = stockIn("轮胎", 4);
        RecordActivity records = records(R.id.ll_storage_record);
        ListView list = (ListView) records.findViewById(R.id.lv_query);
        assertTrue(docNos(list).contains(docNo));
        menu(records, R.id.tv_addproject);
        ((EditText) records.findViewById(R.id.et_searchinfo)).setText(docNo.substring(2));
        assertEquals(1, docNos(list).size());

        view(list, 0).findViewById(R.id.ll_stock_item).performClick();
        // The detail screen is built through a controller so that it can later be stopped and
        // resumed.
        ActivityController<ChoiceActivity> screen = Robolectric.buildActivity(ChoiceActivity.class,
                shadowOf(records).getNextStartedActivity()).setup();
        ChoiceActivity detail = screen.get();
        awaitReplies();
        assertEquals(docNo, text(detail, R.id.tv_stock_number));
        ListView lines = (ListView) detail.findViewById(R.id.lv_addstock_info);
        assertEquals(1, lines.getAdapter().getCount());
        assertTrue(text(view(lines, 0), R.id.tv_name).startsWith("轮胎"));
        assertEquals("+ 4", text(view(lines, 0), R.id.tv_now_store));
        screen.pause().stop().restart().resume(); // leave the app and come back
        awaitReplies();
        // Coming back must not append the lines a second time, so the count stays 1.
        assertEquals(1, lines.getAdapter().getCount());
    }

    @Test
    public void w5_searchByGoodsNameHighlightsIt() throws Exception {
        String docNo = stockIn("空调滤芯", 2);
        // The name is read from the stored document because good() appends the barcode to it.
        String name = Db.str(document(docNo).getAsJsonArray("lines").get(0).getAsJsonObject(), "product_name");
        RecordActivity records = records(R.id.ll_storage_record);
        menu(records, R.id.iv_removepoject);
        // Dropping two characters makes this a partial match. The one BackgroundColorSpan must
        // cover exactly this substring.
        String part = name.substring(2);
        ((EditText) records.findViewById(R.id.et_searchinfo)).setText(part);
        records.findViewById(R.id.iv_startsearch).performClick();
        awaitReplies();
        ListView list = (ListView) records.findViewById(R.id.lv_query);
        View row = view(list, 0);
        assertEquals(docNo, text(row, R.id.tv_stock_number));
        Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.tv_name)).getText();
        BackgroundColorSpan[] spans = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(part, shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());
        assertEquals("2", text(row, R.id.tv_now_store));
    }

    @Test
    public void w6_currentStockSortedAndFiltered() throws Exception {
        // The barcode string serves only as a unique suffix, so the filter returns these three
        // goods alone.
        String tag = barcode();
        good("轮毂" + tag, 1);
        good("扳手" + tag, 7);
        good("安全锤" + tag, 2);
        QueryRecordAcitvity stock = next(warehouse(R.id.ll_check_storage_record), QueryRecordAcitvity.class);
        awaitReplies();
        ListView list = (ListView) stock.findViewById(R.id.sortlist);
        // The adapter is set only after the server's reply is handled, so this polls until it
        // exists.
        until(() -> list.getAdapter() != null);
        ((EditText) stock.findViewById(R.id.filter_edit)).setText(tag);
        List<RecordModel> shown = ((SortAdapter) list.getAdapter()).getList();
        assertEquals(3, shown.size());
        // The expected order is 安全锤, 扳手, 轮毂, with 扳手 filed under letter B. view(list, 1) is the
        // same goods, showing its seeded stock 7.
        assertTrue(shown.get(0).getName().startsWith("安全锤"));
        assertTrue(shown.get(1).getName().startsWith("扳手"));
        assertEquals("B", shown.get(1).getSortLetters());
        assertEquals("7", text(view(list, 1), R.id.tv_now_store));
        assertTrue(shown.get(2).getName().startsWith("轮毂"));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void stockInAsksForCompleteGoodsAndAListBeforeSubmitting() throws Exception {
        StorageActivity in = storage(R.id.ll_storage);
        // Submitting an empty list is refused before any goods is added.
        in.findViewById(R.id.tv_continue).performClick();
        assertEquals("请先确定入库商品", ShadowToast.getTextOfLatestToast());
        type(in, barcode());
        // The unit field et_size is left blank, so confirming is refused as incomplete.
        fill(in, R.id.et_name, "刹车油", R.id.et_price_in, "30", R.id.et_storage, "1");
        in.findViewById(R.id.tv_true).performClick();
        assertEquals("请确定商品信息的完整", ShadowToast.getTextOfLatestToast());
        in.findViewById(R.id.ivLeft).performClick();
        // In this dialog the positive button keeps the screen open and the negative one closes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertTrue(!in.isFinishing());
        in.findViewById(R.id.ivLeft).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNegative).performClick();
        assertTrue(in.isFinishing());
    }

    @Test
    public void unknownBarcodeAddsNoOutRowAndEmptyListsAreRefused() throws Exception {
        StorageActivity out = storage(R.id.ll_out_storage);
        type(out, barcode());
        // An unknown barcode adds no stock-out row.
        assertEquals(0, ((android.view.ViewGroup) out.findViewById(R.id.ll_item_list)).getChildCount());
        out.findViewById(R.id.tv_store_out).performClick();
        assertEquals("请先选择出库商品", ShadowToast.getTextOfLatestToast());
        StorageActivity check = storage(R.id.ll_check_storage);
        check.findViewById(R.id.tv_store_check).performClick();
        assertEquals("请先选择盘库商品", ShadowToast.getTextOfLatestToast());
        // With an empty list, back closes the stocktake screen without a dialog.
        check.findViewById(R.id.ivLeft).performClick();
        assertTrue(check.isFinishing());
    }

    // ---- helpers ----

    private HomeActivity warehouse() throws Exception {
        // JUnit builds a new instance per test, so this logs in once per test and reuses the
        // dashboard within that test.
        if (dashboard == null) {
            dashboard = SaasTesting.login();
        }
        dashboard.findViewById(R.id.bt_warehouse_management).performClick();
        return next(dashboard, HomeActivity.class);
    }

    private HomeActivity warehouse(int tile) throws Exception {
        // Returns the home screen after the click, so that callers can take the activity the tile
        // started.
        HomeActivity home = warehouse();
        home.findViewById(tile).performClick();
        return home;
    }

    /** The host plays the scan's beep as a 0.1 s sound. */
    private StorageActivity storage(int tile) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The media provider is set before the screen is built, so its beep gets a duration.
        return next(warehouse(tile), StorageActivity.class);
    }

    private RecordActivity records(int tile) throws Exception {
        RecordActivity records = next(warehouse(tile), RecordActivity.class);
        // The record list loads from the server, so its reply is awaited before returning.
        awaitReplies();
        return records;
    }

    /** Opens the title bar's 更多 menu (ResSearchPopWindow) and picks an entry. */
    private static void menu(RecordActivity records, int entry) {
        records.findViewById(R.id.tvRight).performClick();
        shadowOf(records.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /** Types a barcode by hand and looks it up. */
    private static void type(StorageActivity screen, String code) throws Exception {
        // Switches to manual entry, sets the code, confirms, and waits for the lookup reply. A
        // test can therefore assert on the result right after calling this.
        screen.findViewById(R.id.tv_edit_cord).performClick();
        ((EditText) screen.findViewById(R.id.et_bar_code)).setText(code);
        screen.findViewById(R.id.tv_ok).performClick();
        awaitReplies();
    }

    private static void fill(Object in, Object... idsAndTexts) {
        // Arguments come in id and text pairs, so an odd count throws on the last id. An empty
        // text clears the field.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            // Takes an activity's decor view or a row view as the root, so screen fields and
            // list-row fields share one helper.
            View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
            ((EditText) root.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static String text(Object in, int id) {
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(StorageActivity screen, int i) {
        // Rows are the direct children of ll_item_list.
        return ((android.view.ViewGroup) screen.findViewById(R.id.ll_item_list)).getChildAt(i);
    }

    private static View view(ListView list, int i) {
        ListAdapter adapter = list.getAdapter();
        // list.getAdapter() counts header views as positions, so i is shifted past them. For
        // example, with one header, row 0 is position 1.
        int skip = list.getHeaderViewsCount();
        // A null convertView makes the adapter build a fresh, unattached view for reading.
        return adapter.getView(i + skip, null, list);
    }

    private static List<String> docNos(ListView list) {
        List<String> nos = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items of any other type are skipped, so only document entries are counted.
            if (list.getAdapter().getItem(i) instanceof SearchDocket) {
                nos.add(((SearchDocket) list.getAdapter().getItem(i)).getDocket().getDoc_no());
            }
        }
        return nos;
    }

    private static String barcode() {
        // 2 + 11 digits = 13 characters. For example, serial 123 gives 6900000000123.
        return "69" + String.format("%011d", ++serial);
    }

    /** A goods of the seeded merchant named name + its barcode; returns the barcode. */
    private static String good(String name, int store) throws Exception {
        String code = barcode();
        // Stored in the field names and string values the stub server's goods table uses.
        JsonObject good = new JsonObject();
        good.addProperty("merchant_id", "1");
        good.addProperty("barcode", code);
        good.addProperty("name", name + code);
        good.addProperty("format", "个");
        good.addProperty("store", String.valueOf(store));
        good.addProperty("input_price", "1");
        good.addProperty("sale_price", "2");
        // The insert holds the db's lock, so it does not interleave with other code synchronized
        // on it.
        synchronized (SaasTesting.server().db) {
            SaasTesting.server().db.insert("goods", good);
        }
        return code;
    }

    private static JsonObject goods(String code) throws Exception {
        return SaasTesting.server().db.find("goods", "barcode", code);
    }

    private static JsonObject document(String docNo) throws Exception {
        return SaasTesting.server().db.find("sales", "doc_no", docNo);
    }

    /**
     * Stocks a new goods in through the app; returns the document's number. The number is the second
     * the screen opened in, which the record search matches on, so the screen opens on a second that
     * no earlier test's document holds.
     */
    private String stockIn(String name, int num) throws Exception {
        // Sleeps to the next whole second. For example, at 12.234 s it sleeps 766 ms and wakes at
        // 13.000 s.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        StorageActivity in = storage(R.id.ll_storage);
        // Seeded with stock 0, so the lookup takes the known-goods path and only price and
        // quantity need filling.
        type(in, good(name, 0));
        fill(in, R.id.et_price_in, "3", R.id.et_storage, String.valueOf(num));
        in.findViewById(R.id.tv_true).performClick();
        // Confirm adds the row, then continue submits. The batch number stays shown afterwards and
        // is read back.
        in.findViewById(R.id.tv_continue).performClick();
        awaitReplies();
        return text(in, R.id.tv_batch_num);
    }

    private static void until(Callable<Boolean> done) throws Exception {
        // Polls for up to 10 s of wall time, and fails with "timed out" past that.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs pending main-looper tasks and awaits server replies before checking
            // again.
            shadowOf(Looper.getMainLooper()).idle();
            awaitReplies();
            Thread.sleep(10);
        }
    }

    /** A camera preview frame (NV21, landscape as the sensor gives it) showing the EAN-13 code upright. */
    private static byte[] frame(String code, int width, int height) throws Exception {
        // The upright image is height wide by width tall, so the bars get width height × 3/4 and
        // height width / 3. A 640×480 preview gives 360 × 213.
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, height * 3 / 4, width / 3);
        // NV21 needs width × height luma bytes plus half that for chroma: 640 × 480 × 3/2 =
        // 460800. Everything is filled light (200), and bars are written into the luma plane as
        // 10.
        byte[] yuv = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(yuv, (byte) 200);
        // Centres the bars in the upright image. For 640×480, left = (480 − 360) / 2 = 60 and top
        // = (640 − 213) / 2 = 213.
        int left = (height - bars.getWidth()) / 2;
        int top = (width - bars.getHeight()) / 2;
        for (int row = 0; row < bars.getHeight(); row++) {
            for (int col = 0; col < bars.getWidth(); col++) {
                // Only dark modules are written; the rest stays light.
                if (bars.get(col, row)) {
                    // upright (col', row') is sensor (x = row', y = height - 1 - col')
                    yuv[(height - 1 - (left + col)) * width + top + row] = 10;
                }
            }
        }
        return yuv;
    }
}
