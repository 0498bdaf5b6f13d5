package com.rd.xpk.editor.modal;

/**
 * Marks a visual object that plays an animation of its own.
 */
public interface AnimatedObject {
}
