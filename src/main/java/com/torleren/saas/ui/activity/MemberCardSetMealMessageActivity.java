/*
 * Shows and edits one member-card package. onCreate reads the package id from the intent and
 * builds the title bar. loadData fetches the package's detail with a signed POST and fills in its
 * name, the recharge/gift summary, the sale price and one row per included product. Three rows
 * open the same editor screen with request codes 1 (add product), 2 (recharge and gift) and 3
 * (sale price), and onActivityResult merges what comes back into the shared model and fields. The
 * title bar's right button posts the edited values and product list to the save endpoint and
 * closes the screen on success.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.MemberCardSetMealMessageModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.views.LoadingView;
import com.torleren.saas.ui.views.TitleBar;
import com.torleren.saas.ui.views.dialog.DefinitionDialog;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MemberCardSetMealMessageActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_item_member_card_right;
	/**
	 * Null until the detail response is parsed. The save button and onActivityResult both check it
	 * first. Its product list is the single source for the rows on screen and for the "product"
	 * parameter sent on save.
	 */
	private MemberCardSetMealMessageModel mMemberCardSetMealMessageModel;
	private String id;
	private TextView tv_card_message;
	private TextView tv_num2;
	private TextView tv_num1;
	private TextView tv_selling_price;
	private LinearLayout ll_member_card_add;
	private LinearLayout ll_add_service;
	private LinearLayout ll_memeber_card_set_meal_subject;
	private LinearLayout ll_member_card_price;
	private LinearLayout ll_member_card_recharge;
	/**
	 * Recharge and gift are kept as the exact strings given by the server or the editor and sent
	 * back unchanged on save; a gift of exactly "0.00" hides the gift part of the summary.
	 */
	private String recharge;
	private String gift;
	private RelativeLayout rl_member_card_set_meal_message;
	private LoadingView mLoadingView;
	private TextView tv_save;
	private UserModel mUserModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The package id is used by both the detail request and the save request. In
		// onActivityResult case 1 a local variable of the same name holds a product id instead.
		id = getIntent().getStringExtra("id");

		getTitleBar().setTitle("会员卡套餐详情").setRightTextViewRes("完成")
		.setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is saved until the package's detail has arrived.
				if (mMemberCardSetMealMessageModel == null) return;
				// User info is read again on each click, so the session id sent is the one
				// currently stored in preferences.
				mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
				HashMap<String, String> map = new HashMap<>();
				map.put("session_id", mUserModel.getSession_id());
				map.put("id",id);
				map.put("recharge", recharge);
				map.put("gift", gift);
				map.put("sale_price", tv_selling_price.getText().toString());
				map.put("type_name", tv_card_message.getText().toString());
				// The product array is built by hand. Every value goes through JSONObject.quote,
				// so num is sent as a JSON string, and each element except the last is followed by
				// a comma. For two products the result is
				// [{"id":"a","product_name":"x","num":"2"},{"id":"b","product_name":"y","num":"1"}],
				// and an empty list gives "[]".
				StringBuffer sb=new StringBuffer();
				sb.append("[");
				for (int i = 0; i < mMemberCardSetMealMessageModel.getData().getProduct().size(); i++) {
					if (i==mMemberCardSetMealMessageModel.getData().getProduct().size()-1){
						sb.append("{\"id\":" + JSONObject.quote(mMemberCardSetMealMessageModel.getData().getProduct().get(i).getId()) + ",\"product_name\":" + JSONObject.quote(mMemberCardSetMealMessageModel.getData().getProduct().get(i).getProduct_name()) + ",\"num\":" + JSONObject.quote(mMemberCardSetMealMessageModel.getData().getProduct().get(i).getNum()) + "}");
					}else{
						sb.append("{\"id\":" + JSONObject.quote(mMemberCardSetMealMessageModel.getData().getProduct().get(i).getId()) + ",\"product_name\":" + JSONObject.quote(mMemberCardSetMealMessageModel.getData().getProduct().get(i).getProduct_name()) + ",\"num\":" + JSONObject.quote(mMemberCardSetMealMessageModel.getData().getProduct().get(i).getNum()) + "},");
					}
				}
				sb.append("]");
				map.put("product", sb.toString());
				// The signature covers every parameter added so far, so "sign" has to be added
				// last; any parameter put into the map afterwards would not be covered by it.
				String sign = SecretGenerator.getSecretKey(map);
				map.put("sign", sign);
				VolleyRequest.getInstance(MemberCardSetMealMessageActivity.this).jsonPoastRequest(SaasServerUrl.SAVE_CARD_TYPE,map , new RequestListenerInfo(MemberCardSetMealMessageActivity.this) {
					@Override
					protected void onAnalysis(JSONObject jsonObject, boolean success) {
						if(success){
							ToastUtil.showShortToast(MemberCardSetMealMessageActivity.this,"保存成功");
							finish();
						}
					}
				});
			}
		});
		// initView must run before the LoadingView is created, because it looks up the layout the
		// LoadingView wraps and the views that loadData fills.
		initView();
		mLoadingView = new LoadingView(rl_member_card_set_meal_message);
		loadData();
	}

	private void loadData() {
		mLoadingView.show();
		// Clearing the rows first keeps a repeated load from showing each product twice.
		ll_memeber_card_set_meal_subject.removeAllViews();
		mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
		HashMap<String, String> map = new HashMap<>();
		map.put("session_id", mUserModel.getSession_id());
		map.put("id",id);
		String sign = SecretGenerator.getSecretKey(map);
		map.put("sign", sign);
		VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.GET_CARD_TYPE_DETAIL, map, new RequestListenerInfo(this) {
			@Override
			protected void onAnalysis(JSONObject jsonObject, boolean success) {
				mLoadingView.hide();
				if(success){
					// The whole response is parsed into a fresh model, which replaces any earlier
					// one together with its product list.
					mMemberCardSetMealMessageModel = VolleyRequest.getGsonInstance().fromJson(jsonObject.toString(), MemberCardSetMealMessageModel.class);
					tv_card_message.setText(mMemberCardSetMealMessageModel.getData().getType_name());
					recharge=mMemberCardSetMealMessageModel.getData().getRecharge();
					gift=mMemberCardSetMealMessageModel.getData().getGift();
					// For example, recharge "500.00" with gift "50.00" shows both amounts, while a
					// gift of "0.00" shows only the recharge amount.
					if(gift.equals("0.00")){
						tv_item_member_card_right.setText("充" + recharge);
					}else{
						tv_item_member_card_right.setText("充"+recharge+" 送"+gift);
					}
					tv_selling_price.setText(mMemberCardSetMealMessageModel.getData().getSale_price());
					for (int i = 0; i < mMemberCardSetMealMessageModel.getData().getProduct().size(); i++) {
						// The row is inflated without a parent, so its root layout attributes are
						// not applied. The explicit MATCH_PARENT/WRAP_CONTENT params passed to
						// addView supply its width and height.
						final View view = LayoutInflater.from(MemberCardSetMealMessageActivity.this).inflate(R.layout.item_member_card_set_meal_subject, null);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						ll_memeber_card_set_meal_subject.addView(view,layoutParams);

						// The tag is the row's index in the model's product list. Removal uses it
						// to find the entry, and case 1 of onActivityResult uses it to find the
						// row whose quantity changed.
						view.setTag(i);
						final TextView tv_member_card_product_name = (TextView) view.findViewById(R.id.tv_member_card_product_name);
						tv_member_card_product_name.setText(mMemberCardSetMealMessageModel.getData().getProduct().get(i).getProduct_name());
						final TextView tv_member_card_num = (TextView) view.findViewById(R.id.tv_member_card_num);
						tv_member_card_num.setText(mMemberCardSetMealMessageModel.getData().getProduct().get(i).getNum());

						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new DefinitionDialog(MemberCardSetMealMessageActivity.this, R.string.dialog_title, "确定将商品移出列表么？", new DefinitionDialog.OnChoisenListener() {
									@Override
									public void onResult(boolean isConfirmed) {
										if (isConfirmed) {

											ll_memeber_card_set_meal_subject.removeView(view);
											// The tag is still readable after removeView. The loop
											// below renumbers the remaining rows so tags match the
											// shifted list: with rows 0, 1 and 2, removing 1 turns
											// the old row 2 into row 1.
											int position = (int) view.getTag();
											mMemberCardSetMealMessageModel.getData().getProduct().remove(position);
											// keep each row's tag equal to its product index
											for (int k = 0; k < ll_memeber_card_set_meal_subject.getChildCount(); k++) {
												ll_memeber_card_set_meal_subject.getChildAt(k).setTag(k);
											}
										}
									}
								}).show();
							}
						});
					}
				}
			}
		});

	}

	private void initView() {
		ll_add_service = (LinearLayout) findViewById(R.id.ll_add_service);
		tv_item_member_card_right = (TextView) findViewById(R.id.tv_item_member_card_right);
		tv_card_message = (TextView) findViewById(R.id.tv_card_message);
		tv_num1 = (TextView) findViewById(R.id.tv_num1);
		tv_num2 = (TextView) findViewById(R.id.tv_num2);
		tv_selling_price = (TextView) findViewById(R.id.tv_selling_price);
		ll_member_card_add = (LinearLayout) findViewById(R.id.ll_member_card_add);
		ll_memeber_card_set_meal_subject = (LinearLayout) findViewById(R.id.ll_memeber_card_set_meal_subject);
		ll_member_card_price = (LinearLayout) findViewById(R.id.ll_member_card_price);
		ll_member_card_recharge = (LinearLayout) findViewById(R.id.ll_member_card_recharge);
		rl_member_card_set_meal_message = (RelativeLayout) findViewById(R.id.rl_member_card_set_meal_message);
		ll_member_card_price.setOnClickListener(this);
		ll_member_card_recharge.setOnClickListener(this);
		ll_add_service.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_member_card_set_meal_message;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data Intent is ignored; resultCode is not checked, so any returned Intent is
		// applied.
		if (data!=null){
			switch (requestCode){
				case 1:
					// An item picked before the package's detail arrived has no list to join.
					if (mMemberCardSetMealMessageModel == null) break;
					String id = data.getStringExtra("id");
					String product_name = data.getStringExtra("product_name");
					String num = data.getStringExtra("num");
					// The flag is set when the picked product id is already in the package; in
					// that case the quantity is added to the existing entry instead of adding a
					// new row.
					boolean isbeing=false;
					if (mMemberCardSetMealMessageModel.getData().getProduct().size()>0){
						for (int i = 0; i <mMemberCardSetMealMessageModel.getData().getProduct().size() ; i++) {
							if (id.equals(mMemberCardSetMealMessageModel.getData().getProduct().get(i).getId())){
								// Both quantities are parsed as integers and summed, so "2" plus
								// "3" stores "5". The matching row is found by its index tag and
								// its count text is updated.
								String total = (Integer.parseInt(mMemberCardSetMealMessageModel.getData().getProduct().get(i).getNum()) + Integer.parseInt(num))+"";
								mMemberCardSetMealMessageModel.getData().getProduct().get(i).setNum(total);
								TextView tv_member_card_num = (TextView) ll_memeber_card_set_meal_subject.findViewWithTag(i).findViewById(R.id.tv_member_card_num);
								tv_member_card_num.setText(mMemberCardSetMealMessageModel.getData().getProduct().get(i).getNum());
								isbeing=true;
							}
						}
					}

					if (!isbeing){
						MemberCardSetMealMessageModel.DataEntity.ProductEntity productEntity = new MemberCardSetMealMessageModel.DataEntity.ProductEntity();
						productEntity.setId(id);
						productEntity.setNum(num);
						productEntity.setProduct_name(product_name);
						mMemberCardSetMealMessageModel.getData().getProduct().add(productEntity);
						final View view = LayoutInflater.from(this).inflate(R.layout.item_member_card_set_meal_subject, null);

						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						ll_memeber_card_set_meal_subject.addView(view,layoutParams);

						// The new entry was appended to the model, so its index, and therefore the
						// row's tag, is size minus one.
						view.setTag(mMemberCardSetMealMessageModel.getData().getProduct().size()-1);
						final TextView tv_member_card_product_name = (TextView) view.findViewById(R.id.tv_member_card_product_name);
						tv_member_card_product_name.setText(product_name);
						final TextView tv_member_card_num = (TextView) view.findViewById(R.id.tv_member_card_num);
						tv_member_card_num.setText(num);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new DefinitionDialog(MemberCardSetMealMessageActivity.this, R.string.dialog_title, "确定将商品移出列表么？", new DefinitionDialog.OnChoisenListener() {
									@Override
									public void onResult(boolean isConfirmed) {
										if (isConfirmed) {
											ll_memeber_card_set_meal_subject.removeView(view);
											int position = (int) view.getTag();
											mMemberCardSetMealMessageModel.getData().getProduct().remove(position);
											// keep each row's tag equal to its product index
											for (int k = 0; k < ll_memeber_card_set_meal_subject.getChildCount(); k++) {
												ll_memeber_card_set_meal_subject.getChildAt(k).setTag(k);
											}
										}
									}
								}).show();
							}
						});
					}
					break;
				case 2:
					// Same summary rule as in loadData: the gift part is shown only when gift is
					// not "0.00".
					recharge = data.getStringExtra("recharge");
					gift = data.getStringExtra("gift");
					if(gift.equals("0.00")){
						tv_item_member_card_right.setText("充"+recharge);
					}else{
						tv_item_member_card_right.setText("充"+recharge+" 送"+gift);
					}
					break;
				case 3:
					String sale_price = data.getStringExtra("sale_price");
					// ".00" is appended to the price from the editor, so "300" is shown as
					// "300.00", and that text is what the save request sends as sale_price.
					tv_selling_price.setText(sale_price+".00");
					break;

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each row opens the same editor screen with a different title. The request code passed
		// here decides which case in onActivityResult handles the result.
		switch (v.getId()) {
			case R.id.ll_member_card_recharge:
				startActivityForResult(new Intent(this, MemberCardEditActivity.class).putExtra("title", "充值"), 2);
				break;
			case R.id.ll_add_service:
				startActivityForResult(new Intent(this, MemberCardEditActivity.class).putExtra("title", "添加项目"), 1);
				break;
			case R.id.ll_member_card_price:
				startActivityForResult(new Intent(this, MemberCardEditActivity.class).putExtra("title", "设置售价"), 3);
				break;
		}
	}


}
