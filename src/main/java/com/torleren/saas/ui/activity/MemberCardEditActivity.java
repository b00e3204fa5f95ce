/*
 * Provides one editor screen whose layout and confirm behaviour are both chosen by the "title"
 * extra, and which hands entered values back to its caller. initView relabels or hides rows to
 * match the four recognised titles. For "添加项目", tapping the add row fetches the product list from
 * the server and shows a pick dialog, and the choice is kept in fields that the confirm step later
 * requires. On confirm, each mode checks its own required input, puts its values into a result
 * Intent under a distinct result code from 1 to 4, and finishes.
 */
package com.torleren.saas.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.ServiceSubjectModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.views.LoadingView;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MemberCardEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_member_Card_subject_name;
    private EditText et_member_card_times;
    /**
     * Read once in onCreate and then compared again on every confirm tap, so the layout variant
     * and the returned data always follow the same mode; a null or unknown title leaves the layout
     * as inflated and makes confirm do nothing.
     */
    private String title;
    private TextView tv_member_card_times;
    private LinearLayout ll_member_card_subject_add;
    private LinearLayout ll_member_card_subject_name;
    private UserModel mUserModel;
    private ServiceSubjectModel mServiceSubjectModel;
    private TextView tv_left_one;
    private TextView tv_left_two;
    private TextView tv_left_4;
    private LoadingView mLoadingView;
    private RelativeLayout rl_member_card_edit;
    /**
     * Set only by the product dialog, together with product_name; both stay null until a product
     * is picked, which the "添加项目" confirm check relies on.
     */
    private String id;
    private String num;
    private String product_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initView, because initView branches on it to adjust the layout.
        title = getIntent().getStringExtra("title");
        getTitleBar().setTitle(title);
        initView();
    }

    private void initView() {
        et_member_card_times = (EditText) findViewById(R.id.et_member_card_times);
        et_member_Card_subject_name = (EditText) findViewById(R.id.et_member_Card_subject_name);
        tv_member_card_times = (TextView) findViewById(R.id.tv_member_card_times);
        tv_left_one = (TextView) findViewById(R.id.tv_left_one);
        tv_left_two = (TextView) findViewById(R.id.tv_left_two);
        tv_left_4 = (TextView) findViewById(R.id.tv_left_4);
        ll_member_card_subject_name = (LinearLayout) findViewById(R.id.ll_member_card_subject_name);
        ll_member_card_subject_add = (LinearLayout) findViewById(R.id.ll_member_card_subject_add);
        rl_member_card_edit = (RelativeLayout) findViewById(R.id.rl_member_card_edit);
        // Each branch compares the whole title string, so a title with extra characters matches
        // none of them and keeps the default labels and visibility.
        if (title != null && title.equals("充值项目次数")) {
            ll_member_card_subject_name.setVisibility(View.GONE);
        } else if (title != null && title.equals("添加项目")) {
            ll_member_card_subject_add.setVisibility(View.VISIBLE);
            ll_member_card_subject_add.setOnClickListener(this);
            ll_member_card_subject_name.setVisibility(View.GONE);
        } else if (title != null && title.equals("充值")) {
            tv_left_one.setText("充值金额");
            tv_left_two.setText("赠送金额");
            et_member_Card_subject_name.setHint("请填写充值金额");
            et_member_card_times.setHint("请填写赠送金额");
        } else if (title != null && title.equals("设置售价")) {
            ll_member_card_subject_name.setVisibility(View.GONE);
            tv_left_two.setText("出售价格");
            et_member_card_times.setHint("请填写销售金额");
        }
        // In every mode this view acts as the confirm button; the branch taken on a tap is picked
        // again from title.
        tv_member_card_times.setOnClickListener(this);
        // The loading overlay is built over the root layout and hidden at once; it is shown only
        // while the product list request is in flight.
        mLoadingView = new LoadingView(rl_member_card_edit);
        mLoadingView.hide();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_card_edit;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_member_card_subject_add:
                mLoadingView.show();
                // User info is read from preferences on each tap rather than cached, so the
                // request always carries the current session id.
                mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
                //获取服务项目
                HashMap<String, String> map = new HashMap<>();
                map.put("session_id", mUserModel.getSession_id());
                // The signature is computed over the map while it holds only session_id, and is
                // added afterwards, so "sign" is never part of its own input.
                String sign = SecretGenerator.getSecretKey(map);
                map.put("sign", sign);
                VolleyRequest.getInstance(MemberCardEditActivity.this).jsonPoastRequest(SaasServerUrl.GET_PRODUCT, map,
                        new RequestListenerInfo(MemberCardEditActivity.this) {
                            @Override
                            protected void onAnalysis(JSONObject jsonObject, boolean success) {
                                // Hidden before the success check, so the overlay is cleared on a
                                // failed reply as well.
                                mLoadingView.hide();
                                if (success) {
                                    mServiceSubjectModel = VolleyRequest.getGsonInstance().fromJson(jsonObject.toString(), ServiceSubjectModel.class);
                                    // An empty product list shows a toast instead of a dialog;
                                    // otherwise the names are copied into an array in the same
                                    // order as the data list, so a dialog index maps straight back
                                    // to its entry.
                                    if(mServiceSubjectModel.getData().size()>0){
                                        final String[] product = new String[mServiceSubjectModel.getData().size()];
                                        for (int i = 0; i < mServiceSubjectModel.getData().size(); i++) {
                                            product[i] = mServiceSubjectModel.getData().get(i).getProduct_name();
                                        }
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MemberCardEditActivity.this);
                                        builder.setIcon(R.drawable.ic_launcher);
                                        builder.setTitle("选择一个项目");
                                        //    指定下拉列表的显示数据
                                        //    设置一个下拉的列表选择项
                                        builder.setItems(product, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                tv_left_4.setText(product[which]);
                                                // The same index selects the entry, e.g. which = 2
                                                // takes the third product's id and the third name
                                                // shown in the dialog.
                                                id = mServiceSubjectModel.getData().get(which).getId();
                                                product_name = product[which];
                                            }
                                        });
                                        builder.show();
                                    }else{
                                        ToastUtil.showShortToast(MemberCardEditActivity.this,"暂无项目，请进入价目表新建项目");
                                    }
                                }
                            }
                        }
                );
                break;
            case R.id.tv_member_card_times:
                if (title != null && title.equals("添加项目")) {
                    // Confirm needs both a picked product and a non-empty count; product_name is
                    // also compared with the placeholder text, so that label never counts as a
                    // chosen product.
                    if (product_name != null && !"点击选择项目".equals(product_name)&&!et_member_card_times.getText().toString().isEmpty()){
                        //添加项目点击确定数据传给会员卡套餐
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.putExtra("product_name", product_name);
                        intent.putExtra("num", et_member_card_times.getText().toString());
                        // The result code tells the caller which mode produced the data: 1 for an
                        // added product (id, product_name, num), 2 for recharge, 3 for sale price,
                        // 4 for times.
                        setResult(1, intent);
                        finish();
                    }else {
                        ToastUtil.showShortToast(MemberCardEditActivity.this,"请确认数据是否完整");
                    }
                } else if (title != null && title.equals("充值")) {
                    //将充值金额传出去
                    if(!et_member_Card_subject_name.getText().toString().isEmpty()) {
                        Intent intent = new Intent();
                        intent.putExtra("recharge", et_member_Card_subject_name.getText().toString());
                        intent.putExtra("gift", et_member_card_times.getText().toString());
                        setResult(2, intent);
                        finish();
                    }else {
                        ToastUtil.showShortToast(MemberCardEditActivity.this,"请确认数据是否完整");
                    }
                }else if (title != null && title.equals("设置售价")) {
                    // When the price field is empty, nothing happens: no toast is shown and the
                    // screen stays open.
                    if(!et_member_card_times.getText().toString().isEmpty()) {
                        //销售项目时要传出去的值
                        Intent intent = new Intent();
                        intent.putExtra("sale_price", et_member_card_times.getText().toString());
                        setResult(3, intent);
                        finish();
                    }
                }else if (title != null && title.equals("充值项目次数")) {
                    // As with the sale price, an empty times field is ignored without any message.
                    if(!et_member_card_times.getText().toString().isEmpty()) {
                        Intent intent = new Intent();
                        intent.putExtra("num", et_member_card_times.getText().toString());
                        setResult(4, intent);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }
}
