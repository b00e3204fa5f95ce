/*
 * Renders a purchase history passed in the intent as a list of groups, each group holding the line
 * items of one sale. Groups are read in order. A month header, made by StringUtil.judgmentMonth
 * from the group's first sale time, is added before the first group and whenever it differs from
 * the previous group's, so only adjacent groups share a header. Each group then gets a card
 * showing its first item's sale time and one row per item.
 */
package com.torleren.saas.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.MemberCardMessageModel;
import com.torleren.saas.utils.StringUtil;

import java.util.List;

public class MemberCardShowSubjectActivity extends BaseActivity {

	private List<List<MemberCardMessageModel.DataEntity.SaleDetailEntity>> list;
	private LinearLayout ll_sale_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle("消费记录");
		// The extra is cast unchecked to a list of lists. Every group is read with get(0), so the
		// list must be present and each group must hold at least one item.
		list = (List<List<MemberCardMessageModel.DataEntity.SaleDetailEntity>>) getIntent().getSerializableExtra("list");
		initView();
	}

	private void initView() {
		ll_sale_detail = (LinearLayout) findViewById(R.id.ll_sale_detail);
		for (int i = 0; i < list.size(); i++) {
			if (i==0){
				View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_sale_detail_time, null);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				ll_sale_detail.addView(view,layoutParams);

				TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
				tv_time.setText(StringUtil.judgmentMonth(list.get(i).get(0).getSale_time()));

			}else {

				// Example: if groups 0 and 1 fall in the same month, only group 0 gets a header;
				// if group 2 falls in the next month, a new header goes before it.
				if(!StringUtil.judgmentMonth(list.get(i).get(0).getSale_time()).equals(StringUtil.judgmentMonth(list.get(i-1).get(0).getSale_time()))){
					View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_sale_detail_time, null);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					ll_sale_detail.addView(view,layoutParams);

					TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
					tv_time.setText(StringUtil.judgmentMonth(list.get(i).get(0).getSale_time()));

				}
			}
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_member_card_message, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Every card after the first gets a 10-pixel top margin to separate it from the card
			// above.
			if (i!=0) {
				layoutParams.setMargins(0, 10, 0, 0);
			}
			ll_sale_detail.addView(view,layoutParams);

			TextView tv_sale_subject_time = (TextView) view.findViewById(R.id.tv_sale_subject_time);
			tv_sale_subject_time.setText(list.get(i).get(0).getSale_time());
			// This local shadows the field and refers to the card's own item container, not the
			// page-level list.
			LinearLayout ll_sale_detail = (LinearLayout) view.findViewById(R.id.ll_sale_detail);

			for (int j = 0; j <list.get(i).size() ; j++) {
				View productView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_member_card_set_meal_subject, null);
				// The card's layout params object is reused here, so item rows in every card after
				// the first also get the 10-pixel top margin.
				ll_sale_detail.addView(productView,layoutParams);

				TextView tv_member_card_product_name = (TextView) productView.findViewById(R.id.tv_member_card_product_name);
				tv_member_card_product_name.setText(list.get(i).get(j).getProduct_name());

				TextView tv_member_card_num = (TextView) productView.findViewById(R.id.tv_member_card_num);
				TextView tv_num_or_times = (TextView) productView.findViewById(R.id.tv_num_or_times);
				// Type "0" shows the item's count with the times unit, and type "1" shows its
				// total price with the yuan unit. Any other type leaves both texts at the layout's
				// defaults.
				if (list.get(i).get(j).getType().equals("0")){
					tv_member_card_num.setText(list.get(i).get(j).getNum());
					tv_num_or_times.setText("次");
				}else if(list.get(i).get(j).getType().equals("1")){
					tv_member_card_num.setText(list.get(i).get(j).getTotalPrice());
					tv_num_or_times.setText("元");
				}
			}

		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_member_card_show_subject;
	}
}
