/*
 * Binds each CommOrProjectModel to an item_project row with its product name and price, reusing
 * recycled views.
 */
package com.torleren.saas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.CommOrProjectModel;

import java.util.ArrayList;

/**
 * Price list rows: name and price of a project or goods item.
 */
public class ProjectAdapter extends BaseAdapter {
    private ArrayList<CommOrProjectModel> mList;
    private LayoutInflater mInflater;

    /**
     * type is 1 for projects (2 for goods); both kinds of row look the same.
     */
    public ProjectAdapter(Context context, ArrayList<CommOrProjectModel> list, int type) {
        // Keeps the caller's list itself, not a copy; changes show after notifyDataSetChanged.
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
            // Inflated only when no recycled view is offered; a null parent drops the root's
            // layout_ attributes. Both fields are set for every row, so old values never remain.
            convertView = mInflater.inflate(R.layout.item_project, null);
        }
        CommOrProjectModel model = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_type)).setText(model.getProduct_name());
        ((TextView) convertView.findViewById(R.id.tv_value)).setText(model.getPrice());
        return convertView;
    }
}
