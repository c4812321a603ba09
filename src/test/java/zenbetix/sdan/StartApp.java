package zenbetix.sdan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the council stand-in, then the app as the launcher does, and
 * prints where it landed. Not one of the tests (its name keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Council.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity landed = Robolectric.buildActivity(type, next).setup().get();
        WebView webView = landed.findViewById(R.id.webView);

        System.out.println("Landed in " + type.getSimpleName()
                + (webView == null ? "" : ", loading " + shadowOf(webView).getLastLoadedUrl()));
    }
}
