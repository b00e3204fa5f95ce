/*
 * Base for screens: onCreate builds a shared frame, inflates the subclass's layout into its
 * content area, creates the title bar and adds the activity to SaasApplication.ac_list until
 * onDestroy removes it. Subclasses must call super.onCreate first, since getTitleBar and
 * getLoadingView depend on the views it sets up.
 */
package com.torleren.saas.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torleren.saas.R;
import com.torleren.saas.SaasApplication;
import com.torleren.saas.ui.views.LoadingView;
import com.torleren.saas.ui.views.TitleBar;

import java.util.List;

/**
 * Every screen: ac_baselayout holds the title bar and, below it, the screen's own layout
 * (getLayoutId()) with one LoadingView over it.
 */
public abstract class BaseActivity extends Activity {
    private TitleBar mTitleBar;
    private LoadingView mLoadingView;
    private RelativeLayout mRlContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_baselayout);
        mRlContent = (RelativeLayout) findViewById(R.id.rlContent);
        // getLayoutId runs inside super.onCreate, before the subclass's own onCreate code, so it
        // must not depend on fields set there; the inflated layout is attached to rlContent.
        getLayoutInflater().inflate(getLayoutId(), mRlContent);
        mTitleBar = new TitleBar(this, (ViewGroup) findViewById(R.id.rlActionBar));
        SaasApplication.ac_list.add(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the list drops the activity as soon as destruction
        // starts.
        SaasApplication.ac_list.remove(this);
        super.onDestroy();
    }

    public abstract int getLayoutId();

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    public View getTitleBarLayout() {
        return findViewById(R.id.rlActionBar);
    }

    public LoadingView getLoadingView() {
        // Created on first use and then reused; before onCreate has run, mRlContent is still null.
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(mRlContent);
        }
        return mLoadingView;
    }

    public void addFragment(int containerId, Fragment fragment, String tag) {
        // commit is asynchronous, and once the activity state is saved it throws
        // IllegalStateException.
        getFragmentManager().beginTransaction().add(containerId, fragment, tag).commit();
    }

    /**
     * True while this app's process is the one in the foreground.
     */
    public boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null, which reads as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Matches only the process named after the package, i.e. the app's main process, and
            // only at IMPORTANCE_FOREGROUND.
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
