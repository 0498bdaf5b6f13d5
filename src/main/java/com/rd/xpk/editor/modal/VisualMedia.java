package com.rd.xpk.editor.modal;

/**
 * A visual media object: it has a display aspect ratio.
 */
public interface VisualMedia extends AspectRatioSource {
}
