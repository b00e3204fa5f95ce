// Stands in for the WeChat open SDK's factory. WeChat payment is not rebuilt: the API acts as an
// installed WeChat, and a payment request ends unpaid: as WeChat would, it answers cancelled (-2)
// through WXPayEntryActivity.CODE (read by WebActivity in onStart) and opens WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.torleren.saas.wxapi.WXPayEntryActivity;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                WXPayEntryActivity.CODE = -2;
                Intent intent = new Intent(context, WXPayEntryActivity.class);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }
        };
    }
}
