/*
 * Checks the My creations screen against real files in the DCIM "Video Editor & Video Maker"
 * folder of Robolectric's storage. It checks which files are listed and in what order, and that a
 * tapped row plays in a video player. It checks how the promoted-app card opens its link when no
 * store app exists. It also checks the empty state and the loading dialog that resume shows
 * according to UtilsData.LastTime. Results are read from the activity's views and from the static
 * CreationActivity.VideoEditList.
 */
package photo.slideshow.videomaker.videoeditor.Utils.Creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import photo.slideshow.videomaker.videoeditor.AppTestRunner;
import photo.slideshow.videomaker.videoeditor.Launcher;
import photo.slideshow.videomaker.videoeditor.R;
import photo.slideshow.videomaker.videoeditor.Utils.AppAddDataList;
import photo.slideshow.videomaker.videoeditor.Utils.UtilsData;

@RunWith(AppTestRunner.class)
public class CreationActivityTest {

    @Test
    public void listsTheVideosOverOneKilobyteNewestNameFirstAndPlaysOne() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Video Editor & Video Maker");
        folder.mkdirs();
        // a.mp4 (2000 bytes) and c.mp4 (1500) are kept. exactly.mp4 at 1024 is dropped, so a file
        // must be strictly over one kilobyte. b.mov is dropped despite 2000 bytes, which leaves
        // only .mp4 files.
        String[] names = {"a.mp4", "c.mp4", "exactly.mp4", "b.mov"};
        int[] sizes = {2000, 1500, 1024, 2000};
        for (int i = 0; i < names.length; i++) {
            Files.write(new File(folder, names[i]).toPath(), new byte[sizes[i]]);
        }
        // The promoted apps must be loaded before the screen is built, so that it can fill its ad
        // card adapp.
        Launcher.await(() -> !UtilsData.Big_native.isEmpty());
        CreationActivity creations = Robolectric.buildActivity(CreationActivity.class).setup().get();
        // c.mp4 comes before the larger a.mp4, so the order is by name, descending, not by size.
        assertEquals(Arrays.asList(new File(folder, "c.mp4").getPath(), new File(folder, "a.mp4").getPath()), CreationActivity.VideoEditList);
        assertEquals(View.GONE, creations.notcreated.getVisibility());
        assertEquals(1, creations.adapp == null ? 0 : 1);

        // Laying out the list creates its rows. Row 0 is c.mp4, so the click plays that file as
        // video/mp4.
        creations.recyclerView.measure(0, 0);
        creations.recyclerView.layout(0, 0, 1000, 1000);
        creations.recyclerView.getChildAt(0).performClick();
        Intent play = Shadows.shadowOf(creations).getNextStartedActivity();
        assertEquals("video/mp4", play.getType());
        assertTrue(play.getDataString().endsWith("c.mp4"));
    }

    @Test
    public void withNoStoreAppThePromotedAppOpensOnTheWeb() throws Exception {
        Launcher.await(() -> !UtilsData.Big_native.isEmpty());
        Application app = RuntimeEnvironment.getApplication();
        // With checked activities, a start fails unless some activity resolves the intent. No
        // activity handles a market: link here, so only the http browser registered below can take
        // the promoted app's link.
        Shadows.shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, web);

        CreationActivity creations = Robolectric.buildActivity(CreationActivity.class).setup().get();
        // The card may show any of the promoted apps, so its title is matched against Big_native
        // to find the package it shows. If two entries shared a title, the last would win.
        String title = ((TextView) creations.adapp.findViewById(R.id.ad_title)).getText().toString();
        String shown = null;
        for (AppAddDataList promoted : UtilsData.Big_native) {
            shown = promoted.getNative_title().equals(title) ? promoted.getPackage_name() : shown;
        }
        // Both the card and its install button must open the same web store URL.
        for (int id : new int[]{R.id.ad_view, R.id.install_now}) {
            creations.adapp.findViewById(id).performClick();
            assertEquals("http://play.google.com/store/apps/details?id=" + shown, Shadows.shadowOf(creations).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void withoutVideosItSaysNoneWasCreated() {
        // No files are written, so the folder has nothing to list.
        CreationActivity creations = Robolectric.buildActivity(CreationActivity.class).setup().get();
        assertEquals(View.VISIBLE, creations.notcreated.getVisibility());
        assertEquals(View.GONE, creations.recyclerView.getVisibility());
    }

    @Test
    public void onResumePastTheIntervalTheLoadingDialogShowsAndCloses() {
        // A LastTime of 0 puts the last showing far in the past, so resume shows the loading
        // dialog. One second of main-looper time is enough to close it.
        UtilsData.LastTime = 0;
        Robolectric.buildActivity(CreationActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clearing the dialog record means the null check sees only the second activity.
        ShadowDialog.reset();
        // LastTime is set to now in whole seconds, so the interval has not passed and no dialog is
        // created.
        UtilsData.LastTime = (int) (System.currentTimeMillis() / 1000);
        Robolectric.buildActivity(CreationActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
