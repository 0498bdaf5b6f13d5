/*
 * Wraps a native display list. create allocates the node; start hands out a Canvas for the node,
 * with its viewport set and pre-draw done; end runs post-draw, installs the finished recording on
 * the node and recycles the canvas. destroy frees the native node only once and zeroes the
 * pointer, which isValid then reports as false.
 */
package com.rd.vecore.graphics;

/**
 * A display list of the engine: a canvas records into it between {@link #start} and {@link #end}.
 */
public class RenderNode {
    public long nativePtr;
    public int layerType;
    public Paint layerPaint;

    private RenderNode(String name) {
        this.nativePtr = nCreate(name);
    }

    /**
     * The name goes to the native node; the root flag is not used.
     */
    public static RenderNode create(String name, boolean root) {
        return new RenderNode(name);
    }

    /**
     * Pair every start with end on the same canvas, because end both stores the recording and
     * recycles that canvas.
     */
    public Canvas start(int width, int height) {
        Canvas canvas = Canvas.obtain(this);
        canvas.setViewport(width, height);
        canvas.onPreDraw(null);
        return canvas;
    }

    public void end(Canvas canvas) {
        canvas.onPostDraw();
        nSetDisplayList(nativePtr, canvas.finishRecording());
        canvas.recycle();
    }

    public void destroy() {
        if (nativePtr != 0) {
            nDestroy(nativePtr);
            nativePtr = 0;
        }
    }

    public boolean isValid() {
        return nativePtr != 0;
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public int getLayerType() {
        return layerType;
    }

    public void setLayerType(int layerType) {
        this.layerType = layerType;
    }

    public void setLayerPaint(Paint paint) {
        this.layerPaint = paint;
    }

    public Paint getLayerPaint() {
        return layerPaint;
    }

    private static native long nCreate(String name);

    private static native void nSetDisplayList(long node, long displayList);

    private static native void nDestroy(long node);
}
