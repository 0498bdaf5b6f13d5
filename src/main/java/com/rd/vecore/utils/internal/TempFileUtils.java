package com.rd.vecore.utils.internal;

import com.rd.vecore.utils.path.PathUtils;

public class TempFileUtils {
    /**
     * A file named prefix.extension in the temp folder of the SDK's custom path.
     */
    public static String getTempFilePath(String prefix, String extension) {
        return PathUtils.getPath("temp", prefix + "." + extension);
    }
}
