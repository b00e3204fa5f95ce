/*
 * Binds products for a stock count: each row shows the barcode, name and current stock, and has a
 * field for the counted quantity. A TextWatcher kept in each ViewHolder recomputes stock minus
 * count into the difference view as the user types, then rewrites a label held in a static field
 * of StorageActivity. getView detaches the previous watcher before clearing the field and attaches
 * a new one for the row's product, so typing in a recycled row updates only the product it now
 * shows.
 */
package com.torleren.saas.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.StoreOutModel;
import com.torleren.saas.ui.activity.StorageActivity;
import com.torleren.saas.utils.LogUtil;

import java.util.ArrayList;

public class StorageListAdapter extends BaseAdapter {
    /**
     * Reset to 0 in every watcher call just before the StorageActivity label is written, so that
     * label reads 0 products after any edit.
     */
    private int outCount = 0;
    private Context mcontext;
    private LayoutInflater inflate;
    private ArrayList<StoreOutModel> list;
    public StorageListAdapter(Context context, ArrayList<StoreOutModel> list) {
        mcontext = context;
        inflate = LayoutInflater.from(mcontext);
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.item_store_list, null);
            holder= new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final StoreOutModel storeOutModel=list.get(position);

        holder.tv_bar_code_store.setText("条码：" + storeOutModel.getBarcode());
        holder.tv_name_store.setText(storeOutModel.getName());
        holder.tv_store_num_store.setText(storeOutModel.getNow_store());
        // Before anything is typed, the difference shows the raw stock, without the plus sign and
        // the color the watcher applies later.
        holder.tv_check_num_store.setText(storeOutModel.getNow_store());

        // A final copy lets the anonymous watcher reach this row's views.
        final ViewHolder finalHolder = holder;
        // A recycled row drops the watcher and the typed count of the product it showed before, as
        // its difference above starts again from the current stock.
        holder.et_num_store.removeTextChangedListener(holder.watcher);
        // Cleared while no watcher is attached, so clearing triggers no recalculation and the
        // difference keeps the raw stock set above.
        holder.et_num_store.setText("");
        holder.et_num_store.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A blank field goes to the else branch, which shows the full stock as a positive
                // difference in green, for example +10 for stock 10.
                if(!finalHolder.et_num_store.getText().toString().trim().isEmpty()){
                    // Stock 10 with count 12 shows -2 in red. Count 7 shows +3 in green. The stock
                    // must parse as an int; a count that is no int (too large, or not a number)
                    // counts as 0, as an empty field does.
                    int stock=Integer.parseInt(storeOutModel.getNow_store());
                    int counted;
                    try {
                        counted=Integer.parseInt(finalHolder.et_num_store.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        counted=0;
                    }
                    int out=stock-counted;
                    if(out<0){
                        finalHolder.tv_check_num_store.setText(out+"");
                        finalHolder.tv_check_num_store.setTextColor(mcontext.getResources().getColor(R.color.jy_red));
                    }else{
                        finalHolder.tv_check_num_store.setText("+"+out+"");
                        finalHolder.tv_check_num_store.setTextColor(mcontext.getResources().getColor(R.color.jy_green));
                    }
                    LogUtil.LogE(finalHolder.et_num_store.getText().toString().trim());
                }else{
                    finalHolder.tv_check_num_store.setText("+"+storeOutModel.getNow_store()+"");
                    finalHolder.tv_check_num_store.setTextColor(mcontext.getResources().getColor(R.color.jy_green));
                }
                outCount = 0;
                // tv_store_out_1 is a static field of StorageActivity, so that activity must have
                // set it before the first edit in any row.
                StorageActivity.tv_store_out_1.setText("出库商：" + outCount + " 个商品");
            }
        });

        return convertView;

    }
    public static class ViewHolder {
        private TextView tv_bar_code_store, tv_name_store, tv_store_num_store, tv_check_num_store;
        private EditText et_num_store;
        /**
         * Holds the watcher attached to et_num_store so the next bind of this view can remove it;
         * it is still null on the first bind.
         */
        private TextWatcher watcher;
        public ViewHolder(View view) {
            tv_bar_code_store = (TextView) view.findViewById(R.id.tv_bar_code_store);
            tv_name_store = (TextView) view.findViewById(R.id.tv_name_store);
            tv_store_num_store = (TextView) view.findViewById(R.id.tv_store_num_store);
            tv_check_num_store = (TextView) view.findViewById(R.id.et_check_num_store);
            et_num_store = (EditText) view.findViewById(R.id.et_num_store);
        }
    }
}
