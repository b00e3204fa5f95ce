/*
 * Shows a centred two-button confirmation dialog, with a title from a string resource and a
 * free-text message, and reports which button was tapped through OnChoisenListener. The
 * constructor arguments stay in fields until onCreate runs initialize, which finds the views and
 * fills them. A tap on either button calls the listener first and then dismisses the dialog.
 */
package com.torleren.saas.ui.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torleren.saas.R;

public class DefinitionDialog extends Dialog implements View.OnClickListener {

    /**
     * Public and may be null. onClick checks for null before each call, so a dialog built without
     * a listener still closes on either button.
     */
    public OnChoisenListener mListener;
    private int resIdTitle;
    private String strContent;
    private TextView tvTitle, tvContent, tvPositive, tvNegative;
    /**
     * Both hide flags stay false with the four-argument constructor, so both buttons show. If both
     * are set, the dialog can only be closed by cancelling it, which does not go through onClick
     * and never reaches mListener.
     */
    private boolean hidePositive;
    private boolean hideNegative;
    public interface OnChoisenListener {
        /**
         * Receives false from the positive button and true from the negative one.
         */
        void onResult(boolean isCancle);
    }

    public DefinitionDialog(Context context, int resIdTitle, String strContent, OnChoisenListener listener){
        super(context, R.style.dialog_center);
        this.resIdTitle = resIdTitle;
        this.strContent = strContent;
        this.mListener = listener;
    }

    public DefinitionDialog(Context context, int resIdTitle, String strContent, OnChoisenListener listener,boolean hidePositive,boolean hideNegative){
        super(context, R.style.dialog_center);
        this.resIdTitle = resIdTitle;
        this.strContent = strContent;
        this.mListener = listener;
        this.hidePositive = hidePositive;
        this.hideNegative = hideNegative;
    }

    public DefinitionDialog setRightTextViewRes(int resId){
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_common_alert);

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        initialize();

    }

    private void initialize() {

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvPositive = (TextView) findViewById(R.id.tvPositive);
        tvNegative = (TextView) findViewById(R.id.tvNegative);

        // setText(int) resolves resIdTitle as a string resource, so it must be a real resource id
        // and not a plain number.
        tvTitle.setText(resIdTitle);
        tvContent.setText(strContent);
        if(hideNegative){
            tvNegative.setVisibility(View.GONE);
        }

        if(hidePositive){
            tvPositive.setVisibility(View.GONE);
        }

        tvPositive.setOnClickListener(this);
        tvNegative.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPositive:
                if (mListener != null) {
                    mListener.onResult(false);
                }
                dismiss();
                break;
            case R.id.tvNegative:
                if (mListener != null) {
                    mListener.onResult(true);
                }
                dismiss();
                break;
        }
    }

}
