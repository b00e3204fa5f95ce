/*
 * Collects the policy applicant's details, and optionally a separate beneficiary's, for a vehicle
 * insurance order. It then posts them together with vehicle data passed in by the launching
 * intent. onCreate sets up the views, reads the mode extra "tag", and calls getData to prefill
 * fields from the intent. In mode 1 the applicant ID is shown masked, while the full value is kept
 * in applicant_IDcard. Scan buttons start camera activities whose results fill the name and ID
 * fields through onActivityResult. "Next" validates the inputs, then Sendrequest posts the form
 * with a sign value and, on code "0", opens WebActivity for the same plate and session.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torleren.saas.R;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.two.CameraIDActivity;
import com.torleren.saas.two.CameraIDIActivity;
import com.torleren.saas.ui.views.TitleBar;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.RegexUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicantInformationInputActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 输入投保人信息
     */

    private EditText et_car_name, id_card_number, cell_phone_number, mailing_address,
            my_name, my_id, my_iphone_mnuber;
    private TextView next, tv_this, car_name;
    private ImageView view_id_card, view_id_card_2, cl_m, cl_ID, cl_mu,
            cl_dizhi, cless_1, cless_66, toggle_btn, delete;
    private WebView wb_webview;
    private LinearLayout ll_beneficiary_information;
    /**
     * isClick is the beneficiary toggle: 0 means applicant and beneficiary are one person, and 1
     * shows the beneficiary section and makes its fields required on submit. tag is the mode from
     * the "tag" extra, -1 when absent; only 1 is handled differently.
     */
    private int isClick = 0, isClick_1 = 0, tag;
    /**
     * applicant_IDcard holds the ID extra as received; in mode 1 it is the value sent, whatever
     * the ID field shows.
     */
    private String tv_car_name, applicant_IDcard;
    /**
     * Vehicle data copied from the intent by getData and sent unchanged; car_name_car and
     * license_plate_number are concatenated into one plate string.
     */
    private String Models, driverName, the_owner, firstRegisteTime, frame_number, engine_number, car_name_car, license_plate_number;
    /**
     * Read from preferences in initView; its session id goes into the request parameters and into
     * the follow-up URL.
     */
    private UserModel mUserModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("填写保单信息")
                .setOnClickListener(TitleBar.TITLEBAR_LEFT_IMAGEVIEW, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // initView must run before getData, which writes into the views, and tag must be read
        // before getData, which branches on it.
        initView();
        Intent intent = getIntent();
        tag = intent.getIntExtra("tag", -1);
        getData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_information_input;
    }

    private void initView() {
        toggle_btn = (ImageView) findViewById(R.id.toggle_btn);
        delete = (ImageView) findViewById(R.id.cless);
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        view_id_card = (ImageView) findViewById(R.id.view_id_card);
        view_id_card_2 = (ImageView) findViewById(R.id.view_id_card_2);
        cl_ID = (ImageView) findViewById(R.id.cl_ID);
        cl_mu = (ImageView) findViewById(R.id.cl_mu);
        cl_dizhi = (ImageView) findViewById(R.id.cl_dizhi);
        cless_1 = (ImageView) findViewById(R.id.cless_1);
        cl_m = (ImageView) findViewById(R.id.cl_m);
        cless_66 = (ImageView) findViewById(R.id.cless_66);
        next = (TextView) findViewById(R.id.next);
        ll_beneficiary_information = (LinearLayout) findViewById(R.id.ll_beneficiary_information);
        tv_this = (TextView) findViewById(R.id.tv_this);
        et_car_name = (EditText) findViewById(R.id.car_name);
        mailing_address = (EditText) findViewById(R.id.mailing_address);
        my_iphone_mnuber = (EditText) findViewById(R.id.my_iphone_mnuber);
        my_id = (EditText) findViewById(R.id.my_id);
        id_card_number = (EditText) findViewById(R.id.id_card_number);
        my_name = (EditText) findViewById(R.id.my_name);
        cell_phone_number = (EditText) findViewById(R.id.cell_phone_number);
        toggle_btn.setOnClickListener(this);
        delete.setOnClickListener(this);
        next.setOnClickListener(this);
        view_id_card.setOnClickListener(this);
        view_id_card_2.setOnClickListener(this);
        cl_mu.setOnClickListener(this);
        cl_ID.setOnClickListener(this);
        cl_dizhi.setOnClickListener(this);
        cless_1.setOnClickListener(this);
        cl_m.setOnClickListener(this);
        cless_66.setOnClickListener(this);
        // One watcher is shared by all seven fields, so an edit in any field recomputes the clear
        // icon of every field, not just its own.
        et_car_name.addTextChangedListener(textWatcher);
        id_card_number.addTextChangedListener(textWatcher);
        cell_phone_number.addTextChangedListener(textWatcher);
        mailing_address.addTextChangedListener(textWatcher);
        my_name.addTextChangedListener(textWatcher);
        my_id.addTextChangedListener(textWatcher);
        my_iphone_mnuber.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // First pass: each clear icon is shown when its field has text.
            if (et_car_name.getText().toString().equals("")) {
                delete.setVisibility(View.GONE);
            } else {
                delete.setVisibility(View.VISIBLE);
            }
            if (id_card_number.getText().toString().equals("")) {
                cl_ID.setVisibility(View.GONE);
            } else {
                cl_ID.setVisibility(View.VISIBLE);
            }
            if (cell_phone_number.getText().toString().equals("")) {
                cl_mu.setVisibility(View.GONE);
            } else {
                cl_mu.setVisibility(View.VISIBLE);
            }
            if (mailing_address.getText().toString().equals("")) {
                cl_dizhi.setVisibility(View.GONE);
            } else {
                cl_dizhi.setVisibility(View.VISIBLE);
            }
            if (my_name.getText().toString().equals("")) {
                cless_1.setVisibility(View.GONE);
            } else {
                cless_1.setVisibility(View.VISIBLE);
            }
            if (my_id.getText().toString().equals("")) {
                cl_m.setVisibility(View.GONE);
            } else {
                cl_m.setVisibility(View.VISIBLE);
            }
            if (my_iphone_mnuber.getText().toString().equals("")) {
                cless_66.setVisibility(View.GONE);
            } else {
                cless_66.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after onTextChanged for the same edit, so this focus-based result is what
            // stays: only the focused field shows its clear icon, even when that field has just
            // been emptied.
            if (et_car_name.isFocused()) {
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }
            if (id_card_number.isFocused()) {
                cl_ID.setVisibility(View.VISIBLE);
            } else {
                cl_ID.setVisibility(View.GONE);
            }
            if (cell_phone_number.isFocused()) {
                cl_mu.setVisibility(View.VISIBLE);
            } else {
                cl_mu.setVisibility(View.GONE);
            }
            if (mailing_address.isFocused()) {
                cl_dizhi.setVisibility(View.VISIBLE);
            } else {
                cl_dizhi.setVisibility(View.GONE);
            }
            if (my_name.isFocused()) {
                cless_1.setVisibility(View.VISIBLE);
            } else {
                cless_1.setVisibility(View.GONE);
            }
            if (my_id.isFocused()) {
                cl_m.setVisibility(View.VISIBLE);
            } else {
                cl_m.setVisibility(View.GONE);
            }
            if (my_iphone_mnuber.isFocused()) {
                cless_66.setVisibility(View.VISIBLE);
            } else {
                cless_66.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // In mode 1 the ID field may hold a masked number with asterisks, so only its
                // length is checked. The ID number actually sent comes from the intent extra. The
                // name sent is the one in the field, in both modes.
                if (tag == 1) {
                    if (TextUtils.isEmpty(et_car_name.getText().toString())) {
                        Toast.makeText(this, "请输入投保人姓名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(id_card_number.getText().toString())) {
                        Log.i("123321", "11111111111111");
                        Toast.makeText(this, "请输入投保人身份证号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (id_card_number.getText().length() != 18) {
                        Toast.makeText(this, "请输入有效身份证号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(et_car_name.getText().toString())) {
                        Toast.makeText(this, "请输入投保人姓名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(id_card_number.getText().toString())) {
                        Toast.makeText(this, "请输入投保人身份证号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Both checks must pass, so a number the pattern accepts is still refused
                    // unless it is 18 characters long.
                    if (false == RegexUtils.identity_card(id_card_number.getText().toString())) {
                        Log.i("123321", "6666666");
                        Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (id_card_number.getText().toString().length() != 18) {
                        Toast.makeText(this, "请输入有效身份证号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Beneficiary checks run only while the toggle is on; with isClick 0 whatever is
                // in those fields is not validated.
                if (isClick == 1) {
                    if (TextUtils.isEmpty(my_name.getText().toString())) {
                        Toast.makeText(this, "请输入受益人姓名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(my_id.getText().toString())) {
                        Toast.makeText(this, "请输入受益人身份证号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (false == RegexUtils.identity_card(my_id.getText().toString())) {
                        Log.i("123321", "0000000");
                        Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (my_id.getText().toString().length() != 18) {
                        Toast.makeText(this, "请输入有效身份证号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Reached only when every check above passed; each failed check shows a toast and
                // returns without sending.
                Sendrequest();
                break;
            // Each clear icon empties its field and hides itself; setText("") also fires the
            // shared watcher, which then resets the icons by focus.
            case R.id.cless:
                et_car_name.setText("");
                delete.setVisibility(View.GONE);
                break;
            case R.id.cl_ID:
                id_card_number.setText("");
                cl_ID.setVisibility(View.GONE);
                break;
            case R.id.view_id_card:
                Intent applicantScanIntent = new Intent();
                applicantScanIntent.setClass(ApplicantInformationInputActivity.this, CameraIDActivity.class);
                // Request code 1 is used for the applicant scan and 2 for the beneficiary scan,
                // but onActivityResult branches on the result code, not on these.
                startActivityForResult(applicantScanIntent, 1);
                break;
            case R.id.cl_mu:
                cell_phone_number.setText("");
                cl_mu.setVisibility(View.GONE);
                break;
            case R.id.cl_dizhi:
                mailing_address.setText("");
                cl_dizhi.setVisibility(View.GONE);
                break;
            case R.id.toggle_btn:
                Log.i("123321", isClick + "zz");
                // Flips between the two states, changing icon, label and section visibility
                // together. The section is made INVISIBLE, not GONE, so it keeps its space in the
                // layout.
                switch (isClick) {
                    case 0:
                        toggle_btn.setImageResource(R.drawable.switch_off);
                        ll_beneficiary_information.setVisibility(View.VISIBLE);
                        tv_this.setText("投保人与受益人非同一人");
                        isClick = 1;
                        break;
                    case 1:
                        toggle_btn.setImageResource(R.drawable.switch_on);
                        ll_beneficiary_information.setVisibility(View.INVISIBLE);
                        tv_this.setText("投保人与受益人是同一人");
                        isClick = 0;
                        break;
                }
                break;
            case R.id.cless_1:
                my_name.setText("");
                cless_1.setVisibility(View.GONE);
                break;
            case R.id.cl_m:
                my_id.setText("");
                cl_m.setVisibility(View.GONE);
                break;
            case R.id.view_id_card_2:
                Intent beneficiaryScanIntent = new Intent();
                beneficiaryScanIntent.setClass(ApplicantInformationInputActivity.this, CameraIDIActivity.class);
                startActivityForResult(beneficiaryScanIntent, 2);
                break;
            case R.id.cless_66:
                my_iphone_mnuber.setText("");
                cless_66.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A new request queue is created on every submit and stopped once its request is answered or
     * has failed. Only a response whose "code" is "0" leads
     * anywhere; other codes and network errors change nothing on screen.
     */
    private void Sendrequest() {
        final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The server endpoint constant; the response is read as JSON with a string "code" field.
        String httpurl = SaasServerUrl.INPUT_INFU;
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, httpurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                Log.e("123321", "123131313++" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when "code" is missing, which is caught
                    // below, so such a response changes nothing on screen.
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        // The URL appends the same plate string sent as license_number, then the
                        // session id as a query parameter.
                        startActivity(new Intent(ApplicantInformationInputActivity.this, WebActivity.class).putExtra("url", SaasServerUrl.CARLOAN_MOBILE_INSURANCE + car_name_car + license_plate_number + "&session_id=" + mUserModel.getSession_id()));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the field values are
                // read at that moment rather than when Sendrequest was called.
                Map<String, String> map = new HashMap<>();
                map.put("session_id", mUserModel.getSession_id());
                map.put("license_number", car_name_car + license_plate_number);
                map.put("frame_number", frame_number);
                map.put("model", Models);
                map.put("brand", tv_car_name);
                map.put("firstRegisteTime", firstRegisteTime);
                // A "*" marks a masked name, for which driverName is sent: in the_owner for the
                // owner, in the applicant name field (as typed or prefilled) for the applicant.
                // the_owner must be non-null here, or contains throws.
                if (the_owner.contains("*")) {
                    map.put("vehicle_owner", driverName);
                } else {
                    map.put("vehicle_owner", the_owner);
                }
                // The same driverName extra stands in for both a masked owner and a masked
                // applicant name.
                if (et_car_name.getText().toString().contains("*")) {
                    map.put("applicant", driverName);
                } else {
                    map.put("applicant", et_car_name.getText().toString());
                }
                map.put("engine_number", engine_number);
                map.put("applicant_phone", cell_phone_number.getText().toString());
                // In mode 1 the field may show a masked ID, so the unmasked intent value is sent
                // instead.
                if (tag == 1) {
                    map.put("applicant_IDcard", applicant_IDcard);
                } else {
                    map.put("applicant_IDcard", id_card_number.getText().toString());
                }
                map.put("applicant_addr", mailing_address.getText().toString());
                // Beneficiary values are sent whatever the toggle state, an empty field as an
                // empty string, so text left in hidden fields is still submitted.
                if (my_name.getText().toString().equals("")) {
                    map.put("insured", "");
                } else {
                    map.put("insured", my_name.getText().toString());
                }
                if (my_iphone_mnuber.getText().toString().equals("")) {
                    map.put("insured_phone", "");
                } else {
                    map.put("insured_phone", my_iphone_mnuber.getText().toString());
                }
                if (my_id.getText().toString().equals("")) {
                    map.put("insured_IDcard", "");
                } else {
                    map.put("insured_IDcard", my_id.getText().toString());
                }
                // The insured address comes from the applicant's mailing address field; there is
                // no separate beneficiary address field.
                if (mailing_address.getText().toString().equals("")) {
                    map.put("insured_addr", "");
                } else {
                    map.put("insured_addr", mailing_address.getText().toString());
                }
                // The sign is computed over the map as filled so far, so any parameter added after
                // this line is not covered by it.
                map.put("sign", SecretGenerator.getSecretKey(map));
                String mapValue = map.get("applicant_IDcard");
                Log.i("123321", mapValue + "Null");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code chooses the target fields: 1 fills the applicant name and ID, 2 the
        // beneficiary name and ID, and 0 or any other code leaves every field as it is.
        switch (resultCode) {
            case 1:
                // Extra "a" goes to the name field and "b" to the ID field; setText triggers the
                // shared watcher as with typing.
                if (data != null) {
                    String name = data.getStringExtra("a");
                    String idNumber = data.getStringExtra("b");
                    et_car_name.setText(name);
                    id_card_number.setText(idNumber);
                }
                break;
            case 2:
                // Same extras as case 1, written into the beneficiary fields instead.
                String name = data.getStringExtra("a");
                String idNumber = data.getStringExtra("b");
                my_name.setText(name);
                my_id.setText(idNumber);
                break;
            case 0:
                break;
        }
    }

    /**
     * Copies the intent extras into fields and prefills the applicant inputs, so it needs the
     * views from initView and the tag already read.
     */
    public void getData() {
        Intent intent = getIntent();
        driverName = intent.getStringExtra("driverName");
        the_owner = intent.getStringExtra("the_owner");
        applicant_IDcard = intent.getStringExtra("applicant_IDcard");
        // Both modes show the owner extra in the applicant name field.
        et_car_name.setText(the_owner);
        tv_car_name = intent.getStringExtra("tv_car_name");
        if (tag == 1) {
            Log.e("123332123", "map2222222");
            applicant_IDcard = intent.getStringExtra("applicant_IDcard");
            // The ID is masked only when the owner name itself contains "*"; otherwise the full ID
            // is shown.
            if (the_owner.contains("*")) {
                if (applicant_IDcard != null) {
                    int idLength = applicant_IDcard.length();
                    // Keeps equal parts at both ends around 8 asterisks: for an 18-character ID,
                    // keptLength is (18 - 8) / 2 = 5, so characters 0 to 4 and 13 to 17 stay and 5
                    // to 12 become "********".
                    int keptLength = (idLength - 8) / 2;
                    String maskedIdCard = applicant_IDcard.substring(0, keptLength) + "********" + applicant_IDcard.substring(keptLength + 8, idLength);
                    Log.e("123332123", "newEngine" + maskedIdCard);
                    id_card_number.setText(maskedIdCard);
                }
            } else {
                id_card_number.setText(applicant_IDcard);
            }
        }
        car_name_car = intent.getStringExtra("car_name_car");
        license_plate_number = intent.getStringExtra("license_plate_number");
        engine_number = intent.getStringExtra("engine_number");
        frame_number = intent.getStringExtra("frame_number");
        Models = intent.getStringExtra("Models");
        firstRegisteTime = intent.getStringExtra("firstRegisteTime");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, as the title bar's left icon does, before the default key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
