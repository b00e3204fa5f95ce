/*
 * A ListView that hides its header and footer by giving each a negative top padding equal to its
 * measured height, and shows them again by changing that padding. onTouchEvent moves the header
 * through the three states kept in mState: pulling, ready to release, and refreshing.
 * onScrollStateChanged shows the footer and fires one load-more, then sets isLoadingMore so it
 * does not fire again. The owner must call hideHeaderView or hideFooterView after each callback,
 * because REFRESHING blocks further pulls and isLoadingMore blocks further loads.
 */
package com.torleren.saas.ui.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torleren.saas.R;

/**
 * ListView with a pull-down header and a loading footer. Pulling the first row down past the
 * header height and letting go calls onDownPullRefresh; reaching the last row calls onLoadingMore.
 * Both stay shown until the owner calls hideHeaderView / hideFooterView.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * These are the header states kept in mState; once REFRESHING is set, only hideHeaderView
     * returns it to PULL_DOWN.
     */
    private static final int PULL_DOWN = 0;
    private static final int RELEASE_REFRESH = 1;
    private static final int REFRESHING = 2;

    private View mHeaderView;
    private View mFooterView;
    private ProgressBar pb_listview_header;
    private TextView tv_listview_header_state;
    private int mHeaderHeight;
    private int mFooterHeight;
    private int mState = PULL_DOWN;
    /**
     * -1 means no gesture has started; ACTION_MOVE then uses its own y as the start, which covers
     * moves whose ACTION_DOWN this view did not see.
     */
    private int mDownY = -1;
    private boolean isPulling = false;
    private boolean isLoadingMore = false;
    private OnRefreshListener mListener;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.listview_header, this, false);
        pb_listview_header = (ProgressBar) mHeaderView.findViewById(R.id.pb_listview_header);
        tv_listview_header_state = (TextView) mHeaderView.findViewById(R.id.tv_listview_header_state);
        // measure(0, 0) asks for the unspecified size, so the height is known before layout and
        // can serve as the hiding padding.
        mHeaderView.measure(0, 0);
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        // ListView's getCount includes the header and footer added here, so getCount() > 2 in
        // onScrollStateChanged means at least one adapter row.
        addHeaderView(mHeaderView, null, false);
        mFooterView = inflater.inflate(R.layout.listview_footer, this, false);
        mFooterView.measure(0, 0);
        mFooterHeight = mFooterView.getMeasuredHeight();
        addFooterView(mFooterView, null, false);
        hideHeaderView();
        hideFooterView();
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY == -1) {
                    mDownY = (int) ev.getY();
                }
                // Only half the finger travel counts, so the header follows at half speed; with a
                // 120 px header, a 300 px move gives diff 150, top padding 30 and RELEASE_REFRESH,
                // while a 200 px move gives diff 100, padding -20 and PULL_DOWN.
                int diff = ((int) ev.getY() - mDownY) / 2;
                if (mState != REFRESHING && diff > 0 && getFirstVisiblePosition() == 0) {
                    mHeaderView.setPadding(0, diff - mHeaderHeight, 0, 0);
                    setHeaderState(diff >= mHeaderHeight ? RELEASE_REFRESH : PULL_DOWN);
                    isPulling = true;
                    // Consuming the move stops the list from scrolling while the header is being
                    // pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                // A release past the header height snaps the header to full size and starts the
                // refresh; a shorter pull hides it again.
                if (mState == RELEASE_REFRESH) {
                    mHeaderView.setPadding(0, 0, 0, 0);
                    setHeaderState(REFRESHING);
                    if (mListener != null) {
                        mListener.onDownPullRefresh();
                    }
                } else if (mState == PULL_DOWN) {
                    mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
                }
                if (isPulling) {
                    // A pull is no tap: the list must not click the row under the finger.
                    isPulling = false;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        // ACTION_DOWN, ACTION_UP and moves that are not pulls reach ListView, which scrolls the
        // list and handles clicks.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts when the list is idle or flinging, not during a finger drag, and the last
        // visible position is the footer; isLoadingMore limits this to one call until
        // hideFooterView.
        if (scrollState != SCROLL_STATE_TOUCH_SCROLL && !isLoadingMore
                && getLastVisiblePosition() == getCount() - 1 && getCount() > 2) {
            isLoadingMore = true;
            mFooterView.setPadding(0, 0, 0, 0);
            // Scrolls so that the newly expanded footer is in view.
            setSelection(getCount() - 1);
            if (mListener != null) {
                mListener.onLoadingMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * This also moves mState out of REFRESHING, which lets the next pull work.
     */
    public void hideHeaderView() {
        mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
        setHeaderState(PULL_DOWN);
    }

    public void hideFooterView() {
        mFooterView.setPadding(0, -mFooterHeight, 0, 0);
        // Clearing the flag lets the next scroll to the end load again.
        isLoadingMore = false;
    }

    private void setHeaderState(int state) {
        mState = state;
        pb_listview_header.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        tv_listview_header_state.setText(state == PULL_DOWN ? "下拉刷新" : state == RELEASE_REFRESH ? "松开刷新" : "正在刷新...");
    }

    public interface OnRefreshListener {
        void onDownPullRefresh();

        void onLoadingMore();
    }
}
