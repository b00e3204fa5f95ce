package com.torleren.saas.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.ui.activity.MemberCardActivity;

import java.util.ArrayList;

/**
 * The app's saved settings (SharedPreferences): the logged-in user, the saved location and the
 * cached member-card list, each kept as a JSON string.
 */
public class PrefUtil {
    public static final String LOCATIONINFO = "location_info";
    private static final String USERINFO = "user_info";
    private static final String VIPUSERS = "vip_users";

    private final SharedPreferences mPreferences;

    private PrefUtil(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("saas", Context.MODE_PRIVATE);
    }

    public static PrefUtil getInstance(Context context) {
        return new PrefUtil(context);
    }

    public String getStringInfo(String key) {
        return mPreferences.getString(key, "");
    }

    public void putStringInfo(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * The saved user, or null when nobody is logged in.
     */
    public UserModel getUserInfo() {
        return UserModel.fromJsonModel(getStringInfo(USERINFO));
    }

    public void saveUserInfo(UserModel model) {
        putStringInfo(USERINFO, VolleyRequest.getGsonInstance().toJson(model));
    }

    public void removeUserInfo() {
        mPreferences.edit().remove(USERINFO).apply();
    }

    /**
     * The cached member-card list; null when nothing is cached, so that the caller asks the server.
     */
    public ArrayList<MemberCardActivity.UserVipInfo> getVipUsersInfo() {
        String json = getStringInfo(VIPUSERS);
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        return VolleyRequest.getGsonInstance().fromJson(json,
                new TypeToken<ArrayList<MemberCardActivity.UserVipInfo>>() {
                }.getType());
    }

    /**
     * null clears the cache.
     */
    public void saveVipUserInfo(ArrayList<MemberCardActivity.UserVipInfo> list) {
        putStringInfo(VIPUSERS, list == null ? "" : VolleyRequest.getGsonInstance().toJson(list));
    }
}
