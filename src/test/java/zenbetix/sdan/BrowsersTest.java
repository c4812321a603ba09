/*
 * Tests the three in-app browser activities against the local council server that Council starts.
 * Each activity is opened through open with the page address in a url extra. BrowserActivity is
 * checked for its title, its back handling, and for handing a picked file to the page and clearing
 * LinkRouter's pending callback. WebbrowserActivity is checked for its buttons and for how its
 * WebViewClient routes links, and EmptyActivity for loading the link and closing on back. No page
 * loads for real, so shadow WebView history and direct client calls stand for page changes.
 */
package zenbetix.sdan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The in-app browsers that LinkRouter opens. */
@RunWith(RobolectricTestRunner.class)
public class BrowsersTest {
    private String site;

    @Before
    public void setUp() throws Exception {
        // Council starts one server and shares it, so each test gets the same base address.
        site = Council.start().siteUrl();
        // A real WebView allows CookieSyncManager.getInstance once it exists; the shadow does not.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
    }

    private <T extends Activity> T open(Class<T> type, String url) {
        // setup takes the activity through create, start and resume, so its views and WebView
        // clients exist.
        return Robolectric.buildActivity(type, new Intent().putExtra("url", url)).setup().get();
    }

    @Test
    public void browserTakesThePageTitleAndWalksBack() {
        BrowserActivity browser = open(BrowserActivity.class, site + "news/");
        WebView webView = browser.findViewById(R.id.webView);
        TextView title = browser.findViewById(R.id.title);
        assertEquals(site + "news/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // Until a page finishes, the title shows the loading text.
        assertEquals("טוען...", title.getText().toString());

        // Two history entries make goBack possible, so back should step back rather than finish.
        shadowOf(webView).pushEntryToHistory(site + "news/");
        shadowOf(webView).pushEntryToHistory(site + "news/5/");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, site + "news/5/");
        assertEquals(webView.getTitle(), title.getText().toString());

        browser.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());

        // The assertion requires an empty title to finish the activity.
        browser.setTitle("");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void pickedFileReachesThePageAndTheCallbackIsCleared() throws Exception {
        BrowserActivity browser = open(BrowserActivity.class, site + "form/");
        // Camera and storage permissions are granted so the chooser can offer a capture intent.
        shadowOf(browser.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A camera app, and public pictures under external storage as on a device.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "Camera";
        shadowOf(browser.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // A temporary directory acts as external storage so that a capture file can be created
        // there.
        Path storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        WebView webView = browser.findViewById(R.id.webView);
        List<Uri[]> received = new ArrayList<>();

        // Returning true means the browser took the callback, and received::add records each value
        // the page gets.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, received::add, null));
        Intent chooser = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent capture = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent.class)[0];
        // The capture intent offered first in the chooser writes its photo to a content URI.
        assertEquals("content", capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class).getScheme());

        // A successful pick delivers exactly one URI and then clears the static callback.
        shadowOf(browser).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/photo.jpg")));
        assertEquals(1, received.size());
        assertEquals(Uri.parse("content://files/photo.jpg"), received.get(0)[0]);
        assertNull(LinkRouter.uploadMessageArray);

        // A cancelled pick still answers the page, with null, and also clears the callback.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, received::add, null);
        shadowOf(browser).receiveResult(shadowOf(browser).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertNull(received.get(1));
        assertNull(LinkRouter.uploadMessageArray);
    }

    @Test
    public void webbrowserHasCloseBackForwardAndItsOwnLinks() {
        WebbrowserActivity web = open(WebbrowserActivity.class, site + "page/?webbrowser=1");
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(site + "page/?webbrowser=1", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, site + "page/?webbrowser=1");
        ImageView back = web.findViewById(R.id.back);
        // On the first page there is no history, so the back arrow is drawn gray; after two
        // entries it switches to the active drawable.
        assertEquals(R.drawable.back_gray, shadowOf(back.getDrawable()).getCreatedFromResId());
        shadowOf(webView).pushEntryToHistory(site + "page/");
        shadowOf(webView).pushEntryToHistory(site + "page/2/");
        client.onPageFinished(webView, site + "page/2/");
        assertEquals(R.drawable.back, shadowOf(back.getDrawable()).getCreatedFromResId());
        back.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        web.findViewById(R.id.forward).performClick();
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());

        client.shouldOverrideUrlLoading(webView, "tel:106");
        assertEquals(Intent.ACTION_DIAL, shadowOf(web).getNextStartedActivity().getAction());
        // The subject and body in the mailto query end up in the chooser's inner intent.
        client.shouldOverrideUrlLoading(webView, "mailto:moked@council.example?subject=פנייה&body=שלום");
        Intent mail = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("פנייה", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("שלום", mail.getStringExtra(Intent.EXTRA_TEXT));
        // A mailto without a query gives no subject.
        client.shouldOverrideUrlLoading(webView, "mailto:moked@council.example");
        assertNull(shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_SUBJECT));
        // The blank: prefix is dropped, and the rest opens outside the app.
        client.shouldOverrideUrlLoading(webView, "blank:https://maps.example/x");
        assertEquals("https://maps.example/x", shadowOf(web).getNextStartedActivity().getDataString());
        // A site link with blank=1 opens as a whole outside the app.
        client.shouldOverrideUrlLoading(webView, site + "tour/?blank=1");
        assertEquals(site + "tour/?blank=1", shadowOf(web).getNextStartedActivity().getDataString());
        // An ordinary link loads in the same WebView and starts no activity.
        client.shouldOverrideUrlLoading(webView, site + "page/3/");
        assertEquals(site + "page/3/", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());

        web.findViewById(R.id.close).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void emptyBrowserLoadsTheLink() {
        EmptyActivity empty = open(EmptyActivity.class, site + "page/?empty_browser=1");
        WebView webView = empty.findViewById(R.id.webView);
        assertEquals(site + "page/?empty_browser=1", shadowOf(webView).getLastLoadedUrl());
        // With no history pushed, back finishes the activity.
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }
}
