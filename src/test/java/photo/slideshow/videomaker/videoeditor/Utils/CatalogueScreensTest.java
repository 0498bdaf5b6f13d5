/*
 * Checks how the promoted-app and more-apps catalogues reach the more-apps and exit screens. Both
 * catalogues are fetched over HTTP into the static lists of UtilsData. The lists are static, so
 * every test shares them. loadAtStart therefore empties both and waits for the app's own start-up
 * load to refill Big_native before each test. Several tests then change the lists or the service
 * URLs themselves and check what each screen shows from the result.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.slideshow.videomaker.videoeditor.AppTestRunner;
import photo.slideshow.videomaker.videoeditor.Launcher;

/** The catalogue's data on the screens: promoted apps, more apps, exit. */
@RunWith(AppTestRunner.class)
public class CatalogueScreensTest {

    @Before
    public void loadAtStart() throws Exception {
        // Emptying first matters: entries left by an earlier test would pass the size check below
        // before the fresh load finished.
        UtilsData.Big_native.clear();
        UtilsData.list.clear();
        // Three is the number of entries the first test expects the start-up load to keep.
        Launcher.await(() -> UtilsData.Big_native.size() == 3);
    }

    /**
     * Keeps list order, so the assertions check order as well as content.
     */
    private static List<String> promotedTitles() {
        List<String> titles = new ArrayList<>();
        for (AppAddDataList app : UtilsData.Big_native) {
            titles.add(app.getNative_title());
        }
        return titles;
    }

    @Test
    public void theStartLoadsThePromotedAppsButThisOne() {
        assertEquals(Arrays.asList("Photo Collage", "Music Player", "Video Cutter"), promotedTitles());
    }

    @Test
    public void anEntryMissingAKeyStopsTheList() throws Exception {
        String service = UtilsData.app_Ad_service;
        UtilsData.Big_native.clear();
        // Only the path is swapped, so the request still goes to the same scheme and host. The
        // expected result is just "Photo Collage", the entry before the one lacking a key, so
        // loading keeps earlier entries and stops at the bad one.
        UtilsData.app_Ad_service = service.replace("/appdata/all_native_data.php", "/cases/missing_key.php");
        AppImpl.LoadDataForAd(RuntimeEnvironment.getApplication());
        // This waits for any entry rather than a count, because the count is what is being tested.
        Launcher.await(() -> !UtilsData.Big_native.isEmpty());
        assertEquals(Arrays.asList("Photo Collage"), promotedTitles());

        // The more-apps URL is built from the ad service URL saved above, so both requests go to
        // the same host.
        UtilsData.app_data_service = service.replace("/appdata/all_native_data.php", "/cases/more_missing_key.php");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        Launcher.await(() -> !UtilsData.list.isEmpty());
        assertEquals(1, UtilsData.list.size());
        // With only one entry, the carousel gets no adapter at all. Compare the next test, where
        // five entries fill it.
        assertEquals(null, more.viewpager_top.getAdapter());
    }

    @Test
    public void moreAppsShowsThreeInTheCarouselAndTheRestInTheList() throws Exception {
        // The full catalogue has five entries: the first three go to the ViewPagerList carousel
        // and the other two to the recycler list.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        Launcher.await(() -> more.viewpager_top.getAdapter() != null);
        assertEquals(3, MoreActivity.ViewPagerList.size());
        assertEquals(MoreActivity.FIRST_PAGE, more.viewpager_top.getCurrentItem());
        assertEquals(2, more.recycler_views.getAdapter().getItemCount());
        // The screen also saves the whole list as JSON under "uvsStoreData" in the "uvsss"
        // preferences. Decoding it gives all five entries back.
        String stored = more.getSharedPreferences("uvsss", 0).getString("uvsStoreData", "");
        assertEquals(5, new Gson().fromJson(stored, MoreAppsDatum[].class).length);

        // Robolectric does not lay out views by itself. Measuring and laying out the RecyclerView
        // creates its rows, so getChildAt(1) returns the second row.
        more.recycler_views.measure(0, 0);
        more.recycler_views.layout(0, 0, 1000, 1000);
        more.recycler_views.getChildAt(1).findViewById(photo.slideshow.videomaker.videoeditor.R.id.relative_layout).performClick();
        Intent open = Shadows.shadowOf(more).getNextStartedActivity();
        assertEquals("market://details?id=com.example.gif", open.getDataString());
    }

    @Test
    public void moreAppsMadeAgainAfterTheProcessDiedShowsTheCarouselOnceLoaded() throws Exception {
        ActivityController<MoreActivity> before = Robolectric.buildActivity(MoreActivity.class).setup();
        Launcher.await(() -> before.get().viewpager_top.getAdapter() != null);
        Bundle saved = new Bundle();
        // Saving state before the teardown leaves a bundle like the one the system would keep
        // across process death.
        before.saveInstanceState(saved).pause().stop().destroy();
        // a new process holds none of the loaded lists
        MoreActivity.ViewPagerList = null;
        UtilsData.list.clear();

        // The bundle is handed back on creation, as when the system restores the screen in a new
        // process.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup(saved).get();
        Launcher.await(() -> more.viewpager_top.getAdapter() != null);
        // Running the main looper's pending work builds the carousel pages before their root view
        // is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(more.adapter.getRoot(MoreActivity.FIRST_PAGE) != null);
    }

    @Test
    public void exitShowsThreePromotedAppsAndItsButtonBroadcastsTheClose() throws Exception {
        Exit_Activity exit = Robolectric.buildActivity(Exit_Activity.class).setup().get();
        assertEquals(1, ((android.view.ViewGroup) exit.findViewById(photo.slideshow.videomaker.videoeditor.R.id.google_banner)).getChildCount());
        // txt2 shows the second promoted app (index 1), so the exit screen lists the three in
        // Big_native order.
        assertEquals("Music Player", exit.txt2.getText().toString());
        exit.lin3.performClick();
        // lin3 opens the store page of the third entry.
        assertEquals("market://details?id=com.example.cutter", Shadows.shadowOf(exit).getNextStartedActivity().getDataString());
        exit.btnexit.performClick();
        // Index 0 is the first broadcast sent during this test, so the exit button's ACTION_CLOSE
        // is the first one.
        assertEquals("ACTION_CLOSE", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void exitWithFewerThanThreePromotedAppsShowsNone() {
        // Dropping index 2 leaves two entries, and with two the exit screen sets no titles and no
        // click handlers.
        UtilsData.Big_native.remove(2);
        Exit_Activity exit = Robolectric.buildActivity(Exit_Activity.class).setup().get();
        assertEquals("", exit.txt1.getText().toString());
        assertFalse(exit.lin1.hasOnClickListeners());
    }
}
