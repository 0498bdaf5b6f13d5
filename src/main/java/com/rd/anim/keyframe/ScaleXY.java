/*
 * Copies a Lottie scale's x and y factors into the project's own type.
 */
package com.rd.anim.keyframe;

public class ScaleXY extends com.airbnb.lottie.value.ScaleXY {

    ScaleXY(com.airbnb.lottie.value.ScaleXY value) {
        super(value.getScaleX(), value.getScaleY());
    }
}
