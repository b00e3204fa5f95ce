/*
 * A display transformation for text fields: ReplacementTransformationMethod swaps each character
 * of getOriginal for the character at the same index in getReplacement, so the two arrays must
 * stay in the same order.
 */
package com.torleren.saas.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框里把小写字母显示成大写；getText() 仍是输入的原文。
 */
public class ToUpperCase extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
