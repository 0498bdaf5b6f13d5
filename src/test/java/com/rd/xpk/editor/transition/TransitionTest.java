/*
 * Checks each transition kind against a 1280x720 frame under Robolectric. A transition joins an
 * outgoing clip to an incoming one and owns two overlays: getOverlapIn lies on the end of the
 * first clip, and getOverlapOut on the start of the second. applyOutputRectangle with the editor
 * lays them out, and the tests read back their time ranges, show rectangles, fades, animation
 * types and native arrays. Setup initializes the engine and creates an editor and an empty
 * temporary PNG for each test. Further tests cover clamped lengths and Parcel round trips.
 */
package com.rd.xpk.editor.transition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Rect;
import android.os.Parcel;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.modal.VisualM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.InvalidParameterException;

import photo.slideshow.videomaker.videoeditor.AppTestRunner;

/**
 * Transitions between two clips build their overlays and lay them out in a 1280x720 frame.
 */
@RunWith(AppTestRunner.class)
public class TransitionTest {
    private static final int W = 1280, H = 720;
    private EnhanceVideoEditor editor;
    private File apng;

    @Before
    public void startEngine() throws Exception {
        EnhanceVideoEditor.initialize(RuntimeEnvironment.getApplication(), "key", "suffix", "secret", "");
        editor = new EnhanceVideoEditor(RuntimeEnvironment.getApplication());
        // TApng accepts this existing path, while /no/such.png below is refused.
        apng = File.createTempFile("transition", ".png");
    }

    private static ImageObject clip(int duration) {
        return new ImageObject("/photos/clip.jpg", duration, 640, 480);
    }

    private static MGroup group(int duration) {
        MGroup group = new MGroup();
        group.addChild(clip(duration));
        return group;
    }

    /**
     * Lays out with the shared editor and returns the same transition, so calls can be chained.
     */
    private Transition applied(Transition transition) {
        transition.applyOutputRectangle(W, H, editor);
        return transition;
    }

    private static int[] timeRange(VisualM overlay) {
        return new int[]{overlay.getTimeStart(), overlay.getTimeEnd()};
    }

    private static int fadeIn(VisualM overlay) {
        // Only the lower 16 bits are the fade length; the upper half of the packed integer is
        // masked off.
        return overlay.native_getInteger(MediaObject2.MO_INDEX_FADE_IN) & 0xffff;
    }

    private static int fadeOut(VisualM overlay) {
        return overlay.native_getInteger(MediaObject2.MO_INDEX_FADE_OUT) & 0xffff;
    }

    @Test
    public void eachKindLaysOutItsOverlays() {
        Transition[] all = {
                new TLeft(clip(3000), clip(3000), 1000), new TRight(clip(3000), clip(3000), 1000),
                new TUp(clip(3000), clip(3000), 1000), new TDown(clip(3000), clip(3000), 1000),
                new TOverlap(clip(3000), clip(3000), 1000), new TBlinkWhite(clip(3000), clip(3000), 1000),
                new TBlinkBlack(clip(3000), clip(3000), 1000), new TApng(clip(3000), clip(3000), apng.getPath(), 1000),
                new TGray(clip(3000), clip(3000), "/mattes/gray.mp4", 1000),
                new TCustomShader(group(3000), group(3000), 7, 1000)};
        for (Transition transition : all) {
            applied(transition);
            String kind = transition.getClass().getSimpleName();
            boolean blink = transition instanceof TBlinkWhite;
            // With 1000 ms on two 3000 ms clips, the in overlay covers 2000..3000 and the out
            // overlay covers 0..1000; TBlinkWhite instead gives each overlay half, 0..500.
            assertArrayEquals(kind, blink ? new int[]{0, 500} : new int[]{2000, 3000}, timeRange(transition.getOverlapIn()));
            assertArrayEquals(kind, blink ? new int[]{0, 500} : new int[]{0, 1000}, timeRange(transition.getOverlapOut()));
            assertFalse(kind, transition.getOverlapOut().getShowRectangleStart().isEmpty());
            // Array 2 of the transition holds the in overlay's handle at index 0 and the out
            // overlay's handle at index 1.
            assertEquals(kind, transition.getOverlapIn().m_lNativeHandle, transition.native_getArrayData(2, 0));
            assertEquals(kind, transition.getOverlapOut().m_lNativeHandle, transition.native_getArrayData(2, 1));
        }
    }

    @Test
    public void slidesMoveTheirOverlaysInTheirDirection() {
        Rect frame = new Rect(0, 0, W, H);
        // Each row holds the transition, then the expected in start, in end and out start; every
        // out end is the frame.
        Object[][] cases = {
                {new TLeft(clip(3000), clip(3000)), frame, new Rect(-W, 0, 0, H), new Rect(W, 0, 2 * W, H)},
                {new TRight(clip(3000), clip(3000)), frame, new Rect(W, 0, 2 * W, H), new Rect(-W, 0, 0, H)},
                {new TUp(clip(3000), clip(3000)), frame, new Rect(0, -H, W, 0), new Rect(0, H, W, 2 * H)},
                {new TDown(clip(3000), clip(3000)), frame, new Rect(0, H, W, 2 * H), new Rect(0, -H, W, 0)}};
        for (Object[] c : cases) {
            Transition t = applied((Transition) c[0]);
            String kind = t.getClass().getSimpleName();
            // TLeft's in overlay leaves through the left edge while the out overlay enters from x
            // = W, each moving one frame width; the other kinds mirror this along their own axis.
            assertEquals(kind, c[1], t.getOverlapIn().getShowRectangleStart());
            assertEquals(kind, c[2], t.getOverlapIn().getShowRectangleEnd());
            assertEquals(kind, c[3], t.getOverlapOut().getShowRectangleStart());
            assertEquals(kind, frame, t.getOverlapOut().getShowRectangleEnd());
            assertEquals(kind, MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE, t.getOverlapOut().getAnimationType());
        }
        // A 2:1 incoming clip filling the frame (zooming out from its overhang of 80 to 116) slides in
        // further by 116; the outgoing overlay's own start rect moves by that too, its end stays.
        ImageObject wide = new ImageObject("/photos/clip.jpg", 3000, 2, 1), next = clip(3000);
        wide.setLayoutMode(2);
        wide.setShowRectangle(frame, frame);
        next.setShowRectangle(new Rect(0, 0, W / 2, H), new Rect(0, 0, W / 2, H));
        Transition t = new TLeft(wide, next);
        t.getOverlapIn().setLayoutMode(2);
        t.getOverlapIn().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_ZOOM_OUT);
        applied(t);
        assertEquals(new Rect(W + 116, 0, W + W / 2 + 116, H), t.getOverlapOut().getShowRectangleStart());
        assertEquals(new Rect(0, 0, W / 2, H), t.getOverlapOut().getShowRectangleEnd());
    }

    @Test
    public void fadesAndStillsFollowTheKind() {
        Transition overlap = applied(new TOverlap(clip(3000), clip(3000), 1000));
        // In this crossfade the in overlay fades out and the out overlay fades in, each over the
        // whole 1000 ms, with no fade on the other side.
        assertEquals(0, fadeIn(overlap.getOverlapIn()));
        assertEquals(1000, fadeOut(overlap.getOverlapIn()));
        assertEquals(1000, fadeIn(overlap.getOverlapOut()));
        assertEquals(0, fadeOut(overlap.getOverlapOut()));

        Transition black = applied(new TBlinkBlack(clip(3000), clip(3000), 1000));
        assertArrayEquals(new byte[]{0, 0, 0, (byte) 0xff}, black.getOverlapIn().native_getByteArray(0));
        // Each blink overlay fades over half of the 1000 ms, which is 500, and both overlays share
        // one id.
        assertEquals(500, fadeIn(black.getOverlapIn()));
        assertEquals(500, fadeOut(black.getOverlapOut()));
        assertEquals(black.getOverlapIn().getId(), black.getOverlapOut().getId());
        assertEquals(new Rect(0, 0, W, H), black.getOverlapOut().getShowRectangleStart());

        Transition stillApng = applied(new TApng(clip(3000), clip(3000), apng.getPath()));
        assertEquals(apng.getPath(), stillApng.getOverlapOut().getGrayOrAPNGMediaFilePath());
        // Without a duration the APNG transition still lays out, with a static in overlay and the
        // PNG path on the out overlay.
        assertEquals(MediaObject2.AnimationType.MO_ANIMATION_TYPE_STATIC, stillApng.getOverlapIn().getAnimationType());
        try {
            // A path with no file behind it is rejected when the transition is constructed.
            new TApng(clip(3000), clip(3000), "/no/such.png");
            fail();
        } catch (InvalidParameterException expected) {
        }

        Transition gray = applied(new TGray(clip(3000), clip(3000), "/mattes/gray.mp4"));
        assertEquals("/mattes/gray.mp4", gray.getOverlapOut().getGrayOrAPNGMediaFilePath());
        // The expected value has 1 in the upper 32 bits and 0 in the lower.
        assertEquals(0x100000000L, gray.getOverlapOut().getExternalProperty(VisualM.EP_INDEX_GRAY_COLOR_RANGE));

        TCustomShader shader = new TCustomShader(group(3000), group(3000), 7, 1000);
        // Byte array 201 is read before addFilterType so its growth can be compared after layout.
        byte[] first = shader.native_getByteArray(201);
        shader.addFilterType(9);
        applied(shader);
        // The added filter type 9 does not replace 7 from the constructor; it only lengthens array
        // 201.
        assertEquals(7, shader.getFilterType());
        assertEquals(1000, shader.getIntrinsicDuration());
        assertTrue(shader.existsFlag(1L | 512L));
        assertTrue(shader.native_getByteArray(201).length > first.length);
    }

    @Test
    public void transitionTimesAreClamped() {
        // at least 15 ms, and each blink overlay gets half the clamped time
        assertArrayEquals(new int[]{2985, 3000}, timeRange(applied(new TOverlap(clip(3000), clip(3000))).getOverlapIn()));
        assertArrayEquals(new int[]{0, 7}, timeRange(applied(new TBlinkWhite(clip(3000), clip(3000))).getOverlapOut()));

        // a short clip keeps 5 ms of its own, and both overlays take the shorter length
        Transition shortClip = applied(new TLeft(clip(800), clip(3000), 1000));
        // The 800 ms first clip keeps 5 ms, so 1000 shrinks to 795: in covers 5..800 and out
        // covers 0..795.
        assertArrayEquals(new int[]{5, 800}, timeRange(shortClip.getOverlapIn()));
        assertArrayEquals(new int[]{0, 795}, timeRange(shortClip.getOverlapOut()));

        // a clip between two transitions leaves the second what the first did not take
        ImageObject a = clip(3000), b = clip(1500), c = clip(3000);
        Transition first = new TOverlap(a, b, 1000), second = new TOverlap(b, c, 1000);
        // first is added to the editor and laid out before second is applied.
        editor.addDataSource(first);
        applied(first);
        assertEquals(1000, first.getDuration());
        // b is 1500 ms long; first took 1000 of it and 5 more are kept, so second's in overlay
        // starts at 1005 and runs to the end at 1500.
        assertArrayEquals(new int[]{1005, 1500}, timeRange(applied(second).getOverlapIn()));
    }

    @Test
    public void aTransitionSurvivesAParcelRoundTrip() {
        // The transition is laid out before writing; the copy's rectangles match that layout
        // without applied being called again.
        Transition transition = applied(new TRight(clip(3000), clip(3000), 1000));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(transition, 0);
        parcel.setDataPosition(0);
        TRight copy = parcel.readParcelable(TRight.class.getClassLoader());
        parcel.recycle();

        // The length, the overlay time range and the slide rectangles all come through the Parcel.
        assertEquals(1000, copy.getDuration());
        assertArrayEquals(new int[]{2000, 3000}, timeRange(copy.getOverlapIn()));
        assertEquals(new Rect(W, 0, 2 * W, H), copy.getOverlapIn().getShowRectangleEnd());
        assertEquals(new Rect(-W, 0, 0, H), copy.getOverlapOut().getShowRectangleStart());
    }
}
