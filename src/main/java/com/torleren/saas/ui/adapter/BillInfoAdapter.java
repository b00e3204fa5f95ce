/*
 * Shows the line items of one bill, one row per DetailedModel.DetailedInfo in the array given at
 * construction, as a name and an "x" quantity. Rows are recycled through a ViewHolder kept in the
 * view tag.
 */
package com.torleren.saas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.DetailedModel;
import com.torleren.saas.ui.views.textviews.AlwaysMarqueeTextView;
import com.torleren.saas.utils.StringUtil;

public class BillInfoAdapter extends BaseAdapter {

	private  DetailedModel.DetailedInfo[] mArr;
	private Context mContext;
	private LayoutInflater mInflater;

	public BillInfoAdapter(Context context,  DetailedModel.DetailedInfo[] arr) {
		mContext = context;
		mArr = arr;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mArr.length;
	}

	@Override
	public Object getItem(int position) {
		return mArr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailedModel.DetailedInfo info = mArr[position];
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_billinfo, null);
			holder.finance_item_one_key = (TextView) convertView
					.findViewById(R.id.finance_item_one_key);
			holder.finance_item_one_value = (AlwaysMarqueeTextView) convertView
					.findViewById(R.id.finance_item_one_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The name is trimmed only for the emptiness test. When StringUtil.isEmpty reports the
		// trimmed name empty, a placeholder is shown; otherwise the untrimmed name is shown.
		if (StringUtil.isEmpty(info.name.trim())) {
			holder.finance_item_one_key.setText("项目名为空");
		}else {
			holder.finance_item_one_key.setText(info.name);
		}
		
		// An empty quantity is shown as one, so every row gets an "x n" value: num "3" gives "x
		// 3", and an empty num gives "x 1".
		if (StringUtil.isEmpty(info.num)) {
			holder.finance_item_one_value.setText("x 1");
		}else {
			holder.finance_item_one_value.setText("x " + info.num);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView finance_item_one_key;
		public AlwaysMarqueeTextView finance_item_one_value;
	}
}
