/*
 * Drives the city and subject pickers against the CouncilServer from Council.start(). The pick
 * helper waits for the loading overlay to hide, checks the full count, narrows the list by search
 * to one row and clicks it, and the picker must then be finishing. The city choice is checked in
 * shared preferences and the subject in the result intent. The last test serves no list at all.
 */
package zenbetix.sdan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The city and subject pickers, loaded from the council API. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Before
    public void setUp() throws Exception {
        Council.start();
    }

    /** Waits for the load to end: the loading overlay, added last into the container, is hidden. */
    private static void awaitLoaded(Activity activity) throws Exception {
        ViewGroup container = activity.findViewById(R.id.container);
        // Relies on the overlay being the container's last child; a view added after it would make
        // this wait on the wrong view.
        View overlay = container.getChildAt(container.getChildCount() - 1);
        Council.await(() -> overlay.getVisibility() == View.GONE);
    }

    /** Waits for the list, searches it and taps the only match. */
    private static void pick(Activity activity, int loaded, String search) throws Exception {
        ListView list = activity.findViewById(R.id.listView1);
        awaitLoaded(activity);
        // Checking the full count first means the count of one after the search comes from
        // filtering, not from a short load.
        assertEquals(loaded, list.getAdapter().getCount());
        ((SearchView) activity.findViewById(R.id.search)).setQuery(search, false);
        assertEquals(1, list.getAdapter().getCount());
        // Creates the row views so that position 0 has a view for performItemClick to click.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cityPickerSavesTheTappedCityUnderItsField() throws Exception {
        CityActivity activity = Robolectric.buildActivity(CityActivity.class,
                new Intent().putExtra("field", "city")).setup().get();
        // The search is expected to leave one of the four cities, נווה אלון, whose id is 2.
        pick(activity, 4, "אלון");
        assertEquals("נווה אלון", LinkRouter.getPrefs(activity).getString("city", ""));
        assertEquals(2, LinkRouter.getPrefs(activity).getInt("cityId", 0));
    }

    @Test
    public void subjectPickerReturnsTheTappedSubject() throws Exception {
        MokedSubjectSub activity = Robolectric.buildActivity(MokedSubjectSub.class).setup().get();
        pick(activity, 4, "אשפה");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("פינוי אשפה", shadowOf(activity).getResultIntent().getStringExtra("name"));
        assertEquals("12", shadowOf(activity).getResultIntent().getStringExtra("id"));
    }

    @Test
    public void searchWithNoListLoadedLeavesBothPickersOpen() throws Exception {
        String api = System.getProperty("sdan.apiUrl");
        // No case in CouncilServer.handle matches a path under /none/, so both pickers' requests
        // get a 404 with status 0 and no list.
        System.setProperty("sdan.apiUrl", Council.start().siteUrl() + "none/");
        try {
            for (Class<? extends Activity> picker : List.of(CityActivity.class, MokedSubjectSub.class)) {
                Activity activity = Robolectric.buildActivity(picker).setup().get();
                awaitLoaded(activity);
                SearchView search = activity.findViewById(R.id.search);
                // Typing and then clearing runs the search both ways with no adapter; the test
                // expects no adapter to appear and the picker to stay open.
                search.setQuery("א", false);
                search.setQuery("", false);
                assertNull(((ListView) activity.findViewById(R.id.listView1)).getAdapter());
                assertFalse(activity.isFinishing());
            }
        } finally {
            System.setProperty("sdan.apiUrl", api);
        }
    }
}
