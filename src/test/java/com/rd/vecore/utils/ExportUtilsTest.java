/*
 * Runs each ExportUtils operation (compression, reverse and fast reverse, join without
 * re-encoding, music extraction, webp segment) on a temp copy of the bundled clip, waits through
 * Launcher.await until a listener field is set, then reads the output as text and checks lines
 * such as "size WxH", "video ..." and per-source "timeline start end filter n path ..." entries.
 * Before each test the engine is initialized and a new temp directory with its own clip copy is
 * made. The watermark test inspects the static ExportUtils.compressEditor while a compression
 * runs, and the trim test calls applyTrim on an engine VideoObject directly.
 */
package com.rd.vecore.utils;

import static photo.slideshow.videomaker.videoeditor.Launcher.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.listener.ExportListener;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.VideoConfig;
import com.rd.veuisdk.SdkEntry;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VideoConfiguration;
import com.rd.xpk.editor.modal.VideoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import photo.slideshow.videomaker.videoeditor.AppTestRunner;

/**
 * Compression, reverse, join, music extraction and webp segments of a 2 s, 320x240 video with
 * sound (media/clip.mp4), exported on the engine stand-in, whose output lists what it was handed.
 */
@RunWith(AppTestRunner.class)
public class ExportUtilsTest {
    private Context context;
    private File dir, clip;

    @Before
    public void startEngine() throws Exception {
        context = RuntimeEnvironment.getApplication();
        EnhanceVideoEditor.initialize(context, "key", "suffix", "secret", "");
        // A new directory per test keeps fixed output names such as cancelled.mp4 or joined.mp4
        // from colliding with files left by earlier tests.
        dir = Files.createTempDirectory("export").toFile();
        clip = video("clip.mp4");
    }

    /**
     * Every call copies the same bundled clip.mp4 under another name, so second.mp4 is the same 2
     * s video at a different path; Files.copy fails if the name already exists in the directory.
     */
    private File video(String name) throws Exception {
        File file = new File(dir, name);
        try (InputStream in = getClass().getResourceAsStream("/media/clip.mp4")) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /**
     * A blank 64x48 PNG serves as non-video input, which reverseSave and fastReverseSave refuse
     * and fastSave leaves out; each call rewrites the same picture.png.
     */
    private File picture() throws Exception {
        File file = new File(dir, "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }


    private static String text(File out) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so binary bytes in the output cannot
        // break decoding and contains() still finds the ASCII lines.
        return new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
    }

    /** The video configuration the stand-in was handed. */
    private static VideoConfiguration videoOf(String text) {
        // Takes the text between the first "\nvideo " and the next newline and splits it on
        // spaces; an output without such a line fails here with an ArrayIndexOutOfBoundsException.
        String[] values = text.split("\nvideo ")[1].split("\n")[0].split(" ");
        int[] config = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            config[i] = Integer.parseInt(values[i]);
        }
        // The parsed ints go back through VideoConfiguration's array constructor, so getters such
        // as getVideoEncodingBitRate decode them the same way EditorTest writes getConfiguration()
        // after "video".
        return new VideoConfiguration(config);
    }

    /**
     * complete and error stay null until the matching callback fires, which is what each await
     * condition polls; progress reports are ignored.
     */
    static class Compression implements ExportUtils.CompressVideoListener {
        boolean started;
        String complete;
        Integer error;

        @Override
        public void onCompressStart() {
            started = true;
        }

        @Override
        public void onProgress(int renderTime, int duration) {
        }

        @Override
        public void onCompressComplete(String outFile) {
            complete = outFile;
        }

        @Override
        public void onCompressError(int error) {
            this.error = error;
        }
    }

    /**
     * result stays null until onExportEnd, which export() waits for; started shows whether
     * onExportStart ran before the end was reported.
     */
    static class Export implements ExportListener {
        boolean started;
        Integer result;

        @Override
        public void onExportStart() {
            started = true;
        }

        @Override
        public boolean onExporting(int progress, int max) {
            return true;
        }

        @Override
        public void onExportEnd(int result) {
            this.result = result;
        }
    }

    /**
     * The output is a fresh temp file in the test directory, so repeated calls in one test never
     * overwrite each other.
     */
    private String compress(ExportUtils.CompressConfig config) throws Exception {
        File out = File.createTempFile("compressed", ".mp4", dir);
        Compression listener = new Compression();
        ExportUtils.compressVideo(context, clip.getPath(), out.getPath(), config, listener);
        await(() -> listener.complete != null || listener.error != null);
        // Waiting on either callback, then asserting the completed path, makes a reported error
        // fail here rather than later while parsing the output.
        assertEquals(out.getPath(), listener.complete);
        return text(out);
    }

    /**
     * The caller has already started the export; this only waits for the end, requires a start
     * report and result 0, then returns the output text.
     */
    private String export(File out, Export listener) throws Exception {
        await(() -> listener.result != null);
        assertTrue(listener.started);
        assertEquals(0, (int) listener.result);
        return text(out);
    }

    @Test
    public void compressesAVideoWithAndWithoutAWatermarkAndCancelsACompression() throws Exception {
        // A first argument of 2.5 comes out as a bit rate of 2500000 (2.5 × 1,000,000), and the
        // size arguments 1280 and 720 appear unchanged as "size 1280x720".
        String plain = compress(new ExportUtils.CompressConfig(2.5, false, true, 0, 1280, 720, null));
        assertTrue(plain.contains("size 1280x720\n"));
        assertEquals(2500000, videoOf(plain).getVideoEncodingBitRate());
        assertEquals(25, videoOf(plain).getVideoFrameRate());
        // The untrimmed 2 s clip is one source spanning 0 to 2000 ms with filter 0.
        assertTrue(plain.contains("timeline 0 2000 filter 0 path " + clip.getPath() + "\n"));
        assertFalse(plain.contains("source type 5"));

        String marked = compress(new ExportUtils.CompressConfig(2.5, true, true, 0, 1280, 720, null));
        // Turning on the second argument adds a source of type 5 whose path is watermark.png under
        // SdkEntry.customPath; the unmarked run at 318 has no such source.
        assertTrue(marked.contains("source type 5 "));
        assertTrue(marked.contains("path " + new File(SdkEntry.customPath, "watermark.png") + "\n"));

        File cancelled = new File(dir, "cancelled.mp4");
        // Cancelling from inside onCompressStart stops the compression after it has started but
        // before it reports completion or an error.
        Compression listener = new Compression() {
            @Override
            public void onCompressStart() {
                super.onCompressStart();
                ExportUtils.cancelCompress();
            }
        };
        ExportUtils.compressVideo(context, clip.getPath(), cancelled.getPath(),
                new ExportUtils.CompressConfig(2.5, false, true, 0, 0, 0, null), listener);
        // compressEditor is set back to null once the cancelled compression winds down, so this
        // waits for that rather than for a callback that never comes.
        await(() -> ExportUtils.compressEditor == null);
        assertTrue(listener.started);
        assertNull(listener.complete);
        assertNull(listener.error);
        assertFalse(cancelled.exists());
    }

    @Test
    public void reversesAClipAfterItsTrimAndFastReversesIt() throws Exception {
        MediaObject media = new MediaObject(clip.getPath());
        // Trimming 0.5 s to 1.5 s leaves 1000 ms, placed from 0 on the output timeline.
        media.trimStart = 0.5f;
        media.trimEnd = 1.5f;
        File reversed = new File(dir, "reversed.mp4");
        Export listener = new Export();
        ExportUtils.reverseSave(context, media, reversed.getPath(), null, listener);
        String text = export(reversed, listener);
        assertTrue(text.contains("mode 2\n") && text.contains(" timeline 0 1000 filter 0 path " + clip.getPath()));

        File fast = new File(dir, "fast.mp4");
        Export fastListener = new Export();
        ExportUtils.fastReverseSave(context, media, fast.getPath(), fastListener);
        text = export(fast, fastListener);
        assertTrue(text.contains("mode 3\n") && text.contains(" timeline 0 1000 filter 0 path " + clip.getPath()));

        // A picture is refused with result -4 through onExportEnd alone, without onExportStart;
        // both reverse calls refuse it the same way.
        Export refused = new Export();
        ExportUtils.reverseSave(context, new MediaObject(picture().getPath()), new File(dir, "no.mp4").getPath(),
                new VideoConfig(), refused);
        assertEquals(-4, (int) refused.result);
        assertFalse(refused.started);
        Export fastRefused = new Export();
        ExportUtils.fastReverseSave(context, new MediaObject(picture().getPath()), new File(dir, "no.mp4").getPath(),
                fastRefused);
        assertEquals(-4, (int) fastRefused.result);
    }

    @Test
    public void joinsVideosWithoutReencodingAndSkipsOtherMedia() throws Exception {
        File second = video("second.mp4");
        File joined = new File(dir, "joined.mp4");
        Export listener = new Export();
        // The picture in the middle is dropped outright, so the second clip starts right where the
        // first ends: 0 to 2000, then 2000 to 4000.
        ExportUtils.fastSave(context, joined.getPath(), listener, new MediaObject(clip.getPath()),
                new MediaObject(picture().getPath()), new MediaObject(second.getPath()));
        String text = export(joined, listener);
        assertTrue(text.contains("mode 1\n"));
        assertTrue(text.contains(" timeline 0 2000 filter 0 path " + clip.getPath() + "\n"));
        assertTrue(text.contains(" timeline 2000 4000 filter 0 path " + second.getPath() + "\n"));
        assertFalse(text.contains("picture.png"));
    }

    /**
     * start and duration are in seconds: music(0.5f, 1f) yields a 0 to 1000 ms timeline on the
     * clip.
     */
    private String music(float start, float duration) throws Exception {
        File out = File.createTempFile("music", ".m4a", dir);
        Compression listener = new Compression();
        ExportUtils.getBackgroundMusicWithVideo(context, clip.getPath(), start, duration, out.getPath(), null, listener);
        await(() -> listener.complete != null || listener.error != null);
        assertEquals(out.getPath(), listener.complete);
        return text(out);
    }

    @Test
    public void extractsTheMusicOfAVideoWholeAndASegment() throws Exception {
        File whole = new File(dir, "whole.m4a");
        Compression listener = new Compression();
        ExportUtils.getBackgroundMusicWithVideo(context, clip.getPath(), whole.getPath(), new VideoConfig(), listener);
        await(() -> listener.complete != null || listener.error != null);
        // Extracting the whole track gives a source of type 1 over the full 2000 ms.
        assertTrue(text(whole).contains("source type 1 ") && text(whole).contains(" timeline 0 2000 "));
        assertTrue(music(0.5f, 1f).contains(" timeline 0 1000 filter 0 path " + clip.getPath()));

        // a compression and a music extraction under way together both finish
        Compression compression = new Compression(), extraction = new Compression();
        // Both jobs are started before either is awaited, and the wait needs both to complete, so
        // neither one may end or block the other.
        ExportUtils.compressVideo(context, clip.getPath(), new File(dir, "both.mp4").getPath(),
                new ExportUtils.CompressConfig(1, false, false, 0, 0, 0, null), compression);
        ExportUtils.getBackgroundMusicWithVideo(context, clip.getPath(), new File(dir, "both.m4a").getPath(), null, extraction);
        await(() -> compression.complete != null && extraction.complete != null);
    }

    @Test
    public void exportsASegmentForWebp() throws Exception {
        VideoConfig config = new VideoConfig();
        config.getVideoConfiguration().setVideoSize(320, 240);
        File webp = new File(dir, "segment.webp");
        Compression listener = new Compression();
        // The segment from 0.25 s to 1.75 s becomes a 1500 ms timeline at 0, at the 320x240 size
        // set on the config.
        ExportUtils.compressVideoWebp(context, clip.getPath(), webp.getPath(), config, 0.25f, 1.75f, listener);
        await(() -> listener.complete != null || listener.error != null);
        String text = text(webp);
        assertTrue(text.contains("size 320x240\n") && text.contains(" timeline 0 1500 filter 0 path " + clip.getPath()));
        // The configuration handed to the engine for a webp segment has hardware encoding turned
        // off.
        assertFalse(videoOf(text).HWEncoderEnabled());
    }

    @Test
    public void aCompressedAxisLeftAtZeroTakesTheSizeFromTheSource() throws Exception {
        // The clip is 320x240 (4:3). With both axes at 0 the output is 640x480; with only 720
        // given the other axis is derived to keep 4:3, 720 × 3 / 4 = 540; with both at 600 the
        // size is used as given, even though that changes the ratio.
        assertTrue(compress(new ExportUtils.CompressConfig(1, false, false, 0, 0, 0, null)).contains("size 640x480\n"));
        assertTrue(compress(new ExportUtils.CompressConfig(1, false, false, 0, 0, 720, null)).contains("size 720x540\n"));
        assertTrue(compress(new ExportUtils.CompressConfig(1, false, false, 0, 600, 600, null)).contains("size 600x600\n"));
    }

    /**
     * The override leaves out super.onCompressStart, so only the SEO source's start rectangle is
     * captured, read from compressEditor.dataSources while the compression runs; the output is
     * 1280x720.
     */
    private Rect watermarkAt(int position, RectF rect) throws Exception {
        final Rect[] shown = new Rect[1];
        Compression listener = new Compression() {
            @Override
            public void onCompressStart() {
                for (MediaObject2 media : ExportUtils.compressEditor.dataSources) {
                    if (media instanceof SEO) {
                        shown[0] = ((SEO) media).getShowRectangleStart();
                    }
                }
            }
        };
        ExportUtils.compressVideo(context, clip.getPath(), new File(dir, "marked.mp4").getPath(),
                new ExportUtils.CompressConfig(1, true, false, position, 1280, 720, rect), listener);
        await(() -> listener.complete != null || listener.error != null);
        return shown[0];
    }

    /** The 120x48 mark scaled to a 640x360 frame is 19x7. */
    @Test
    public void theWatermarkSitsInItsCornerOrWhereItsRectanglePutsIt() throws Exception {
        // Corners are flush with the frame edges: bottom placement starts at 360 − 7 = 353 and
        // right placement at 640 − 19 = 621.
        assertEquals(new Rect(0, 353, 19, 360), watermarkAt(ExportUtils.CompressConfig.WATERMARK_LEFT_BOTTOM, null));
        assertEquals(new Rect(0, 0, 19, 7), watermarkAt(ExportUtils.CompressConfig.WATERMARK_LEFT_TOP, null));
        assertEquals(new Rect(621, 353, 640, 360), watermarkAt(ExportUtils.CompressConfig.WATERMARK_RIGHT_BOTTOM, null));
        assertEquals(new Rect(621, 0, 640, 7), watermarkAt(ExportUtils.CompressConfig.WATERMARK_RIGHT_TOP, null));
        // With a rectangle, the corner argument no longer decides the spot: the mark doubles to
        // 38x14 and sits at 320 − 19 = 301 and 180 − 7 = 173, where RIGHT_TOP alone would give
        // 621, 0.
        assertEquals(new Rect(301, 173, 339, 187),
                watermarkAt(ExportUtils.CompressConfig.WATERMARK_RIGHT_TOP, new RectF(0.5f, 0.5f, 2, 2)));
    }

    @Test
    public void trimSecondsBecomeMilliseconds() throws Exception {
        MediaObject media = new MediaObject(clip.getPath());
        media.trimStart = 1.2345f;
        media.trimEnd = 1.9999f;
        VideoObject object = (VideoObject) EnhanceVideoEditor.createMediaObject(clip.getPath());
        ExportUtils.applyTrim(object, media);
        // Seconds are truncated to milliseconds, not rounded: 1.2345 s gives 1234 and 1.9999 s
        // gives 1999.
        assertEquals(1234, object.getTimeStart());
        assertEquals(1999, object.getTimeEnd());
        media.trimEnd = 5;
        ExportUtils.applyTrim(object, media);
        // An end of 5 s on the 2 s clip is clamped to its 2000 ms length.
        assertEquals(2000, object.getTimeEnd());
        // a music segment past the end stops there; one longer than the music keeps it whole
        assertTrue(music(1.5f, 1f).contains(" timeline 0 500 "));
        assertTrue(music(0.5f, 3f).contains(" timeline 0 2000 "));
    }
}
