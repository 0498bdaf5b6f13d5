package com.rd.veuisdk.callback;

import android.content.Context;

/**
 * What the SDK asks of the app: the media to edit, and what became of it.
 */
public interface ISdkCallBack {

    void onGetPhoto(Context context);

    void onGetVideo(Context context);

    void onGetVideoPath(Context context, int type, String path);

    void onGetVideoTrim(Context context, int type);

    void onGetVideoTrimTime(Context context, int type, float offset, float duration);
}
