/*
 * Tests the personal area opened from a moked-profile link with login=1. Login runs through
 * CouncilServer's profile.php. A phone sent without a code makes it store a four-digit code, and
 * the same phone with the matching code returns the user's hash and names, after which the area
 * opens the personal page in BrowserActivity. A user saved in preferences is greeted and can log
 * out.
 */
package zenbetix.sdan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import council.CouncilServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The personal area, with its SMS-code login, opened from a link in the main page. */
@RunWith(RobolectricTestRunner.class)
public class UserareaTest {
    /**
     * Must belong to a user in the server's data, since profile.php answers status 0 and stores no
     * code for an unknown phone.
     */
    private static final String PHONE = "0501234567";
    private CouncilServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Council.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private UserareaActivity open() {
        LinkRouter.handleUrl(main, server.siteUrl() + "moked-profile/?app=1&login=1");
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(UserareaActivity.class, intent).setup().get();
    }

    @Test
    public void smsCodeLogsInAndOpensThePersonalPage() throws Exception {
        UserareaActivity area = open();
        EditText cellphone = area.findViewById(R.id.input_cellphone);
        cellphone.setText("0501");
        area.findViewById(R.id.submit).performClick();
        assertEquals("יש להזין מספר טלפון נייד תקין", ShadowToast.getTextOfLatestToast());
        // The short number is refused on the screen, and no code is stored for it.
        assertNull(server.sentCode("0501"));

        cellphone.setText(PHONE);
        area.findViewById(R.id.submit).performClick();
        View sms = area.findViewById(R.id.container_sms);
        Council.await(() -> sms.getVisibility() == View.VISIBLE);
        String code = server.sentCode(PHONE);

        EditText otp = area.findViewById(R.id.otp_view);
        // Picks a code that cannot match the sent one: "1111" if the sent code is "0000",
        // otherwise "0000". The toast count of two includes the earlier phone toast.
        otp.setText(code.equals("0000") ? "1111" : "0000");
        Council.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("קוד שגוי", ShadowToast.getTextOfLatestToast());

        // profile.php removes the stored code only on a match, so the right code still works after
        // the wrong try.
        otp.setText(code);
        Council.await(area::isFinishing);
        Intent page = shadowOf(area).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The hash in the URL is the one profile.php returned for this user.
        assertEquals(server.siteUrl() + "אזור-אישי/?app=1&cellphone=" + PHONE + "&hash=a1b2c3d4", page.getStringExtra("url"));
    }

    @Test
    public void loggedInUserIsGreetedAndCanLogOut() throws Exception {
        SharedPreferences prefs = LinkRouter.getPrefs(main);
        prefs.edit().putString("userarea_cellphone", PHONE).putString("userarea_hash", "a1b2c3d4")
                .putString("userarea_fname", "דנה").putString("userarea_lname", "כהן").commit();
        UserareaActivity area = open();
        assertEquals(View.VISIBLE, area.findViewById(R.id.container_logged).getVisibility());
        assertTrue(((TextView) area.findViewById(R.id.user_txt)).getText().toString().startsWith("שלום דנה כהן"));

        area.findViewById(R.id.logout_btn).performClick();
        // Logout leaves the hash as an empty string rather than removing the key.
        assertEquals("", prefs.getString("userarea_hash", null));
        View login = area.findViewById(R.id.container_login);
        Council.await(() -> login.getVisibility() == View.VISIBLE);
    }
}
