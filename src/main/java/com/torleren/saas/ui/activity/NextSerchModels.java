/*
 * Container activity that hides the title bar and looks up the frame in next_search_models_main
 * meant to hold fragments, adding none itself.
 */
package com.torleren.saas.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.torleren.saas.R;

/**
 * 二页面Fragment的容器
 *
 */
public class NextSerchModels extends BaseActivity {

    private FrameLayout frameLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().hideTitleBar();
        frameLayout = (FrameLayout) findViewById(R.id.frame);
    }

    @Override
    public int getLayoutId() {
        return R.layout.next_search_models_main;
    }
}
