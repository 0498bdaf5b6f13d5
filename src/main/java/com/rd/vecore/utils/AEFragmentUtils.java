/*
 * Loads an AE fragment composition from an asset, file path or stream and turns it into an
 * AEFragmentInfo that lists each image layer with the progress ranges where it is shown. The async
 * load runs parse on the thread pool and reports the outcome to a listener. loadSync calls parse
 * on the caller's thread and turns every failure into InvalidArgumentException. When custom texts
 * are given, parse first pairs them with text focus segments built from the replaceable-text
 * layers. It then shifts keyframes in place so each segment ends at its text's end time, recording
 * shifted layers in the static layers list. Finally it sets the play length and walks the layers
 * recursively through collectEntries to gather the entries.
 */
package com.rd.vecore.utils;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.rd.anim.Composition;
import com.rd.anim.CompositionFactory;
import com.rd.anim.ImageAsset;
import com.rd.anim.keyframe.Keyframe;
import com.rd.anim.keyframe.ScaleXY;
import com.rd.anim.model.animatable.AnimatablePointValue;
import com.rd.anim.model.animatable.AnimatableValue;
import com.rd.anim.model.layer.Layer;
import com.rd.lib.utils.ThreadPoolUtils;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.AECustomTextInfo;
import com.rd.vecore.models.AEFragmentInfo;
import com.rd.vecore.models.AETextFocusTimeLine;
import com.rd.vecore.models.aefragment.AEFragmentEntry;
import com.rd.vecore.models.aefragment.AEFragmentInfoImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AEFragmentUtils {
    /**
     * Layers already shifted during the current text pass. parse clears it before each text, and
     * shiftKeyframes reads and appends to it. Being static, it is shared by every parse call,
     * including those run on the thread pool.
     */
    public static List<Layer> layers;

    public static void load(Context context, String filePathOrAssets, final AEFragmentListener listener) throws InvalidArgumentException {
        if (filePathOrAssets.startsWith("asset")) {
            if (context == null) {
                throw new IllegalArgumentException("Asset resource need context.");
            }
            String path = filePathOrAssets.replace("asset://", "");
            try {
                load(context.getAssets().open(path), listener);
            } catch (IOException e) {
                throw new InvalidArgumentException("AE fragment asset resource invalid.", e);
            }
            return;
        }
        load(filePathOrAssets, listener);
    }

    /**
     * 加载ae片段
     *
     * @param filePath
     * @param listener
     * @throws InvalidArgumentException
     */
    public static void load(String filePath, final AEFragmentListener listener) throws InvalidArgumentException {
        // A missing file throws FileNotFoundException, an IOException, so it fails here
        // synchronously rather than through the listener.
        try {
            load(new FileInputStream(filePath), listener);
            return;
        } catch (IOException e) {
            throw new InvalidArgumentException("AE fragment resource invalid.", e);
        }
    }

    public static void load(final InputStream inputStream, final AEFragmentListener listener) throws InvalidArgumentException {
        // A null stream is rejected before anything is scheduled, so it throws to the caller
        // instead of reaching onLoadFailed.
        if (inputStream == null) {
            throw new InvalidArgumentException("null stream");
        }

        try {
            // onBackground parses and stores its outcome in the fields below. onEnd then reads
            // those fields and calls exactly one listener method.
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

                public AEFragmentInfo result;
                public int errorCode;
                public String errorMessage;

                @Override
                public void onBackground() {
                    try {
                        // No custom texts and a zero play duration, so parse neither shifts
                        // keyframes nor overrides the play frames.
                        result = parse(inputStream, null, 0);
                        if (result == null) {
                            errorCode = VirtualVideo.RESULT_EDITOR_NO_MEDIA;
                            errorMessage = "Invalid AE fragment.";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A null result and a thrown exception both end as RESULT_EDITOR_NO_MEDIA
                        // with the same message, so the listener cannot tell them apart.
                        errorCode = VirtualVideo.RESULT_EDITOR_NO_MEDIA;
                        errorMessage = "Invalid AE fragment.";
                    }
                }

                @Override
                public void onEnd() {
                    if (result != null) {
                        listener.onLoadComplete(result);
                    } else {
                        listener.onLoadFailed(errorCode, errorMessage);
                    }
                }
            });
        } catch (Exception e) {
            throw new InvalidArgumentException("Invalid AE frament", e);
        }
    }

    public static AEFragmentInfo loadSync(String filePath) throws InvalidArgumentException {
        return loadSync(filePath, null, 0);
    }

    /**
     * Opens the file, parses it on the calling thread and closes the stream in finally, whether
     * parsing succeeded or threw. Only the IOException's message is kept.
     */
    public static AEFragmentInfo loadSync(String filePath, List<AECustomTextInfo> customTextInfos, float projectTotalDuration) throws InvalidArgumentException {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            return loadSync(inputStream, customTextInfos, projectTotalDuration);
        } catch (IOException e) {
            throw new InvalidArgumentException(e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static AEFragmentInfo loadSync(InputStream inputStream) throws InvalidArgumentException {
        return loadSync(inputStream, null, 0);
    }

    /**
     * playDuration is in the same unit as the custom texts' end times, since parse multiplies both
     * by the frame rate to get frames.
     */
    public static AEFragmentInfo loadSync(InputStream inputStream, List<AECustomTextInfo> customTextInfos, float playDuration) throws InvalidArgumentException {
        if (inputStream == null) {
            throw new InvalidArgumentException("null stream");
        }
        try {
            AEFragmentInfo info = parse(inputStream, customTextInfos, playDuration);
            if (info == null) {
                // This throw is caught by the catch below and rethrown with the same message.
                // Every failure therefore leaves as InvalidArgumentException without a cause.
                throw new InvalidArgumentException("Invalid AE fragment.");
            }
            return info;
        } catch (final Exception e) {
            e.printStackTrace();
            throw new InvalidArgumentException("Invalid AE fragment.");
        }
    }

    /**
     * 解析AE片段工程
     *
     * @param stream
     * @return 如果对应文件不存在AE片段，返回null
     */
    public static AEFragmentInfo parse(InputStream stream, List<AECustomTextInfo> customTextInfos, float playDuration) {
        // A null composition value ends parse with null, which each caller turns into a failure.
        final Composition model = CompositionFactory.fromInputStreamSync(stream, null).getValue();
        if (model == null) {
            return null;
        }
        AEFragmentInfoImpl info = new AEFragmentInfoImpl(model);

        ArrayList<AEFragmentEntry> lottiefragmentEntryList = new ArrayList<>();
        // Tracks the latest end time among the paired texts, in the same unit as getEndTime.
        float playDurationMs = 0;
        //按每段自定义文字的结束时间平移之后的关键帧时间轴
        if (customTextInfos != null && customTextInfos.size() > 0) {

            //AE 文字需要显示在一帧处
            List<AETextFocusTimeLine> aeTextShowTimeList = buildTextFocusTimeLines(model);
            //取较小
            int fitCount = customTextInfos.size() < aeTextShowTimeList.size() ? customTextInfos.size() : aeTextShowTimeList.size();

            for (int i = 0; i < fitCount; i++) {

                // The list is reset for each text, so within one text each layer name is shifted
                // once. Later layers of the same name copy the first one's timing instead.
                if (layers == null) {
                    layers = new ArrayList<>();
                } else {
                    layers.clear();
                }
                AECustomTextInfo textInfo = customTextInfos.get(i);
                AETextFocusTimeLine line = aeTextShowTimeList.get(i);

                // The frame where this text should end: 25 fps and an end time of 4 give frame
                // 100.
                float desTime = model.getFrameRate() * textInfo.getEndTime();

                // A segment ending at frame 60 gets an offset of 100 - 60 + 1 = 41, which moves
                // its end to frame 101.
                float offset = desTime - line.getEndFrame() + 1;


                //每个关键帧时长均偏移  offset
                float shiftLineTime = line.getStartFrame();
                // Only keyframe times strictly after the segment's start frame move, so the
                // segment keeps its start and its length changes by offset. shiftKeyframes
                // recurses into precomps itself.
                for (Layer layer : model.getLayers()) {
                    shiftKeyframes(layer, shiftLineTime, offset);
                }

                //之前显示的文字时间要置换
                for (AETextFocusTimeLine o : aeTextShowTimeList) {
                    if (o.getStartFrame() > shiftLineTime) {
                        o.setStartFrame(o.getStartFrame() + offset);
                    }
                    if (o.getEndFrame() > shiftLineTime) {
                        o.setEndFrame(o.getEndFrame() + offset);
                    }

                }
                playDurationMs = Math.max(playDurationMs, textInfo.getEndTime());
            }

        }

        /***************开始执行抽取时间轴部分*************************/

        //起始帧对应的进度
        float beginProgress = 0f;
        // Start frame 10 with getDurationFrames 100 gives 0.1. It is passed negated so entry
        // progress counts from the start frame.
        if (model.getStartFrame() > 0) {
            beginProgress = model.getStartFrame() / model.getDurationFrames();
        }

        // The larger of the latest text end and the requested duration, in frames: 25 fps × 6
        // gives 150. Zero leaves the composition's own play frames untouched.
        float playFrames = model.getFrameRate() * Math.max(playDurationMs, playDuration);

        if (playFrames > 0) {
            model.setPlayFrames(playFrames);
        }

        // All top-level layers feed one shared list. collectEntries merges layers that reference
        // the same image into one entry.
        for (Layer layer : model.getLayers()) {
            collectEntries(layer, -beginProgress, 0, model.getImages(), lottiefragmentEntryList);
        }
        info.setEntries(lottiefragmentEntryList, model.getBounds());
        return info;
    }

    /***********************采集关键帧********************************************/
    public static void collectEntries(Layer layer, float lastProgress, float endProgress, Map<String, ImageAsset> assetImages,
                                       List<AEFragmentEntry> lottiefragmentEntryList) {
        // Image layers become entries and precomp layers recurse. The two checks are independent,
        // and other layer types add nothing.
        if (layer.getLayerType() == Layer.LayerType.IMAGE) {
            // The composition's duration divided by 1000, so 5000 becomes 5.0. Every entry from
            // the same composition gets the same value.
            float duration = layer.getComposition().getDuration() / 1000f;
            float startProgress = layer.getStartProgress();

            float layerEndProgress = layer.getEndProgress();
            if (endProgress > 0) {
                layerEndProgress = Math.min(endProgress, layerEndProgress);
            }
            //不能小于0，不然无法叠加，无法和之前的进度对比
            startProgress = Math.max(0f, Math.min(1f, startProgress + lastProgress));
            //不能大于1，不知道下一轮开始改咋个时间线
            layerEndProgress = Math.min(1f, layerEndProgress + lastProgress);

            // Entries are keyed by the image reference id. Reusing an image already seen adds
            // ranges to its existing entry rather than creating a new one.
            AEFragmentEntry imageEntry = null;
            for (AEFragmentEntry entry : lottiefragmentEntryList) {
                if (entry.getRefId().equals(layer.getRefId())) {
                    imageEntry = entry;
                    break;
                }
            }

            //公共部分，，生成关键帧
            boolean isNewRange = true;
            if (imageEntry != null) {
                for (AEFragmentInfo.TimeLine timeLine : imageEntry.getTimeLine()) {
                    AEFragmentEntry.TimeLineEntry timeLineEntry = (AEFragmentEntry.TimeLineEntry) timeLine;
                    // A range already recorded with exactly equal float start and end is not added
                    // a second time.
                    if (timeLineEntry.getStart() == startProgress && timeLineEntry.getEnd() == layerEndProgress) {
                        isNewRange = false;
                        break;
                    }
                }
            } else {
                // A new entry takes the name of the first layer that references the image. It gets
                // a rect only when the image asset is found in the composition's images.
                imageEntry = new AEFragmentEntry(layer.getName(), layer.getRefId(), duration);
                ImageAsset img = assetImages.get(layer.getRefId());
                if (img != null) {
                    imageEntry.setRect(new RectF(0, 0, img.getWidth(), img.getHeight()));
                }
                lottiefragmentEntryList.add(imageEntry);
            }

            if (isNewRange) {
                imageEntry.addTimeLine(new AEFragmentEntry.TimeLineEntry(startProgress, layerEndProgress, duration));
            }
        }
        if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            // Offsets accumulate through nested precomps: lastProgress -0.1 and a start offset of
            // 0.3 give children 0.2. The precomp's end, capped by any enclosing one, passes to
            // its children counted from its start offset, as their own frames are.
            lastProgress += layer.getStartOffset();
            endProgress = (endProgress > 0 ? Math.min(layer.getEndProgress(), endProgress)
                    : layer.getEndProgress()) - layer.getStartOffset();
            // A null child list stops the recursion for this precomp.
            List<Layer> precompLayers = layer.getComposition().getPrecomps(layer.getRefId());
            if (precompLayers != null) {
                for (Layer childLayer : precompLayers) {
                    collectEntries(childLayer, lastProgress, endProgress, assetImages, lottiefragmentEntryList);
                }
            }
        }
    }

    /**
     * 获取可以文本对位的帧段
     */
    public static List<AETextFocusTimeLine> buildTextFocusTimeLines(Composition model) {
        // Builds one segment per distinct replaceable-text layer, ordered by the frame at which
        // each layer is shown.
        List<AETextFocusTimeLine> ret = new ArrayList<>();

        List<Layer> textList = new ArrayList<>();
        for (Layer layer : model.getLayers()) {
            textList.addAll(collectReplaceableText(layer));
        }
        //去重
        for (int i = 0; i < textList.size() - 1; i++) {
            for (int j = textList.size() - 1; j > i; j--) {
                if (textList.get(j).getName()
                        .equals(textList.get(i).getName())) {
                    textList.remove(j);
                }
            }
        }
        //重新排序

        Collections.sort(textList, new Comparator<Layer>() {
            // A layer's show frame is the start frame of the last in-out keyframe whose start
            // value is 1, or 0 if there is none. The cast to int truncates, so shows less than one
            // frame apart compare as equal.
            @Override
            public int compare(Layer o1, Layer o2) {

                float s1 = 0;
                float s2 = 0;

                for (Keyframe row : o1.getInOutKeyframes()) {
                    // The cast requires in-out keyframe values to be Float.
                    if (((Float) row.startValue).floatValue() == 1f) {
                        s1 = row.startFrame;
                    }
                }
                for (Keyframe row : o2.getInOutKeyframes()) {
                    if (((Float) row.startValue).floatValue() == 1f) {
                        s2 = row.startFrame;
                    }
                }

                return (int) (s1 - s2);
            }

        });
        // A segment runs from the layer's first keyframe end after it appears to the frame the
        // next text appears. The last segment ends where its own in-out keyframe ends.
        for (int i = 0; i < textList.size(); i++) {
            Layer layer = textList.get(i);
            float startFrame = findNextKeyTime(layer);
            float endFrame = 0f;
            //本行结束标记为下行的起始帧的数据
            if (i == textList.size() - 1) {
                for (Keyframe row : layer.getInOutKeyframes()) {
                    if (((Float) row.startValue).floatValue() == 1f) {
                        endFrame = row.endFrame;
                    }
                }
            } else {
                for (Keyframe row : textList.get(i + 1).getInOutKeyframes()) {
                    if (((Float) row.startValue).floatValue() == 1f) {
                        endFrame = row.startFrame;
                    }
                }
            }

            // The first segment starts when its text appears. Texts appearing at 0, 40 and 80,
            // with next key ends 50 and 90 and a last hide at 120, give (0,40), (50,80) and
            // (90,120).
            if (i == 0) {
                for (Keyframe row : layer.getInOutKeyframes()) {
                    if (((Float) row.startValue).floatValue() == 1f) {
                        startFrame = row.startFrame;
                    }
                }
            }

            ret.add(new AETextFocusTimeLine(startFrame, endFrame));
        }
        return ret;
    }

    /**
     * 收集名称包含ReplaceableText的图片图层，包括预合成中的子图层
     */
    public static List<Layer> collectReplaceableText(Layer layer) {
        // Matches "replaceabletext" case-insensitively in image layer names. Precomp children are
        // searched depth-first, so results follow layer order.
        List<Layer> ret = new ArrayList<>();

        if (layer.getLayerType() == Layer.LayerType.IMAGE &&
                layer
                        .getName().toLowerCase().contains("ReplaceableText".toLowerCase())) {

            ret.add(layer);
        }
        if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {

            List<Layer> precompLayers = layer.getComposition().getPrecomps(layer.getRefId());
            if (precompLayers != null) {
                for (Layer childLayer : precompLayers) {
                    ret.addAll(collectReplaceableText(childLayer));
                }
            }
        }
        return ret;
    }

    /**
     * 获取图层起始帧之后最近的关键帧结束帧
     */
    public static float findNextKeyTime(Layer layer) {
        List<Float> mins = new ArrayList<>();
        // The layer's show frame, found by the same rule as in the sort above.
        float startFrame = 0f;

        for (Keyframe row : layer.getInOutKeyframes()) {
            if (((Float) row.startValue).floatValue() == 1f) {
                startFrame = row.startFrame;
            }
        }
        // Gathers the end frames of position, opacity, scale, rotation and anchor keyframes that
        // end after the show frame. A layer shown at 30, with position keys ending at 20 and 45
        // and an opacity key ending at 60, yields 45.
        List<Keyframe<PointF>> selectPosKeys = layer.getTransform().getPosition().getKeyframes();
        if (null != selectPosKeys && selectPosKeys.size() > 0) {
            for (Keyframe<PointF> row : selectPosKeys) {
                if (row.endFrame > startFrame) {
                    mins.add(row.endFrame);
                }
            }
        }

        List<Keyframe<Integer>> selectAlphaKeys = layer.getTransform().getOpacity().getKeyframes();
        if (null != selectAlphaKeys && selectAlphaKeys.size() > 0) {
            for (Keyframe<Integer> row : selectAlphaKeys) {
                if (row.endFrame > startFrame) {
                    mins.add(row.endFrame);
                }
            }
        }

        List<Keyframe<ScaleXY>> selectScaleKeys = layer.getTransform().getScale().getKeyframes();
        if (null != selectScaleKeys && selectScaleKeys.size() > 0) {
            for (Keyframe<ScaleXY> row : selectScaleKeys) {
                if (row.endFrame > startFrame) {
                    mins.add(row.endFrame);
                }
            }
        }

        // Rotation is checked for absence before its keyframes are read.
        if (layer.getTransform() != null &&
                layer.getTransform().getRotation() != null) {
            List<Keyframe<Float>> selectRotationKeys = layer.getTransform().getRotation().getKeyframes();
            if (null != selectRotationKeys && selectRotationKeys.size() > 0) {
                for (Keyframe<Float> row : selectRotationKeys) {
                    if (row.endFrame > startFrame) {
                        mins.add(row.endFrame);
                    }
                }
            }
        }

        AnimatableValue<PointF, PointF> cn = layer.getTransform().getAnchorPoint();
        // Anchor keyframes count only when the anchor point is an AnimatablePointValue.
        if (cn instanceof AnimatablePointValue) {
            for (Keyframe<PointF> row : ((AnimatablePointValue) cn).getKeyframes()) {
                if (row.endFrame > startFrame) {
                    mins.add(row.endFrame);
                }
            }
        }

        //从起始帧开始，找到最近的下一个帧
        return Collections.min(mins);
    }

    /**
     * Moves every in-out, position, opacity, scale, rotation and anchor keyframe start or end that
     * lies strictly after touchFrame by offset, then recurses into precomp children. layers must
     * already be created, which parse does before each text.
     */
    public static void shiftKeyframes(Layer layer, float touchFrame, float offset) {
        //同骨同皮，只换时间
        for (Layer shifted : layers) {
            if (shifted.getName().equals(layer.getName())) {
                copyKeyframes(layer, shifted);
                return;
            }
        }
        layers.add(layer);

        // With touchFrame 50 and offset 41, a key 40→60 becomes 40→101 and a key 60→80 becomes
        // 101→121. A frame exactly at 50 stays.
        for (Keyframe row : layer.getInOutKeyframes()) {
            if (row.startFrame > touchFrame) {
                row.startFrame += offset;
            }
            if (row.endFrame > touchFrame) {
                row.endFrame += offset;
            }
        }

        List<Keyframe<PointF>> pos = layer.getTransform().getPosition().getKeyframes();
        for (Keyframe<PointF> row : pos) {
            if (row.startFrame > touchFrame) {
                row.startFrame += offset;
            }
            if (row.endFrame > touchFrame) {
                row.endFrame += offset;
            }
        }

        List<Keyframe<Integer>> alpha = layer.getTransform().getOpacity().getKeyframes();
        for (Keyframe<Integer> row : alpha) {
            if (row.startFrame > touchFrame) {
                row.startFrame += offset;
            }
            if (row.endFrame > touchFrame) {
                row.endFrame += offset;
            }
        }

        // Scale and rotation may be absent, so they and their keyframe lists are checked before
        // shifting.
        if (null != layer.getTransform().getScale()) {
            List<Keyframe<ScaleXY>> scale = layer.getTransform().getScale().getKeyframes();
            if (null != scale) {
                for (Keyframe<ScaleXY> row : scale) {
                    if (row.startFrame > touchFrame) {
                        row.startFrame += offset;
                    }
                    if (row.endFrame > touchFrame) {
                        row.endFrame += offset;
                    }
                }

            }
        }

        if (null != layer.getTransform().getRotation()) {
            List<Keyframe<Float>> rotation = layer.getTransform().getRotation().getKeyframes();
            if (null != rotation) {
                for (Keyframe<Float> row : rotation) {
                    if (row.startFrame > touchFrame) {
                        row.startFrame += offset;
                    }
                    if (row.endFrame > touchFrame) {
                        row.endFrame += offset;
                    }
                }

            }
        }

        AnimatableValue<PointF, PointF> cn = layer.getTransform().getAnchorPoint();
        if (cn instanceof AnimatablePointValue) {
            List<Keyframe<PointF>> cns = ((AnimatablePointValue) cn).getKeyframes();

            for (Keyframe<PointF> row : cns) {
                if (row.startFrame > touchFrame) {
                    row.startFrame += offset;
                }
                if (row.endFrame > touchFrame) {
                    row.endFrame += offset;
                }
            }
        }


        // Each child goes through the same name check against layers before it is shifted.
        if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {

            List<Layer> precompLayers = layer.getComposition().getPrecomps(layer.getRefId());
            if (precompLayers != null) {
                for (Layer childLayer : precompLayers) {
                    shiftKeyframes(childLayer, touchFrame, offset);
                }
            }
        }
    }

    /**
     * Copies frame timing from source onto layer, index by index, up to the shorter list. In-out
     * keyframes take only their start frames. Precomp children are paired by index.
     */
    public static void copyKeyframes(Layer layer, Layer source) {
        // With 3 keyframes on layer and 2 on source, the first 2 are copied and the third keeps
        // its frames.
        int m = Math.min(layer.getInOutKeyframes().size(), source.getInOutKeyframes().size());
        for (int i = 0; i < m; i++) {
            layer.getInOutKeyframes().get(i).startFrame = source.getInOutKeyframes().get(i).startFrame;
        }
        List<Keyframe<PointF>> npos = layer.getTransform().getPosition().getKeyframes();
        List<Keyframe<PointF>> opos = source.getTransform().getPosition().getKeyframes();
        m = Math.min(npos.size(), opos.size());
        for (int i = 0; i < m; i++) {
            npos.get(i).startFrame = opos.get(i).startFrame;
            npos.get(i).endFrame = opos.get(i).endFrame;
        }
        List<Keyframe<Integer>> nalpha = layer.getTransform().getOpacity().getKeyframes();
        List<Keyframe<Integer>> oalpha = source.getTransform().getOpacity().getKeyframes();
        m = Math.min(nalpha.size(), oalpha.size());
        for (int i = 0; i < m; i++) {
            nalpha.get(i).startFrame = oalpha.get(i).startFrame;
            nalpha.get(i).endFrame = oalpha.get(i).endFrame;
        }

        List<Keyframe<ScaleXY>> nscale = layer.getTransform().getScale().getKeyframes();
        List<Keyframe<ScaleXY>> oscale = source.getTransform().getScale().getKeyframes();
        m = Math.min(nscale.size(), oscale.size());
        for (int i = 0; i < m; i++) {
            nscale.get(i).startFrame = oscale.get(i).startFrame;
            nscale.get(i).endFrame = oscale.get(i).endFrame;
        }

        List<Keyframe<Float>> nrotation = layer.getTransform().getRotation().getKeyframes();
        List<Keyframe<Float>> orotation = source.getTransform().getRotation().getKeyframes();
        m = Math.min(nrotation.size(), orotation.size());
        for (int i = 0; i < m; i++) {
            nrotation.get(i).startFrame = orotation.get(i).startFrame;
            nrotation.get(i).endFrame = orotation.get(i).endFrame;
        }
        AnimatableValue<PointF, PointF> ncn = layer.getTransform().getAnchorPoint();
        AnimatableValue<PointF, PointF> ocn = source.getTransform().getAnchorPoint();

        // Anchor timing is copied only when both anchors are point values.
        if (ncn instanceof AnimatablePointValue && ocn instanceof AnimatablePointValue) {
            List<Keyframe<PointF>> ncns = ((AnimatablePointValue) ncn).getKeyframes();
            List<Keyframe<PointF>> ocns = ((AnimatablePointValue) ocn).getKeyframes();

            m = Math.min(ncns.size(), ocns.size());
            for (int i = 0; i < m; i++) {
                ncns.get(i).startFrame = ocns.get(i).startFrame;
                ncns.get(i).endFrame = ocns.get(i).endFrame;
            }
        }
        //precomp
        if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            List<Layer> nprecompLayers = layer.getComposition().getPrecomps(layer.getRefId());
            List<Layer> oprecompLayers = source.getComposition().getPrecomps(source.getRefId());


            // If either side has no precomp child list, nothing below this layer is copied.
            if (nprecompLayers != null && oprecompLayers != null) {
                m = Math.min(nprecompLayers.size(), oprecompLayers.size());
                for (int i = 0; i < m; i++) {
                    copyKeyframes(nprecompLayers.get(i), oprecompLayers.get(i));
                }
            }
        }

    }

    /**
     * Receives the outcome of an async load. Exactly one of these methods is called per load, from
     * the task's onEnd.
     */
    public interface AEFragmentListener {
        void onLoadComplete(AEFragmentInfo asset);

        void onLoadFailed(int errorCode, String errorMessage);
    }
}
