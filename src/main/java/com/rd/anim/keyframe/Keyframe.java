package com.rd.anim.keyframe;

import java.util.ArrayList;
import java.util.List;

/**
 * A copy of a keyframe parsed by Lottie whose frames can be moved.
 */
public class Keyframe<T> {
    public final T startValue;
    public float startFrame;
    /**
     * Lottie leaves the end of an animation's last keyframe open; here it is then Float.MAX_VALUE,
     * the end Lottie gives a value that does not change.
     */
    public float endFrame;

    Keyframe(com.airbnb.lottie.value.Keyframe<?> source, T startValue) {
        this.startValue = startValue;
        startFrame = source.startFrame;
        endFrame = source.endFrame == null ? Float.MAX_VALUE : source.endFrame;
    }

    /**
     * Copies Lottie's keyframes; none stands for a value that is absent.
     */
    public static <T> List<Keyframe<T>> copy(List<? extends com.airbnb.lottie.value.Keyframe<T>> source) {
        List<Keyframe<T>> ret = new ArrayList<>();
        if (source != null) {
            for (com.airbnb.lottie.value.Keyframe<T> keyframe : source) {
                ret.add(new Keyframe<>(keyframe, keyframe.startValue));
            }
        }
        return ret;
    }

    public static List<Keyframe<ScaleXY>> copyScale(List<com.airbnb.lottie.value.Keyframe<com.airbnb.lottie.value.ScaleXY>> source) {
        List<Keyframe<ScaleXY>> ret = new ArrayList<>();
        if (source != null) {
            for (com.airbnb.lottie.value.Keyframe<com.airbnb.lottie.value.ScaleXY> keyframe : source) {
                ret.add(new Keyframe<>(keyframe, new ScaleXY(keyframe.startValue)));
            }
        }
        return ret;
    }
}
