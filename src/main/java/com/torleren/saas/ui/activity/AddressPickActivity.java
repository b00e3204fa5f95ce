/*
 * Lets the user pick a city, then an area within it, and saves the chosen area to the merchant
 * record on the server. After the list listeners are wired, loadCity fetches all cities, fills the
 * left list and calls loadArea for the first city; a city tap calls loadArea again, which refills
 * the right list. An area tap posts that area's id, and on success returns the city and area names
 * with result code 3. Each request sends the stored session_id plus a sign over the other
 * parameters, and the parsed lists stay in fields so row positions map back to ids.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torleren.saas.R;
import com.torleren.saas.model.CityModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressPickActivity extends BaseActivity
{
    private ListView lv_city;
    private ListView lv_area;
    /**
     * Last city list parsed from GETALLCITY; lv_city's rows are built from it in the same order,
     * so a row position is also an index into city.getList().
     */
    private CityModel city;
    private UserModel mUserModel;
    /**
     * cityname is set when cities load and on each city tap, areaname is set on an area tap, and
     * both go back in the result Intent.
     */
    private String cityname,areaname;
    /**
     * Last area list from GETCITYINFO, indexed by lv_area row position the same way city is.
     */
    private CityModel area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("地区选择");
        initView();
        loadCity();
    }

    private void loadCity() {
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        // The sign is computed before "sign" is put in the map, so here it covers only session_id;
        // a parameter put after this line would be left out of the signature.
        String sign = SecretGenerator.getSecretKey(map);
        map.put("sign", sign);
        VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.GETALLCITY, map, new RequestListenerInfo(this) {
            @Override
            protected void onAnalysis(JSONObject response, boolean hasSucceed) {
                String data = null;
                try {
                    // If the response has no "data" key, the exception is printed and data stays
                    // null; hasSucceed alone decides whether parsing runs.
                    data = response.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (hasSucceed){
                    city = VolleyRequest.getGsonInstance().fromJson(data, CityModel.class);

                    List<String> list = new ArrayList<>();
                    for(CityModel.ListEntity entity : city.getList()){
                        list.add(entity.getName());
                    }
                    lv_city.setAdapter(new ArrayAdapter(AddressPickActivity.this,android.R.layout.simple_list_item_1,list));
                    // the first city's areas are shown by default
                    cityname = city.getList().get(0).getName();
                    // Requires a non-empty city list, since get(0) on an empty list throws
                    // IndexOutOfBoundsException.
                    loadArea(city.getList().get(0).getId());
                }
            }
        });
    }

    private void initView() {
        lv_city = (ListView) findViewById(R.id.lv_city);
        lv_area = (ListView) findViewById(R.id.lv_area);
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //市的ID
                cityname = city.getList().get(position).getName();
                // Each tap sends a new GETCITYINFO request; lv_area and the area field change only
                // when its response arrives.
                loadArea(city.getList().get(position).getId());
            }
        });


        lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                //区域ID
                areaname = area.getList().get(position).getName();
                mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
                HashMap<String, String> map = new HashMap<>();
                map.put("session_id", mUserModel.getSession_id());
                // area_id is read from the same position as areaname, so the saved id and the
                // returned name match.
                map.put("area_id",area.getList().get(position).getId());
                String sign = SecretGenerator.getSecretKey(map);
                map.put("sign", sign);
                VolleyRequest.getInstance(AddressPickActivity.this).jsonPoastRequest(SaasServerUrl.EDITMERCHANTINFO, map, new RequestListenerInfo(AddressPickActivity.this) {
                                @Override
                                protected void onAnalysis(JSONObject response, boolean hasSucceed) {
                                    String data = null;
                                    try {
                                        data = response.getString("data");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (hasSucceed) {
                                        ToastUtil.showShortToast(AddressPickActivity.this,"修改成功");
                                        // Result code 3 carries names, not ids, as the "city" and
                                        // "area" extras; finish() runs only on success, so after a
                                        // failed save the screen stays open for another pick.
                                        setResult(3,new Intent().putExtra("city",cityname).putExtra("area",areaname));
                                        finish();
                                    }
                                }
                            });

            }
        });
    }

    /**
     * cityId is the parent city id, sent as "pid".
     */
    private void loadArea(String cityId) {
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        map.put("pid",cityId);
        String sign = SecretGenerator.getSecretKey(map);
        map.put("sign", sign);
        VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.GETCITYINFO, map, new RequestListenerInfo(this) {
            @Override
            protected void onAnalysis(JSONObject response, boolean hasSucceed) {
                String data = null;
                try {
                    data = response.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (hasSucceed){
                    // Area replies parse into the same CityModel type as cities, and area is
                    // replaced before the adapter is set, so taps on the new rows index the new
                    // list.
                    area = VolleyRequest.getGsonInstance().fromJson(data, CityModel.class);
                    List<String> list = new ArrayList<>();
                    for(CityModel.ListEntity entity : area.getList()){
                        list.add(entity.getName());
                    }
                    lv_area.setAdapter(new ArrayAdapter(AddressPickActivity.this,android.R.layout.simple_list_item_1,list));
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_address_pick;
    }

}
