/*
 * Home menu that turns taps on six tiles into screen launches. Stock-in, stock-out and stock-check
 * all open StorageActivity and are told apart only by the title extra. The two record tiles open
 * RecordActivity with an action of 1 for stock-in or 2 for stock-out, plus a title. The stock tile
 * opens QueryRecordAcitvity with a title only.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.torleren.saas.R;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout ll_storage,ll_out_storage;//入库、出库按钮
	private LinearLayout ll_check_storage;//盘库按钮
	private LinearLayout ll_storage_record,ll_out_storage_record;//入库、出库记录
	private LinearLayout ll_check_storage_record;//商品库存
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.app_name).showTitleBar();
		initView();
	}
	
	private void initView() {
		ll_storage = (LinearLayout) findViewById(R.id.ll_storage);
		ll_out_storage = (LinearLayout) findViewById(R.id.ll_out_storage);
		ll_check_storage = (LinearLayout) findViewById(R.id.ll_check_storage);
		ll_storage_record = (LinearLayout) findViewById(R.id.ll_storage_record);
		ll_out_storage_record = (LinearLayout) findViewById(R.id.ll_out_storage_record);
		ll_check_storage_record = (LinearLayout) findViewById(R.id.ll_check_storage_record);
		// Every tile shares this activity as its click listener, so onClick tells them apart by
		// view id.
		ll_storage_record.setOnClickListener(this);
		ll_out_storage_record.setOnClickListener(this);
		ll_check_storage_record.setOnClickListener(this);
		ll_storage.setOnClickListener(this);
		ll_out_storage.setOnClickListener(this);
		ll_check_storage.setOnClickListener(this);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_home;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_storage:
			//跳转到入库界面
			startActivity(new Intent(this,StorageActivity.class).putExtra("title", "入库"));
			break;
		case R.id.ll_storage_record:
			//跳转到入库记录界面
			Intent intent = new Intent(this,RecordActivity.class);
			// RecordActivity receives action 1 here and 2 for stock-out records, and the title
			// extra carries the matching label.
			intent.putExtra("action", 1);
			intent.putExtra("title", "入库记录");
			startActivity(intent);
			break;
		case R.id.ll_out_storage:
			//跳转到出库界面
			startActivity(new Intent(this,StorageActivity.class).putExtra("title", "出库"));
			break;
		case R.id.ll_out_storage_record:
			//跳转到出库记录界面
			Intent outRecord = new Intent(this,RecordActivity.class);
			outRecord.putExtra("action", 2);
			outRecord.putExtra("title", "出库记录");
			startActivity(outRecord);
			break;
		case R.id.ll_check_storage:
			//盘库
			startActivity(new Intent(this,StorageActivity.class).putExtra("title", "盘库"));
			break;
		case R.id.ll_check_storage_record:
			//商品库存查询
			Intent stockQuery = new Intent(this,QueryRecordAcitvity.class);
			stockQuery.putExtra("title", "商品库存");
			startActivity(stockQuery);
			break;
			
		case R.id.ll_menu_message: //跳转到门店信息界面
			startActivity(new Intent(this,StoreMessageActivity.class));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
