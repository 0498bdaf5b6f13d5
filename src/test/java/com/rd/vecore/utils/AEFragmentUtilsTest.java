package com.rd.vecore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;

import com.rd.anim.keyframe.Keyframe;
import com.rd.anim.model.layer.Layer;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.AECustomTextInfo;
import com.rd.vecore.models.AEFragmentInfo;
import com.rd.vecore.models.AETextFocusTimeLine;
import com.rd.vecore.models.aefragment.AEFragmentEntry;
import com.rd.vecore.models.aefragment.AEFragmentInfoImpl;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.slideshow.videomaker.videoeditor.AppTestRunner;

/**
 * Templates in src/test/resources/ae, at 30 fps: texts.json (two replaceable texts, two images, a
 * precomp), precomps.json (nested precomps, starting at frame 15), repeated.json (one text name twice),
 * ended.json (a precomp that ends before the composition).
 */
@RunWith(AppTestRunner.class)
public class AEFragmentUtilsTest {

    @Test
    public void loadsATemplateAsynchronouslyAndSynchronously() throws Exception {
        Outcome outcome = new Outcome();
        AEFragmentUtils.load(path("texts.json"), outcome);
        AEFragmentInfoImpl info = (AEFragmentInfoImpl) outcome.await().info;
        assertEquals(4, info.composition.getLayers().size());
        // Lottie ends a composition 0.01 frame before its out frame
        assertEquals(3000, info.composition.getDuration(), 1);
        assertEquals("[t1, t2, img, img2]", refIds(info));
        assertEquals(new RectF(0, 0, 200, 100), info.entries.get(2).rect);
        // the precomp starts at frame 30 of 90 and its image shows for 30 frames
        assertRange(info.entries.get(3), 0, 1 / 3f, 2 / 3f);

        info = loadSync("texts.json", 0, 2, 5);
        assertEquals(5000, info.composition.getDuration(), 0.01);
        // each text slot now ends one frame after its text's end time (2 s, 5 s)
        List<AETextFocusTimeLine> slots = AEFragmentUtils.buildTextFocusTimeLines(info.composition);
        assertEquals(61, slots.get(0).getEndFrame(), 0);
        assertEquals(151, slots.get(1).getEndFrame(), 0);
        assertRange(info.entries.get(0), 0, 0, 61 / 150f);
    }

    @Test
    public void aTemplateThatCannotBeReadReportsItsFailure() throws Exception {
        Outcome outcome = new Outcome();
        AEFragmentUtils.load(new ByteArrayInputStream("not a template".getBytes()), outcome);
        assertEquals(VirtualVideo.RESULT_EDITOR_NO_MEDIA + " Invalid AE fragment.", outcome.await().error);
        assertThrows(InvalidArgumentException.class, () -> AEFragmentUtils.loadSync(new ByteArrayInputStream("{\"layers\": 1}".getBytes())));
        assertThrows(InvalidArgumentException.class, () -> AEFragmentUtils.load(path("texts.json") + ".missing", outcome));
    }

    @Test
    public void theShiftMovesOnlyFramesAfterEachSlotStartAndFitsTheTexts() throws Exception {
        // a third text finds no slot; the requested 6 s outlast the texts
        AEFragmentInfoImpl info = loadSync("texts.json", 6, 2, 5, 7);
        assertEquals(6000, info.composition.getDuration(), 0.01);
        // the second text's opacity: shifted by 21 for the first text, then by 40 only after frame 71
        List<Keyframe<Integer>> opacity = info.composition.getLayers().get(1).getTransform().getOpacity().getKeyframes();
        assertEquals("61.0-71.0 71.0-151.0", frames(opacity));
        assertEquals("0.0-61.0 61.0-3.4028235E38", frames(info.composition.getLayers().get(0).getInOutKeyframes()));
    }

    @Test
    public void precompsOffsetTheirImagesWithinTheFragment() throws Exception {
        AEFragmentInfoImpl info = loadSync("precomps.json", 0);
        // one image: shown at the top (before the start frame 15 is cut), in the outer precomp
        // (to the end at most) and in the inner one; the repeated top range counts once
        assertEquals(1, info.entries.size());
        assertRange(info.entries.get(0), 0, 0, 0.2f);
        assertRange(info.entries.get(0), 1, 0.2f, 1);
        assertRange(info.entries.get(0), 2, 1 / 3f, 8 / 15f);
        assertEquals(3, info.entries.get(0).timeLines.size());

        // a precomp shown from frame 30 to 60 of 90 ends its image there too
        assertRange(loadSync("ended.json", 0).entries.get(0), 0, 1 / 3f, 2 / 3f);
    }

    @Test
    public void aRepeatedLayerNameTakesTheFirstLayersTiming() throws Exception {
        AEFragmentInfoImpl info = loadSync("repeated.json", 0, 3, 4);
        // one slot, so the second text is unused
        assertEquals(3000, info.composition.getDuration(), 0.01);
        Layer first = info.composition.getLayers().get(0);
        Layer second = info.composition.getLayers().get(1);
        // in-out keyframes take only the start frames, the others the whole range
        assertEquals("0.0-60.0 91.0-3.4028235E38", frames(second.getInOutKeyframes()));
        assertEquals(frames(first.getTransform().getOpacity().getKeyframes()), frames(second.getTransform().getOpacity().getKeyframes()));
    }

    private static String path(String name) throws Exception {
        return new File(AEFragmentUtilsTest.class.getResource("/ae/" + name).toURI()).getPath();
    }

    private static AEFragmentInfoImpl loadSync(String name, float playDuration, float... textEnds) throws Exception {
        List<AECustomTextInfo> texts = new ArrayList<>();
        for (float end : textEnds) {
            texts.add(new AECustomTextInfo(end));
        }
        return (AEFragmentInfoImpl) AEFragmentUtils.loadSync(path(name), texts, playDuration);
    }

    private static String refIds(AEFragmentInfoImpl info) {
        List<String> ret = new ArrayList<>();
        for (AEFragmentEntry entry : info.entries) {
            ret.add(entry.getRefId());
        }
        return ret.toString();
    }

    private static void assertRange(AEFragmentEntry entry, int index, float start, float end) {
        AEFragmentEntry.TimeLineEntry line = (AEFragmentEntry.TimeLineEntry) entry.timeLines.get(index);
        assertEquals(start, line.getStart(), 1e-3);
        assertEquals(end, line.getEnd(), 1e-3);
    }

    private static String frames(List<? extends Keyframe<?>> keyframes) {
        StringBuilder ret = new StringBuilder();
        for (Keyframe<?> keyframe : keyframes) {
            ret.append(ret.length() > 0 ? " " : "").append(keyframe.startFrame).append('-').append(keyframe.endFrame);
        }
        return ret.toString();
    }

    private static class Outcome implements AEFragmentUtils.AEFragmentListener {
        AEFragmentInfo info;
        String error;

        @Override
        public void onLoadComplete(AEFragmentInfo asset) {
            info = asset;
        }

        @Override
        public void onLoadFailed(int errorCode, String errorMessage) {
            error = errorCode + " " + errorMessage;
        }

        /** Runs the main looper until the load has reported. */
        Outcome await() throws InterruptedException {
            for (int i = 0; i < 500 && info == null && error == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }
}
