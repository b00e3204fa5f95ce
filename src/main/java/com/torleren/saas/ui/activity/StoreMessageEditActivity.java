/*
 * Lets the user edit one store field and post it to the server. The intent's title picks the
 * request key the text is sent under: shop_name, tel or address. Pressing the title bar's save
 * text reads the session from PrefUtil and sends the session, the field and a signature to
 * EDITMERCHANTINFO. On success it returns the new text to the caller with a result code that names
 * the field, then closes.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torleren.saas.R;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.views.TitleBar;
import com.torleren.saas.utils.PrefUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改门店信息页面
 */
public class StoreMessageEditActivity extends BaseActivity {

    private EditText et_message;
    private UserModel mUserModel;
    private String parameter;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is both the heading and the field selector, so it must match one of the three
        // strings exactly; the same strings pick the result code after saving.
        title = getIntent().getStringExtra("title");
        if (title.equals("修改门店名称"))
            parameter = "shop_name";
        else if (title.equals("修改联系电话"))
            parameter = "tel";
        else if (title.equals("修改详细地址"))
            parameter = "address";
        initView();
        getTitleBar().setTitle(title).setRightTextViewRes("保存").setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
                HashMap<String, String> map = new HashMap<>();
                map.put("session_id", mUserModel.getSession_id());
                map.put(parameter, et_message.getText().toString());
                // The signature is computed over session_id and the edited field only, and is put
                // in the map afterwards so it is not part of its own input.
                String sign = SecretGenerator.getSecretKey(map);
                map.put("sign", sign);
                VolleyRequest.getInstance(StoreMessageEditActivity.this).jsonPoastRequest(SaasServerUrl.EDITMERCHANTINFO, map, new RequestListenerInfo(StoreMessageEditActivity.this) {
                    @Override
                    protected void onAnalysis(JSONObject jsonObject, boolean success) {
                        try {
                            jsonObject.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (success) {
                            // Result codes 0, 1 and 2 stand for name, phone and address; the
                            // result extra carries the text as it stands in the box when the reply
                            // arrives, not when save was pressed.
                            if (title.equals("修改门店名称"))
                                setResult(0,new Intent().putExtra("result",et_message.getText().toString()));
                            else if (title.equals("修改联系电话"))
                                setResult(1,new Intent().putExtra("result",et_message.getText().toString()));
                            else if (title.equals("修改详细地址"))
                                setResult(2,new Intent().putExtra("result",et_message.getText().toString()));
                            finish();
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        et_message = (EditText) findViewById(R.id.et_message);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_store_message_edit;
    }
}
