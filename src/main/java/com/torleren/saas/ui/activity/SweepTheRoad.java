/*
 * Shows a vehicle-details form for the plate passed in the launching intent. When the intent's tag
 * is non-zero it fills the form from driving-licence recognition data and masks the frame number,
 * engine number and owner name before showing them. onCreate reads the intent, then initView binds
 * views and listeners, then getData fills the fields, so every view exists before it is written.
 * The full values stay in fields so that, when Next passes validation, a field still showing a
 * masked copy is swapped for its full value in the intent sent to
 * ApplicantInformationInputActivity. The scan and brand screens report back through
 * onActivityResult, while one shared TextWatcher and the key dispatcher manage the clear buttons
 * and wipe masked fields on delete.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torleren.saas.R;
import com.torleren.saas.two.CameraActivity;
import com.torleren.saas.utils.DateTimePickDialogUtil;
import com.torleren.saas.utils.MyPopupWindow;
import com.torleren.saas.utils.ToUpperCase;

/**
 * Handles every clickable view itself through onClick, switching on the view id.
 */
public class SweepTheRoad extends BaseActivity implements View.OnClickListener {

    private LinearLayout brand;
    private RelativeLayout scan_driving_license, back, back_second;
    private static final int RES_CODE = 200;
    private TextView engine_number, registration_time, registration_time_1, next;
    private EditText frame_number;
    private EditText the_owner;
    private TextView tv_car_name;
    private TextView car_name_car;
    private EditText Models;
    private LinearLayout delete_The_owner, delete_Frame_number, delete_engine;
    private ImageView way, delete_Models;
    /**
     * Passed to the date picker as its starting value; nothing in this class changes it.
     */
    private String initStartDateTime = "";
    /**
     * Recreated on each tap of way; dimWindowBehindMenu attaches its dismiss listener to it, so it
     * must be assigned before that call.
     */
    private MyPopupWindow menuWindow;
    private LinearLayout cless;
    private String plateNumber;
    private EditText Models_et;
    /**
     * Read once in onCreate and never changed afterwards, so a later scan result fills the fields
     * but Next still follows the branch chosen by the launch value.
     */
    private int tag;
    /**
     * Full owner name from the intent; the screen shows it with all but the last character masked,
     * and Next forwards it unmasked as the driverName extra.
     */
    private String driverName;
    private String firstRegisteTime;
    /**
     * Full frame number as received; the field may show a masked copy, and Next sends this value
     * instead while the field still contains "*".
     */
    private String vin;
    private String model;
    /**
     * Full engine number as received, kept for the same swap as vin when the field still shows the
     * masked copy.
     */
    private String engineId;
    private String name;
    /**
     * Forwarded unchanged to the next screen; together with driverName it decides the tag extra
     * sent there.
     */
    private String applicant_IDcard;
    private TextView license_plate_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plateNumber = getIntent().getStringExtra("mnuber");
        tag = getIntent().getIntExtra("tag", 0);//tag=0表示没有行驶证识别数据
        getTitleBar().hideTitleBar();
        // initView must run before getData, because getData writes into the views that initView
        // looks up.
        initView();
        getData();
    }

    private void getData() {
        applicant_IDcard = getIntent().getStringExtra("applicant_IDcard");
        if (tag == 0) {
            Toast.makeText(getApplicationContext(), "没有数据,请点击扫描行驶证", Toast.LENGTH_SHORT).show();

        } else {
            // These are read only when tag is non-zero; with tag 0 they stay null, and the checks
            // in onClick fall back to the on-screen fields.
            vin = getIntent().getStringExtra("vin");
            driverName = getIntent().getStringExtra("driverName");
            model = getIntent().getStringExtra("model");
            firstRegisteTime = getIntent().getStringExtra("firstRegisteTime");
            engineId = getIntent().getStringExtra("engineId");
            //判断空进行处理；
            if (vin != null && !"".equals(vin)) {
                int length = vin.length();
                if (length < 6) {
                    frame_number.setText(vin);
                } else {
                    // Six middle characters are masked and the length is kept. For 17 characters,
                    // keptLength = (17-6)/2 = 5, so indexes 0-4 and 11-16 are kept and 5-10 become
                    // "******". At exactly 6 characters the whole value is masked.
                    int keptLength = (length - 6) / 2;
                    String maskedVin = vin.substring(0, keptLength) + "******" + vin.substring(keptLength + 6, length);
                    frame_number.setText(maskedVin);
                }
            }

            if (engineId != null && !"".equals(engineId)) {
                int length = engineId.length();
                if (length < 6) {
                    engine_number.setText(engineId);
                } else {
                    // Three middle characters are masked. For 8 characters, keptLength = (8-3)/2 =
                    // 2, so indexes 0-1 and 5-7 are kept and 2-4 become "***". Values of 3-5
                    // characters are never masked because of the < 6 test above.
                    int keptLength = (length - 3) / 2;
                    String maskedEngineId = engineId.substring(0, keptLength) + "***" + engineId.substring(keptLength + 3, length);
                    engine_number.setText(maskedEngineId);
                }
            }
            if (driverName != null && !"".equals(driverName)) {
                /*******车主姓名只显示最后一位**********/
                String maskedName = "";
                int nameLength = driverName.length();
                // A one-character name is hidden completely as a single "*", since keeping its
                // last character would reveal all of it.
                if (nameLength == 1) {
                    maskedName = "*";
                } else {
                    // Builds one star per character except the last, then appends that last
                    // character: "ABCD" (4 characters) becomes "***D".
                    for (int i = 0; i < nameLength - 1; i++) {
                        maskedName = maskedName + "*";
                    }
                    maskedName = maskedName + driverName.substring(nameLength - 1, nameLength);
                }
                the_owner.setText(maskedName);
            }
            // Model and first registration date are shown as received, without masking.
            if (model != null && !"".equals(model)) {
                Models_et.setText(model);
            }
            if (firstRegisteTime != null && !"".equals(firstRegisteTime)) {
                registration_time.setText(firstRegisteTime);
            }
        }

    }

    @Override
    public int getLayoutId() {
        // Layout whose view ids initView looks up.
        return R.layout.activity_main_2;
    }

    /**
     * Looks up every view, routes their clicks to onClick, and attaches the single shared
     * textWatcher to four fields, so an edit in any of them re-evaluates all four clear buttons.
     */
    private void initView() {
        next = (TextView) this.findViewById(R.id.next);

        car_name_car = (TextView)this.findViewById(R.id.car_name_car);
        tv_car_name = (TextView) this.findViewById(R.id.tv_car_name);
        engine_number = (TextView) this.findViewById(R.id.engine_number);
        frame_number = (EditText) this.findViewById(R.id.frame_number);
        back_second = (RelativeLayout) this.findViewById(R.id.back_second);
        the_owner = (EditText) this.findViewById(R.id.the_owner);
        Models_et = (EditText) this.findViewById(R.id.models_et);
        cless = (LinearLayout) this.findViewById(R.id.cless);
        registration_time = (TextView) this.findViewById(R.id.registration_time);
        registration_time_1 = (TextView) this.findViewById(R.id.registration_time_1);
        delete_The_owner = (LinearLayout) this.findViewById(R.id.delete_The_owner);
        delete_Frame_number = (LinearLayout) this.findViewById(R.id.delete_Frame_number);
        delete_engine = (LinearLayout) this.findViewById(R.id.delete_engine);
        way = (ImageView) this.findViewById(R.id.way);
        delete_Models = (ImageView) this.findViewById(R.id.delete_Models);
        //车牌号
        license_plate_number = (TextView) this.findViewById(R.id.license_plate_number);
        //车品牌
        brand = (LinearLayout) this.findViewById(R.id.brand);
        scan_driving_license = (RelativeLayout) this.findViewById(R.id.scan_driving_license);
        next.setOnClickListener(this);
        brand.setOnClickListener(this);
        cless.setOnClickListener(this);
        way.setOnClickListener(this);
        back_second.setOnClickListener(this);
        car_name_car.setOnClickListener(this);
        delete_engine.setOnClickListener(this);
        delete_Frame_number.setOnClickListener(this);
        delete_The_owner.setOnClickListener(this);
        delete_Models.setOnClickListener(this);
        registration_time.setOnClickListener(this);
        // textWatcher is a field initializer, so it already exists when initView runs even though
        // it is declared further down.
        engine_number.addTextChangedListener(textWatcher);
        // A TransformationMethod changes only how the text is drawn; getText still returns the
        // text as typed or set, so values sent on Next keep their original case.
        engine_number.setTransformationMethod(new ToUpperCase());//将小写变为大写
        frame_number.addTextChangedListener(textWatcher);
        frame_number.setTransformationMethod(new ToUpperCase());//将小写变为大写
        the_owner.addTextChangedListener(textWatcher);
        Models_et.addTextChangedListener(textWatcher);
        scan_driving_license.setOnClickListener(this);
        // Ownership text comes from the car_home_ownership extra and may be null, which leaves the
        // view empty.
        car_name_car.setText(getIntent().getStringExtra("car_home_ownership"));
        // The launching intent must carry the mnuber extra, because toUpperCase is called on it
        // directly; the upper-cased plate is also what Next later forwards.
        license_plate_number.setText(getIntent().getStringExtra("mnuber").toUpperCase());
    }

    @Override
    public void onClick(View v) {
        // Ids without a case here fall through and are ignored.
        switch (v.getId()) {
            case R.id.scan_driving_license:
                Intent scanIntent = new Intent();
                scanIntent.setClass(this, CameraActivity.class);
                // Request code 2 is sent, but onActivityResult branches on the result code
                // CameraActivity sets, and case 2 there fills the form from the scan.
                startActivityForResult(scanIntent, 2);
                break;
            case R.id.next:
                //非扫描获取，检查必填项字段
                if (tag == 0) {
                    // Checks run in a fixed order and stop at the first failure with one toast, so
                    // each tap reports a single missing field; the plate check passes when either
                    // the ownership text or the plate text is non-empty.
                    if (TextUtils.isEmpty(car_name_car.getText().toString()) && TextUtils.isEmpty(license_plate_number.getText().toString())) {
                        Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(engine_number.getText().toString())) {
                        Toast.makeText(this, "请输入发动机号", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(frame_number.getText().toString())) {
                        Toast.makeText(this, "请输入车架号", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(registration_time.getText().toString()) && TextUtils.isEmpty(registration_time_1.getText().toString())) {
                        Toast.makeText(this, "请选择注册时间", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(model) && TextUtils.isEmpty(Models_et.getText().toString())) {
                        Log.i("123321", "1");
                        Toast.makeText(this, "请输入品牌车型", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(the_owner.getText().toString()) && TextUtils.isEmpty(driverName)) {
                        Toast.makeText(this, "请输入车主姓名", Toast.LENGTH_SHORT).show();
                    } else {
                        //跳到下一步投保人信息录入
                        Intent applicantIntent = new Intent();
                        applicantIntent.setClass(this, ApplicantInformationInputActivity.class);
                        //没有投保人身份证号和车主姓名时tag为0
                        if ( TextUtils.isEmpty(applicant_IDcard) && TextUtils.isEmpty(driverName)) {
                            applicantIntent.putExtra("tag", 0);
                        } else {
                            applicantIntent.putExtra("tag", 1);
                        }
                        // Every extra is taken from the text currently on screen, including the
                        // registration date as displayed.
                        if (tag == 0) {
                            applicantIntent.putExtra("car_name_car", car_name_car.getText().toString());
                            applicantIntent.putExtra("license_plate_number", license_plate_number.getText().toString());
                            applicantIntent.putExtra("engine_number", engine_number.getText().toString());
                            applicantIntent.putExtra("frame_number", frame_number.getText().toString());
                            applicantIntent.putExtra("tv_car_name", tv_car_name.getText().toString());
                            applicantIntent.putExtra("Models", Models_et.getText().toString());
                            applicantIntent.putExtra("the_owner", the_owner.getText().toString());
                            applicantIntent.putExtra("applicant_IDcard", applicant_IDcard);
                            applicantIntent.putExtra("firstRegisteTime", registration_time.getText().toString());
                            Log.e("123332123", "firstRegisteTime手动输入的" + registration_time.getText().toString());
                        } else {
                            // A field still holding "*" is taken to show the masked copy from
                            // getData, so the full engineId goes out instead; once the user clears
                            // it with the delete key and types a new value, the typed text is
                            // sent.
                            if (engine_number.getText().toString().contains("*")) {
                                applicantIntent.putExtra("engine_number", engineId);
                            } else {
                                applicantIntent.putExtra("engine_number", engine_number.getText().toString());
                            }
                            if (frame_number.getText().toString().contains("*")) {
                                applicantIntent.putExtra("frame_number", vin);
                            } else {
                                applicantIntent.putExtra("frame_number", frame_number.getText().toString());
                            }
                            applicantIntent.putExtra("the_owner", the_owner.getText().toString());
                            applicantIntent.putExtra("driverName", driverName);
                            applicantIntent.putExtra("car_name_car", car_name_car.getText().toString());
                            applicantIntent.putExtra("license_plate_number", license_plate_number.getText().toString());
                            applicantIntent.putExtra("Models", model);
                            applicantIntent.putExtra("applicant_IDcard", applicant_IDcard);
                            applicantIntent.putExtra("firstRegisteTime", firstRegisteTime);
                        }

                        startActivity(applicantIntent);
                    }
                } else {
                    //扫描获取，检查必填项字段

                    if (TextUtils.isEmpty(car_name_car.getText().toString()) && TextUtils.isEmpty(license_plate_number.getText().toString())) {
                        Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(engine_number.getText().toString())) {
                        Toast.makeText(this, "请输入发动机号", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(frame_number.getText().toString())) {
                        Toast.makeText(this, "请输入车架号", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(registration_time.getText().toString()) && TextUtils.isEmpty(registration_time_1.getText().toString())) {
                        Toast.makeText(this, "请选择注册时间", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(model) && TextUtils.isEmpty(Models_et.getText().toString())) {
                        Toast.makeText(this, "请输入品牌车型", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(the_owner.getText().toString())) {
                        Log.i("123321", "12");
                        Toast.makeText(this, "请输入车主姓名", Toast.LENGTH_SHORT).show();
                    } else {
                        //跳到下一步投保人信息录入
                        Intent applicantIntent = new Intent();
                        applicantIntent.setClass(this, ApplicantInformationInputActivity.class);
                        //没有投保人身份证号和车主姓名时tag为0
                        if ( TextUtils.isEmpty(applicant_IDcard) && TextUtils.isEmpty(driverName)) {
                            applicantIntent.putExtra("tag", 0);
                        } else {
                            applicantIntent.putExtra("tag", 1);
                        }
                        if (tag == 0) {
                            applicantIntent.putExtra("car_name_car", car_name_car.getText().toString());
                            applicantIntent.putExtra("license_plate_number", license_plate_number.getText().toString());
                            applicantIntent.putExtra("engine_number", engine_number.getText().toString());
                            applicantIntent.putExtra("frame_number", frame_number.getText().toString());
                            applicantIntent.putExtra("tv_car_name", tv_car_name.getText().toString());
                            applicantIntent.putExtra("Models", Models_et.getText().toString());
                            applicantIntent.putExtra("the_owner", the_owner.getText().toString());
                            applicantIntent.putExtra("applicant_IDcard", applicant_IDcard);
                            applicantIntent.putExtra("firstRegisteTime", registration_time.getText().toString());
                        } else {
                            // tv_car_name holds the brand name returned by the brand screen under
                            // result code 1.
                            applicantIntent.putExtra("tv_car_name", tv_car_name.getText().toString());
                            if (engine_number.getText().toString().contains("*")) {
                                applicantIntent.putExtra("engine_number", engineId);
                            } else {
                                applicantIntent.putExtra("engine_number", engine_number.getText().toString());
                            }
                            // Same rule for the frame number: a 17-character vin shown with six
                            // stars is replaced by the full vin.
                            if (frame_number.getText().toString().contains("*")) {
                                applicantIntent.putExtra("frame_number", vin);
                            } else {
                                applicantIntent.putExtra("frame_number", frame_number.getText().toString());
                            }
                            applicantIntent.putExtra("the_owner", the_owner.getText().toString());
                            // the_owner carries the masked display unless the user edited it,
                            // while driverName carries the full name read from the intent.
                            applicantIntent.putExtra("driverName", driverName);
                            applicantIntent.putExtra("car_name_car", car_name_car.getText().toString());
                            applicantIntent.putExtra("license_plate_number", license_plate_number.getText().toString());
                            // Model and date are shown unmasked, so what is on screen goes on.
                            applicantIntent.putExtra("Models", Models_et.getText().toString());
                            applicantIntent.putExtra("applicant_IDcard", applicant_IDcard);
                            applicantIntent.putExtra("firstRegisteTime", registration_time.getText().toString());
                        }

                        // This screen is not finished, so going back returns to it with its fields
                        // as they were.
                        startActivity(applicantIntent);
                    }

                }
                break;

            case R.id.back_second:
                // Closes the form without sending anything on.
                SweepTheRoad.this.finish();
                break;
            case R.id.delete_engine:
                engine_number.setText("");
                // The explicit GONE comes after setText, whose watcher callback would otherwise
                // leave the button visible while the field still has focus.
                delete_engine.setVisibility(View.GONE);
                break;

            case R.id.delete_Frame_number:
                frame_number.setText("");
                delete_Frame_number.setVisibility(View.GONE);
                break;
            case R.id.registration_time:
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        SweepTheRoad.this, initStartDateTime);
                // The picker is handed the registration_time view to show the chosen date in.
                dateTimePicKDialog.dateTimePicKDialog(registration_time);
                break;
            case R.id.brand:
                Intent brandIntent = new Intent();
                brandIntent.setClass(this, SerchModels.class);
                // Brand picker started with request code 1; its name comes back through result
                // code 1 into tv_car_name.
                startActivityForResult(brandIntent, 1);
                break;
            case R.id.delete_Models:
                Models_et.setText("");
                delete_Models.setVisibility(View.GONE);
                break;
            case R.id.way:
                // A new popup is built on each tap and shown centred over the tv_1 view before the
                // window behind it is dimmed.
                menuWindow = new MyPopupWindow(this);
                //显示窗口
                menuWindow.showAtLocation((View) this.findViewById(R.id.tv_1),
                        Gravity.CENTER, 0, 0);
                dimWindowBehindMenu();
                break;
            case R.id.delete_The_owner:
                the_owner.setText("");
                delete_The_owner.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Halves the window's alpha while the popup is open and restores it to 1 in the dismiss
     * listener, so the dimming lasts exactly as long as the popup.
     */
    private void dimWindowBehindMenu() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Only onTextChanged acts; because the focus checks run last, they decide each button's final
     * state, so a clear button shows only while its own field has focus, e.g. typing in
     * frame_number shows delete_Frame_number and hides the other three.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (engine_number.getText().toString().equals("")) {
                delete_engine.setVisibility(View.GONE);
            } else {
                delete_engine.setVisibility(View.VISIBLE);
            }
            if (frame_number.getText().toString().equals("")) {
                delete_Frame_number.setVisibility(View.GONE);
            } else {
                delete_Frame_number.setVisibility(View.VISIBLE);
            }
            if (the_owner.getText().toString().equals("")) {
                delete_The_owner.setVisibility(View.GONE);
            } else {
                delete_The_owner.setVisibility(View.VISIBLE);
            }
            if (Models_et.getText().toString().equals("")) {
                delete_Models.setVisibility(View.GONE);
            } else {
                delete_Models.setVisibility(View.VISIBLE);
            }
            if (engine_number.isFocused()) {
                delete_engine.setVisibility(View.VISIBLE);
            } else {
                delete_engine.setVisibility(View.GONE);
            }
            if (frame_number.isFocused()) {
                delete_Frame_number.setVisibility(View.VISIBLE);
            } else {
                delete_Frame_number.setVisibility(View.GONE);
            }
            if (Models_et.isFocused()) {
                delete_Models.setVisibility(View.VISIBLE);
            } else {
                delete_Models.setVisibility(View.GONE);
            }
            if (the_owner.isFocused()) {
                delete_The_owner.setVisibility(View.VISIBLE);
            } else {
                delete_The_owner.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Branches on resultCode, not requestCode, so each child screen picks the branch through the
     * result code it sets: 1 fills the brand label, 2 fills scanned licence data, 3 fills
     * car_name_car; a null data intent leaves the form unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                if (data != null) {
                    name = data.getStringExtra("name");
                    tv_car_name.setText(name);
                }
                break;
            // Scanned values are written unmasked and replace whatever was shown, including masked
            // copies; each setText fires textWatcher, and tag stays as it was at launch.
            case 2:
                if (data != null) {
                    data.getStringExtra("a");

                    String ownerName = data.getStringExtra("c");//车主姓名

                    String carModel = data.getStringExtra("e");//品牌车型

                    data.getStringExtra("b");

                    String frameNo = data.getStringExtra("f");//车架号
                    String engineNo = data.getStringExtra("g");//发动机号

                    String registerTime = data.getStringExtra("Z");//注册时间
                    data.getStringExtra("y");
                    engine_number.setText(engineNo);
                    frame_number.setText(frameNo);
                    registration_time.setText(registerTime);
                    Models_et.setText(carModel);
                    the_owner.setText(ownerName);
                }
                break;
            case 3:
                if (data != null) {
                    name = data.getStringExtra("name");
                    car_name_car.setText(name);
                }
                break;
        }
    }

    // 当输入框为“****”的时候按删除键直接让其清空；
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs for both the down and the up event of the delete key before the focused view gets
        // them, so a focused field whose text contains "*" anywhere is emptied at once instead of
        // losing one character; Models_et is not covered.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            if (engine_number.getText().toString().contains("*")) {
                if (engine_number.isFocused()) {
                    engine_number.setText("");
                }
            }
            if (frame_number.getText().toString().contains("*")) {
                if (frame_number.isFocused()) {
                    frame_number.setText("");
                }
            }
            if (the_owner.getText().toString().contains("*")) {
                if (the_owner.isFocused()) {
                    the_owner.setText("");
                }
            }

        }
        // The event is always passed on, so the delete key still reaches the focused view after
        // any clearing.
        return super.dispatchKeyEvent(event);
    }
}
