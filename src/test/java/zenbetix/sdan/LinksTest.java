/*
 * Tests how LinkRouter.handleUrl routes links from MainActivity. tap hands over a URL and returns
 * the next activity it started, or null when it started none. The cases cover other apps' schemes,
 * the pdf viewer and the in-app browsers, clipboard, SMS, contact and close commands on the site,
 * and Facebook sharing. They also cover saving an event fetched from the server to the calendar
 * and push topic registration through OneSignal tags.
 */
package zenbetix.sdan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Links tapped in the main page, handed to LinkRouter. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private String site;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        site = Council.start().siteUrl();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent tap(String url) {
        LinkRouter.handleUrl(activity, url);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertView(String expected, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(expected, intent.getDataString());
    }

    @Test
    public void otherAppsLinksOpenTheirApps() {
        Intent dial = tap("tel:0501234567");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0501234567", dial.getDataString());

        // app=1 is removed from the mailto address, which leaves a bare trailing question mark.
        Intent mail = tap("mailto:info@council.example?app=1");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@council.example?", mail.getDataString());

        assertView("geo:32.1,34.8", tap("geo:32.1,34.8"));
        assertView("waze://?ll=32.1,34.8", tap("waze://?ll=32.1,34.8"));
        // Here &app=1 is dropped together with its ampersand.
        assertView("whatsapp://send?text=hi", tap("whatsapp://send?text=hi&app=1"));
        // Three ways to open outside the app: the blank: prefix, a blank query value, and blank=1
        // on the page's own address.
        assertView("https://maps.example/x", tap("blank:https://maps.example/x"));
        assertView("https://maps.example/y", tap(site + "go/?blank=https://maps.example/y"));
        assertView(site + "page/?blank=1", tap(site + "page/?blank=1"));
    }

    @Test
    public void whatsappWithoutTheAppToasts() {
        // With checkActivities on, Robolectric refuses intents that nothing resolves, so the
        // WhatsApp link starts nothing and shows a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertNull(tap("whatsapp://send?text=hi"));
        assertEquals("WhatsApp לא מותקנת אפליקציית על המכשיר", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfOpensInTheViewerAndTheBrowsers() {
        Intent pdf = tap(site + "files/plan.pdf");
        assertEquals(BrowserActivity.class.getName(), pdf.getComponent().getClassName());
        // A pdf opens in BrowserActivity through the viewer, with its whole address encoded into
        // the url parameter.
        assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(site + "files/plan.pdf"), pdf.getStringExtra("url"));

        Intent web = tap(site + "page/?webbrowser=1");
        assertEquals(WebbrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(site + "page/?webbrowser=1", web.getStringExtra("url"));

        Intent empty = tap(site + "page/?empty_browser=1");
        assertEquals(EmptyActivity.class.getName(), empty.getComponent().getClassName());
        assertEquals(site + "page/?empty_browser=1", empty.getStringExtra("url"));
    }

    @Test
    public void clipboardSmsContactAndCloseLinks() {
        // The clipboard command starts no activity and copies copy_txt as it is given.
        assertNull(tap(site + "?copytoclipboard=1&copy_txt=קוד 123"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("קוד 123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Intent sms = tap(site + "?smssent=1&sms_to=0501234567");
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("0501234567", sms.getStringExtra("address"));

        Intent contact = tap(site + "?addcontact=1&name_txt=מוקד&mobile_txt=106&email_txt=moked@council.example");
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("מוקד", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("106", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("moked@council.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        tap(site + "?closeactivity=1");
        // closeactivity finishes the activity that handled the link.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookShareSendsTheLinkWithoutTheAppParameter() {
        // The page address is the encoded u parameter; once it is decoded, app=1 is removed and
        // ?&ref=app remains.
        Intent chooser = tap("https://www.facebook.com/sharer/sharer.php?u="
                + Uri.encode(site + "news/5/?app=1&ref=app"));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(site + "news/5/?&ref=app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eventGoesToTheCalendarOrToastsThatItCannot() throws Exception {
        LinkRouter.handleUrl(activity, site + "app/get.events.php?id=7");
        // The event is fetched from the server in the background, so the test waits for the toast.
        Council.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("האירוע נשמר ללוח השנה שלך", ShadowToast.getTextOfLatestToast());
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("ערב שירה", event.getStringExtra("title"));
        assertEquals("היכל התרבות", event.getStringExtra("eventLocation"));
        // The start time is compared with the same text parsed in the device's time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-24 18:30").getTime(),
                event.getLongExtra("beginTime", 0));
        assertEquals("FREQ=YEARLY;COUNT=1", event.getStringExtra("rrule"));

        // An unknown id gives a second toast and no calendar intent.
        LinkRouter.handleUrl(activity, site + "app/get.events.php?id=99");
        Council.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("לא ניתן לשמור את האירוע ללוח השנה שלך", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pushTopicRegistersOnceAndCancelsWithValueZero() {
        // A repeated registration is refused, val=0 cancels it, and registering again works and
        // leaves the tag at 1.
        String registered = "נרשמת בהצלחה לקבלת עדכונים בדחיפה עבור נושא זה";
        tap(site + "app-push?key=news&val=1");
        assertEquals(registered, ShadowToast.getTextOfLatestToast());
        tap(site + "app-push?key=news&val=1");
        assertEquals("כבר נרשמת בעבר לקבלת עדכונים בדחיפה בנושא זה", ShadowToast.getTextOfLatestToast());

        tap(site + "app-push?key=news&val=0");
        assertEquals("ביטלת בהצלחה את הרשמתך לקבלת עדכונים בדחיפה בנושא זה", ShadowToast.getTextOfLatestToast());
        tap(site + "app-push?key=news&val=1");
        assertEquals(registered, ShadowToast.getTextOfLatestToast());
        OneSignal.getTags(tags -> assertEquals("1", tags.optString("news")));
    }
}
