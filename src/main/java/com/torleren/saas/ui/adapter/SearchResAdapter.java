/*
 * Binds search results for stock documents into list rows, each showing the document time, number,
 * product name, current stock and one price. updateListView supplies the list and the search text,
 * and getView reads that text to highlight the name, so updateListView must run before any row is
 * bound. Rows are grouped by month: getView asks getSectionForPosition for a row's month and
 * getPositionForSection for the first row with that month, and shows the month header only on that
 * row. isAddProduct is fixed at construction and decides which price block is shown and which
 * title the detail screen gets.
 */
package com.torleren.saas.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.Docket;
import com.torleren.saas.model.SearchResModel;
import com.torleren.saas.ui.activity.ChoiceActivity;
import com.torleren.saas.utils.StringUtil;

import java.util.ArrayList;

public class SearchResAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<SearchResModel> mList;
    private String tag;
    private boolean isAddProduct;//是否是进货
    /**
     * Resolved once in the constructor from R.color.e7e7e7 and used as the background of the
     * matched part of the name.
     */
    private int highlightColor=0;

    public SearchResAdapter(Context context, ArrayList<SearchResModel> list,boolean isAddProduct) {
        mContext = context;
        mList = list;
        this.isAddProduct=isAddProduct;
        this.mInflater = LayoutInflater.from(mContext);
        highlightColor=context.getResources().getColor(R.color.e7e7e7);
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
    public View getView(int position,View convertView,ViewGroup parent) {
        final  SearchResModel model=mList.get(position);
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_searchres,null);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        // Each bound row scans the list from the start, so binding cost grows with the list
        // length. With rows 0 and 1 in one month and row 2 in the next, rows 0 and 2 get a header
        // and row 1 does not. If a month's rows are not adjacent, only the first of them gets a
        // header.
        String month=getSectionForPosition(position);
        int firstOfMonth=getPositionForSection(month);
        if(position==firstOfMonth){
            viewHolder.tv_monty.setVisibility(View.VISIBLE);
            viewHolder.tv_monty.setText(StringUtil.judgmentMonth(model.getDoc_time()));
        }else{
            viewHolder.tv_monty.setVisibility(View.GONE);
        }
        // isAddProduct never changes after construction, so a recycled row that hides one block
        // needs no reset to VISIBLE.
        if(isAddProduct){//若是进货则隐藏价格信息，展示进货价格
            viewHolder.ll_priceinfo.setVisibility(View.GONE);
            viewHolder.commodity_standard.setText(model.getInput_price());
        }else{//否则展示出库价格
            viewHolder.ll_purchase_price.setVisibility(View.GONE);
            viewHolder.tv_format.setText(model.getSale_price());
        }
        viewHolder.tv_stock_time.setText(model.getDoc_time());//时间
        viewHolder.tv_stock_number.setText(model.getDoc_no());//编号
        SpannableStringBuilder style=new SpannableStringBuilder(model.getName());
        // Only the first occurrence is highlighted: for the name abcab and the text ab, characters
        // 0 and 1 get the background. An empty search text leaves the name plain.
        if(!tag.isEmpty() && model.getName().contains(tag)){
            style.setSpan(new BackgroundColorSpan(highlightColor),model.getName().indexOf(tag), model.getName().indexOf(tag) + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字背景
        }
        viewHolder.tv_name.setText(style);//名称
        viewHolder.tv_now_store.setText(model.getStore());//当前库存
        // The split line is the inverse of the header's visibility, so exactly one of the two is
        // visible on each row.
        viewHolder.Split_line.setVisibility(viewHolder.tv_monty.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
        // A recycled view gets a fresh listener on each bind, and that listener holds this row's
        // model, so a click opens the document the row now shows. The detail screen receives only
        // the document time and number wrapped in a Docket, plus isAddProduct and a title chosen
        // by it.
        viewHolder.ll_searchres.setOnClickListener(new View.OnClickListener() {//跳转到详情
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,ChoiceActivity.class);
                Docket docket=new Docket();
                docket.setDoc_time(model.getDoc_time());
                docket.setDoc_no(model.getDoc_no());
                intent.putExtra("model",docket).putExtra("isAddProduct",isAddProduct);
                if(isAddProduct){
                    intent.putExtra("title","入库详情");
                }else{
                    intent.putExtra("title","出库详情");
                }
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * Keeps the passed list reference rather than copying it, and stores the search text used for
     * highlighting on the next bind.
     */
    public void updateListView(ArrayList<SearchResModel> mList,String tag) {
        this.mList = mList;
        this.tag=tag;
        notifyDataSetChanged();
    }
    private String getSectionForPosition(int position) {
        return StringUtil.judgmentMonth(mList.get(position).getDoc_time());
    }

    /**
     * 根据月份分类获取该分类第一次出现的位置，没有则返回-1
     */
    public int getPositionForSection(String section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = StringUtil.judgmentMonth(mList.get(i).getDoc_time());
            if (sortStr.equals(section)) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Caches a row's child views once per inflated view, so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder{
        private LinearLayout ll_searchres;
        private TextView tv_stock_time,tv_monty;
        private TextView tv_stock_number,tv_name,commodity_standard,tv_format;
        private TextView tv_now_store;
        private LinearLayout ll_purchase_price,ll_priceinfo;
        private View Split_line;
        ViewHolder(View view){
            ll_searchres= (LinearLayout) view.findViewById(R.id.ll_searchres);
            tv_stock_time= (TextView) view.findViewById(R.id.tv_stock_time);
            tv_monty= (TextView) view.findViewById(R.id.tv_monty);
            tv_stock_number= (TextView) view.findViewById(R.id.tv_stock_number);
            tv_name= (TextView) view.findViewById(R.id.tv_name);
            commodity_standard= (TextView) view.findViewById(R.id.commodity_standard);
            tv_format= (TextView) view.findViewById(R.id.tv_format);
            tv_now_store= (TextView) view.findViewById(R.id.tv_now_store);
            ll_purchase_price= (LinearLayout) view.findViewById(R.id.ll_purchase_price);
            ll_priceinfo= (LinearLayout) view.findViewById(R.id.ll_priceinfo);
            Split_line=view.findViewById(R.id.Split_line);
        }
    }

}
