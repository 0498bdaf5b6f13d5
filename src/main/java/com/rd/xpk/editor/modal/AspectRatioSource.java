package com.rd.xpk.editor.modal;

/**
 * A media object whose display aspect ratio counts towards the editor's output size.
 */
public interface AspectRatioSource {
    float getDisAspectRatio(float defaultValue);
}
