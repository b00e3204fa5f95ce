package com.torleren.saas.sale;

import static com.torleren.saas.SaasTesting.awaitReplies;
import static com.torleren.saas.SaasTesting.login;
import static com.torleren.saas.SaasTesting.next;
import static com.torleren.saas.SaasTesting.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torleren.saas.R;
import com.torleren.saas.model.CommOrProjectModel;
import com.torleren.saas.stub.Db;
import com.torleren.saas.ui.activity.ChoiceActivity;
import com.torleren.saas.ui.activity.CommodityServiceActivity;
import com.torleren.saas.ui.activity.HomeRealActivity;
import com.torleren.saas.ui.activity.ProjectServiceActivity;
import com.torleren.saas.ui.fragment.ProjectFragment;
import com.torleren.saas.ui.views.DragGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CashierTest {

    @Test
    public void c1_priceListAddEditDelete() throws Exception {
        String name = "打蜡" + System.nanoTime() % 100000;
        HomeRealActivity home = login();
        home.findViewById(R.id.bt_project_management).performClick();
        ActivityController<ProjectServiceActivity> screen = open(home, ProjectServiceActivity.class);
        ProjectServiceActivity list = screen.get();
        awaitReplies();
        ProjectFragment fragment = (ProjectFragment) list.getFragmentManager().findFragmentByTag("ProjectFragment");

        // add, with an icon picked in the icon screen
        list.findViewById(R.id.iv_add).performClick();
        ActivityController<CommodityServiceActivity> form = open(list, CommodityServiceActivity.class);
        ((TextView) form.get().findViewById(R.id.tv_porjectname)).setText(name);
        ((TextView) form.get().findViewById(R.id.tv_projectmoney)).setText("45");
        form.get().findViewById(R.id.select_image).performClick();
        ChoiceActivity icons = open(form.get(), ChoiceActivity.class).get();
        DragGridView grid = (DragGridView) icons.findViewById(R.id.dragGridView);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        returnTo(form, icons);
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        form.get().findViewById(R.id.iv_determ).performClick();
        awaitReplies();
        returnTo(screen, form.get());
        assertTrue(names(fragment.lv_project.getAdapter()).contains(name + " 45.00"));
        assertEquals("3", Db.str(product(name), "img_status"));

        // edit the price
        fragment.lv_project.performItemClick(null, position(fragment, name), 0);
        CommodityServiceActivity edit = next(list, CommodityServiceActivity.class);
        ((TextView) edit.findViewById(R.id.tv_projectmoney)).setText("50");
        edit.findViewById(R.id.iv_determ).performClick();
        awaitReplies();
        returnTo(screen, edit);
        assertTrue(names(fragment.lv_project.getAdapter()).contains(name + " 50.00"));

        // delete after the confirm
        fragment.lv_project.getOnItemLongClickListener().onItemLongClick(fragment.lv_project, null, position(fragment, name), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNegative).performClick();
        awaitReplies();
        assertEquals(-1, position(fragment, name));
        assertEquals(null, product(name));

        // goods: add on the goods tab
        fragment.rb_res.performClick();
        list.findViewById(R.id.iv_add).performClick();
        CommodityServiceActivity goods = next(list, CommodityServiceActivity.class);
        ((TextView) goods.findViewById(R.id.tv_porjectname)).setText(name + "油");
        ((TextView) goods.findViewById(R.id.tv_projectmoney)).setText("12.5");
        goods.findViewById(R.id.iv_determ).performClick();
        awaitReplies();
        returnTo(screen, goods);
        assertTrue(names(fragment.lv_project.getAdapter()).contains(name + "油 12.50"));
        assertEquals("1", Db.str(product(name + "油"), "flag"));
    }

    static JsonObject product(String name) throws Exception {
        return server().db.find("products", "product_name", name);
    }

    static int position(ProjectFragment fragment, String name) {
        ListAdapter adapter = fragment.lv_project.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((CommOrProjectModel) adapter.getItem(i)).getProduct_name())) {
                return i;
            }
        }
        return -1;
    }

    /** The screen the activity started, started in turn, with its lifecycle at hand. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Back from a finished screen to its caller: stopped meanwhile, it restarts, gets the result and resumes. */
    static void returnTo(ActivityController<?> caller, Activity finished) throws Exception {
        assertTrue(finished.isFinishing());
        caller.pause().stop().restart();
        shadowOf(caller.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        caller.resume();
        awaitReplies();
    }

    static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            CommOrProjectModel item = (CommOrProjectModel) adapter.getItem(i);
            names.add(item.getProduct_name() + " " + item.getPrice());
        }
        return names;
    }
}
