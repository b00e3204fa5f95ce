package com.torleren.saas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torleren.saas.R;

import java.util.ArrayList;

/**
 * Icon cells for the icon picker. Each value of the list is the drawable level of its icon; the
 * cell of the selected value starts with the yellow icon, the end mark and the end background.
 */
public class ChoiceImageAdapter extends BaseAdapter {
    private ArrayList<Integer> mList;
    private LayoutInflater mInflater;
    private int mSelectedItem;

    public ChoiceImageAdapter(Context context, ArrayList<Integer> list, int selectedItem) {
        this.mList = list;
        this.mSelectedItem = selectedItem;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_money, null);
        ImageView iv_resources = (ImageView) view.findViewById(R.id.iv_resources);
        iv_resources.getDrawable().setLevel(mList.get(position));
        if (position == mSelectedItem) {
            ImageView iv_resources_yellow = (ImageView) view.findViewById(R.id.iv_resources_yellow);
            iv_resources_yellow.getDrawable().setLevel(mList.get(position));
            iv_resources.setVisibility(View.GONE);
            iv_resources_yellow.setVisibility(View.VISIBLE);
            view.findViewById(R.id.money_end).setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.gridviewback_end);
        }
        return view;
    }
}
