/*
 * Builds a drop-down menu with two items whose labels and actions depend on the isChecked flag
 * given at construction. showPopupWindow toggles the menu: opening dims the host activity's window
 * to alpha 0.5. Any dismissal, whether from a click, an outside touch or the back key, runs
 * poponDismissListener, which restores alpha 1. The first item starts CommodityServiceActivity for
 * a result, the second switches the delete icons of the fragment tagged MoneyFragment on or off,
 * and each click then dismisses the menu.
 */
package com.torleren.saas.ui.views.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.ui.activity.CommodityServiceActivity;
import com.torleren.saas.ui.activity.ProjectServiceActivity;
import com.torleren.saas.ui.fragment.MoneyFragment;

/**
 * 编辑 增加/删除Popupwindow
 */
public class AddPopWindow extends PopupWindow implements View.OnClickListener{

    private Activity context;
    private View conentView;
    private TextView tv_addproject;
    private TextView iv_removepoject;
    private boolean isChecked;
    private MoneyFragment moneyFragment;

    public AddPopWindow(Activity context,boolean isChecked)
    {
        this.isChecked = isChecked;
        this.context = context;
        // Looked up once, by tag, through the activity's fragment manager. The remove item calls
        // methods on this field, so a fragment with that tag must be present when the menu is
        // built.
        moneyFragment = (MoneyFragment)this.context.getFragmentManager().findFragmentByTag("MoneyFragment");
        /*PopupWindow配置*/
        // 加载popupWindow的布局文件
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popu_edit, null);
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setOnDismissListener(new poponDismissListener());
        this.update();
        // A non-null background lets outside touches close the window as well, and every such
        // close goes through the dismiss listener that undoes the dimming.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);//按下android回退物理键 PopipWindow消失解决
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationPreview);
        tv_addproject = (TextView) conentView.findViewById(R.id.tv_addproject);
        iv_removepoject = (TextView) conentView.findViewById(R.id.iv_removepoject);
        if(this.isChecked) {
            tv_addproject.setText("添加项目");
            iv_removepoject.setText("删除项目");
        }else{
            tv_addproject.setText("添加商品");
            iv_removepoject.setText("删除商品");
        }
        /*PopupWindow控件监听事件*/
        tv_addproject.setOnClickListener(this);
        iv_removepoject.setOnClickListener(this);
    }

    public void showPopupWindow(View parent) {
        // Calling again while the menu is shown closes it instead. The x offset is the parent's
        // layout-params width, not its measured width. A fixed width of 120 px shifts the menu 120
        // px right, while WRAP_CONTENT (-2) or MATCH_PARENT (-1) shift it 2 or 1 px left.
        if (!this.isShowing()) {
            //设置背景颜色变透明
            AddPopWindow.this.backgroundAlpha(0.5f);
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, parent.getLayoutParams().width, 0);
        } else {
            this.dismiss();
        }
    }

    class poponDismissListener implements PopupWindow.OnDismissListener{

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha)
    {
        // Called with 0.5 to dim on show and with 1 to restore on dismiss. The attributes must be
        // set back on the window for the new alpha to apply.
        WindowManager.LayoutParams lp = this.context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        this.context.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.tv_addproject:
                Intent intent;
                intent = new Intent(this.context,CommodityServiceActivity.class);
                // Project mode passes type 1 and product mode passes type 3, both through the
                // static ProjectServiceActivity.type and through the type extra. Request code 1
                // sends the result back to this activity's onActivityResult.
                if(this.isChecked) {
                    ProjectServiceActivity.type = 1;
                    intent.putExtra("title", "添加项目");
                    intent.putExtra("type", 1);
        }else {
                    ProjectServiceActivity.type = 3;
                    intent.putExtra("title", "添加商品");
                    intent.putExtra("type", 3);
                }
                this.context.startActivityForResult(intent,1);
                break;

            case R.id.iv_removepoject:
                // Flips the fragment's delete mode: showDeleteIcons(false) when deleteType is on,
                // showDeleteIcons(true) when it is off.
                if(moneyFragment.deleteType){
                    moneyFragment.showDeleteIcons(false);
                }else{
                    moneyFragment.showDeleteIcons(true);
                }
                break;
        }
        // Runs after either item, so the dismiss listener also restores the window alpha.
        dismiss();
    }
}
