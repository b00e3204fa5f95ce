// Stands in for the chart library's PieChart: draws the slices of the PieData it is given (value
// shares as angles, colours from the data set, slice labels), the hole with its centre text, and
// reports a tapped slice to the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();
    private PieData data;
    private OnChartValueSelectedListener listener;
    private boolean touchEnabled = true;
    private boolean holeColorTransparent;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private String centerText;
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK;
    private String description;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean usePercentValues;
    private int selected = -1;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        selected = -1;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /** A transparent hole shows what lies behind the chart; otherwise the hole is white. */
    public void setHoleColorTransparent(boolean holeColorTransparent) {
        this.holeColorTransparent = holeColorTransparent;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean drawHole) {
        this.drawHole = drawHole;
        invalidate();
    }

    /** In percent of the chart's radius. */
    public void setHoleRadius(float holeRadius) {
        this.holeRadius = holeRadius;
        invalidate();
    }

    /**
     * This radius is kept but never drawn, while MPAndroidChart draws a translucent circle of this
     * radius around the hole.
     */
    public void setTransparentCircleRadius(float transparentCircleRadius) {
        this.transparentCircleRadius = transparentCircleRadius;
    }

    public void setDrawCenterText(boolean drawCenterText) {
        this.drawCenterText = drawCenterText;
        invalidate();
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
        invalidate();
    }

    /** In dp. */
    public void setCenterTextSize(float centerTextSize) {
        this.centerTextSize = centerTextSize;
        invalidate();
    }

    public void setCenterTextColor(int centerTextColor) {
        this.centerTextColor = centerTextColor;
        invalidate();
    }

    /**
     * This text is kept but never drawn, while MPAndroidChart draws the description in the chart's
     * lower right corner.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float rotationAngle) {
        this.rotationAngle = rotationAngle;
        invalidate();
    }

    /**
     * This flag is ignored and the stub never turns on a drag, while MPAndroidChart lets the user
     * rotate the pie by touch when rotation is enabled.
     */
    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    /**
     * This flag is ignored and no value is ever drawn, while MPAndroidChart shows slice values as
     * percentages of the total when it is set.
     */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    /** Draws at once, without animation. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float total() {
        float total = 0;
        for (Entry e : data.getDataSet().getYVals()) {
            total += e.getVal();
        }
        return total;
    }

    private float radius() {
        float shift = data == null ? 0 : data.getDataSet().getSelectionShift();
        return Math.min(getWidth(), getHeight()) / 2f - shift;
    }

    private float holeRadiusPx() {
        return drawHole ? radius() * holeRadius / 100f : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        float hole = holeRadiusPx();
        if (data != null && total() > 0) {
            PieDataSet set = data.getDataSet();
            List<Entry> entries = set.getYVals();
            float total = total();
            float start = rotationAngle;
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < entries.size(); i++) {
                float sweep = entries.get(i).getVal() / total * 360f;
                double mid = Math.toRadians(start + sweep / 2);
                float shift = i == selected ? set.getSelectionShift() : 0;
                float sx = cx + (float) Math.cos(mid) * shift;
                float sy = cy + (float) Math.sin(mid) * shift;
                // A ring segment: a stroke from the hole's edge to the outer edge.
                float ring = (r + hole) / 2;
                oval.set(sx - ring, sy - ring, sx + ring, sy + ring);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(r - hole);
                paint.setColor(set.getColor(i));
                float gap = Math.min(set.getSliceSpace(), sweep);
                canvas.drawArc(oval, start + gap / 2, sweep - gap, false, paint);
                // Only the slice's x label is drawn here, in the value text style; MPAndroidChart
                // by default also draws each slice's value.
                if (i < data.getXVals().size() && sweep > 0) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(dp(set.getValueTextSize()));
                    drawLines(canvas, data.getXVals().get(i), sx + (float) Math.cos(mid) * ring,
                            sy + (float) Math.sin(mid) * ring);
                }
                start += sweep;
            }
        }
        if (drawHole && !holeColorTransparent) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, hole, paint);
        }
        if (drawCenterText && centerText != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(centerTextColor);
            paint.setTextSize(dp(centerTextSize));
            drawLines(canvas, centerText, cx, cy);
        }
    }

    /** Draws the lines of text centred on (x, y). */
    private void drawLines(Canvas canvas, String text, float x, float y) {
        String[] lines = text.split("\n");
        float lineHeight = paint.getFontSpacing();
        float baseline = y - lineHeight * (lines.length - 1) / 2 - (paint.ascent() + paint.descent()) / 2;
        for (String line : lines) {
            canvas.drawText(line, x, baseline, paint);
            baseline += lineHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onTap(event.getX(), event.getY());
        }
        return true;
    }

    private void onTap(float x, float y) {
        int hit = sliceAt(x, y);
        // Tapping outside the slices, or the selected slice again, clears the selection.
        if (hit < 0 || hit == selected) {
            selected = -1;
            invalidate();
            if (listener != null) {
                listener.onNothingSelected();
            }
            return;
        }
        selected = hit;
        invalidate();
        if (listener != null) {
            Entry e = data.getDataSet().getYVals().get(hit);
            listener.onValueSelected(e, 0, new Highlight(e.getXIndex(), 0));
        }
    }

    private int sliceAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        double distance = Math.sqrt(dx * dx + dy * dy);
        float total = total();
        if (total <= 0 || distance > radius() || distance < holeRadiusPx()) {
            return -1;
        }
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
        angle = ((angle % 360) + 360) % 360;
        List<Entry> entries = data.getDataSet().getYVals();
        float end = 0;
        for (int i = 0; i < entries.size(); i++) {
            end += entries.get(i).getVal() / total * 360f;
            if (angle < end) {
                return i;
            }
        }
        return -1;
    }
}
