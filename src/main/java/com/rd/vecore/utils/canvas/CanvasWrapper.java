package com.rd.vecore.utils.canvas;

/**
 * Named by AEFragmentInfo.LayerCallBack; its members come with the engine canvas.
 */
public class CanvasWrapper {
}
