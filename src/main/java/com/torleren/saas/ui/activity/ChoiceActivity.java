/*
 * Hosts one fragment in basics_fragment, picked from the launching intent, but only when a
 * non-empty title extra is present. With type 1 it shows ChoiceImageFragment for the item extra;
 * any other type, including a missing one read as -1, shows AddStockFragment with the Docket model
 * and the isAddProduct flag. type and item are public and static, so their values outlast this
 * instance.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.torleren.saas.R;
import com.torleren.saas.model.Docket;
import com.torleren.saas.ui.fragment.AddStockFragment;
import com.torleren.saas.ui.fragment.ChoiceImageFragment;
import com.torleren.saas.utils.LogUtil;

public class ChoiceActivity extends BaseActivity {
    private RelativeLayout basics_fragment;
    public static int item;
    public static int type;//1标识选择图标的菜单
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        if (title != null && !"".equals(title)) {//标题
            getTitleBar().setTitle(title);
            type = intent.getIntExtra("type", -1);
            if (type == 1) {
                LogUtil.LogE("进入选择图标界面");
                item = intent.getIntExtra("item", -1);
                addFragment(R.id.basics_fragment, new ChoiceImageFragment(this, item), "ChoiceImageFragment");
            } else {
                Docket model = (Docket) intent.getSerializableExtra("model");
                // isAddProduct defaults to true when the extra is missing.
                boolean isAddProduct = intent.getBooleanExtra("isAddProduct", true);
                addFragment(R.id.basics_fragment, new AddStockFragment(this, model, isAddProduct), "AddStockFragment");
            }

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_basics;
    }

    @Override
    public void onBackPressed() {
        if (type == 1) {
            ChoiceImageFragment fragment = (ChoiceImageFragment) getFragmentManager().findFragmentByTag("ChoiceImageFragment");
            // The fragment is told about back before the default handling finishes the activity.
            fragment.onBack();
        }
        super.onBackPressed();

    }
}
