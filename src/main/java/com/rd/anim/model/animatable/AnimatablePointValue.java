/*
 * Holds copied point keyframes, such as an anchor point or position, and hands back that same
 * list, so moving a keyframe's frames changes this value.
 */
package com.rd.anim.model.animatable;

import android.graphics.PointF;

import com.rd.anim.keyframe.Keyframe;

import java.util.List;

public class AnimatablePointValue implements AnimatableValue<PointF, PointF> {
    private final List<Keyframe<PointF>> keyframes;

    AnimatablePointValue(List<Keyframe<PointF>> keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public List<Keyframe<PointF>> getKeyframes() {
        return keyframes;
    }
}
