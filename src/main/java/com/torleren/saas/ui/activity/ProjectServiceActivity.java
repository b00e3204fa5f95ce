/*
 * Hosts either the project list (ProjectFragment) or the cashier screen (MoneyFragment) in
 * basics_fragment, chosen by the "title" extra: a missing or empty title gives the project list,
 * "收银" gives the cashier, and any other title gives neither. Each fragment is added under a tag,
 * which onResume, onActivityResult and onBackPressed use to find it again and reach into its
 * public fields. On resume it rebinds adapters and clears selections. When a child screen returns
 * RESULTADDPRJ, it re-requests the list for the checked tab.
 */
package com.torleren.saas.ui.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torleren.saas.R;
import com.torleren.saas.ui.fragment.MoneyFragment;
import com.torleren.saas.ui.fragment.ProjectFragment;
import com.torleren.saas.utils.LogUtil;

/**
 * Description:项目的容器
 */
public class ProjectServiceActivity extends BaseActivity {

    /**
     * Callback carrying the position of an item to delete.
     */
    public interface removeItem {//回调删除动作
        void removeMethod(int position);
    }

    /**
     * Result code a child screen returns to ask for a reload; onActivityResult pairs it with
     * request code 1 for the cashier and 2 for the project list.
     */
    public static final int RESULTADDPRJ = 100;

    private String title;
    public static int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    private void initView() {

        title = getIntent().getStringExtra("title");
        getTitleBarLayout().setVisibility(View.GONE);
        // A null title and an empty title both pick the project list; onResume repeats the same
        // test.
        if (title == null || "".equals(title)) {
            addFragment(R.id.basics_fragment, new ProjectFragment(this,R.id.basics_fragment), "ProjectFragment");  //显示项目列表


        } else if ("收银".equals(title)) {

            addFragment(R.id.basics_fragment, new MoneyFragment(this,R.id.basics_fragment), "MoneyFragment"); //显示商品列表


        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each branch finds the fragment that initView added for the same title; a title that
        // added none has nothing to refresh.
        if("收银".equals(title)){

            MoneyFragment moneyFragment = (MoneyFragment) getFragmentManager().findFragmentByTag("MoneyFragment");

            // Turns off delete mode and rebinds the grid to the adapter of the checked tab. It
            // then clears both selection lists and resets the total to "0.00".
            moneyFragment.deleteType = false;

            if(moneyFragment.projectChecked){
                moneyFragment.dragGridView.setAdapter(moneyFragment.projectAdapter);
            }else{
                moneyFragment.dragGridView.setAdapter(moneyFragment.resAdapter);
            }

            moneyFragment.selectedObj.clear();
            moneyFragment.selectedRes.clear();
            moneyFragment.iv_money.setText("0.00");
        }else if (title == null || "".equals(title)){
            ProjectFragment projectFragment = (ProjectFragment) getFragmentManager().findFragmentByTag("ProjectFragment");

            LogUtil.LogE("刷新价格表界面");

            // Rebinds the list to the adapter matching the checked radio button.
            if(projectFragment.rb_project.isChecked()){
                projectFragment.lv_project.setAdapter(projectFragment.projectAdapter);
            }else{
                projectFragment.lv_project.setAdapter(projectFragment.resAdapter);
            }
        }
    }


    //回调更新页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestProject is called with "0" when the project button is checked and "1" otherwise,
        // and the grid or list is rebound to the matching adapter.
        if(requestCode ==1 && resultCode == RESULTADDPRJ){

            LogUtil.LogE("刷新收银界面");
            MoneyFragment moneyFragment = (MoneyFragment) getFragmentManager().findFragmentByTag("MoneyFragment");

            if(moneyFragment.rb_project.isChecked()){
                LogUtil.LogE("项目单选按钮选中");
                moneyFragment.requestProject("0");
                moneyFragment.dragGridView.setAdapter(moneyFragment.projectAdapter);
                moneyFragment.projectAdapter.notifyDataSetChanged();
            }else{
                LogUtil.LogE("商品单选按钮选中");
                moneyFragment.requestProject("1");
                moneyFragment.dragGridView.setAdapter(moneyFragment.resAdapter);
                moneyFragment.resAdapter.notifyDataSetChanged();
            }

        }else if(requestCode ==2 && resultCode == RESULTADDPRJ){

            // Same reload for the project list, which returns with request code 2.
            ProjectFragment projectFragment = (ProjectFragment) getFragmentManager().findFragmentByTag("ProjectFragment");

            if(projectFragment.rb_project.isChecked()){
                LogUtil.LogE("项目单选按钮选中");
                projectFragment.requestProject("0");
                projectFragment.lv_project.setAdapter(projectFragment.projectAdapter);
                projectFragment.projectAdapter.notifyDataSetChanged();
            }else{
                LogUtil.LogE("商品单选按钮选中");
                projectFragment.requestProject("1");
                projectFragment.lv_project.setAdapter(projectFragment.resAdapter);
                projectFragment.resAdapter.notifyDataSetChanged();
            }
        }


    }


    @Override
    public int getLayoutId() {
        return R.layout.ac_basics;
    }

    @Override
    public void onBackPressed() {
        // initView hides the title bar, so back normally goes straight to super. With the bar
        // visible and delete mode on, back calls showDeleteIcons(false) instead of closing the screen.
        if(getTitleBarLayout().getVisibility() != View.GONE){
            MoneyFragment moneyFragment = (MoneyFragment) getFragmentManager().findFragmentByTag("MoneyFragment");
            if(!moneyFragment.deleteType){
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.remove(moneyFragment);
                super.onBackPressed();
            }else{
                moneyFragment.showDeleteIcons(!moneyFragment.deleteType);
            }
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
