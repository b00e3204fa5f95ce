/*
 * Binds a list of ProductModel entries to the rows of a batch stock-in or stock-out list, reusing
 * each row's views through a ViewHolder kept in the view tag. The isAddProduct flag is fixed at
 * construction and picks one of two row forms. Stock-in rows show the purchase-price block and a
 * "+" quantity. Stock-out rows show the price-info block, a "-" quantity and the sale price.
 */
package com.torleren.saas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.ProductModel;
import com.torleren.saas.ui.views.textviews.AlwaysMarqueeTextView;

import java.util.ArrayList;

/**
 * 批量出入库资源列表
 *
 */
public class BatchResAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The caller's list reference is kept as given, so changes the owner makes to it appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ProductModel> mList;
	private boolean isAddProduct;
	private Context mContext;
	public BatchResAdapter(Context context, ArrayList<ProductModel> list, boolean isAddProduct) {

		inflater = LayoutInflater.from(context);
		this.isAddProduct = isAddProduct;
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	static final class ViewHolder {
		// 名称
		public AlwaysMarqueeTextView tv_name;
		// 规格
		public TextView commodity_standard;
		// 价格
		public TextView tv_format;
		// 当前库存
		public TextView tv_now_store;
		// 批量出入库信息
		public LinearLayout ll_priceinfo;
		//进价
		public LinearLayout ll_purchase_price;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 具体操作数据
		final ProductModel model = mList.get(position);
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; a recycled view already
		// carries its ViewHolder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_addstock_info, null);
			holder.commodity_standard = (TextView) convertView
					.findViewById(R.id.commodity_standard);
			holder.tv_format = (TextView) convertView.findViewById(R.id.tv_format);
			holder.tv_now_store = (TextView) convertView.findViewById(R.id.tv_now_store);
			holder.tv_name = (AlwaysMarqueeTextView) convertView.findViewById(R.id.tv_name);
			holder.ll_priceinfo = (LinearLayout) convertView.findViewById(R.id.ll_priceinfo);
			holder.ll_purchase_price = (LinearLayout) convertView.findViewById(R.id.ll_purchase_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 产品名称
		holder.tv_name.setText(model.getName());
		// 规格
		holder.commodity_standard.setText(model.getInput_price());
		// Both branches set the visibility of both blocks, so a recycled row always shows the
		// right block. INVISIBLE keeps the price-info block's space in stock-in rows, while GONE
		// removes the purchase block's space in stock-out rows.
		if (isAddProduct) {
			holder.ll_priceinfo.setVisibility(View.INVISIBLE);
			holder.ll_purchase_price.setVisibility(View.VISIBLE);
			holder.tv_now_store.setText("+ " + model.getStore());
		} else {
			holder.ll_priceinfo.setVisibility(View.VISIBLE);
			holder.ll_purchase_price.setVisibility(View.GONE);
			holder.tv_now_store.setText("- " + model.getStore());
			holder.tv_format.setText(model.getSale_price());
		}
		return convertView;
	}

}
