/*
 * Builds an AlertDialog around a DatePicker and keeps dateTime, the picked date as text, in step
 * with the picker. init seeds the picker from initDateTime, each change recomputes dateTime
 * through pickedDate and shows it as the title, and the positive button copies it into the
 * TextView. dateTimePicKDialog must run before any date change, because onDateChanged uses the
 * datePicker and alertDialog fields it sets.
 */
package com.torleren.saas.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.torleren.saas.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框：选中的日期以 "yyyy-MM-dd" 写进传入的 TextView。
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener {

    /**
     * One pattern both parses initDateTime and formats the picked date, so the text read in and
     * the text written out have the same form.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private Activity activity;
    private String initDateTime;
    private DatePicker datePicker;
    private AlertDialog alertDialog;
    private String dateTime;

    /**
     * initDateTime is the date shown first ("yyyy-MM-dd"); empty or unreadable means today.
     */
    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    private void init(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        if (!StringUtil.isEmpty(initDateTime)) {
            try {
                // If the text cannot be parsed, the calendar keeps today's date and the picker
                // still opens.
                calendar.setTime(format.parse(initDateTime));
            } catch (ParseException e) {
                LogUtil.LogE("initDateTime: " + initDateTime);
            }
        }
        // Calendar.MONTH is 0-based, as DatePicker expects; passing this as the listener makes
        // onDateChanged run on every change.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
    }

    /**
     * Shows the dialog; "设置" writes the picked date into inputDate, "取消" leaves it as it is.
     */
    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        View dateTimeLayout = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
        init(datePicker);
        // dateTime is set before the dialog exists, so pressing the button without touching the
        // picker still writes the initial date.
        dateTime = pickedDate();
        alertDialog = new AlertDialog.Builder(activity)
                .setTitle(dateTime)
                .setView(dateTimeLayout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        inputDate.setText(dateTime);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return alertDialog;
    }

    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        dateTime = pickedDate();
        alertDialog.setTitle(dateTime);
    }

    private String pickedDate() {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are replaced; the time of day that getInstance keeps never
        // shows in the yyyy-MM-dd output.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return format.format(calendar.getTime());
    }
}
