/*
 * Bottom-sheet picker that reports a province by its one-character short name. initialize makes
 * this dialog the click listener for each of the 31 province views plus tv_true. onClick maps the
 * tapped view's id to a fixed character and passes it to OnSelectedListener. Choosing a province
 * does not close the dialog; only tv_true dismisses it, so several taps in a row each reach the
 * listener. Without a listener, province taps are ignored and tv_true still closes the dialog.
 */
package com.torleren.saas.ui.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torleren.saas.R;

public class ProvinceSimpleNameDialog extends Dialog implements View.OnClickListener{
	
	/**
	 * Set only by the two-argument constructor and null otherwise, which onClick guards against.
	 */
	private OnSelectedListener listener;
	/**
	 * Each view is found by the id of the same name in dg_province_simple_name and is used only to
	 * attach the click listener. tv_true is the one that closes the dialog.
	 */
	private TextView tv_fujian,tv_hainan,tv_hebei,tv_beijing,
			tv_shanghai,tv_zhejiang,tv_jiangsu,tv_guangdong,
			tv_shandong,tv_shanxi,tv_hunan,tv_hubei,
			tv_sichuan,tv_chongqing,tv_liaoning,tv_henan,
			tv_jilin,tv_heilongjiang,tv_anhui,tv_tianjin,
			tv_jiangxi,tv_sanxi,tv_gansu,tv_ningxia,
			tv_neimenggu,tv_guangxi,tv_xizang,tv_guizhou,
			tv_yunnan,tv_qinghai,tv_xinjiang,tv_true;
	
	
	/**
	 * The theme argument is not used: the dialog always takes dialog_bottom, and no listener is
	 * set, so province taps report nothing.
	 */
	public ProvinceSimpleNameDialog(Context context, int theme) {
		super(context,R.style.dialog_bottom);
	}
	
	/**
	 * The listener given here receives every province tap.
	 */
	public ProvinceSimpleNameDialog(Context context, OnSelectedListener listener){
		super(context,R.style.dialog_bottom);
		this.listener=listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content must be set before initialize, because findViewById searches this layout and
		// finds no views before it is set.
		setContentView(R.layout.dg_province_simple_name);
		
		initialize();
		
		// Window placement runs after the views are bound. It only changes gravity, width and
		// animation, so this order does not affect the lookups in initialize.
		getWindow().getAttributes().windowAnimations = R.style.dialog_bottom;
		Window window=getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
	}

	/**
	 * Public, but every lookup needs the layout from onCreate. Calling it earlier would find no
	 * views and fail on the first setOnClickListener.
	 */
	public void initialize(){
		tv_beijing = (TextView) findViewById(R.id.tv_beijing);
		tv_beijing.setOnClickListener(this);
		
		tv_shanghai = (TextView) findViewById(R.id.tv_shanghai);
		tv_shanghai.setOnClickListener(this);
		
		tv_zhejiang = (TextView) findViewById(R.id.tv_zhejiang);
		tv_zhejiang.setOnClickListener(this);
		
		tv_jiangsu = (TextView) findViewById(R.id.tv_jiangsu);
		tv_jiangsu.setOnClickListener(this);
		
		tv_guangdong = (TextView) findViewById(R.id.tv_guangdong);
		tv_guangdong.setOnClickListener(this);
		
		tv_shandong = (TextView) findViewById(R.id.tv_shandong);
		tv_shandong.setOnClickListener(this);
		
		tv_shanxi = (TextView) findViewById(R.id.tv_shanxi);
		tv_shanxi.setOnClickListener(this);
		
		tv_hebei = (TextView) findViewById(R.id.tv_hebei);
		tv_hebei.setOnClickListener(this);
		
		tv_henan = (TextView) findViewById(R.id.tv_henan);
		tv_henan.setOnClickListener(this);
		
		tv_sichuan = (TextView) findViewById(R.id.tv_sichuan);
		tv_sichuan.setOnClickListener(this);
		
		tv_chongqing = (TextView) findViewById(R.id.tv_chongqing);
		tv_chongqing.setOnClickListener(this);
		
		tv_liaoning = (TextView) findViewById(R.id.tv_liaoning);
		tv_liaoning.setOnClickListener(this);
		
		tv_jilin = (TextView) findViewById(R.id.tv_jilin);
		tv_jilin.setOnClickListener(this);
		
		tv_heilongjiang = (TextView) findViewById(R.id.tv_heilongjiang);
		tv_heilongjiang.setOnClickListener(this);
		
		tv_anhui = (TextView) findViewById(R.id.tv_anhui);
		tv_anhui.setOnClickListener(this);
		
		tv_hubei = (TextView) findViewById(R.id.tv_hubei);
		tv_hubei.setOnClickListener(this);
		
		tv_hunan = (TextView) findViewById(R.id.tv_hunan);
		tv_hunan.setOnClickListener(this);
		
		tv_jiangxi = (TextView) findViewById(R.id.tv_jiangxi);
		tv_jiangxi.setOnClickListener(this);
		
		tv_fujian = (TextView) findViewById(R.id.tv_fujian);
		tv_fujian.setOnClickListener(this);
		
		tv_sanxi = (TextView) findViewById(R.id.tv_sanxi);
		tv_sanxi.setOnClickListener(this);
		
		tv_gansu = (TextView) findViewById(R.id.tv_gansu);
		tv_gansu.setOnClickListener(this);
		
		tv_ningxia = (TextView) findViewById(R.id.tv_ningxia);
		tv_ningxia.setOnClickListener(this);
		
		tv_neimenggu = (TextView) findViewById(R.id.tv_neimenggu);
		tv_neimenggu.setOnClickListener(this);
		
		tv_tianjin = (TextView) findViewById(R.id.tv_tianjin);
		tv_tianjin.setOnClickListener(this);
		
		tv_guizhou = (TextView) findViewById(R.id.tv_guizhou);
		tv_guizhou.setOnClickListener(this);
		
		tv_yunnan = (TextView) findViewById(R.id.tv_yunnan);
		tv_yunnan.setOnClickListener(this);
		
		tv_guangxi = (TextView) findViewById(R.id.tv_guangxi);
		tv_guangxi.setOnClickListener(this);
		
		tv_hainan = (TextView) findViewById(R.id.tv_hainan);
		tv_hainan.setOnClickListener(this);
		
		tv_qinghai = (TextView) findViewById(R.id.tv_qinghai);
		tv_qinghai.setOnClickListener(this);
		
		tv_xinjiang = (TextView) findViewById(R.id.tv_xinjiang);
		tv_xinjiang.setOnClickListener(this);
		
		tv_xizang = (TextView) findViewById(R.id.tv_xizang);
		tv_xizang.setOnClickListener(this);
		
		tv_true = (TextView) findViewById(R.id.tv_true);
		tv_true.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With no listener, every id except tv_true returns here, so the province cases below
		// never call onSelected on null. Example: a tap on tv_beijing with listener null returns
		// early, while tv_true goes on to dismiss.
		if (listener == null && v.getId() != R.id.tv_true) {
			return;
		}
		switch (v.getId()) {
			// The only case that closes the dialog, and it never calls the listener.
			case R.id.tv_true:
				dismiss();
				break;
			case R.id.tv_beijing:
				// The listener gets the character and the dialog stays open. The caller then
				// closes it, or the user taps tv_true.
				listener.onSelected("京");
				break;
			case R.id.tv_shanghai:
				listener.onSelected("沪");
				break;
			case R.id.tv_zhejiang:
				listener.onSelected("浙");
				break;
			case R.id.tv_jiangsu:
				listener.onSelected("苏");
				break;
			case R.id.tv_guangdong:
				listener.onSelected("粤");
				break;
			case R.id.tv_shandong:
				listener.onSelected("鲁");
				break;
			case R.id.tv_shanxi:
				listener.onSelected("晋");
				break;
			case R.id.tv_hebei:
				listener.onSelected("冀");
				break;
			case R.id.tv_henan:
				listener.onSelected("豫");
				break;
			case R.id.tv_sichuan:
				listener.onSelected("川");
				break;
			case R.id.tv_chongqing:
				listener.onSelected("渝");
				break;
			case R.id.tv_liaoning:
				listener.onSelected("辽");
				break;
			case R.id.tv_jilin:
				listener.onSelected("吉");
				break;
			case R.id.tv_heilongjiang:
				listener.onSelected("黑");
				break;
			case R.id.tv_anhui:
				listener.onSelected("皖");
				break;
			case R.id.tv_hubei:
				listener.onSelected("鄂");
				break;
			case R.id.tv_hunan:
				listener.onSelected("湘");
				break;
			case R.id.tv_jiangxi:
				listener.onSelected("赣");
				break;
			case R.id.tv_fujian:
				listener.onSelected("闽");
				break;
			case R.id.tv_sanxi:
				listener.onSelected("陕");
				break;
			case R.id.tv_gansu:
				listener.onSelected("甘");
				break;
			case R.id.tv_ningxia:
				listener.onSelected("宁");
				break;
			case R.id.tv_neimenggu:
				listener.onSelected("蒙");
				break;
			case R.id.tv_tianjin:
				listener.onSelected("津");
				break;
			case R.id.tv_guizhou:
				listener.onSelected("贵");
				break;
			case R.id.tv_yunnan:
				listener.onSelected("云");
				break;
			case R.id.tv_guangxi:
				listener.onSelected("桂");
				break;
			case R.id.tv_hainan:
				listener.onSelected("琼");
				break;
			case R.id.tv_qinghai:
				listener.onSelected("青");
				break;
			case R.id.tv_xinjiang:
				listener.onSelected("新");
				break;
			case R.id.tv_xizang:
				listener.onSelected("藏");
				break;
		}
	}
	
	/**
	 * 定义省份简称监听器
	 */
	public interface OnSelectedListener{
		/**
		 * Called once per tap with a single-character string. Tapping the same view twice delivers
		 * the same value twice.
		 */
		void onSelected(String province);
	}
	
}
