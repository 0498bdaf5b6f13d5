package com.rd.vecore.graphics;

/**
 * A draw filter held by the engine; the canvas hands its native pointer on.
 */
public class DrawFilter {
    public long nativePtr;
}
