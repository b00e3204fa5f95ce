/*
 * Collects a vehicle plate as a one-character prefix shown in car_name plus a six-character rest
 * in et_car_number, where both parts can be filled from MemoryCameraActivity's scan result. It
 * then posts the joined plate, the session id and a sign to the CARLOAN_D endpoint. On a code "0"
 * reply it copies the vehicle details from the data object into fields and opens SweepTheRoad with
 * them, the plate parts and a tag saying whether any detail came back. At creation it also posts
 * to ORDER_UPDATA_STATUS and shows or hides the order_details button based on the reply code.
 * findiew must run before either request, since both read mUserModel and the views it binds.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToUpperCase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarBrand extends BaseActivity implements View.OnClickListener {

    private TextView car_name, senrr;
    private TextView next, re_identification;

    private TextView tv_runing, tv_shibie;
    private LinearLayout LL;
    private EditText et_car_number;
    private RelativeLayout rl1, rl_recognition_success, scan_driving_license;
    private ImageButton back_btn;
    private Button order_details;
    private RelativeLayout back_one;
    private UserModel mUserModel;
    private ImageView delete;
    private RelativeLayout rl_fail;
    /**
     * Set by each successful lookup: 0 when no vehicle detail came back, 1 otherwise, and passed
     * to SweepTheRoad as the "tag" extra.
     */
    private int tag;

    /**
     * Null until a non-empty lookup sets it, and null again after an empty one, unlike the
     * empty-string fields below.
     */
    private String model;
    /**
     * These start empty and each lookup sets them: a non-empty "data" object fills them, an empty
     * one ("{}") empties them again.
     */
    private String vin = "",
            engineId = "",
            driverName = "",
            Ch = "",
            pp = "",
            firstRegisteTime = "";
    /**
     * Sent to SweepTheRoad but left out of the tag test; it is null in the same cases as model.
     */
    private String applicant_IDcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().hideTitleBar();
        // Views and mUserModel are bound before Orderdetails starts its request, because its
        // callback hides or shows order_details and its params read the session id.
        findiew();
        Orderdetails();
    }

    private void findiew() {
        // Read once per creation; every request and the web page URL built in this class take the
        // session id from this object.
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        back_btn = (ImageButton) findViewById(R.id.back_camera);
        car_name = (TextView) findViewById(R.id.car_name);
        senrr = (TextView) findViewById(R.id.senrr);
        LL = (LinearLayout) findViewById(R.id.LLLLLLL);
        rl_recognition_success = (RelativeLayout) findViewById(
                R.id.rl_recognition_success);
        car_name = (TextView) findViewById(R.id.car_name);
        tv_shibie = (TextView) findViewById(R.id.tv_shibie);

        next = (TextView) findViewById(R.id.next);
        back_one = (RelativeLayout) findViewById(R.id.back_one);
        delete = (ImageView) findViewById(R.id.delete);
        order_details = (Button) findViewById(R.id.order_details);
        scan_driving_license = (RelativeLayout) findViewById(
                R.id.scan_driving_license);
        et_car_number = (EditText) findViewById(R.id.car_number);
        re_identification = (TextView) findViewById(R.id.re_identification);

        rl_fail = (RelativeLayout) findViewById(R.id.rl_fail);
        // The watcher keeps the delete icon in step with whether the field holds any text.
        et_car_number.addTextChangedListener(textWatcher);
        // A transformation method changes only how the text is drawn, so getText still returns the
        // characters as typed, and those are what submit sends.
        et_car_number.setTransformationMethod(new ToUpperCase());

        next.setOnClickListener(this);
        senrr.setOnClickListener(this);
        car_name.setOnClickListener(this);
        back_one.setOnClickListener(this);
        delete.setOnClickListener(this);
        rl_fail.setOnClickListener(this);
        rl_recognition_success.setOnClickListener(this);
        scan_driving_license.setOnClickListener(this);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Reads the field itself rather than s; both hold the new text here, so an empty field
            // hides the icon and anything else shows it.
            if (et_car_number.getText().toString().equals("")) {
                delete.setVisibility(View.INVISIBLE);
            } else {
                delete.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan result is read only when the result code is not RESULT_OK, the request code is
        // the 101 used for the camera, and an intent came back.
        if (resultCode != RESULT_OK) {
            if (requestCode == 101 && data != null) {
                String number = data.getStringExtra("number");
                // Splits the scanned number after its first character: a seven-character number
                // gives a one-character prefix for car_name and a six-character rest for the edit
                // field, which is the length the next button accepts.
                scannedPrefix = number.substring(0, 1);
                scannedRest = number.substring(1, number.length());
                et_car_number.setText(scannedRest);
                et_car_number.setTextColor(Color.BLACK);
                car_name.setText(scannedPrefix);

            }
        }
    }

    /**
     * Written only by onActivityResult; they keep the last scan's split, while the views hold what
     * is actually submitted.
     */
    private String scannedPrefix, scannedRest;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_carmera;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_one:
                finish();
                break;
            case R.id.senrr:
                // The session id is appended straight onto the CARLOAN_C URL handed to
                // WebActivity.
                startActivity(new Intent(this, WebActivity.class).putExtra(
                        "url", SaasServerUrl.CARLOAN_C + mUserModel.getSession_id()));
                break;
            case R.id.scan_driving_license:
                Intent in_camera = new Intent();
                in_camera.setClass(CarBrand.this, MemoryCameraActivity.class);
                // 101 is the request code that onActivityResult checks for the scan result.
                startActivityForResult(in_camera, 101);
                break;
            case R.id.rl_recognition_success:
                rl_recognition_success.setVisibility(View.GONE);
                break;
            case R.id.rl_fail:
                rl_fail.setVisibility(View.GONE);
                break;
            case R.id.delete:
                et_car_number.setText("");
                // setText above already fires the watcher, which sets the icon INVISIBLE; this
                // line runs after it, so the icon ends up GONE until text is typed again.
                delete.setVisibility(View.GONE);
                break;
            case R.id.next:
                // A lookup needs a non-empty prefix and a rest of exactly six characters; for
                // example, prefix X with rest AB1234 passes and goes to submit, while a rest of
                // AB123 gets the six-character toast.
                if (TextUtils.isEmpty(car_name.getText().toString())
                        || TextUtils.isEmpty(et_car_number.getText()
                        .toString())) {
                    Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
                } else {
                    if (et_car_number.getText().toString().length() != 6) {
                        Toast.makeText(this, "请输入六位车牌号", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        submit();
                    }
                }
                break;
            case R.id.back:
                Intent intent = new Intent();
                intent.setClass(CarBrand.this, AddedServicesActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Each call builds its own queue, and both callbacks stop it after the single request
        // finishes, so repeated taps create and stop separate queues.
        RequestQueue requestQueue = Volley
                .newRequestQueue(getApplicationContext());
        String httpurl = SaasServerUrl.CARLOAN_D;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, httpurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stopping happens before parsing, so the queue is stopped even when the
                        // JSON then fails to parse.
                        requestQueue.stop();
                        Log.e("123321", "response" + response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);

                            // Only code "0" leads anywhere; any other code leaves the screen as it
                            // is, with no message.
                            if (jsonObject.getString("code").equals("0")) {
                                JSONObject data = jsonObject.getJSONObject("data");

                                // An empty data object empties these, so nothing of the plate
                                // before goes on. A missing key in a non-empty one throws
                                // JSONException, which is caught below, so no screen opens.
                                if (!"{}".equals(data.toString())) {
                                    vin = data.getString("vin");
                                    engineId = data.getString("engineId");
                                    driverName = data.getString("driverName");
                                    model = data.getString("model");
                                    firstRegisteTime = data.getString("firstRegisteTime");
                                    applicant_IDcard = data.getString("applicant_IDcard");

                                } else {
                                    vin = engineId = driverName = firstRegisteTime = "";
                                    model = applicant_IDcard = null;
                                }

                                Intent intent = new Intent();
                                intent.setClass(CarBrand.this, SweepTheRoad.class);
                                // tag is 0 only when vin, engineId, driverName, model and
                                // firstRegisteTime are all empty; applicant_IDcard is not
                                // considered. model is null unless the last response was a
                                // non-empty one, and TextUtils.isEmpty counts null as empty.
                                if (TextUtils.isEmpty(vin) && TextUtils.isEmpty(engineId) &&
                                        TextUtils.isEmpty(driverName) && TextUtils.isEmpty(model)
                                        && TextUtils.isEmpty(driverName) && TextUtils.isEmpty(driverName)
                                        && TextUtils.isEmpty(firstRegisteTime)
                                        ) {
                                    tag = 0;
                                } else {
                                    tag = 1;
                                }
                                // The plate is passed on in its two parts, while the request sent
                                // it joined.
                                intent.putExtra("car_home_ownership", car_name.getText().toString());
                                intent.putExtra("mnuber", et_car_number.getText().toString());
                                intent.putExtra("vin", vin);
                                intent.putExtra("engineId", engineId);
                                intent.putExtra("driverName", driverName);
                                intent.putExtra("model", model);
                                intent.putExtra("firstRegisteTime", firstRegisteTime);
                                intent.putExtra("applicant_IDcard", applicant_IDcard);
                                intent.putExtra("tag", tag);
                                startActivity(intent);


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only stops the queue; the user sees no message.
                requestQueue.stop();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("session_id", mUserModel.getSession_id());
                // The plate is joined here, so prefix X and rest AB1234 are sent as XAB1234;
                // Volley calls getParams when it builds the request body, so the views are read at
                // send time.
                map.put("license_number", car_name.getText().toString()
                        + et_car_number.getText().toString());
                // At this point the map holds only session_id and license_number, so any new
                // parameter has to be put before this line to be in the map the sign generator
                // receives.
                map.put("sign", SecretGenerator.getSecretKey(map));
                return map;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Asks ORDER_UPDATA_STATUS, with just the session id, whether order_details should show: code
     * "0" hides it, "1" shows it, and any other code or a failed request leaves its visibility
     * unchanged.
     */
    private void Orderdetails() {
        RequestQueue requestQueue = Volley
                .newRequestQueue(getApplicationContext());
        String httpurl = SaasServerUrl.ORDER_UPDATA_STATUS;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, httpurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getString("code").equals("0")) {
                                order_details.setVisibility(View.GONE);
                            } else if (jsonObject.getString("code").equals("1")) {
                                order_details.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("session_id", mUserModel.getSession_id());
                // Here the map holds only session_id when it is passed to the sign generator.
                map.put("sign", SecretGenerator.getSecretKey(map));
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }


}
