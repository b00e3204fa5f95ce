/*
 * Binds sale orders into rows showing payment state, plate number, sale time, amount and a subject
 * line built from the order's products. Payment state comes from doc_type alone and drives the
 * label, its background and the amount colors. Every other field is copied in as text.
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

public class SweepOrderListAdapter extends BaseAdapter {
    private List<SweepOrderModel.DataEntity> list;
    private Context mContext;
    private LayoutInflater mInflater;

    public SweepOrderListAdapter(Context context, List<SweepOrderModel.DataEntity> list) {
        this.mContext = context;
        this.list=list;
        mInflater = LayoutInflater.from(mContext);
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null){
            convertView=mInflater.inflate(R.layout.item_sweep_order,null);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // The label reads 未付款 only for type 0 and 已付款 otherwise, while the background below picks
        // bg_round_home1 only for type 1. A type other than 0 or 1 therefore shows 已付款 on the
        // bg_round_home4 background that type 0 also gets.
        viewHolder.tv_pay_unpay.setText(list.get(position).getDoc_type().equals("0")?"未付款":"已付款");
        viewHolder.tv_pay_unpay.setBackgroundDrawable(mContext.getResources().getDrawable(list.get(position).getDoc_type().equals("1")?R.drawable.bg_round_home1:R.drawable.bg_round_home4));
        viewHolder.tv_plate_number.setText(list.get(position).getCar_no());
        viewHolder.tv_time.setText(list.get(position).getSale_time());
        viewHolder.tv_Amount.setText(list.get(position).getTotal_amt());
        // Type 0 colors the amount and both currency marks with bg_round_home4; any other type
        // uses jy_title.
        viewHolder.tv_Amount.setTextColor(mContext.getResources().getColor(list.get(position).getDoc_type().equals("0")?R.color.bg_round_home4:R.color.jy_title));
        viewHolder.tv_rmb.setTextColor(mContext.getResources().getColor(list.get(position).getDoc_type().equals("0")?R.color.bg_round_home4:R.color.jy_title));
        viewHolder.tv_rmb2.setTextColor(mContext.getResources().getColor(list.get(position).getDoc_type().equals("0")?R.color.bg_round_home4:R.color.jy_title));
        // One product shows its name. More than one shows only the first name followed by ..., so
        // items A and B show A.... An empty detail list clears the text, so a recycled row keeps
        // no earlier subject.
        if (list.get(position).getOrder_detail().size() > 0) {
            if (list.get(position).getOrder_detail().size() == 1) {
                viewHolder.tv_subject.setText(list.get(position).getOrder_detail().get(0).getProduct_name());
            } else {
                viewHolder.tv_subject.setText(list.get(position).getOrder_detail().get(0).getProduct_name() + "...");
            }
        } else {
            viewHolder.tv_subject.setText("");
        }
        return convertView;
    }
    /**
     * Looked up once per inflated view and reused through the view's tag.
     */
    public static class ViewHolder{
        private TextView tv_pay_unpay;
        private TextView tv_plate_number;
        private TextView tv_time;
        private TextView tv_subject;
        private TextView tv_Amount;
        private TextView tv_rmb,tv_rmb2;
        public ViewHolder(View view){
            tv_pay_unpay= (TextView) view.findViewById(R.id.tv_pay_unpay);
            tv_plate_number= (TextView) view.findViewById(R.id.tv_plate_number);
            tv_time= (TextView) view.findViewById(R.id.tv_time);
            tv_subject= (TextView) view.findViewById(R.id.tv_subject);
            tv_Amount= (TextView) view.findViewById(R.id.tv_Amount);
            tv_rmb= (TextView) view.findViewById(R.id.tv_rmb);
            tv_rmb2= (TextView) view.findViewById(R.id.tv_rmb2);
        }
    }
}
