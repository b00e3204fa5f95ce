/*
 * Holds one compile-time string constant exposed as the development code.
 */
package com.torleren.saas.Wentong;

public class Devcode {
	public static final String DEVCODE = "YOUR_DEVCODE" ;
	
}
