/*
 * Checks a resident ID number in three steps: its shape by regular expression, its embedded birth
 * date with a strict parser, and, for 18-character numbers, the weighted checksum.
 */
package com.torleren.saas.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 格式校验
 */
public class RegexUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 居民身份证号：15 位数字（出生日期 yyMMdd，19xx 年），或 17 位数字加一位数字或 X
     * （出生日期 yyyyMMdd，最后一位是校验码）。出生日期必须是有效且不晚于今天的日期。
     */
    public static boolean identity_card(String id) {
        if (id == null) {
            return false;
        }
        String birth;
        if (id.matches("\\d{15}")) {
            // A 15-digit number stores a six-digit birth date, so "19" is put in front to make the
            // eight-digit yyyyMMdd form.
            birth = "19" + id.substring(6, 12);
        } else if (id.matches("\\d{17}[\\dXx]")) {
            birth = id.substring(6, 14);
        } else {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects dates such as month 13 or 30 February instead of rolling
        // them over into the next month.
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            if (date.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        if (id.length() == 15) {
            return true;
        }
        // Each of the first 17 digits is multiplied by its weight; the sum mod 11 indexes
        // CHECK_CODES, so a remainder of 2 requires a final X, upper or lower case.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == Character.toUpperCase(id.charAt(17));
    }
}
