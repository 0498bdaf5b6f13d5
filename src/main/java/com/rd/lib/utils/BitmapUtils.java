package com.rd.lib.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Writes a bitmap to a file as PNG, or as JPEG at the given quality.
     */
    public static void saveBitmapToFile(Bitmap bitmap, boolean png, int quality, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
