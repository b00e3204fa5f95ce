/*
 * Static holder sharing an activity list and one camera object across the app.
 */
package com.torleren.saas.Wentong;

import android.app.Activity;
import android.hardware.Camera;

import java.util.ArrayList;

public class PlateProjectTool {
public static ArrayList<Activity> platelist=new ArrayList<Activity>();
	
//共享的相机对象，静态保存在这个类里
	public static Camera mCamera;

	public static void addActivityList(Activity activity){
		// Recreates the list if it was set to null before appending.
		if(platelist==null){
			platelist=new ArrayList<Activity>();
		}
		platelist.add(activity);
	}
}
