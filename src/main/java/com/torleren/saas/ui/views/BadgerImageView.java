/*
 * Draws an optional red dot badge near the top-right of an image, with a white count inside when
 * the count is above zero. The show flag and the number are set separately, and each setter calls
 * invalidate so onDraw repaints with the new state.
 */
package com.torleren.saas.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torleren.saas.R;

public class BadgerImageView extends ImageView {
    private Paint mPaint;
    private Paint mPaintText;
    private boolean mShowBadger = false;
    private int mNum = 0;

    public BadgerImageView(Context context) {
        super(context);
        init();
    }

    public BadgerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.jy_red));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        // Copies the fill paint so anti-aliasing carries over; the number is filled too, in white.
        mPaintText = new Paint(mPaint);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setColor(getResources().getColor(R.color.jy_white));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowBadger) {
            // The badge scales with the width: for a width of 80, size is 20, the circle centres
            // at (60, 20) with radius 10, and the text size is 15.
            int size = getWidth() / 4;
            canvas.drawCircle(getWidth() - size, size, getWidth() / 8, mPaint);
            // A count of zero or less leaves a plain dot.
            if (mNum > 0) {
                mPaintText.setTextSize(size * 0.75f);
                String txt = String.valueOf(mNum);
                Rect r = new Rect();
                mPaintText.getTextBounds(txt, 0, txt.length(), r);
                // Half the measured text width puts the digits on the circle's centre
                // horizontally; y is the baseline, half the text height below that centre.
                canvas.drawText(txt, getWidth() - (r.width() / 2 + size), r.height() / 2 + size, mPaintText);
            }
        }
    }

    public void showBadger(boolean show) {
        mShowBadger = show;
        this.invalidate();
    }

    /**
     * The number is drawn only while showBadger(true) is in effect.
     */
    public void setBadgerNumber(int number) {
        mNum = number;
        this.invalidate();
    }
}
