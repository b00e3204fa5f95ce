/*
 * Shows the name and money rows of a monthly report from one of two arrays: the sale array when it
 * is not null, otherwise the work-off array. getCount, getItem and getView all apply the same null
 * test, so the two arrays are never mixed in one list.
 */
package com.torleren.saas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.FinanceConuntModel;

public class MonthlyReportAdapter extends BaseAdapter {
	private FinanceConuntModel.SaleData[] SaleDatas;
	private FinanceConuntModel.WorkOffData[] WorkOffDatas;
	private Context mContext;
	private LayoutInflater mInflater;

	public MonthlyReportAdapter(Context context, FinanceConuntModel.SaleData[] SaleDatas,
			FinanceConuntModel.WorkOffData[] WorkOffDatas) {
		mContext = context;
		this.SaleDatas = SaleDatas;
		this.WorkOffDatas = WorkOffDatas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// When both arrays are null, the work-off array is replaced by an empty one, giving a
		// count of 0. Later calls then read that empty array instead of null.
		return SaleDatas != null ? SaleDatas.length : null == WorkOffDatas ? (WorkOffDatas = new FinanceConuntModel.WorkOffData[0]).length
				: WorkOffDatas.length;
	}

	@Override
	public Object getItem(int position) {
		return SaleDatas != null ? SaleDatas[position] : WorkOffDatas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_project, null);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This makes the same choice as getCount: a non-null sale array hides the work-off array
		// completely, even when the sale array is empty.
		if (SaleDatas != null) {
			holder.tv_type.setText(SaleDatas[position].name);
			holder.tv_value.setText(SaleDatas[position].money);
		} else {
			holder.tv_type.setText(WorkOffDatas[position].name);
			holder.tv_value.setText(WorkOffDatas[position].money);
		}

		return convertView;
	}

	class ViewHolder {
		private TextView tv_type;
		private TextView tv_value;
	}
}
