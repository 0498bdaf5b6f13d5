package com.rd.lib.utils;

import java.io.File;

public class FileUtils {
    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteAll(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child.getPath());
            }
        }
        file.delete();
    }
}
