/*
 * Presents a drop-down with search by name, search by date and an all-records row. Each one
 * forwards to one ResSearchInterface method and then dismisses. All window setup runs in initView
 * from the constructor, which reuses the shared popup layout and makes its all-records row
 * visible. Showing dims the host activity window to alpha 0.5 and the dismiss listener returns it
 * to 1, so the window is restored however the popup closes.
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

public class ResSearchPopWindow extends PopupWindow implements View.OnClickListener {

    private Activity mActivity;
    private View conentView;
    private ResSearchInterface mInterface;
    private LinearLayout ll_allrecord;

    public ResSearchPopWindow(Activity context, ResSearchInterface mInterface) {
        this.mInterface = mInterface;
        mActivity = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        ll_allrecord = (LinearLayout) conentView.findViewById(R.id.ll_allrecord);
        ll_allrecord.setVisibility(View.VISIBLE);
        // These two views stay local, because once their listeners are attached onClick tells them
        // apart by view id alone.
        TextView tv_addproject = (TextView) conentView.findViewById(R.id.tv_addproject);
        TextView iv_removepoject = (TextView) conentView.findViewById(R.id.iv_removepoject);
        iv_removepoject.setText("名称查询");
        tv_addproject.setText("日期查询");
        tv_addproject.setOnClickListener(this);
        iv_removepoject.setOnClickListener(this);
        ll_allrecord.setOnClickListener(this);
    }

    public void showPopupWindow(View parent) {
        // Toggle: a call while the popup is shown dismisses it. Otherwise the menu drops below
        // parent at a fixed 300 px x offset.
        if (!this.isShowing()) {
            //设置背景颜色变透明
            this.backgroundAlpha(0.5f);
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, 300, 0);
        } else {
           this.dismiss();
        }
    }


    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // ll_allrecord goes to searchAll, the date entry to searchDate and the name entry to
        // searchResName. An id matching no case still reaches dismiss.
        switch (v.getId()) {

            case R.id.ll_allrecord:
                mInterface.searchAll();
                break;

            case R.id.tv_addproject:
                mInterface.searchDate();
                break;

            case R.id.iv_removepoject:
                mInterface.searchResName();
                break;
        }
        dismiss();
    }

    public interface ResSearchInterface {
        void searchResName();

        void searchDate();

        void searchAll();
    }
}
