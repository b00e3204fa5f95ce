/*
 * Shows two server lists in one ListView, fetched with flag "0" into projectList and flag "1" into
 * resList, switched by two radio buttons, with add, edit and long-press delete. onCreate sends
 * both list requests and shows the host activity's loading view. onStart looks up the views and
 * builds the adapters around the same two lists, so response callbacks refill those lists in place
 * and only notify. The requeObj and requeRes flags record which request has answered, so the radio
 * handlers can pick between an empty-state message and hiding the loading view. Add and edit open
 * CommodityServiceActivity for result through the host activity, and UpDataMethod re-fetches one
 * list afterwards.
 */
package com.torleren.saas.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.CommOrProjectModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.activity.CommodityServiceActivity;
import com.torleren.saas.ui.activity.ProjectServiceActivity;
import com.torleren.saas.ui.adapter.ProjectAdapter;
import com.torleren.saas.ui.views.LoadingView;
import com.torleren.saas.ui.views.dialog.DefinitionDialog;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 项目，商品
 * <p/>
 */
@SuppressLint("ValidFragment")
public class ProjectFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set only by the two-argument constructor; the no-argument one leaves it null, yet requests,
     * adapters and the back button all use it, several of them cast to Activity.
     */
    public Context mContext;
    private int mLayoutId;
    private View v;
    private UserModel mUserModel;
    private ImageView iv_break;
    private ImageView iv_add;
    private RadioGroup rg_project;
    public RadioButton rb_project;
    public RadioButton rb_res;
    public ProjectAdapter projectAdapter;
    public ProjectAdapter resAdapter;
    public ListView lv_project;
    private ArrayList<CommOrProjectModel> projectList = new ArrayList<CommOrProjectModel>();
    private ArrayList<CommOrProjectModel> resList = new ArrayList<CommOrProjectModel>();
    private LoadingView loadingView;
    private TextView tv_explain;
    public boolean project_type = true;//默认添加项目
    /**
     * Set on a non-empty successful answer or on any failed answer; a successful but empty list
     * leaves it false, so the project radio then hides the loading view instead of showing the
     * empty message.
     */
    private boolean requeObj = false; //项目请求是否已返回
    private boolean requeRes = false; //商品请求是否已返回

    public ProjectFragment(Context context, int layoutId) {
        super(context);
        mLayoutId = layoutId;
        mContext = context;
    }

    public ProjectFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestMethod();
        // The host activity must be a ProjectServiceActivity, since the loading view is borrowed
        // from it and shared by both lists.
        loadingView = ((ProjectServiceActivity) getActivity()).getLoadingView();
        loadingView.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // initView must run first because initListener attaches listeners to the views it finds;
        // both run on every onStart, so the adapters are rebuilt each time around the same list
        // objects.
        initView();
        initListener();
    }

    /**
     * 请求体
     */
    private void requestMethod() {
        // The user info is read once here, and every later request and delete takes its session_id
        // from it.
        mUserModel = PrefUtil.getInstance(mContext).getUserInfo();
        // 获取项目列表
        requestProject("0");
        // Both requests go out together and may answer in either order; the flag captured by each
        // callback decides which list it fills.
        requestProject("1");
    }

    /**
     * 请求网络数据
     */
    public void requestProject(final String flag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        map.put("flag", flag);
        // The sign is computed over the entries already in the map, so it is added only after
        // session_id and flag.
        map.put("sign", SecretGenerator.getSecretKey(map));
        VolleyRequest.getInstance(mContext).jsonPoastRequest(SaasServerUrl.GETPROJECTADDCOMM, map, new RequestListenerInfo((Activity) mContext) {
            @Override
            protected void onAnalysis(JSONObject jsonObject, boolean isSuccessful) {
                if (isSuccessful) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        JsonParser parser = new JsonParser();
                        // The org.json array is turned back into text and re-parsed as a Gson
                        // array, so Gson can map it onto CommOrProjectModel objects.
                        JsonArray gsonArray = parser.parse(jsonArray.toString()).getAsJsonArray();
                        Type type = new TypeToken<ArrayList<CommOrProjectModel>>() {
                        }.getType();
                        List productList = VolleyRequest.getGsonInstance().fromJson(gsonArray, type);
                        // An empty successful list changes nothing: the loading view stays shown
                        // and the answered flag stays false.
                        if (productList.size() == 0) {
                            if (flag.equals("0")) {
                            }
                        } else {
                            if (flag.equals("0")) {
                                // Clearing and refilling the same list instance keeps the
                                // adapter's reference valid, so notifyDataSetChanged alone redraws
                                // it.
                                projectList.clear();
                                requeObj = true;//从服务器取项目成功
                                projectList.addAll(productList);
                                LogUtil.LogE("添加项目,刷新项目列表");
                                projectAdapter.notifyDataSetChanged();

                            } else {
                                resList.clear();
                                requeRes = true;//从服务器取商品成功
                                resList.addAll(productList);
                                LogUtil.LogE("添加商品，刷新商品列表");
                                resAdapter.notifyDataSetChanged();

                            }
                            // Hidden whichever list arrived, even if the other radio button is
                            // currently selected.
                            loadingView.hide();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    //code 3: 没有数据
                    if (flag.equals("0")) {
                        // Example: a flag "0" failure with code 3 marks the request answered and
                        // shows the no_obj_data message with its button hidden; any other code
                        // leaves the loading view unchanged.
                        requeObj = true;
                        // A response code that cannot be read stays 0 and leaves the loading view
                        // as it is.
                        int code = 0;
                        try {
                            code =jsonObject.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(code==3){
                            loadingView.setStatus(R.string.no_obj_data,LoadingView.TYPE_WITH_BUTTON);
                            loadingView.mBtn.setVisibility(View.GONE);
                        }
                    } else {
                        // A failed commodity request only hides the loading view; its empty
                        // message appears later, when the commodity radio is clicked.
                        requeRes = true;
                        loadingView.hide();
                    }

                }
            }
        });
    }


    private void initListener() {
        iv_break.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        rb_project.setOnClickListener(this);
        rb_res.setOnClickListener(this);
        // Each adapter wraps one of the fragment's own lists, so later clear, addAll and remove on
        // those lists show after a notify.
        projectAdapter = new ProjectAdapter(mContext, projectList, 1);
        resAdapter = new ProjectAdapter(mContext, resList, 2);
        // The list starts on the project adapter, matching the default project_type and the
        // project radio.
        lv_project.setAdapter(projectAdapter);
        lv_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, CommodityServiceActivity.class);
                Bundle bundle = new Bundle();
                // The checked radio decides which list the position indexes; this relies on the
                // radio handlers keeping the adapter on lv_project in step with the checked
                // button.
                if (rb_project.isChecked()) {
                    bundle.putSerializable("project", projectList.get(position));
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("title", "修改项目");
                    // Edit uses type 2 for a project and 4 for a commodity, add uses 1 and 3, and
                    // all four use request code 2, so the host activity receives the result.
                    intent.putExtra("type", 2);
                    getActivity().startActivityForResult(intent, 2);
                } else {
                    bundle.putSerializable("project", resList.get(position));
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("title", "修改商品");
                    intent.putExtra("type", 4);
                    getActivity().startActivityForResult(intent, 2);
                }
            }
        });

        lv_project.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                LogUtil.LogE("item长按方法执行");
                DefinitionDialog definitionDialog = new DefinitionDialog(mContext, R.string.dialog_title, "确定删除这条数据?", new DefinitionDialog.OnChoisenListener() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            // The checked radio is read when the user confirms, not when the long
                            // press started.
                            removeItem(rb_project.isChecked(), position);
                            LogUtil.LogE("点击确定按钮");
                        }
                    }
                });
                definitionDialog.show();
                // Returning true consumes the long press, so the item click that opens the edit
                // screen does not also fire.
                return true;
            }
        });


    }

    /**
     * 删除请求
     */
    private void removeItem(final boolean isChecked, final int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        // Only the index is kept for the response; the same position is removed from the local
        // list once the server confirms.
        if (isChecked)
            map.put("product_id", projectList.get(position).getId());
        else
            map.put("product_id", resList.get(position).getId());
        map.put("sign", SecretGenerator.getSecretKey(map));
        VolleyRequest.getInstance(mContext).jsonPoastRequest(SaasServerUrl.POSTDELETPROJECTADDCOMM, map, new RequestListenerInfo((Activity) mContext) {
            @Override
            protected void onAnalysis(JSONObject jsonObject, boolean isSuccessful) {
                Log.e("123321", "刷新项目界面" + jsonObject.toString());
                // The row is removed locally only on success; a failed delete leaves both lists
                // unchanged and shows no message here.
                if (isSuccessful) {
                    ToastUtil.showShortToast(mContext, "删除成功");
                    if (isChecked) {
                        LogUtil.LogE("刷新项目界面");
                        // remove(int) removes by index, and the matching adapter is notified so
                        // the row disappears.
                        projectList.remove(position);
                        projectAdapter.notifyDataSetChanged();
                    } else {
                        LogUtil.LogE("刷新商品界面");
                        resList.remove(position);
                        resAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    /**
     * Depends on v from onCreateView, which Android calls before onStart.
     */
    private void initView() {
        iv_break = (ImageView) v.findViewById(R.id.iv_break);
        iv_add = (ImageView) v.findViewById(R.id.iv_add);
        rg_project = (RadioGroup) v.findViewById(R.id.rg_project);
        rb_project = (RadioButton) v.findViewById(R.id.rb_project);
        rb_res = (RadioButton) v.findViewById(R.id.rb_res);
        lv_project = (ListView) v.findViewById(R.id.lv_project);
        tv_explain = (TextView) v.findViewById(R.id.tv_explain);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载页面
        v = inflater.inflate(R.layout.ac_project, container, false);
        return v;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_break://返回
                ((Activity) mContext).finish();
                break;

            case R.id.rb_project://项目

                tv_explain.setText("项目价格表");
                rb_project.setChecked(true);
                rb_project.setTextColor(getResources().getColor(R.color.jy_white));
                rb_res.setTextColor(getResources().getColor(R.color.dialog_textcolor));
                // Swapping the adapter changes both what the list shows and which list item clicks
                // and long presses index.
                lv_project.setAdapter(projectAdapter);
                // Example: if the project request failed with code 3, requeObj is true and the
                // list is empty, so the empty message shows; before any answer requeObj is false
                // and the loading view is simply hidden.
                if(requeObj && projectList.size()==0){
                    LogUtil.LogE("显示无商品数据图标");
                    loadingView.setStatus(R.string.no_obj_data,LoadingView.TYPE_WITH_BUTTON);
                    loadingView.mBtn.setVisibility(View.GONE);
                }else{
                    loadingView.hide();
                }
                break;

            case R.id.rb_res://商品

                rb_res.setChecked(true);
                tv_explain.setText("商品价格表");
                rb_project.setTextColor(getResources().getColor(R.color.dialog_textcolor));
                rb_res.setTextColor(getResources().getColor(R.color.jy_white));
                lv_project.setAdapter(resAdapter);
                // Same rule as for projects, using requeRes and the no_res_data message.
                if(requeRes && resList.size()==0){
                    LogUtil.LogE("显示无商品数据图标");
                    loadingView.setStatus(R.string.no_res_data,LoadingView.TYPE_WITH_BUTTON);
                    loadingView.mBtn.setVisibility(View.GONE);
                }else{
                    loadingView.hide();
                }
                break;

            case R.id.iv_add://添加

                if (rb_project.isChecked()) {
                    project_type = true;
                    // The static type on ProjectServiceActivity is set to the same value as the
                    // intent's type, so the host can tell which add was launched.
                    ProjectServiceActivity.type = 1;
                    LogUtil.LogE("点击添加项目");
                    Intent intent = new Intent(mContext, CommodityServiceActivity.class);
                    intent.putExtra("title", "添加项目");
                    intent.putExtra("type", 1);
                    getActivity().startActivityForResult(intent, 2);
                } else {
                    project_type = false;
                    // Value 3 matches the commodity add type sent in the intent below.
                    ProjectServiceActivity.type = 3;
                    LogUtil.LogE("点击添加商品");
                    Intent intent = new Intent(mContext, CommodityServiceActivity.class);
                    intent.putExtra("title", "添加商品");
                    intent.putExtra("type", 3);
                    getActivity().startActivityForResult(intent, 2);
                }
                break;
        }
    }

    /**
     * Sleeps 500 ms on the calling thread before re-fetching; type 1 reloads projects with flag
     * "0", type 2 reloads commodities with flag "1", and any other value does nothing. setChecked
     * changes only the checked state, so the onClick handler that swaps adapters and labels is not
     * run by it.
     */
    public void UpDataMethod(final int type) {
        SystemClock.sleep(500);
        if (type == 1) {
            requestProject("0");
            rb_project.setChecked(true);
        } else if (type == 2) {
            requestProject("1");
            rb_res.setChecked(true);
        }
    }
}
