/*
 * Runs the login screen: two text watchers keep the isEmpty flag and the login image in step with
 * whether both fields hold non-blank text. A tap on that image sends the username, an MD5 digest
 * of the password and a sign to the login URL. On success the returned user data is saved to
 * preferences and to SaasApplication.USERMODEL, the home screen is started and this screen
 * finishes; otherwise a toast asks the user to check the account. Back must be pressed twice
 * within BACK_PRESSED_INTERVAL, which finishes the non-null activities in the shared list.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torleren.saas.R;
import com.torleren.saas.SaasApplication;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.MD5;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LogingActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_username, et_password;
    private ImageView iv_loging;
    /**
     * True until both fields hold non-blank text; it starts true, so a tap before typing shows the
     * empty-field toast.
     */
    private boolean isEmpty = true;
    private static final int BACK_PRESSED_INTERVAL = 2000; // 间隔时间
    private long currentBackPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().hideTitleBar();
        initView();
    }

    private void initView() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        iv_loging = (ImageView) findViewById(R.id.iv_loging);
        iv_loging.setOnClickListener(this);

        // Both watchers test both fields, so editing either one checks the pair again. Text is
        // trimmed first: a field holding only spaces counts as empty and turns the image grey.
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!et_username.getText().toString().trim().isEmpty()
                        && !et_password.getText().toString().trim().isEmpty()) {
                    iv_loging.setImageResource(R.drawable.loging_yellow);
                    isEmpty = false;
                } else {
                    iv_loging.setImageResource(R.drawable.loging_gary);
                    isEmpty = true;
                }
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!et_username.getText().toString().trim().isEmpty()
                        && !et_password.getText().toString().trim().isEmpty()) {
                    iv_loging.setImageResource(R.drawable.loging_yellow);
                    isEmpty = false;
                } else {
                    iv_loging.setImageResource(R.drawable.loging_gary);
                    isEmpty = true;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_loging;
    }

    @Override
    public void onBackPressed() {
        // The first press, or one more than 2000 ms after the last hint, shows the hint and
        // records the time; a press within the interval finishes every non-null activity in
        // SaasApplication.ac_list.
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis();
            Toast.makeText(LogingActivity.this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
        } else {
            for (int i = 0; i < SaasApplication.ac_list.size(); i++) {
                if (SaasApplication.ac_list.get(i) != null)
                    SaasApplication.ac_list.get(i).finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_loging:
                if (!isEmpty) {
                    final String username = et_username.getText().toString().trim();
                    // The password is trimmed before hashing, so leading or trailing spaces are
                    // not part of the digest sent.
                    String password = et_password.getText().toString().trim();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("username", username);
                    map.put("password", MD5.getMessageDigest(password));
                    // The sign is computed over the username and the hashed password before it is
                    // added to the map.
                    String sign = SecretGenerator.getSecretKey(map);
                    map.put("sign", sign);
                    //网络请求
                    VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.LOGIN, map, new RequestListenerInfo(this) {
                        @Override
                        protected void onAnalysis(JSONObject jsonObject, boolean success) {
                            String data = null;
                            try {
                                // data is read before success is checked; a missing field leaves
                                // it null.
                                data = jsonObject.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (success){
                                // The home screen's bill request reads SaasApplication.USERMODEL,
                                // which this same callback assigns.
                                startActivity(new Intent(LogingActivity.this, HomeRealActivity.class));
                                //存储数据
                                PrefUtil.getInstance(getApplicationContext()).saveUserInfo(UserModel.fromJsonModel(data));
                                SaasApplication.USERMODEL=UserModel.fromJsonModel(data);
                                // Finishing removes the login screen from the back stack, so
                                // pressing back on the home screen does not return here.
                                finish();
                            }else {
                                ToastUtil.showShortToast(LogingActivity.this, "登陆失败，请检查账号密码");
                            }

                        }
                    });
                } else {
                    ToastUtil.showShortToast(this, "账号或密码不能为空");
                }
                break;
            default:
                break;
        }
    }


}
