/*
 * Shows a centered dialog for picking a year and a month. onCreate inflates the layout, initView
 * binds the text views, initListener routes six buttons to onClick, and initDate fills the year
 * and month tables and selects today. The selection lives only in yearIndex and monthIndex: each
 * step button moves one index within its array bounds and rewrites the matching text view. The two
 * closing buttons report through OnChoisenListener, reading the shown texts rather than the
 * arrays, and then dismiss.
 */
package com.torleren.saas.ui.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.utils.LogUtil;

public class SelectDateDialog extends Dialog implements android.view.View.OnClickListener {
    private TextView tvTitle;
    /**
     * Filled with 2015 to 2064 in initDate. yearIndex and monthIndex are indexes into these arrays,
     * not the year or month values themselves.
     */
    private int[] years = new int[50];
    private int yearIndex = 0;
    private int monthIndex = 0;
    private int[] months = new int[12];
    public OnChoisenListener mListener;
    private Context mContext;
    private int resIdTitle;

    public SelectDateDialog(Context context) {
        super(context, R.style.dialog_center);
    }

    public SelectDateDialog(Context context, int theme) {
        super(context, R.style.dialog_center);
    }

    /**
     * Only this constructor sets the listener and the title resource. The other two ignore their
     * extra arguments and always use the dialog_center style; their caller may set mListener.
     */
    public SelectDateDialog(Context context, int title, OnChoisenListener onChoisenListener) {
        super(context, R.style.dialog_center);
        this.mListener = onChoisenListener;
        this.mContext = context;
        this.resIdTitle = title;
    }

    /**
     * The order of the three init calls matters. initListener and initDate use the view fields
     * that initView fills, so calling either one earlier would dereference null fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_select_date);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Only the width is forced to WRAP_CONTENT and the gravity to center; the height keeps
        // whatever value the window attributes already held.
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        initView();
        initListener();
        initDate();
    }

    private void initDate() {
        for (int i = 0; i < years.length; i++) {
            years[i] = i + 2015;
        }
        for (int i = 0; i < months.length; i++) {
            months[i] = i + 1;
        }
        // The current date is taken in the GMT+8 zone, not the device zone, so near midnight the
        // preselected month can differ from the local one.
        Time time = new Time("GMT+8");
        time.setToNow();
        int year = time.year;
        // Time.month is zero-based (0 is January), hence the months[i]-1 comparison below.
        int month = time.month;
        // If the current year is outside 2015 to 2064, nothing matches and yearIndex stays 0, so
        // 2015 is shown.
        for (int i = 0; i < years.length; i++) {
            if (year == years[i]) {
                yearIndex = i;//yearIndex现在代表着年份标记和所选年份
                break;
            }
        }
        for (int i = 0; i < months.length; i++) {
            // For example, in March time.month is 2, which equals months[2]-1, so monthIndex
            // becomes 2 and the month text shows 03.
            if ((month) == (months[i]-1)) {
                monthIndex = i;
                break;
            }
        }
        tv_yeartext.setText(years[yearIndex] + "");
        // Months below 10 get a leading zero so the text is always two digits: 3 becomes 03 and 11
        // stays 11. onClick repeats the same padding after each step.
        if (months[monthIndex] < 10) {
            tv_monthtext.setText("0" + months[monthIndex]);
        } else {
            tv_monthtext.setText(months[monthIndex] + "");
        }
        // Writes every year and month entry to the log each time the dialog opens; it changes no
        // state.
        for (int i = 0; i < years.length; i++) {
            LogUtil.LogE("years:" + i + ":" + years[i]);
        }
        for (int i = 0; i < months.length; i++) {
            LogUtil.LogE("months:" + i + ":" + months[i]);
        }


    }

    private void initListener() {
        tv_add_year.setOnClickListener(this);
        tv_remove_year.setOnClickListener(this);
        tv_remove_month.setOnClickListener(this);
        tv_add_month.setOnClickListener(this);
        tv_negative.setOnClickListener(this);
        tv_positive.setOnClickListener(this);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tv_add_year = (TextView) findViewById(R.id.tv_add_year);
        tv_remove_year = (TextView) findViewById(R.id.tv_remove_year);
        tv_add_month = (TextView) findViewById(R.id.tv_add_month);
        tv_remove_month = (TextView) findViewById(R.id.tv_remove_month);
        tv_negative = (TextView) findViewById(R.id.tv_negative);
        tv_positive = (TextView) findViewById(R.id.tv_positive);
        tv_yeartext = (TextView) findViewById(R.id.tv_yeartext);
        tv_monthtext = (TextView) findViewById(R.id.tv_monthtext);
        // The one- and two-argument constructors give no title (0), so the title stays empty.
        if (resIdTitle != 0) {
            tvTitle.setText(resIdTitle);
        }

    }

    private TextView tv_yeartext;

    private TextView tv_monthtext;

    private TextView tv_add_year;

    private TextView tv_remove_year;

    private TextView tv_add_month;

    private TextView tv_remove_month;

    private TextView tv_negative;

    private TextView tv_positive;

    /**
     * Each step button moves its index by one and stops at the ends with no wrap. The year stays
     * between index 0 (2015) and 49 (2064), and the month between 0 (January) and 11 (December).
     * Months do not carry into years, so pressing add month on December changes nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_add_year:
                if (yearIndex < years.length - 1) {
                    yearIndex++;
                    LogUtil.LogE("年份标记：" + yearIndex + "数值：" + years[(yearIndex) % years.length]);
                    // Only the text view is updated here; the new year reaches the caller when the
                    // closing button reads this text.
                    tv_yeartext.setText(years[(yearIndex) % years.length] + "");
                }
                break;
            case R.id.tv_remove_year:
                if (yearIndex > 0) {
                    yearIndex--;
                    tv_yeartext.setText(years[(yearIndex) % years.length] + "");
                }
                break;
            case R.id.tv_add_month:
                if (monthIndex < months.length - 1) {
                    monthIndex++;
                    if (months[(monthIndex) % months.length] < 10) {
                        tv_monthtext.setText("0" + months[(monthIndex) % months.length]);
                    } else {
                        tv_monthtext.setText(months[(monthIndex) % months.length] + "");
                    }
                }
                break;
            case R.id.tv_remove_month:
                if (monthIndex > 0) {
                    monthIndex--;
                    if (months[(monthIndex) % months.length] < 10) {
                        tv_monthtext.setText("0" + months[(monthIndex) % months.length]);
                    } else {
                        tv_monthtext.setText(months[(monthIndex) % months.length] + "");
                    }
                }
                break;
            case R.id.tv_negative:
                // The reported date is built from the displayed texts, e.g. "2015" and "03" give
                // "2015-03". tv_negative reports true with that string, while tv_positive reports
                // false with null. Without a listener either button just closes the dialog.
                if (mListener != null) {
                    mListener.onResult(true, tv_yeartext.getText().toString() + "-" + tv_monthtext.getText().toString());
                }
                this.dismiss();
                break;
            case R.id.tv_positive:
                if (mListener != null) {
                    mListener.onResult(false, null);
                }
                this.dismiss();
                break;
        }

    }

    /**
     * Receives the closing button's outcome: true with a yyyy-MM string, or false with null.
     */
    public interface OnChoisenListener {
        void onResult(boolean result, String date);
    }
}
