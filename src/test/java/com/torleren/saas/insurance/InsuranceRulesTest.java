/*
 * Drives the applicant screen through Robolectric to pin down two rules. The first is the order in
 * which an ID number is checked: format, calendar date and check digit come first, and length is
 * checked only after they pass. The second is that details passed from the road-sweep screen are
 * shown masked while the server stores the unmasked values. Each test logs in, starts a screen
 * with extras and clicks its next button. It then reads either the latest toast or the stub
 * server's database rows.
 */
package com.torleren.saas.insurance;

import static com.torleren.saas.SaasTesting.login;
import static com.torleren.saas.SaasTesting.server;
import static com.torleren.saas.SaasTesting.start;
import static com.torleren.saas.insurance.CarInsuranceTest.text;
import static com.torleren.saas.insurance.CarInsuranceTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torleren.saas.R;
import com.torleren.saas.SaasTesting;
import com.torleren.saas.stub.Db;
import com.torleren.saas.ui.activity.ApplicantInformationInputActivity;
import com.torleren.saas.ui.activity.SweepTheRoad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the insurance screens rest on: the ID number check and the masking of looked-up details. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceRulesTest {
    @After
    public void settle() throws Exception {
        SaasTesting.awaitReplies(); // the host drops the replies still queued when a test ends
    }

    @Test
    public void idNumberCheckedByFormatDateAndCheckDigitThenLength() throws Exception {
        login();
        ApplicantInformationInputActivity app = start(ApplicantInformationInputActivity.class,
                new Intent().putExtra("tag", 0).putExtra("the_owner", "钱七"));
        // Each row pairs an ID number with the toast expected after next is clicked. The first
        // three rows share one message and differ only in which check rejects them. The 15-digit
        // row gets a different message, which shows that length is tested after the other checks
        // pass.
        String[][] cases = {
                {"440306199202297890", "请输入正确的身份证号"}, // check digit
                {"11010519790230456X", "请输入正确的身份证号"}, // 30 February
                {"110105209901014566", "请输入正确的身份证号"}, // born in the future
                {"330106850315001", "请输入有效身份证号"}, // 15 digits pass the check, not the length
                {"33010619850315106x", "请输入受益人姓名"}, // valid: on to the beneficiary
        };
        // Clicked once before the loop, so every row runs with the toggle in the same state.
        app.findViewById(R.id.toggle_btn).performClick();
        for (String[] c : cases) {
            ((TextView) app.findViewById(R.id.id_card_number)).setText(c[0]);
            app.findViewById(R.id.next).performClick();
            // The typed number is the assertion message, so a failure names the row that broke.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void maskedDetailsShownButOriginalsSent() throws Exception {
        login();
        // The plate suffix is "M" plus five digits of nanoTime, for example "M01234". It keeps
        // this run's vehicle and order rows apart from those of earlier runs, since both rows are
        // found by plate.
        String tail = "M" + String.format("%05d", System.nanoTime() % 100000);
        SweepTheRoad sweep = start(SweepTheRoad.class, new Intent().putExtra("tag", 1).putExtra("car_home_ownership", "浙")
                .putExtra("mnuber", tail).putExtra("vin", "ABC12").putExtra("engineId", "123456").putExtra("driverName", "李")
                .putExtra("model", "M").putExtra("firstRegisteTime", "2020-01-01").putExtra("applicant_IDcard", "330106198503150016"));
        // The extras are shown masked in three different ways. The 5-character VIN "ABC12" stays
        // whole. The engine number "123456" keeps its first digit and last two ("1***56"). The
        // one-character driver name "李" becomes "*".
        assertEquals("ABC12|1***56|*", text(sweep, R.id.frame_number) + "|" + text(sweep, R.id.engine_number)
                + "|" + text(sweep, R.id.the_owner));
        sweep.findViewById(R.id.next).performClick();
        // The intent the sweep screen fired is started as the applicant screen, so the sweep's
        // extras travel with it.
        final ApplicantInformationInputActivity app = start(ApplicantInformationInputActivity.class,
                shadowOf(sweep).getNextStartedActivity());
        // The 18-character ID number shows its first five and last five characters, with the eight
        // in between starred.
        assertEquals("33010********50016", text(app, R.id.id_card_number));
        app.findViewById(R.id.next).performClick();
        // The applicant screen starts its next screen only after the save, so waiting for that
        // start waits for the server's reply.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Both rows are found by the full plate: the province extra "浙" followed by the tail.
        JsonObject car = server().db.find("vehicles", "license_number", "浙" + tail);
        JsonObject order = server().db.find("insurance_orders", "license_number", "浙" + tail);
        // The stored values are the unmasked ones from the extras. The order's applicant is the
        // driver name.
        assertEquals("123456|ABC12|李|李|330106198503150016", Db.str(car, "engineId") + "|" + Db.str(car, "vin") + "|"
                + Db.str(car, "driverName") + "|" + Db.str(order, "applicant") + "|" + Db.str(order, "applicant_IDcard"));
    }
}
