/*
 * A Java canvas that forwards its drawing, clipping, matrix and save/restore calls to native
 * functions, passing its native canvas pointer as the first argument. A canvas is one of two
 * kinds. A recording canvas comes from the no-argument constructor, or from the pool through
 * obtain, and goes back with recycle. A raster canvas is bound to a mutable BitmapEx. A null
 * bitmap field is what marks the canvas as hardware accelerated, and that test gates the
 * property-based draws, the group-layer draw and the restore flag. The native pointer is owned by
 * a NativeHandle, which frees it through finalizer on dispose or garbage collection.
 */
package com.rd.vecore.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import com.rd.xpk.editor.modal.MGroup;

/**
 * 基于JNI实现的Canvas<br/>
 * 绘制及旋转平移等基本功能，都转发至native层执行<br/>
 */
public final class Canvas implements CanvasBase {
    /**
     * Equals the OR of the five flags below: 0x01 | 0x02 | 0x04 | 0x08 | 0x10 = 0x1f. The
     * saveLayer and saveLayerAlpha overloads that take no flags use this value.
     */
    public static final int ALL_SAVE_FLAG = 0x1f;
    /**
     * 剪切区域Clip Canvas
     */
    public static final int CLIP_SAVE_FLAG = 0x02;
    /**
     * 是否剪切图层
     */
    public static final int CLIP_TO_LAYER_SAVE_FLAG = 0x10;
    /**
     * 全彩LayerSaveFlags
     */
    public static final int FULL_COLOR_LAYER_SAVE_FLAG = 0x08;
    /**
     * 是否拥有Alpha通道
     */
    public static final int HAS_ALPHA_LAYER_SAVE_FLAG = 0x04;
    /**
     * 矩阵SaveFlags
     */
    public static final int MATRIX_SAVE_FLAG = 0x01;
    /**
     * Shared by obtain and recycle. It is created with a capacity argument of 25, and its
     * synchronized variant lets several threads acquire and release canvases.
     */
    public static final Pools.SynchronizedPool<Canvas> pool = new Pools.SynchronizedPool<>(25);
    /**
     * When true, restore and restoreToCount on a hardware-accelerated canvas pass false as the
     * native restore argument. Raster canvases always pass true.
     */
    public static boolean sCompatibilityRestore = false;
    /**
     * Written only by nativeInit and read by isAvailable, so it stays false until nativeInit has
     * run.
     */
    public static boolean sAvailable = false;
    /**
     * Native canvas pointer passed to every native call. The same value is held in handle.ptr.
     * release() zeroes only handle.ptr, not this field, so no call may follow release.
     */
    public long mNativePtr;
    /**
     * 当前Canvas绘制的目标bitmap，为null时视为硬件加速
     */
    public BitmapEx bitmap;
    /**
     * Target density of the canvas. It stays 0 for canvases built from the no-argument or pointer
     * constructor and is copied from the bitmap for raster canvases. Only the drawBitmap(bitmap,
     * left, top, paint) overload sends it to native code.
     */
    public int density;
    /**
     * Set from the bitmap in the raster constructor and by setViewport. Otherwise they stay 0, and
     * getWidth and getHeight return them as they are.
     */
    public int width, height;
    /**
     * Holds the last filter given to setDrawFilter, so getDrawFilter can return it without asking
     * native code.
     */
    public DrawFilter drawFilter;
    /**
     * Owner of mNativePtr. Disposing it frees the native canvas.
     */
    public NativeHandle handle;
    /**
     * 屏幕密度
     */
    public int screenDensity = 0;

    /**
     * Creates a display list canvas.
     */
    public Canvas() {
        // A returned pointer of 0 means the native side could not create a canvas. The check below
        // turns that into an IllegalStateException before any handle is made.
        mNativePtr = nCreateDisplayListCanvas();

        if (mNativePtr == 0)
            throw new IllegalStateException();

        // bitmap stays null, so this canvas counts as hardware accelerated. width and height stay
        // 0 until setViewport is called.
        handle = new NativeHandle(mNativePtr);
        density = 0;
    }

    /**
     * Construct a canvas with the specified bitmap to draw into. The bitmap
     * must be mutable.
     * <p/>
     * The initial target density of the canvas is the same as the given
     * bitmap's density.
     *
     * @param bitmap The bitmap to draw into
     */
    public Canvas(BitmapEx bitmap) {
        // Mutability is checked first. checkBitmap then rejects recycled or unsupported bitmaps,
        // and only after both pass does initRaster create the native canvas. A rejected bitmap
        // therefore leaves no native object behind.
        if (!bitmap.isMutable()) {
            throw new IllegalStateException(
                    "Immutable bitmap passed to Canvas constructor");
        }
        checkBitmap(bitmap);

        mNativePtr = initRaster(bitmap);
        handle = new NativeHandle(mNativePtr);
        this.bitmap = bitmap;
        // The canvas takes the bitmap's density and size, so getWidth and getHeight match the
        // target bitmap.
        density = bitmap.density;
        width = this.bitmap.getWidth();
        height = this.bitmap.getHeight();
    }

    /**
     * Wraps a pointer created elsewhere. The new NativeHandle takes ownership, so this pointer is
     * freed when the handle is disposed or collected. With no bitmap, the canvas counts as
     * hardware accelerated, and width, height and density are 0.
     */
    public Canvas(long mNativePtr) {
        this.mNativePtr = mNativePtr;
        handle = new NativeHandle(this.mNativePtr);
    }

    /**
     * Obtains a canvas from the pool to record the given RenderNode.
     */
    public static Canvas obtain(RenderNode node) {
        if (node == null) {
            throw new IllegalArgumentException("node cannot be null");
        }
        // acquire yields null when the pool is empty. A fresh canvas is then built, and that
        // constructor can throw IllegalStateException if native creation fails.
        Canvas canvas = pool.acquire();
        if (canvas == null) {
            canvas = new Canvas();
        }
        // Remembered so isRecordingFor can tell which node this pooled canvas is currently
        // serving.
        canvas.recordingNode = node;
        return canvas;
    }

    /**
     * Returns the canvas to the pool. Once recycled a canvas must not be used again.
     */
    public void recycle() {
        // Cleared before the canvas goes back to the pool, so the pooled canvas no longer
        // references the node and isRecordingFor returns false for it.
        recordingNode = null;
        pool.release(this);
    }

    public RenderNode recordingNode;

    /**
     * Returns whatever nFinishRecording yields for this canvas's native pointer.
     */
    public long finishRecording() {
        return nFinishRecording(mNativePtr);
    }

    /**
     * Compares by identity, so only the exact node given to obtain matches.
     */
    public boolean isRecordingFor(Object o) {
        return o == recordingNode;
    }

    /**
     * Frees the native canvas through the handle. A second call does nothing because dispose
     * zeroes the pointer. A released canvas should not be drawn with or recycled into the pool.
     */
    public void release() {
        handle.dispose();
    }

    public static native long nCreateDisplayListCanvas();

    public static native long nFinishRecording(long renderer);

    public static native boolean nIsAvailable();

    public static native void nInsertReorderBarrier(long renderer, boolean enableReorder);

    public static native void nSetHighContrastText(long renderer, boolean highContrastText);

    public static native void nSetViewport(long renderer, int width, int height);

    public static native void nPrepare(long renderer);

    public static native void nPrepareDirty(long renderer, int left, int top, int right, int bottom);

    public static native void nFinish(long renderer);

    public static native void nCallDrawGLFunction(long renderer, long functor);

    public static native void nDrawRenderNode(long renderer, long renderNode);

    public static native void nDrawGroupLayer(long canvasPtr, Object group, int startFrame, int endFrame, long paint);

    public static native void nDrawCircle(long renderer, long propCx, long propCy, long propRadius, long propPaint);

    public static native void nDrawRoundRect(long renderer, long propLeft, long propTop, long propRight,
                                             long propBottom, long propRx, long propRy, long propPaint);

    public static native void nDrawPatch(long renderer, Bitmap bitmap, long chunk, float a, float b, float c, float d,
                                         long paint);

    public static native long initRaster(BitmapEx bitmap);

    public static native void nDrawRects(long renderer, long region, long paint);

    public static native int nGetMaximumTextureWidth();

    public static native int nGetMaximumTextureHeight();

    private native void native_drawBitmap(long nativeCanvas, Bitmap bitmap, float src_left, float src_top,
                                          float src_right, float src_bottom, float dst_left, float dst_top, float dst_right,
                                          float dst_bottom, long nativePaint, int screenDensity, int density);

    private native void native_drawBitmap(long nativeCanvas, BitmapEx bitmap, float src_left, float src_top,
                                          float src_right, float src_bottom, float dst_left, float dst_top, float dst_right,
                                          float dst_bottom, long nativePaint, int screenDensity, int density);

    private native void native_drawBitmap(long nativeCanvas, BitmapEx bitmap, float left, float top,
                                          long nativePaint, int canvasDensity, int screenDensity, int bitmapDensity);

    /**
     * Holds the pointer of a native canvas object and releases it on
     * dispose() or when garbage collected.
     */
    public static final class NativeHandle {
        /**
         * Zero means the native object has already been freed or was never set.
         */
        public long ptr;

        public NativeHandle(long ptr) {
            this.ptr = ptr;
        }

        /**
         * Frees the native canvas if dispose was never called explicitly. The finally block makes
         * sure super.finalize still runs when dispose throws.
         */
        @Override
        public void finalize() throws Throwable {
            try {
                dispose();
            } finally {
                super.finalize();
            }
        }

        public void dispose() {
            // Testing for 0 and then zeroing the field keeps an explicit dispose and a later
            // finalize from freeing the same pointer twice.
            if (ptr != 0) {
                Canvas.finalizer(ptr);
                ptr = 0;
            }
        }
    }

    /**
     * Defines the geometrical relationship between adjacent triangle in the
     * meshs passed as parameters.
     */
    public enum VertexMode {
        /**
         * Each constant carries the int passed to native code in place of the enum.
         */
        TRIANGLES(0), TRIANGLE_STRIP(1), TRIANGLE_FAN(2);

        VertexMode(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        public final int nativeInt;
    }

    /**
     * Specifies the edge-mode for quick-reject geometric operations.
     */
    public enum EdgeType {
        /**
         * Each constant carries the int value it was built with.
         */
        BW(0),
        AA(1),
        ;

        EdgeType(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        public final int nativeInt;
    }

    public static native void finalizer(long nativeHandle);

    /**
     * Invokes the first time hardware initialization is required. After it's
     * called, all methods in this class can be used.
     */
    public static void nativeInit() {
        // Caches the native availability answer, so isAvailable can return it without crossing
        // into native code.
        sAvailable = nIsAvailable();
    }

    /**
     * Returns true if the native library is available.
     */
    public static boolean isAvailable() {
        return sAvailable;
    }

    /**
     * 硬件加速的（未绑定bitmap）
     *
     * @return
     */
    public boolean isHardwareAccelerated() {
        // Depends only on the bitmap field. setBitmap(null) turns a raster canvas into an
        // accelerated one for this test and everything it gates.
        return bitmap == null;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Returns the maximum texture width.
     */
    public int getMaximumBitmapWidth() {
        return nGetMaximumTextureWidth();
    }

    /**
     * Returns the maximum texture height.
     */
    public int getMaximumBitmapHeight() {
        return nGetMaximumTextureHeight();
    }

    // ---------------- Painter -----------------------------------------------------------

    public void setViewport(int width, int height) {
        // Stores the size first, so getWidth and getHeight report the viewport, and then tells the
        // native canvas.
        this.width = width;
        this.height = height;
        nSetViewport(mNativePtr, width, height);
    }

    public void setHighContrastText(boolean highContrastText) {
        nSetHighContrastText(mNativePtr, highContrastText);
    }

    public void insertReorderBarrier() {
        nInsertReorderBarrier(mNativePtr, true);
    }

    public void insertInorderBarrier() {
        nInsertReorderBarrier(mNativePtr, false);
    }

    /**
     * A non-null dirty rectangle sends its four edges to nPrepareDirty. A null one calls nPrepare
     * with no bounds.
     */
    public void onPreDraw(Rect dirty) {
        if (dirty != null) {
            nPrepareDirty(mNativePtr, dirty.left, dirty.top, dirty.right, dirty.bottom);
        } else {
            nPrepare(mNativePtr);
        }
    }

    /**
     * Pairs with onPreDraw and closes the frame through nFinish.
     */
    public void onPostDraw() {
        nFinish(mNativePtr);
    }

    public void callDrawGLFunction2(long drawGLFunctor) {
        nCallDrawGLFunction(mNativePtr, drawGLFunctor);
    }

    /**
     * When true, drawNode brackets each node draw with a reorder barrier before and an in-order
     * barrier after.
     */
    public boolean reorderBarrier;

    public void drawNode(RenderNode renderNode, Paint paint) {
        try {
            // Given a paint, the node's layer type is forced to the value 2 if it is not already
            // that, and the paint is then attached as its layer paint. With a null paint, the
            // node's layer settings are left untouched.
            if (paint != null) {
                if (renderNode.getLayerType() != 2)
                    renderNode.setLayerType(2);
                renderNode.setLayerPaint(paint);
            }
            // With reorderBarrier set, a reorder barrier is inserted before the node is drawn. The
            // finally block closes it with an in-order barrier, even if drawing throws.
            if (reorderBarrier) insertReorderBarrier();
            // An invalid node is skipped without error. The barriers are still inserted and closed
            // around it.
            if (renderNode.isValid())
                nDrawRenderNode(mNativePtr, renderNode.getNativePtr());
        } finally {
            if (reorderBarrier) insertInorderBarrier();
        }

    }

    public void drawNode(RenderNode renderNode) {
        drawNode(renderNode, null);
    }


    /**
     * Does nothing on a raster canvas. frameNumber and screenNumber are passed as the native
     * startFrame and endFrame arguments, and a null paint is sent as pointer 0.
     */
    public void drawMGroupLayer(MGroup group, int frameNumber, int screenNumber, Paint paint) {
        if (isHardwareAccelerated()) {
            long nativePaint = paint == null ? 0 : paint.getNativePtr();
            nDrawGroupLayer(mNativePtr, group, frameNumber, screenNumber, nativePaint);
        }
    }

    /*
     * software canvas not use draw*CanvasProperty
     */
    public void drawCircle(CanvasProperty<Float> cx, CanvasProperty<Float> cy, CanvasProperty<Float> radius,
                           CanvasProperty<Paint> paint) {
        // Ignored on raster canvases. None of the properties is null-checked, so a null property
        // throws NullPointerException on an accelerated canvas.
        if (isHardwareAccelerated()) {
            nDrawCircle(mNativePtr, cx.getNativePtr(), cy.getNativePtr(), radius.getNativePtr(), paint.getNativePtr());
        }
    }

    /*
     * software canvas not use draw*CanvasProperty
     */
    public void drawRoundRect(CanvasProperty<Float> left, CanvasProperty<Float> top, CanvasProperty<Float> right,
                              CanvasProperty<Float> bottom, CanvasProperty<Float> rx, CanvasProperty<Float> ry,
                              CanvasProperty<Paint> paint) {
        // Same gating as the property-based drawCircle. All seven properties must be non-null when
        // the canvas is accelerated.
        if (isHardwareAccelerated()) {
            nDrawRoundRect(mNativePtr, left.getNativePtr(), top.getNativePtr(), right.getNativePtr(),
                    bottom.getNativePtr(), rx.getNativePtr(), ry.getNativePtr(), paint.getNativePtr());
        }
    }

    /**
     * A simple path is drawn as the rectangles of its region through nDrawRects, and a null region
     * draws nothing. Any other path goes through native_drawPath. The paint must be non-null in
     * both cases.
     */
    @Override
    public void drawPath(Path path, Paint paint) {
        // simple path: draw the rects of its region
        if (path.isSimplePath) {
            Region region = path.rects;
            if (region != null)
                nDrawRects(mNativePtr, region.nativePtr, paint.getNativePtr());
            return;
        }
        native_drawPath(mNativePtr, path.getNativePtr(), paint.getNativePtr());

    }

    /**
     * Set the bitmap to use for the canvas.
     *
     * @param bitmap
     */
    public void setBitmap(BitmapEx bitmap) {
        // Only the field changes. width, height, density and the native canvas keep their values.
        // The main visible effect is on isHardwareAccelerated and everything that tests it.
        this.bitmap = bitmap;
    }

    /**
     * Read by drawNode on every call, so it can be switched between node draws.
     */
    public void setReorderBarrier(boolean reorderBarrier) {
        this.reorderBarrier = reorderBarrier;
    }

    /**
     * 设置屏幕密度
     *
     * @param screenDensity
     */
    public void setScreenDensity(int screenDensity) {
        // Sent with every drawBitmap call that goes through native_drawBitmap.
        this.screenDensity = screenDensity;
    }

    // -----------------------------------------------------------------------------------------

    @Override
    public int save() {
        // Uses 0x3, which is MATRIX_SAVE_FLAG | CLIP_SAVE_FLAG (0x01 | 0x02), so only the matrix
        // and the clip are saved.
        return native_save(mNativePtr, 0x3);
    }

    @Override
    public int save(int savedFlags) {
        return native_save(mNativePtr, savedFlags);
    }

    @Override
    public int saveLayer(RectF bounds, Paint paint, int savedFlags) {
        // Null bounds fall back to the current clip bounds, fetched natively and widened from Rect
        // to RectF.
        if (bounds == null) {
            bounds = new RectF(getClipBounds());
        }
        return saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, paint, savedFlags);
    }

    @Override
    public int saveLayer(RectF bounds, Paint paint) {
        return saveLayer(bounds, paint, ALL_SAVE_FLAG);
    }

    @Override
    public int saveLayer(float left, float top, float right, float bottom, Paint paint, int savedFlags) {
        // A null paint is passed to native code as pointer 0.
        long paintHandle = paint != null ? paint.getNativePtr() : 0;
        return native_saveLayer(mNativePtr, left, top, right, bottom, paintHandle, savedFlags);
    }

    @Override
    public int saveLayer(float left, float top, float right, float bottom, Paint paint) {
        return saveLayer(left, top, right, bottom, paint, ALL_SAVE_FLAG);
    }

    @Override
    public int saveLayerAlpha(RectF bounds, int paintAlpha, int savedFlags) {
        // Null bounds are replaced by the current clip bounds, as in saveLayer.
        if (bounds == null) {
            bounds = new RectF(getClipBounds());
        }
        return saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, paintAlpha, savedFlags);
    }

    @Override
    public int saveLayerAlpha(RectF bounds, int alpha) {
        return saveLayerAlpha(bounds, alpha, ALL_SAVE_FLAG);
    }

    @Override
    public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha, int savedFlags) {
        // Alpha is clamped to 0..255 before the native call: 300 becomes 255, -5 becomes 0, and
        // 128 passes unchanged.
        return native_saveLayerAlpha(mNativePtr, left, top, right, bottom, Math.min(255, Math.max(0, alpha)), savedFlags);
    }

    @Override
    public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha) {
        return saveLayerAlpha(left, top, right, bottom, alpha, ALL_SAVE_FLAG);
    }

    @Override
    public void restore() {
        // The flag is false only when sCompatibilityRestore is true and the canvas is accelerated.
        // A raster canvas always passes true, whatever the compatibility setting.
        boolean restore = !sCompatibilityRestore || !isHardwareAccelerated();
        native_restore(mNativePtr, restore);
    }

    @Override
    public int getSaveCount() {
        return native_getSaveCount(mNativePtr);
    }

    @Override
    public void restoreToCount(int saveCount) {
        // Computes the same restore flag as restore() and passes it with the target save count.
        boolean restore = !sCompatibilityRestore || !isHardwareAccelerated();
        native_restoreToCount(mNativePtr, saveCount, restore);
    }

    @Override
    public void translate(float dx, float dy) {
        native_translate(mNativePtr, dx, dy);
    }

    @Override
    public void scale(float sx, float sy) {
        native_scale(mNativePtr, sx, sy);
    }

    /**
     * Translating to the pivot, scaling, and translating back keeps the pivot fixed. For example,
     * scale(2, 2, 10, 10) maps the point (10, 10) to itself, while (11, 10) moves to (12, 10).
     */
    @Override
    public final void scale(float sx, float sy, float px, float py) {
        translate(px, py);
        scale(sx, sy);
        translate(-px, -py);
    }

    @Override
    public void rotate(float degrees) {
        native_rotate(mNativePtr, degrees);
    }

    /**
     * The same translate, transform, translate-back sequence as the pivot scale. rotate(90, 5, 5)
     * leaves (5, 5) in place.
     */
    @Override
    public final void rotate(float degrees, float px, float py) {
        translate(px, py);
        rotate(degrees);
        translate(-px, -py);
    }

    @Override
    public void skew(float sx, float sy) {
        native_skew(mNativePtr, sx, sy);
    }

    @Override
    public void concat(Matrix matrix) {
        // A null matrix is ignored rather than passed to native code.
        if (matrix != null) {
            native_concat(mNativePtr, matrix.nativePtr);
        }
    }

    @Override
    public void setMatrix(Matrix matrix) {
        // A null matrix is sent as pointer 0.
        native_setMatrix(mNativePtr, matrix == null ? 0 : matrix.nativePtr);
    }

    @Override
    public boolean clipRect(RectF rect, Region.Op op) {
        // Passes the rect edges and the op's native int. The overloads without an op use
        // Region.Op.INTERSECT.
        return native_clipRect(mNativePtr,
                rect.left, rect.top, rect.right, rect.bottom,
                op.nativeInt);
    }

    @Override
    public boolean clipRect(Rect rect, Region.Op op) {
        return native_clipRect(mNativePtr,
                rect.left, rect.top, rect.right, rect.bottom,
                op.nativeInt);
    }

    @Override
    public boolean clipRect(RectF rect) {
        return native_clipRect(mNativePtr,
                rect.left, rect.top, rect.right, rect.bottom,
                Region.Op.INTERSECT.nativeInt);
    }

    @Override
    public boolean clipRect(Rect rect) {
        return native_clipRect(mNativePtr,
                rect.left, rect.top, rect.right, rect.bottom,
                Region.Op.INTERSECT.nativeInt);
    }

    @Override
    public boolean clipRect(float left, float top, float right, float bottom, Region.Op op) {
        return native_clipRect(mNativePtr, left, top, right, bottom, op.nativeInt);
    }

    @Override
    public boolean clipRect(float left, float top, float right, float bottom) {
        return native_clipRect(mNativePtr, left, top, right, bottom, Region.Op.INTERSECT.nativeInt);
    }

    @Override
    public boolean clipRect(int left, int top, int right, int bottom) {
        // The int edges are widened to float for the same native clip call.
        return native_clipRect(mNativePtr, left, top, right, bottom, Region.Op.INTERSECT.nativeInt);
    }

    @Override
    public boolean clipPath(Path path, Region.Op op) {
        return native_clipPath(mNativePtr, path.getNativePtr(), op.nativeInt);
    }

    @Override
    public boolean clipPath(Path path) {
        // Defaults to intersecting the current clip with the path.
        return clipPath(path, Region.Op.INTERSECT);
    }

    @Override
    public boolean clipRegion(Region region, Region.Op op) {
        return native_clipRegion(mNativePtr, region.getNativePtr(), op.nativeInt);
    }

    @Override
    public boolean clipRegion(Region region) {
        // Defaults to intersecting the current clip with the region.
        return clipRegion(region, Region.Op.INTERSECT);
    }

    @Override
    public DrawFilter getDrawFilter() {
        return drawFilter;
    }

    @Override
    public void setDrawFilter(DrawFilter filter) {
        // A null filter is sent as pointer 0. The Java reference is stored before the native call,
        // so getDrawFilter returns it either way.
        long nativeFilter = 0;
        if (filter != null) {
            nativeFilter = filter.nativePtr;
        }
        this.drawFilter = filter;
        nativeSetDrawFilter(mNativePtr, nativeFilter);
    }

    public boolean quickReject(RectF rect, EdgeType type) {
        // Only the rectangle's edges reach native code.
        return native_quickReject(mNativePtr,
                rect.left, rect.top, rect.right, rect.bottom);
    }

    public boolean quickReject(Path path, EdgeType type) {
        return native_quickReject(mNativePtr, path.getNativePtr());
    }

    public boolean quickReject(float left, float top, float right, float bottom, EdgeType type) {
        return native_quickReject(mNativePtr, left, top, right, bottom);
    }

    @Override
    public boolean getClipBounds(Rect bounds) {
        return native_getClipBounds(mNativePtr, bounds);
    }

    /**
     * Allocates a new Rect on each call and ignores the boolean the native call returns, so the
     * caller gets the Rect whatever the native result.
     */
    @Override
    public final Rect getClipBounds() {
        Rect r = new Rect();
        getClipBounds(r);
        return r;
    }

    @Override
    public void drawRGB(int r, int g, int b) {
        // Color.rgb produces an opaque color, which drawColor then draws in SRC_OVER mode.
        int color = Color.rgb(r, g, b);
        drawColor(color);
    }

    @Override
    public void drawARGB(int a, int r, int g, int b) {
        // Color.argb packs the four channels into one int, which is drawn in SRC_OVER mode through
        // drawColor.
        int color = Color.argb(a, r, g, b);
        drawColor(color);
    }

    @Override
    public void drawColor(int color) {
        // Without an explicit mode, SRC_OVER's native int is used.
        native_drawColor(mNativePtr, color, PorterDuff.Mode.SRC_OVER.nativeInt);
    }

    @Override
    public void drawColor(int color, PorterDuff.Mode mode) {
        native_drawColor(mNativePtr, color, mode.nativeInt);
    }

    @Override
    public void drawPaint(Paint paint) {
        native_drawPaint(mNativePtr, paint.getNativePtr());
    }

    @Override
    public void drawPoints(float[] pts, int offset, int count, Paint paint) {
        native_drawPoints(mNativePtr, pts, offset, count, paint.getNativePtr());
    }

    @Override
    public void drawPoints(float[] pts, Paint paint) {
        // Passes offset 0 and the whole array length as count.
        drawPoints(pts, 0, pts.length, paint);
    }

    @Override
    public void drawPoint(float x, float y, Paint paint) {
        native_drawPoint(mNativePtr, x, y, paint.getNativePtr());
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        native_drawLine(mNativePtr, startX, startY, stopX, stopY, paint.getNativePtr());
    }

    @Override
    public void drawLines(float[] pts, int offset, int count, Paint paint) {
        native_drawLines(mNativePtr, pts, offset, count, paint.getNativePtr());
    }

    @Override
    public void drawLines(float[] pts, Paint paint) {
        // Passes offset 0 and the whole array length as count, as in drawPoints.
        drawLines(pts, 0, pts.length, paint);
    }

    @Override
    public void drawRect(RectF rect, Paint paint) {
        native_drawRect(mNativePtr, rect.left, rect.top, rect.right, rect.bottom, paint.getNativePtr());
    }

    @Override
    public void drawRect(Rect r, Paint paint) {
        // The Rect's int edges are widened to float and drawn through the float overload.
        drawRect(r.left, r.top, r.right, r.bottom, paint);
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        native_drawRect(mNativePtr, left, top, right, bottom, paint.getNativePtr());
    }

    @Override
    public void drawOval(RectF oval, Paint paint) {
        // Fails fast with NullPointerException before the edges are read.
        if (oval == null) {
            throw new NullPointerException();
        }
        drawOval(oval.left, oval.top, oval.right, oval.bottom, paint);
    }

    @Override
    public void drawOval(float left, float top, float right, float bottom, Paint paint) {
        native_drawOval(mNativePtr, left, top, right, bottom, paint.getNativePtr());
    }

    @Override
    public void drawCircle(float cx, float cy, float radius, Paint paint) {
        native_drawCircle(mNativePtr, cx, cy, radius, paint.getNativePtr());
    }

    @Override
    public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        drawArc(oval.left, oval.top, oval.right, oval.bottom, startAngle, sweepAngle, useCenter, paint);
    }

    @Override
    public void drawArc(float left, float top, float right, float bottom, float startAngle,
                        float sweepAngle, boolean useCenter, Paint paint) {
        native_drawArc(mNativePtr, left, top, right, bottom, startAngle,
                sweepAngle, useCenter, paint.getNativePtr());
    }

    @Override
    public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
        drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, rx, ry, paint);
    }

    @Override
    public void drawRoundRect(float left, float top, float right, float bottom,
                              float rx, float ry, Paint paint) {
        native_drawRoundRect(mNativePtr, left, top, right, bottom, rx, ry, paint.getNativePtr());
    }

    /**
     * Throws RuntimeException if the bitmap is recycled or not premultiplied
     */
    public static void checkBitmap(BitmapEx bitmap) {
        // A recycled bitmap is always rejected. The premultiplied check runs only on API 17 and
        // above, and only for ARGB_8888 bitmaps that have alpha. For example, a non-premultiplied
        // ARGB_8888 bitmap without alpha passes.
        if (bitmap.isRecycled())
            throw new RuntimeException("Canvas: trying to use a recycled bitmap " + bitmap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !bitmap.isPremultiplied()
                && bitmap.getConfig() == BitmapEx.Config.ARGB_8888
                && bitmap.hasAlpha())
            throw new RuntimeException("Canvas: trying to use a non-premultiplied bitmap " + bitmap);
    }

    /**
     * The same two checks as the BitmapEx overload, applied to a platform Bitmap.
     */
    public static void checkBitmap(Bitmap bitmap) {
        if (bitmap.isRecycled())
            throw new RuntimeException("Canvas: trying to use a recycled bitmap " + bitmap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !bitmap.isPremultiplied()
                && bitmap.getConfig() == Bitmap.Config.ARGB_8888
                && bitmap.hasAlpha())
            throw new RuntimeException("Canvas: trying to use a non-premultiplied bitmap " + bitmap);
    }

    @Override
    public void drawBitmap(BitmapEx bitmap, float left, float top, Paint paint) {
        // Sends three densities in the native order: canvas density, screen density, then bitmap
        // density. A null paint becomes pointer 0.
        checkBitmap(bitmap);
        long nativePaint = paint != null ? paint.getNativePtr() : 0;
        native_drawBitmap(mNativePtr, bitmap, left, top, nativePaint, density, screenDensity, bitmap.getDensity());
    }

    @Override
    public void drawBitmap(BitmapEx bitmap, Rect src, RectF dst, Paint paint) {
        // dst is required, and src is optional. The src edges are copied into locals so a null src
        // can stand for the whole bitmap.
        if (dst == null) {
            throw new NullPointerException();
        }
        checkBitmap(bitmap);

        long nativePaint = paint == null ? 0 : paint.getNativePtr();

        float left, top, right, bottom;
        // A null src means the full bitmap. A 100x50 bitmap gives the source rectangle (0, 0, 100,
        // 50).
        if (src == null) {
            left = top = 0;
            right = bitmap.getWidth();
            bottom = bitmap.getHeight();
        } else {
            left = src.left;
            right = src.right;
            top = src.top;
            bottom = src.bottom;
        }

        // The rectangle overloads send screenDensity and the bitmap's density but not the canvas
        // density field.
        native_drawBitmap(mNativePtr, bitmap, left, top, right, bottom,
                dst.left, dst.top, dst.right, dst.bottom, nativePaint, screenDensity, bitmap.getDensity());
    }

    /**
     * The same flow as the BitmapEx version, for a platform Bitmap, which is checked through the
     * Bitmap overload of checkBitmap.
     */
    public void drawBitmap(Bitmap bitmap, Rect src,
                           RectF dst, Paint paint) {
        if (dst == null) {
            throw new NullPointerException();
        }
        checkBitmap(bitmap);

        long nativePaint = paint == null ? 0 : paint.getNativePtr();

        float left, top, right, bottom;
        if (src == null) {
            left = top = 0;
            right = bitmap.getWidth();
            bottom = bitmap.getHeight();
        } else {
            left = src.left;
            right = src.right;
            top = src.top;
            bottom = src.bottom;
        }

        native_drawBitmap(mNativePtr, bitmap, left, top, right, bottom,
                dst.left, dst.top, dst.right, dst.bottom, nativePaint, screenDensity, bitmap.getDensity());
    }

    @Override
    public void drawBitmap(BitmapEx bitmap, Rect src, Rect dst, Paint paint) {
        if (dst == null) {
            throw new NullPointerException();
        }
        checkBitmap(bitmap);

        long nativePaint = paint == null ? 0 : paint.getNativePtr();

        // The int source edges are widened to float when passed to the native call, as are the dst
        // edges.
        int left, top, right, bottom;
        if (src == null) {
            left = top = 0;
            right = bitmap.getWidth();
            bottom = bitmap.getHeight();
        } else {
            left = src.left;
            right = src.right;
            top = src.top;
            bottom = src.bottom;
        }

        native_drawBitmap(mNativePtr, bitmap, left, top, right, bottom,
                dst.left, dst.top, dst.right, dst.bottom, nativePaint, screenDensity, bitmap.getDensity());
    }

    @Override
    public void drawBitmap(BitmapEx bitmap, Matrix matrix, Paint paint) {
        // The matrix must be non-null because its native pointer is read directly. A null paint
        // becomes 0. This overload does not call checkBitmap.
        nativeDrawBitmapMatrix(mNativePtr, bitmap, matrix.getNativePtr(), paint != null ? paint.getNativePtr() : 0);
    }

    public static void checkRange(int length, int offset, int count) {
        // ORing offset and count sets the sign bit if either one is negative. For length 10,
        // offset 4 with count 6 passes, while count 7 throws because 4 + 7 > 10.
        if ((offset | count) < 0 || offset + count > length) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Always answers false, without asking the native canvas.
     */
    public boolean isOpaque() {
        return false;
    }

    public static native void freeCaches();

    @Override
    public void drawBitmapMesh(BitmapEx bitmap, int meshWidth,
                               int meshHeight, float[] verts, int vertOffset, int[] colors, int colorOffset,
                               Paint paint) {

        // The OR has a negative result when any of the four values is negative, so a single test
        // rejects them all.
        if ((meshWidth | meshHeight | vertOffset | colorOffset) < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // A zero-sized mesh returns before the range checks, so even short or empty arrays are
        // accepted in that case.
        if (meshWidth == 0 || meshHeight == 0) {
            return;
        }
        // A grid of meshWidth by meshHeight cells has (meshWidth+1)*(meshHeight+1) vertices. A 2x3
        // mesh has 12 vertices, so verts needs 24 floats from vertOffset and colors needs 12
        // entries from colorOffset.
        int count = (meshWidth + 1) * (meshHeight + 1);
        checkRange(verts.length, vertOffset, count * 2);
        if (colors != null) {
            checkRange(colors.length, colorOffset, count);
        }

        nativeDrawBitmapMesh(mNativePtr, bitmap, meshWidth, meshHeight, verts, vertOffset, colors, colorOffset,
                paint != null ? paint.getNativePtr() : 0);

    }

    /**
     * Each native entry point from here on takes the native canvas pointer first. native_save
     * returns the int that save() and save(int) hand back to callers.
     */
    public static native int native_save(long nativeCanvas, int saveFlags);

    public static native int native_saveLayer(long nativeCanvas, float l,
                                              float t, float r, float b, long nativePaint,
                                              int flags);

    public static native int native_saveLayerAlpha(long nativeCanvas, float l,
                                                   float t, float r, float b, int alpha, int flags);

    public static native int native_getSaveCount(long nativeCanvas);

    public static native void nativeSetDrawFilter(long nativeCanvas,
                                                  long nativeFilter);

    public static native void native_setMatrix(long nativeCanvas,
                                               long nativeMatrix);

    public static native boolean native_getClipBounds(long nativeCanvas,
                                                      Rect bounds);

    public static native void nativeDrawBitmapMatrix(long nativeCanvas,
                                                     BitmapEx bitmap, long nativeMatrix, long nativePaint);

    public static native void nativeDrawBitmapMesh(long nativeCanvas,
                                                   BitmapEx bitmap, int meshWidth, int meshHeight, float[] verts,
                                                   int vertOffset, int[] colors, int colorOffset, long nativePaint);

    public static native void nativeDrawVertices(long nativeCanvas, int mode,
                                                 int n, float[] verts, int vertOffset, float[] texs, int texOffset,
                                                 int[] colors, int colorOffset, short[] indices,
                                                 int indexOffset, int indexCount, long nativePaint);

    public static native void native_concat(long nativeCanvas,
                                            long nativeMatrix);

    public static native void native_translate(long nativeCanvas, float dx, float dy);

    public static native void native_rotate(long nativeCanvas, float degrees);

    public static native void native_scale(long nativeCanvas, float sx, float sy);

    public static native void native_skew(long nativeCanvas, float sx, float sy);

    /**
     * The boolean is the restore flag computed in restore() from sCompatibilityRestore and
     * isHardwareAccelerated.
     */
    public static native void native_restore(long canvasHandle,
                                             boolean restore);

    /**
     * Receives the target save count together with the same restore flag as native_restore.
     */
    public static native void native_restoreToCount(long nativeCanvas,
                                                    int saveCount, boolean restore);

    public static native void native_getCTM(long nativeCanvas, long nativeMatrix);

    public static native boolean native_clipRect(long nativeCanvas, float left,
                                                 float top, float right, float bottom, int regionOp);

    public static native boolean native_clipPath(long nativeCanvas,
                                                 long nativePath, int op);

    public static native boolean native_clipRegion(long nativeCanvas,
                                                   long nativeRegion, int op);

    public static native int native_getWidth(long canvasHandle);

    public static native int native_getHeight(long canvasHandle);

    public static native boolean native_quickReject(long nativeCanvas,
                                                    long nativePath);

    public static native boolean native_quickReject(long nativeCanvas,
                                                    float left, float top, float right, float bottom);

    public static native void native_drawLine(long nativeCanvas, float startX,
                                              float startY, float stopX, float stopY, long nativePaint);

    public static native void native_drawCircle(long nativeCanvas, float cx,
                                                float cy, float radius, long paint);

    public static native void native_drawRoundRect(long nativeCanvas, float left, float top,
                                                   float right, float bottom, float rx, float ry, long nativePaint);

    public static native void native_drawArc(long nativeCanvas, float left,
                                             float top, float right, float bottom, float startAngle,
                                             float sweep, boolean useCenter, long nativePaint);

    public static native void native_drawRect(long nativeCanvas, float left,
                                              float top, float right, float bottom, long nativePaint);

    public static native void native_drawOval(long nativeCanvas, float left,
                                              float top, float right, float bottom, long nativePaint);

    public static native void native_drawPath(long nativeCanvas,
                                              long nativePath, long nativePaint);

    public static native void native_drawColor(long nativeCanvas, int color,
                                               int mode);

    public static native void native_drawPaint(long nativeCanvas,
                                               long nativePaint);

    public static native void native_drawPoints(long nativeCanvas,
                                                float[] pts, int offset, int count, long nativePaint);

    public static native void native_drawPoint(long nativeCanvas, float x,
                                               float y, long nativePaint);

    public static native void native_drawLines(long nativeCanvas,
                                               float[] pts, int offset, int count, long nativePaint);

    /**
     * The text entry points come in pairs: char[] versions take an index and count, and String
     * versions take start and end.
     */
    public static native void native_drawText(long nativeCanvas, char[] text,
                                              int index, int count, float x, float y, int flags, long nativePaint,
                                              long nativeTypeface);

    public static native void native_drawText(long nativeCanvas, String text,
                                              int start, int end, float x, float y, int flags, long nativePaint,
                                              long nativeTypeface);

    public static native void native_drawTextRun(long nativeCanvas,
                                                 String text, int start, int end, int contextStart,
                                                 int contextEnd, float x, float y, boolean isRtl, long nativePaint,
                                                 long nativeTypeface);

    public static native void native_drawTextRun(long nativeCanvas,
                                                 char[] text, int start, int end, int contextStart, int contextEnd,
                                                 float x, float y, boolean isRtl, long nativePaint,
                                                 long nativeTypeface);

    public static native void native_drawTextOnPath(long nativeCanvas,
                                                    char[] text, int index, int count, long nativePath, float hOffset,
                                                    float vOffset, int bidiFlags, long nativePaint,
                                                    long nativeTypeface);

    public static native void native_drawTextOnPath(long nativeCanvas,
                                                    String text, long nativePath, float hOffset, float vOffset,
                                                    int bidiFlags, long nativePaint, long nativeTypeface);

    public static native boolean native_isOpaque(long nativeCanvas);
}
