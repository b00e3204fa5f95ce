/*
 * Runs one of three stock flows on a single screen, chosen by the "title" extra: 入库, 出库 or 盘库. A
 * barcode comes from the camera decoder through handleDecode, or is typed and confirmed with
 * tv_ok. It then goes to loadDataIn or loadDataOutOrCheck, each of which posts a signed request
 * and handles the reply in onAnalysis. For 出库 and 盘库, each goods looked up becomes an entry in
 * listStoreOut and an editable row from addView, and submitOutOrCheck sends them. For 入库, the
 * lookup fills a form, tv_true merges it into listStorageIn, refreshList redraws the rows and
 * submitIn sends the batch. The camera opens in onResume or surfaceCreated and closes in onPause,
 * and restartSweep resumes decoding after each lookup.
 */
package com.torleren.saas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.StorageInModel;
import com.torleren.saas.model.StorageInParameterModel;
import com.torleren.saas.model.StoreOutModel;
import com.torleren.saas.model.StoreOutParameterModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.views.TitleBar;
import com.torleren.saas.ui.views.dialog.DefinitionDialog;
import com.torleren.saas.utils.FileUtils;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;
import com.torleren.saas.zxing.camera.CameraManager;
import com.torleren.saas.zxing.decoding.CaptureActivityHandler;
import com.torleren.saas.zxing.decoding.InactivityTimer;
import com.torleren.saas.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
    /**
     * The flow selector read from the intent. Every switch and equals check compares it with 入库,
     * 出库 or 盘库.
     */
    private String title;
    /**
     * Read again from PrefUtil before each request, so every call sends the current session id.
     */
    private UserModel mUserModel;
    private TextView tv_batch_type;
    /**
     * Bottom bars for 出库, 入库 and 盘库. initView shows the one that matches the title, and the
     * inbound form hides all three while it is open.
     */
    private LinearLayout ll_store_out, ll_store_in, ll_store_check;
    private TextView tv_batch_num, tv_true, tv_batch_num2;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Sub-panels of the scan area, switched so one shows at a time: typed-code entry, the
     * new-goods form, the existing-goods form and the camera view.
     */
    private RelativeLayout rl_enter_code, rl_query_fail, rl_sweep_success, rl_sweep;
    /**
     * Volume for both channels of the beep, on MediaPlayer's 0.0 to 1.0 scale.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Vibration length in milliseconds for each decoded code.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Handed to CaptureActivityHandler whenever initCamera creates one. onResume sets it back to
     * null.
     */
    private Vector<BarcodeFormat> decodeFormats;

    /**
     * Handed to CaptureActivityHandler together with decodeFormats. onResume also sets it back to
     * null.
     */
    private String characterSet;
    /**
     * et_bar_code holds a typed barcode. The remaining fields make up the inbound form that
     * loadDataIn fills and tv_true reads.
     */
    private EditText et_bar_code, et_bar_code_2, et_name, et_size, et_price_in, et_price_out,
            et_storage_now, et_storage;
    private ScrollView sv_list_item;
    private LinearLayout ll_item_list, ll_message, ll_list;
    private TextView tv_edit_cord, tv_light, tv_fail_sweep_again, tv_success_sweep_again;

    /**
     * Shows the running 出库 quantity total. Every quantity change and every row removal rewrites
     * it.
     */
    public static TextView tv_store_out_1;
    private TextView tv_store_out_2, tv_store_out, tv_sweep;
    private TextView tv_store_check_1, tv_store_check, tv_store_check_2;
    private TextView tv_tip;
    private TextView tv_store_in_1, tv_store_in_2;
    private TextView tv_ok;
    private TextView tv_continue;
    /**
     * The goods from the last lookup that found an existing record. tv_true reads its good_id when
     * goodsState is 0.
     */
    private StorageInModel mStorageInModel;
    /**
     * Built once in onCreate. It is shown in tv_batch_num and sent from there as doc_no.
     */
    private String batchCode;
    /**
     * The entry most recently appended to listStoreOut.
     */
    private StoreOutParameterModel storeOutParameterModel;
    /**
     * Outbound or count entries. Position i belongs to the i-th row that addView built, and a
     * removed row leaves null at its position.
     */
    private ArrayList<StoreOutParameterModel> listStoreOut = new ArrayList<>();
    /**
     * Inbound entries. tv_true merges existing goods by good_id, and new goods are appended once
     * INSERTSTORE returns their id.
     */
    private ArrayList<StorageInParameterModel> listStorageIn = new ArrayList<>();
    private boolean isfinish = false;
    private boolean inboundPending = false;
    /**
     * Starts at -1 and is raised just before each append to listStoreOut, so after the append it
     * names the new entry's position.
     */
    private int index = -1;
    /**
     * Set by loadDataIn: 0 when the lookup found an existing goods, 1 when the goods still has to
     * be created.
     */
    private int goodsState = 0;
    /**
     * Created by initCamera after the driver opens, and set to null in onPause. restartSweep
     * restarts decoding only while it is non-null.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. onResume uses it to decide between
     * opening the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface;
    /**
     * handleDecode notifies it of each decode, and onDestroy shuts it down.
     */
    private InactivityTimer inactivityTimer;
    /**
     * Stays null when beeping is off or the sound failed to load, and playBeepSoundAndVibrate then
     * plays nothing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * onResume recomputes it each time: true only while the ringer mode is normal.
     */
    private boolean playBeep;
    private boolean vibrate;
    /** True between onPause and onResume; restartSweep then leaves the camera closed. */
    private boolean paused;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be read first, because the title bar labels, the batch prefix and
        // initView all branch on it.
        title = this.getIntent().getStringExtra("title");
        // The left icon leaves the screen. The right text opens the history for the current flow.
        getTitleBar().setTitle(title).setOnClickListener(TitleBar.TITLEBAR_LEFT_IMAGEVIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving is silent only when listStoreOut is empty and no inbound lookup is pending.
                // listStoreOut.size() also counts removed placeholders, so removing every row still
                // brings up the prompt.
                if (!(listStoreOut.size() == 0 && !inboundPending)) {
                    new DefinitionDialog(StorageActivity.this,
                            R.string.dialog_title_prompt,"确定放弃本次操作？",
                            new DefinitionDialog.OnChoisenListener() {
                                @Override
                                public void onResult(boolean isChoise) {
                                    if (isChoise) {
                                        finish();
                                    }
                                }
                            }).show();
                } else {
                    finish();
                }
            }
        }).setRightTextViewRes("入库".equals(title) ? "入库历史" : ("出库".equals(title) ? "出库历史" : ("盘库".equals(title) ? "盘库历史" : "")))
                .setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 入库 and 出库 open RecordActivity and 盘库 opens QueryRecordAcitvity. The
                        // extras carry, for example, "出库记录" as title, and action 1 for 入库 or 2 for
                        // any other title.
                        startActivity(new Intent(StorageActivity.this, ("入库".equals(title) || "出库".equals(title)) ?
                                RecordActivity.class : QueryRecordAcitvity.class)
                            .putExtra("title",
                                    title + "记录")
                            .putExtra("action", "入库".equals(title) ? 1 : 2));
                    }
                });
        // Prefix RK for 入库, CK for 出库, and PK for anything else. This must come before initView,
        // which shows batchCode.
        batchCode = getBatchCode("入库".equals(title) ? "RK" : ("出库".equals(title) ? "CK" : "PK"));
        // The camera manager is set up before initView, because initView hands CameraManager.get()
        // to the viewfinder.
        CameraManager.init(getApplication());
        initView();
        // No surface exists yet, so onResume registers the callback and surfaceCreated opens the
        // camera.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so restartSweep can open the camera again once the screen is back.
        paused = false;
        surfaceHolder = surfaceView.getHolder();
        // When the surface survived the pause, the camera can open at once. Otherwise
        // surfaceCreated opens it after the callback is registered.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Older Android versions required this surface type for a camera preview. Newer
            // versions set it automatically and ignore the call.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        // A silent or vibrate-only ringer turns the beep off. Vibration is still switched on
        // below.
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Creates the player only if beeping is on and no player exists yet, so repeated resumes
        // reuse one player.
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before the teardown, so a lookup reply or delayed restart that arrives after this
        // point leaves the camera closed.
        paused = true;
        if (handler != null) {
            // The decode handler is stopped and dropped, so getHandler returns null and the next
            // initCamera builds a fresh one.
            handler.quitSynchronously();
            handler = null;
        }
        // Releases the camera while the screen is not in front. onResume or surfaceCreated reopens
        // it.
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // Removing the task is needed because it reschedules itself every 2500 ms and would
        // otherwise keep running.
        inactivityTimer.shutdown();
        sweepHandler.removeCallbacks(task);
        super.onDestroy();
    }

    /**
     * Handles one decoded barcode. It gives feedback (timer activity, beep, vibration), saves the
     * barcode bitmap through FileUtils, then sends the text to the lookup for the current flow.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        FileUtils.saveBitmap(barcode);
        String result = rawResult.getText();
        // Empty decoded text only shows a "扫描失败" toast. No lookup is made and no restart is
        // scheduled here.
        if (result.equals("")) {
            ToastUtil.showShortToast(this, "扫描失败");
        } else {
            switch (title) {
                //入库
                case "入库":
                    // After starting an inbound lookup, the barcode and current-stock fields
                    // become non-focusable, so the user cannot edit the values the reply fills in.
                    loadDataIn(result);
                    et_bar_code_2.setFocusable(false);
                    et_storage_now.setFocusable(false);
                    break;
                case "出库":
                    // 出库 and 盘库 share one lookup. The title decides later which columns and totals
                    // are shown.
                    loadDataOutOrCheck(result);
                    break;
                case "盘库":
                    loadDataOutOrCheck(result);
                    break;
            }
        } // end else
    }

    /**
     * Looks up a barcode with GETOUTGOODINFO. On success it appends a new entry and row unless the
     * same good_id is already listed, and on any reply it schedules restartSweep.
     */
    private void loadDataOutOrCheck(String code) {
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", mUserModel.getSession_id());
        params.put("barcode", code);
        // The sign is computed over session_id and barcode before it is added, so it never covers
        // itself. Every request in this class follows the same order.
        String sign = SecretGenerator.getSecretKey(params);
        params.put("sign", sign);
        VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.GETOUTGOODINFO, params,
                new RequestListenerInfo(this) {
                    @Override
                    protected void onAnalysis(JSONObject jsonObject, boolean isSuccess) {
                        if (isSuccess) {
                            // The first successful lookup swaps the empty tip for the scrolling
                            // row list.
                            sv_list_item.setVisibility(View.VISIBLE);
                            tv_tip.setVisibility(View.GONE);
                            String data = null;
                            try {
                                // Each field read below parses this same data string again with
                                // Gson.
                                data = jsonObject.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Stays true unless a non-null entry has the returned good_id.
                            boolean isbeing = true;
                            // An empty listStoreOut skips the duplicate check and appends at once. A list
                            // with only null placeholders still takes the checking branch, but
                            // nothing in it can match.
                            if (listStoreOut.size() > 0) {
                                // Example: listStoreOut holds [A, null, B] and B is scanned again.
                                // The entry for B sets isbeing to false, nothing is appended, and
                                // a toast says the goods is already listed.
                                for (StoreOutParameterModel model : listStoreOut) {
                                    if (model != null && !VolleyRequest.getGsonInstance().fromJson(data, StoreOutModel.class).getGood_id().equals(model.getGood_id())) {
                                        continue;
                                    }
                                    if (model != null && VolleyRequest.getGsonInstance().fromJson(data, StoreOutModel.class).getGood_id().equals(model.getGood_id())) {
                                        isbeing = false;
                                    }
                                }
                                if (isbeing) {
                                    storeOutParameterModel = new StoreOutParameterModel();
                                    storeOutParameterModel.setGood_id(VolleyRequest.getGsonInstance().fromJson(data, StoreOutModel.class).getGood_id());
                                    storeOutParameterModel.setName(VolleyRequest.getGsonInstance().fromJson(data, StoreOutModel.class).getName());
                                    // A new entry starts with quantity "0", which keeps
                                    // Integer.parseInt in the totals working before anything is
                                    // typed.
                                    storeOutParameterModel.setNum("0");
                                    // index always equals listStoreOut.size() - 1 after the add, so it is
                                    // the position of the new entry. addView uses it as the row's
                                    // fixed slot and tag.
                                    index++;
                                    listStoreOut.add(storeOutParameterModel);
                                    // The category count skips null placeholders. This can be
                                    // lower than listStoreOut.size() once rows have been removed.
                                    int number = 0;
                                    for (StoreOutParameterModel value : listStoreOut) {
                                        if (value != null) {
                                            number++;
                                        }
                                    }
                                    // 出库 writes the count to tv_store_out_2, and any other title
                                    // writes it to tv_store_check_1.
                                    if (title.equals("出库")) {
                                        tv_store_out_2.setText("共计 " + number + " 个分类");
                                    } else {
                                        tv_store_check_1.setText("共计 " + number + " 个分类");
                                    }
                                    // The row is built from the server record, so its barcode,
                                    // name and current stock come from the reply rather than from
                                    // the entry.
                                    addView(VolleyRequest.getGsonInstance().fromJson(data, StoreOutModel.class), index);
                                } else {
                                    ToastUtil.showShortToast(StorageActivity.this, "该商品已经存在于目录中了");
                                }
                            } else {
                                // First entry of the session: the same append as above, without
                                // the duplicate scan.
                                storeOutParameterModel = new StoreOutParameterModel();
                                storeOutParameterModel.setGood_id(VolleyRequest.getGsonInstance().fromJson(data, StoreOutModel.class).getGood_id());
                                storeOutParameterModel.setName(VolleyRequest.getGsonInstance().fromJson(data, StoreOutModel.class).getName());
                                storeOutParameterModel.setNum("0");
                                index++;
                                listStoreOut.add(storeOutParameterModel);
                                int number = 0;
                                for (StoreOutParameterModel value : listStoreOut) {
                                    if (value != null) {
                                        number++;
                                    }
                                }
                                if (title.equals("出库")) {
                                    tv_store_out_2.setText("共计" + number + " 个分类");
                                } else {
                                    tv_store_check_1.setText("共计 " + number + " 个分类");
                                }
                                addView(VolleyRequest.getGsonInstance().fromJson(data, StoreOutModel.class), index);
                            }
                            // Decoding resumes 2 s after a successful lookup and 5 s after a
                            // failed one. restartSweep ignores the call if the screen was left in
                            // the meantime.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    restartSweep();
                                }
                            }, 2000);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    restartSweep();
                                }
                            },5000);
                        }
                    }
                }
        );
    }

    /**
     * Row `position` stays tied to that listStoreOut position for its whole life. Which fields are visible
     * depends on the title: 出库 shows the out price and quantity, while 盘库 shows the count and the
     * difference.
     */
    public void addView(final StoreOutModel model, final int position) {
        // Inflated without a parent, so the layout params are set explicitly before the row is
        // added to ll_item_list.
        View view = LayoutInflater.from(this).inflate(R.layout.item_store_list, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 1 px top margin separates consecutive rows.
        lp.setMargins(0, 1, 0, 0);
        view.setLayoutParams(lp);
        ll_item_list.addView(view, lp);
        // A long press asks for confirmation before removing the row. Returning false reports the
        // long click as not consumed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                new DefinitionDialog(StorageActivity.this, R.string.dialog_title, "确定将商品移出列表么？",
                        new DefinitionDialog.OnChoisenListener() {
                            @Override
                            public void onResult(boolean isChoise) {
                                if (isChoise) {
                                    // Removed rows are set to null instead of taken out of listStoreOut.
                                    // Every row captured its `position` when it was built and
                                    // uses it for listStoreOut.get(position) and for its EditText tags. Shifting
                                    // the list would point later rows at the wrong goods.
                                    listStoreOut.remove(position);
                                    listStoreOut.add(position, null);
                                    ll_item_list.removeView(v);
                                    // Counts only the rows still present. For example, 3 goods
                                    // scanned and 1 removed leaves listStoreOut.size() at 3 but shows
                                    // "共计2 个分类".
                                    int number = 0;
                                    for (StoreOutParameterModel value : listStoreOut) {
                                        if (value != null) {
                                            number++;
                                        }
                                    }
                                    // The totals are recomputed after removal. Example for 出库:
                                    // rows with quantities "2", "3" and "4", with the "3" row
                                    // removed, show "本次共计出库 6 件".
                                    if (title.equals("出库")) {
                                        tv_store_out_2.setText("共计" + number + " 个分类");
                                        //本次出库共计
                                        int num = 0;
                                        for (int i = 0; i < listStoreOut.size(); i++) {
                                            if (listStoreOut.get(i) != null) {
                                                // Quantities are stored as strings, but every entry
                                                // starts at "0" and the watchers store either a
                                                // trimmed value or "0".
                                                num += Integer.parseInt(listStoreOut.get(i).getNum());
                                            }
                                        }
                                        tv_store_out_1.setText("本次共计出库 " + num + " 件");
                                    } else {
                                        tv_store_check_1.setText("共计 " + number + " 个分类");
                                        int num = 0;
                                        for (int i = 0; i < listStoreOut.size(); i++) {
                                            if (listStoreOut.get(i) != null) {
                                                num += Integer.parseInt(listStoreOut.get(i).getNum());
                                            }
                                        }
                                        tv_store_check_2.setText("本次共计盘库 " + num + " 件");
                                    }

                                }
                            }
                        }
                ).show();
                return false;
            }
        });
        // Outbound and count rows hide the barcode line, although its text is still filled in
        // below.
        LinearLayout ll_bar_code = (LinearLayout) view.findViewById(R.id.ll_bar_code);
        ll_bar_code.setVisibility(View.GONE);
        TextView tv_bar_code_store = (TextView) view.findViewById(R.id.tv_bar_code_store);
        TextView tv_name_store = (TextView) view.findViewById(R.id.tv_name_store);
        TextView tv_system_store = (TextView) view.findViewById(R.id.tv_system_store);
        TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
        TextView tv_store_num_store = (TextView) view.findViewById(R.id.tv_store_num_store);
        TextView tv_price_out = (TextView) view.findViewById(R.id.tv_price_out);
        final EditText et_price_out_num = (EditText) view.findViewById(R.id.et_price_out_num);
        final EditText et_check_num_store = (EditText) view.findViewById(R.id.et_check_num_store);
        final EditText et_num_store = (EditText) view.findViewById(R.id.et_num_store);
        final TextView tv_storage_check = (TextView) view.findViewById(R.id.tv_storage_check);
        // 出库 keeps the price and quantity fields. Any other title keeps the counted quantity and
        // the difference label.
        if (title.equals("出库")) {
            tv_count.setVisibility(View.GONE);
            et_check_num_store.setVisibility(View.GONE);
            tv_storage_check.setVisibility(View.GONE);
        } else {
            tv_price_out.setVisibility(View.GONE);
            et_price_out_num.setVisibility(View.GONE);
            et_num_store.setVisibility(View.GONE);
        }
        // Tags carry the listStoreOut position so the watchers can find the entry from the field.
        et_num_store.setTag(position);
        et_check_num_store.setTag(position);
        tv_bar_code_store.setText(model.getBarcode());
        tv_name_store.setText(model.getName());
        // The current stock from the server is shown as given. 盘库 also uses it as the baseline for
        // the difference.
        tv_store_num_store.setText(model.getNow_store());
        // The "0" hint is cleared while the field has focus and put back when focus leaves.
        et_num_store.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_num_store.setHint("");
                } else {
                    et_num_store.setHint("0");
                }
            }
        });
        et_price_out_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_price_out_num.setHint("");
                } else {
                    et_price_out_num.setHint("0");
                }
            }
        });
        et_price_out_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The price is stored untrimmed on every edit. The 出库 submit check trims it only
                // to reject blank values.
                listStoreOut.get(position).setOut_price(et_price_out_num.getText().toString());
            }
        });
        // The counted-quantity watcher is attached only for 盘库, which is the only title that shows
        // that field.
        if (title.equals("盘库")) {
            et_check_num_store.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!et_check_num_store.getText().toString().trim().isEmpty()) {
                        if (title.equals("盘库")) {
                            // Counted minus current stock. With now_store "10", a count of "7"
                            // gives -3 and shows "盘亏-3"; a count of "12" shows "盘盈2"; an equal
                            // count shows "盘盈0".
                            int difference = Integer.parseInt(et_check_num_store.getText().toString().trim()) - Integer.parseInt(model.getNow_store());
                            if (difference < 0) {
                                tv_storage_check.setText("盘亏" + difference);
                            } else {
                                tv_storage_check.setText("盘盈" + difference);
                            }
                        }
                        // The tag holds the same listStoreOut position as `position`.
                        listStoreOut.get((Integer) et_check_num_store.getTag()).setNum(et_check_num_store.getText().toString().trim());
                    } else {
                        // A cleared field counts as 0. With now_store "10" the label shows
                        // "盘亏-10"; with "0" it shows "盘盈0".
                        listStoreOut.get((Integer) et_check_num_store.getTag()).setNum("0");
                        if (title.equals("盘库")) {
                            int difference = -Integer.parseInt(model.getNow_store());
                            if (difference < 0) {
                                tv_storage_check.setText("盘亏" + difference);
                            } else {
                                tv_storage_check.setText("盘盈" + difference);
                            }
                        }
                    }
                    if (title.equals("出库")) {
                        //本次出库共计
                        int num = 0;
                        for (int i = 0; i < listStoreOut.size(); i++) {
                            if (listStoreOut.get(i) != null) {
                                num += Integer.parseInt(listStoreOut.get(i).getNum());
                            }
                        }
                        tv_store_out_1.setText("本次共计出库 " + num + " 件");
                    }
                    if (title.equals("盘库")) {
                        // The 盘库 total adds up the counted quantities of every row still present.
                        int num = 0;
                        for (int i = 0; i < listStoreOut.size(); i++) {
                            if (listStoreOut.get(i) != null) {
                                num += Integer.parseInt(listStoreOut.get(i).getNum());
                            }
                        }
                        tv_store_check_2.setText("本次共计盘库 " + num + " 件");
                    }
                }
            });
        }
        if (title.equals("出库")) {
            // The quantity watcher is attached only for 出库, where the quantity field is visible.
            et_num_store.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A blank field stores "0", so the totals below and the later submit always
                    // parse a number.
                    if (!et_num_store.getText().toString().trim().isEmpty()) {
                        listStoreOut.get((Integer) et_num_store.getTag()).setNum(et_num_store.getText().toString().trim());
                    } else {
                        listStoreOut.get((Integer) et_num_store.getTag()).setNum("0");
                    }
                    if (title.equals("出库")) {
                        //本次出库共计
                        int num = 0;
                        for (int i = 0; i < listStoreOut.size(); i++) {
                            if (listStoreOut.get(i) != null) {
                                num += Integer.parseInt(listStoreOut.get(i).getNum());
                            }
                        }
                        tv_store_out_1.setText("本次共计出库 " + num + " 件");
                    }
                    if (title.equals("盘库")) {
                        int num = 0;
                        for (int i = 0; i < listStoreOut.size(); i++) {
                            if (listStoreOut.get(i) != null) {
                                num += Integer.parseInt(listStoreOut.get(i).getNum());
                            }
                        }
                        tv_store_check_2.setText("本次共计盘库 " + num + " 件");
                    }
                }
            });
        }
    }

    /**
     * Sends the outbound or count batch. It collects the entries still present into "data", adds
     * doc_price for 出库 and doc_no for both, signs everything, and posts to OUTPUTSTORE or
     * RESETSTORE.
     */
    private void submitOutOrCheck() {
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", mUserModel.getSession_id());
        StringBuilder sb = new StringBuilder();
        // Builds the array by hand. One entry looks like
        // {"good_id":"7","name":"A","num":"2","price":"3.5"}, where "price" appears only for 出库
        // and every value is a quoted string; the name is escaped by JSONObject.quote.
        sb.append("[");
        for (int i = 0; i < listStoreOut.size(); i++) {
            if (listStoreOut.get(i) != null) {
                // Only the entry at the last list position is written without a trailing comma.
                // Example: [A, null] first gives "[{A},", which the trim below turns into "[{A}]";
                // [null, null] gives "[]".
                if (i == listStoreOut.size() - 1) {
                    sb.append(
                            "{" +
                                    "\"good_id\":\"" + listStoreOut.get(i).getGood_id() + "\"," +
                                    "\"name\":" + JSONObject.quote(listStoreOut.get(i).getName()) + "," +
                                    "\"num\":\"" + listStoreOut.get(i).getNum()
                                    + (title.equals("出库") ? "\",\"price\":\"" + listStoreOut.get(i).getOut_price() : "")
                                    + "\"" +
                                    "}"
                    );
                } else {
                    sb.append(
                            "{" +
                                    "\"good_id\":\"" + listStoreOut.get(i).getGood_id() + "\"," +
                                    "\"name\":" + JSONObject.quote(listStoreOut.get(i).getName()) + "," +
                                    "\"num\":\"" + listStoreOut.get(i).getNum()
                                    + (title.equals("出库") ? "\",\"price\":\"" + listStoreOut.get(i).getOut_price() : "")
                                    + "\"" +
                                    "}" + ","
                    );
                }
            }
        }
        // A removed last row leaves the comma of the entry before it: drop it.
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.setLength(sb.length() - 1);
        }
        sb.append("]");
        params.put("data", sb.toString());
        String url;
        if (title.equals("出库")) {
            url = SaasServerUrl.OUTPUTSTORE;
            // Starts at zero and adds up the totals of the rows still present.
            double docPrice = 0;
            for (final StoreOutParameterModel value : listStoreOut) {
                // removed items stay in the list as null placeholders
                if (value == null) {
                    continue;
                }
                // doc_price is the sum of each row's out unit price times its quantity. Prices
                // "12.5" × 2 and "3" × 1 give 28.0, which is sent as "28.0". Every remaining row must
                // hold a parseable price, which the tv_store_out check enforces for blanks.
                docPrice += Double.parseDouble((value.getOut_price())) * Integer.parseInt(value.getNum());
            }
            // Double's string form is sent, so 28 appears as "28.0", and sums from 10,000,000
            // upward use exponent form such as "1.0E7".
            params.put("doc_price", docPrice + "");
        } else {
            url = SaasServerUrl.RESETSTORE;
        }
        // doc_no is the batch number on screen, which is batchCode from onCreate.
        params.put("doc_no", tv_batch_num.getText().toString());
        // The sign covers data, doc_no, session_id and, for 出库, doc_price, because it is computed
        // after they are all set.
        String sign = SecretGenerator.getSecretKey(params);
        params.put("sign", sign);
        VolleyRequest.getInstance(this).jsonPoastRequest(url, params,
                new RequestListenerInfo(this) {
                    @Override
                    protected void onAnalysis(JSONObject jsonObject, boolean isSuccess) {
                        String data = null;
                        try {
                            data = jsonObject.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only success closes the screen. On failure listStoreOut and the rows stay, so
                        // the user can submit again.
                        if (isSuccess) {
                            //出库或者盘库成功
                            ToastUtil.showShortToast(StorageActivity.this, title + "成功");
                            finish();
                        }
                    }
                }
        );
    }

    /**
     * Looks up an inbound barcode with GETINGOODINFO. On success it opens the form: filled from
     * the server for an existing goods, or holding only the barcode for a new one. On failure it
     * resumes scanning at once.
     */
    private void loadDataIn(final String code) {
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", mUserModel.getSession_id());
        params.put("barcode", code);
        String sign = SecretGenerator.getSecretKey(params);
        params.put("sign", sign);
        VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.GETINGOODINFO, params,
                new RequestListenerInfo(this) {
                    @Override
                    protected void onAnalysis(JSONObject jsonObject, boolean isSuccess) {
                        String data = null;
                        try {
                            data = jsonObject.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (isSuccess) {
                            // inboundPending marks that an inbound item has been looked up. The back button
                            // then asks before leaving, even while listStoreOut is empty.
                            inboundPending = true;
                            // The form replaces the list. tv_true, the confirm button, is shown
                            // and all three bottom bars are hidden.
                            ll_message.setVisibility(View.VISIBLE);
                            ll_list.setVisibility(View.GONE);
                            sv_list_item.setVisibility(View.GONE);
                            tv_tip.setVisibility(View.GONE);
                            ll_store_out.setVisibility(View.GONE);
                            tv_true.setVisibility(View.VISIBLE);
                            ll_store_in.setVisibility(View.GONE);
                            ll_store_check.setVisibility(View.GONE);
                            try {
                                // A JSONException here, for example when data is null, is caught
                                // and printed, and the form stays open without a sub-panel change.
                                JSONObject dataJson = new JSONObject(data);
                                // Only the string "1" counts as an existing goods. Any other
                                // value, including a numeric 1, takes the new-goods branch.
                                // Without an "isset" key the form is shown but no sub-panel
                                // changes and `goodsState` keeps its previous value.
                                if (dataJson.has("isset")) {
                                    //查询成功
                                    if (dataJson.get("isset").equals("1")) {
                                        goodsState = 0;
                                        // Existing goods: the form is filled from the server
                                        // record, and goodsState = 0 tells tv_true to merge by good_id.
                                        mStorageInModel = VolleyRequest.getGsonInstance().fromJson(data, StorageInModel.class);
                                        // The form is filled from the record: barcode, name,
                                        // format and current stock. Purchase price and quantity
                                        // are left for the user.
                                        et_bar_code_2.setText(mStorageInModel.getBarcode());
                                        et_name.setText(mStorageInModel.getName());
                                        et_size.setText(mStorageInModel.getFormat());
                                        et_storage_now.setText(mStorageInModel.getNow_store());
                                        // The batch number is copied into the form header.
                                        tv_batch_num2.setText(tv_batch_num.getText().toString());
                                        rl_sweep.setVisibility(View.GONE);
                                        rl_sweep_success.setVisibility(View.VISIBLE);
                                        rl_query_fail.setVisibility(View.GONE);
                                        rl_enter_code.setVisibility(View.GONE);
                                    } else {
                                        goodsState = 1;
                                        // Only the scanned or typed code is filled in. The user
                                        // enters name, format, price and quantity in the
                                        // rl_query_fail panel.
                                        et_bar_code_2.setText(code);
                                        tv_batch_num2.setText(tv_batch_num.getText().toString());
                                        rl_sweep.setVisibility(View.GONE);
                                        rl_sweep_success.setVisibility(View.GONE);
                                        rl_query_fail.setVisibility(View.VISIBLE);
                                        rl_enter_code.setVisibility(View.GONE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A failed inbound lookup resumes scanning at once, without the delay
                            // used for 出库 and 盘库.
                            restartSweep();
                        }
                    }
                }
        );
    }

    /**
     * Rewrites the inbound totals from listStorageIn. Entries with quantities 3 and 4 show "共计 2
     * 个分类" and "本次共计入库：7 件".
     */
    public void refresh() {
        tv_store_in_1.setText("共计 " + listStorageIn.size() + " 个分类");
        int total = 0;
        for (StorageInParameterModel model : listStorageIn) {
            total += model.getNum();
        }
        tv_store_in_2.setText("本次共计入库：" + total + " 件");
    }

    private void submitIn() {
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        // An empty batch only shows a toast and sends nothing.
        if (listStorageIn.size() > 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("session_id", mUserModel.getSession_id());
            params.put("doc_no", tv_batch_num.getText().toString());
            double sum = 0;
            for (StorageInParameterModel model : listStorageIn) {
                // doc_price is the sum of purchase price times quantity. For example, "2.5" × 4
                // plus "10" × 1 gives 20.0, sent as "20.0".
                sum += (Double.parseDouble(model.getInput_price()) * model.getNum());
            }
            params.put("doc_price", sum + "");
            StringBuilder sb = new StringBuilder();
            // The entries go under the key "good" with a fixed sale_price of "0". listStorageIn
            // holds no null entries, so no trailing comma has to be trimmed.
            sb.append("[");
            for (int i = 0; i < listStorageIn.size(); i++) {
                if (i == listStorageIn.size() - 1) {
                    sb.append(
                            "{" +
                                    "\"good_id\":\"" + listStorageIn.get(i).getGood_id() + "\"," +
                                    "\"sale_price\":\"0\"," +
                                    "\"input_price\":\"" + listStorageIn.get(i).getInput_price() + "\"," +
                                    "\"num\":\"" + listStorageIn.get(i).getNum() + "\"" +
                                    "}"
                    );
                } else {
                    sb.append(
                            "{" +
                                    "\"good_id\":\"" + listStorageIn.get(i).getGood_id() + "\"," +
                                    "\"sale_price\":\"0\"," +
                                    "\"input_price\":\"" + listStorageIn.get(i).getInput_price() + "\"," +
                                    "\"num\":\"" + listStorageIn.get(i).getNum() + "\"" +
                                    "}" + ","
                    );
                }
            }
            sb.append("]");
            params.put("good", sb.toString());
            // The sign covers doc_no, doc_price, good and session_id.
            String sign = SecretGenerator.getSecretKey(params);
            params.put("sign", sign);
            VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.IN_GOODS_STORE, params,
                    new RequestListenerInfo(this) {
                        @Override
                        protected void onAnalysis(JSONObject jsonObject, boolean isSuccess) {
                            // inboundPending is cleared before finish, so nothing pending is recorded for
                            // this batch.
                            if (isSuccess) {
                                ToastUtil.showShortToast(StorageActivity.this, "入库成功");
                                inboundPending = false;
                                finish();
                            }
                        }
                    }
            );
        } else {
            ToastUtil.showShortToast(this, "请先确定入库商品");
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // Any exception while opening the driver returns without creating a handler. A later
            // restartSweep or resume tries again.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception ioe) {
            return;
        }
        // The handler is created only once and reused by restartSweep until onPause sets it back
        // to null.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard makes each surface open the camera once, even if the callback fires again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume waits for a new surface instead of opening the camera
        // on a destroyed one.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        // Returns null until initCamera succeeds, and again after onPause.
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    private void initBeepSound() {
        // Does nothing when beeping is off or a player already exists.
        if (playBeep && mediaPlayer == null) {
            // While this screen is in front, the volume keys adjust the music stream that the beep
            // plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor is closed once its offset and length have been handed to the
                // player.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A load failure sets the player back to null, so playBeepSoundAndVibrate skips
                // the sound but still vibrates.
                mediaPlayer = null;
            }
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play, so the next start plays the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    private void playBeepSoundAndVibrate() {
        // The beep needs both the ringer check and a loaded player. vibrate is set true on every
        // resume.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Constructed with the activity, so it posts to the thread that created the activity.
     */
    private Handler sweepHandler = new Handler();
    private Runnable task = new Runnable() {
        public void run() {
            // Reschedules itself every 2500 ms before doing anything else, until onDestroy
            // removes it.
            sweepHandler.postDelayed(this, 2500);
            AnimationUtils.loadAnimation(StorageActivity.this, R.anim.ani_sweep);
        }
    };

    private void initView() {
        // Binds every view and sets the panels for the title. It runs from onCreate after the
        // batch code and camera manager are ready.
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        tv_store_check_2 = (TextView) findViewById(R.id.tv_store_check_2);
        tv_batch_num2 = (TextView) findViewById(R.id.tv_batch_num2);
        tv_batch_type = (TextView) findViewById(R.id.tv_batch_type);
        tv_batch_num = (TextView) findViewById(R.id.tv_batch_num);
        // Shows the batch code built in onCreate. Both submits read doc_no back from this view.
        tv_batch_num.setText(batchCode);
        tv_true = (TextView) findViewById(R.id.tv_true);
        sv_list_item = (ScrollView) findViewById(R.id.sv_list_item);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_store_in_1 = (TextView) findViewById(R.id.tv_store_in_1);
        tv_store_in_2 = (TextView) findViewById(R.id.tv_store_in_2);

        rl_enter_code = (RelativeLayout) findViewById(R.id.rl_enter_code);
        rl_query_fail = (RelativeLayout) findViewById(R.id.rl_query_fail);
        rl_sweep_success = (RelativeLayout) findViewById(R.id.rl_sweep_success);
        rl_sweep = (RelativeLayout) findViewById(R.id.rl_sweep);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // Needs CameraManager.init from onCreate, otherwise CameraManager.get() would have nothing
        // to return.
        viewfinderView.setCameraManager(CameraManager.get());
        ///////////////////////////////////rl_enter_code////////////////////////////////////////////////////////////////
        et_bar_code = (EditText) findViewById(R.id.et_bar_code);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        ///////////////////////////////////rl_sweep_success////////////////////////////////////////////////////////////////
        et_bar_code_2 = (EditText) findViewById(R.id.et_bar_code_2);
        et_name = (EditText) findViewById(R.id.et_name);
        et_size = (EditText) findViewById(R.id.et_size);
        et_price_in = (EditText) findViewById(R.id.et_price_in);
        et_price_out = (EditText) findViewById(R.id.et_price_out);
        et_storage_now = (EditText) findViewById(R.id.et_storage_now);
        et_storage = (EditText) findViewById(R.id.et_storage);
        ll_item_list = (LinearLayout) findViewById(R.id.ll_item_list);
        tv_continue = (TextView) findViewById(R.id.tv_continue);
        ///////////////////////////////////店长出库////////////////////////////////////////////////////////////////
        tv_store_out_1 = (TextView) findViewById(R.id.tv_store_out_1);
        tv_store_out_2 = (TextView) findViewById(R.id.tv_store_out_2);
        tv_store_out = (TextView) findViewById(R.id.tv_store_out);
        tv_store_check = (TextView) findViewById(R.id.tv_store_check);
        tv_store_check_1 = (TextView) findViewById(R.id.tv_store_check_1);

        //////////////////////////////////shape main//////////////////////////////////////////////
        tv_sweep = (TextView) findViewById(R.id.tv_sweep);
        tv_edit_cord = (TextView) findViewById(R.id.tv_edit_cord);
        tv_light = (TextView) findViewById(R.id.tv_light);
        // tv_light starts in the selected state.
        tv_light.setSelected(true);
        //////////////////////////////////shape 换一张//////////////////////////////////////////////
        tv_fail_sweep_again = (TextView) findViewById(R.id.tv_fail_sweep_again);
        tv_success_sweep_again = (TextView) findViewById(R.id.tv_success_sweep_again);
        //////////////////////////////////logic//////////////////////////////////////////////////////
        ll_store_in = (LinearLayout) findViewById(R.id.ll_store_in);
        ll_store_check = (LinearLayout) findViewById(R.id.ll_store_check);
        ll_store_out = (LinearLayout) findViewById(R.id.ll_store_out);
        ll_message = (LinearLayout) findViewById(R.id.ll_message);
        ll_list = (LinearLayout) findViewById(R.id.ll_list);
        // setFlags replaces all paint flags, including anti-aliasing, so each underline is
        // followed by setAntiAlias(true).
        tv_sweep.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_sweep.getPaint().setAntiAlias(true);
        tv_fail_sweep_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_fail_sweep_again.getPaint().setAntiAlias(true);
        tv_success_sweep_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_success_sweep_again.getPaint().setAntiAlias(true);
        tv_edit_cord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_edit_cord.getPaint().setAntiAlias(true);
        // All ten clickable labels go to onClick(View), which tells them apart by view id.
        tv_ok.setOnClickListener(this);
        tv_continue.setOnClickListener(this);
        tv_store_out.setOnClickListener(this);
        tv_store_check.setOnClickListener(this);
        tv_success_sweep_again.setOnClickListener(this);
        tv_fail_sweep_again.setOnClickListener(this);
        tv_true.setOnClickListener(this);
        tv_sweep.setOnClickListener(this);
        tv_edit_cord.setOnClickListener(this);
        tv_light.setOnClickListener(this);

        // Starts the repeating task. onDestroy removes it.
        sweepHandler.post(task);

        // Each title starts with the empty list and its tip, the matching bottom bar, and the
        // confirm button hidden. 入库 leaves tv_batch_type with its layout text.
        switch (title) {
            case "出库":
                ll_message.setVisibility(View.GONE);
                ll_list.setVisibility(View.VISIBLE);
                sv_list_item.setVisibility(View.GONE);
                tv_tip.setVisibility(View.VISIBLE);
                ll_store_out.setVisibility(View.VISIBLE);
                ll_store_in.setVisibility(View.GONE);
                tv_true.setVisibility(View.GONE);
                ll_store_check.setVisibility(View.GONE);
                tv_batch_type.setText("本次出库批次号：");
                break;
            case "入库":
                ll_message.setVisibility(View.GONE);
                ll_list.setVisibility(View.VISIBLE);
                sv_list_item.setVisibility(View.GONE);
                tv_tip.setVisibility(View.VISIBLE);
                ll_store_out.setVisibility(View.GONE);
                tv_true.setVisibility(View.GONE);
                ll_store_in.setVisibility(View.VISIBLE);
                ll_store_check.setVisibility(View.GONE);
                break;
            case "盘库":
                tv_batch_type.setText("本次盘库批次号：");
                ll_message.setVisibility(View.GONE);
                ll_list.setVisibility(View.VISIBLE);
                sv_list_item.setVisibility(View.GONE);
                tv_tip.setVisibility(View.VISIBLE);
                ll_store_out.setVisibility(View.GONE);
                ll_store_in.setVisibility(View.GONE);
                tv_true.setVisibility(View.GONE);
                ll_store_check.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_storage;
    }

    /**
     * Tries to open the driver again before restarting, so it also recovers from a failed open.
     * Without a handler, nothing restarts. While paused (a lookup's reply or delayed restart
     * arriving after the screen was left) it does nothing: onResume opens the camera again.
     */
    public void restartSweep(){
        if (paused) return;
        initCamera(surfaceHolder);
        if (handler != null) {
            handler.restartPreviewAndDecode();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows only the typed-code panel. The camera panel is hidden but decoding is not
            // stopped here.
            case R.id.tv_edit_cord:
                rl_enter_code.setVisibility(View.VISIBLE);
                rl_query_fail.setVisibility(View.GONE);
                rl_sweep_success.setVisibility(View.GONE);
                rl_sweep.setVisibility(View.GONE);
                break;
            case R.id.tv_light:
                // The light button shows only a toast.
                ToastUtil.showShortToast(this, "该功能暂未开放");
                break;
            case R.id.tv_ok:
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }

                // The code is trimmed, and a blank entry only shows a toast.
                if (!et_bar_code.getText().toString().trim().isEmpty()) {
                    if (title.equals("入库")) {
                        loadDataIn(et_bar_code.getText().toString().trim());
                        // Same follow-up as a scanned 入库 code in handleDecode.
                        et_bar_code_2.setFocusable(false);
                        et_storage_now.setFocusable(false);
                    } else {
                        loadDataOutOrCheck(et_bar_code.getText().toString().trim());
                    }
                } else {
                    ToastUtil.showShortToast(this, "请先输入条形码");
                }
                break;
            // Each of the three scan-again labels returns to the camera panel and resumes
            // decoding.
            case R.id.tv_sweep:
                rl_enter_code.setVisibility(View.GONE);
                rl_query_fail.setVisibility(View.GONE);
                rl_sweep_success.setVisibility(View.GONE);
                rl_sweep.setVisibility(View.VISIBLE);
                restartSweep();
                break;
            case R.id.tv_fail_sweep_again:
                rl_enter_code.setVisibility(View.GONE);
                rl_query_fail.setVisibility(View.GONE);
                rl_sweep_success.setVisibility(View.GONE);
                rl_sweep.setVisibility(View.VISIBLE);
                restartSweep();
                break;
            case R.id.tv_success_sweep_again:
                rl_enter_code.setVisibility(View.GONE);
                rl_query_fail.setVisibility(View.GONE);
                rl_sweep_success.setVisibility(View.GONE);
                rl_sweep.setVisibility(View.VISIBLE);
                restartSweep();
                break;
            case R.id.tv_store_out:
                // listStoreOut.size() also counts removed placeholders, so this check passes even when
                // every row was removed. Each remaining row needs a non-blank out price before
                // anything is sent.
                if (listStoreOut.size() > 0) {
                    boolean allPriced = true;
                    for (StoreOutParameterModel value : listStoreOut) {
                        if (value == null) {
                            continue;
                        }
                        // A null or blank price on any remaining row blocks the submit, and a
                        // single toast covers them all.
                        if (value.getOut_price() == null || value.getOut_price().trim().isEmpty()) {
                            allPriced = false;
                        }
                    }
                    if (allPriced) {
                        submitOutOrCheck();
                    } else {
                        ToastUtil.showShortToast(this, "请先输入各个商品的出库单价");
                    }
                } else {
                    ToastUtil.showShortToast(this, "请先选择出库商品");
                }
                break;
            case R.id.tv_store_check:
                // 盘库 checks no fields, because untouched rows already hold quantity "0".
                if (listStoreOut.size() > 0) {
                    submitOutOrCheck();
                } else {
                    ToastUtil.showShortToast(this, "请先选择盘库商品");
                }
                break;
            case R.id.tv_continue:
                // Submits the inbound batch collected in listStorageIn.
                submitIn();
                break;
            case R.id.tv_true:
                // Barcode, name, format, purchase price and quantity are required. Current stock
                // and the out-price field are not checked.
                if (!et_bar_code_2.getText().toString().trim().isEmpty() &&
                        !et_name.getText().toString().trim().isEmpty() &&
                        !et_size.getText().toString().trim().isEmpty() &&
                        !et_price_in.getText().toString().trim().isEmpty() &&
                        !et_storage.getText().toString().trim().isEmpty()) {
                    // `goodsState` comes from the last lookup. A value of 0 means the goods exists and
                    // mStorageInModel holds it. A value of 1 means it has to be created on the
                    // server first.
                    if (goodsState == 0) {
                        // isok stays true unless an entry with the same good_id is found. That
                        // entry then takes the new price and form values and adds the quantity, so
                        // 3 already listed plus 2 entered gives 5.
                        boolean isok = true;
                        for (StorageInParameterModel model : listStorageIn) {
                            if (model.getGood_id().equals(mStorageInModel.getGood_id())) {
                                model.setInput_price(et_price_in.getText().toString());
                                model.setNum(model.getNum() + Integer.parseInt(et_storage.getText().toString()));
                                model.setName(et_name.getText().toString());
                                model.setBarcode(et_bar_code_2.getText().toString());
                                model.setNowStorage(et_storage_now.getText().toString());
                                model.setSize(et_size.getText().toString());
                                isok = false;
                            }
                        }
                        // No matching entry, so the form becomes a new inbound entry.
                        if (isok) {
                            StorageInParameterModel model = new StorageInParameterModel();
                            model.setGood_id(mStorageInModel.getGood_id());
                            model.setNum(Integer.parseInt(et_storage.getText().toString()));
                            model.setInput_price(et_price_in.getText().toString());
                            model.setName(et_name.getText().toString());
                            model.setBarcode(et_bar_code_2.getText().toString());
                            model.setNowStorage(et_storage_now.getText().toString());
                            model.setSize(et_size.getText().toString());
                            listStorageIn.add(model);
                        }
                    } else {//需要新增商品
                        // A new goods is only appended to listStorageIn inside the INSERTSTORE
                        // response, and only when data carries a good_id. The view reset below
                        // runs as soon as the request is sent, so the row is read from the form now.
                        final StorageInParameterModel model = new StorageInParameterModel();
                        // The entry is built from the form now, because the reset below clears the
                        // form before the reply arrives.
                        model.setNum(Integer.parseInt(et_storage.getText().toString()));
                        model.setInput_price(et_price_in.getText().toString());
                        model.setName(et_name.getText().toString());
                        model.setBarcode(et_bar_code_2.getText().toString());
                        model.setNowStorage(et_storage_now.getText().toString());
                        model.setSize(et_size.getText().toString());
                        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
                        HashMap<String, String> params = new HashMap<>();
                        // The new goods is created from barcode, name and format only. Price and
                        // quantity stay in the local entry.
                        params.put("session_id", mUserModel.getSession_id());
                        params.put("barcode", et_bar_code_2.getText().toString());
                        params.put("name", et_name.getText().toString());
                        params.put("format", et_size.getText().toString());
                        String sign = SecretGenerator.getSecretKey(params);
                        params.put("sign", sign);
                        VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.INSERTSTORE, params,
                                new RequestListenerInfo(this) {
                                    @Override
                                    protected void onAnalysis(JSONObject jsonObject, boolean isSuccess) {
                                        if (isSuccess && jsonObject.has("data")) {
                                            try {
                                                JSONObject dataJson = (JSONObject) jsonObject.get("data");
                                                if (dataJson.has("good_id")) {
                                                    String good_id = dataJson.get("good_id").toString();
                                                    model.setGood_id(good_id);
                                                    // The goods gets the id from the server and is
                                                    // appended without a good_id check, then the totals
                                                    // and rows are redrawn.
                                                    listStorageIn.add(model);
                                                    refresh();
                                                    refreshList();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                        );
                    }
                    // This reset runs for both branches: back to the list with the 入库 bar and the
                    // camera panel, decoding resumed, totals refreshed, form cleared and rows
                    // redrawn.
                    ll_message.setVisibility(View.GONE);
                    ll_list.setVisibility(View.VISIBLE);
                    sv_list_item.setVisibility(View.VISIBLE);
                    tv_tip.setVisibility(View.GONE);
                    ll_store_out.setVisibility(View.GONE);
                    tv_true.setVisibility(View.GONE);
                    ll_store_in.setVisibility(View.VISIBLE);
                    ll_store_check.setVisibility(View.GONE);
                    rl_enter_code.setVisibility(View.GONE);
                    rl_query_fail.setVisibility(View.GONE);
                    rl_sweep_success.setVisibility(View.GONE);
                    rl_sweep.setVisibility(View.VISIBLE);
                    restartSweep();
                    refresh();
                    // Clears the form so the next lookup starts empty. Focusability set in
                    // handleDecode is not changed here.
                    initMessage();
                    refreshList();
                } else {
                    ToastUtil.showShortToast(this, "请确定商品信息的完整");
                }
                break;
        }
    }

    private void initMessage() {
        et_bar_code_2.setText("");
        et_name.setText("");
        et_size.setText("");
        et_price_in.setText("");
        et_price_out.setText("");
        et_storage_now.setText("");
        et_storage.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored.
        if (data != null) {
            switch (requestCode) {
                // Request code 1 comes from a row click in refreshList.
                case 1:
                    StorageInParameterModel model = (StorageInParameterModel) data.getSerializableExtra("mStorageInParameterModel");
                    for (StorageInParameterModel value : listStorageIn) {
                        // The returned entry replaces the one with the same good_id and moves to
                        // the end of the list. The loop breaks right after the change, because
                        // iterating further over the modified ArrayList would throw
                        // ConcurrentModificationException.
                        if (value.getGood_id().equals(model.getGood_id())) {
                            listStorageIn.remove(value);
                            listStorageIn.add(model);
                            break;
                        }
                    }
                    // The totals and rows are redrawn even when no good_id matched.
                    refresh();
                    refreshList();
                    break;
            }
        }
    }

    private void refreshList() {
        // Rebuilds every inbound row from listStorageIn, so each row always matches the current
        // list order.
        ll_item_list.removeAllViews();
        for (int i = 0; i < listStorageIn.size(); i++) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_storage_in, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 1, 0, 0);
            ll_item_list.addView(view, lp);
            // The tag holds the row's list index, and it stays valid because every change to
            // listStorageIn is followed by a rebuild.
            view.setTag(i);
            TextView tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
            tv_item_name.setText(listStorageIn.get(i).getName());
            TextView tv_input_price = (TextView) view.findViewById(R.id.tv_input_price);
            tv_input_price.setText(listStorageIn.get(i).getInput_price());
            TextView tv_storage_in_num = (TextView) view.findViewById(R.id.tv_storage_in_num);
            tv_storage_in_num.setText("" + listStorageIn.get(i).getNum());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StorageActivity.this, StorageInMessageActivtity.class);
                    Bundle bundle = new Bundle();
                    // The entry is passed as "message" with the batch code, and the result comes
                    // back through onActivityResult with request code 1.
                    bundle.putSerializable("message", listStorageIn.get((Integer) v.getTag()));
                    intent.putExtras(bundle);
                    intent.putExtra("batch_code",tv_batch_num.getText().toString());
                    startActivityForResult(intent, 1);
                }
            });
        }
    }

    /**
     * The prefix is the two-letter batch type.
     */
    private String getBatchCode(String prefix) {
        Date now = new Date();
        long millis = now.getTime();
        // The prefix is followed by "1" and the current epoch seconds. For example, "CK" with
        // 12345678 ms gives "CK112345".
        return "" + prefix + "1" + millis / 1000;
    }
}
