/*
 * Feeds a draggable grid of CommOrProjectModel cells and lets the grid move items and hide the one
 * being dragged. Each cell shows the model's name and an icon whose drawable level comes from the
 * numeric image status. Positions held in clickTemps get a highlighted icon, an end marker and
 * another background. A delete icon shows while MoneyFragment.deleteType is true and passes its
 * cell's position to the removeItem callback.
 */
package com.torleren.saas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.CommOrProjectModel;
import com.torleren.saas.ui.activity.ProjectServiceActivity;
import com.torleren.saas.ui.fragment.MoneyFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {
	private List<CommOrProjectModel> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private int mHidePosition = AdapterView.INVALID_POSITION;
	/**
	 * These fields are reassigned on every getView, so they hold the views of whichever cell was
	 * built last.
	 */
	public ImageView iv_resources, money_end;
	public ImageView iv_delet;
	private ProjectServiceActivity.removeItem mInterface;
	private TextView money_name;
	public ArrayList<Integer> clickTemps = new ArrayList<Integer>();
	private RelativeLayout rl_layout;

	public DragAdapter(Context context, List<CommOrProjectModel> list, ProjectServiceActivity.removeItem mInterface) {
		this.mList = list;
		this.mContext = context;
		this.mInterface = mInterface;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public void addSeclection(int position) {
		clickTemps.add(position);
	}

	public boolean removeSeclection(int position) {
		// Boxing the position makes this List.remove(Object), which removes the first matching
		// value rather than the element at that index. It returns false when the position is not
		// selected.
		return clickTemps.remove(Integer.valueOf(position));
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.item_money, null);
		iv_resources = (ImageView) view.findViewById(R.id.iv_resources);
		money_end = (ImageView) view.findViewById(R.id.money_end);
		money_name = (TextView) view.findViewById(R.id.money_name);
		iv_delet = (ImageView) view.findViewById(R.id.iv_delet);
		rl_layout = (RelativeLayout) view.findViewById(R.id.rl_layout);
		// img_status must parse as an int, or parseInt throws NumberFormatException.
		iv_resources.getDrawable().setLevel(Integer.parseInt(mList.get(position).getImg_status()));
		money_name.setText(mList.get(position).getProduct_name());
		for (int selected : clickTemps) {
			if (selected == position) {
				iv_resources.setVisibility(View.GONE);
				ImageView iv_resources_yellow = (ImageView) view.findViewById(R.id.iv_resources_yellow);
				iv_resources_yellow.getDrawable().setLevel(Integer.parseInt(mList.get(position).getImg_status()));
				iv_resources_yellow.setVisibility(View.VISIBLE);
				money_end.setVisibility(View.VISIBLE);
				rl_layout.setBackground(mContext.getResources().getDrawable(R.drawable.gridviewback_end));
			}
		}
		if (MoneyFragment.deleteType) {
			iv_delet.setVisibility(View.VISIBLE);
		} else {
			iv_delet.setVisibility(View.GONE);
		}
		iv_delet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInterface.removeMethod(position);
			}
		});
		// The dragged item's cell stays empty while the grid draws the item under the finger.
		view.setVisibility(position == mHidePosition ? View.INVISIBLE : View.VISIBLE);
		return view;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		Integer temp = Integer.valueOf(Integer.parseInt(mList.get(oldPosition).getImg_status()));

		// Moving by adjacent swaps shifts the items in between one place back. Moving 1 to 3 swaps
		// (1,2) then (2,3), so A,B,C,D becomes A,C,D,B.
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(mList, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(mList, i, i - 1);
			}
		}
		// Selected positions move with their items: the moved item's to newPosition, those between
		// one place back towards oldPosition.
		for (int i = 0; i < clickTemps.size(); i++) {
			// For the move from 1 to 3, selected positions 1, 2 and 3 become 3, 1 and 2; positions
			// outside the moved range keep their values.
			int p = clickTemps.get(i);
			if (p == oldPosition) {
				clickTemps.set(i, newPosition);
			} else if (oldPosition < newPosition && p > oldPosition && p <= newPosition) {
				clickTemps.set(i, p - 1);
			} else if (oldPosition > newPosition && p >= newPosition && p < oldPosition) {
				clickTemps.set(i, p + 1);
			}
		}
	}

	@Override
	public void setHideItem(int hidePosition) {
		// INVALID_POSITION matches no cell, so passing it makes every cell visible again.
		// notifyDataSetChanged redraws the grid with the new hidden cell.
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

}
