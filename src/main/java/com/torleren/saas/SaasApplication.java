/*
 * Sets up app-wide state when the process starts: it reads the saved user, configures and starts a
 * Baidu location client, restores the last stored location from preferences, and creates a static
 * bitmap map, cache directory path and activity list. Each location callback builds a fresh
 * LocationModel, serializes it into preferences under LOCATIONINFO and then stops the client, so
 * one fix is saved per start. The static fields are only filled once onCreate runs.
 */
package com.torleren.saas;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torleren.saas.baidulbs.LocationModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SaasApplication extends Application {
	/**
	 * Assigned in onCreate; getInstance returns null before the application is created.
	 */
	public static SaasApplication instance;
	public MyLocationListener mMyLocationListener;
	private LocationModel mLocationModel;
	public static LocationClient mLocationClient;
	private LocationClientOption moption;
	public static HashMap<String, Bitmap> memory;
	public static ArrayList<Activity> ac_list;
	public static UserModel USERMODEL;
	public static String cacheDir;

	public static SaasApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		USERMODEL = PrefUtil.getInstance(this).getUserInfo();
		/**
		 * 获取地理位置定位信息
		 */
		moption = new LocationClientOption();
		moption.setNeedDeviceDirect(true);
		moption.setIsNeedAddress(true);
		moption.setCoorType("bd09ll");
		moption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置模式
		moption.setScanSpan(1000);// 设置定位间隔
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mLocationClient.requestLocation();// 更新地址信息
		mLocationClient.setLocOption(moption);
		// 读取本地保存的位置信息
		try {
			mLocationModel = LocationModel.creatInfo(PrefUtil.getInstance(
					getApplicationContext()).getStringInfo(
					PrefUtil.LOCATIONINFO));
		} catch (Exception e) {
			ToastUtil.showShortToast(getApplicationContext(), R.string.getlocationfailure);
		}
		mLocationClient.start();
		memory = new HashMap<String, Bitmap>();
		// Ends with a separator so callers can append a file name directly.
		cacheDir = getCacheDir().toString() + File.separator;
		LogUtil.LogE("缓存目录：" + cacheDir);
		ac_list = new ArrayList<Activity>();
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A new model for each fix; the field keeps the value loaded at startup.
			LocationModel locationModel = new LocationModel();
			// 纬度
			locationModel.lat = location.getLatitude();
			// 经度
			locationModel.lon = location.getLongitude();
			// 方向
			locationModel.direction = location.getDirection();
			// 精度
			locationModel.accuracy = location.getRadius();
			// 地址
			locationModel.address = location.getAddrStr();
			// 城市
			locationModel.city = location.getCity();
			// 城市ID
			locationModel.city_code = location.getCityCode();
			// 省
			locationModel.province = location.getProvince();
			
			String provinceString = locationModel.province;
			// The empty check keeps substring from getting an end index of -1; otherwise the last
			// character is dropped before lookup, so a four-character name passes its first three.
			if (provinceString != null && provinceString.length() != 0) {
				locationModel.provinceAbbreviation = LocationModel
						.getProvinceAbbreviation(provinceString.substring(0,
								provinceString.length() - 1));
			}
			// 存放本地
			PrefUtil.getInstance(getApplicationContext())
					.putStringInfo(
							PrefUtil.LOCATIONINFO,
							LocationModel.creatString(locationModel));
			// Stopping here ends updates after the first fix even though the scan span is 1000 ms.
			mLocationClient.stop();
		}
	}
}
