package com.rd.ae;

/**
 * The size a layer of a composition is drawn at.
 */
public class LayerSize {
    public final int width, height;

    public LayerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
