/*
 * Loads the engine's three native libraries in a fixed order, then initializes the renderer's
 * native side. A static flag makes repeat calls do nothing.
 */
package com.rd.xpk.editor.utils;

import com.rd.xpk.editor.SurfaceRenderer;

/**
 * 引擎本地类库的加载类，只加载一次
 * 
 */
public class LibraryLoader {
	/**
	 * This flag is set only after every load succeeds, so a failing load leaves it false.
	 */
	public static boolean loaded;
	/**
	 * 加载引擎需要的所有类库
	 */
	public static void loadLibrary() {
		if (!loaded) {
			System.loadLibrary("RdBase"); 
		    System.loadLibrary("RdVECore");
		    System.loadLibrary("RdVECoreImpl");
		    SurfaceRenderer.initializeNative();
			loaded = true;
		}
	}
	
	/**
	 * 判断引擎的类库是否已加载
	 * 
	 */
	public static boolean isLibraryLoaded() {
		return loaded;
	}
	
	
}
