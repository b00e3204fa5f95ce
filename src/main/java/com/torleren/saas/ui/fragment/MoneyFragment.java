/*
 * Runs a billing screen where the user picks projects or goods from a draggable grid and sees
 * their summed price. onCreate starts two server requests whose replies fill projectList and
 * resList. onStart then finds the views and builds one DragAdapter over each list, while the
 * replies may arrive at any time. Grid taps go through itemClick, which toggles a cell's look and
 * keeps the selection lists, the adapter's clickTemps and the shown total in step. Tapping pay
 * hands the current selection and total to MoneyDialog; its updaDate callback and the removeMethod
 * callback both reset the selection through initItem.
 */
package com.torleren.saas.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.CommOrProjectModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.MyAsyncTask;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.activity.ProjectServiceActivity;
import com.torleren.saas.ui.adapter.DragAdapter;
import com.torleren.saas.ui.views.DragGridView;
import com.torleren.saas.ui.views.LoadingView;
import com.torleren.saas.ui.views.dialog.MoneyDialog;
import com.torleren.saas.ui.views.popupWindow.AddPopWindow;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts two lists in one DragGridView: projects (request flag "0") in projectList and goods in resList. The
 * radio buttons swap which adapter the grid shows, and each tab keeps its own selection and
 * running total.
 */
@SuppressLint("ValidFragment")
public class MoneyFragment extends BaseFragment implements View.OnClickListener, ProjectServiceActivity.removeItem, MoneyDialog.UpdateInterface {
    public DragGridView dragGridView;
    public DragAdapter projectAdapter;
    public DragAdapter resAdapter;
    private View rootView;

    public RadioButton rb_project;
    public RadioButton rb_res;

    private TextView tv_pay;

    /**
     * Shows the running total as text from totalMoney, and is set back to "0.00" whenever a
     * selection is cleared.
     */
    public TextView iv_money;
    private ImageView iv_add;
    private ImageView iv_break;
    private RelativeLayout ll_layout;
    private LoadingView loadingView;

    /**
     * Static, so deleteType is shared by every instance and outlives the fragment; projectChecked
     * belongs to each instance.
     */
    public static boolean deleteType = false;
    /**
     * True while the project tab is active. onClick uses it to tell a real tab change from a
     * repeat tap, and passes it to AddPopWindow.
     */
    public boolean projectChecked = true;
    private AddPopWindow morePopWindow;

    public ArrayList<CommOrProjectModel> projectList = new ArrayList<>();
    private ArrayList<CommOrProjectModel> resList = new ArrayList<>();

    private UserModel mUserModel;
    private Context mContext;
    private int mLayoutId;
    /**
     * Set when the project or goods request reports failure. Together with an empty list, they
     * make a tab switch show the no-data view instead of hiding the loader.
     */
    private boolean requeObj = false;
    private boolean requeRes = false;

    /**
     * Models picked on each tab, in tap order. A model tapped twice is added and then removed, so
     * the total always covers the current picks. The matching adapter's clickTemps holds their
     * grid positions.
     */
    public ArrayList<CommOrProjectModel> selectedObj = new ArrayList<>();
    public ArrayList<CommOrProjectModel> selectedRes = new ArrayList<>();

    /**
     * Keeps the context for requests, preferences, toasts and dialogs. The code casts it to
     * Activity in several places, so it must be one.
     */
    public MoneyFragment(Context context, int layoutId) {
        super(context);
        this.mLayoutId = layoutId;
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ProjectServiceActivity, since its loading view is used. The loading
        // view is shown before both requests start, and their replies hide it or turn it into a
        // no-data view.
        loadingView = ((ProjectServiceActivity) getActivity()).getLoadingView();
        loadingView.show();
        requestMethod();
    }

    private void requestMethod() {
        // The session id from the stored user is read once here and reused by requestProject and
        // removeMethod, so both need onCreate to have run first.
        mUserModel = PrefUtil.getInstance(mContext).getUserInfo();
        requestProject("0");
        requestProject("1");
    }

    /**
     * flag "0" loads projects into projectList; any other value loads goods into resList.
     */
    public void requestProject(final String flag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        map.put("flag", flag);
        // The sign is computed from the map as it stands at this point, which is why it goes in
        // after session_id and flag.
        map.put("sign", SecretGenerator.getSecretKey(map));
        VolleyRequest.getInstance(mContext).jsonPoastRequest(SaasServerUrl.GETPROJECTADDCOMM, map, new RequestListenerInfo((Activity) mContext) {
            @Override
            protected void onAnalysis(JSONObject jsonObject, boolean success) {
                if (projectList == null) {
                    return; // the screen was closed before the reply came
                }
                if ("0".equals(flag)) {
                    LogUtil.LogE("项目jsonObject:" + jsonObject.toString());
                } else {
                    LogUtil.LogE("商品jsonObject:" + jsonObject.toString());
                }
                if (success) {
                    JSONArray jsonArray = null;
                    try {
                        // The data array is parsed again into a Gson tree so that the shared Gson
                        // instance can map it to CommOrProjectModel objects through the
                        // TypeToken's generic list type.
                        jsonArray = jsonObject.getJSONArray("data");
                        JsonParser gsonParser = new JsonParser();
                        JsonArray gsonArray = gsonParser.parse(jsonArray.toString()).getAsJsonArray();
                        Type listType = new TypeToken<ArrayList<CommOrProjectModel>>() {
                        }.getType();
                        List<CommOrProjectModel> listData = VolleyRequest.getGsonInstance().fromJson(gsonArray, listType);

                        // An empty array leaves the current list and adapter as they were. The
                        // notify calls below rely on onStart having already built the adapters.
                        if (listData.size() != 0) {

                            if (flag.equals("0")) {
                                // Clearing first makes a repeat request for the same flag replace
                                // the items instead of appending duplicates.
                                projectList.clear();
                                LogUtil.LogE("项目请求数据： " + jsonObject.getString("data"));
                                projectList.addAll(listData);
                                projectAdapter.notifyDataSetChanged();
                            } else {
                                resList.clear();
                                LogUtil.LogE("商品请求数据： " + jsonObject.getString("data"));
                                resList.addAll(listData);
                                resAdapter.notifyDataSetChanged();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The loader is hidden after either flag succeeds, even when the array was
                    // empty.
                    loadingView.hide();
                } else {
                    // On failure, only the project request can show the no-data view, and only
                    // when the reply's code is 3. A missing code leaves status at 0 and the loader
                    // unchanged. A failed goods request only hides the loader.
                    if (flag.equals("0")) {
                        //显示没数据图标
                        requeObj = true;
                        int status = 0;
                        try {
                            status = jsonObject.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status == 3) {
                            loadingView.setStatus(R.string.no_obj_data, LoadingView.TYPE_WITH_BUTTON);
                            loadingView.showImage(false);
                            loadingView.mBtn.setVisibility(View.GONE);
                        }
                    } else {
                        requeRes = true;
                        //隐藏动画
                        loadingView.hide();
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        initView();
        initListener();

    }

    /**
     * Runs on each onStart, so the adapters and listeners are rebuilt every time the fragment
     * starts, and the grid goes back to the project adapter.
     */
    private void initListener() {

        projectAdapter = new DragAdapter(mContext, projectList, this);
        resAdapter = new DragAdapter(mContext, resList, this);
        dragGridView.setAdapter(projectAdapter);
        tv_pay.setOnClickListener(this);
        iv_break.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the delete icons are shown, taps select nothing. The tab is read from the
                // radio button, not from projectChecked.
                if (!deleteType) {
                    // view id一定要写对
                    itemClick(rb_project.isChecked(), position, view);
                }
            }
        });
        rb_res.setOnClickListener(this);
        rb_project.setOnClickListener(this);

        // The listener only logs. Returning false leaves the touch unconsumed, so it still reaches
        // the views below.
        ll_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int mPosX = 0, mPosY = 0, mCurPosX = 0, mCurPosY = 0;
                LogUtil.LogE("抬起手指");
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPosX = (int) event.getX();
                    mPosY = (int) event.getY();
                }
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    mCurPosX = (int) event.getX();
                    mCurPosY = (int) event.getY();
                    if (mCurPosX - mPosX > 20 && (mCurPosY - mPosY <= 10 || mCurPosY - mPosY >= -10)) {
                        LogUtil.LogE("向右滑动");
                    } else if (mCurPosX - mPosX < -20 && (mCurPosY - mPosY <= 10 || mCurPosY - mPosY >= -10)) {
                        LogUtil.LogE("向左滑动");

                    }
                }
                return false;
            }
        });
    }

    private void initView() {
        // rootView comes from onCreateView, so this may only run after it; onStart meets that
        // order.
        dragGridView = (DragGridView) rootView.findViewById(R.id.dragGridView);
        rb_project = (RadioButton) rootView.findViewById(R.id.rb_project);
        rb_res = (RadioButton) rootView.findViewById(R.id.rb_res);
        tv_pay = (TextView) rootView.findViewById(R.id.tv_pay);

        iv_money = ((TextView) rootView.findViewById(R.id.iv_money));

        ll_layout = ((RelativeLayout) rootView.findViewById(R.id.ll_layout));
        iv_break = ((ImageView) rootView.findViewById(R.id.iv_break));
        iv_add = ((ImageView) rootView.findViewById(R.id.iv_add));
    }

    /**
     * A cell's state is read from its own views: a visible iv_resources means unselected.
     * Selecting adds the model, records the position in the adapter and sets the yellow icon's
     * drawable level from img_status. img_status must parse as an int, or the tap throws
     * NumberFormatException. Either direction recomputes the total over the whole selection, not
     * just the tapped cell.
     */
    private void itemClick(boolean projectType, int position, View view) {
        ImageView iv_resources_yellow = ((ImageView) view.findViewById(R.id.iv_resources_yellow));
        ImageView iv_resources = ((ImageView) view.findViewById(R.id.iv_resources));
        ImageView money_end = ((ImageView) view.findViewById(R.id.money_end));
        final ImageView iv_delet = (ImageView) view.findViewById(R.id.iv_delet);
        // 判断item的项目状态
        if (iv_resources.getVisibility() == View.VISIBLE) {
            view.setBackground(getResources().getDrawable(R.drawable.gridviewback_end));
            iv_resources.setVisibility(View.GONE);
            iv_resources_yellow.setVisibility(View.VISIBLE);
            money_end.setVisibility(View.VISIBLE);
            if (projectType) {
                //加入对应商品
                selectedObj.add(projectList.get(position));
                projectAdapter.addSeclection(position);
                String status = projectList.get(position).getImg_status();
                iv_resources_yellow.getDrawable().setLevel(Integer.parseInt(status));
                // 计算总价格
                iv_money.setText(totalMoney(selectedObj));
            } else {
                // 添加商品数据
                selectedRes.add(resList.get(position));
                resAdapter.addSeclection(position);
                iv_money.setText(totalMoney(selectedRes));

                String status = resList.get(position).getImg_status();
                iv_resources_yellow.getDrawable().setLevel(Integer.parseInt(status));
            }

        } else {
            view.setBackground(getResources().getDrawable(R.drawable.gridviewback));
            iv_resources.setVisibility(View.VISIBLE);
            iv_resources_yellow.setVisibility(View.GONE);
            money_end.setVisibility(View.GONE);
            if (projectType) {
                projectAdapter.removeSeclection(position);
                // 移除对相应商品
                selectedObj.remove(projectList.get(position));
                iv_money.setText(totalMoney(selectedObj));
            } else {
                // 移除数据
                resAdapter.removeSeclection(position);
                selectedRes.remove(resList.get(position));
                iv_money.setText(totalMoney(selectedRes));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_money, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_break:
                // In delete mode, showDeleteIcons(false) hides the delete icons and flips deleteType back
                // to false before the screen closes.
                if (deleteType) {
                    showDeleteIcons(deleteType == true ? false : true);
                }
                getActivity().finish();
                break;
            case R.id.rb_project:
                // A switch from the goods tab drops the goods selection and zeroes the total. A
                // repeat tap keeps the project selection and the total. In both cases delete mode
                // ends and the goods clickTemps are cleared before the grid takes the project
                // adapter.
                rb_project.setChecked(true);
                if (!projectChecked) {
                    projectChecked = true;
                    //页面切换，清空原有数据
                    selectedRes.clear();
                    iv_money.setText("0.00");
                }
                if (deleteType) {
                    // Turns delete mode off here without calling showDeleteIcons.
                    deleteType = deleteType == true ? false : true;
                }
                // The no-data view shows only if the project request failed and the list is still
                // empty. Otherwise the loader is hidden.
                if (requeObj && projectList.size() == 0) {
                    //显示无数据图标
                    loadingView.setStatus(R.string.no_obj_data, LoadingView.TYPE_WITH_BUTTON);
                    loadingView.showImage(false);
                    loadingView.mBtn.setVisibility(View.GONE);
                } else {
                    loadingView.hide();
                }

                resAdapter.clickTemps.clear();
                selectedRes.clear();
                rb_project.setTextColor(getResources().getColor(R.color.jy_white));
                rb_res.setTextColor(getResources().getColor(R.color.tetle_color));
                dragGridView.setAdapter(projectAdapter);
                break;

            case R.id.rb_res:
                // Unlike the project tab, this clears the project selection and its clickTemps on
                // every tap, even a repeat one. The goods selection is kept, and the total is
                // zeroed only on a real switch.
                selectedObj.clear();
                projectAdapter.clickTemps.clear();

                rb_res.setChecked(true);

                if (projectChecked) {
                    projectChecked = false;
                    //页面切换，清空原有数据
                    selectedObj.clear();
                    iv_money.setText("0.00");
                }
                if (deleteType) {
                    deleteType = deleteType == true ? false : true;
                }
                rb_project.setTextColor(getResources().getColor(R.color.tetle_color));
                rb_res.setTextColor(getResources().getColor(R.color.jy_white));

                dragGridView.setAdapter(resAdapter);
                if (requeRes && resList.size() == 0) {
                    LogUtil.LogE("显示无商品数据图标");
                    //显示无数据图标
                    loadingView.setStatus(R.string.no_res_data, LoadingView.TYPE_WITH_BUTTON);
                    loadingView.showImage(false);
                    loadingView.mBtn.setVisibility(View.GONE);
                } else {
                    loadingView.hide();
                }
                break;

            case R.id.iv_add:
                // projectChecked tells the popup which tab it was opened from.
                morePopWindow = new AddPopWindow((Activity) mContext, projectChecked);
                morePopWindow.showPopupWindow(iv_add);
                break;

            case R.id.tv_pay:
                // Pay needs a pick on either tab. Tab switches clear the other adapter's
                // clickTemps, so a non-empty project clickTemps sends the project picks. Otherwise
                // the goods picks go, together with the total exactly as shown on screen.
                if (selectedObj.size() == 0 && selectedRes.size() == 0) {
                    ToastUtil.showShortToast(mContext, "您还没有选择商品！");
                    break;
                }
                if (projectAdapter.clickTemps.size() != 0) {
                    new MoneyDialog((Activity) mContext, selectedObj, iv_money.getText().toString(), this).show();
                } else {
                    new MoneyDialog((Activity) mContext, selectedRes, iv_money.getText().toString(), this).show();
                }
                break;

        }
        LogUtil.LogE("删除按钮标记：" + deleteType);
    }

    /**
     * First clears every selection through initItem. Then it sets the delete icon only on child
     * views now attached to the grid, so cells off screen are not reached. deleteType is inverted
     * whatever visible is. Example: with deleteType false, showDeleteIcons(true) shows the icons
     * and leaves deleteType true.
     */
    public void showDeleteIcons(boolean visible) {
        initItem();
        for (int i = 0; i < dragGridView.getChildCount(); i++) {
            ImageView iv_delet = (ImageView) dragGridView.getChildAt(i).findViewById(R.id.iv_delet);
            if (visible) {
                iv_delet.setVisibility(View.VISIBLE);
            } else {
                iv_delet.setVisibility(View.GONE);
            }

        }
        deleteType = !deleteType ? true : false;
    }

    @Override
    public void removeMethod(final int position) {
        final boolean isProject = rb_project.isChecked();

        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        if (isProject) {
            // position must lie inside the chosen list, or get throws IndexOutOfBoundsException
            // before any request is sent.
            map.put("product_id", projectList.get(position).getId());
        } else {
            map.put("product_id", resList.get(position).getId());
        }
        map.put("sign", SecretGenerator.getSecretKey(map));

        // The sign again covers session_id and product_id, which are already in the map.
        VolleyRequest.getInstance(mContext).jsonPoastRequest(SaasServerUrl.POSTDELETPROJECTADDCOMM, map, new RequestListenerInfo((Activity) mContext) {
            @Override
            protected void onAnalysis(JSONObject jsonObject, boolean success) {
                if (projectList == null) {
                    return; // the screen was closed before the reply came
                }
                // A failed reply changes nothing, so the item, the delete mode and the icons stay
                // as they were.
                if (success) {
                    ToastUtil.showShortToast(mContext, "数据已删除");
                    if (isProject) {
                        LogUtil.LogE("数据删除，更新项目");
                        projectList.remove(position);
                        projectAdapter.notifyDataSetChanged();
                        // This flip plus the one in showDeleteIcons(true) below leave delete mode on, with
                        // the icons drawn again on the child views after the refresh.
                        deleteType = deleteType == true ? false : true;
                    } else {
                        LogUtil.LogE("数据删除，更新商品");
                        resList.remove(position);
                        resAdapter.notifyDataSetChanged();
                        deleteType = deleteType == true ? false : true;
                    }
                    // showDeleteIcons(true) also runs initItem, so a successful delete clears
                    // every selection and resets the total to "0.00".
                    new MyAsyncTask((Activity) mContext, false) {

                        @Override
                        protected void onPreExecute(Object... obj) {

                        }

                        @Override
                        protected void doInBackground(Object... obj) {
                            try {
                                // The half-second wait runs off the UI thread before showDeleteIcons(true)
                                // is called on it.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onUIThread(Object... obj) {
                            showDeleteIcons(true);
                        }
                    };
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A response that arrives after this finds both lists null and is dropped.
        projectList = null;
        resList = null;
        // Only the instance flag is reset here. deleteType is static and is not reset, so its
        // value carries over to any later MoneyFragment.
        projectChecked = true;
    }

    @Override
    public void updaDate() {
        initItem();
    }

    /**
     * Undoes itemClick's selected look on the recorded positions of both adapters. It then empties
     * both selection lists and both clickTemps, and zeroes the total, so the lists and the
     * adapters agree again.
     */
    public void initItem() {
        View view;
        // A selected position is a child index less the first visible position. A cell scrolled
        // off screen has no child: the adapter draws it afresh, unselected, once clickTemps is
        // cleared below.
        for (int position : projectAdapter.clickTemps) {
            // Example: with first visible position 8, recorded position 11 maps to child 3.
            view = dragGridView.getChildAt(position - dragGridView.getFirstVisiblePosition());
            if (view == null) {
                continue;
            }
            ImageView iv_resources_yellow = ((ImageView) view.findViewById(R.id.iv_resources_yellow));
            ImageView money_end = ((ImageView) view.findViewById(R.id.money_end));
            ImageView iv_resources = ((ImageView) view.findViewById(R.id.iv_resources));
            iv_resources.setVisibility(View.VISIBLE);
            iv_resources_yellow.setVisibility(View.GONE);
            money_end.setVisibility(View.GONE);
            view.setBackground(getResources().getDrawable(R.drawable.gridviewback));
        }

        for (int position : resAdapter.clickTemps) {
            view = dragGridView.getChildAt(position - dragGridView.getFirstVisiblePosition());
            if (view == null) {
                continue;
            }
            ImageView iv_resources_yellow = ((ImageView) view.findViewById(R.id.iv_resources_yellow));
            ImageView money_end = ((ImageView) view.findViewById(R.id.money_end));
            ImageView iv_resources = ((ImageView) view.findViewById(R.id.iv_resources));
            iv_resources.setVisibility(View.VISIBLE);
            iv_resources_yellow.setVisibility(View.GONE);
            money_end.setVisibility(View.GONE);
            view.setBackground(getResources().getDrawable(R.drawable.gridviewback));
        }

        selectedObj.clear();
        selectedRes.clear();
        resAdapter.clickTemps.clear();
        projectAdapter.clickTemps.clear();
        iv_money.setText("0.00");
    }

    /**
     * Each price is rounded to two decimals through the pattern and parsed back before it is
     * added. The sum is formatted once more. Example: "3.456" becomes 3.46 and "10" becomes 10.00,
     * giving "13.46". An empty list gives "0.00", and a price that is not a number throws
     * NumberFormatException.
     */
    private String totalMoney(ArrayList<CommOrProjectModel> list) {
        double num = 0;
        // The pattern has no grouping, at least one integer digit and exactly two fraction digits,
        // so 0.5 prints as "0.50".
        String format = "######0.00";
        DecimalFormat df = new DecimalFormat(format);
        for (CommOrProjectModel model : list) {
            num += Double.parseDouble(df.format(Double.parseDouble(model.getPrice())));
        }
        return df.format(num);
    }
}
