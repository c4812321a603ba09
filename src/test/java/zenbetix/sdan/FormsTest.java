/*
 * Tests SettingsActivity and the red-button flow, reaching each screen the way the main page
 * would. follow hands a link to LinkRouter.handleUrl, checks which activity it started, and builds
 * that activity from the same intent. prefs are LinkRouter's own, so values written by the test
 * are what the screens read, and values the screens save are what the test checks.
 */
package zenbetix.sdan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Personal settings and the red button, opened from links in the main page. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {
    private String site;
    private MainActivity main;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        site = Council.start().siteUrl();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = LinkRouter.getPrefs(main);
    }

    private Activity follow(String url, Class<? extends Activity> expected) {
        LinkRouter.handleUrl(main, url);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the started intent gives the screen the same extras that LinkRouter put
        // in.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsArePrefilledCheckedSavedAndTheCityTagSent() {
        // The settings are seeded first so that the prefill can be checked, with cityId 2 also
        // used for the tag check at the end.
        prefs.edit().putString("fname", "דנה").putString("lname", "כהן").putString("phone", "0501234567")
                .putString("city", "נווה אלון").putInt("cityId", 2).commit();
        Activity settings = follow(site + "app-settings/?app=1", SettingsActivity.class);
        assertEquals("דנה", text(settings, R.id.etFName));
        assertEquals("נווה אלון", text(settings, R.id.etCity));

        // Emptying the last name blocks the save, keeps the old value and leaves the screen open.
        Council.type(settings, R.id.etLName, "");
        settings.findViewById(R.id.submit).performClick();
        assertEquals("אנא הזן שם משפחה", ShadowToast.getTextOfLatestToast());
        assertEquals("כהן", prefs.getString("lname", ""));
        assertFalse(settings.isFinishing());

        Council.type(settings, R.id.etLName, "לוי");
        Council.type(settings, R.id.etEmail, "dana@mail.example");
        settings.findViewById(R.id.submit).performClick();
        assertEquals("הפרטים עודכנו בהצלחה!", ShadowToast.getTextOfLatestToast());
        assertEquals("לוי", prefs.getString("lname", ""));
        assertEquals("dana@mail.example", prefs.getString("email", ""));
        assertTrue(settings.isFinishing());
        // The city tag sent is cityId 2 as text, not the city's name.
        OneSignal.getTags(tags -> assertEquals("2", tags.optString("city")));
    }

    @Test
    public void redButtonAsksForDetailsOnceThenTextsTheContact() {
        // With no details saved, the red-button link opens the form.
        Activity trouble = follow(site + "app-red-button/?app=1", TroubleActivity.class);
        Council.type(trouble, R.id.etFName, "דנה");
        Council.type(trouble, R.id.etPhone, "0501234567");
        trouble.findViewById(R.id.submit).performClick();
        assertEquals("אנא הזן טלפון של איש קשר לחירום", ShadowToast.getTextOfLatestToast());
        // The first name was typed but not saved, because the empty contact phone stopped the save
        // before the commit.
        assertEquals("", prefs.getString("fname", ""));

        Council.type(trouble, R.id.etContactPhone1, "0527654321");
        trouble.findViewById(R.id.submit).performClick();
        assertEquals("0527654321", prefs.getString("etContactPhone1", ""));
        assertTrue(trouble.isFinishing());
        Intent next = shadowOf(trouble).getNextStartedActivity();
        assertEquals(Trouble2Activity.class.getName(), next.getComponent().getClassName());

        // Once the details are saved, the same link opens the button screen directly.
        Activity button = follow(site + "app-red-button/?app=1", Trouble2Activity.class);
        button.findViewById(R.id.help).performClick();
        Intent sms = shadowOf(button).getNextStartedActivity();
        // The SMS goes to the contact number just saved.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("0527654321", sms.getStringExtra("address"));
    }
}
