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
     * Static and shared by every fragment: the first constructor that gets a context sets both
     * fields, and later contexts never replace them.
     */
    public static FragmentManager manager;//管理所有fragment的管理器
    public static FragmentTransaction transaction;//开始事物

    /**
     * Leaves context null. Only the context constructor touches the shared manager.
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
