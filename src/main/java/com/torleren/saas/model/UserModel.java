package com.torleren.saas.model;

import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.utils.StringUtil;

/**
 * The logged-in operator, as LOGIN returns it in "data".
 */
public class UserModel {
    private String session_id;
    private String mobile;
    private String type;

    /**
     * null for an empty string.
     */
    public static UserModel fromJsonModel(String json) {
        return StringUtil.isEmpty(json) ? null : VolleyRequest.getGsonInstance().fromJson(json, UserModel.class);
    }

    public String getSession_id() {
        return session_id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getType() {
        return type;
    }
}
