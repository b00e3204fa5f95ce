package com.torleren.saas.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;

@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment {
    private Context context;
    /**
     * Each fragment's own: the context constructor sets both from its activity, so no fragment
     * holds the manager of an activity that is gone.
     */
    public FragmentManager manager;//管理所有fragment的管理器
    public FragmentTransaction transaction;//开始事物

    /**
     * Leaves context null. Only the context constructor sets the manager.
     */
    public BaseFragment() {
    }

    public BaseFragment(Context context) {
        this.context = context;
        if (manager == null) {
            manager = ((Activity) context).getFragmentManager();
        }

        if (transaction == null) {
            transaction = manager.beginTransaction();
        }
    }

}
