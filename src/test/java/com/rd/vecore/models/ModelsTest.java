/*
 * Tests DewatermarkObject regions over a VirtualVideoView that plays a clip copied from test
 * resources. It also checks an echo music filter on an AudioObject, and the conversion of theme
 * titles into an MGroup and of theme music into an AudioObject. Before each test the editor is
 * initialised and the clip is copied to a fresh temp directory. Applying a region registers an
 * internal media object in the view's editor under its id. Applying again replaces and recycles
 * that object, and remove unregisters it and clears the binding.
 */
package com.rd.vecore.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.models.theme.ThemeInfo;
import com.rd.vecore.models.theme.ThemeMusicInfo;
import com.rd.vecore.models.theme.ThemeTitlesInfo;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VisualM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import photo.slideshow.videomaker.videoeditor.AppTestRunner;

/**
 * Regions over a virtual video in its player, and theme titles and music, on the engine stand-in
 * and a 2 s, 320x240 video with sound (media/clip.mp4).
 */
@RunWith(AppTestRunner.class)
public class ModelsTest {
    private File clip;

    @Before
    public void startEngine() throws Exception {
        // The editor must be initialised before any media object or view is built.
        EnhanceVideoEditor.initialize(RuntimeEnvironment.getApplication(), "key", "suffix", "secret", "");
        clip = new File(Files.createTempDirectory("models").toFile(), "clip.mp4");
        // Copied out to a file because the engine is given a file path.
        try (InputStream in = getClass().getResourceAsStream("/media/clip.mp4")) {
            Files.copy(in, clip.toPath());
        }
    }

    @Test
    public void regionsAreAppliedChangedAndRemovedInAVirtualVideoAndItsView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        view.addDataSource(EnhanceVideoEditor.createMediaObject(clip.getPath()));
        view.pause();
        // The test host never creates a surface itself, so each callback on the fake holder is
        // told of one directly.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        // The main looper is advanced in 10 ms steps, at most 100 times, until the player knows
        // the video width.
        for (int i = 0; i < 100 && view.getVideoWidth() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        EnhanceVideoEditor editor = view.videoEditor;
        VirtualVideo video = new VirtualVideo();

        DewatermarkObject mosaic = new DewatermarkObject();
        mosaic.setVirtualVideo(video, view);
        mosaic.setMORectF(DewatermarkObject.Type.mosaic, new RectF(0.25f, 0.25f, 0.75f, 0.75f));
        // Times in seconds become milliseconds on the internal object: 0.5..1.5 becomes 500..1500.
        mosaic.setTimelineRange(0.5f, 1.5f);
        mosaic.apply();
        VisualM shown = (VisualM) mosaic.getBindInternalObject();
        int shownId = shown.getId();
        assertSame(shown, editor.getMediaObjectById(shownId));
        assertTrue(shown.filterTypeIds.contains(65554));
        assertEquals(500, shown.getTimelineFrom());
        assertEquals(1500, shown.getTimelineTo());
        // The normalised rect is scaled by 640x480, as the full rect below confirms: 0.25*640 =
        // 160, 0.25*480 = 120, 0.75*640 = 480, 0.75*480 = 360.
        assertEquals(new Rect(160, 120, 480, 360), shown.getShowRectangleStart());
        // The object's media file is a mask image half as wide as the view, matching the region's
        // 0.5 width. Its corner is white.
        Bitmap mask = BitmapFactory.decodeStream(new FileInputStream(shown.getMediaFilePath()));
        assertEquals(view.getWidth() / 2, mask.getWidth());
        assertEquals(Color.WHITE, mask.getPixel(0, 0));

        mosaic.setShowRectF(new RectF(0, 0, 1, 1));
        // Applying again swaps in a new object; the old id disappears from the editor and the old
        // object is recycled.
        mosaic.apply();
        VisualM changed = (VisualM) mosaic.getBindInternalObject();
        int changedId = changed.getId();
        assertNull(editor.getMediaObjectById(shownId));
        assertTrue(shown.isRecycled());
        assertEquals(new Rect(0, 0, 640, 480), changed.getShowRectangleStart());

        DewatermarkObject removal = new DewatermarkObject();
        removal.setVirtualVideo(video, view);
        // The watermark type binds an AnimationEffects instead of a VisualM.
        removal.setMORectF(DewatermarkObject.Type.watermark, new RectF(0, 0, 0.5f, 0.5f));
        removal.apply();
        AnimationEffects effect = (AnimationEffects) removal.getBindInternalObject();
        assertSame(effect, editor.getMediaObjectById(effect.getId()));
        assertTrue(effect.filterTypeIds.contains(65558));

        mosaic.remove();
        assertNull(editor.getMediaObjectById(changedId));
        assertTrue(changed.isRecycled());
        assertNull(mosaic.getBindInternalObject());

        // a music filter's echo reaches the audio object's filter parameters
        AudioObject song = new AudioObject(clip.getPath(), 2000);
        song.setAudioFilterType(MusicFilterType.MUSIC_FILTER_ECHO.ordinal(), new AudioObject.AudioFilterParams()
                .setEchoParam(new AudioObject.AudioFilterParams.EchoParam[]{
                        new MusicFilterType.MusicReverbOption(0.3f, 0.5f).toReverOption()}));
        // The echo settings are stored as a filter-parameter byte array on the audio object.
        assertNotNull(song.native_getByteArray(MediaObject2.BYTES_INDEX_AUDIO_FILTER_PARAMETERS));
        // Releases the view and its player.
        view.cleanUp();
    }

    private static ThemeTitlesInfo.TitleInfo title(String text, int start, int duration) {
        ThemeTitlesInfo.TitleInfo title = new ThemeTitlesInfo.TitleInfo();
        title.setText(text);
        title.setStartTime(start);
        title.setDuration(duration);
        title.setRect(100, 50, 200, 40, true);
        return title;
    }

    @Test
    public void themeTitlesBecomeAGroupOfTextsAndThemeMusicAnAudioObject() throws Exception {
        ThemeTitlesInfo titles = new ThemeTitlesInfo();
        titles.addTitle(title("Hello", 0, 1000));
        titles.addTitle(title("World", 1000, 1500));
        // Each title becomes an SEO child whose media path holds the text. It runs from its start
        // to start plus duration: 1000 + 1500 = 2500.
        MGroup group = (MGroup) titles.toMGroup();
        assertEquals(2, group.getChildCount());
        SEO second = (SEO) group.getChildAt(1);
        assertEquals("World", second.getMediaFilePath());
        assertEquals(1000, second.getTimelineFrom());
        assertEquals(2500, second.getTimelineTo());
        assertEquals(200, second.getWidth());
        // No titles gives an empty group.
        assertEquals(0, ((MGroup) new ThemeTitlesInfo().toMGroup()).getChildCount());

        ThemeMusicInfo music = new ThemeMusicInfo();
        music.setPath(clip.getPath());
        music.setBeginTime(1000);
        // With a duration of -1 the audio takes the clip's 2000 ms length, so it ends at 1000 +
        // 2000 = 3000. Its mix factor comes out as 50.
        music.setDuration(-1);
        AudioObject audio = (AudioObject) music.toMediaObject(new ThemeInfo());
        assertEquals(2000, audio.getDuration());
        assertEquals(3000, audio.getTimelineTo());
        assertEquals(50, audio.getMixFactor());
        music.setDuration(500);
        // A duration of 500 ends it at 1000 + 500 = 1500.
        assertEquals(1500, music.toMediaObject(new ThemeInfo()).getTimelineTo());
        music.setPath(new File(clip.getParent(), "missing.mp3").getPath());
        // A path to a missing file gives no media object.
        assertNull(music.toMediaObject(new ThemeInfo()));
    }
}
