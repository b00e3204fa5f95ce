/*
 * Shows the details of one ledger entry; the numeric model.type decides how a fixed set of views
 * is filled and which of them are visible. onCreateView inflates ac_finance_iteminfo into v. Each
 * onStart first runs initView, which finds the views and builds a BillInfoAdapter over model.data,
 * then initData, which fills the title, the signed amount and the key/value rows for that type.
 * Types 1 and 3 show the item list, stretched to its full height by setListViewHeight; types 2 and
 * 4 hide it and show member card details instead. Rows four and five are shown or hidden per type,
 * so each case sets their visibility.
 */
package com.torleren.saas.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.DetailedModel;
import com.torleren.saas.ui.adapter.BillInfoAdapter;
import com.torleren.saas.utils.StringUtil;

/**
 * 台账详情界面,根据type返回对应的数据
 * ---------------------------------------------------------
 * Context
 * layoutId
 * DetailedModel model
 * ---------------------------------------------------------
 */

@SuppressLint("ValidFragment")
public class BillInfoFragment extends BaseFragment {
    private TextView tv_service_name, tv_item_money, tv_service_info,
            finance_item_one_key, finance_item_one_value, finance_item_two_key, finance_item_two_value, finance_item_three_key,
            finance_item_three_value, finance_item_four_key, finance_item_four_value, finance_item_five_key, finance_item_five_value;
    /**
     * Containers switched per type: the item list block, the member block, and rows four and five.
     */
    private LinearLayout ll_list, ll_vipinfo, finance_item_four, finance_item_five;
    private BillInfoAdapter mAdapter;
    private ListView lv_list;
    public Context mContext;
    private DetailedModel model;
    private View v;
    private int mLayoutId;

    /**
     * The context must be an Activity, since BaseFragment casts it. model supplies type, money,
     * payType, the card fields, time, and the rows in data.
     */
    public BillInfoFragment(Context context, int layoutId,
                            DetailedModel model) {
        super(context);
        this.mLayoutId = layoutId;
        this.mContext = context;
        this.model = model;
    }

    @Override
    public void onStart() {
        super.onStart();
        // initView must run first: it builds mAdapter, which the list cases in initData attach.
        initView();
        initData();
    }


    private void initData() {
        // model.type must be numeric text, or parseInt throws. A number other than 1 to 4 matches
        // no case and leaves the views as inflated. The cases are written in the order 1, 4, 2, 3.
        switch (Integer.parseInt(model.type)) {
            case 1://开单金额：+ 开单项目/项目名，项目金额++，会员账号，会员卡号，收款方式，完成时间
                tv_service_name.setText("开单金额");
                // Types 1, 2 and 4 show the amount with a leading plus; only type 3 uses a minus.
                tv_item_money.setText("+"+model.money);
                ll_list.setVisibility(View.VISIBLE);
                tv_service_info.setText("开单项目");
                lv_list.setAdapter(mAdapter);
                // Sized after the adapter is attached, since setListViewHeight returns early when
                // the list has no adapter.
                setListViewHeight(lv_list);
                //会员信息的赋值
                int pay_typt = Integer.parseInt(model.payType);
                if (3 == pay_typt) {//是否是会员卡
                    // For this type only payType 3 shows the member block, whereas types 2 and 4
                    // always show it. cardName must be non-null, because trim runs before the
                    // empty check; blank or space-only names show as four dashes.
                    ll_vipinfo.setVisibility(View.VISIBLE);
                    //会员卡赋值,会员名称为空时显示----
                    if (StringUtil.isEmpty(model.cardName.trim())) {
                        finance_item_one_value.setText("----");
                    } else {
                        finance_item_one_value.setText(model.cardName);
                    }
                    finance_item_two_value.setText(model.cardNo);
                } else {
                    ll_vipinfo.setVisibility(View.GONE);
                }
                // For a payType outside 1 to 3 the switch below sets nothing, so the value keeps
                // whatever text the view already had.
                finance_item_three_key.setText("收款方式");
                //收款方式赋值 1与现金 2刷卡 3会员支付
                switch (pay_typt) {
                    case 1:
                        finance_item_three_value.setText("现金");
                        break;
                    case 2:
                        finance_item_three_value.setText("刷卡");
                        break;
                    case 3:
                        finance_item_three_value.setText("会员支付");
                        break;
                }
                // Row four carries the finish time for this type, and row five is hidden.
                finance_item_four.setVisibility(View.VISIBLE);
                finance_item_four_key.setText("完成时间");
                finance_item_four_value.setText(model.time);
                finance_item_five.setVisibility(View.GONE);
                break;
            case 4://续费金额：+ 会员账号，会员卡号，收款方式，完成时间
                tv_service_name.setText("续费金额");
                // The member block is shown whatever the payType, and a blank card name again
                // shows as dashes.
                tv_item_money.setText("+"+model.money);
                //会员项目
                ll_list.setVisibility(View.GONE);
                //会员信息的赋值
                ll_vipinfo.setVisibility(View.VISIBLE);    //显示会员信息
                //会员卡赋值,会员名称为空时显示----
                if (StringUtil.isEmpty(model.cardName.trim())) {
                    finance_item_one_value.setText("----");
                } else {
                    finance_item_one_value.setText(model.cardName);
                }
                finance_item_two_value.setText(model.cardNo);
                finance_item_three_key.setText("收款方式");
                //收款方式赋值 1与现金 2刷卡 3会员支付
                int pay_ty = Integer.parseInt(model.payType);
                // Same payment mapping as type 1, except that value 3 shows the member card label
                // instead of the member payment label.
                switch (pay_ty) {
                    case 1:
                        finance_item_three_value.setText("现金");
                        break;
                    case 2:
                        finance_item_three_value.setText("刷卡");
                        break;
                    case 3:
                        finance_item_three_value.setText("会员卡");
                        break;
                }
                //剩一个完成时间
                finance_item_four.setVisibility(View.VISIBLE);
                finance_item_four_key.setText("完成时间");
                finance_item_four_value.setText(model.time);

                finance_item_five.setVisibility(View.GONE);
                break;
            case 2://售出金额：+ 会员账号，会员卡号，数量，收款方式，完成时间
                tv_service_name.setText("售出金额");
                tv_item_money.setText("+"+model.money);
                //会员项目
                ll_list.setVisibility(View.GONE);
                //会员信息的赋值
                ll_vipinfo.setVisibility(View.VISIBLE);    //显示会员信息
                //会员卡赋值,会员名称为空时显示----
                if (StringUtil.isEmpty(model.cardName.trim())) {
                    finance_item_one_value.setText("----");
                } else {
                    finance_item_one_value.setText(model.cardName);
                }
                finance_item_two_value.setText(model.cardNo);
                // Row three holds a fixed quantity of 1 and row four a fixed cash label; neither
                // comes from the model, and the finish time moves to row five.
                finance_item_three_key.setText("数量");
                finance_item_three_value.setText("1");
                finance_item_four.setVisibility(View.VISIBLE);
                finance_item_four_key.setText("收款方式");
                finance_item_four_value.setText("现金");

                finance_item_five.setVisibility(View.VISIBLE);
                finance_item_five_key.setText("完成时间");
                finance_item_five_value.setText(model.time);
                break;
            case 3://进货金额：- 进货项目/项目名，项目金额--，完成时间
                tv_service_name.setText("进货金额");
                tv_item_money.setText("-"+model.money);
                ll_list.setVisibility(View.VISIBLE);
                tv_service_info.setText("进货项目");
                lv_list.setAdapter(mAdapter);
                setListViewHeight(lv_list);

                //会员信息屏蔽
                ll_vipinfo.setVisibility(View.GONE);
                // With the member block hidden, the finish time goes into row three and rows four
                // and five are hidden.
                finance_item_three_key.setText("完成时间");
                finance_item_three_value.setText(model.time);
                finance_item_four.setVisibility(View.GONE);
                finance_item_five.setVisibility(View.GONE);
                break;
        }


    }

    /**
     * Looks up every view from v, so onCreateView must have run. The adapter is rebuilt on each
     * start over model.data.
     */
    private void initView() {
        //金额
        tv_service_name = (TextView) v.findViewById(R.id.tv_service_name);
        tv_item_money = (TextView) v.findViewById(R.id.tv_item_money);
        //开单项目
        ll_list = (LinearLayout) v.findViewById(R.id.ll_list);
        tv_service_info = (TextView) v.findViewById(R.id.tv_service_info);
        finance_item_one_key = (TextView) v.findViewById(R.id.finance_item_one_key);
        finance_item_one_value = (TextView) v.findViewById(R.id.finance_item_one_value);
        //会员信息
        ll_vipinfo = (LinearLayout) v.findViewById(R.id.ll_vipinfo);
        finance_item_two_key = (TextView) v.findViewById(R.id.finance_item_two_key);
        finance_item_two_value = (TextView) v.findViewById(R.id.finance_item_two_value);
        finance_item_three_key = (TextView) v.findViewById(R.id.finance_item_three_key);
        finance_item_three_value = (TextView) v.findViewById(R.id.finance_item_three_value);
        finance_item_four = (LinearLayout) v.findViewById(R.id.finance_item_four);
        finance_item_four_key = (TextView) v.findViewById(R.id.finance_item_four_key);
        finance_item_four_value = (TextView) v.findViewById(R.id.finance_item_four_value);
        finance_item_five = (LinearLayout) v.findViewById(R.id.finance_item_five);
        finance_item_five_key = (TextView) v.findViewById(R.id.finance_item_five_key);
        finance_item_five_value = (TextView) v.findViewById(R.id.finance_item_five_value);
        //开单项目、进货项目信息
        lv_list = (ListView) v.findViewById(R.id.lv_list);
        mAdapter = new BillInfoAdapter(mContext, model.data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.ac_finance_iteminfo, container, false);
        return v;
    }

    /**
     * Fixes the list height to the sum of its measured rows plus the dividers between them, so
     * every row is laid out at once.
     */
    private void setListViewHeight(ListView lv) {
        ListAdapter la = lv.getAdapter();
        if (la == null) {
            return;
        }
        //总界面高度
        int h = 0;
        int cnt = la.getCount();
        //获取在适配器中的条目ItemView的高度
        for (int i = 0; i < cnt; i++) {
            //参数1，当前被添加的条目的位置
            //参数2，当前被添加的View对象
            //参数3，当前被添加条目的父布局
            View item = la.getView(i, null, lv);//第一个参数表示item的位置，第二个表示该item的View对象，第三个表示该item的parent对象
            //测量ItemVie的宽高
            item.measure(0, 0);
            // Each row is built fresh, with no recycled view, and measured with UNSPECIFIED specs,
            // so its natural height is what gets added.
            h += item.getMeasuredHeight();
        }
        //获取layoutParams布局参数对象
        ViewGroup.LayoutParams lp = lv.getLayoutParams();
        //最终目标界面高度=总条目条目高度之和+分割线高度
        lp.height = h + lv.getDividerHeight() * (cnt - 1);
        // For example, two rows of 60 px with a 1 px divider give 120 + 1 × 1 = 121 px.
        lv.setLayoutParams(lp);
    }
}
