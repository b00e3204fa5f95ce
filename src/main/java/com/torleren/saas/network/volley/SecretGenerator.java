package com.torleren.saas.network.volley;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request: the params sorted by name as "k1=v1&k2=v2…", then "&key=" and the app's key,
 * and the MD5 of that string. The server checks the same way.
 */
public class SecretGenerator {
    private static final String APP_KEY = "torleren_saas_app";

    public static String getSecretKey(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        return MD5.getMessageDigest(text.append("key=").append(APP_KEY).toString());
    }
}
