/*
 * Loads the user's current stock records from the server and shows them sorted by the first letter
 * of each name. It also offers a side letter bar for jumping and a text box for filtering.
 * onCreate shows a loading view and posts the request. Its callback parses the "data" payload into
 * listData, then binds views (initView) and listeners (initData), in that order. initData starts
 * ConstactAsyncTask, whose onPostExecute wraps each record with its sort letter into
 * sourceDateList, sorts it and only then creates the adapter that the side bar, item clicks and
 * filterData all read.
 */
package com.torleren.saas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torleren.saas.R;
import com.torleren.saas.model.RecordModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.adapter.SortAdapter;
import com.torleren.saas.ui.views.ClearEditText;
import com.torleren.saas.ui.views.LoadingView;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;
import com.torleren.saas.utils.sortlist.CharacterParser;
import com.torleren.saas.utils.sortlist.PinyinComparator;
import com.torleren.saas.utils.sortlist.SideBar;
import com.torleren.saas.utils.sortlist.SortModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 查询库存记录
 */
public class QueryRecordAcitvity extends BaseActivity {

	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	private LoadingView loadingView;

	private UserModel userModel;
	private ListView sortListView;
	/**
	 * Records parsed from the server response; it stays null until a successful response with a
	 * "list" key arrives, and item clicks check it before touching the adapter.
	 */
	public List<RecordModel.RecoModel> listData;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Wrapped, letter-tagged copies of listData built in onPostExecute; filterData reads from it,
	 * and for an empty filter it sorts and hands this same list to the adapter.
	 */
	private List<RecordModel> sourceDateList = new ArrayList<RecordModel>();

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingView = getLoadingView();
		loadingView.show();
		// The request is asynchronous, so the title below is set before any data arrives and all
		// list setup happens in the response callback.
		loadData();//初始化基本信息
		String title = getIntent().getStringExtra("title");
		//设置标题栏
		getTitleBar().setTitle(title);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// UI绑定顺序
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		// These views must be bound before initData runs, because initData attaches listeners to
		// sideBar and sortListView straight away.
		sortListView = (ListView) findViewById(R.id.sortlist);
	}

	/**
	 * 初始化要显示的数据
	 */
	private void initData() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		// characterParser must be set here, before the task below runs, since onPostExecute and
		// filterData both call getSelling on it.
		pinyinComparator = new PinyinComparator();
		// 设置右侧触摸监听
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no item carries the touched letter, and the
				// list then keeps its scroll position; adapter is only assigned in
				// ConstactAsyncTask.onPostExecute, so this relies on that having run.
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// 列表点击监听
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listData != null){
					String name = adapter.getList().get(position).getName();
					Toast.makeText(QueryRecordAcitvity.this,name,Toast.LENGTH_SHORT).show();
				}
			}
		});
		//异步生成排序数据和字母
		new ConstactAsyncTask().execute(0);
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(String[] date) {
		// Builds one SortModel per input string with the same first-letter rule as onPostExecute:
		// a pinyin result starting with "zh" gets "Z", one starting with a digit gets "#".
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// getSelling must return at least one character here, since substring(0, 1) throws
			// StringIndexOutOfBoundsException on an empty string.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		// For a non-empty filter a record is kept when its name contains filterStr or its pinyin
		// starts with it; both checks are plain case-sensitive String comparisons.
		List<RecordModel> filterDateList = new ArrayList<RecordModel>();
		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses sourceDateList itself rather than a copy, so the sort below
			// reorders the source list in place and the adapter receives the full list.
			filterDateList = sourceDateList;
		} else {
			filterDateList.clear();
			for (RecordModel sortModel : sourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}


	@Override
	public int getLayoutId() {
		return R.layout.ac_libraryrecords;
	}

	//加载数据
	private void loadData() {
		userModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();//获取用户信息
		//添加post请求需要的参数
		HashMap<String,String> map = new HashMap<String,String>();
		map.put( "session_id",userModel.getSession_id());
		// sign is computed from the map as it stands, so it must be added after every other
		// parameter; here it covers session_id only.
		map.put( "sign",SecretGenerator.getSecretKey(map));
		VolleyRequest.getInstance( this ).jsonPoastRequest( SaasServerUrl.GET_NOW_STORE, map, new RequestListenerInfo( this ) {
			@Override
			protected void onAnalysis(JSONObject jsonObject, boolean success) {
				
				LogUtil.LogE("jsonObject:" + jsonObject.toString());
				try {
					if (success) {
						// The "data" field is read as a string and reparsed with JsonParser; a
						// missing field or a non-object value throws and lands in the catch below.
						String data = jsonObject.getString("data");
						JsonParser parser = new JsonParser();
						JsonElement el = parser.parse(data);
						JsonObject jsonObj = el.getAsJsonObject();
						// Without a "list" key, or when success is false, nothing else runs: the
						// loading view keeps its state and the list is never built.
						if (jsonObj.has("list")) {
							JsonArray jsonArray = jsonObj.getAsJsonArray("list");
							Type listType = new TypeToken<ArrayList<RecordModel.RecoModel>>() {
							}.getType();
							listData = VolleyRequest.getGsonInstance().fromJson(jsonArray, listType);
							// An empty list switches the loading view to a no-data state whose
							// button opens StorageActivity titled "盘库", and finish() then drops
							// this screen from the back stack.
							if (listData.size() == 0) {
								loadingView.setStatus(R.string.no_data, LoadingView.TYPE_WITH_BUTTON);
								loadingView.setButtonText(R.string.add_check);
								loadingView.setOnAddButtonListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startActivity(new Intent(QueryRecordAcitvity.this, StorageActivity.class).putExtra( "title", "盘库" ));
										finish();
									}
								});
							} else {
								loadingView.hide();
							}
							// Both branches bind the list, so an empty result still gets an
							// adapter over an empty sourceDateList.
							initView();//初始化列表
							initData();// 绑定数据
						}
					}
				} catch (Exception e) {
					// Any parse failure shows a short server-error toast and hides the loading
					// view without building the list.
					ToastUtil.showShortToast(QueryRecordAcitvity.this,"服务器错误");
					loadingView.hide();
				}
			}
		});
	}


	/**
	 * 异步生成排序数据和字母
	 **/
	private class ConstactAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... arg0) {
			// No work is done off the main thread: the constant 1 makes onPostExecute take its
			// only branch, and all sorting happens there.
			int res = 1;
			return res;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				for (int i = 0; i < listData.size(); i++) {
					// Each RecoModel is wrapped in a RecordModel carrying its name, a sort letter
					// ("#" when the first pinyin character is not A–Z) and the original record via
					// setModel.
					RecordModel model = new RecordModel();
					model.setName(listData.get( i ).getName());
					// 汉字转换成拼音
					String pinyin = characterParser.getSelling(listData.get( i ).getName());
					String sortString = pinyin.substring(0, 1).toUpperCase();
					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						model.setSortLetters(sortString.toUpperCase());
					} else {
						model.setSortLetters("#");
					}
					model.setModel(listData.get(i));
					sourceDateList.add(model);
				}

				// 根据a-z进行排序源数据
				Collections.sort(sourceDateList, pinyinComparator);
				// The adapter is created only here, after sourceDateList is sorted; the side-bar
				// listener, item clicks and filterData all dereference it.
				adapter = new SortAdapter(QueryRecordAcitvity.this, sourceDateList);
				sortListView.setAdapter(adapter);
				mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
				// 根据输入框输入值的改变来过滤搜索
				mClearEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					// 焦点监听
					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						// 焦点变化时文字靠左并垂直居中
						mClearEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					}
				});
				// Every text change refilters the whole sourceDateList and replaces the adapter's
				// list.
				mClearEditText.addTextChangedListener(new TextWatcher() {

					// 内容监听
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						filterData(s.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}
		}
	}
}
