/*
 * Draws the scan overlay over the camera preview. Four filled rectangles in the mask colour cover
 * the areas above, left of, right of and below the camera manager's framing rectangle, and a white
 * stroke then outlines that rectangle. Nothing is drawn until setCameraManager has been called,
 * and drawViewfinder only schedules a redraw.
 */
package com.torleren.saas.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.torleren.saas.R;
import com.torleren.saas.zxing.camera.CameraManager;

/** Lies over the camera preview: dims all but the framing rectangle and outlines it. */
public final class ViewfinderView extends View {
    /**
     * Shared by both passes of onDraw; its style and colour are switched before each pass, so the
     * order of the setter calls matters.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.viewfinder_mask);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until a camera manager is set there is no framing rectangle to draw around, so the view
        // stays blank.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // The top and bottom bands span the full width, while the side bands only fill the frame's
        // height, so the four bands never overlap.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp converted to pixels, for example 4 px at a density of 2.0.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }
}
