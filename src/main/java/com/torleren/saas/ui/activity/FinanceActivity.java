/*
 * Shows a list of DetailedModel records fetched from the server ten rows per page, with a
 * title-bar filter that splits the loaded records by type. initData posts the session, the current
 * page and a signature, binds the reply's data array with Gson, appends any rows to the shared
 * list and advances page. Load-more calls initData again, while pull-down only pauses and reports
 * that the data is current. Filtering shows a copy of the matching rows and swaps in a refresh
 * listener that never fetches; showAllRecord puts back the full list and this activity as the
 * listener. onCreate must run initView, then initListener, then initData, so the list view and
 * adapter exist before the first reply.
 */
package com.torleren.saas.ui.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.DetailedModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.adapter.FinanceAdapter;
import com.torleren.saas.ui.views.LoadingView;
import com.torleren.saas.ui.views.TitleBar;
import com.torleren.saas.ui.views.popupWindow.FilterPopWindow;
import com.torleren.saas.ui.views.pulltorefresh.LoadMoreListView;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FinanceActivity extends BaseActivity implements LoadMoreListView.OnRefreshListener,FilterPopWindow.FilterInterface {

	private LoadMoreListView lv_subject_list;

	private TextView tv_popuwindow;
	
	private FinanceAdapter adapter;
	
	/**
	 * Accumulates every page loaded so far; the adapter is built over this list, and the filter
	 * reads from it.
	 */
	private ArrayList<DetailedModel> list = new ArrayList<DetailedModel>();
	
	private UserModel userModel;

	/**
	 * Next page to request; it starts at 1 and advances only after a page returns rows.
	 */
	private int page = 1;

	private LoadingView loadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle("财务").
		setRightTextViewRes("筛选").
		setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup calls back filterm or showAllRecord on this activity and is shown
				// against tv_popuwindow.
				FilterPopWindow popWindow = new FilterPopWindow(FinanceActivity.this,FinanceActivity.this);
				popWindow.showPopupWindow(tv_popuwindow);
			}
		});
		initView();
		initListener();
		initData();
	}

	private void initData() {
		userModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("session_id", userModel.getSession_id());
		map.put("page", page + "");
		map.put("rows", "10");
		map.put("sign", SecretGenerator.getSecretKey(map));
		LogUtil.LogE("page:" + page
				+ "sign:  " + SecretGenerator.getSecretKey(map));
		VolleyRequest.getInstance(FinanceActivity.this).jsonPoastRequest(
				SaasServerUrl.POST_GETORDERDATA, map, new RequestListenerInfo(
						FinanceActivity.this) {
					@Override
					protected void onAnalysis(JSONObject jsonObject,
							boolean isSuccess) {
						LogUtil.LogE(jsonObject.toString());
						// The org.json reply is re-parsed as a Gson tree so the data array can be
						// bound straight into a typed list.
						JsonParser parser = new JsonParser();
						JsonObject asJsonObject = parser.parse(jsonObject.toString()).getAsJsonObject();
						JsonArray jsonArray = asJsonObject.getAsJsonArray("data");
						LogUtil.LogE("jsonArray:" + jsonArray.toString());
						Type listType = new TypeToken<ArrayList<DetailedModel>>() {
						}.getType();
						List<DetailedModel> newList = VolleyRequest
								.getGsonInstance().fromJson(jsonArray, listType);
						// For example, page 1 returns 10 rows, so they are appended and page
						// becomes 2 for the next load-more. An empty array leaves page unchanged,
						// so a later load-more asks for the same page again; both branches close
						// the footer and the loading view.
						if (newList.size() > 0) {
							page += 1;
							list.addAll(newList);
							adapter.notifyDataSetChanged();
							lv_subject_list.hideFooterView();
							loadingView.forceHide();
						} else {
							ToastUtil.showShortToast(FinanceActivity.this,
									"没有更多数据");
							lv_subject_list.hideFooterView();
							loadingView.forceHide();
						}
					}
				});
	}

	private void initView() {
		loadingView = getLoadingView();
		// Shown before the first request and force-hidden in the reply.
		loadingView.show();
		tv_popuwindow = (TextView) findViewById(R.id.tv_popuwindow);
		lv_subject_list = (LoadMoreListView) findViewById(R.id.lv_subject_list);
		lv_subject_list.setOnRefreshListener(this);
	}

	private void initListener() {
		adapter = new FinanceAdapter(this, list);
		lv_subject_list.setAdapter(adapter);
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_finance_ll;
	}

	@Override
	public void onDownPullRefresh() {
		// Pauses the calling thread for 500 ms before closing the header; no request is made.
		SystemClock.sleep(500);
		lv_subject_list.hideHeaderView();
		ToastUtil.showShortToast(FinanceActivity.this, "已是最新数据");
	}

	@Override
	public void onLoadingMore() {
		initData();
	}

	@Override
	public void filterm(boolean isExpense) {
		// With nothing loaded, the filter does nothing and the normal refresh listener stays in
		// place.
		if(list.size()!=0){
			ArrayList<DetailedModel> list_data=new ArrayList<DetailedModel>();
			if(isExpense){
				for (int i = 0; i < list.size(); i++) {
					// Type "3" rows go to the expense view and all others, including rows with a
					// null type, go to the other view; for types 1, 3 and 3 that is two rows
					// versus one.
					if("3".equals(list.get(i).type)){
					list_data.add(list.get(i));
					}
				}
			}else{
				for (int i = 0; i < list.size(); i++) {
					if(!"3".equals(list.get(i).type)){
					list_data.add(list.get(i));
					}
				}
			}
			adapter.updateListView(list_data);
			// While filtered, pulling down or loading more does not fetch new data
			lv_subject_list.setOnRefreshListener(new LoadMoreListView.OnRefreshListener() {
				
				@Override
				public void onDownPullRefresh() {
					SystemClock.sleep(500);
					lv_subject_list.hideHeaderView();
					ToastUtil.showShortToast(FinanceActivity.this, "已是最新数据");
				}
				
				@Override
				public void onLoadingMore() {
					lv_subject_list.hideFooterView();
					loadingView.forceHide();
				}
			});
		}
	}

	@Override
	public void showAllRecord() {
		// Load-more fetches again from the current page value, so paging resumes where it stopped.
		adapter.updateListView(list);
		lv_subject_list.setOnRefreshListener(this);
	}
	
}
