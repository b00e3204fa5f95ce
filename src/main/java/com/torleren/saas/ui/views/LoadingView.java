package com.torleren.saas.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.utils.LogUtil;

public class LoadingView {
    public static final int TYPE_NO_DATA = 1;
    public static final int TYPE_NO_NETWORK = 2;
    public static final int TYPE_TEXT_ONLY = 7;
    public static final int TYPE_WITH_BUTTON = 8;

    private ImageView mIvLoading;
    private TextView mTvLoadingText;
    private LinearLayout mLlRoot;
    public TextView mBtn;

    private String mTag = "TAG_LOADINGVIEW";
    private AlphaAnimation mFadinAmin;
    private AlphaAnimation mFadOutAmin;
    private RotateAnimation mRotationAnim;
    /**
     * Set to GONE by hide() and forceHide(), and to VISIBLE by setStatus(); show() leaves it
     * unchanged.
     */
    public int visible = View.VISIBLE;

    /**
     * Constructor
     *
     * @param relativeLayout Layout in which add this com.torleren.saas.ui.views.LoadingView
     *                       always show in middle of cover area.
     */
    public LoadingView(RelativeLayout relativeLayout) {
        initLoadingView(relativeLayout);
    }

    private void initLoadingView(RelativeLayout rlContent) {
        // A holder is inflated only once per layout; a layout that already holds a view with this
        // tag gets no second one, and this view drives the one there.
        View v = rlContent.findViewWithTag(mTag);
        if (v == null) {
            // Inflated without a parent, so the centring layout params given to addView are the
            // ones applied.
            v = LayoutInflater.from(rlContent.getContext()).inflate(R.layout.cp_loading_holder, null);
            v.setTag(mTag);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlContent.addView(v, layoutParams);
        }
        mIvLoading = (ImageView) v.findViewById(R.id.ivLoading);
        mTvLoadingText = (TextView) v.findViewById(R.id.tvLoading);
        mLlRoot = (LinearLayout) v.findViewById(R.id.llRoot);
        mBtn = (TextView) v.findViewById(R.id.tvAdd);

        // One full turn every 750 ms around the icon's own centre; the linear interpolator
        // keeps the speed constant.
        mRotationAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotationAnim.setDuration(750);
        mRotationAnim.setInterpolator(new LinearInterpolator());
        mRotationAnim.setRepeatCount(Animation.INFINITE);
        mRotationAnim.setRepeatMode(Animation.RESTART);
        // The fade-in starts at 0.1 alpha rather than fully transparent.
        mFadinAmin = new AlphaAnimation(0.1f, 1.0f);
        mFadinAmin.setDuration(300);
        mFadOutAmin = new AlphaAnimation(1.0f, 0.0f);
        mFadOutAmin.setDuration(300);
    }

    /**
     * method to show the progress animation..
     */
    public void show() {
        LogUtil.LogE("Loading...show");
        mIvLoading.setImageResource(R.drawable.ic_loading);
        mLlRoot.setVisibility(View.VISIBLE);
        mIvLoading.setVisibility(View.VISIBLE);
        // The spinner starts only after the fade-in ends; each call replaces the previous
        // listener.
        mFadinAmin.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIvLoading.startAnimation(mRotationAnim);
            }
        });
        mLlRoot.startAnimation(mFadinAmin);
    }

    public void showImage(boolean show) {
        if (show) {
            mIvLoading.setVisibility(View.VISIBLE);
        } else {
            mIvLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Method to hide the progress animation..
     */
    public void hide() {
        // Stop any running animations before fading out.
        mLlRoot.clearAnimation();
        mIvLoading.clearAnimation();
        mFadOutAmin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLlRoot.setVisibility(View.GONE);
                // The flag turns GONE only when the fade-out finishes, so it still reads VISIBLE
                // while the fade runs.
                visible = View.GONE;
            }
        });
        mLlRoot.startAnimation(mFadOutAmin);
    }

    /**
     * Method to hide the progress animation
     * without any animation.
     */
    public void forceHide() {
        mLlRoot.setVisibility(View.GONE);
        visible = View.GONE;
    }

    /**
     * Method to set animation as per the currently executing work..
     *
     * @param strResId which string id with progress image.
     */
    public void setStatus(int strResId, int type) {
        visible = View.VISIBLE;
        // Detaches both fade listeners so an earlier show() or hide() can no longer start the
        // spinner or hide the holder after this status is set.
        mFadOutAmin.setAnimationListener(null);
        mFadinAmin.setAnimationListener(null);
        mLlRoot.clearAnimation();
        mIvLoading.clearAnimation();
        mLlRoot.invalidate();
        mIvLoading.invalidate();
        // The icon and the add button start hidden; only TYPE_WITH_BUTTON and TYPE_NO_DATA make
        // the icon visible, so the other types show text only, and only TYPE_WITH_BUTTON the button.
        mIvLoading.setVisibility(View.INVISIBLE);
        mBtn.setVisibility(View.GONE);
        mLlRoot.setVisibility(View.VISIBLE);
        if (type == TYPE_WITH_BUTTON) {
            mIvLoading.setVisibility(View.VISIBLE);
            mIvLoading.setImageResource(R.drawable.ic_no_data);
            mBtn.setVisibility(View.VISIBLE);
        } else if (type == TYPE_NO_DATA) {
            mIvLoading.setVisibility(View.VISIBLE);
            mIvLoading.setImageResource(R.drawable.ic_loading);
        } else {
            mIvLoading.setImageResource(R.drawable.ic_loading);
        }
        // Passing -1 keeps the current text.
        if (-1 != strResId) {
            mTvLoadingText.setText(strResId);
        }
    }

    public LoadingView setOnAddButtonListener(View.OnClickListener listener) {
        mBtn.setOnClickListener(listener);
        return this;
    }

    public LoadingView setButtonText(int resid) {
        mBtn.setText(resid);
        return this;
    }

    /**
     * The click listener goes on the whole holder, so any tap on it triggers the retry.
     */
    public void setOnRetryListener(View.OnClickListener listener) {
        mLlRoot.setOnClickListener(listener);
    }

}
