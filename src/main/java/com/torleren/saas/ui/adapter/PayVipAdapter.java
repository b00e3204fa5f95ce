/*
 * Shows each string of the list in its own item_payvip row, as given, with no formatting here.
 */
package com.torleren.saas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torleren.saas.R;

import java.util.ArrayList;

/**
 * One text row per item paid by count, e.g. "洗车 1 次".
 */
public class PayVipAdapter extends BaseAdapter {
    private ArrayList<String> mList;
    private LayoutInflater mInflater;

    public PayVipAdapter(Context context, ArrayList<String> list) {
        // Holds the caller's list itself, so changes to it show after notifyDataSetChanged.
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
            // A recycled view is reused as is; the text is always set below, so no old value
            // remains.
            convertView = mInflater.inflate(R.layout.item_payvip, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_product_name)).setText(mList.get(position));
        return convertView;
    }
}
