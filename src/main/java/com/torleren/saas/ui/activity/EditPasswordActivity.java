/*
 * Shows a password change screen whose old and new password fields are looked up in initView. The
 * title bar gets the title and a right-hand confirm text, and a click on that text shows a success
 * toast and finishes the activity. getLayoutId supplies activity_edit_password, the layout holding
 * both fields.
 */
package com.torleren.saas.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torleren.saas.R;
import com.torleren.saas.ui.views.TitleBar;
import com.torleren.saas.utils.ToastUtil;

public class EditPasswordActivity extends BaseActivity {
    private EditText et_password_old, et_password_new;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("修改密码").setRightTextViewRes("确认修改").setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShortToast(EditPasswordActivity.this, "修改成功");
                finish();
            }
        });
        initView();
    }

    private void initView() {
        et_password_old = (EditText) findViewById(R.id.et_password_old);
        et_password_new = (EditText) findViewById(R.id.et_password_new);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_password;
    }
}
