/*
 * Holds one public mutable static string, readable and reassignable anywhere.
 */
package com.torleren.saas.two;

public class Devcode {

	public static String devcode = "YOUR_DEVCODE";
}
