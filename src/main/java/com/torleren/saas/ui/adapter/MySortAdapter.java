/*
 * Binds car brand entries to item_car rows, reusing recycled views; the list is replaced as a
 * whole through updateListView, and header rows are found by asking SortModel for the first
 * position of each row's letter.
 */
package com.torleren.saas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.utils.sortlist.SortModel;
import com.torleren.saas.model.CarName;

import java.util.List;

/**
 * Car brands sorted by the pinyin letter of the name. The first row of each letter shows the
 * letter above it.
 */
public class MySortAdapter extends BaseAdapter {
    private List<CarName.DataEntity> mList;
    private LayoutInflater mInflater;

    public MySortAdapter(Context context, List<CarName.DataEntity> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself, not a copy, and redraws.
     */
    public void updateListView(List<CarName.DataEntity> list) {
        mList = list;
        notifyDataSetChanged();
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
            convertView = mInflater.inflate(R.layout.item_car, null);
        }
        CarName.DataEntity model = mList.get(position);
        TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
        // Every entry needs a non-empty sortLetters, since charAt(0) throws otherwise. With
        // letters A, A, B: row 0 is the first A and shows "A", row 1 finds 0 and hides its header,
        // row 2 is the first B and shows "B".
        if (getPositionForSection(model.getSortLetters().charAt(0)) == position) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(model.getSortLetters());
        } else {
            // Hiding is needed because a recycled view may still show a header from an earlier
            // row.
            catalog.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(model.getName());
        return convertView;
    }

    /**
     * Position of the first row whose letter is section, or -1 when there is none.
     */
    public int getPositionForSection(int section) {
        return SortModel.positionForSection(mList, section);
    }
}
