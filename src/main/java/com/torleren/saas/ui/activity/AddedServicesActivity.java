/*
 * Lists three added-service rows and a "我的奖励" title-bar action, and starts a screen for each tap.
 * The rewards action, the used-car row and the car-loan row open WebActivity, each with a
 * different "url" extra, while the insurance row opens CarBrand. The rows share the activity's
 * onClick, which tells them apart by view id.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.torleren.saas.R;
import com.torleren.saas.ui.views.TitleBar;

public class AddedServicesActivity extends BaseActivity implements View.OnClickListener
{
    private LinearLayout ll_second_hand_car, ll_car_insurance, ll_automobile_credit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleBar().setTitle("增值服务").setRightTextViewRes("我的奖励").setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "url" extra carries a label, not an address, and WebActivity gets it as is.
                // The used-car and car-loan rows do the same.
                startActivity(new Intent(AddedServicesActivity.this,WebActivity.class).putExtra("url","奖励"));
            }
        });

        initView();

    }
    private void initView() {
        ll_second_hand_car = (LinearLayout) findViewById(R.id.ll_second_hand_car);
        ll_car_insurance = (LinearLayout) findViewById(R.id.ll_car_insurance);
        ll_automobile_credit = (LinearLayout) findViewById(R.id.ll_automobile_credit);
        // The activity is the one listener for all three rows, so a new row needs both a
        // setOnClickListener here and a case in onClick.
        ll_second_hand_car.setOnClickListener(this);
        ll_car_insurance.setOnClickListener(this);
        ll_automobile_credit.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_added_services;
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall through the switch and do nothing.
        switch (v.getId()){
            case R.id.ll_second_hand_car:
                startActivity(new Intent(AddedServicesActivity.this,WebActivity.class).putExtra("url","二手车"));
                break;
            case R.id.ll_car_insurance:
                // Unlike the other rows, insurance builds its Intent from the application context
                // and passes no extras.
                Intent insuranceIntent = new Intent();
                insuranceIntent.setClass(getApplicationContext(), CarBrand.class);
                startActivity(insuranceIntent);
                break;
            case R.id.ll_automobile_credit:
                startActivity(new Intent(AddedServicesActivity.this,WebActivity.class).putExtra("url","车贷"));
                break;
        }
    }
}
