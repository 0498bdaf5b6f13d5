/*
 * Walks the home screen through Launcher, which taps controls by name and returns the activity
 * then in front. home() marks the app as run before, so launching skips the first-run consent and
 * lands on MainActivity. The tests check where each home control leads, that back from home
 * reaches the exit screen, and which storage files the album lists for photos and for videos.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import photo.slideshow.videomaker.videoeditor.AppTestRunner;
import photo.slideshow.videomaker.videoeditor.Launcher;
import photo.slideshow.videomaker.videoeditor.Utils.Creation.CreationActivity;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    private static Activity home() throws Exception {
        // commit() writes synchronously, so the flag is stored before Launcher.start reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Utils.Start", 0).edit().putBoolean("RanBefore", true).commit();
        Launcher.start();
        return Launcher.current();
    }

    @Test
    public void homeOpensEachScreenAndBackLeadsToTheExit() throws Exception {
        assertTrue(home() instanceof MainActivity);
        assertTrue(Launcher.tap("creations") instanceof CreationActivity);
        assertTrue(Launcher.tap("back") instanceof MainActivity);
        assertTrue(Launcher.tap("settings") instanceof Setting);
        Launcher.tap("back");
        assertTrue(Launcher.tap("more") instanceof MoreActivity);
        Launcher.tap("back");
        // Photos and videos open the same album screen. They differ only in the MediaStore content
        // URI carried as the intent's data.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Launcher.tap("photos").getIntent().getData());
        Launcher.tap("back");
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Launcher.tap("videos").getIntent().getData());
        Launcher.tap("back");

        Activity exit = Launcher.tap("back");
        assertTrue(exit instanceof Exit_Activity);
        Launcher.tap("btnexit");
        // After the exit button, no activity is left in front.
        assertEquals(null, Launcher.current());
    }

    @Test
    public void theAlbumListsThePicturesOrTheVideosOfTheStorage() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // Each file is one byte. Videos list only clip.mp4; photos list a.jpg before b.png, sorted
        // by name; notes.txt is in neither.
        for (String name : new String[]{"b.png", "a.jpg", "clip.mp4", "notes.txt"}) {
            Files.write(new File(camera, name).toPath(), new byte[]{1});
        }
        home();
        ListView videos = ((AlbumActivity) Launcher.tap("videos")).media;
        assertEquals(1, videos.getCount());
        assertEquals("clip.mp4", videos.getItemAtPosition(0));
        Launcher.tap("back");

        ListView photos = ((AlbumActivity) Launcher.tap("photos")).media;
        assertEquals(Arrays.asList("a.jpg", "b.png"), Arrays.asList(photos.getItemAtPosition(0), photos.getItemAtPosition(1)));
    }
}
