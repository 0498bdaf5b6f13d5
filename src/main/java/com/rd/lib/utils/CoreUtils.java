/*
 * Helpers over Android services: network state from the connectivity manager, and asset length and
 * copying through the asset manager.
 */
package com.rd.lib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rd.xpk.editor.utils.EditorUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CoreUtils {

    /**
     * 0 when no network is connected, else 1.
     */
    public static int checkNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the manager gives null, which counts as unconnected, just as a
        // network that is not connected does.
        return (info != null && info.isConnected()) ? 1 : 0;
    }

    /**
     * Length in bytes of an asset.
     */
    public static long getAssetResourceLen(AssetManager assets, String name) throws IOException {
        long length = 0;
        try (InputStream in = assets.open(name)) {
            byte[] buffer = new byte[8192];
            // The length is found by reading the whole stream; the loop stops at the first read
            // that returns 0 or -1.
            for (int read; (read = in.read(buffer)) > 0; ) {
                length += read;
            }
        }
        return length;
    }

    /**
     * Writes an asset to a file, replacing the file.
     */
    public static void assetRes2File(AssetManager assets, String name, String file) throws IOException {
        // The old file is deleted first and the result is ignored, so a file that does not exist
        // yet is fine.
        new File(file).delete();
        EditorUtils.assetRes2File(assets, name, file);
    }
}
