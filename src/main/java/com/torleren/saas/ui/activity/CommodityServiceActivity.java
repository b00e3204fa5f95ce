/*
 * Hosts either a ProjectServiceFragment or a VipFragment in basics_fragment, chosen from the
 * intent's type and title extras; without a non-empty title nothing is added. Types 2 and 4 pass
 * the CommOrProjectModel from the "bundle" extra for editing, and other set types open the
 * fragment without one. A missing type (-1) opens VipFragment, built from the VIPmodel extra when
 * present, or else from the objData list, price_total, car_no and doc_no. Activity results with
 * result code 101 are forwarded to the ProjectServiceFragment found by its tag.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.torleren.saas.R;
import com.torleren.saas.model.CommOrProjectModel;
import com.torleren.saas.model.SweepOrderModel;
import com.torleren.saas.ui.fragment.ProjectServiceFragment;
import com.torleren.saas.ui.fragment.VipFragment;

import java.util.ArrayList;

/**
 * 商品/服务切换界面
 */
public class CommodityServiceActivity extends BaseActivity {
    private RelativeLayout basics_fragment;
    //0:商品，1：服务，2：商品编辑，3：VIP升级卡,4.项目编辑
    public static final int RESLTCHOICE = 5;//5:项目（添加或编辑）页面选择服务人员
    /**
     * Public and static, so it keeps the last opened screen's type; it is set from the intent on
     * each creation, and is -1 when the extra is missing.
     */
    public static int type;
    private String title;
    private SweepOrderModel.DataEntity model;
    private CommOrProjectModel project;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        type = intent.getIntExtra("type", -1);
        basics_fragment = (RelativeLayout) findViewById(R.id.basics_fragment);
        if (title != null && !"".equals(title)) {//标题
            getTitleBar().setTitle(title);
            if (type != -1) {
                if (type == 2 || type == 4) {//项目、商品编辑
                    // Types 2 and 4 expect a "bundle" extra holding a serialized "project".
                    Bundle bundle = intent.getBundleExtra("bundle");
                    project = (CommOrProjectModel) bundle.getSerializable("project");
                    addFragment(R.id.basics_fragment, new ProjectServiceFragment(this, type, project), "ProjectServiceFragment");
                } else {
                    addFragment(R.id.basics_fragment, new ProjectServiceFragment(this, type), "ProjectServiceFragment");
                }
            } else {
                model = (SweepOrderModel.DataEntity) intent.getSerializableExtra("VIPmodel");
                if (model != null) {
                    addFragment(R.id.basics_fragment, new VipFragment(this, model), "VipFragment");
                } else {
                    ArrayList<CommOrProjectModel> objData = (ArrayList<CommOrProjectModel>) intent.getSerializableExtra("objData");
                    String price_total = intent.getStringExtra("price_total");
                    String car_no = intent.getStringExtra("car_no");
                    String doc_no = intent.getStringExtra("doc_no");
                    addFragment(R.id.basics_fragment, new VipFragment(this, price_total, car_no, doc_no, objData), "VipFragment");
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode, so any started activity that returns 101
        // reaches the project fragment's onResult.
        switch (resultCode) {
            case 101:
                ProjectServiceFragment projectServiceFragment = (ProjectServiceFragment) getFragmentManager().findFragmentByTag("ProjectServiceFragment");
                projectServiceFragment.onResult(data);
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_basics;
    }
}
