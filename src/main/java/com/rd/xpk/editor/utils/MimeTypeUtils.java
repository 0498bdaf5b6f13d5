package com.rd.xpk.editor.utils;

import android.webkit.MimeTypeMap;

/**
 * MIME types by file extension: Android's table.
 */
public class MimeTypeUtils {
    public static String guessMimeTypeFromExtension(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
