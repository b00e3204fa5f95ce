/*
 * Binds RecordModel entries to list_item rows: a letter header, the sorted name and the stock of
 * the wrapped record. The list is swapped through updateListView and read back through getList,
 * which returns the same list the rows show.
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
import com.torleren.saas.model.RecordModel;

import java.util.List;

/**
 * Current stock sorted by the pinyin letter of the name: name and stock of each goods item. The
 * first row of each letter shows the letter above it.
 */
public class SortAdapter extends BaseAdapter {
    private List<RecordModel> mList;
    private LayoutInflater mInflater;

    public SortAdapter(Context context, List<RecordModel> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void updateListView(List<RecordModel> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<RecordModel> getList() {
        // Returns the held list itself, so changes to it affect the rows after
        // notifyDataSetChanged.
        return mList;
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
            convertView = mInflater.inflate(R.layout.list_item, null);
        }
        RecordModel model = mList.get(position);
        TextView text_first_char_hint = (TextView) convertView.findViewById(R.id.text_first_char_hint);
        // Each entry needs a non-empty sortLetters, since charAt(0) throws otherwise.
        char section = model.getSortLetters().charAt(0);
        // The header shows only on the first row of its letter: for letters B, C, C, rows 0 and 1
        // show "B" and "C" and row 2 hides it, since the first C is at 1. The whole sortLetters
        // text is shown, not just its first char.
        if (getPositionForSection(section) == position) {
            text_first_char_hint.setVisibility(View.VISIBLE);
            text_first_char_hint.setText(model.getSortLetters());
        } else {
            // Needed because a recycled view may still show an old header.
            text_first_char_hint.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(model.getName());
        ((TextView) convertView.findViewById(R.id.tv_now_store)).setText(model.getModel().getNow_store());
        return convertView;
    }

    /**
     * Position of the first row whose letter is section, or -1 when there is none.
     */
    public int getPositionForSection(int section) {
        return SortModel.positionForSection(mList, section);
    }
}
