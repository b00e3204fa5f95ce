/*
 * Lists car brands fetched from the server, sorted by pinyin, and returns the tapped brand name to
 * the caller as result 1 under "name". onCreate builds the views and listeners first, then
 * initData posts a signed request whose reply fills SourceDateList and creates the adapter. Until
 * that reply arrives, adapter is null, so the side bar and the search box do nothing. Typing
 * filters SourceDateList into filterDateList, which the adapter then shows, and the side bar jumps
 * to the first row of a letter.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torleren.saas.R;
import com.torleren.saas.model.CarName;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.ui.adapter.MySortAdapter;
import com.torleren.saas.ui.views.TitleBar;
import com.torleren.saas.utils.sortlist.CharacterParser;
import com.torleren.saas.utils.sortlist.PinyinComparator;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.sortlist.SideBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerchModels extends BaseActivity {

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private MySortAdapter adapter;
    private TextView cancel;
    private ImageView iv_delete;
    private RelativeLayout ll_et;
    private RelativeLayout rl_ly;
    private TextView mSearchHint;
    private EditText mSearchEditText;
    private UserModel mUserModel;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Every brand from the server, with its sort letter, id and path, sorted by pinyin; null until
     * the reply arrives.
     */
    private List<CarName.DataEntity> SourceDateList;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        getTitleBar().setTitle("汽车品牌").setOnClickListener(TitleBar.TITLEBAR_LEFT_IMAGEVIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SerchModels.this.finish();
            }
        });
        initData();

    }

    @Override
    public int getLayoutId() {
        return R.layout.search_models_main;
    }


    private void initViews() {
//获取资源 实例化
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        cancel = (TextView) findViewById(R.id.textview_cancel);
        mSearchHint = (TextView) findViewById(R.id.filter_edit);//点击出现输入框

        mSearchEditText = (EditText) findViewById(R.id.filter_edit_1);//真正的输入框

        ll_et = (RelativeLayout) findViewById(R.id.ll_et);


        // The hint's cursor position is used as the right margin of a 16×16 search icon built
        // here.
        int start = mSearchHint.getSelectionStart();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(16, 16);
        final ImageView searchImage = new ImageView(this);
        searchImage.setImageResource(R.drawable.search_2_icon);
        params.rightMargin = start;
        searchImage.setLayoutParams(params);

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        iv_delete = (ImageView) findViewById(R.id.iv_delete_et);


        dialog = (TextView) findViewById(R.id.dialog);
        rl_ly = (RelativeLayout) findViewById(R.id.rl_ly);

        // Saved user whose session id signs the brand request in getParams.
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();

        mSearchHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.setVisibility(View.VISIBLE);
                mSearchHint.setVisibility(View.GONE);
                ll_et.setVisibility(View.VISIBLE);
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which refilters to the full list and
                // shows this icon again, so hiding it must come after setText.
                mSearchEditText.setText("");
                iv_delete.setVisibility(View.GONE);

            }
        });

        //设置汉语拼音右导航条 的 监听
        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // No list before the brands have come (or when their request failed).
                if (adapter == null) {
                    return;
                }
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.country_lvcountry);

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // filterDateList is null until text is first typed, so before any search the
                // position indexes SourceDateList, the list the adapter was built with.
                if (filterDateList != null && filterDateList.size() > 0) {
                    Intent in = new Intent();
                    in.putExtra("name", filterDateList.get(position).getName());
                    // Result code 1 tells the caller that "name" holds the chosen brand.
                    setResult(1, in);
                    Toast.makeText(getApplication(), ((CarName.DataEntity) adapter.getItem(position)).getName(),
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Intent in = new Intent();
                    in.putExtra("name", SourceDateList.get(position).getName());
                    setResult(1, in);
                    Toast.makeText(getApplication(), ((CarName.DataEntity) adapter.getItem(position)).getName(),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

        mSearchHint = (TextView) findViewById(R.id.filter_edit);

        mSearchHint.setCursorVisible(false);
        //根据输入框输入值的改变来过滤搜索
        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
                // This runs on every change, including clearing, so the delete icon shows whenever
                // the text changes.
                iv_delete.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });


    }


    /**
     * 为字符的首个字符的摘要信息填充数据
     */
    private List<CarName.DataEntity> filledData(String[] date) {
        // Builds one entry per name, in the input order, so index i here matches index i of the
        // array; initData relies on this when it copies ids and paths.
        List<CarName.DataEntity> mSortList = new ArrayList<CarName.DataEntity>();
        for (int i = 0; i < date.length; i++) {
            CarName.DataEntity sortModel = new CarName.DataEntity();
            sortModel.setName(date[i]);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date[i]);
            // Only the first letter of the pinyin decides the section; a pinyin such as "aodi"
            // gives "A".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");//非字母开头的归入#号
            }

            mSortList.add(sortModel);
        }
        return mSortList;
    }


    /**
     * Holds what the list shows after a search; with empty text it is the same object as
     * SourceDateList.
     */
    List<CarName.DataEntity> filterDateList;

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // Empty input shows the full source list itself rather than a copy. Otherwise an entry
        // matches if its name contains the text or its pinyin starts with it. Both checks are
        // case-sensitive. Text typed before the brands have come filters nothing.
        if (adapter == null) {
            return;
        }
        filterDateList = new ArrayList<CarName.DataEntity>();
        //用来装过滤获得的sortModel


//搜索框为空的时候的处理
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        }
        //将获得的sortModel放置到filterDataList里面，为下一步展示界面更新adapter
        else {
            filterDateList.clear();
            for (CarName.DataEntity sortModel : SourceDateList) {
                String name = sortModel.getName();

                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator); //根据a-z进行排序源数据
        // The adapter is handed the list object itself, so later changes to it show in the list.
        adapter.updateListView(filterDateList);
    }


    /**
     * 从服务器获取数据
     */
    private void initData() {
        // A new queue is built for this one request.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        String httpurl = SaasServerUrl.CAR_BRAND;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, httpurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("商家信息", "99999999999+++++++" + response);
                Gson gson = new Gson();
                CarName carName = gson.fromJson(response, CarName.class);

                Log.e("商家信息", "carName+++++++" + carName.toString());

                String[] names = new String[carName.getData().size()];
                for (int i = 0; i < carName.getData().size(); i++) {
                    names[i] = carName.getData().get(i).getName();
                }
                // filledData sets only the name and sort letter, so id and path are copied in the
                // next loop.
                SourceDateList = filledData(names);

                for (int i = 0; i < carName.getData().size(); i++) {
                    // Copying by index works because filledData kept the server order; it must
                    // happen before the sort below, which would break that match.
                    SourceDateList.get(i).setId(carName.getData().get(i).getId());
                    SourceDateList.get(i).setPath(carName.getData().get(i).getPath());

                }


                // 根据a-z进行排序源数据
                Collections.sort(SourceDateList, pinyinComparator);
                // The adapter exists only from here on, which is what the adapter null checks wait
                // for.
                adapter = new MySortAdapter(SerchModels.this, SourceDateList);

                sortListView.setAdapter(adapter);
            }

        }, new Response.ErrorListener() {
            // On failure nothing is shown and adapter stays null, so the list stays empty.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            // 请求参数，附带签名
            @Override
            protected Map<String, String> getParams() {
                // The sign is computed over a map holding only session_id and is added afterwards,
                // so it is not part of its own input.
                Map<String, String> map = new HashMap<>();
                map.put("session_id", mUserModel.getSession_id());

                String sign = SecretGenerator.getSecretKey(map);

                map.put("sign", sign);


                return map;
            }
        };
        requestQueue.add(stringRequest);
    }


    public void cancel(View view) {
        // Back to the hint-only state; the cleared text refilters to the full list through the
        // text watcher.
        cancel.setVisibility(View.GONE);
        ll_et.setVisibility(View.GONE);
        mSearchHint.setVisibility(View.VISIBLE);
mSearchEditText.setText("");

    }
}
