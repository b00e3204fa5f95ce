/*
 * Shows what a plate scan found for a member: the plate, the first card's number and balance, the
 * first card item's product and remaining count, and one row per past sale. The data comes in the
 * SweepMessageModel extra and the plate in PlateNumber; nothing is fetched here. Choosing a
 * service item forwards both unchanged to SweepMessageSubjectPickActivity, where the order is
 * built.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.SweepMessageModel;

/**
 * 扫车牌显示信息的界面
 */
public class SweepMessageActivity extends BaseActivity implements View.OnClickListener {

    private SweepMessageModel mSweepMessageModel;
    private LinearLayout ll_old_card_num;//老会员卡
    private LinearLayout ll_sweep_message;
    private TextView tv_balance;
    private TextView tv_member_card_num;
    private TextView tv_card_num_old;
    private TextView tv_edit;
    private TextView tv_num;
    private TextView tv_plate_number;
    private TextView tv_plate_numbers;
    private TextView tv_product_name;
    private TextView tv_select_subject;
    private String plateNumber;
    private boolean isBeingOldCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("扫车牌");
        Intent intent = getIntent();
        plateNumber = intent.getStringExtra("PlateNumber");
        // The model must hold at least one card and one card_detail entry, since initView reads
        // index 0 of both without a check.
        mSweepMessageModel = (SweepMessageModel) intent.getSerializableExtra("SweepMessageModel");
        initView();
    }

    private void initView() {
        tv_plate_number = (TextView) findViewById(R.id.tv_plate_number);
        tv_plate_numbers = (TextView) findViewById(R.id.tv_plate_numbers);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_select_subject = (TextView) findViewById(R.id.tv_select_subject);
        tv_member_card_num = (TextView) findViewById(R.id.tv_member_card_num);
        tv_card_num_old = (TextView) findViewById(R.id.tv_card_num_old);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_product_name = (TextView) findViewById(R.id.tv_product_name);
        tv_num = (TextView) findViewById(R.id.tv_num);
        ll_sweep_message = (LinearLayout) findViewById(R.id.ll_sweep_message);
        ll_old_card_num = (LinearLayout) findViewById(R.id.ll_old_card_num);


        // Splits the plate after its second character, so a seven-character plate such as AB12345
        // shows as AB·12345; the plate must be at least seven characters long, and any after the
        // seventh are left out here while tv_plate_numbers shows the full string.
        tv_plate_number.setText(plateNumber.substring(0, 2) + "·" + plateNumber.substring(2, 7));
        tv_plate_numbers.setText(plateNumber);
        tv_edit.setOnClickListener(this);
        ll_old_card_num.setVisibility(View.GONE);
        tv_member_card_num.setText(mSweepMessageModel.getData().getCard().get(0).getCard_no());
        tv_balance.setText(mSweepMessageModel.getData().getCard().get(0).getBalance());
        tv_product_name.setText(mSweepMessageModel.getData().getCard_detail().get(0).getProduct_name());
        tv_num.setText(mSweepMessageModel.getData().getCard_detail().get(0).getNum() + " 次");

        // Builds one inflated row per sale and adds it to ll_sweep_message; the list is built once
        // in initView, so an empty sale_detail leaves the section empty.
        for (int i = 0; i < mSweepMessageModel.getData().getSale_detail().size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_sweep_message, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Rows after the first get a 20-pixel top margin, so there are gaps between rows but
            // none above the first one.
            if (i != 0) {
                layoutParams.setMargins(0, 20, 0, 0);
            }
            ll_sweep_message.addView(view, layoutParams);
            // 有车牌号时显示车牌号，隐藏时间标题
            if (!mSweepMessageModel.getData().getSale_detail().get(i).getCar_no().isEmpty()) {
                ((TextView) view.findViewById(R.id.tv_sale_time_title)).setVisibility(View.GONE);
                // This local view is the row's own plate field and hides the activity field of the
                // same name inside the loop.
                TextView tv_plate_number = (TextView) view.findViewById(R.id.tv_plate_number);
                tv_plate_number.setVisibility(View.VISIBLE);
                tv_plate_number.setText(mSweepMessageModel.getData().getSale_detail().get(i).getCar_no());
            }
            TextView tv_sale_time = (TextView) view.findViewById(R.id.tv_sale_time);
            tv_sale_time.setText(mSweepMessageModel.getData().getSale_detail().get(i).getSale_time());
            TextView tv_sale_product_name = (TextView) view.findViewById(R.id.tv_sale_product_name);
            StringBuilder sb = new StringBuilder();
            // Joins the sale's product names with the 、 separator and no leading one: names A, B
            // and C give A、B、C, and a sale with no order lines shows an empty string.
            for (int j=0;j<mSweepMessageModel.getData().getSale_detail().get(i).getOrder_detail().size();j++){
                if (j == 0){
                    sb.append(mSweepMessageModel.getData().getSale_detail().get(i).getOrder_detail().get(j).getProduct_name());
                }else {
                    sb.append("、"+mSweepMessageModel.getData().getSale_detail().get(i).getOrder_detail().get(j).getProduct_name());
                }
            }
            tv_sale_product_name.setText(sb.toString());

        }

        tv_select_subject.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sweep_message;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_subject:
                Intent intent = new Intent(this, SweepMessageSubjectPickActivity.class);
                Bundle bundle = new Bundle();
                // The model goes in a Bundle and the plate as a separate extra, under the same
                // keys this screen read them from.
                bundle.putSerializable("SweepMessageModel",mSweepMessageModel);
                intent.putExtras(bundle);
                startActivity(intent.putExtra("PlateNumber", plateNumber));
                break;
        }
    }

}
