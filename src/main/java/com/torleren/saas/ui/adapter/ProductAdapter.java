/*
 * Lists the stock-in or stock-out documents found by a search, one row per SearchDocket, with a
 * month header over the first document of each month. Each SearchDocket carries a Docket plus a
 * match start (tag) and length (num) into the document's time followed by its number. The matched
 * characters get a background highlight that may be split across the time and number views.
 * Tapping a row opens ChoiceActivity with the Docket, the isAddProduct flag and a stock-in or
 * stock-out title.
 */
package com.torleren.saas.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.Docket;
import com.torleren.saas.model.SearchDocket;
import com.torleren.saas.ui.activity.ChoiceActivity;
import com.torleren.saas.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 出入库历史记录
 *
 */

public class ProductAdapter extends BaseAdapter {
    private Context mContext;

    private List<SearchDocket> mList;
    private LayoutInflater mInflater;
    /**
     * Fixed at construction; it only sets the extras and title passed to ChoiceActivity.
     */
    private boolean isAddProduct;
    // 搜索关键字颜色
    private int highlightColor;

    /**
     * 条目栏目点击回调接口
     *
     */
    public static interface MyOnClickListener {
        /**
         * 条目点击的回调方法
         *
         * @param view     实体view
         * @param position 条目位置
         */
        void onClick(View view, final int position);
    }

    /**
     * The list reference is kept as given, so changes the caller makes show after
     * notifyDataSetChanged.
     */
    public ProductAdapter(Context context, ArrayList<SearchDocket> list, boolean isAddProduct) {
        super();
        mContext = context;
        mList = list;
        this.isAddProduct = isAddProduct;
        mInflater = (LayoutInflater.from(mContext));
        // Resolved once from R.color.bbb when the adapter is built.
        highlightColor = context.getResources().getColor(R.color.bbb);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Docket model = mList.get(position).getDocket();
        int tag = mList.get(position).getTag();
        int num = mList.get(position).getNum();
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_record_in, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the first index whose time formats to this month shows the header, so a scan of the
        // whole list runs for every row bound.
        int firstOfMonth = getPositionForSection(getSectionForPosition(position));

        if (position == firstOfMonth) {
            holder.tv_monty.setVisibility(View.VISIBLE);
            holder.tv_monty.setText(StringUtil.judgmentMonth(model.getDoc_time()));
        } else {
            holder.tv_monty.setVisibility(View.GONE);
        }
        //为了给关键字加颜色，用SpannableStringBuilder
        SpannableStringBuilder timeStyle = new SpannableStringBuilder(model.getDoc_time());
        SpannableStringBuilder Doc_noStyle = new SpannableStringBuilder(model.getDoc_no());

        //	添加关键字颜色
        if (-1 != tag) {
            //如果长度还在doc_time之内，只需要设置doc_time
            if (tag + num <= model.getDoc_time().length()) {
                timeStyle.setSpan(new BackgroundColorSpan(highlightColor), tag, tag + num, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                //分步，先搞定doc_time,在搞定doc_no
                if (tag < model.getDoc_time().length()) {
                    //doc_time染色
                    timeStyle.setSpan(new BackgroundColorSpan(highlightColor), tag, model.getDoc_time().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //doc_no染色
                    Doc_noStyle.setSpan(new BackgroundColorSpan(highlightColor), 0, tag + num - model.getDoc_time().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    //如果不满足，开始位置在doc_no中
                    Doc_noStyle.setSpan(new BackgroundColorSpan(highlightColor), tag - model.getDoc_time().length(), tag + num - model.getDoc_time().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        holder.tv_stock_time.setText(timeStyle);
        holder.tv_stock_number.setText(Doc_noStyle);
        // item点击事件
        holder.ll_stock_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ChoiceActivity.class);
                // The Docket captured at bind time is sent; no lookup by position happens at click
                // time.
                intent.putExtra("model", model)
                        .putExtra("isAddProduct", isAddProduct);
                if (isAddProduct)
                    intent.putExtra("title", "入库详情");
                else
                    intent.putExtra("title", "出库详情");
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        // 时间
        private TextView tv_stock_time;
        private TextView tv_monty;
        private LinearLayout ll_stock_item;
        // 单号
        private TextView tv_stock_number;

        ViewHolder(View v) {
            this.tv_stock_time = (TextView) v.findViewById(R.id.tv_stock_time);
            this.tv_monty = (TextView) v.findViewById(R.id.tv_monty);
            this.ll_stock_item = (LinearLayout) v
                    .findViewById(R.id.ll_stock_item);
            this.tv_stock_number = (TextView) v.findViewById(R.id.tv_stock_number);
        }
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(ArrayList<SearchDocket> list) {
        this.mList = list;
        notifyDataSetChanged();
    }


    private String getSectionForPosition(int position) {
        // The month key is the Docket's doc_time as formatted by StringUtil.judgmentMonth.
        return StringUtil.judgmentMonth(mList.get(position).getDocket().getDoc_time());
    }


    /**
     * A linear scan that returns the first index with this month key, or -1 when none matches.
     */
    public int getPositionForSection(String section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = StringUtil.judgmentMonth(mList.get(i).getDocket().getDoc_time());
            if (sortStr.equals(section)) {
                return i;
            }
        }
        return -1;
    }

}
