/*
 * Lets the user assemble one list of CommOrProjectModel entries from two catalogues fetched from
 * the server, and returns it to the calling screen as an activity result. onCreate wires the title
 * bar's save text, looks up the views and draws the picked section empty. It then starts two
 * requests, each with a signed session map. Each response is parsed with Gson, replaces its
 * catalogue list and redraws that catalogue's section. Taps there append to pickedList after an id
 * check, taps in the picked section remove from it, and every section uses the same three-cell row
 * layout with list indices stored as view tags.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torleren.saas.R;
import com.torleren.saas.model.CommOrProjectModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.views.TitleBar;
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
 * Screen for building one list of projects and goods. Section one shows pickedList, the entries picked
 * so far; tapping one removes it. Section two shows projectList (projects) and section three shows goodsList
 * (goods), both loaded from the server. Tapping an entry there adds it to pickedList unless an entry
 * with the same id is already present. Save returns pickedList.
 */
public class SweepSubjectPickActivity extends BaseActivity implements View.OnClickListener {
    /**
     * tv_pick_title, tv_subject_title and tv_merchandise_title are shown or hidden according to
     * whether their section has entries; tv_add_subject is the one view routed to this class's
     * onClick.
     */
    private TextView tv_pick_title,tv_subject_title,tv_merchandise_title,tv_add_subject;
    /**
     * Row containers for sections one, two and three. Each is emptied with removeAllViews and
     * refilled whenever its section is redrawn.
     */
    private LinearLayout ll_sweep_subject_pick,ll_subject,ll_merchandise;
    /**
     * The result list. Only taps in sections two and three add to it, and only taps in section one
     * remove from it; it is sent back whole on save. Section-one cells carry its indices as tags,
     * so it must be redrawn after every change.
     */
    private ArrayList<CommOrProjectModel> pickedList=new ArrayList<>();
    /**
     * Catalogue behind section two. Each non-empty project response clears and refills it, and
     * that section's cell tags index into it.
     */
    private ArrayList<CommOrProjectModel> projectList=new ArrayList<>();
    /**
     * Catalogue behind section three. The goods response handles it the same way.
     */
    private ArrayList<CommOrProjectModel> goodsList=new ArrayList<>();
    /**
     * Reassigned from PrefUtil at the start of each load, so each request reads session_id from
     * the stored user at that moment.
     */
    private UserModel mUserModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right text view of the title bar acts as save. It packs whatever pickedList holds at
        // tap time into the result and closes the screen.
        getTitleBar().setTitle("添加项目").setRightTextViewRes("保存").setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // For an ArrayList, putExtra picks the Serializable overload, so every element
                // must serialize when the intent is marshalled. The caller has to read the list
                // back under the key "list1".
                intent.putExtra("list1",pickedList);
                // The result code is the literal 0, which is the value of
                // Activity.RESULT_CANCELED, so the caller's onActivityResult must accept that code
                // to read the list.
                setResult(0,intent);
                // finish runs right after setResult, so the result carries pickedList exactly as
                // it stands at this tap.
                finish();
            }
        });
        // initView must run before the two loads. Their callbacks write to the views it looks up,
        // and it also draws section one in its empty state with tv_pick_title hidden.
        initView();
        // The two requests are independent and their responses can arrive in either order. Each
        // callback touches only its own list, title and container.
        loadDataWithSubject();
        loadDataWithCommodity();
    }

    /**
     * Fetches the goods catalogue. On a non-empty answer it replaces goodsList and rebuilds
     * section three; the parameter map holds only session_id and the sign computed from it.
     */
    private void loadDataWithCommodity() {
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        // The sign is computed before "sign" is put into the map, so here it covers session_id
        // alone. A new parameter has to be put before this call to be included in the signature.
        String sign = SecretGenerator.getSecretKey(map);
        map.put("sign", sign);
        // The listener is built with this activity, and onAnalysis receives the parsed response
        // plus a flag telling whether it parsed as JSON.
        VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.GET_GOODS_LIST, map, new RequestListenerInfo(this) {
            @Override
            protected void onAnalysis(JSONObject jsonObject, boolean isJsonCorrect) {
                // When isJsonCorrect is false the callback does nothing at all. No toast is shown,
                // and the lists and views stay as they were.
                if (isJsonCorrect) {
                    // The whole response is logged before parsing, even when "data" turns out to
                    // be absent.
                    LogUtil.LogE(jsonObject.toString());
                    try {
                        // getJSONArray throws JSONException when "data" is missing or is not an
                        // array. The catch below only prints the trace, so section three stays
                        // unchanged.
                        JSONArray data = jsonObject.getJSONArray("data");
                        JsonParser parser = new JsonParser();  //创建json解析器
                        // The org.json array is turned back into text and re-parsed with Gson's
                        // JsonParser, because the Gson instance deserializes from a Gson
                        // JsonArray, not from an org.json one.
                        JsonArray jsonArray = parser.parse(data.toString()).getAsJsonArray();
                        // TypeToken keeps the element type that erasure would drop, so Gson builds
                        // CommOrProjectModel objects for the list.
                        Type listType = new TypeToken<ArrayList<CommOrProjectModel>>() {
                        }.getType();
                        // fromJson maps each element of "data" to one CommOrProjectModel. Which
                        // JSON keys fill getId and getProduct_name depends on that model's fields.
                        List<CommOrProjectModel> listData = VolleyRequest.getGsonInstance().fromJson(jsonArray, listType);
                        // An empty result only hides the title. goodsList and ll_merchandise keep
                        // whatever they held before.
                        if (listData.size()==0){
                            tv_merchandise_title.setVisibility(View.GONE);
                        }else {
                            tv_merchandise_title.setVisibility(View.VISIBLE);
                            // goodsList is refilled in place, not reassigned. The click handlers
                            // look it up by index at tap time, so they see the new entries once
                            // the section has been redrawn.
                            goodsList.clear();
                            goodsList.addAll(listData);
                            // Redrawing right after the refill keeps every section-three tag
                            // within the range of the new goodsList.
                            inflateViewCommodity();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Same flow as loadDataWithCommodity, with a different endpoint and one extra parameter, flag
     * set to "0", which is part of the signed map.
     */
    private void loadDataWithSubject() {
        mUserModel = PrefUtil.getInstance(getApplicationContext()).getUserInfo();
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", mUserModel.getSession_id());
        map.put("flag", "0");
        // session_id and flag are both in the map when the sign is computed, so both are covered
        // by it.
        String sign = SecretGenerator.getSecretKey(map);
        map.put("sign", sign);
        VolleyRequest.getInstance(this).jsonPoastRequest(SaasServerUrl.GETPROJECTADDCOMM, map, new RequestListenerInfo(this) {
            @Override
            protected void onAnalysis(JSONObject jsonObject, boolean isJsonCorrect) {
                // Same rule as the goods callback: a response that did not parse as JSON changes
                // nothing.
                if (isJsonCorrect) {
                    LogUtil.LogE(jsonObject.toString());
                    try {
                        // A missing or non-array "data" throws JSONException, which is only
                        // printed, so section two keeps its earlier content.
                        JSONArray data = jsonObject.getJSONArray("data");
                        JsonParser parser = new JsonParser();  //创建json解析器
                        JsonArray jsonArray = parser.parse(data.toString()).getAsJsonArray();
                        Type listType = new TypeToken<ArrayList<CommOrProjectModel>>() {
                        }.getType();
                        // Projects decode into the same CommOrProjectModel type as goods. That is
                        // what lets both share pickedList and the id check.
                        List<CommOrProjectModel> listData = VolleyRequest.getGsonInstance().fromJson(jsonArray, listType);
                        // An empty result only hides the title. projectList and ll_subject keep their
                        // previous contents.
                        if (listData.size()==0){
                            tv_subject_title.setVisibility(View.GONE);
                        }else {
                            tv_subject_title.setVisibility(View.VISIBLE);
                            // Clearing first means each response replaces projectList rather than
                            // appending to it.
                            projectList.clear();
                            projectList.addAll(listData);
                            // Section two is rebuilt only after projectList holds the new entries,
                            // because each cell's tag is read back as an index into it.
                            inflateViewSubject();
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Layout resource handed to the base activity. It must contain every id that initView looks
     * up; otherwise findViewById returns null and the first use of that view throws.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_sweep_subject_pick;
    }

    /**
     * Looks up the fixed views, draws section one empty and routes tv_add_subject to onClick.
     * Sections two and three are not drawn here; their callbacks draw them once data arrives.
     */
    private void initView() {

        // Each cast assumes the layout's view under that id has this type. A different widget type
        // under the same id fails with ClassCastException.
        tv_pick_title= (TextView) findViewById(R.id.tv_pick_title);
        tv_subject_title= (TextView) findViewById(R.id.tv_subject_title);
        tv_merchandise_title= (TextView) findViewById(R.id.tv_merchandise_title);
        tv_add_subject= (TextView) findViewById(R.id.tv_add_subject);
        ll_sweep_subject_pick= (LinearLayout) findViewById(R.id.ll_sweep_subject_pick);
        ll_subject= (LinearLayout) findViewById(R.id.ll_subject);
        ll_merchandise= (LinearLayout) findViewById(R.id.ll_merchandise);

        // pickedList is still empty here, so inflateViewOne adds no rows and hides tv_pick_title.
        inflateViewOne();
        // Only tv_add_subject is registered with the activity-level listener, so the switch in
        // onClick only ever sees that id from here.
        tv_add_subject.setOnClickListener(this);

    }

    //第一部分
    private void inflateViewOne() {
        // The section is rebuilt from scratch on every call, so it must be called again after each
        // change to pickedList.
        ll_sweep_subject_pick.removeAllViews();
        // rowCount is one more than the number of full rows, and the last pass handles the
        // remainder. For 7 entries rowCount is 3: rows 0 and 1 show indices 0 to 5, and row 2
        // shows index 6 alone. For 6 entries rowCount is also 3, but 6 % 3 is 0, so the last pass
        // matches no branch and only two rows appear. For 0 entries no row is added.
        int rowCount = pickedList.size() / 3 + 1;
        // The title follows the list: removing the last pick hides it again, and the first add
        // shows it.
        if (pickedList.size()<=0){
            tv_pick_title.setVisibility(View.GONE);
        }else {
            tv_pick_title.setVisibility(View.VISIBLE);
        }
        // Each pass inflates one item_sweep_subject_pick row of three cells and appends it, so
        // rows appear top to bottom in index order.
        for(int i = 0;i < rowCount;i++){
            // Every row but the last is full and holds entries i*3, i*3+1 and i*3+2. The last row
            // falls to the remainder branches below.
            if(i != rowCount-1){
                //不是最后一行，填三个Item

                View view = LayoutInflater.from(this).inflate(R.layout.item_sweep_subject_pick,null);
                // Because the row is inflated with a null parent, its root's own layout params are
                // not applied; these MATCH_PARENT by WRAP_CONTENT params set its size instead.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_sweep_subject_pick.addView(view,layoutParams);
                TextView tv_sweep_subject1= (TextView) view.findViewById(R.id.tv_sweep_subject1);
                TextView tv_sweep_subject2= (TextView) view.findViewById(R.id.tv_sweep_subject2);
                TextView tv_sweep_subject3= (TextView) view.findViewById(R.id.tv_sweep_subject3);
                // Cells show getProduct_name for every entry, since pickedList mixes projects and
                // goods of the same type.
                tv_sweep_subject1.setText(pickedList.get(i*3).getProduct_name());
                tv_sweep_subject2.setText(pickedList.get(i*3+1).getProduct_name());
                tv_sweep_subject3.setText(pickedList.get(i*3+2).getProduct_name());
                final RelativeLayout rl_sweep_subject1= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject1);
                final RelativeLayout rl_sweep_subject2= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject2);
                final RelativeLayout rl_sweep_subject3= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject3);
                // Each cell's tag is its absolute index in pickedList; row 2, for example, gets tags 6,
                // 7 and 8. The click handlers read it back with an (Integer) cast.
                rl_sweep_subject1.setTag(i*3);
                rl_sweep_subject2.setTag(i*3+1);
                rl_sweep_subject3.setTag(i*3+2);
                rl_sweep_subject1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remove(Object) is given the entry at the tagged index, so it drops the
                        // first element equal to that entry. Later entries shift left by one,
                        // which is why inflateViewOne runs at once and re-tags every cell from the
                        // new indices.
                        pickedList.remove(pickedList.get((Integer)v.getTag()));
                        inflateViewOne();
                    }
                });
                rl_sweep_subject2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickedList.remove(pickedList.get((Integer)v.getTag()));
                        inflateViewOne();
                    }
                });
                rl_sweep_subject3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickedList.remove(pickedList.get((Integer)v.getTag()));
                        inflateViewOne();
                    }
                });
            }  else if(pickedList.size()%3 == 1) {
                //如果size除以3不余数=1，填一个Item
                View view = LayoutInflater.from(this).inflate(R.layout.item_sweep_subject_pick,null);
                // Last row with one entry left over. Only the first cell is filled and tagged; the
                // other two are made INVISIBLE rather than GONE, so they keep their space and the
                // visible cell sits where the first cell of a full row does.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_sweep_subject_pick.addView(view,layoutParams);
                TextView tv_sweep_subject1= (TextView) view.findViewById(R.id.tv_sweep_subject1);
                //   list.get(i*3)这么写 是因为以第一个item为基础，左右往后推算。以此类推
                tv_sweep_subject1.setText(pickedList.get(i*3).getProduct_name());
                final RelativeLayout rl_sweep_subject1= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject1);
                // i*3 is the index of the leftover entry. For 4 entries rowCount is 2, so here i
                // is 1 and the tag is 3.
                rl_sweep_subject1.setTag(i*3);
                rl_sweep_subject1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickedList.remove(pickedList.get((Integer)v.getTag()));
                        inflateViewOne();
                    }
                });
                RelativeLayout rl_sweep_subject2= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject2);
                RelativeLayout rl_sweep_subject3= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject3);
                rl_sweep_subject2.setVisibility(View.INVISIBLE);
                rl_sweep_subject3.setVisibility(View.INVISIBLE);
            }  else if(pickedList.size()%3 == 2) {
                //如果size除以3不余数=2，填两个Item
                View view = LayoutInflater.from(this).inflate(R.layout.item_sweep_subject_pick,null);
                // Last row with two entries left over. Cells one and two show i*3 and i*3+1: for 5
                // entries i is 1, so they show indices 3 and 4 and carry those tags.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_sweep_subject_pick.addView(view,layoutParams);
                TextView tv_sweep_subject1= (TextView) view.findViewById(R.id.tv_sweep_subject1);
                TextView tv_sweep_subject2= (TextView) view.findViewById(R.id.tv_sweep_subject2);
                tv_sweep_subject1.setText(pickedList.get(i*3).getProduct_name());
                tv_sweep_subject2.setText(pickedList.get(i*3+1).getProduct_name());

                final RelativeLayout rl_sweep_subject1= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject1);
                final RelativeLayout rl_sweep_subject2= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject2);
                rl_sweep_subject1.setTag(i*3);
                rl_sweep_subject2.setTag(i*3+1);
                rl_sweep_subject1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickedList.remove(pickedList.get((Integer)v.getTag()));
                        inflateViewOne();
                    }
                });
                rl_sweep_subject2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickedList.remove(pickedList.get((Integer)v.getTag()));
                        inflateViewOne();
                    }
                });
                RelativeLayout rl_sweep_subject3= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject3);
                // Only the third cell is hidden. It keeps its space, so the two filled cells line
                // up with the columns of the full rows above.
                rl_sweep_subject3.setVisibility(View.INVISIBLE);
            }
        }
    }

    //第二部分
    private void inflateViewSubject() {
        // Section two is cleared before rebuilding, so a later response does not stack its rows
        // under the earlier ones.
        ll_subject.removeAllViews();
        // Same row arithmetic as section one, applied to projectList. For 3 projects rowCount is
        // 2: row 0 is full, and the last pass matches no remainder branch.
        int rowCount = projectList.size() / 3 + 1;
        for(int i = 0;i < rowCount;i++){
            if(i != rowCount-1){
                View view = LayoutInflater.from(this).inflate(R.layout.item_sweep_subject_pick,null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_subject.addView(view,layoutParams);
                // The shared item layout carries these delete labels. Section one never touches
                // them; sections two and three hide them.
                TextView tv_sweep_suject_delete1= (TextView) view.findViewById(R.id. tv_sweep_suject_delete1 );
                TextView tv_sweep_suject_delete2= (TextView) view.findViewById(R.id. tv_sweep_suject_delete2 );
                TextView tv_sweep_suject_delete3= (TextView) view.findViewById(R.id. tv_sweep_suject_delete3 );
                // Sections two and three reuse the section-one row layout. Their delete labels are
                // hidden because a tap here adds to pickedList instead of removing from it.
                tv_sweep_suject_delete1.setVisibility(View.INVISIBLE);
                tv_sweep_suject_delete2.setVisibility(View.INVISIBLE);
                tv_sweep_suject_delete3.setVisibility(View.INVISIBLE);
                TextView tv_sweep_subject1= (TextView) view.findViewById(R.id.tv_sweep_subject1);
                TextView tv_sweep_subject2= (TextView) view.findViewById(R.id.tv_sweep_subject2);
                TextView tv_sweep_subject3= (TextView) view.findViewById(R.id.tv_sweep_subject3);
                // Indices i*3 to i*3+2 are always below projectList.size() here, because a
                // non-last row i satisfies i < size / 3.
                tv_sweep_subject1.setText(projectList.get(i*3).getProduct_name());
                tv_sweep_subject2.setText(projectList.get(i*3+1).getProduct_name());
                tv_sweep_subject3.setText(projectList.get(i*3+2).getProduct_name());
                // These tags index projectList, not pickedList, even though the layout and tag
                // scheme are the same as in section one.
                final RelativeLayout rl_sweep_subject1= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject1);
                final RelativeLayout rl_sweep_subject2= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject2);
                final RelativeLayout rl_sweep_subject3= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject3);
                rl_sweep_subject1.setTag(i*3);
                rl_sweep_subject2.setTag(i*3+1);
                rl_sweep_subject3.setTag(i*3+2);
                rl_sweep_subject1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The duplicate check compares getId() against every entry in pickedList,
                        // whichever source it came from. An id can therefore be picked only once
                        // across projects and goods together.
                        boolean isbeing=false;
                        for (CommOrProjectModel project : pickedList) {
                            // The tapped project is looked up again through the tag on every pass.
                            // isbeing only ever goes from false to true, so one match anywhere in
                            // pickedList is enough to refuse the add.
                            if (project.getId().equals(projectList.get((Integer)v.getTag()).getId())){
                                isbeing=true;
                            }
                        }
                        // A duplicate only shows a short toast; pickedList and section one stay as
                        // they are.
                        if (isbeing){
                            ToastUtil.showShortToast(SweepSubjectPickActivity.this,"该项目已添加");
                        }else {
                            // Adds the same instance held in projectList, not a copy. It stays in pickedList
                            // even after projectList is cleared and refilled by a later response.
                            pickedList.add(projectList.get((Integer)v.getTag()));
                            // Only section one is redrawn, since a pick leaves projectList unchanged.
                            inflateViewOne();
                        }

                    }
                });
                rl_sweep_subject2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isbeing=false;
                        for (CommOrProjectModel project : pickedList) {
                            // Same check as the first cell, using this cell's tag i*3+1.
                            if (project.getId().equals(projectList.get((Integer)v.getTag()).getId())){
                                isbeing=true;
                            }
                        }
                        if (isbeing){
                            ToastUtil.showShortToast(SweepSubjectPickActivity.this,"该项目已添加");
                        }else {
                            pickedList.add(projectList.get((Integer)v.getTag()));
                            inflateViewOne();
                        }
                    }
                });
                rl_sweep_subject3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isbeing=false;
                        for (CommOrProjectModel project : pickedList) {
                            // Third cell of a full row, tag i*3+2; in row 1 that is index 5.
                            if (project.getId().equals(projectList.get((Integer)v.getTag()).getId())){
                                isbeing=true;
                            }
                        }
                        if (isbeing){
                            ToastUtil.showShortToast(SweepSubjectPickActivity.this,"该项目已添加");
                        }else {
                            pickedList.add(projectList.get((Integer)v.getTag()));
                            inflateViewOne();
                        }
                    }
                });
            }  else if(projectList.size()%3 == 1) {
                // Last row of section two with one project left. Its tag i*3 equals
                // projectList.size() - 1: for 4 projects that is 3.
                View view = LayoutInflater.from(this).inflate(R.layout.item_sweep_subject_pick,null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_subject.addView(view,layoutParams);
                TextView tv_sweep_subject1= (TextView) view.findViewById(R.id.tv_sweep_subject1);
                tv_sweep_subject1.setText(projectList.get(i*3).getProduct_name());
                TextView tv_sweep_suject_delete1= (TextView) view.findViewById(R.id.tv_sweep_suject_delete1);
                // Only the first delete label is hidden here. Cells two and three are made
                // INVISIBLE as a whole below, which hides their labels with them.
                tv_sweep_suject_delete1.setVisibility(View.INVISIBLE);
                final RelativeLayout rl_sweep_subject1= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject1);
                rl_sweep_subject1.setTag(i*3);
                rl_sweep_subject1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean isbeing=false;
                        for (CommOrProjectModel project : pickedList) {
                            if (project.getId().equals(projectList.get((Integer)v.getTag()).getId())){
                                isbeing=true;
                            }
                        }
                        if (isbeing){
                            ToastUtil.showShortToast(SweepSubjectPickActivity.this,"该项目已添加");
                        }else {
                            pickedList.add(projectList.get((Integer)v.getTag()));
                            inflateViewOne();
                        }
                    }
                });
                RelativeLayout rl_sweep_subject2= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject2);
                RelativeLayout rl_sweep_subject3= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject3);
                rl_sweep_subject2.setVisibility(View.INVISIBLE);
                rl_sweep_subject3.setVisibility(View.INVISIBLE);
            }  else if(projectList.size()%3 == 2) {
                //如果size除以3不余数=2，填两个Item
                View view = LayoutInflater.from(this).inflate(R.layout.item_sweep_subject_pick,null);
                // Two projects left over. For 8 projects rowCount is 3, rows 0 and 1 cover indices
                // 0 to 5, and this row shows 6 and 7.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_subject.addView(view,layoutParams);
                TextView tv_sweep_subject1= (TextView) view.findViewById(R.id.tv_sweep_subject1);
                TextView tv_sweep_subject2= (TextView) view.findViewById(R.id.tv_sweep_subject2);
                tv_sweep_subject1.setText(projectList.get(i*3).getProduct_name());
                tv_sweep_subject2.setText(projectList.get(i*3+1).getProduct_name());
                TextView tv_sweep_suject_delete1= (TextView) view.findViewById(R.id. tv_sweep_suject_delete1 );
                TextView tv_sweep_suject_delete2= (TextView) view.findViewById(R.id. tv_sweep_suject_delete2 );
                // The third cell's delete label is not touched, because the whole third cell is
                // hidden just below.
                tv_sweep_suject_delete1.setVisibility(View.INVISIBLE);
                tv_sweep_suject_delete2.setVisibility(View.INVISIBLE);
                final RelativeLayout rl_sweep_subject1= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject1);
                final RelativeLayout rl_sweep_subject2= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject2);
                rl_sweep_subject1.setTag(i*3);
                rl_sweep_subject2.setTag(i*3+1);
                rl_sweep_subject1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isbeing=false;
                        for (CommOrProjectModel project : pickedList) {
                            if (project.getId().equals(projectList.get((Integer)v.getTag()).getId())){
                                isbeing=true;
                            }
                        }
                        if (isbeing){
                            ToastUtil.showShortToast(SweepSubjectPickActivity.this,"该项目已添加");
                        }else {
                            pickedList.add(projectList.get((Integer)v.getTag()));
                            inflateViewOne();
                        }
                    }
                });
                rl_sweep_subject2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isbeing=false;
                        for (CommOrProjectModel project : pickedList) {
                            if (project.getId().equals(projectList.get((Integer)v.getTag()).getId())){
                                isbeing=true;
                            }
                        }
                        if (isbeing){
                            ToastUtil.showShortToast(SweepSubjectPickActivity.this,"该项目已添加");
                        }else {
                            pickedList.add(projectList.get((Integer)v.getTag()));
                            inflateViewOne();
                        }
                    }
                });
                RelativeLayout rl_sweep_subject3= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject3);
                rl_sweep_subject3.setVisibility(View.INVISIBLE);
            }
        }

    }
    //第三部分
    private void inflateViewCommodity() {
        // Section three repeats section two, using goodsList and ll_merchandise in place of
        // projectList and ll_subject; apart from those, only the duplicate toast text differs.
        ll_merchandise.removeAllViews();
        // For 2 goods rowCount is 1, so the single pass is the last row. It takes the two-entry
        // branch and shows indices 0 and 1.
        int rowCount = goodsList.size() / 3 + 1;
        for(int i = 0;i < rowCount;i++){
            if(i != rowCount-1){
                View view = LayoutInflater.from(this).inflate(R.layout.item_sweep_subject_pick,null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_merchandise.addView(view,layoutParams);
                TextView tv_sweep_subject1= (TextView) view.findViewById(R.id.tv_sweep_subject1);
                TextView tv_sweep_subject2= (TextView) view.findViewById(R.id.tv_sweep_subject2);
                TextView tv_sweep_subject3= (TextView) view.findViewById(R.id.tv_sweep_subject3);
                // Text is read from goodsList when the row is drawn. The handlers read goodsList
                // again at tap time through the cell's tag.
                tv_sweep_subject1.setText(goodsList.get(i*3).getProduct_name());
                tv_sweep_subject2.setText(goodsList.get(i*3+1).getProduct_name());
                tv_sweep_subject3.setText(goodsList.get(i*3+2).getProduct_name());
                TextView tv_sweep_suject_delete1= (TextView) view.findViewById(R.id. tv_sweep_suject_delete1 );
                TextView tv_sweep_suject_delete2= (TextView) view.findViewById(R.id. tv_sweep_suject_delete2 );
                TextView tv_sweep_suject_delete3= (TextView) view.findViewById(R.id. tv_sweep_suject_delete3 );
                tv_sweep_suject_delete1.setVisibility(View.INVISIBLE);
                tv_sweep_suject_delete2.setVisibility(View.INVISIBLE);
                tv_sweep_suject_delete3.setVisibility(View.INVISIBLE);
                final RelativeLayout rl_sweep_subject1= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject1);
                final RelativeLayout rl_sweep_subject2= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject2);
                final RelativeLayout rl_sweep_subject3= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject3);
                rl_sweep_subject1.setTag(i*3);
                rl_sweep_subject2.setTag(i*3+1);
                rl_sweep_subject3.setTag(i*3+2);
                // Each goods cell runs the same id scan over pickedList before adding. It reads
                // goodsList by its tag at tap time.
                rl_sweep_subject1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isbeing=false;
                        for (CommOrProjectModel project : pickedList) {
                            // Goods are checked against all of pickedList too, so a goods entry whose
                            // id matches an already picked project is refused.
                            if (project.getId().equals(goodsList.get((Integer)v.getTag()).getId())){
                                isbeing=true;
                            }
                        }
                        if (isbeing){
                            ToastUtil.showShortToast(SweepSubjectPickActivity.this,"该商品已添加");
                        }else {
                            // The new entry is appended at the end of pickedList, so after the
                            // redraw it appears as the last cell of section one.
                            pickedList.add(goodsList.get((Integer)v.getTag()));
                            inflateViewOne();
                        }
                    }
                });
                rl_sweep_subject2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isbeing=false;
                        for (CommOrProjectModel project : pickedList) {
                            if (project.getId().equals(goodsList.get((Integer)v.getTag()).getId())){
                                isbeing=true;
                            }
                        }
                        if (isbeing){
                            ToastUtil.showShortToast(SweepSubjectPickActivity.this,"该商品已添加");
                        }else {
                            pickedList.add(goodsList.get((Integer)v.getTag()));
                            inflateViewOne();
                        }
                    }
                });
                rl_sweep_subject3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isbeing=false;
                        for (CommOrProjectModel project : pickedList) {
                            if (project.getId().equals(goodsList.get((Integer)v.getTag()).getId())){
                                isbeing=true;
                            }
                        }
                        if (isbeing){
                            ToastUtil.showShortToast(SweepSubjectPickActivity.this,"该商品已添加");
                        }else {
                            pickedList.add(goodsList.get((Integer)v.getTag()));
                            inflateViewOne();
                        }
                    }
                });
            }  else if(goodsList.size()%3 == 1) {
                // One leftover goods entry. With a single good in total, rowCount is 1, this is
                // the only row and its tag is 0.
                View view = LayoutInflater.from(this).inflate(R.layout.item_sweep_subject_pick,null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_merchandise.addView(view,layoutParams);
                TextView tv_sweep_subject1= (TextView) view.findViewById(R.id.tv_sweep_subject1);
                tv_sweep_subject1.setText(goodsList.get(i*3).getProduct_name());
                TextView tv_sweep_suject_delete1= (TextView) view.findViewById(R.id.tv_sweep_suject_delete1);
                tv_sweep_suject_delete1.setVisibility(View.INVISIBLE);
                final RelativeLayout rl_sweep_subject1= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject1);
                rl_sweep_subject1.setTag(i*3);
                rl_sweep_subject1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean isbeing=false;
                        for (CommOrProjectModel project : pickedList) {
                            if (project.getId().equals(goodsList.get((Integer)v.getTag()).getId())){
                                isbeing=true;
                            }
                        }
                        if (isbeing){
                            ToastUtil.showShortToast(SweepSubjectPickActivity.this,"该商品已添加");
                        }else {
                            pickedList.add(goodsList.get((Integer)v.getTag()));
                            inflateViewOne();
                        }
                    }
                });
                RelativeLayout rl_sweep_subject2= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject2);
                RelativeLayout rl_sweep_subject3= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject3);
                rl_sweep_subject2.setVisibility(View.INVISIBLE);
                rl_sweep_subject3.setVisibility(View.INVISIBLE);
            }  else if(goodsList.size()%3 == 2) {
                //如果size除以3不余数=2，填两个Item
                View view = LayoutInflater.from(this).inflate(R.layout.item_sweep_subject_pick,null);
                // Two leftover goods entries. Cells one and two carry tags i*3 and i*3+1, and the
                // third cell is hidden below.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_merchandise.addView(view,layoutParams);
                TextView tv_sweep_subject1= (TextView) view.findViewById(R.id.tv_sweep_subject1);
                TextView tv_sweep_subject2= (TextView) view.findViewById(R.id.tv_sweep_subject2);
                tv_sweep_subject1.setText(goodsList.get(i*3).getProduct_name());
                tv_sweep_subject2.setText(goodsList.get(i*3+1).getProduct_name());
                TextView tv_sweep_suject_delete1= (TextView) view.findViewById(R.id. tv_sweep_suject_delete1 );
                TextView tv_sweep_suject_delete2= (TextView) view.findViewById(R.id. tv_sweep_suject_delete2 );
                tv_sweep_suject_delete1.setVisibility(View.INVISIBLE);
                tv_sweep_suject_delete2.setVisibility(View.INVISIBLE);
                final RelativeLayout rl_sweep_subject1= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject1);
                final RelativeLayout rl_sweep_subject2= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject2);
                rl_sweep_subject1.setTag(i*3);
                rl_sweep_subject2.setTag(i*3+1);
                rl_sweep_subject1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isbeing=false;
                        for (CommOrProjectModel project : pickedList) {
                            if (project.getId().equals(goodsList.get((Integer)v.getTag()).getId())){
                                isbeing=true;
                            }
                        }
                        if (isbeing){
                            ToastUtil.showShortToast(SweepSubjectPickActivity.this,"该商品已添加");
                        }else {
                            pickedList.add(goodsList.get((Integer)v.getTag()));
                            inflateViewOne();
                        }
                    }
                });
                rl_sweep_subject2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isbeing=false;
                        for (CommOrProjectModel project : pickedList) {
                            if (project.getId().equals(goodsList.get((Integer)v.getTag()).getId())){
                                isbeing=true;
                            }
                        }
                        if (isbeing){
                            ToastUtil.showShortToast(SweepSubjectPickActivity.this,"该商品已添加");
                        }else {
                            pickedList.add(goodsList.get((Integer) v.getTag()));
                            inflateViewOne();
                        }
                    }
                });
                RelativeLayout rl_sweep_subject3= (RelativeLayout) view.findViewById(R.id.rl_sweep_subject3);
                rl_sweep_subject3.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Activity-level click listener. In the wiring shown, tv_add_subject is the only view that
     * reaches it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping tv_add_subject only shows a short toast. It does not change pickedList or
            // any section.
            case R.id.tv_add_subject:
                //添加项目
                Toast.makeText(this,".......",Toast.LENGTH_SHORT).show();
                break;
            // Any other id is ignored.
            default:
                break;
        }

    }
}
