/*
 * Shows a screen titled from the launching intent whose body, for type 1 only, is a
 * BillInfoFragment built from a DetailedModel taken from that intent.
 */
package com.torleren.saas.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torleren.saas.R;
import com.torleren.saas.model.DetailedModel;
import com.torleren.saas.ui.fragment.BillInfoFragment;

public class BillInfoActivity extends BaseActivity {

    private DetailedModel model;
    private int Type;
    private String title;
    @Override protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); initView(); }
    private void initView()
    {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        Type = intent.getIntExtra("type",-1);
        getTitleBar().setTitle(title);

        // Only type 1 adds the fragment; any other type, including the -1 default for a missing
        // extra, leaves the container empty under the title.
        if(1 == Type)
        {
            model = (DetailedModel) intent.getSerializableExtra("model");
            addFragment(R.id.basics_fragment,
                    new BillInfoFragment(this, R.id.basics_fragment, model),
                    "BillInfoFragment");
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.ac_basics;
    }
}
