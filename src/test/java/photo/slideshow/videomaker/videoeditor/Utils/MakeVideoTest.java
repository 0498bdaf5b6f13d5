/*
 * Runs the making of a video end to end. Files are placed in DCIM/Camera, all of them are picked
 * in the album, the video is made, and it is then found under My creations. Before each test,
 * home() marks the app as run before and launches it, so every test starts on the home screen.
 * Each test waits for exactly one file in the output folder and reads it as text to check which
 * sources and timings were used.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import photo.slideshow.videomaker.videoeditor.AppTestRunner;
import photo.slideshow.videomaker.videoeditor.Launcher;
import photo.slideshow.videomaker.videoeditor.Utils.Creation.CreationActivity;

/** Making a video in the app, from the home screen to My creations. */
@RunWith(AppTestRunner.class)
public class MakeVideoTest {
    private File camera;
    private File made;

    @Before
    public void home() throws Exception {
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        made = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Video Editor & Video Maker");
        RuntimeEnvironment.getApplication().getSharedPreferences("Utils.Start", 0).edit().putBoolean("RanBefore", true).commit();
        Launcher.start();
    }

    /** The text the engine stand-in wrote for the one video made. */
    private String awaitVideo() throws Exception {
        Launcher.await(() -> made.list() != null && made.list().length == 1);
        // ISO_8859_1 maps each byte to one char, so the file can be searched as text even if its
        // bytes are not valid UTF-8.
        return new String(Files.readAllBytes(made.listFiles()[0].toPath()), StandardCharsets.ISO_8859_1);
    }

    private static void pickAll(ListView media) {
        for (int i = 0; i < media.getCount(); i++) {
            // Checking each row marks it as picked, as taps in a multiple-choice list would.
            media.setItemChecked(i, true);
        }
    }

    @Test
    public void threePhotosMakeAVideoThatShowsInMyCreations() throws Exception {
        for (String name : new String[]{"1.png", "2.png", "3.png"}) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(new File(camera, name))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        pickAll(((AlbumActivity) Launcher.tap("photos")).media);
        Launcher.tap("done");
        String video = awaitVideo();
        // Splitting on "\nsource " and subtracting one counts its occurrences. The three photos
        // yield five.
        assertEquals(5, video.split("\nsource ").length - 1);
        // The photos must appear in the order they were picked, 1 to 3.
        assertTrue(video.indexOf("1.png") < video.indexOf("2.png") && video.indexOf("2.png") < video.indexOf("3.png"));

        assertTrue(Launcher.tap("creations") instanceof CreationActivity);
        // The new video is the first entry of My creations.
        assertEquals(made.listFiles()[0].getPath(), CreationActivity.VideoEditList.get(0));
    }

    @Test
    public void aVideoIsTrimmedInTheDialogBeforeItIsMade() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/media/clip.mp4")) {
            Files.copy(in, new File(camera, "clip.mp4").toPath());
        }
        pickAll(((AlbumActivity) Launcher.tap("videos")).media);
        DialogActivity dialog = (DialogActivity) Launcher.tap("done");
        // The dialog reads the clip as two seconds long.
        assertEquals(2f, UtilsData.mediaObject.getIntrinsicDuration(), 0.01f);
        dialog.start.setText("1.5");
        // A start of 1.5 plus one second kept passes the 2-second end. The expected " timeline 0
        // 500 " carries 500, the half second that remains.
        dialog.keep.setText("1");
        assertTrue(Launcher.tap("ok") instanceof MainActivity);
        assertTrue(awaitVideo().contains(" timeline 0 500 "));
    }

    @Test
    public void backingOutOfTheAlbumMakesNoVideo() throws Exception {
        Launcher.tap("photos");
        assertTrue(Launcher.tap("back") instanceof MainActivity);
        // Letting pending work finish means an absent folder shows that no video was made, not
        // merely that none was written yet.
        Launcher.settle();
        // File.list returns null when the folder does not exist.
        assertEquals(null, made.list());
    }
}
