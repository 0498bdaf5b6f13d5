package com.rd.anim.model.layer;

import com.rd.anim.Composition;
import com.rd.anim.keyframe.Keyframe;
import com.rd.anim.model.animatable.AnimatableTransform;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A copy of a layer parsed by Lottie. Its in-out keyframes are Lottie's: [hidden before the in
 * frame,] visible from the in frame, hidden from the out frame. Frames of a precomp's layers count
 * from the precomp layer's start frame.
 */
public class Layer {
    public enum LayerType {
        PRE_COMP,
        SOLID,
        IMAGE,
        NULL,
        SHAPE,
        TEXT,
        UNKNOWN
    }

    private final Composition composition;
    private final LayerType layerType;
    private final String name;
    private final String refId;
    private final float startFrame;
    private final List<Keyframe<Float>> inOutKeyframes;
    private final AnimatableTransform transform;

    @SuppressWarnings("unchecked")
    public Layer(Composition composition, com.airbnb.lottie.model.layer.Layer layer) {
        this.composition = composition;
        layerType = LayerType.valueOf(layer.getLayerType().name());
        name = (String) field(layer, "layerName");
        refId = (String) field(layer, "refId");
        startFrame = (Float) field(layer, "startFrame");
        inOutKeyframes = Keyframe.copy((List<com.airbnb.lottie.value.Keyframe<Float>>) field(layer, "inOutKeyframes"));
        transform = new AnimatableTransform((com.airbnb.lottie.model.animatable.AnimatableTransform) field(layer, "transform"));
    }

    // Lottie keeps these members of its layer model to its own package.
    private static Object field(com.airbnb.lottie.model.layer.Layer layer, String name) {
        try {
            Field field = com.airbnb.lottie.model.layer.Layer.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(layer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public LayerType getLayerType() {
        return layerType;
    }

    public Composition getComposition() {
        return composition;
    }

    public String getName() {
        return name;
    }

    public String getRefId() {
        return refId;
    }

    /**
     * The in frame, as a share of the composition's length.
     */
    public float getStartProgress() {
        return inOutKeyframes.get(inOutKeyframes.size() - 2).startFrame / composition.getDurationFrames();
    }

    /**
     * The out frame, where the hidden keyframe after the visible one starts, as a share of the
     * composition's length.
     */
    public float getEndProgress() {
        return inOutKeyframes.get(inOutKeyframes.size() - 1).startFrame / composition.getDurationFrames();
    }

    /**
     * The start frame, from which a precomp's layers count, as a share of the composition's length.
     */
    public float getStartOffset() {
        return startFrame / composition.getDurationFrames();
    }

    public List<Keyframe<Float>> getInOutKeyframes() {
        return inOutKeyframes;
    }

    public AnimatableTransform getTransform() {
        return transform;
    }
}
