/*
 * Checks how SplashActivity hands off to MainActivity and what MainActivity then opens.
 * startedFrom builds the splash for a launch intent, asserts that it finishes and returns the
 * MainActivity intent it started, whose "link" extra the tests compare. A link that is not the app
 * page goes on to BrowserActivity. The last test drives Back against a WebView history faked
 * through Robolectric.
 */
package zenbetix.sdan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The launcher and a deep link start MainActivity; Back in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private String site;

    @Before
    public void setUp() throws Exception {
        site = Council.start().siteUrl();
    }

    private Intent startedFrom(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    @Test
    public void launcherOpensTheAppPageWithTheSavedCity() {
        Intent main = startedFrom(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("", main.getStringExtra("link"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main);
        // controller.get() gives the activity before setup runs onCreate, so the city id is saved
        // before MainActivity builds the page URL from it.
        LinkRouter.getPrefs(controller.get()).edit().putInt("cityId", 3).commit();
        MainActivity activity = controller.setup().get();

        WebView webView = activity.findViewById(R.id.webView);
        // The launcher's empty link loads the app page with cityId taken from preferences.
        assertEquals(site + "app/?app=1&app_version=2.0&cityId=3&alertId=null", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deepLinkOpensTheSitePathInTheBrowser() {
        Intent main = startedFrom(new Intent(Intent.ACTION_VIEW, Uri.parse(site + "news")));
        // A plain site path gains a trailing slash and app=1, so site + "news" becomes site +
        // "news/?app=1".
        assertEquals(site + "news/?app=1", main.getStringExtra("link"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(site + "news/?app=1", browser.getStringExtra("url"));

        Intent redirect = startedFrom(new Intent(Intent.ACTION_VIEW, Uri.parse(site + "?url=" + Uri.encode(site + "news/5/"))));
        // A ?url= link is decoded to its target, and that target, site + "news/5/", is kept
        // without app=1.
        assertEquals(site + "news/5/", redirect.getStringExtra("link"));
        // A path that already has a query gets &app=1 appended and no slash, so search?q=x becomes
        // search?q=x&app=1.
        assertEquals(site + "search?q=x&app=1", startedFrom(new Intent(Intent.ACTION_VIEW, Uri.parse(site + "search?q=x"))).getStringExtra("link"));
    }

    @Test
    public void backWalksTheHistoryThenNeedsASecondPressWithinTwoSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        shadowOf(webView).pushEntryToHistory(site + "app/");
        shadowOf(webView).pushEntryToHistory(site + "news/?app=1");

        // With two history entries, the first Back goes back in the WebView instead of warning.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With no page left to go back to, Back warns instead of finishing.
        activity.onBackPressed();
        assertEquals("לחץ פעם נוספת על חזור ליציאה", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Past the 2 s window the first press counts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        // After the window has passed, the press counts as a first one again: a second toast
        // appears and the activity stays open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
