package com.rd.xpk.editor.modal;

/**
 * A transition, laid out in the output frame like the objects it joins.
 */
public interface ITransition extends OutputRectangleAware {
}
