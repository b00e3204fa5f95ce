/*
 * Runs a three-step job. Each constructor calls onPreExecute on the calling thread and may show a
 * loading view. It then hands a Runnable to ThreadUtils, and that Runnable calls doInBackground
 * and posts to the activity's UI thread, which hides the view and then calls onUIThread. All three
 * hooks are always called with empty varargs.
 */
package com.torleren.saas.network;

import android.app.Activity;

import com.torleren.saas.ui.views.LoadingView;
import com.torleren.saas.utils.ThreadUtil.ThreadUtils;

public abstract class MyAsyncTask {

    protected abstract void onPreExecute(Object... data);

    protected abstract void doInBackground(Object... params);

    protected abstract void onUIThread(Object... params);


    public LoadingView mLoadingView;
    public Activity mActivity;
    public boolean mShowLoadingView = false;

    /**
     * Work starts inside the constructor, so when onPreExecute is called, a subclass's own field
     * initializers and constructor body have not run yet.
     */
    public MyAsyncTask(Activity activity) {
        mActivity = activity;
        uiExecute();
    }

    public MyAsyncTask(Activity activity, boolean showLoadingView) {
        mActivity = activity;
        mShowLoadingView = showLoadingView;
        uiExecute();
    }

    public MyAsyncTask(LoadingView loadingView, Activity activity, boolean showLoadingView) {
        mLoadingView = loadingView;
        mActivity = activity;
        mShowLoadingView = showLoadingView;
        uiExecute();
    }

    private void uiExecute(Object... params) {
        onPreExecute();
        // Only the three-argument constructor sets mLoadingView before this check runs. Hiding
        // later needs only a non-null view, not the flag.
        if (mLoadingView != null && mShowLoadingView) {
            mLoadingView.show();
        }
        threadExcute();
    }


    private void threadExcute(Object... params) {
        ThreadUtils.getThreadMessager().createThread(new Runnable() {
            @Override
            public void run() {
                // If this throws, the UI Runnable is never posted, so the view stays shown and
                // onUIThread does not run.
                doInBackground();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadingView != null) {
                            mLoadingView.hide();
                        }
                        onUIThread();
                    }
                });
            }
        });
    }
}
