/*
 * Declares the drawing API of the engine's Canvas. Its method names and overloads follow
 * android.graphics.Canvas, but the parameters are the engine's own Paint, Path, Matrix, Region,
 * DrawFilter, PorterDuff and BitmapEx types, each of which carries a native pointer rather than
 * Android objects. Callers reach it through a Canvas, such as the one RenderNode.start returns or
 * the one a CanvasWrapper hands to a layer callback.
 */
package com.rd.vecore.graphics;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The drawing calls of the engine's canvas ({@link Canvas}).
 */
public interface CanvasBase {
    int getWidth();
    int getHeight();
    void drawPath(Path path, Paint paint);
    /**
     * Each save and saveLayer variant returns an int save count of the kind restoreToCount takes.
     * The layer variants come with and without savedFlags, and with bounds given either as a RectF
     * or as four floats.
     */
    int save();
    int save(int savedFlags);
    int saveLayer(RectF bounds, Paint paint, int savedFlags);
    int saveLayer(RectF bounds, Paint paint);
    int saveLayer(float left, float top, float right, float bottom, Paint paint, int savedFlags);
    int saveLayer(float left, float top, float right, float bottom, Paint paint);
    int saveLayerAlpha(RectF bounds, int paintAlpha, int savedFlags);
    int saveLayerAlpha(RectF bounds, int alpha);
    int saveLayerAlpha(float left, float top, float right, float bottom, int alpha, int savedFlags);
    int saveLayerAlpha(float left, float top, float right, float bottom, int alpha);
    void restore();
    int getSaveCount();
    void restoreToCount(int saveCount);
    void translate(float dx, float dy);
    void scale(float sx, float sy);
    void scale(float sx, float sy, float px, float py);
    void rotate(float degrees);
    void rotate(float degrees, float px, float py);
    void skew(float sx, float sy);
    /**
     * The Matrix given here is native-backed, and its pointer is what is passed on, so later
     * changes to that Matrix are not separate from the object the canvas received.
     */
    void concat(Matrix matrix);
    void setMatrix(Matrix matrix);
    /**
     * Region.Op defines only INTERSECT, so that is the only value the op-taking clip overloads can
     * be given.
     */
    boolean clipRect(RectF rect, Region.Op op);
    boolean clipRect(Rect rect, Region.Op op);
    boolean clipRect(RectF rect);
    boolean clipRect(Rect rect);
    boolean clipRect(float left, float top, float right, float bottom, Region.Op op);
    boolean clipRect(float left, float top, float right, float bottom);
    boolean clipRect(int left, int top, int right, int bottom);
    boolean clipPath(Path path, Region.Op op);
    boolean clipPath(Path path);
    boolean clipRegion(Region region, Region.Op op);
    boolean clipRegion(Region region);
    DrawFilter getDrawFilter();
    void setDrawFilter(DrawFilter filter);
    /**
     * The boolean form fills a Rect the caller supplies; the no-argument form returns a Rect
     * instead.
     */
    boolean getClipBounds(Rect bounds);
    Rect getClipBounds();
    void drawRGB(int r, int g, int b);
    void drawARGB(int a, int r, int g, int b);
    void drawColor(int color);
    /**
     * PorterDuff.Mode defines only SRC_OVER, so that is the only mode this overload can be given.
     */
    void drawColor(int color, PorterDuff.Mode mode);
    void drawPaint(Paint paint);
    /**
     * The offset and count forms select part of the coordinate array; the shorter forms take the
     * whole array.
     */
    void drawPoints(float[] pts, int offset, int count, Paint paint);
    void drawPoints(float[] pts, Paint paint);
    void drawPoint(float x, float y, Paint paint);
    void drawLine(float startX, float startY, float stopX, float stopY, Paint paint);
    void drawLines(float[] pts, int offset, int count, Paint paint);
    void drawLines(float[] pts, Paint paint);
    void drawRect(RectF rect, Paint paint);
    void drawRect(Rect r, Paint paint);
    void drawRect(float left, float top, float right, float bottom, Paint paint);
    void drawOval(RectF oval, Paint paint);
    void drawOval(float left, float top, float right, float bottom, Paint paint);
    void drawCircle(float cx, float cy, float radius, Paint paint);
    void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint);
    void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle, boolean useCenter, Paint paint);
    void drawRoundRect(RectF rect, float rx, float ry, Paint paint);
    void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry, Paint paint);
    /**
     * Bitmaps come as BitmapEx, which carries a density of its own beside the Android bitmap.
     */
    void drawBitmap(BitmapEx bitmap, float left, float top, Paint paint);
    void drawBitmap(BitmapEx bitmap, Rect src, RectF dst, Paint paint);
    void drawBitmap(BitmapEx bitmap, Rect src, Rect dst, Paint paint);
    void drawBitmap(BitmapEx bitmap, Matrix matrix, Paint paint);
    void drawBitmapMesh(BitmapEx bitmap, int meshWidth, int meshHeight, float[] verts, int vertOffset, int[] colors, int colorOffset, Paint paint);
}
