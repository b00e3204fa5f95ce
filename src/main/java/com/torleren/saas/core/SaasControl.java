/*
 * Two process-wide boolean switches, both false until some code sets them.
 */
package com.torleren.saas.core;

public class SaasControl {

    public static boolean TYPE = false;

    public static boolean DEBUG_SERVER = false;
}
