/*
 * Shows a drop-down with three choices that forward to a FilterInterface callback: all records,
 * view expenses and view income. It reuses the shared popup layout and makes that layout's
 * all-records row visible. Showing dims the host activity's window to half alpha, and the dismiss
 * listener sets it back to 1. Every click dismisses after calling the callback.
 */
package com.torleren.saas.ui.views.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.ui.fragment.MoneyFragment;

/**
 * 过滤器 支出/收入
 */
public class FilterPopWindow extends PopupWindow implements View.OnClickListener {

    private Activity mContext;
    private View conentView;
    private TextView tv_addproject;
    private TextView iv_removepoject;
    private FilterInterface mFilterInterface;
    private MoneyFragment moneyFragment;

    public FilterPopWindow(Activity context, FilterInterface filterInterface) {
        this.mFilterInterface = filterInterface;
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popu_edit, null);
        this.setContentView(conentView);
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setOnDismissListener(new poponDismissListener());
        this.update();
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);//按下android回退物理键 PopipWindow消失解决
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationPreview);
        initView();
    }

    private void initView() {
        // The all-records row is turned visible here, and the two standard entries are relabelled
        // for viewing expenses and income.
        LinearLayout ll_allrecord = (LinearLayout) conentView.findViewById(R.id.ll_allrecord);
        ll_allrecord.setVisibility(View.VISIBLE);
        tv_addproject = (TextView) conentView.findViewById(R.id.tv_addproject);
        iv_removepoject = (TextView) conentView.findViewById(R.id.iv_removepoject);
        iv_removepoject.setText("查看收入");
        tv_addproject.setText("查看支出");
        tv_addproject.setOnClickListener(this);
        iv_removepoject.setOnClickListener(this);
        ll_allrecord.setOnClickListener(this);
    }

    public void showPopupWindow(View parent) {
        // A second call while the popup is shown closes it. Otherwise the menu drops below parent
        // at a fixed x offset of 300 px, whatever the parent's size.
        if (!this.isShowing()) {
            //设置背景颜色变透明
            this.backgroundAlpha(0.5f);
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, 300, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // ll_allrecord calls showAllRecord, the expenses entry calls filterm(true) and the income
        // entry calls filterm(false). The callback runs before dismiss, so the window is still
        // dimmed while it executes.
        switch (v.getId()) {
            case R.id.ll_allrecord:
                mFilterInterface.showAllRecord();
                break;

            case R.id.tv_addproject:
                mFilterInterface.filterm(true);
                break;

            case R.id.iv_removepoject:
                mFilterInterface.filterm(false);
                break;
        }
        dismiss();
    }

    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    public interface FilterInterface {
        void filterm(boolean isExpense);

        void showAllRecord();
    }
}
