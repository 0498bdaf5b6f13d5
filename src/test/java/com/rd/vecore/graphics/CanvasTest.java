/*
 * Tests Canvas as obtained from RenderNode.start. It covers the starting state, the drawing calls,
 * and how save, translate, scale, rotate and clip show up in getClipBounds. It also checks that
 * the pool reuses a canvas once its node ends, and the exceptions raised for bad bitmaps, mesh
 * arrays and unbalanced restores. The shared static flag sCompatibilityRestore is set only inside
 * a try and always reset.
 */
package com.rd.vecore.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.xpk.editor.utils.LibraryLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import photo.slideshow.videomaker.videoeditor.AppTestRunner;

/**
 * The engine canvas records a render node: its save stack, matrix and clip on the engine
 * stand-in, its pool, and the arguments it refuses.
 */
@RunWith(AppTestRunner.class)
public class CanvasTest {
    private final Paint paint = new Paint(1);

    @Before
    public void loadEngine() {
        LibraryLoader.loadLibrary();
    }

    private static BitmapEx bitmap(int width, int height) {
        return new BitmapEx(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void drawsOnACanvasFromARenderNode() {
        RenderNode node = RenderNode.create("frame", true);
        // A new recording starts at one save level, with the clip covering the whole viewport.
        Canvas canvas = node.start(200, 100);
        assertTrue(canvas.isRecordingFor(node));
        assertEquals(200, canvas.getWidth());
        assertEquals(1, canvas.getSaveCount());
        assertEquals(new Rect(0, 0, 200, 100), canvas.getClipBounds());

        canvas.drawColor(0xff000000);
        canvas.drawRect(new Rect(10, 10, 50, 50), paint);
        canvas.drawPath(new Path(), paint);
        canvas.drawBitmap(bitmap(20, 10), 5, 5, null);
        // save returns the count before saving, here 1, which restoreToCount later uses.
        int saved = canvas.save();
        canvas.translate(20, 10);
        // The clip is given in translated coordinates and reported back in the same ones. It
        // returns true because the result is not empty.
        assertTrue(canvas.clipRect(0, 0, 100, 50));
        assertEquals(new Rect(0, 0, 100, 50), canvas.getClipBounds());
        canvas.scale(2, 2);
        // A 2x scale halves the local clip: 100x50 becomes 50x25.
        assertEquals(new Rect(0, 0, 50, 25), canvas.getClipBounds());
        canvas.drawBitmap(bitmap(20, 10), null, new RectF(0, 0, 40, 20), paint);
        // a layer without bounds takes the clip bounds; with the default flags it clips to them
        assertEquals(2, canvas.saveLayer(null, paint));
        assertEquals(3, canvas.getSaveCount());
        // The rectangle 10..20 by 0..10 lies inside the 0..50 by 0..25 clip, so it is not
        // rejected.
        assertFalse(canvas.quickReject(10, 0, 20, 10, Canvas.EdgeType.BW));
        // 60..80 does not meet 0..50, so the clip becomes empty and the call returns false. After
        // that every quickReject is true.
        assertFalse(canvas.clipRect(new RectF(60, 0, 80, 10)));
        assertTrue(canvas.quickReject(10, 0, 20, 10, Canvas.EdgeType.BW));
        // Restoring to 1 undoes the layer, the clip, the scale and the translate together.
        canvas.restoreToCount(saved);
        assertEquals(1, canvas.getSaveCount());
        assertEquals(new Rect(0, 0, 200, 100), canvas.getClipBounds());

        canvas.translate(50, 50);
        canvas.concat(new Matrix());
        // After moving by 50,50 the device clip 0..200 by 0..100 reads as -50..150 by -50..50.
        // Concatenating an identity matrix changes nothing.
        assertEquals(new Rect(-50, -50, 150, 50), canvas.getClipBounds());
        // A null matrix resets to identity.
        canvas.setMatrix(null);
        assertEquals(new Rect(0, 0, 200, 100), canvas.getClipBounds());
        // paths hold no geometry on the stand-in: clipping to one leaves nothing
        assertFalse(canvas.clipPath(new Path()));
        // Returns false when the clip is empty.
        assertFalse(canvas.getClipBounds(new Rect()));

        BitmapEx recycled = bitmap(20, 10);
        recycled.bitmap.recycle();
        RuntimeException refused = assertThrows(RuntimeException.class, () -> canvas.drawBitmap(recycled, 0, 0, paint));
        assertTrue(refused.getMessage().startsWith("Canvas: trying to use a recycled bitmap"));

        node.end(canvas);
        assertFalse(canvas.isRecordingFor(node));
        // After end the canvas no longer records for the node; destroy then invalidates the node.
        node.destroy();
        assertFalse(node.isValid());
    }

    @Test
    public void thePoolHandsBackRecycledCanvasesCleared() {
        RenderNode node = RenderNode.create("pooled", false);
        Canvas canvas = node.start(100, 100);
        canvas.save();
        canvas.clipRect(0, 0, 10, 10);
        node.end(canvas);

        // the next recording takes the same canvas, its state reset to the new viewport
        Canvas again = node.start(300, 200);
        assertSame(canvas, again);
        assertEquals(1, again.getSaveCount());
        assertEquals(new Rect(0, 0, 300, 200), again.getClipBounds());
        // While the pooled canvas is recording, obtain returns a different one.
        assertNotSame(again, Canvas.obtain(node));
        assertThrows(IllegalArgumentException.class, () -> Canvas.obtain(null));
    }

    @Test
    public void refusesWhatTheCodeRefuses() {
        Canvas canvas = RenderNode.create("checks", false).start(100, 100);
        BitmapEx recycled = bitmap(10, 10);
        recycled.bitmap.recycle();
        // dst is checked before the bitmap
        assertThrows(NullPointerException.class, () -> canvas.drawBitmap(recycled, null, (RectF) null, paint));
        assertThrows(NullPointerException.class, () -> canvas.drawOval(null, paint));
        BitmapEx straight = bitmap(10, 10);
        straight.bitmap.setPremultiplied(false);
        // A bitmap with alpha that is not premultiplied is refused. Once it has no alpha, the same
        // call goes through.
        assertThrows(RuntimeException.class, () -> canvas.drawBitmap(straight, new Rect(), new Rect(), paint));
        straight.bitmap.setHasAlpha(false);
        canvas.drawBitmap(straight, new Rect(), new Rect(), paint);

        BitmapEx mesh = bitmap(10, 10);
        // A negative mesh width is refused. A zero width draws nothing, even with null arrays.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> canvas.drawBitmapMesh(mesh, -1, 0, null, 0, null, 0, paint));
        canvas.drawBitmapMesh(mesh, 0, 3, null, 0, null, 0, paint);
        // A 2x3 mesh has (2+1)*(3+1) = 12 points, which needs 24 floats. An offset of 1 would need
        // 25, and 11 colors are one short of 12.
        canvas.drawBitmapMesh(mesh, 2, 3, new float[24], 0, null, 0, paint);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> canvas.drawBitmapMesh(mesh, 2, 3, new float[24], 1, null, 0, paint));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> canvas.drawBitmapMesh(mesh, 2, 3, new float[24], 0, new int[11], 0, paint));

        // The copy is immutable, and a raster canvas refuses it.
        assertThrows(IllegalStateException.class, () -> new Canvas(new BitmapEx(mesh.bitmap.copy(Bitmap.Config.ARGB_8888, false))));
        // A raster canvas clips to its bitmap's size.
        Canvas raster = new Canvas(mesh);
        assertEquals(new Rect(0, 0, 10, 10), raster.getClipBounds());

        // more restores than saves: refused, except on a hardware canvas in compatibility mode
        assertThrows(IllegalStateException.class, canvas::restore);
        // Restoring to 2 while the count is only 1 is refused.
        assertThrows(IllegalArgumentException.class, () -> canvas.restoreToCount(2));
        // The flag is static, so it is reset in finally to keep other tests unaffected.
        Canvas.sCompatibilityRestore = true;
        try {
            canvas.save();
            // In this mode, restoring past the bottom is ignored and the count stays at 1.
            canvas.restoreToCount(0);
            canvas.restore();
            assertEquals(1, canvas.getSaveCount());
            // The raster canvas still refuses, because the mode applies only to the recording
            // canvas.
            assertThrows(IllegalStateException.class, raster::restore);
        } finally {
            Canvas.sCompatibilityRestore = false;
        }
        raster.release();
    }

    @Test
    public void scaleAndRotateTurnAroundTheirPivot() {
        Canvas canvas = RenderNode.create("pivots", false).start(200, 100);
        int saved = canvas.save();
        // Scaling 2x about 50,50 maps device x 0..200 to 25..125 and y 0..100 to 25..75.
        canvas.scale(2, 2, 50, 50);
        assertEquals(new Rect(25, 25, 125, 75), canvas.getClipBounds());
        canvas.restoreToCount(saved);
        // Turning 90 degrees about 100,50 makes the 200x100 viewport read as 100 wide and 200 tall
        // around that point: 50..150 by -50..150.
        canvas.rotate(90, 100, 50);
        assertEquals(new Rect(50, -50, 150, 150), canvas.getClipBounds());
    }
}
