package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.torleren.saas.R;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;

public class SplashActivity extends BaseActivity {
    private UserModel mUserModel;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleBar().hideTitleBar();

        // After 1.5 s, a saved user goes to the home screen and no user goes to login. finish()
        // keeps the splash screen out of the back stack; leaving earlier cancels it (onDestroy).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
                if (mUserModel == null) {
                    startActivity(new Intent(SplashActivity.this, LogingActivity.class));
                } else {
                    ToastUtil.showShortToast(SplashActivity.this,"亲！欢迎回驾遇");
                    startActivity(new Intent(SplashActivity.this, HomeRealActivity.class));
                }
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_main;
    }

}
