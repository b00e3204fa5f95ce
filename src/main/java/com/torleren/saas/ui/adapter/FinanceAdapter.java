/*
 * Lists finance records as rows grouped under month headers, each row labelled by record type with
 * its date, item names and signed amount. A row shows the month header only when it is the first
 * record in the list whose month, as formatted by StringUtil.judgmentMonth, matches its own. That
 * lookup scans from the start of the list, so each getView takes time linear in the list size. The
 * header's bill button opens the monthly report for that month, and tapping a row opens
 * BillInfoActivity with the record and a title chosen by type.
 */
package com.torleren.saas.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.DetailedModel;
import com.torleren.saas.ui.activity.BillInfoActivity;
import com.torleren.saas.ui.activity.MonthlyReportActivity;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.StringUtil;

import java.util.List;

public class FinanceAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Replaced as a whole by updateListView; getList hands out this same list.
	 */
	private List<DetailedModel> list = null;

	public FinanceAdapter(Context mContext, List<DetailedModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public List<DetailedModel> getList() {
		return list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<DetailedModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final DetailedModel record = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_finance, null);
			viewHolder.show_month = (TextView) view.findViewById(R.id.show_month);

			viewHolder.tv_bill = (TextView) view.findViewById(R.id.tv_bill);
			viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			viewHolder.iv_bill_image = (TextView) view.findViewById(R.id.iv_bill_image);
			viewHolder.tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
			viewHolder.tv_item_money = (TextView) view.findViewById(R.id.tv_item_money);
			viewHolder.item_info = (LinearLayout) view.findViewById(R.id.item_info);
			viewHolder.ll_billtitle = (LinearLayout) view.findViewById(R.id.ll_billtitle);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// If positions 0 and 1 both format to the same month, both lookups return 0, so only
		// position 0 shows the header.
		int firstOfMonth = getPositionForSection(getSectionForPosition(position));

		if (position == firstOfMonth) {
			viewHolder.ll_billtitle.setVisibility(View.VISIBLE);
			viewHolder.show_month.setText(StringUtil.judgmentMonth(record.time));
			viewHolder.tv_bill.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The report gets the first seven characters of the record's time as its month
					// key; a time shorter than seven characters makes substring throw.
					mContext.startActivity(new Intent(mContext, MonthlyReportActivity.class).putExtra("date",
							record.time.substring(0, 7)));
				}
			});
		} else {
			viewHolder.ll_billtitle.setVisibility(View.GONE);
		}
		viewHolder.tv_date.setText(StringUtil.judgmentnow(record.time));

		// type must be a numeric string. Values 1 to 4 set the label text, the background drawable
		// level and the sign of the amount; only type 3 is shown as negative.
		switch (Integer.parseInt(record.type)) {
		case 1:
			viewHolder.iv_bill_image.getBackground().setLevel(3);
			viewHolder.iv_bill_image.setText("开单");
			String itmes = "";
			// Each name is prefixed with 、 and substring(1) drops the first one. Names A and B
			// build "、A、B" and display "A、B", and an empty data array shows "----".
			for (int i = 0; i < record.data.length; i++) {
				itmes += "、" + record.data[i].name;
			}
			viewHolder.tv_item_name.setText(itmes.length() > 0 ? itmes.substring(1, itmes.length()) : "----");
			viewHolder.tv_item_money.setText("+" + record.money);
			break;
		case 2:
			viewHolder.iv_bill_image.getBackground().setLevel(1);
			viewHolder.iv_bill_image.setText("售出");
			viewHolder.tv_item_money.setText("+" + record.money);
			viewHolder.tv_item_name.setText(record.cardName);
			break;
		case 3:
			String itm = "";
			viewHolder.iv_bill_image.getBackground().setLevel(2);
			viewHolder.iv_bill_image.setText("进货");
			for (int i = 0; i < record.data.length; i++) {
				itm += "、" + record.data[i].name;
			}
			viewHolder.tv_item_name.setText(itm.length() > 0 ? itm.substring(1, itm.length()) : "----");
			viewHolder.tv_item_money.setText("-" + record.money);
			break;
		case 4:
			viewHolder.iv_bill_image.getBackground().setLevel(4);
			viewHolder.iv_bill_image.setText("续费");
			viewHolder.tv_item_name.setText("会员卡续费");
			viewHolder.tv_item_money.setText("+" + record.money);
			break;
		}
		viewHolder.item_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record passed on is the one captured at bind time. The log line reads the
				// list again when the click happens.
				LogUtil.LogE("点击item------:" + list.get(position).toString());
				Intent intent = new Intent(mContext, BillInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("model", record);
				switch (Integer.parseInt(record.type)) {
				case 1:
					intent.putExtra("title", "开单详情");
					break;
				case 2:
					intent.putExtra("title", "售出详情");
					break;
				case 3:
					intent.putExtra("title", "进货详情");
					break;
				case 4:
					intent.putExtra("title", "会员续费");
					break;
				}
				intent.putExtras(bundle);
				// The type extra is 1 here whatever the record's own type is.
				intent.putExtra("type", 1);
				mContext.startActivity(intent);
			}
		});
		return view;
	}


	private String getSectionForPosition(int position) {
		return StringUtil.judgmentMonth(list.get(position).time);
	}


	/**
	 * Returns the first index whose time formats to this month, or -1 when none does.
	 */
	public int getPositionForSection(String section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = StringUtil.judgmentMonth(list.get(i).time);
			if (sortStr.equals(section)) {
				return i;
			}
		}
		return -1;
	}

	static final class ViewHolder {
		TextView show_month;
		TextView tv_bill;

		TextView tv_date;

		TextView iv_bill_image;
		TextView tv_item_name;

		TextView tv_item_money;

		LinearLayout item_info,ll_billtitle;
	}

}
