package com.torleren.saas.account;

import static org.junit.Assert.assertEquals;

import com.torleren.saas.R;
import com.torleren.saas.SaasTesting;
import com.torleren.saas.ui.activity.HomeRealActivity;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {

    @Test
    public void a2_loginOpensDashboard() throws Exception {
        HomeRealActivity home = SaasTesting.login();
        assertEquals("会员售卡：0.00 元", ((TextView) home.findViewById(R.id.tv_total_card)).getText().toString());
    }
}
