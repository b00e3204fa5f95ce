package com.torleren.saas.ailpay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's answer string: resultStatus={9000};memo={...};result={...}. 9000 means paid, 8000
 * still being confirmed, anything else failed. A missing part reads as null.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult != null) {
            resultStatus = getValue(rawResult, "resultStatus");
            result = getValue(rawResult, "result");
        }
    }

    private static String getValue(String rawResult, String key) {
        Matcher m = Pattern.compile("(^|;)" + key + "=\\{(.*?)\\}(;|$)", Pattern.DOTALL).matcher(rawResult);
        return m.find() ? m.group(2) : null;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
