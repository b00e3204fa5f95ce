/*
 * Opens a WebView on a server page built from SaasServerUrl.CARLOAN_C plus the stored session id,
 * with JavaScript and file access enabled, and closes itself when the page navigates to a marker
 * link.
 */
package com.torleren.saas.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torleren.saas.R;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.utils.PrefUtil;

public class WebViewActivity extends Activity {
	private WebView web;
	private String url;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_web);
		// 软键盘默认隐藏，弹出时调整布局大小
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		url = getIntent().getStringExtra("url");
		web = (WebView) findViewById(R.id.my_web);
		WebSettings setting = web.getSettings();
		setting.setJavaScriptEnabled(true);
		// 设置字符编码
		setting.setDefaultTextEncodingName("utf-8");
		setting.setAllowFileAccess(true);
		web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new MyWebViewClient());
		setting.setLoadsImagesAutomatically(true);
		// The session id from PrefUtil's stored user info is appended directly to the base
		// address.
		web.loadUrl(SaasServerUrl.CARLOAN_C + PrefUtil.getInstance(this).getUserInfo().getSession_id());
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(
				WebView view, String url) {

			// A link containing the marker finishes the activity and returns true so the WebView
			// does not load it; any other link goes to the default handling, which lets the
			// WebView load it itself.
			if (url != null && url.contains("torleren::type=CarInsReorder")) {
				WebViewActivity.this.finish();
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

	}

}
