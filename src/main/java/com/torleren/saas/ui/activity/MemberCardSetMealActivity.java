/*
 * Lists member card packages fetched from GET_CARD_TYPE as one inflated row each, with at most two
 * of each package's products previewed. The list is cleared and fetched again on every onResume,
 * so packages created in MemberCardSetMealAddNewActivity appear on return. Each row carries its
 * package id as its tag, and tapping the row opens MemberCardSetMealMessageActivity with that id.
 * An empty data array shows the ll_member_card_none placeholder instead.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.MemberCardSetMealModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.views.LoadingView;
import com.torleren.saas.ui.views.TitleBar;
import com.torleren.saas.utils.PrefUtil;

import java.util.HashMap;

import org.json.JSONObject;

/*
 * 设置会员卡套餐
 */
public class MemberCardSetMealActivity extends BaseActivity implements View.OnClickListener {
    /**
     * ll_member_card_set_meal holds the package rows, and ll_member_card_none is the placeholder
     * shown when there are none.
     */
    private LinearLayout ll_member_card_set_meal, ll_member_card_none;
    private ImageView iv_add_member_card;
    private LoadingView mLoadingView;
    private UserModel mUserModel;
    private RelativeLayout rl_member_card_set_meal;
    /**
     * Holds the last parsed response. Rows read their text from it while being built.
     */
    private MemberCardSetMealModel mMemberCardSetMealModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("设置会员卡套餐")
                .setRightImageViewRes(R.drawable.ic_add_new_subject)
                .setOnClickListener(TitleBar.TITLEBAR_RIGHT_IMAGEVIEW, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title bar's add icon opens the same creation screen as
                        // iv_add_member_card.
                        startActivity(new Intent(MemberCardSetMealActivity.this, MemberCardSetMealAddNewActivity.class));
                    }
                });
        initView();
        // LoadingView is built after initView because it needs rl_member_card_set_meal. onResume
        // runs after onCreate, so loadData always finds it ready.
        mLoadingView = new LoadingView(rl_member_card_set_meal);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up packages added or changed on other screens.
        loadData();
    }

    private void loadData() {
        mLoadingView.show();
        // Old rows are removed before the request, so repeated resumes do not stack duplicate
        // rows.
        ll_member_card_set_meal.removeAllViews();
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        // The sign covers only session_id, the single parameter put in before it.
        String sign = SecretGenerator.getSecretKey(map);
        map.put("sign", sign);
        VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.GET_CARD_TYPE, map, new RequestListenerInfo(this) {
            @Override
            protected void onAnalysis(JSONObject jsonObject, boolean success) {
                // The spinner is hidden whether or not the request succeeded. On failure the list
                // stays empty and the placeholder is left as it was.
                mLoadingView.hide();
                if (success) {
                    // The whole reply is re-parsed with the shared Gson instance into
                    // MemberCardSetMealModel.
                    mMemberCardSetMealModel = VolleyRequest.getGsonInstance().fromJson(jsonObject.toString(), MemberCardSetMealModel.class);
                    if (mMemberCardSetMealModel.getData().size() > 0) {
                        ll_member_card_none.setVisibility(View.GONE);
                        for (int i = 0; i < mMemberCardSetMealModel.getData().size(); i++) {
                            View view = LayoutInflater.from(MemberCardSetMealActivity.this).inflate(R.layout.item_member_card_set_meal, null);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Sets 30-pixel side margins on each package card.
                            layoutParams.setMargins(30, 0, 30, 0);
                            ll_member_card_set_meal.addView(view, layoutParams);
                            ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
                            // The selection icon from the shared row layout is hidden, because
                            // this screen only browses.
                            iv_select.setVisibility(View.GONE);
                            // The package id string is stored as the tag and cast back to String
                            // in the click handler.
                            view.setTag(mMemberCardSetMealModel.getData().get(i).getId());
                            TextView tv_member_card_type_name = (TextView) view.findViewById(R.id.tv_member_card_type_name);
                            tv_member_card_type_name.setText(mMemberCardSetMealModel.getData().get(i).getType_name());
                            TextView tv_member_card_value_price = (TextView) view.findViewById(R.id.tv_member_card_value_price);
                            tv_member_card_value_price.setText(mMemberCardSetMealModel.getData().get(i).getValue_price());
                            TextView tv_member_card_sale_price = (TextView) view.findViewById(R.id.tv_member_card_sale_price);
                            tv_member_card_sale_price.setText(mMemberCardSetMealModel.getData().get(i).getSale_price());
                            TextView tv_item_member_card_right = (TextView) view.findViewById(R.id.tv_item_member_card_right);

                            // A gift of exactly "0.00" hides the promotion label. Otherwise it
                            // shows recharge and gift, e.g. recharge "500" and gift "50" give
                            // "充500 送50".
                            if (!mMemberCardSetMealModel.getData().get(i).getGift_price().equals("0.00")) {
                                tv_item_member_card_right.setText("充" + mMemberCardSetMealModel.getData().get(i).getRecharge_price() + " 送" + mMemberCardSetMealModel.getData().get(i).getGift_price() + "");
                            } else {
                                tv_item_member_card_right.setVisibility(View.GONE);
                            }
                            // The loop bound is the smaller of the product count and 2. A package
                            // with 5 products previews 2, and one with 1 previews 1.
                            for (int j = 0; j < (mMemberCardSetMealModel.getData().get(i).getProduct().size() < 2 ? mMemberCardSetMealModel.getData().get(i).getProduct().size() : 2); j++) {
                                View productView = LayoutInflater.from(MemberCardSetMealActivity.this).inflate(R.layout.item_member_card_set_meal_subject, null);
                                LinearLayout.LayoutParams productParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Product rows go into this package row's own sub-container,
                                // looked up inside the row just inflated.
                                LinearLayout ll_member_card_set_meal_subject = (LinearLayout) view.findViewById(R.id.ll_member_card_set_meal_subject);
                                ll_member_card_set_meal_subject.addView(productView, productParams);
                                TextView tv_member_card_product_name = (TextView) productView.findViewById(R.id.tv_member_card_product_name);
                                tv_member_card_product_name.setText(mMemberCardSetMealModel.getData().get(i).getProduct().get(j).getProduct_name());
                                TextView tv_member_card_num = (TextView) productView.findViewById(R.id.tv_member_card_num);
                                tv_member_card_num.setText(mMemberCardSetMealModel.getData().get(i).getProduct().get(j).getNum());
                            }
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the package detail screen, passing the id read back
                                    // from the tapped row's tag.
                                    startActivity(new Intent(MemberCardSetMealActivity.this, MemberCardSetMealMessageActivity.class).putExtra("id", (String) v.getTag()));
                                }
                            });
                        }
                    }else{
                       // Shows the placeholder when the reply succeeds with an empty data array.
                       ll_member_card_none.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void initView() {
        ll_member_card_set_meal = (LinearLayout) findViewById(R.id.ll_member_card_set_meal);
        ll_member_card_none = (LinearLayout) findViewById(R.id.ll_member_card_none);
        iv_add_member_card = (ImageView) findViewById(R.id.iv_add_member_card);
        rl_member_card_set_meal = (RelativeLayout) findViewById(R.id.rl_member_card_set_meal);
        // Only iv_add_member_card is routed through onClick. The title bar icon has its own
        // listener.
        iv_add_member_card.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_card_set_meal;
    }

    /**
     * Both this handler and the title bar icon open MemberCardSetMealAddNewActivity. The new
     * package shows up through the reload in onResume.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_member_card:
                startActivity(new Intent(this, MemberCardSetMealAddNewActivity.class));
                break;
        }

    }
}
