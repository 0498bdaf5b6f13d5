package com.rd.vecore.graphics;

/**
 * Named by AEFragmentInfo.LayerCallBack; its members come with the engine canvas.
 */
public class Paint {
}
