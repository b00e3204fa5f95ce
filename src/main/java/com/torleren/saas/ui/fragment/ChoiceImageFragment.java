/*
 * Lets the user pick one of 16 icons from a grid and returns the choice to the previous screen.
 * item holds the selected index. A tap on another cell restores the old cell's look, highlights
 * the tapped cell, stores its index and calls onBack. onBack returns result code 101 with that
 * index plus the projectName and projectMoney extras copied from the activity's own intent, then
 * finishes the activity. A tap on the already selected cell does nothing.
 */
package com.torleren.saas.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.torleren.saas.R;
import com.torleren.saas.ui.adapter.ChoiceImageAdapter;
import com.torleren.saas.ui.views.DragGridView;
import com.torleren.saas.utils.LogUtil;

import java.util.ArrayList;

/**
 * 选择图标
 * --------------------------
 * Context
 * item
 * --------------------------
 */
@SuppressLint("ValidFragment")
public class ChoiceImageFragment extends BaseFragment {
    private DragGridView dragGridView;
    private LinearLayout ll_la;
    private RadioGroup rg_project;
    /**
     * Indices 0 to 15, one per icon cell.
     */
    private ArrayList<Integer> list = new ArrayList<>();
    private Context mContext;
    /**
     * Index of the selected cell; it is passed to the adapter and sent back in the result.
     */
    private int item;
    private View v;

    /**
     * Leaves mContext null and item 0; only the two-argument constructor sets them.
     */
    public ChoiceImageFragment() {
    }

    public ChoiceImageFragment(Context context, int item) {
        super(context);
        this.mContext = context;
        this.item = item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled in onCreate, which runs once per fragment instance, so later onStart calls do not
        // add the indices again.
        for (int i = 0; i < 16; i++) {
            list.add(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fg_choiceimage, container, false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        dragGridView = (DragGridView) v.findViewById(R.id.dragGridView);
        //初始化监听
        initListener();
    }

    /**
     * A new adapter, built with the current item, is set on every start.
     */
    private void initListener() {
        //普通样式，GridView
        dragGridView.setAdapter(new ChoiceImageAdapter(mContext, list, item));
        //item点击监听

        dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.LogE("点击item：" + position);
                if (item == position) {
                    //只有和上一次item不一样才进行点击操作
                } else {
                    //首先将之前位置的背景设为原来的背景
                    // The earlier cell is a child only while it is on screen.
                    View previousCell = dragGridView.getChildAt(item - dragGridView.getFirstVisiblePosition());
                    // getChildAt takes an index among the visible children: with item 10 and first
                    // visible position 4, the old cell is child 6.
                    if (previousCell != null) {
                        ImageView iv_resources = (ImageView) previousCell.findViewById(R.id.iv_resources);
                        ImageView money_end = (ImageView) previousCell.findViewById(R.id.money_end);
                        ImageView iv_resources_yellow = (ImageView) previousCell.findViewById(R.id.iv_resources_yellow);
                        previousCell.setBackground(getResources().getDrawable(R.drawable.gridviewback));
                        money_end.setVisibility(View.INVISIBLE);
                        iv_resources.setVisibility(View.VISIBLE);
                        iv_resources_yellow.setVisibility(View.GONE);
                    }
                    //再去设置现在的item的背景
                    view.setBackground(getResources().getDrawable(R.drawable.gridviewback_end));
                    // The tapped cell takes the selected background and icons, the reverse of what
                    // was just undone on the old cell.
                    ImageView end = (ImageView) view.findViewById(R.id.money_end);
                    ImageView resource = (ImageView) view.findViewById(R.id.iv_resources);
                    resource.setVisibility(View.GONE);
                    ImageView iv_resources_yellow = (ImageView) view.findViewById(R.id.iv_resources_yellow);
                    end.setVisibility(View.VISIBLE);
                    iv_resources_yellow.setVisibility(View.VISIBLE);
                    // The yellow icon's drawable level is set to the cell index, 0 to 15.
                    iv_resources_yellow.getDrawable().setLevel(position);
                    // Updated before onBack so the result carries the new index.
                    item = position;
                    //返回信息到主界面，并且销毁本fragemnt
                    onBack();
                }
            }
        });
    }

    /**
     * Needs the fragment attached to an activity. setResult runs before finish so that the caller
     * receives code 101 with the bundle.
     */
    public void onBack() {
        //从上一个界面获取数据
        Intent intent = getActivity().getIntent();
        String projectName = intent.getStringExtra("projectName");
        String projectMoney = intent.getStringExtra("projectMoney");

        Intent resultIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("projectName", projectName);
        mBundle.putString("projectMoney", projectMoney);
        mBundle.putInt("item", item);
        resultIntent.putExtras(mBundle);
        // 设置结果，并进行传送
        getActivity().setResult(101, resultIntent);
        getActivity().finish();
    }

}
