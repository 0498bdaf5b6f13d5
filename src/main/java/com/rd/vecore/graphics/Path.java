package com.rd.vecore.graphics;

/**
 * A path held by the engine. A simple path is only rectangles, kept in {@link #rects}.
 */
public class Path {
    public long nativePtr;
    public boolean isSimplePath;
    public Region rects;

    public long getNativePtr() {
        return nativePtr;
    }
}
