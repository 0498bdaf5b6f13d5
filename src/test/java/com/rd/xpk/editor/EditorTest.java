/*
 * Drives the engine's EnhanceVideoEditor and EnhancePlaybackView directly. Before each test the
 * engine is initialized, every global custom filter is cleared, and two solid 640x480 pictures are
 * written to a fresh temp directory. Compositions are built from media objects, and the tests
 * check media info, playback callbacks and positions, exported output read as text, custom filter
 * ids, snapshots and computed output sizes. Asynchronous work is awaited through Launcher.await
 * polling a condition; settle is used where nothing should happen. Exported files are read as
 * ISO-8859-1 so their per-source "id n timeline start end filter f" lines can be searched and
 * their trailing bytes compared.
 */
package com.rd.xpk.editor;

import static photo.slideshow.videomaker.videoeditor.Launcher.await;
import static photo.slideshow.videomaker.videoeditor.Launcher.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;

import com.rd.vecore.customFilter.UniformValue;
import com.rd.xpk.editor.modal.AudioConfiguration;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.CustomFilter;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.VideoConfiguration;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.transition.TOverlap;
import com.rd.xpk.editor.utils.EditorUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.slideshow.videomaker.videoeditor.AppTestRunner;

/**
 * The engine's editor on pictures and a video made for the purpose: media info, media objects,
 * preview, export, custom filters and snapshots.
 */
@RunWith(AppTestRunner.class)
public class EditorTest {
    private File dir;
    private File red, blue;

    @Before
    public void startEngine() throws Exception {
        EnhanceVideoEditor.initialize(RuntimeEnvironment.getApplication(), "key", "suffix", "secret", "");
        // Custom filters are registered globally and outlive a test, so without this reset the
        // expected ids 256 and 512 would shift with whatever earlier tests registered.
        EnhanceVideoEditor.unregisterAllGlobalCustomFilters();
        dir = Files.createTempDirectory("editor").toFile();
        // Both pictures share a size, so the cross-fade and export tests work at one 640x480 input
        // size.
        red = picture("red.png", Color.RED, 640, 480);
        blue = picture("blue.png", Color.BLUE, 640, 480);
    }

    private File picture(String name, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Bundled media is copied under a new name; song.m4a holds the same mp4 bytes as clip.mp4, and
     * the test expects an AudioObject from it.
     */
    private File resource(String name, String as) throws Exception {
        File file = new File(dir, as);
        try (InputStream in = getClass().getResourceAsStream("/media/" + name)) {
            Files.copy(in, file.toPath());
        }
        return file;
    }


    /** Two 600 ms pictures joined by a 200 ms cross-fade. */
    private static List<MediaObject2> composition(File first, File second) {
        ImageObject a = (ImageObject) EnhanceVideoEditor.createMediaObject(first.getPath());
        ImageObject b = (ImageObject) EnhanceVideoEditor.createMediaObject(second.getPath());
        a.setTimeRange(0, 600);
        b.setTimeRange(0, 600);
        // The transition comes after both pictures. With a 200 ms overlap the timeline runs 600 +
        // 600 − 200 = 1000 ms and the second picture starts at 400, which the duration and
        // timeline checks below rely on.
        return Arrays.asList(a, b, new TOverlap(a, b, 200));
    }

    private EnhanceVideoEditor editorWith(List<MediaObject2> sources) {
        EnhanceVideoEditor editor = new EnhanceVideoEditor(RuntimeEnvironment.getApplication());
        for (MediaObject2 source : sources) {
            // Asserting each add makes a rejected source fail right here instead of showing up
            // later as a wrong duration.
            assertTrue(editor.addDataSource(source));
        }
        return editor;
    }

    /**
     * progress gathers every onSaving value, and result stays null until onSavePost, which the
     * awaits poll on.
     */
    static class Recorder implements EnhanceVideoEditor.SaveListener {
        boolean started;
        List<Integer> progress = new ArrayList<>();
        Integer result;

        @Override
        public void onSaveStart(EnhanceVideoEditor editor) {
            started = true;
        }

        @Override
        public void onSaving(EnhanceVideoEditor editor, int progress, int max) {
            this.progress.add(progress);
        }

        @Override
        public void onSavePost(EnhanceVideoEditor editor, int result) {
            this.result = result;
        }
    }

    @Test
    public void readsMediaAndMakesMediaObjectsFromFiles() throws Exception {
        File video = resource("clip.mp4", "clip.mp4");
        VideoConfiguration videoConfig = new VideoConfiguration();
        AudioConfiguration audioConfig = new AudioConfiguration();
        // getMediaInfo returns the duration in ms and fills both configurations from the same
        // file.
        assertEquals(2000, EnhanceVideoEditor.getMediaInfo(video.getPath(), videoConfig, audioConfig));
        assertEquals(320, videoConfig.getVideoWidth());
        assertEquals(240, videoConfig.getVideoHeight());
        assertTrue(videoConfig.hasAudio());
        assertEquals(44100, audioConfig.getInSamplerate());
        assertEquals(2, audioConfig.getNumChannels());
        File gif = resource("blink.gif", "blink.gif");
        // A gif can be read with both configurations null and the extra true argument; its
        // duration comes out as 1000 ms.
        assertEquals(1000, EnhanceVideoEditor.getMediaInfo(gif.getPath(), null, null, true));

        ImageObject image = (ImageObject) EnhanceVideoEditor.createMediaObject(red.getPath());
        assertEquals(640, image.getWidth());
        assertEquals("image/png", image.getMime());
        assertEquals(1000, EnhanceVideoEditor.createMediaObject(gif.getPath()).getIntrinsicDuration());
        VideoObject clip = (VideoObject) EnhanceVideoEditor.createMediaObject(video.getPath());
        assertEquals(2000, clip.getDuration());
        assertEquals(320, clip.getWidth());
        assertTrue(clip.isHasAudio());
        File song = resource("clip.mp4", "song.m4a");
        assertEquals(2000, ((AudioObject) EnhanceVideoEditor.createMediaObject(song.getPath())).getDuration());
        // Given a null first argument and true, a video file yields an AudioObject.
        assertTrue(EnhanceVideoEditor.createMediaObject(null, video.getPath(), true) instanceof AudioObject);
        File notes = new File(dir, "notes.txt");
        Files.write(notes.toPath(), "not media".getBytes());
        // A file that is not media yields null instead of throwing.
        assertNull(EnhanceVideoEditor.createMediaObject(notes.getPath()));
    }

    @Test
    public void previewsACompositionInAPlaybackView() throws Exception {
        // The view is attached to a started activity so it has a window to live in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnhancePlaybackView view = new EnhancePlaybackView(activity, null);
        activity.setContentView(view);
        final List<String> heard = new ArrayList<>();
        final List<Integer> positions = new ArrayList<>();
        view.setOnPlaybackListener(new EnhancePlaybackView.PlaybackListener() {
            @Override
            public void onPlayerPrepared(EnhancePlaybackView player) {
                heard.add("prepared");
            }

            @Override
            public void onPlayerCompletion(EnhancePlaybackView player) {
                heard.add("completion");
            }

            @Override
            public boolean onPlayerError(EnhancePlaybackView player, int type, int msg) {
                heard.add("error " + type);
                return true;
            }

            @Override
            public void onGetCurrentPosition(EnhancePlaybackView player, int msec) {
                positions.add(msec);
            }
        });
        for (MediaObject2 source : composition(red, blue)) {
            assertTrue(view.addDataSource(source));
        }
        view.start();
        SurfaceHolder holder = view.getHolder();
        // Robolectric never creates the surface, so surfaceCreated is called by hand on each
        // callback registered with the shadow's fake holder.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Waiting past 300 ms means the pause lands partway into the 1000 ms composition.
        await(() -> view.getCurrentPosition() > 300);
        assertEquals(Arrays.asList("prepared"), heard);
        assertEquals(1000, view.getDuration());
        view.pause();
        assertFalse(view.isPlaying());
        // The seek applies at once: the position reads 800 right after the call, with no wait.
        view.seekTo(800, 0);
        assertEquals(800, view.getCurrentPosition());

        view.start();
        await(() -> heard.contains("completion"));
        assertEquals(Arrays.asList("prepared", "completion"), heard);
        // Position reports begin early and end exactly at the 1000 ms duration once completion is
        // heard.
        assertTrue(positions.get(0) < 300);
        assertEquals(1000, (int) positions.get(positions.size() - 1));
        // The surface is destroyed before cleanUp, in the same order a real view would see.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        view.cleanUp();
    }

    /**
     * Sends surfaceCreated or surfaceDestroyed to every callback on the fake holder, to simulate
     * the surface coming and going.
     */
    private static void surface(EnhancePlaybackView view, boolean created) {
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(view.getHolder());
            } else {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
    }

    @Test
    public void aPlaybackViewKeepsItsNoiseLevelAndForgetsARemovedSource() throws Exception {
        EnhancePlaybackView view = new EnhancePlaybackView(RuntimeEnvironment.getApplication(), null);
        ImageObject a = (ImageObject) EnhanceVideoEditor.createMediaObject(red.getPath());
        ImageObject b = (ImageObject) EnhanceVideoEditor.createMediaObject(blue.getPath());
        a.setTimeRange(0, 600);
        b.setTimeRange(0, 600);
        view.addDataSource(a);
        view.addDataSource(b);
        // The noise level is set before playback and still reads 2 once playback is running.
        assertTrue(view.setAudioNsLevel(2));
        view.start();
        surface(view, true);
        await(view::isPlaying);
        assertEquals(2, view.getAudioNsLevel());

        // Removing the prepared second picture cuts the duration to the first picture's 600 ms.
        assertTrue(view.removePreparedSource(b, true));
        assertEquals(600, view.getDuration());
        surface(view, false);
        // Recreating the surface leaves the duration at 600, so the removed source does not return
        // when playback is set up again.
        surface(view, true);
        assertEquals(600, view.getDuration());
        surface(view, false);
        view.cleanUp();
    }

    @Test
    public void aReleasedRendererStillDrawsItsFirstFrame() {
        // surfaceRenderer is read straight off a view that is never attached or started.
        SurfaceRenderer renderer = new EnhancePlaybackView(RuntimeEnvironment.getApplication(), null).surfaceRenderer;
        // release() comes before any GL callback, and those callbacks get null GL objects; three
        // draws must still mark the first frame as reported.
        renderer.release();
        renderer.setAspectRatio(1f);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 64, 64);
        for (int i = 0; i < 3; i++) {
            renderer.onDrawFrame(null);
        }
        assertTrue(renderer.firstFrameReported);
    }

    @Test
    public void exportsTheCompositionToAFile() throws Exception {
        List<MediaObject2> sources = composition(red, blue);
        EnhanceVideoEditor editor = editorWith(sources);
        VideoConfiguration config = new VideoConfiguration();
        config.setVideoSize(640, 360);
        config.setVideoEncodingBitRate(2000000);
        File out = new File(dir, "out.mp4");
        Recorder recorder = new Recorder();
        // save returns 0 at once when it accepts the job; the actual outcome comes later through
        // onSavePost.
        assertEquals(0, editor.save(out.getPath(), config, null, false, recorder));
        await(() -> recorder.result != null);

        assertTrue(recorder.started);
        assertFalse(recorder.progress.isEmpty());
        assertEquals(0, (int) recorder.result);
        byte[] written = Files.readAllBytes(out.toPath());
        String text = new String(written, "ISO-8859-1");
        assertTrue(text.contains("size 640x360\n"));
        StringBuilder video = new StringBuilder("video");
        // getConfiguration() is written after "video" with single spaces, the same line format
        // ExportUtilsTest.videoOf parses.
        for (int value : config.getConfiguration()) {
            video.append(' ').append(value);
        }
        assertTrue(text.contains(video + "\n"));
        // Saving leaves the bit rate on the caller's configuration as it was set.
        assertEquals(2000000, config.getVideoEncodingBitRate());
        int a = sources.get(0).getId(), b = sources.get(1).getId(), t = sources.get(2).getId();
        // Entries appear in composition order: the first picture over 0 to 600, the fade over the
        // 200 ms overlap from 400 to 600, then the second picture from 400 to 1000.
        int first = text.indexOf("id " + a + " timeline 0 600 ");
        int fade = text.indexOf("id " + t + " timeline 400 600 ");
        int second = text.indexOf("id " + b + " timeline 400 1000 ");
        assertTrue(first > 0 && fade > first && second > fade);
        // The output ends with the red picture's bytes followed by the blue one's, in the order
        // the sources were added.
        byte[] redBytes = Files.readAllBytes(red.toPath()), blueBytes = Files.readAllBytes(blue.toPath());
        ByteArrayOutputStream tail = new ByteArrayOutputStream();
        tail.write(redBytes);
        tail.write(blueBytes);
        assertArrayEquals(tail.toByteArray(),
                Arrays.copyOfRange(written, written.length - tail.size(), written.length));
        editor.release();
    }

    @Test
    public void aCancelledExportEndsWithTheCancelResult() throws Exception {
        final EnhanceVideoEditor editor = editorWith(composition(red, blue));
        final File out = new File(dir, "cancelled.mp4");
        Recorder recorder = new Recorder() {
            @Override
            public void onSaveStart(EnhanceVideoEditor editor) {
                super.onSaveStart(editor);
                // cancelSave returns true when called from onSaveStart, while the save is running.
                assertTrue(editor.cancelSave());
            }
        };
        editor.save(out.getPath(), null, null, false, recorder);
        await(() -> recorder.result != null);
        // A cancelled save still reports through onSavePost, with RESULT_SAVE_CANCEL, and leaves
        // no output file.
        assertEquals(EnhanceVideoEditor.RESULT_SAVE_CANCEL, (int) recorder.result);
        assertFalse(out.exists());
        editor.release();
    }

    @Test
    public void anEmptyCompositionIsNotSaved() throws Exception {
        EnhanceVideoEditor editor = new EnhanceVideoEditor(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        File out = new File(dir, "empty.mp4");
        // With no sources, save returns −1 at once; settle then gives any queued work a chance to
        // run, so a late onSaveStart or file would be seen.
        assertEquals(-1, editor.save(out.getPath(), new VideoConfiguration(), null, false, recorder));
        settle();
        assertFalse(recorder.started);
        assertFalse(out.exists());
        editor.release();
    }

    @Test
    public void aCustomFilterIsRegisteredUsedAndUnregistered() throws Exception {
        // The fade uniform is given the span 400 to 1000 ms, which is the second picture's place
        // in the composition.
        CustomFilter filter = EnhanceVideoEditor.createCustomFilter()
                .setName("tint").setFragmentShader("void main() {}").setUniform("strength", new float[]{0.5f})
                .setUniform("fade", new UniformValue[]{new UniformValue(400, 1000).setValue(1)});
        List<MediaObject2> sources = composition(red, blue);
        EnhanceVideoEditor editor = editorWith(sources);
        int id = editor.registerCustomFilter(filter);
        // The first filter registered from a CustomFilter object after the reset gets id 512;
        // setFilterType then applies it to the second picture only.
        assertEquals(512, id);
        ((ImageObject) sources.get(1)).setNeedAppendNormalFilter(false).setFilterType(id);

        File out = new File(dir, "filtered.mp4");
        Recorder recorder = new Recorder();
        editor.save(out.getPath(), null, null, false, recorder);
        await(() -> recorder.result != null);
        String text = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
        // The export lists one filter, and only the second picture's timeline line carries filter
        // 512.
        assertTrue(text.contains("filters 1\n"));
        assertTrue(text.contains("id " + sources.get(1).getId() + " timeline 400 1000 filter 512 "));
        // the fade holds over the second picture's span, as it was made for
        assertEquals(1000, filter.getUniformValues("fade")[0].getTimelineTo());
        // The editor is released first, and global unregistration still succeeds afterwards; it
        // sets the filter's id back to −1 and empties the registry.
        editor.release();

        assertTrue(EnhanceVideoEditor.unregisterCustomFilterGlobal(id));
        assertEquals(-1, filter.getId());
        assertTrue(EnhanceVideoEditor.getAllRegistedCustomFilters().isEmpty());
    }

    @Test
    public void customFiltersTakeIdsByKind() throws Exception {
        // Filters registered from a file path get ids from 256 upward; an empty file is refused
        // with −1.
        assertEquals(256, EnhanceVideoEditor.registerCustomFilterGlobal(null, red.getPath()));
        assertEquals(257, EnhanceVideoEditor.registerCustomFilterGlobal(null, blue.getPath()));
        File empty = new File(dir, "empty.glsl");
        empty.createNewFile();
        assertEquals(-1, EnhanceVideoEditor.registerCustomFilterGlobal(null, empty.getPath()));
        CustomFilter first = EnhanceVideoEditor.createCustomFilter(), second = EnhanceVideoEditor.createCustomFilter();
        assertEquals(512, EnhanceVideoEditor.registerCustomFilterGlobal(first));
        // Registering the same CustomFilter again returns the id it already holds instead of
        // taking a new one.
        assertEquals(512, EnhanceVideoEditor.registerCustomFilterGlobal(first));
        assertEquals(513, EnhanceVideoEditor.registerCustomFilterGlobal(second));
        assertTrue(EnhanceVideoEditor.unregisterCustomFilterGlobal(256));
        // A second unregister of the same id returns false.
        assertFalse(EnhanceVideoEditor.unregisterCustomFilterGlobal(256));
        // Three remain after 256 is freed: 257, 512 and 513.
        assertEquals(3, EnhanceVideoEditor.getAllRegistedCustomFilters().size());
        // a new filter takes a freed id, never one that a registered filter holds
        assertEquals(256, EnhanceVideoEditor.registerCustomFilterGlobal(null, red.getPath()));
        assertTrue(EnhanceVideoEditor.unregisterCustomFilterGlobal(512));
        // 512, freed just above, is taken again by a new object filter, leaving four filters: 256,
        // 257, 512 and 513.
        assertEquals(512, EnhanceVideoEditor.registerCustomFilterGlobal(EnhanceVideoEditor.createCustomFilter()));
        assertEquals(4, EnhanceVideoEditor.getAllRegistedCustomFilters().size());
    }

    @Test
    public void editorUtilsHashesAndExtractsFiles() throws Exception {
        File file = new File(dir, "hash.txt");
        Files.write(file.toPath(), "picture 0".getBytes("UTF-8"));
        // getFileMD5 gives the digest of the file's bytes as 32 lowercase hex characters; the
        // expected value is fixed for this exact UTF-8 content.
        assertEquals("0f6a6f0517f139077b2fdfd17fa8ae50", EditorUtils.getFileMD5(file));
        File out = new File(dir, "extracted.bin");
        try {
            // A missing asset throws IOException, and the check that follows shows no partial
            // output file is left behind.
            EditorUtils.assetRes2File(RuntimeEnvironment.getApplication().getAssets(), "missing.bin", out.getPath());
            fail();
        } catch (IOException expected) {
        }
        assertFalse(out.exists());
    }

    @Test
    public void takesSnapshotsOfTheCompositionAndOfAFile() throws Exception {
        EnhanceVideoEditor editor = editorWith(composition(red, blue));
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        // The 64x36 bitmap is filled white first, so reading black at (10, 10) shows the snapshot
        // at 300 ms wrote into it.
        assertTrue(editor.getSnapshot(300, frame));
        assertEquals(Color.BLACK, frame.getPixel(10, 10));
        assertTrue(editor.resetSnapshot());
        assertTrue(EnhanceVideoEditor.getSnapshot(red.getPath(), frame, 0, true));
        // A snapshot of a file that does not exist returns false.
        assertFalse(EnhanceVideoEditor.getSnapshot(new File(dir, "missing.png").getPath(), frame, 0, true));
        editor.release();
    }

    @Test
    public void theOutputSizeFollowsTheAspectRatios() {
        // Each row holds the two pictures' widths and heights, the aspect ratio argument, and the
        // expected output width and height. For example 640x480 with 1280x720 gives 640x360 (640 ×
        // 9 / 16), and 640x480 twice with ratio 2 gives 640x320 (640 / 2).
        Object[][] cases = {
                {new int[]{640, 480, 640, 480}, 0f, 640, 480},
                {new int[]{640, 480, 1280, 720}, 0f, 640, 360},
                {new int[]{640, 480, 480, 640}, 0f, 480, 480},
                {new int[]{480, 640, 480, 640}, 0f, 480, 640},
                {new int[]{640, 480, 640, 480}, 2f, 640, 320}};
        for (Object[] c : cases) {
            int[] sizes = (int[]) c[0];
            // ImageObject is built straight from a path, duration and size, with no file behind
            // it, so only the declared sizes feed the calculation.
            List<MediaObject2> list = Arrays.asList(new ImageObject("/a.png", 1000, sizes[0], sizes[1]),
                    new ImageObject("/b.png", 1000, sizes[2], sizes[3]));
            EnhanceVideoEditor.OutputSize size = new EnhanceVideoEditor.OutputSize();
            EnhanceVideoEditor.getMediaObjectOutSize(list, (float) c[1], 640, size, false, true);
            // The case's sizes serve as the assertion message, so a failure names the row that
            // broke.
            assertEquals(Arrays.toString(sizes), c[2], size.width);
            assertEquals(Arrays.toString(sizes), c[3], size.height);
        }
    }
}
