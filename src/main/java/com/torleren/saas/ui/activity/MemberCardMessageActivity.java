/*
 * Shows one member card: its header fields come from the launching Intent, and a signed server
 * request then fills in the package rows and sale records. The request stores the parsed model and
 * the package list in fields that the two buttons later read: "续费" sends the list and the shown
 * balance to the renewal screen with request code 5, and "show more" sends the full sale history.
 * When the renewal screen returns, onActivityResult replaces the balance text and rebuilds the
 * package rows from the returned list, so a later renewal starts from the updated values.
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
import com.torleren.saas.model.MemberCardMessageModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.views.LoadingView;
import com.torleren.saas.ui.views.TitleBar;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MemberCardMessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These header values are copied from the Intent in onCreate and written into their views
     * once, in initView.
     */
    private String card_no;
    private String card_name;
    private String create_time;
    private String mobile;
    private String customer_name;
    private String balance;
    private String vice_card_no;
    private TextView tv_card_message;
    private TextView tv_card_name;
    private TextView tv_card_num;
    private TextView tv_card_time;
    private TextView tv_card_num_old;
    private TextView tv_name;
    private TextView tv_phone_num;
    private TextView tv_sum;
    private MemberCardMessageModel mMemberCardMessageModel;
    /**
     * Package rows of the card: first filled by the detail request, then replaced by each renewal
     * result, and sent to the renewal screen on each "续费" tap.
     */
    private ArrayList<MemberCardMessageModel.DataEntity.CardDetailEntity> list;
    private LinearLayout ll_member_card_subject;
    private UserModel mUserModel;
    private LoadingView mLoadingView;
    private RelativeLayout rl_member_card_message;
    private LinearLayout ll_member_card_show_all;
    private TextView tv_sale_detail_title;
    private TextView tv_show_more_sale_detail;
    private LinearLayout ll_member_card_message;
    private LinearLayout ll_member_card_num_old;
    /**
     * Not sent with the detail request, which is keyed by card_no; it is only forwarded to the
     * renewal screen.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        card_no = intent.getStringExtra("card_no");
        card_name = intent.getStringExtra("card_name");
        create_time = intent.getStringExtra("create_time");
        mobile = intent.getStringExtra("mobile");
        customer_name = intent.getStringExtra("customer_name");
        balance = intent.getStringExtra("balance");
        vice_card_no = intent.getStringExtra("vice_card_no");
        //会员卡id
        id = intent.getStringExtra("id");
        // Passes the balance as currently displayed and the package list as last loaded or
        // renewed. The list stays null until the detail request succeeds, and till then the tap
        // does nothing.
        getTitleBar().setTitle("会员卡详情").setRightTextViewRes("续费").setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list == null) return;
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", list);
                startActivityForResult(new Intent(MemberCardMessageActivity.this, MemberCardRenewActivity.class)
                                .putExtra("balance",tv_sum.getText().toString())
                                .putExtra("id",id)
                                .putExtras(bundle)
                        , 5);
            }
        });
        // initView has to run first, because the LoadingView wraps rl_member_card_message, which
        // is looked up there; loadData comes last because it shows that overlay at once.
        initView();
        mLoadingView = new LoadingView(rl_member_card_message);
        loadData();
    }

    /**
     * Signs session_id and card_no, posts them to the card-detail endpoint and builds both lists
     * from the reply; each call appends rows and never clears the containers first.
     */
    private void loadData() {
        mLoadingView.show();
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        map.put("card_no", card_no);
        // The signature covers only session_id and card_no; "sign" is added after it is computed.
        String sign = SecretGenerator.getSecretKey(map);
        map.put("sign", sign);
        VolleyRequest.getInstance(MemberCardMessageActivity.this).jsonPoastRequest(SaasServerUrl.GET_CARD_DETAIL, map,
                new RequestListenerInfo(MemberCardMessageActivity.this) {
                    @Override
                    protected void onAnalysis(JSONObject jsonObject, boolean success) {
                        // Hidden before the success check, so a failed reply also clears the
                        // overlay; on failure list and the model stay null, and both buttons then
                        // do nothing.
                        mLoadingView.hide();
                        if (success) {
                            LogUtil.LogE(jsonObject.toString());
                            mMemberCardMessageModel = VolleyRequest.getGsonInstance().fromJson(jsonObject.toString(), MemberCardMessageModel.class);
                            //再解析套餐明细
                            list = mMemberCardMessageModel.getData().getCard_detail();
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    // One row per package, showing its product name and remaining
                                    // count.
                                    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_member_card_set_meal_subject, null);
                                    LinearLayout.LayoutParams subjectParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    ll_member_card_subject.addView(view, subjectParams);
                                    TextView tv_member_card_product_name = (TextView) view.findViewById(R.id.tv_member_card_product_name);
                                    tv_member_card_product_name.setText(list.get(i).getProduct_name());
                                    TextView tv_member_card_num = (TextView) view.findViewById(R.id.tv_member_card_num);
                                    tv_member_card_num.setText(list.get(i).getNum());
                                }
                            }

                            // sale_detail is a list of groups, each group one sale with its item
                            // list; at most two groups are drawn here, e.g. 5 groups give a loop
                            // bound of 2 and 1 group gives 1.
                            if (mMemberCardMessageModel.getData().getSale_detail().size() > 0) {
                                for (int i = 0; i < (mMemberCardMessageModel.getData().getSale_detail().size()>2 ? 2:mMemberCardMessageModel.getData().getSale_detail().size()); i++) {
                                    View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_member_card_message, null);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    //item之间留空隙
                                    if (i != 0) {
                                        layoutParams.setMargins(0, 10, 0, 0);
                                    }
                                    ll_member_card_message.addView(v, layoutParams);
                                    TextView tv_sale_subject_time = (TextView) v.findViewById(R.id.tv_sale_subject_time);
                                    //设置时间
                                    tv_sale_subject_time.setText(mMemberCardMessageModel.getData().getSale_detail().get(i).get(0).getSale_time());

                                    LinearLayout ll_sale_detail = (LinearLayout) v.findViewById(R.id.ll_sale_detail);
                                    for (int j = 0; j < mMemberCardMessageModel.getData().getSale_detail().get(i).size(); j++) {
                                        //添加套餐明细
                                        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_member_card_set_meal_subject, null);
                                        LinearLayout.LayoutParams subjectParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        ll_sale_detail.addView(view, subjectParams);
                                        TextView tv_member_card_product_name = (TextView) view.findViewById(R.id.tv_member_card_product_name);
                                        tv_member_card_product_name.setText(mMemberCardMessageModel.getData().getSale_detail().get(i).get(j).getProduct_name());
                                        TextView tv_member_card_num = (TextView) view.findViewById(R.id.tv_member_card_num);
                                        TextView tv_num_or_times = (TextView) view.findViewById(R.id.tv_num_or_times);
                                        // Type "0" items show a count with the times unit and type
                                        // "1" items show a total price with the currency unit; any
                                        // other type leaves both texts as inflated.
                                        if(mMemberCardMessageModel.getData().getSale_detail().get(i).get(j).getType().equals("0")){
                                            tv_member_card_num.setText(mMemberCardMessageModel.getData().getSale_detail().get(i).get(j).getNum());
                                            tv_num_or_times.setText("次");
                                        }else if(mMemberCardMessageModel.getData().getSale_detail().get(i).get(j).getType().equals("1")){
                                            tv_member_card_num.setText(mMemberCardMessageModel.getData().getSale_detail().get(i).get(j).getTotalPrice());
                                            tv_num_or_times.setText("元");
                                        }
                                    }

                                }
                            }else {
                                //没有消费记录隐藏这个区域
                                    tv_sale_detail_title.setVisibility(View.GONE);
                                // Together with the title, this hides the whole sale area when
                                // there are no sale records.
                                tv_show_more_sale_detail.setVisibility(View.GONE);
                            }

                        }
                    }
                });

    }


    private void initView() {
        tv_sale_detail_title = (TextView) findViewById(R.id.tv_sale_detail_title);
        tv_show_more_sale_detail = (TextView) findViewById(R.id.tv_show_more_sale_detail);
        ll_member_card_num_old = (LinearLayout) findViewById(R.id.ll_member_card_num_old);
        tv_card_num_old = (TextView) findViewById(R.id.tv_card_num_old);
        tv_card_message = (TextView) findViewById(R.id.tv_card_message);
        tv_card_name = (TextView) findViewById(R.id.tv_card_name);
        tv_card_num = (TextView) findViewById(R.id.tv_card_num);
        tv_card_time = (TextView) findViewById(R.id.tv_card_time);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
        tv_sum = (TextView) findViewById(R.id.tv_sum);
        ll_member_card_subject = (LinearLayout) findViewById(R.id.ll_member_card_subject);
        ll_member_card_message = (LinearLayout) findViewById(R.id.ll_member_card_message);
        rl_member_card_message = (RelativeLayout) findViewById(R.id.rl_member_card_message);
        tv_card_message.setText(card_name+"基本信息");
        tv_card_num.setText(card_no);
        // The secondary card number row is shown unless the extra equals the empty string exactly.
        if(!"".equals(vice_card_no)){
            ll_member_card_num_old.setVisibility(View.VISIBLE);
            tv_card_num_old.setText(vice_card_no);
        }

        tv_card_time.setText(create_time);
        tv_name.setText(customer_name);
        tv_phone_num.setText(mobile);
        // Starts as the Intent balance; each renewal result overwrites it, and the "续费" button
        // reads its current text.
        tv_sum.setText(balance);
        tv_show_more_sale_detail.setOnClickListener(this);

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_member_card_message;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result without data is ignored; only request code 5, from the renewal screen, is
        // handled.
        if (data != null) {
            switch (requestCode) {
                case 5:
                    tv_sum.setText(data.getStringExtra("balance"));
                    list = (ArrayList<MemberCardMessageModel.DataEntity.CardDetailEntity>) data.getSerializableExtra("list");
                    // Existing package rows are removed before the returned list is drawn, so the
                    // rows are replaced rather than appended.
                    ll_member_card_subject.removeAllViews();
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_member_card_set_meal_subject, null);
                            LinearLayout.LayoutParams subjectParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ll_member_card_subject.addView(view, subjectParams);
                            TextView tv_member_card_product_name = (TextView) view.findViewById(R.id.tv_member_card_product_name);
                            tv_member_card_product_name.setText(list.get(i).getProduct_name());
                            TextView tv_member_card_num = (TextView) view.findViewById(R.id.tv_member_card_num);
                            tv_member_card_num.setText(list.get(i).getNum());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_show_more_sale_detail:
                // Nothing to show until the detail request has succeeded.
                if (mMemberCardMessageModel == null) break;
                Bundle bundle = new Bundle();
                // The full sale_detail list goes to the next screen, not just the two groups drawn
                // here.
                bundle.putSerializable("list", (Serializable) mMemberCardMessageModel.getData().getSale_detail());
                startActivity(new Intent(MemberCardMessageActivity.this, MemberCardShowSubjectActivity.class).putExtras(bundle));
                break;
        }
    }
}
