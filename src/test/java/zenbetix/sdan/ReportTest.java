/*
 * Walks a report from the main page to CouncilServer's add_call.php. A new reporter first fills
 * MokedUserActivity, whose submit opens MokedActivity. There the subject comes back from the
 * subject picker as a result, and a successful send finishes the screen and stores the sent fields
 * in server.reports. With details already saved, the second test reaches MokedActivity through a
 * dialog and expects a refused send to leave the screen open.
 */
package zenbetix.sdan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import council.CouncilServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A report to the call centre, from the "report" link in the main page. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private CouncilServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Council.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String started(Activity from) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next launch and never the same one twice.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newReporterGivesDetailsThenSendsTheReport() throws Exception {
        LinkRouter.handleUrl(main, "report");
        // Builds the details form from the intent that the report link started, so this must
        // follow handleUrl and be the first read of main's queue.
        ActivityController<MokedUserActivity> details = Robolectric.buildActivity(MokedUserActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MokedUserActivity form = details.get();
        form.findViewById(R.id.submit).performClick();
        assertEquals("אנא הזן שם פרטי", ShadowToast.getTextOfLatestToast());

        Council.type(form, R.id.etFName, "דנה");
        Council.type(form, R.id.etLName, "כהן");
        Council.type(form, R.id.etPhone, "0501234567");
        Council.type(form, R.id.etStreet, "הזית");
        form.findViewById(R.id.etCity).performClick();
        // The city field opens the city picker with field "city", the key under which PickersTest
        // shows the choice being saved.
        Intent city = shadowOf(form).getNextStartedActivity();
        assertEquals("city", city.getStringExtra("field"));
        // What the city picker saves shows when the form comes back.
        LinkRouter.getPrefs(form).edit().putString("city", "כפר התמר").putInt("cityId", 3).commit();
        details.pause().resume();
        form.findViewById(R.id.submit).performClick();
        assertTrue(form.isFinishing());
        assertEquals(MokedActivity.class.getName(), started(form));

        MokedActivity report = Robolectric.buildActivity(MokedActivity.class).setup().get();
        report.findViewById(R.id.submit).performClick();
        assertEquals("אנא בחר נושא", ShadowToast.getTextOfLatestToast());

        report.findViewById(R.id.etSubject).performClick();
        // The subject picker is started for a result; receiveResult hands back the same name and
        // string id that PickersTest expects the real picker to return.
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(MokedSubjectSub.class.getName(), pick.getComponent().getClassName());
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("name", "פינוי אשפה").putExtra("id", "12"));
        assertEquals("פינוי אשפה", ((EditText) report.findViewById(R.id.etSubject)).getText().toString());
        Council.type(report, R.id.etDescription, "פח מלא ברחוב הזית");
        report.findViewById(R.id.submit).performClick();
        // This waits instead of asserting at once, because the screen is expected to finish only
        // when the send has ended.
        Council.await(report::isFinishing);
        assertEquals("הדיווח נשלח בהצלחה!", ShadowToast.getTextOfLatestToast());

        // handle merges query and POST fields into one map, so these checks pass whichever route
        // the app used to send a field. cityId reads "3" because the int saved in preferences
        // travels as text.
        Map<String, String> sent = server.reports.get(server.reports.size() - 1);
        assertEquals("12", sent.get("subjectId"));
        assertEquals("פח מלא ברחוב הזית", sent.get("description"));
        assertEquals("דנה", sent.get("fname"));
        assertEquals("0501234567", sent.get("phone"));
        assertEquals("הזית", sent.get("street"));
        assertEquals("3", sent.get("cityId"));
    }

    @Test
    public void refusedReportStaysOnScreenWithAFailureToast() throws Exception {
        LinkRouter.getPrefs(main).edit().putString("fname", "דנה").putString("lname", "כהן")
                .putString("phone", "0501234567").commit();
        // With name and phone already saved, the options link is expected to show a dialog whose
        // first item opens MokedActivity directly, skipping the details form.
        LinkRouter.handleUrl(main, "app-report?options=1");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(MokedActivity.class.getName(), started(main));

        MokedActivity report = Robolectric.buildActivity(MokedActivity.class).setup().get();
        report.findViewById(R.id.etSubject).performClick();
        // addCall also needs a non-empty fname and phone, which the saved details supply, so the
        // refusal rests on id 99 matching no subject in the server's data.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("name", "נושא שנמחק").putExtra("id", "99"));
        Council.type(report, R.id.etDescription, "תיאור");
        report.findViewById(R.id.submit).performClick();
        // Waits for the single toast rather than for finishing, since a refused report is expected
        // to leave the screen up.
        Council.await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("שליחת הדיווח נכשלה, אנא נסה שוב", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
    }
}
