/*
 * Shown when a scanned plate has no member card. It logs and displays the plate from the
 * PlateNumber extra and offers two ways on: carry on to ProjectServiceActivity as the
 * cash-register flow titled 收银, or open MemberCardAddNewActivity with the plate passed on so a new
 * card can be made for it.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.utils.LogUtil;

/**
 * 扫车牌无会员卡界面
 */
public class SweepMessageNoCardActivity extends BaseActivity implements View.OnClickListener {

    private String plateNum;
    private TextView tv_add_new;
    private TextView tv_continue;
    private TextView tv_plate_number;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("扫车牌");
        plateNum = getIntent().getStringExtra("PlateNumber");
        LogUtil.LogE("车牌号码为：" + plateNum);
        initView();
    }

    private void initView() {
        tv_plate_number = (TextView) findViewById(R.id.tv_plate_number);

        tv_plate_number.setText(plateNum);
        tv_add_new = (TextView) findViewById(R.id.tv_add_new);
        tv_continue = (TextView) findViewById(R.id.tv_continue);
        tv_add_new.setOnClickListener(this);
        tv_continue.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sweep_message_no_card;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_continue:
                // The plate is not passed to the cash-register screen; only the title extra goes
                // with it.
                startActivity(new Intent(this, ProjectServiceActivity.class).putExtra("title","收银"));
                break;
            case R.id.tv_add_new:
                startActivity(new Intent(this, MemberCardAddNewActivity.class).putExtra("PlateNumber", plateNum));
                break;
        }
    }
}
