/*
 * Application subclass that stores itself in a static field on creation and logs its package name.
 */
package com.torleren.saas.Wentong;

import android.app.Application;
import android.util.Log;

public class Base extends Application{
public static Base base;

@Override
public void onCreate() {
	super.onCreate();
	base=this;
	
	Log.e("asd", base.getPackageName()+"***");
}
	
	
}
