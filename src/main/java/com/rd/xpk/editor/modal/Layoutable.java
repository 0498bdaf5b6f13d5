package com.rd.xpk.editor.modal;

/**
 * A media object laid out in the output frame.
 */
public interface Layoutable extends OutputRectangleAware {
}
