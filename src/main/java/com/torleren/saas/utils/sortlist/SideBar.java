/*
 * A custom view that splits its height into equal slots, one per entry of LETTERS, draws each
 * letter centred in its slot, and maps the y of a touch to a slot. Touch handling keeps choose,
 * the highlighted slot, which onDraw reads. Entering a new slot calls the listener and updates the
 * floating TextView once. Lifting the finger or a cancelled gesture clears the selection and the
 * background.
 */
package com.torleren.saas.utils.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧的字母导航条：竖排 A-Z 和 "#"。按住或滑过一个字母时通知监听器，并把这个字母
 * 显示在 setTextView 给的 TextView 里，松手后隐藏。
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    // 选中的字母，-1 表示没有
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Each letter gets the height divided by 27; for example, a 540 px bar gives 20 px slots.
        float singleHeight = (float) height / LETTERS.length;
        // The text fills 80% of a slot but is capped at 14sp, so 20 px slots give 16 px text
        // unless 14sp is smaller on this screen.
        float textSize = Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // The baseline sits half a text size below the slot centre, which roughly centres the
            // glyph vertically.
            float yPos = singleHeight * i + singleHeight / 2 + textSize / 2;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // reset clears every paint setting, which is why color, typeface, antialiasing and
            // size are set again for each letter.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // This is the slot under the finger; y 250 on a 540 px bar gives 250/540*27 = 12.5,
        // truncated to 12, which is "M". Truncation toward zero maps a point just above the top to
        // slot 0, and points far outside the bar fall out of range.
        final int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                setBackgroundColor(0x22000000);
                // Only a change of slot notifies, so holding on one letter sends a single
                // callback, and out-of-range indexes are ignored.
                if (choose != index && index >= 0 && index < LETTERS.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = index;
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the gesture on this view, so moves that leave the bar still
        // arrive until the finger lifts.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
