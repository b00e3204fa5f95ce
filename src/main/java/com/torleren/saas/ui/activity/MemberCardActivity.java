/*
 * Shows the shop's member cards in a list that can be narrowed by part of a member's mobile
 * number. onCreate wires the views, then loadData either takes the list from PrefUtil or, when
 * that gives null, posts a signed session request and stores the reply. Each card is wrapped as a
 * UserVipInfo and handed to UserVipAdapter through updateListView. The title bar's add icon opens
 * MemberCardAddNewActivity for a result, and a result of REQUSET_STATE runs loadData again.
 * Pull-to-refresh and load-more only hide the list's header and footer.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torleren.saas.R;
import com.torleren.saas.SaasApplication;
import com.torleren.saas.model.MemberCardModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.adapter.UserVipAdapter;
import com.torleren.saas.ui.views.LoadingView;
import com.torleren.saas.ui.views.TitleBar;
import com.torleren.saas.ui.views.pulltorefresh.LoadMoreListView;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MemberCardActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.OnRefreshListener {
    /**
     * Request code for MemberCardAddNewActivity; onActivityResult reloads only when this code
     * comes back together with REQUSET_STATE.
     */
    private final int REQUSET = 1;
    /**
     * Public because MemberCardAddNewActivity passes it to setResult after a card is added.
     */
    public static final int REQUSET_STATE = 101;
    private LoadMoreListView lv_query;
    private UserVipAdapter mAdapter;
    /**
     * Full, unfiltered list. Search results are built as new lists and never stored here, so
     * clearing the search can show this list again.
     */
    private ArrayList<MemberCardActivity.UserVipInfo> mListUsers = new ArrayList();
    private LoadingView mLoadingView;
    private ImageView iv_add_member_card;
    private LinearLayout ll_member_card_none;
    private LinearLayout ll_searchres;
    private EditText et_searchinfo;
    private LinearLayout ll_search;
    private LinearLayout iv_startsearch;

    public MemberCardActivity() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getTitleBar().setTitle("会员卡").setRightImageViewRes(R.drawable.add_prject).setOnClickListener(TitleBar.TITLEBAR_RIGHT_IMAGEVIEW, new View.OnClickListener() {
            public void onClick(View v) {
                MemberCardActivity.this.startActivityForResult(new Intent(MemberCardActivity.this, MemberCardAddNewActivity.class), REQUSET);
            }
        });
        // initView must run first because initListener uses lv_query and et_searchinfo.
        // initListener must run before loadData because the cached branch of loadData calls
        // mAdapter.updateListView.
        this.initView();
        this.initListener();
        this.loadData();
    }

    private void initView() {
        this.mLoadingView = this.getLoadingView();
        // The loading view stays up until loadData hides it.
        this.mLoadingView.show();
        this.ll_searchres = (LinearLayout) this.findViewById(R.id.ll_searchres);
        this.et_searchinfo = (EditText) this.findViewById(R.id.et_searchinfo);
        this.lv_query = (LoadMoreListView) this.findViewById(R.id.lv_query);
        this.ll_member_card_none = (LinearLayout) this.findViewById(R.id.ll_member_card_none);
        this.iv_add_member_card = (ImageView) this.findViewById(R.id.iv_add_member_card);
        ll_searchres.setVisibility(View.VISIBLE);
        this.et_searchinfo.setHint("请输入会员手机号");
        ll_member_card_none.setVisibility(View.GONE);
    }

    private void initListener() {
        // The adapter starts with the empty initial list; loadData later assigns another list to
        // mListUsers and passes it in with updateListView.
        this.mAdapter = new UserVipAdapter(this, this.mListUsers);
        this.lv_query.setOnRefreshListener(this);
        this.lv_query.setAdapter(this.mAdapter);
        this.iv_add_member_card.setOnClickListener(this);
        this.et_searchinfo.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Runs on every edit. Text that trims to empty shows the whole list again, and
            // anything else shows a fresh filtered list, so filtering always starts from
            // mListUsers rather than from the last result.
            public void afterTextChanged(Editable editable) {
                String searchstr = MemberCardActivity.this.et_searchinfo.getText().toString().trim();
                LogUtil.LogE("搜索内容改变");
                if (searchstr.isEmpty()) {
                    MemberCardActivity.this.mAdapter.updateListView(MemberCardActivity.this.mListUsers);
                } else {
                    MemberCardActivity.this.mAdapter.updateListView(MemberCardActivity.this.searchData(searchstr));
                }

            }
        });
    }

    /**
     * Keeps, in order, each card whose mobile contains searchstr and tags it with where the first
     * match lies. indexOf finds only the first occurrence: searching "1" in "13800001234" gives
     * start 0 and tag "0,1", although a 1 also sits at index 7. No match yields an empty list.
     */
    private ArrayList<MemberCardActivity.UserVipInfo> searchData(String searchstr) {
        ArrayList<MemberCardActivity.UserVipInfo> newList = new ArrayList();
        if (this.mListUsers != null) {
            for (int i = 0; i < this.mListUsers.size(); ++i) {
                MemberCardModel.DataEntity model = mListUsers.get(i).model;
                String phone = model.getMobile();
                int start = phone.indexOf(searchstr);
                if (-1 != start) {
                    // The tag is the start and end index joined by a comma: mobile "13800001234"
                    // searched for "1234" starts at 7 and ends at 11, giving "7,11".
                    newList.add(new MemberCardActivity.UserVipInfo("" + start + "," + (start + searchstr.length()), model));
                }
            }
        }

        return newList;
    }

    /**
     * Takes one of two paths. A non-null list from PrefUtil is shown at once, even if it is empty.
     * A null one triggers GET_ALL_CARDS with session_id and a sign computed over that map, and the
     * reply fills a fresh mListUsers.
     */
    private void loadData() {
        mListUsers = PrefUtil.getInstance(this).getVipUsersInfo();
        if (mListUsers == null) {
            mListUsers = new ArrayList();
            HashMap<String, String> map = new HashMap();
            map.put("session_id", SaasApplication.USERMODEL.getSession_id());
            // The sign is computed before it is put into the map, so it covers only session_id.
            String sign = SecretGenerator.getSecretKey(map);
            map.put("sign", sign);
            VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.GET_ALL_CARDS, map, new RequestListenerInfo<JSONObject>(this) {
                protected void onAnalysis(JSONObject jsonObject, boolean isSuccess) {
                    if (isSuccess) {
                        MemberCardModel model = VolleyRequest.getGsonInstance().fromJson(jsonObject.toString(), MemberCardModel.class);
                        ArrayList<MemberCardModel.DataEntity> cardList = (ArrayList<MemberCardModel.DataEntity>) model.getData();
                        // An empty data list shows the "none" panel; otherwise each card is
                        // wrapped with an empty tag, marking it as an unfiltered row.
                        if (cardList.size() == 0) {
                            ll_member_card_none.setVisibility(View.VISIBLE);
                        } else {
                            ll_member_card_none.setVisibility(View.GONE);
                            for (int i = 0; i < cardList.size(); i++) {
                                mListUsers.add(new UserVipInfo("", cardList.get(i)));
                            }
                        }
                        MemberCardActivity.this.mAdapter.updateListView(MemberCardActivity.this.mListUsers);
                        MemberCardActivity.this.mLoadingView.hide();
                        // Only a list the server gave is stored; after a failure the next visit asks again.
                        PrefUtil.getInstance(MemberCardActivity.this).saveVipUserInfo(MemberCardActivity.this.mListUsers);
                    }
                }
            });
        } else {
            LogUtil.LogE("会员本地数据请求：" + mListUsers.toString());
            // A cached empty list also counts as "no cards" and is not fetched again.
            if (mListUsers.size() == 0) {
                ll_member_card_none.setVisibility(View.VISIBLE);
                MemberCardActivity.this.mLoadingView.hide();
            } else {
                ll_member_card_none.setVisibility(View.GONE);
                mAdapter.updateListView(mListUsers);
                MemberCardActivity.this.mLoadingView.hide();
            }
        }

    }

    public int getLayoutId() {
        return R.layout.activity_record;
    }

    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Both refresh gestures just close the header and footer; no data is reloaded from here.
     */
    public void onDownPullRefresh() {
        this.lv_query.hideHeaderView();
        this.lv_query.hideFooterView();
    }

    public void onLoadingMore() {
        this.lv_query.hideHeaderView();
        this.lv_query.hideFooterView();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other request code or result leaves the list as it is.
        if (requestCode == REQUSET && resultCode == REQUSET_STATE) {
            this.loadData();
        }

    }

    /**
     * Pairs a card with its tag: empty for a row from the full list, and the "start,end" of the
     * matched mobile digits for a search result. As an inner class, each instance also holds its
     * activity.
     */
    public class UserVipInfo {
        public String tag;
        public MemberCardModel.DataEntity model;

        public UserVipInfo(String tag, MemberCardModel.DataEntity model) {
            this.tag = tag;
            this.model = model;
        }

        @Override
        public String toString() {
            // Used when loadData logs the cached list, which prints each entry through this.
            return "UserVipInfo{" +
                    "tag='" + tag + '\'' +
                    ", model=" + model +
                    '}';
        }
    }
}
