/*
 * Helpers for the test classes. start creates one CouncilServer from the JSON data file with port
 * argument 0, and stores its API and site addresses in system properties for the app to use; later
 * calls return the same server. type sets an EditText's text. await polls a condition while
 * running the main looper's queued work.
 */
package zenbetix.sdan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import council.CouncilServer;

import java.util.function.BooleanSupplier;

/** Starts the council stand-in once, points the app at it, waits for the app's background tasks, and types into a form. */
final class Council {
    private static CouncilServer server;

    /**
     * synchronized, so concurrent first calls cannot start two servers.
     */
    static synchronized CouncilServer start() throws Exception {
        if (server == null) {
            server = new CouncilServer("stubs/council/council-data.json", 0);
            System.setProperty("sdan.apiUrl", server.apiUrl());
            System.setProperty("sdan.siteUrl", server.siteUrl());
        }
        return server;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 seconds; each idle runs posted main-thread work
        // such as an AsyncTask's onPostExecute.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so a timeout fails with a message.
        assertTrue("timed out", done.getAsBoolean());
    }
}
