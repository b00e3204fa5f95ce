/*
 * Binds member cards into rows showing the card number, secondary card number, holder name,
 * opening time, balance, product and mobile number. Each list entry is a
 * MemberCardActivity.UserVipInfo that carries the card and a tag string marking part of the mobile
 * number to highlight. Tapping a row's 查看 view starts MemberCardMessageActivity with the card's
 * fields as extras. updateListView swaps in a new list and refreshes the rows.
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
import android.widget.EditText;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.MemberCardModel;
import com.torleren.saas.ui.activity.MemberCardActivity;
import com.torleren.saas.ui.activity.MemberCardMessageActivity;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.StringUtil;

import java.util.ArrayList;

public class UserVipAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Replaced, not copied, by updateListView; getView reads each entry's model and tag from it.
     */
    public ArrayList<MemberCardActivity.UserVipInfo> mList;
    private MemberCardModel.DataEntity model;
    private String tag;
    /**
     * Resolved once from R.color.bbb and used as the background of the highlighted digits.
     */
    private int highlightColor;

    public UserVipAdapter(Context context, ArrayList<MemberCardActivity.UserVipInfo> list) {
        mContext = context;
        mList = list;
        this.mInflater = LayoutInflater.from(mContext);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // tag is an instance field, overwritten for whichever row is being bound; model is this
        // row's own card, the one its 查看 opens.
        final MemberCardModel.DataEntity model = mList.get(position).model;
        tag = mList.get(position).tag;
        LogUtil.LogE("会员背景坐标：" + tag);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_member_card, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_card_no.setText(model.getCard_no());//物理卡号
        // A secondary card number that StringUtil.isEmpty rejects is shown as 无.
        viewHolder.tv_vice_card_no.setText(StringUtil.isEmpty(model.getVice_card_no()) ? "无" : model.getVice_card_no());//副卡号
        viewHolder.tv_customer_name.setText(model.getCustomer_name());//姓名
        viewHolder.tv_create_time.setText(model.getCreate_time());//开卡时间
        viewHolder.tv_balance.setText(model.getBalance());//金额
        viewHolder.tv_subject_num.setText(model.getProduct());//项目

        SpannableStringBuilder style=new SpannableStringBuilder(model.getMobile());
        // tag holds the start index and the exclusive end index into the mobile number, joined by
        // a comma. "7,11" highlights characters 7 to 10. Non-digits throw NumberFormatException.
        // An end past the number's length, or before the start, makes setSpan throw
        // IndexOutOfBoundsException.
        if(!StringUtil.isEmpty(tag)){
            // An empty tag leaves the number without a highlight. A tag with no comma makes
            // range[1] throw ArrayIndexOutOfBoundsException.
            String[] range = tag.split(",");
            style.setSpan(new BackgroundColorSpan(highlightColor),Integer.parseInt(range[0]), Integer.parseInt(range[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字背景
        }
        viewHolder.tv_mobile.setText(style);//手机
        // The listener holds this row's model and is replaced on every bind, so a recycled row
        // opens the card it now shows. card_name and id go to the detail screen even though the
        // row does not display them.
        viewHolder.tv_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, MemberCardMessageActivity.class)
                        .putExtra("card_no", model.getCard_no())//物理卡号
                        .putExtra("card_name", model.getCard_name())//卡名称
                        .putExtra("vice_card_no", model.getVice_card_no())//副卡号
                        .putExtra("create_time", model.getCreate_time())//开卡时间
                        .putExtra("mobile", model.getMobile())//手机
                        .putExtra("customer_name", model.getCustomer_name())//姓名
                        .putExtra("balance", model.getBalance())//金额
                        .putExtra("id", model.getId()));//id
            }
        });
        return convertView;
    }

    /**
     * Takes the new list as it is; the tags inside each entry come with it, so highlights follow
     * the new data on the next bind.
     */
    public void updateListView(ArrayList<MemberCardActivity.UserVipInfo> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * Cached in the row's tag, so findViewById runs once per inflated view.
     */
    class ViewHolder {
        private TextView tv_card_no, tv_vice_card_no, tv_customer_name, tv_create_time;
        private TextView tv_balance, tv_subject_num, tv_see;
        private EditText tv_mobile;

        private ViewHolder(View view) {
            tv_card_no = (TextView) view.findViewById(R.id.tv_card_no);
            tv_vice_card_no = (TextView) view.findViewById(R.id.tv_vice_card_no);
            tv_customer_name = (TextView) view.findViewById(R.id.tv_customer_name);
            tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
            tv_mobile = (EditText) view.findViewById(R.id.tv_mobile);
            tv_balance = (TextView) view.findViewById(R.id.tv_balance);
            tv_subject_num = (TextView) view.findViewById(R.id.tv_subject_num);
            tv_see = (TextView) view.findViewById(R.id.tv_see);
        }
    }

}
