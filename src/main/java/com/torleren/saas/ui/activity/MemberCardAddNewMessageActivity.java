/*
 * Shows one card type passed in the "message" extra: its name, its recharge and gift label, its
 * sale price and a row for each of its products. Without the extra, the views keep what the layout
 * gives them.
 */
package com.torleren.saas.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.MemberCardSetMealModel;

public class MemberCardAddNewMessageActivity extends BaseActivity {
    private LinearLayout ll_member_card_add_new_message_subject;
    private MemberCardSetMealModel.DataEntity mDataEntity;
    private TextView tv_member_card_name;
    private TextView tv_item_member_card_right;
    private TextView tv_sale_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("新增会员卡详情");
        // The key must match the one MemberCardAddNewActivity uses with putSerializable.
        mDataEntity = (MemberCardSetMealModel.DataEntity) getIntent().getSerializableExtra("message");
        initView();
    }

    private void initView() {
        tv_member_card_name = (TextView) findViewById(R.id.tv_member_card_name);
        tv_item_member_card_right = (TextView) findViewById(R.id.tv_item_member_card_right);
        tv_sale_price = (TextView) findViewById(R.id.tv_sale_price);
        ll_member_card_add_new_message_subject = (LinearLayout) findViewById(R.id.ll_member_card_add_new_message_subject);
        if (mDataEntity != null) {
            tv_member_card_name.setText(mDataEntity.getType_name());
            // Unlike the list row, which hides the label, a gift of exactly "0.00" here still
            // shows the recharge part alone, such as "充500.00".
            if(mDataEntity.getGift_price().equals("0.00")){
                tv_item_member_card_right.setText("充"+mDataEntity.getRecharge_price());
            }else {
                tv_item_member_card_right.setText("充" + mDataEntity.getRecharge_price() + " 送" + mDataEntity.getGift_price());
            }
            tv_sale_price.setText(mDataEntity.getSale_price());
            // Every product gets a row, whereas the row in MemberCardAddNewActivity shows at most
            // two.
            for (int i = 0; i < mDataEntity.getProduct().size(); i++) {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_member_card_set_meal_subject, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_member_card_add_new_message_subject.addView(view, layoutParams);
                TextView tv_member_card_product_name = (TextView) view.findViewById(R.id.tv_member_card_product_name);
                tv_member_card_product_name.setText(mDataEntity.getProduct().get(i).getProduct_name());
                TextView tv_member_card_num = (TextView) view.findViewById(R.id.tv_member_card_num);
                tv_member_card_num.setText(mDataEntity.getProduct().get(i).getNum());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_card_add_new_message;
    }
}
