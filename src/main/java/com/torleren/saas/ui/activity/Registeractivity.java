/*
 * Shows a registration screen with account, password and invite-code inputs under the app-name
 * title; the submit button is the only view given a click listener, and its click shows a short
 * "注册" toast.
 */
package com.torleren.saas.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torleren.saas.R;
import com.torleren.saas.utils.ToastUtil;

public class Registeractivity extends BaseActivity implements View.OnClickListener {

    private EditText et_register_username;//输入账号名
    private EditText et_register_password;//输入密码
    private EditText et_register_invite;//输入邀请码
    private Button bt_register;//提交按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置Activity标题
        getTitleBar().setTitle( R.string.app_name );
        // initView binds the three inputs and the button and registers this activity as the
        // button's click listener.
        initView();

    }


    private void initView() {
        et_register_username = (EditText) findViewById( R.id.et_register_username );//输入账号名
        et_register_password = (EditText) findViewById( R.id.et_register_password );//输入密码
        et_register_invite = (EditText) findViewById( R.id.et_register_invite );//输入邀请码
        bt_register = (Button) findViewById( R.id.bt_register );//提交按钮

        bt_register.setOnClickListener( this );//注册监听
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_registeractivity;
    }

    @Override
    public void onClick(View v) {
        // Only the submit button's id is handled; any other view id falls through to default and
        // does nothing.
        switch ( v.getId() ) {
            case R.id.bt_register://注册账号
                ToastUtil.showShortToast( this, "注册" );
                break;
            default:
                break;
        }
    }
}
