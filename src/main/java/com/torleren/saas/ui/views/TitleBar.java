/*
 * Wraps an inflated title bar layout: the constructor finds the left and right text and image
 * views, title, subtitle and divider by id once, and setters return this so calls can be chained.
 * A resource id or colour of -1 hides the matching view instead of setting it. After
 * setCustomTitleBar swaps in a caller's view, mCustomMode turns most setters into no-ops, while
 * setRightTextViewRes(int), setLineColor and setBadger still act on the views held from before.
 */
package com.torleren.saas.ui.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.utils.StringUtil;

/**
 * Description: title bar
 */

public class TitleBar {
    public static final int TITLEBAR_LEFT_TEXTVIEW = 1;
    public static final int TITLEBAR_RIGHT_TEXTVIEW = 2;
    public static final int TITLEBAR_LEFT_IMAGEVIEW = 3;
    public static final int TITLEBAR_RIGHT_IMAGEVIEW = 4;
    /**
     * Set only by setCustomTitleBar and never cleared, so custom mode lasts for this object's
     * life.
     */
    public boolean mCustomMode = false;
    public Activity mActivity;
    public ViewGroup mRoot;
    private TextView mTvLeft;
    private TextView mTvRight;
    private BadgerImageView mIvLeft;
    private BadgerImageView mIvRight;
    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private TextView mTvLine;

    public TitleBar(Activity activity, ViewGroup v) {
        mActivity = activity;
        mRoot = v;
        mTvLeft = (TextView) v.findViewById(R.id.tvLeft);
        mTvRight = (TextView) v.findViewById(R.id.tvRight);
        // The layout must hold BadgerImageView children under these two ids, or the casts throw.
        mIvLeft = (BadgerImageView) v.findViewById(R.id.ivLeft);
        mIvRight = (BadgerImageView) v.findViewById(R.id.ivRight);
        mTvTitle = (TextView) v.findViewById(R.id.tvTitle);
        mTvSubTitle = (TextView) v.findViewById(R.id.tvSubTitle);
        mTvLine = (TextView) v.findViewById(R.id.vLine);
        // Every title bar starts with the break1 icon on the left, and tapping it finishes the
        // activity until setOnClickListener replaces that listener.
        setLeftImageViewRes(R.drawable.break1);
        mIvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    /**
     * targetView takes one of the four TITLEBAR_ constants; any other value is ignored, as is
     * every call in custom mode.
     */
    public TitleBar setOnClickListener(int targetView, View.OnClickListener listener) {
        if (!mCustomMode) {
            switch (targetView) {
                case TITLEBAR_LEFT_TEXTVIEW:
                    mTvLeft.setOnClickListener(listener);
                    break;
                case TITLEBAR_LEFT_IMAGEVIEW:
                    mIvLeft.setOnClickListener(listener);
                    break;
                case TITLEBAR_RIGHT_TEXTVIEW:
                    mTvRight.setOnClickListener(listener);
                    break;
                case TITLEBAR_RIGHT_IMAGEVIEW:
                    mIvRight.setOnClickListener(listener);
                    break;
            }
        }
        return this;
    }

    public TitleBar hideTitleBar() {
        mRoot.setVisibility(View.GONE);
        return this;
    }

    public TitleBar showTitleBar() {
        mRoot.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBar setTitle(int resId) {
        if (!mCustomMode) {
            if (resId == -1) {
                // INVISIBLE keeps the title's space in the layout, unlike the subtitle, which goes
                // GONE for -1.
                mTvTitle.setVisibility(View.INVISIBLE);
            } else {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(resId);
            }
        }
        return this;
    }

    /**
     * Only the two image targets carry badges; text targets and unknown values do nothing, and
     * custom mode does not block this.
     */
    public TitleBar setBadger(int target, boolean show) {
        switch (target) {
            case TITLEBAR_LEFT_IMAGEVIEW:
                mIvLeft.showBadger(show);
                break;
            case TITLEBAR_RIGHT_IMAGEVIEW:
                mIvRight.showBadger(show);
                break;
            default:
                break;
        }
        return this;
    }

    public TitleBar setTitle(String title) {
        if (!mCustomMode) {
            // A title that StringUtil.isEmpty accepts hides the view, like -1 in setTitle(int).
            if (StringUtil.isEmpty(title)) {
                mTvTitle.setVisibility(View.INVISIBLE);
            } else {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(title);
            }
        }
        return this;
    }

    public TitleBar setSubTitle(int resId) {
        if (!mCustomMode) {
            if (resId == -1) {
                mTvSubTitle.setVisibility(View.GONE);
            } else {
                mTvSubTitle.setVisibility(View.VISIBLE);
                mTvSubTitle.setText(resId);
            }
        }
        return this;
    }

    public TitleBar setLeftTextViewRes(int resId) {
        if (!mCustomMode) {
            if (resId == -1) {
                mTvLeft.setVisibility(View.INVISIBLE);
            } else {
                // Showing left text first hides the left image, so the text replaces the back
                // icon; setLeftImageViewRes does not hide the text in turn.
                setLeftImageViewRes(-1);
                mTvLeft.setVisibility(View.VISIBLE);
                mTvLeft.setText(resId);
            }
        }
        return this;
    }

    public TitleBar setRightTextViewRes(int resId) {
        // right text is applied even in custom mode.
        if (resId == -1) {
            mTvRight.setVisibility(View.INVISIBLE);
        } else {
            mTvRight.setVisibility(View.VISIBLE);
            mTvRight.setText(resId);
        }
        return this;
    }

    public TitleBar setRightTextViewRes(String res) {
        if (!mCustomMode) {
            mTvRight.setVisibility(View.VISIBLE);
            mTvRight.setText(res);
        }
        return this;
    }

    public TitleBar setLeftImageViewRes(int resId) {
        if (!mCustomMode) {
            if (resId == -1) {
                mIvLeft.setVisibility(View.INVISIBLE);
            } else {
                mIvLeft.setVisibility(View.VISIBLE);
                mIvLeft.setImageResource(resId);

            }
        }
        return this;
    }

    public TitleBar setRightImageViewRes(int resId) {
        if (!mCustomMode) {
            if (resId == -1) {
                mIvRight.setVisibility(View.INVISIBLE);
            } else {
                mIvRight.setVisibility(View.VISIBLE);
                mIvRight.setImageResource(resId);
            }
        }
        return this;
    }

    public TitleBar setLineColor(int color) {

        // -1 hides the divider; any other int is used directly as a colour, not a resource id.
        if (color == -1) {
            mTvLine.setVisibility(View.GONE);
        } else {
            mTvLine.setVisibility(View.VISIBLE);
            mTvLine.setBackgroundColor(color);
        }
        return this;
    }

    public TitleBar setCustomTitleBar(View v) {
        mCustomMode = true;
        // Removing all children detaches the views found in the constructor, but the fields keep
        // pointing at them, so setters not gated by custom mode change views no longer shown.
        mRoot.removeAllViews();
        mRoot.addView(v);
        return this;
    }

}
