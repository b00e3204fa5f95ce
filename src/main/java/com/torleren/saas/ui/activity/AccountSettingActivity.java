/*
 * Shows the account settings screen. The title bar's left image goes back to HomeRealActivity, the
 * stored user's mobile number is displayed, and two rows respond to taps through the activity's
 * own onClick. Logging out clears the stored user info and moves to LogingActivity.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.ui.views.TitleBar;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;

public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_edit_password;
    private LinearLayout ll_exit_account;
    private TextView accountsinfo;
    private UserModel mUserModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("账号设置").setOnClickListener(TitleBar.TITLEBAR_LEFT_IMAGEVIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountSettingActivity.this, HomeRealActivity.class));
                finish();
            }
        });
        initView();
    }

    private void initView() {
        // User info is read once from PrefUtil when the view is built, and the label is not
        // refreshed afterwards.
        mUserModel = PrefUtil.getInstance(this).getUserInfo();

        ll_edit_password = (LinearLayout) findViewById(R.id.ll_edit_password);
        ll_exit_account = (LinearLayout) findViewById(R.id.ll_exit_account);
        ll_edit_password.setOnClickListener(this);
        ll_exit_account.setOnClickListener(this);
        accountsinfo = ((TextView) findViewById(R.id.accountsinfo));
        // Only an exact empty string shows the placeholder text; a null mobile also fails the
        // equals check and is passed to setText.
        if(!"".equals(mUserModel.getMobile())){
            accountsinfo.setText( mUserModel.getMobile());
        }else{
            accountsinfo.setText("测试账号没有手机号");
        }


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_setting;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_edit_password:
                // The change-password row only shows a toast and opens nothing.
                ToastUtil.showShortToast(AccountSettingActivity.this,"手机端暂不支持此功能");
                break;
            case R.id.ll_exit_account:
                ToastUtil.showShortToast(AccountSettingActivity.this,"退出账号");
                // User info is removed before the login screen starts, and finish() drops this
                // screen so Back cannot reach it.
                PrefUtil.getInstance(getApplicationContext()).removeUserInfo();
                startActivity(new Intent(this, LogingActivity.class));
                finish();
                break;

        }
    }
}
