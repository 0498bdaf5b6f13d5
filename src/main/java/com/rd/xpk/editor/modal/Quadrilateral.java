package com.rd.xpk.editor.modal;

import android.graphics.PointF;

/**
 * <p>Indicates an arbitrary four-sided shape given by its four corners.</p>
 */
public class Quadrilateral {

    public PointF topLeft;
    public PointF topRight;
    public PointF bottomLeft;
    public PointF bottomRight;

    public Quadrilateral(PointF topLeft, PointF topRight,
                         PointF bottomLeft, PointF bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    /**
     * Moves all four corners by the specified value.
     *
     * @param dx offset on X
     * @param dy offset on Y
     */
    public void offset(float dx, float dy) {
        // The PointF objects are changed in place. The constructor and setters store references,
        // so callers holding those points see the move.
        topLeft.x += dx;
        topLeft.y += dy;

        topRight.x += dx;
        topRight.y += dy;

        bottomLeft.x += dx;
        bottomLeft.y += dy;

        bottomRight.x += dx;
        bottomRight.y += dy;
    }


    public PointF getTopLeft() {
        return topLeft;
    }

    public void setTopLeft(PointF topLeft) {
        this.topLeft = topLeft;
    }

    public PointF getTopRight() {
        return topRight;
    }

    public void setTopRight(PointF topRight) {
        this.topRight = topRight;
    }

    public PointF getBottomLeft() {
        return bottomLeft;
    }

    public void setBottomLeft(PointF bottomLeft) {
        this.bottomLeft = bottomLeft;
    }

    public PointF getBottomRight() {
        return bottomRight;
    }

    public void setBottomRight(PointF bottomRight) {
        this.bottomRight = bottomRight;
    }

    public long getTopLeftRange() {
        return encodeRange(topLeft);
    }

    public long getTopRightRange() {
        return encodeRange(topRight);
    }

    public long getButtomLeftRange() {
        return encodeRange(bottomLeft);
    }

    public long getButtomRightRange() {
        return encodeRange(bottomRight);
    }

    /**
     * Packs x (low 32 bits) and y (high 32 bits), each scaled by 100000,
     * as a 30-bit magnitude with bit 30 marking a negative value.
     */
    private long encodeRange(PointF point) {
        long res = 0;
        try {
            // For example, x 0.5 gives 50000, and x -0.25 gives 25000 | 0x40000000. Magnitudes
            // above 0x3FFFFFFF lose their high bits, and bit 31 is always clear.
            int x = (int) (point.x * 100000);
            long low = x < 0 ? Math.abs(x) & 0x3FFFFFFF | 0x40000000 : x & 0x3FFFFFFF;
            int y = (int) (point.y * 100000);
            res = (long) (y < 0 ? Math.abs(y) & 0x3FFFFFFF | 0x40000000 : y & 0x3FFFFFFF) << 32 | low;
        } catch (Exception e) {
        }
        return res;
    }
}
