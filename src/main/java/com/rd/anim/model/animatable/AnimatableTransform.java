/*
 * Copies each part of a Lottie transform into keyframe lists once, at construction, and serves
 * them as animatable values backed by those lists.
 */
package com.rd.anim.model.animatable;

import android.graphics.PointF;

import com.rd.anim.keyframe.Keyframe;
import com.rd.anim.keyframe.ScaleXY;

import java.util.List;

/**
 * A layer's transform with copies of the keyframes Lottie parsed. Lottie drops a value that is
 * absent or leaves the layer unchanged; it stands here with no keyframes.
 */
public class AnimatableTransform {
    private final AnimatablePointValue anchorPoint;
    private final AnimatablePointValue position;
    private final List<Keyframe<ScaleXY>> scale;
    private final List<Keyframe<Float>> rotation;
    private final List<Keyframe<Integer>> opacity;

    public AnimatableTransform(com.airbnb.lottie.model.animatable.AnimatableTransform transform) {
        // A missing part passes null to copy, which gives an empty list rather than failing.
        anchorPoint = new AnimatablePointValue(Keyframe.copy(transform.getAnchorPoint() == null ? null : transform.getAnchorPoint().getKeyframes()));
        position = new AnimatablePointValue(Keyframe.copy(transform.getPosition() == null ? null : transform.getPosition().getKeyframes()));
        // Scale values are rewrapped as the project's ScaleXY, because its keyframe type differs
        // from Lottie's.
        scale = Keyframe.copyScale(transform.getScale() == null ? null : transform.getScale().getKeyframes());
        rotation = Keyframe.copy(transform.getRotation() == null ? null : transform.getRotation().getKeyframes());
        opacity = Keyframe.copy(transform.getOpacity() == null ? null : transform.getOpacity().getKeyframes());
    }

    public AnimatableValue<PointF, PointF> getAnchorPoint() {
        return anchorPoint;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    public AnimatableValue<ScaleXY, ScaleXY> getScale() {
        // Each call makes a new wrapper around the same list, so changes to the keyframes' frames
        // last across calls.
        return () -> scale;
    }

    public AnimatableValue<Float, Float> getRotation() {
        return () -> rotation;
    }

    public AnimatableValue<Integer, Integer> getOpacity() {
        return () -> opacity;
    }
}
