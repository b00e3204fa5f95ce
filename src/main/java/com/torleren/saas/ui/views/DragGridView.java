/*
 * Adds long-press dragging to a grid: the press snapshots the item to a bitmap and hides its cell,
 * each move over another cell reorders the adapter, and lifting restores the cell. A non-null
 * mDragBitmap marks a drag in progress.
 */
package com.torleren.saas.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torleren.saas.ui.adapter.DragGridBaseAdapter;

/**
 * GridView whose items can be moved by long-pressing and dragging them, when its adapter is a
 * DragGridBaseAdapter. The dragged item is hidden in the grid and drawn under the finger; each
 * cell it passes calls reorderItems. Plain taps still reach the OnItemClickListener.
 */
public class DragGridView extends GridView {
    private int mDragPosition = INVALID_POSITION;
    private Bitmap mDragBitmap;
    private int mOffsetX, mOffsetY;
    private int mTouchX, mTouchY;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // AdapterView keeps one long-click listener, so a later setOnItemLongClickListener call
        // replaces this one and drags no longer start.
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!(getAdapter() instanceof DragGridBaseAdapter)) {
                    return false;
                }
                mDragPosition = position;
                // Offset of the finger inside the item: cell left 100 and touch 130 give 30, so
                // with the finger at 200 the bitmap is drawn at 170 and stays under it.
                mOffsetX = mTouchX - view.getLeft();
                mOffsetY = mTouchY - view.getTop();
                mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(mDragBitmap));
                ((DragGridBaseAdapter) getAdapter()).setHideItem(position);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Saved before anything else, because the long-press callback reads the point of the last
        // event.
        mTouchX = (int) ev.getX();
        mTouchY = (int) ev.getY();
        if (mDragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition(mTouchX, mTouchY);
                if (position != INVALID_POSITION && position != mDragPosition) {
                    DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
                    // The dragged item now sits in the new cell, so that cell is hidden and
                    // becomes the drag position: moving from 2 to 5 calls reorderItems(2, 5), then
                    // hides 5.
                    adapter.reorderItems(mDragPosition, position);
                    adapter.setHideItem(position);
                    mDragPosition = position;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ((DragGridBaseAdapter) getAdapter()).setHideItem(INVALID_POSITION);
                mDragBitmap.recycle();
                mDragBitmap = null;
                mDragPosition = INVALID_POSITION;
                invalidate();
                break;
        }
        // The up or cancel event still reaches GridView so it finishes its own touch handling.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, mTouchX - mOffsetX, mTouchY - mOffsetY, null);
        }
    }
}
