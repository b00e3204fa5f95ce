/*
 * Shows an unpaid order's details: the order passed in the intent under orderDetail feeds a list
 * of its items and a total of their prices. Tapping the payment-method row opens a MoneyDialog for
 * the same order.
 */
package com.torleren.saas.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.SweepOrderModel;
import com.torleren.saas.ui.adapter.SweepUngatheringOrderMessageAdapter;
import com.torleren.saas.ui.views.dialog.MoneyDialog;

import java.text.DecimalFormat;

/**
 * 未收款订单详情
 */
public class SweepUngatheringOrderMessageActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_gathering_num;
    private ListView lv_order_subject;
    private LinearLayout ll_payment_way;
    /**
     * Set from the intent before initView, which dereferences it and its detail list, so the extra
     * must be present.
     */
    private SweepOrderModel.DataEntity mDataEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleBar().setTitle("未收款订单详情");

        //保存传递过来的订单
        mDataEntity = (SweepOrderModel.DataEntity) getIntent().getSerializableExtra("orderDetail");

        initView();
    }

    private void initView() {
        tv_gathering_num = (TextView) findViewById(R.id.tv_gathering_num);
        lv_order_subject = (ListView) findViewById(R.id.lv_order_subject);
        ll_payment_way = (LinearLayout) findViewById(R.id.ll_payment_way);
        ll_payment_way.setOnClickListener(this);

        lv_order_subject.setAdapter(new SweepUngatheringOrderMessageAdapter(this,mDataEntity.getOrder_detail()));

        // Prices arrive as strings; null or blank ones are skipped and the rest go through
        // Double.parseDouble, so "12.5", " " and "3" add up to 15.5, while non-numeric text throws
        // NumberFormatException.
        double total = 0;
        for (SweepOrderModel.DataEntity.OrderDetailEntity orderDetailEntity : mDataEntity.getOrder_detail()) {
            if (orderDetailEntity.getPrice() != null && !orderDetailEntity.getPrice().trim().isEmpty()) {
                total += Double.parseDouble(orderDetailEntity.getPrice());
            }
        }
        // The pattern gives at least one integer digit and exactly two decimals: 15.5 shows as
        // "15.50" and 0 as "0.00".
        DecimalFormat df = new DecimalFormat("######0.00");
        tv_gathering_num.setText(""+(df.format(total)));
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_sweep_ungathering_order_message;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_payment_way://点击收款方式
                // The update callback is left empty, so nothing on this screen refreshes after the
                // dialog.
                new MoneyDialog(this, mDataEntity, new MoneyDialog.UpdateInterface() {
                    @Override
                    public void updaDate() {
                        //这里不需要更新列表
                    }
                }).show();
                break;
        }
    }
}
