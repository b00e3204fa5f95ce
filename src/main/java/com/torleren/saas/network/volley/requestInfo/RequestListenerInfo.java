package com.torleren.saas.network.volley.requestInfo;

import android.app.Activity;

import com.android.volley.Response;
import com.torleren.saas.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply of the server, {"code":0,"msg":…,"data":…}, handed to onAnalysis; code 0 is success.
 * Takes JSON object replies and string replies alike.
 */
public abstract class RequestListenerInfo<T> implements Response.Listener<T> {
    protected Activity mActivity;

    public RequestListenerInfo(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onResponse(T response) {
        JSONObject jsonObject;
        try {
            jsonObject = response instanceof JSONObject ? (JSONObject) response : new JSONObject(String.valueOf(response));
        } catch (JSONException e) {
            LogUtil.LogE("数据解析异常 ：" + response);
            return;
        }
        onAnalysis(jsonObject, jsonObject.optInt("code", -1) == 0);
    }

    protected abstract void onAnalysis(JSONObject jsonObject, boolean success);
}
