package com.rd.veuisdk;

import android.content.Context;

import com.rd.veuisdk.callback.ISdkCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry: keeps the custom path and the app's callback, asks the app for media and keeps
 * what it picks.
 */
public class SdkEntry {
    public static boolean debugLog;
    public static String customPath;
    public static ISdkCallBack callBack;
    public static List<String> media = new ArrayList<>();

    public static void enableDebugLog(boolean enable) {
        debugLog = enable;
    }

    public static boolean initialize(Context context, String customPath, String apiKey, String licenseKey, ISdkCallBack callBack) {
        SdkEntry.customPath = customPath;
        SdkEntry.callBack = callBack;
        return true;
    }

    /**
     * Asks the app for videos or photos.
     */
    public static void selectMedia(Context context, boolean video) {
        if (video) {
            callBack.onGetVideo(context);
        } else {
            callBack.onGetPhoto(context);
        }
    }

    public static void onMediaPicked(Context context, List<String> picks) {
        media = picks;
    }
}
