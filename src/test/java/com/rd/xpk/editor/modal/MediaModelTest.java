/*
 * Checks the engine's media model under Robolectric by setting values on image, video, audio,
 * effect, group and blend objects and reading them back through getters and the raw native_get
 * accessors. Layout is checked by applying a concrete output frame and comparing pixel rectangles,
 * grouping through the child-handle array, and persistence by reading a fresh object back from a
 * Parcel. initialize runs before every test, ahead of any object creation.
 */
package com.rd.xpk.editor.modal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

import com.rd.xpk.editor.EnhanceVideoEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import photo.slideshow.videomaker.videoeditor.AppTestRunner;

/**
 * The engine's media objects keep their settings in the engine store, lay themselves out in an
 * output frame, group, and survive a Parcel round trip.
 */
@RunWith(AppTestRunner.class)
public class MediaModelTest {

    @Before
    public void startEngine() {
        EnhanceVideoEditor.initialize(RuntimeEnvironment.getApplication(), "key", "suffix", "secret", "");
    }

    @Test
    public void mediaObjectsKeepTheirSettingsAndFitTheFrame() {
        ImageObject image = new ImageObject("/photos/a.jpg", 3000, 1000, 1000);
        image.setTimeRange(500, 2500);
        image.setTimelineRange(0, 2000);
        image.setFadeInOut(300, 400);
        image.setAngle(90);
        image.setSpeed(1.5f);
        image.setFilterType(3);
        image.setClipRectangle(new Rect(0, 0, 500, 500), null);
        assertEquals("/photos/a.jpg", image.getMediaFilePath());
        assertEquals(1000, image.getWidth());
        // The length is 2500 − 500 from the time range; the timeline range 0..2000 gives the same
        // length.
        assertEquals(2000, image.getDuration());
        assertEquals(2000, image.getTimelineTo());
        assertEquals(90, image.getAngle());
        assertEquals(1.5f, image.getSpeed(), 0f);
        assertEquals(3, image.getFilterType());
        assertEquals(new Rect(0, 0, 500, 500), image.getClipRectangeEnd());

        // a square clip in a 1920x1080 frame, layout mode 1: centred at full height, zooming out
        image.applyOutputRectangle(1920, 1080, null);
        // The 500x500 clip scaled to full height is 1080 wide, so left = (1920 − 1080) / 2 = 420.
        // The end rectangle is 1134 = 1080 × 1.05 on each side, 27 larger at every edge.
        assertEquals(new Rect(420, 0, 1500, 1080), image.getShowRectangleStart());
        assertEquals(new Rect(393, -27, 1527, 1107), image.getShowRectangleEnd());

        VideoObject video = new VideoObject("/videos/b.mp4", 8000, 1280, 720, true);
        video.setTimeRange(1000, 9000);
        video.setMixFactor(60);
        video.setAudioType(2);
        video.setAudioFilterType(4, new AudioObject.AudioFilterParams(1.0, 1.2, 1.0));
        // The range asks for 1000..9000 of an 8000 ms file; only 8000 − 1000 = 7000 is counted.
        assertEquals(7000, video.getDuration());
        assertEquals(60, video.getMixFactor());
        assertEquals(2, video.getAudioType());
        assertEquals(4, video.getAudioFilterType());
        assertTrue(video.native_getByteArray(MediaObject2.BYTES_INDEX_AUDIO_FILTER_PARAMETERS).length > 0);

        AudioObject audio = new AudioObject("/music/c.mp3", 10000);
        audio.setSpeed(2f);
        audio.setFadeInOut(1000, 2000);
        // 75 is never set here, so it is the audio object's starting mix factor.
        assertEquals(75, audio.getMixFactor());
        // 10000 ms played at speed 2 lasts 5000 ms; the fades do not change the length.
        assertEquals(5000, audio.getDuration());
        assertEquals(2f, audio.getSpeed(), 0f);
    }

    @Test
    public void packedSettingsLeaveTheirNeighboursAlone() {
        VideoObject video = new VideoObject("/videos/b.mp4", 8000, 1280, 720, true);
        video.setAudioType(2);
        video.setAngle(-90);
        // The angle is written after the audio type, and is negative, yet both read back
        // unchanged.
        assertEquals(-90, video.getAngle());
        assertEquals(2, video.getAudioType());

        video.setFadeInOut(300, 400);
        video.setFadeInOutMax(-1, 50, -1);
        // The middle argument 50 of setFadeInOutMax sits in the upper 16 bits while the 400
        // fade-out stays in the lower: 50 × 65536 + 400 = 3277200.
        assertEquals(50 << 16 | 400, video.native_getInteger(MediaObject2.MO_INDEX_FADE_OUT));
    }

    @Test
    public void copiesKeepWhatTheirSourceHolds() {
        AnimationEffects effect = new AnimationEffects(1000, MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE,
                0, 1000, new RectF(0.25f, 0, 0.75f, 1), new RectF(0, 0, 1, 1));
        effect.setClipRectangle(new RectF(0, 0, 0.5f, 0.5f), new RectF(0, 0, 1, 1));
        effect.addClipTime(new RectF(0, 0, 0.5f, 1), 500);
        AnimationEffects copy = new AnimationEffects(effect);
        copy.applyOutputRectangle(1280, 720, null);
        // Relative 0.25..0.75 across 1280 gives 320..960, and 0..1 down 720 gives 0..720; the clip
        // rectangle 0..0.5 becomes 0..640 by 0..360.
        assertEquals(new Rect(320, 0, 960, 720), copy.getShowRectangleStart());
        assertEquals(new Rect(0, 0, 640, 360), copy.getClipRectangleStart());
        // Array 0 holds the one clip time added to the source before copying.
        assertEquals(1, copy.native_getArrayDataSize(0));

        MGroup group = new MGroup(new ImageObject("/photos/a.jpg", 2000, 640, 480));
        BlendVisualM blend = (BlendVisualM) new BlendVisualM(BlendVisualM.BLEND_TYPE_SCREEN, group).clone();
        // The clone shares the very same group object rather than a copy of it.
        assertSame(group, blend.getMixGroup());
        assertTrue(blend.setBlendSourceFilterType(VisualM.FILTER_TYPE_GRAY));
    }

    @Test
    public void aGroupLaysItsChildrenEndToEnd() {
        MGroup group = new MGroup();
        ImageObject first = new ImageObject("/photos/a.jpg", 2000, 640, 480);
        ImageObject second = new ImageObject("/photos/b.jpg", 3000, 640, 480);
        ImageObject fixed = new ImageObject("/photos/c.jpg", 1000, 640, 480);
        fixed.setTimelineRange(1000, 9000);
        assertTrue(group.addChild(first));
        assertTrue(group.addChild(second));
        assertTrue(group.addChild(fixed));
        // A child that is already in the group is refused.
        assertFalse(group.addChild(first));
        assertSame(group, second.getParentGroup());
        // Children without their own timeline follow one another: second starts where first's 2000
        // ms end, and ends at 2000 + 3000 = 5000.
        assertEquals(2000, second.getTimelineFrom());
        assertEquals(5000, second.getTimelineTo());
        // fixed keeps its timeline range 1000..9000, so the group lasts until 9000 even though the
        // others end at 5000.
        assertEquals(9000, group.getIntrinsicDuration());
        assertEquals(3, group.native_getArrayDataSize(7));
        // Array 7 lists the children's native handles in the order they were added, so index 1 is
        // second.
        assertEquals(second.m_lNativeHandle, group.native_getArrayData(7, 1));

        assertTrue(group.removeChild(second));
        assertNull(second.getParentGroup());
        assertEquals(2, group.getChildCount());
        // After the removal, fixed moves up from index 2 to index 1.
        assertSame(fixed, group.getChildAt(1));
        group.clear();
        assertEquals(0, group.getIntrinsicDuration());
        assertEquals(0, group.native_getArrayDataSize(7));
    }

    @Test
    public void aMediaObjectSurvivesAParcelRoundTrip() {
        ImageObject image = new ImageObject("/photos/a.jpg", 3000, 800, 600);
        image.setTimeRange(0, 2000);
        image.setShowRectangle(new RectF(0, 0, 400, 300), new RectF(10, 10, 410, 310));
        image.setTag("first");
        image.setLayoutMode(2);
        image.enableRepeat(true);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(image, 0);
        parcel.setDataPosition(0);
        ImageObject copy = parcel.readParcelable(ImageObject.class.getClassLoader());
        parcel.recycle();

        // The copy read back is a new object with its own native handle.
        assertNotEquals(image.m_lNativeHandle, copy.m_lNativeHandle);
        assertEquals("/photos/a.jpg", copy.getMediaFilePath());
        assertEquals(2000, copy.getDuration());
        assertEquals(new Rect(10, 10, 410, 310), copy.getShowRectangleEnd());
        assertEquals("first", copy.getTag());
        assertEquals(2, copy.getLayoutMode());
        // The layout mode is also visible as external property EP_INDEX_LAYOUT_MODE.
        assertEquals(2, copy.getExternalProperty(VisualM.EP_INDEX_LAYOUT_MODE));
        assertTrue(copy.repeatEnabled());
    }

    @Test
    public void aFilterEffectSurvivesAParcelRoundTrip() {
        AnimationEffects effect = new AnimationEffects(VisualM.FILTER_TYPE_GRAY, 0, 1000);
        effect.setClipRectangle(new RectF(0, 0, 0.5f, 0.5f), new RectF(0, 0, 1, 1));
        effect.addClipTime(new RectF(0, 0, 0.5f, 1), 500);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(effect, 0);
        parcel.setDataPosition(0);
        AnimationEffects copy = parcel.readParcelable(AnimationEffects.class.getClassLoader());
        parcel.recycle();

        // No show rectangle was ever set, so the copy has none; the clip rectangle and clip time
        // come through.
        assertNull(copy.getShowRectangleStartF());
        assertEquals(new RectF(0, 0, 0.5f, 0.5f), copy.getClipRectangleStartF());
        assertEquals(500, copy.getClipTime(0).clipTime);
    }
}
