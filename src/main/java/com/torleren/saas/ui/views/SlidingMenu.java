package com.torleren.saas.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.torleren.saas.R;

/**
 * Side menu. Its only child is a horizontal layout holding the menu (first) and the content
 * (second). The menu is as wide as this view less rightPadding, the content as wide as this view.
 * It starts closed, with the content shown.
 */
public class SlidingMenu extends HorizontalScrollView {
    private int mMenuRightPadding;
    private int mMenuWidth;
    private boolean isOpen = false;
    private OnClosedListener mListener;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
        mMenuRightPadding = a.getDimensionPixelSize(R.styleable.SlidingMenu_rightPadding,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        a.recycle();
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup wrapper = (ViewGroup) getChildAt(0);
        mMenuWidth = width - mMenuRightPadding;
        wrapper.getChildAt(0).getLayoutParams().width = mMenuWidth;
        wrapper.getChildAt(1).getLayoutParams().width = width;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Keeps the current state when the size changes: closed shows the content only.
            scrollTo(isOpen ? 0 : mMenuWidth, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A drag ends open when more than half of the menu shows.
            setOpen(getScrollX() < mMenuWidth / 2);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void toggle() {
        setOpen(!isOpen);
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mListener = listener;
    }

    /**
     * Scrolls to the state and tells the listener when the state changed.
     */
    private void setOpen(boolean open) {
        smoothScrollTo(open ? 0 : mMenuWidth, 0);
        if (open != isOpen) {
            isOpen = open;
            if (mListener != null) {
                mListener.close(isOpen);
            }
        }
    }

    public interface OnClosedListener {
        /**
         * Called after the menu opened (isopen true) or closed (isopen false).
         */
        void close(boolean isopen);
    }
}
