/*
 * Lists the user's inbound or outbound dockets, chosen by the "action" intent extra, and offers
 * three search modes picked from a popup: all dockets, a text filter over the loaded list's time
 * and number, and a server search by goods name. onCreate binds views, then initListener creates
 * both adapters and fires requestStoreList, which also loads mUserModel for later searches.
 * mSearchType records the current mode, changedListener is attached to the input box only in date
 * mode, and tag notes whether searchAdapter has been put on the list view since the last reset.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.Docket;
import com.torleren.saas.model.SearchDocket;
import com.torleren.saas.model.SearchResModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.adapter.ProductAdapter;
import com.torleren.saas.ui.adapter.SearchResAdapter;
import com.torleren.saas.ui.views.LoadingView;
import com.torleren.saas.ui.views.popupWindow.ResSearchPopWindow;
import com.torleren.saas.ui.views.pulltorefresh.LoadMoreListView;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 出入库查询
 */
public class RecordActivity extends BaseActivity
		implements
        LoadMoreListView.OnRefreshListener,
        ResSearchPopWindow.ResSearchInterface,
        View.OnClickListener{

    /**
     * Docket direction from the intent, 1 for inbound and 2 for outbound, -1 when the extra is
     * missing; it is sent to the server as a string and also sets the flag passed to both
     * adapters.
     */
    private int action;
    private String title;

    /**
     * Goods-name search results; requsetSearchRes replaces this field with each parsed response
     * list.
     */
    private ArrayList<SearchResModel> searchResList = new ArrayList<SearchResModel>();
    /**
     * Every docket loaded by requestStoreList, each wrapped with start -1 and length 0; date-mode
     * filtering reads from it and an empty query shows it again.
     */
    private ArrayList<SearchDocket> list = new ArrayList<SearchDocket>();
    /**
     * Date-mode matches, rebuilt by searchData on each call with the match start and query length
     * kept per docket.
     */
    private ArrayList<SearchDocket> searchList = new ArrayList<SearchDocket>();

    private LoadMoreListView lv_query;
    private LinearLayout ll_searchres;//日期搜索布局
    private LinearLayout iv_startsearch;//开始日期搜索

    private EditText et_searchinfo;//日期搜索内容

    private ProductAdapter adapter;//单据列表适配器
    private SearchResAdapter searchAdapter;//搜货物简称适配器

    private LoadingView loadingView;
    private UserModel mUserModel;
    private TextView tv_poptag;

    private int mSearchType = 1;//搜索类型：1、全部（默认） 2、日期  3、货物简称
    /**
     * -1 means searchAdapter has not yet been set on lv_query in the current goods-name search;
     * requsetSearchRes raises it to 0 after setting it, and searchAll and searchDate reset it.
     */
    private int tag = -1;//搜索标识

    private EditChangedListener changedListener;

    @Override
    public void searchAll() {
        //显示最后一次服务器返回的所有单据数据
        if (1 != mSearchType) {
            // The text is cleared while the watcher may still be attached, so coming from date
            // mode this fires one last afterTextChanged with an empty string and the docket
            // adapter gets the full list back.
            et_searchinfo.setText("");
            // Taken off as in searchResName, so a later date search attaches it once.
            et_searchinfo.removeTextChangedListener(changedListener);
            ll_searchres.setVisibility(View.GONE);
            // Puts the docket adapter back in case a goods-name search had replaced it with
            // searchAdapter.
            lv_query.setAdapter(adapter);
            tag = -1;
            mSearchType = 1;
        }
    }

    @Override
    public void searchDate() {
        //显示日期搜索输入框布局，即ll_searchres
        if (2 != mSearchType){
            // Coming from goods-name mode the list view may show searchAdapter, so the docket
            // adapter is restored first.
            if (3 == mSearchType) {
                lv_query.setAdapter(adapter);
            }
            ll_searchres.setVisibility(View.VISIBLE);
            iv_startsearch.setVisibility(View.GONE);
            // Clearing before the watcher is added keeps this reset from triggering a filter pass.
            et_searchinfo.setText("");

            et_searchinfo.addTextChangedListener(changedListener);
            tag = -1;
            mSearchType = 2;
        }
    }

    @Override
    public void searchResName() {
        if (3 != mSearchType) {
            ll_searchres.setVisibility(View.VISIBLE);
            iv_startsearch.setVisibility(View.VISIBLE);
            // As in searchAll, clearing before removing the watcher lets a switch from date mode
            // restore the full docket list.
            et_searchinfo.setText("");

            et_searchinfo.removeTextChangedListener(changedListener);
            // tag is left alone: entering this mode from either other mode, or at start, finds it
            // at -1, so the first result swaps in searchAdapter.
            mSearchType = 3;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because it reads action, which initListener passes to the
        // adapters and the first request.
        initView();
        initListener();
    }

    private void initListener() {

        // Both adapters receive the flag action == 1, true only for the inbound list.
        adapter = new ProductAdapter(this, list, 1 == action);
        searchAdapter = new SearchResAdapter(this, searchResList, action == 1);

        changedListener = new EditChangedListener();

        lv_query.setAdapter(adapter);
        lv_query.setOnRefreshListener(this);
        iv_startsearch.setOnClickListener(this);

        // This first request also loads mUserModel, which requsetSearchRes needs for its session
        // id.
        requestStoreList("" + action);
    }

    private void initView() {
        action = getIntent().getIntExtra("action",-1);//出入库类型
        title = getIntent().getStringExtra("title");//Activity标题
        tv_poptag = (TextView) findViewById( R.id.tv_poptag );
        // Clicking the "更多" entry opens ResSearchPopWindow anchored at tv_poptag, with this
        // activity passed as the ResSearchInterface that searchAll, searchDate and searchResName
        // implement.
        getTitleBar().setTitle( title ).setRightTextViewRes("更多").setOnClickListener( 2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ResSearchPopWindow(RecordActivity.this,RecordActivity.this).showPopupWindow(tv_poptag);
            }
        });
        loadingView = getLoadingView();
        loadingView.show();

        lv_query = (LoadMoreListView) findViewById( R.id.lv_query );
        ll_searchres = (LinearLayout) findViewById( R.id.ll_searchres );
        iv_startsearch = (LinearLayout) findViewById( R.id.iv_startsearch );
        et_searchinfo = (EditText) findViewById( R.id.et_searchinfo );
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_record;
    }

    /**
     * 查询货物简称：
     * @param name 货物名称
     */
    private void requsetSearchRes(final String name) {
        HashMap<String,String> map = new HashMap<String,String>();
        map.put( "session_id",mUserModel.getSession_id());
        map.put( "action",""+action);
        map.put( "good_name",name );
        // sign is computed last, over session_id, action and good_name.
        map.put( "sign",SecretGenerator.getSecretKey(map));

        LogUtil.LogE("action：" + action);
        LogUtil.LogE("good_name：" + name);

        VolleyRequest.getInstance( this ).jsonPoastRequest(SaasServerUrl.POASTSEARCHGOODLOG,map,new RequestListenerInfo(this) {
            @Override
            protected void onAnalysis(JSONObject jsonObject, boolean success) {
                if (success){
                    LogUtil.LogE("jsonObject:" + jsonObject);//搜索的货物简称
                    try {
                        JsonParser parser = new JsonParser();
                        JsonElement el = parser.parse( jsonObject.toString() );
                        // The whole response is reparsed and its "data" array read as
                        // SearchResModel items; if parsing fails the stack trace is printed and
                        // searchResList keeps its previous value, which is still shown below.
                        JsonArray jsonArray = el.getAsJsonObject().getAsJsonArray( "data" );
                        Type listType = new TypeToken<ArrayList<SearchResModel>>() {
                        }.getType();
                        searchResList = VolleyRequest.getGsonInstance().fromJson( jsonArray, listType );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // On the first result after a mode reset the list view switches to
                    // searchAdapter; later results only update it with the new list and the
                    // searched name.
                    if ( -1 == tag ){
                        LogUtil.LogE( "设置listviewadapter为searchAdapter" );
                        lv_query.setAdapter( searchAdapter );
                        searchAdapter.updateListView(searchResList,name);
                        tag++;
                    }else{
                        searchAdapter.updateListView(searchResList,name);
                    }
                }
            }
        });
    }



    /**
     * 请求入/出库列表信息
     * @param action 入库：1
     *               出库：2
     */
    private void requestStoreList(final String action) {
        // The user info is read here, before any goods-name search can run, and kept in
        // mUserModel.
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        //添加post请求需要的参数
        HashMap<String,String> map = new HashMap<String,String>();
        map.put( "session_id",mUserModel.getSession_id());
        map.put( "action",action );
        // sign covers session_id and action, so it has to be the last entry put into the map.
        map.put( "sign", SecretGenerator.getSecretKey(map));

        VolleyRequest.getInstance( this ).jsonPoastRequest(SaasServerUrl.POST_GETDOCKETLIST,map,new RequestListenerInfo(this) {
            @Override
            protected void onAnalysis(JSONObject jsonObject, boolean success) {
                if (success){
                    try {
                        JsonParser parser = new JsonParser();
                        JsonElement el = parser.parse( jsonObject.toString() );
                        JsonArray jsonArray = el.getAsJsonObject().getAsJsonArray( "data" );

                        Type listType = new TypeToken<ArrayList<Docket>>() {
                        }.getType();
                        List<Docket> listData = VolleyRequest.getGsonInstance().fromJson( jsonArray, listType );

                        // An empty list turns the loading view into a no-data state; the button
                        // text and the StorageActivity title depend on action ("入库" for "1", "出库"
                        // for "2"), and finish() removes this screen after the jump.
                        if (listData.size() == 0) {
                            loadingView.setStatus(R.string.no_data, LoadingView.TYPE_WITH_BUTTON);
                            if ("1".equals(action)){
                                loadingView.setButtonText(R.string.str_torage);
                            }else if (action.equals("2")){
                                loadingView.setButtonText(R.string.str_take);
                            }
                            loadingView.setOnAddButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (action.equals("1")){
                                        startActivity(new Intent(RecordActivity.this, StorageActivity.class).putExtra( "title", "入库" ));
                                    }else if (action.equals("2")){
                                        startActivity(new Intent(RecordActivity.this, StorageActivity.class).putExtra( "title", "出库" ));
                                    }
                                    finish();
                                }
                            });
                        }else{
                            for (int i = 0; i < listData.size(); i++) {
                                // Entries are appended to list, which was handed to the adapter in
                                // initListener; notifyDataSetChanged then asks it to redraw.
                                list.add(new SearchDocket(-1,0,listData.get(i)));
                            }
                            loadingView.hide();
                            adapter.notifyDataSetChanged();
                        }
                        // The pull header and load-more footer are hidden on every outcome; the
                        // two failure paths below show the no-data state without setting a button
                        // text or listener.
                        lv_query.hideHeaderView();
                        lv_query.hideFooterView();
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingView.setStatus(R.string.no_data, LoadingView.TYPE_WITH_BUTTON);
                        lv_query.hideHeaderView();
                        lv_query.hideFooterView();
                    }
                }else{
                    loadingView.setStatus(R.string.no_data, LoadingView.TYPE_WITH_BUTTON);
                    lv_query.hideHeaderView();
                    lv_query.hideFooterView();
                }
            }
        });
    }

    @Override
    public void onDownPullRefresh() {
        // Refresh and load-more send no request; they only hide the header and footer, so the list
        // keeps its current content.
        lv_query.hideHeaderView();
        lv_query.hideFooterView();
    }

    @Override
    public void onLoadingMore() {
        lv_query.hideHeaderView();
        lv_query.hideFooterView();
    }


    /**
     * listener点击
     */
    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.iv_startsearch://搜索货物简称的
                // The trimmed box text is sent as the goods name, even when it is empty.
                requsetSearchRes(et_searchinfo.getText().toString().trim());
                break;
            default:
                break;
        }
    }


    /**
     * Collects every loaded docket whose doc_time followed by doc_no contains searchStr, keeping
     * the first match offset and the query length: for a joined string "ab12" and searchStr "12"
     * the entry is stored with start 2 and length 2.
     */
    public void searchData(String searchStr){

        // Cleared on each call so matches from an earlier query do not pile up.
        searchList.clear();

        for (int i = 0;i < list.size();i++){
            Docket docket = list.get(i).getDocket();

            String timeAndNo = docket.getDoc_time() + docket.getDoc_no();

            int start = timeAndNo.indexOf(searchStr);
            if (-1 != start){
                searchList.add(new SearchDocket(start,searchStr.length(),docket));
            }
        }
    }

    /**
     * 搜索框内容变化监听
     */
    class EditChangedListener implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // The box is reread and trimmed, so spaces alone count as empty and bring back the
            // full list; otherwise the adapter gets the rebuilt searchList.
            String searchstr = et_searchinfo.getText().toString().trim();
            if (searchstr.isEmpty()){
                adapter.updateListView(list);
            }else{
                searchData(searchstr);
                adapter.updateListView(searchList);
            }
        }
    }
}
