/*
 * Offers a two-entry drop-down for choosing between count payment and balance payment. The choice
 * is reported through the PayType callback and the static VipFragment.payType flag.
 * countPayAllowed, fixed at construction, decides whether count payment can be picked; if it is
 * false, a toast says the list holds non-count items and no callback runs. Showing dims the host
 * window to alpha 0.5, the dismiss listener restores 1, and every click ends in dismiss.
 */
package com.torleren.saas.ui.views.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.ui.fragment.MoneyFragment;
import com.torleren.saas.ui.fragment.VipFragment;
import com.torleren.saas.utils.ToastUtil;

public class PayTypePopWindow extends PopupWindow implements View.OnClickListener {

    private Activity mContext;
    private View conentView;
    private TextView tv_addproject;
    private TextView iv_removepoject;
    private boolean countPayAllowed;
    private PayType mPayType;
    private MoneyFragment moneyFragment;

    public PayTypePopWindow(Activity context, boolean countPayAllowed, PayType payType) {
        this.mPayType = payType;
        // Set only here, so a popup built for one payment list keeps that permission for as long
        // as it exists.
        this.countPayAllowed = countPayAllowed;
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        tv_addproject = (TextView) conentView.findViewById(R.id.tv_addproject);
        iv_removepoject = (TextView) conentView.findViewById(R.id.iv_removepoject);
        iv_removepoject.setText("余额支付");
        tv_addproject.setText("计次支付");
        tv_addproject.setOnClickListener(this);
        iv_removepoject.setOnClickListener(this);
    }

    public void showPopupWindow(View parent) {
        // Toggle: a call while the popup is shown closes it. The x offset is the parent's
        // layout-params width and y is 10 px, so a parent fixed at 200 px wide puts the menu 200
        // px right and 10 px below its bottom-left corner.
        if (!this.isShowing()) {
            //设置背景颜色变透明
            this.backgroundAlpha(0.5f);
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, parent.getLayoutParams().width, 10);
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
        switch (v.getId()) {
            case R.id.tv_addproject:
                // In both branches the static flag is written before anything else, so payMethod
                // already sees VipFragment.payType updated. When count payment is refused, the
                // flag is reset to false and payMethod is never called.
                if (countPayAllowed) {
                    VipFragment.payType = true;
                    mPayType.payMethod(true);
                } else {
                    VipFragment.payType = false;
                    ToastUtil.showShortToast(mContext, "支付列表含有非计次项目");
                }
                break;

            case R.id.iv_removepoject:
                // Balance payment has no precondition; it always clears the flag and notifies the
                // callback.
                VipFragment.payType = false;
                mPayType.payMethod(false);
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

    public interface PayType {
        void payMethod(boolean isCountPay);
    }
}
