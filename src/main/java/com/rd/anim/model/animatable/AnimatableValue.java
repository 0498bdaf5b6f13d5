/*
 * Gives the keyframes of an animatable value as the project's movable copies.
 */
package com.rd.anim.model.animatable;

import com.rd.anim.keyframe.Keyframe;

import java.util.List;

public interface AnimatableValue<K, A> {
    List<Keyframe<K>> getKeyframes();
}
