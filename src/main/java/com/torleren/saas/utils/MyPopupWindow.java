/*
 * A focusable popup that spans the screen width and wraps its content height; it closes from its
 * own button or from a touch outside it.
 */
package com.torleren.saas.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torleren.saas.R;

/**
 * 车辆信息的填写说明；点“知道了”或窗口外关闭。
 */
public class MyPopupWindow extends PopupWindow {

    public MyPopupWindow(Activity context) {
        super(context.getLayoutInflater().inflate(R.layout.popw, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Setting a background drawable, even a transparent one, lets an outside touch or the back
        // key dismiss the window on some Android releases.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
