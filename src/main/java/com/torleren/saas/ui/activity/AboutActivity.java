/*
 * Shows the about screen from its layout and makes the title bar's left image open
 * HomeRealActivity, then finish this screen so it leaves the back stack.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torleren.saas.R;
import com.torleren.saas.ui.views.TitleBar;

public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle("关于我们").setOnClickListener(TitleBar.TITLEBAR_LEFT_IMAGEVIEW, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutActivity.this, HomeRealActivity.class));
				finish();
			}
		});
		initView();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_account_about;
	}
	

	private void initView() {
	}
}
