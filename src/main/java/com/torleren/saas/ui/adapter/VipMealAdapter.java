/*
 * Lists a member's product uses from one of two sources, chosen by the constructor: VipmealInfo
 * items, whose remaining count is derived, or card detail entries, whose number is shown as given.
 * Each constructor sets only one list, and each data method checks whether mList is null to decide
 * which list to read.
 */
package com.torleren.saas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.SweepMessageModel;
import com.torleren.saas.model.VipmealInfo;

import java.util.ArrayList;
import java.util.List;

public class VipMealAdapter extends BaseAdapter{
    private Context mcontext;
    private LayoutInflater mInflate;
    private ArrayList<VipmealInfo> mList;
    /**
     * Set only by the second constructor; it stays null when mList is used.
     */
    private List<SweepMessageModel.DataEntity.CardDetailEntity> mCarVipList;
    public VipMealAdapter(Context context, ArrayList<VipmealInfo> mList) {
        this.mcontext = context;
        mInflate = LayoutInflater.from(mcontext);
        this.mList = mList;
    }
    public VipMealAdapter(Context context, List<SweepMessageModel.DataEntity.CardDetailEntity> mList) {
        this.mcontext = context;
        mInflate = LayoutInflater.from(mcontext);
        this.mCarVipList = mList;
    }
    @Override
    public int getCount() {
        return (mList==null)?mCarVipList.size():mList.size();
    }
    @Override
    public Object getItem(int position) {
        return (mList==null)?mCarVipList.get(position):mList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VipMealAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = mInflate.inflate(R.layout.item_vipinfo, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VipMealAdapter.ViewHolder) convertView.getTag();
        }
        VipmealInfo vipmealItem;
        if(mList!=null){
            vipmealItem = mList.get(position);
            holder.vip_item_key.setText(vipmealItem.getProduct_name());
            // Remaining uses are the total minus the number used, so a total of 10 with 3 sold
            // shows 7 次. Both strings must parse as ints, or parseInt throws
            // NumberFormatException.
            int totalCount = Integer.parseInt(vipmealItem.getTotal_num());
            int costCount = Integer.parseInt(vipmealItem.getSale_num());
            holder.vip_item_value.setText((totalCount - costCount) + " 次");
        }else{
            SweepMessageModel.DataEntity.CardDetailEntity item = mCarVipList.get(position);
            holder.vip_item_key.setText(item.getProduct_name());
            // The entry's number is shown as it is, with no subtraction.
            holder.vip_item_value.setText(item.getNum() + " 次");
        }
        return convertView;
    }
    /**
     * Holds the key and value views, looked up once per inflated row.
     */
    public class ViewHolder{
        private TextView vip_item_key,vip_item_value;
        public ViewHolder(View view){
            vip_item_key= (TextView) view.findViewById(R.id.vip_item_key);
            vip_item_value= (TextView) view.findViewById(R.id.vip_item_value);
        }
    }
}
