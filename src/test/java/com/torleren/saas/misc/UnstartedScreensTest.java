/*
 * Starts screens directly, without navigating to them, and checks each one on its own. The ID-card
 * type settings screen saves the checked type, shows it checked on the next start, and lets only
 * one type be checked at a time. Two other screens are only checked to inflate their views and
 * show the expected title or hide the action bar.
 */
package com.torleren.saas.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;

import com.torleren.saas.R;
import com.torleren.saas.SaasTesting;
import com.torleren.saas.ui.activity.ChoiceInsuranceCompany;
import com.torleren.saas.ui.activity.NextSerchModels;

import dalbelia.idcard.android.IDCardCfg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {
    @After
    public void settle() throws Exception {
        SaasTesting.awaitReplies(); // the host drops the replies still queued when a test ends
    }

    @Test
    public void x1_idCardTypeSavedAndCheckedOnReopen() throws Exception {
        // External storage is marked mounted before the settings screen starts; the save below is
        // expected to succeed in that state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IDCardCfg cfg = SaasTesting.start(IDCardCfg.class);
        ((RadioButton) cfg.findViewById(R.id.radiobutcardtype19)).setChecked(true);
        // mbutlog is the save button; its toast confirms the setting was written.
        cfg.findViewById(R.id.mbutlog).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        cfg.findViewById(R.id.butclose).performClick();
        assertTrue(cfg.isFinishing());

        // A new instance has no state from the first one, so the checked button must come from the
        // saved setting.
        IDCardCfg again = SaasTesting.start(IDCardCfg.class);
        assertTrue(((RadioButton) again.findViewById(R.id.radiobutcardtype19)).isChecked());
        // one type at a time: checking another unchecks the saved one
        ((RadioButton) again.findViewById(R.id.radiobutcardtype2)).setChecked(true);
        assertFalse(((RadioButton) again.findViewById(R.id.radiobutcardtype19)).isChecked());
        again.findViewById(R.id.mbutlog).performClick();
        // A third instance, started after the second save, proves the newer choice replaced the
        // older one.
        assertTrue(((RadioButton) SaasTesting.start(IDCardCfg.class).findViewById(R.id.radiobutcardtype2)).isChecked());
    }

    @Test
    public void x2_screensOpen() throws Exception {
        NextSerchModels models = SaasTesting.start(NextSerchModels.class);
        assertNotNull(models.findViewById(R.id.frame));
        // The models screen hides its action bar while still showing its frame.
        assertEquals(View.GONE, models.findViewById(R.id.rlActionBar).getVisibility());
        ChoiceInsuranceCompany company = SaasTesting.start(ChoiceInsuranceCompany.class);
        assertTrue(SaasTesting.visibleTexts(company).contains("选择保险公司"));
    }
}
