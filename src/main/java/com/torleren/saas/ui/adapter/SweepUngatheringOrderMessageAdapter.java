/*
 * Binds each order line to a row with its product name and price, reusing recycled views.
 */
package com.torleren.saas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.SweepOrderModel;

import java.util.List;

/**
 * Lines of an unpaid order: product name and price.
 */
public class SweepUngatheringOrderMessageAdapter extends BaseAdapter {
    private List<SweepOrderModel.DataEntity.OrderDetailEntity> mList;
    private LayoutInflater mInflater;

    public SweepUngatheringOrderMessageAdapter(Context context, List<SweepOrderModel.DataEntity.OrderDetailEntity> list) {
        // Keeps the caller's list itself; changes show after notifyDataSetChanged.
        mList = list;
        mInflater = LayoutInflater.from(context);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout_ attributes of the row layout are
            // dropped; this happens only when no view is recycled.
            convertView = mInflater.inflate(R.layout.item_sweep_ungathering_order_message, null);
        }
        // Both text fields are set on every call, so a recycled row never keeps the previous
        // line's values.
        SweepOrderModel.DataEntity.OrderDetailEntity item = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_product_name1)).setText(item.getProduct_name());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(item.getPrice());
        return convertView;
    }
}
