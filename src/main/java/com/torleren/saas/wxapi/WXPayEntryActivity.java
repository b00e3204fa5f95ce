package com.torleren.saas.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * WeChat pay result screen. CODE holds the last result for WebActivity, which passes it to the
 * page in onStart and sets it back to 100: 100 nothing pending, 0 paid, -1 error, -2 cancelled.
 * The screen only tells the result and closes; it leaves CODE as the pay left it.
 */
public class WXPayEntryActivity extends Activity {
    public static int CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CODE == 0) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        } else if (CODE == -1) {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        } else if (CODE == -2) {
            Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
