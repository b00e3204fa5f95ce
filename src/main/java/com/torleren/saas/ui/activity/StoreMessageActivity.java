/*
 * Shows the store's details for the saved user's session. loadData fetches the name, phone,
 * address and city and area ids, then starts two more requests from its reply: one for all cities
 * and one for the areas under the store's city. Each of these turns an id into a display name.
 * Tapping a row opens an editor, and onActivityResult puts the returned text into that row;
 * nothing here sends it to the server.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.CityModel;
import com.torleren.saas.model.StoreMessageModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.utils.PrefUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreMessageActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_store_name,tv_phone,tv_city,tv_area,tv_address;
    private LinearLayout ll_store_name,ll_phone,ll_area,ll_address;
    private UserModel mUserModel;
    private StoreMessageModel mStoreMessageModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("门店信息");

        initView();

        loadData();
    }

    private void loadData() {
        // mUserModel is set here and reused by loadCity and loadArea, which run only from this
        // request's reply.
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();

        HashMap<String,String> map = new HashMap<>();
        // Every request signs a map holding session_id (and pid for areas), computed before "sign"
        // is added.
        map.put("session_id",mUserModel.getSession_id());
        String sign = SecretGenerator.getSecretKey(map);
        map.put("sign",sign);
        VolleyRequest.getInstance(this)
                .jsonPoastRequest(SaasServerUrl.GETMERCHANTINFO, map, new RequestListenerInfo(this) {
                    @Override
                    protected void onAnalysis(JSONObject jsonObject, boolean isSuccess) {

                        String data = null;
                        try {
                            data = jsonObject.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // On failure the fields keep whatever the layout shows.
                        if (isSuccess){
                            mStoreMessageModel = VolleyRequest.getGsonInstance().fromJson(data, StoreMessageModel.class);

                            tv_store_name.setText(mStoreMessageModel.getShop_name());
                            tv_phone.setText(mStoreMessageModel.getTel());
                            tv_address.setText(mStoreMessageModel.getAddress());
                            // Both lookups start only after mStoreMessageModel is set, because
                            // their replies compare against its city_id and area_id; they run on
                            // their own, so the order of their replies does not matter.
                            loadCity();
                            loadArea(mStoreMessageModel.getCity_id());
                        }

                    }

                });
    }

    private void loadCity() {

        HashMap<String,String> map = new HashMap<>();
        map.put("session_id",mUserModel.getSession_id());
        String sign = SecretGenerator.getSecretKey(map);
        map.put("sign",sign);
        VolleyRequest.getInstance(this)
                .jsonPoastRequest(SaasServerUrl.GETALLCITY, map, new RequestListenerInfo(this) {
                    @Override
                    protected void onAnalysis(JSONObject jsonObject, boolean isSuccess) {

                        String data = null;
                        try {
                            data = jsonObject.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (isSuccess){

                            CityModel mCityModel = VolleyRequest.getGsonInstance().fromJson(data, CityModel.class);

                            // Matches by string equality of ids; if no city matches, tv_city keeps
                            // its previous text, and if several match, the last one wins.
                            for (CityModel.ListEntity listEntity : mCityModel.getList()) {
                                if (listEntity.getId().equals(mStoreMessageModel.getCity_id())){
                                    tv_city.setText(listEntity.getName());
                                }
                            }
                        }

                    }

                });
    }

    private void loadArea(String cityID) {
        HashMap<String,String> map = new HashMap<>();
        map.put("session_id",mUserModel.getSession_id());
        // pid is the store's city id, so the reply lists only that city's areas.
        map.put("pid",cityID);
        String sign = SecretGenerator.getSecretKey(map);
        map.put("sign",sign);
        VolleyRequest.getInstance(this)
                .jsonPoastRequest(SaasServerUrl.GETCITYINFO, map, new RequestListenerInfo(this) {
                    @Override
                    protected void onAnalysis(JSONObject jsonObject, boolean isSuccess) {

                        String data = null;
                        try {
                            data = jsonObject.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (isSuccess){

                            CityModel mCityModel = VolleyRequest.getGsonInstance().fromJson(data, CityModel.class);

                            for (CityModel.ListEntity listEntity : mCityModel.getList()) {
                                // The store's area_id is looked for among the areas of its city.
                                if (listEntity.getId().equals(mStoreMessageModel.getArea_id())){
                                    tv_area.setText(listEntity.getName());
                                }
                            }
                        }

                    }

                });
    }

    private void initView() {
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_address = (TextView) findViewById(R.id.tv_address);

        ll_store_name = (LinearLayout) findViewById(R.id.ll_store_name);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_area = (LinearLayout) findViewById(R.id.ll_area);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);

        ll_store_name.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_area.setOnClickListener(this);
        ll_address.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_store_message;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_store_name:
                // Request codes 0, 1 and 2 open the same editor with different titles;
                // onActivityResult uses the code to choose the field.
                startActivityForResult(new Intent(this,StoreMessageEditActivity.class)
                .putExtra("title","修改门店名称"),0);
                break;
            case R.id.ll_phone:
                startActivityForResult(new Intent(this,StoreMessageEditActivity.class)
                        .putExtra("title","修改联系电话"),1);
                break;
            case R.id.ll_area:
                // The address picker returns "city" and "area" extras rather than "result".
                startActivityForResult(new Intent(this,AddressPickActivity.class),3);
                break;
            case R.id.ll_address:
                startActivityForResult(new Intent(this,StoreMessageEditActivity.class)
                        .putExtra("title","修改详细地址"),2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked: any returned intent is applied, and a return without data
        // changes nothing.
        if (data != null){
            String result = data.getStringExtra("result");
            switch (requestCode){
                case 0:
                    tv_store_name.setText(result);
                    break;
                case 1:
                    tv_phone.setText(result);
                    break;
                case 2:
                    tv_address.setText(result);
                    break;
                case 3:
                    // For code 3 the "result" extra read above is not used.
                    tv_city.setText(data.getStringExtra("city"));
                    tv_area.setText(data.getStringExtra("area"));
                    break;
            }
        }
    }
}
