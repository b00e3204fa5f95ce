/*
 * Lists the store's orders and leads to new scans. On create it signs the session, posts it to
 * CAR_PLATE and, on success, parses the whole reply into SweepOrderModel and shows its data in the
 * list. Tapping an order opens SweepUngatheringOrderMessageActivity with that order only when its
 * doc_type is 0; other orders do nothing on tap. The sweep area opens EnterPlateNumberActivity to
 * enter a plate.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torleren.saas.R;
import com.torleren.saas.model.SweepOrderModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.adapter.SweepOrderListAdapter;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 订单页面
 */
public class SweepOrderActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_sweep;
    private ListView lv_sweep_order;
    /**
     * Stays null until the first successful load; before then the list has no adapter and so no
     * rows to tap, which keeps the item handler from reading it early.
     */
    private SweepOrderModel mSweepOrderModel;
    private UserModel mUserModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("扫车牌");
        initView();
        loadData();
    }

    private void loadData() {
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();

        final HashMap<String, String> map = new HashMap<>();
        map.put("session_id",mUserModel.getSession_id());
        // The signature covers only the session id and is put in the map after being computed.
        String sign = SecretGenerator.getSecretKey(map);
        map.put("sign",sign);
        VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.CAR_PLATE, map, new RequestListenerInfo(this) {
            @Override
            protected void onAnalysis(JSONObject jsonObject, boolean success) {
                if (success) {
                    LogUtil.LogE(jsonObject.toString());
                    // The JSON object is turned back into text so Gson can map the whole reply
                    // onto the model.
                    mSweepOrderModel = VolleyRequest.getGsonInstance().fromJson(jsonObject.toString(), SweepOrderModel.class);
                    lv_sweep_order.setAdapter(new SweepOrderListAdapter(SweepOrderActivity.this,mSweepOrderModel.getData()));
                }
            }
        });
    }

    private void initView() {
        rl_sweep = (RelativeLayout) findViewById(R.id.rl_sweep);
        lv_sweep_order = (ListView) findViewById(R.id.lv_sweep_order);

        lv_sweep_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSweepOrderModel.getData().get(position).getDoc_type().equals("0")) {// vip未收银订单
                    Intent intent = new Intent(SweepOrderActivity.this, SweepUngatheringOrderMessageActivity.class);
                    Bundle bundle = new Bundle();
                    // The tapped order entry goes to the next screen whole, in a Bundle under the
                    // orderDetail key.
                    bundle.putSerializable("orderDetail",mSweepOrderModel.getData().get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        rl_sweep.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sweep_order;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sweep:
                startActivity(new Intent(this, EnterPlateNumberActivity.class));
                break;
        }
    }
}
