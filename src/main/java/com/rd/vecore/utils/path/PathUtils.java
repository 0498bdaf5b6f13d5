package com.rd.vecore.utils.path;

import com.rd.veuisdk.SdkEntry;

import java.io.File;

public class PathUtils {
    /**
     * A file in a folder of the SDK's custom path (set by SdkEntry.initialize); the folder is
     * made when missing. An empty folder name means the custom path itself.
     */
    public static String getPath(String dir, String name) {
        File folder = new File(SdkEntry.customPath, dir);
        folder.mkdirs();
        return new File(folder, name).getAbsolutePath();
    }
}
