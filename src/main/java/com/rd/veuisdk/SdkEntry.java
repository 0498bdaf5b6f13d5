/*
 * Drives the SDK flow through static state. initialize stores the custom path and callback and
 * starts the engine with folders under that path; selectMedia records whether videos or photos
 * were asked for, and onMediaPicked acts on that flag. For photos, each pick the engine can open
 * becomes a clip, and the clips go straight to export. For a video, the first pick becomes
 * trimMedia and the app's trim dialog opens, after which onTrimmed applies the chosen range and
 * exports that single clip. export feeds the clips, plus an overlap between each two neighbours,
 * to a new editor and reports the saved path only on success.
 */
package com.rd.veuisdk;

import android.content.Context;
import android.os.Environment;

import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.utils.ExportUtils;
import com.rd.veuisdk.callback.ISdkCallBack;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioConfiguration;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.VideoConfiguration;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;
import com.rd.xpk.editor.transition.TOverlap;
import com.rd.xpk.editor.utils.EditorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's entry: starts the engine, asks the app for the media, and makes the video of what the
 * user picks: the pictures in order with a transition between each two, or a video trimmed in the
 * app's dialog. The video is exported to DCIM/Video Editor & Video Maker and reported to the app.
 */
public class SdkEntry {
    public static final String VIDEO_FOLDER = "Video Editor & Video Maker";
    public static boolean debugLog;
    public static String customPath;
    public static ISdkCallBack callBack;
    public static boolean video;
    public static MediaObject trimMedia;

    public static void enableDebugLog(boolean enable) {
        debugLog = enable;
    }

    /**
     * customPath must be set before the engine can call the folder callbacks, since folder() reads
     * it; the method returns true in every case.
     */
    public static boolean initialize(Context context, final String customPath, String apiKey, String licenseKey, ISdkCallBack callBack) {
        SdkEntry.customPath = customPath;
        SdkEntry.callBack = callBack;
        EditorUtils.initialize(context, debugLog, new EditorUtils.PathProvider() {
            @Override
            public String getAssetsPath() {
                return folder("assets");
            }

            @Override
            public String getTempPath() {
                return folder("temp");
            }

            @Override
            public String getTempFileNameForSdcard(String prefix, String extName) {
                // The millisecond timestamp keeps names apart across calls unless two calls fall
                // in the same millisecond.
                return new File(getTempPath(), prefix + System.currentTimeMillis() + "." + extName).getPath();
            }

            @Override
            public String getFileLogPath() {
                return folder("log");
            }
        });
        EnhanceVideoEditor.initialize(context, apiKey, "sdk", licenseKey, "");
        return true;
    }

    /**
     * The result of mkdirs is ignored, so the path is returned even if the folder could not be
     * made.
     */
    private static String folder(String name) {
        File folder = new File(customPath, name);
        folder.mkdirs();
        return folder.getPath();
    }

    /**
     * Asks the app for videos or photos.
     */
    public static void selectMedia(Context context, boolean video) {
        SdkEntry.video = video;
        if (video) {
            callBack.onGetVideo(context);
        } else {
            callBack.onGetPhoto(context);
        }
    }

    /**
     * The app's picks: a video goes to the app's trim dialog first, pictures become the video.
     */
    public static void onMediaPicked(Context context, List<String> picks) {
        // An empty pick list does nothing, which leaves any trimMedia from an earlier run in
        // place.
        if (picks.isEmpty()) {
            return;
        }
        if (video) {
            try {
                // Only the first pick is used when videos were asked for; a file the engine
                // refuses ends the flow silently, without opening the trim dialog.
                trimMedia = new MediaObject(picks.get(0));
            } catch (InvalidArgumentException e) {
                return;
            }
            callBack.onGetVideoTrim(context, 0);
            return;
        }
        List<MediaObject2> clips = new ArrayList<>();
        for (String path : picks) {
            MediaObject2 clip = EnhanceVideoEditor.createMediaObject(context, path);
            // Files the engine cannot open are skipped; if none remain, nothing is exported.
            if (clip != null) {
                clips.add(clip);
            }
        }
        if (!clips.isEmpty()) {
            export(context, clips);
        }
    }

    /**
     * The app's trim dialog keeps length seconds of trimMedia from start: the video is made of that
     * part.
     */
    public static void onTrimmed(Context context, float start, float length) {
        // trimEnd is absolute: a start of 2 and a length of 3 give a trim from 2 to 5 seconds.
        // trimMedia must have been set by onMediaPicked and must hold a VideoObject, or the cast
        // below throws.
        trimMedia.trimStart = start;
        trimMedia.trimEnd = start + length;
        VideoObject clip = (VideoObject) trimMedia.internal;
        ExportUtils.applyTrim(clip, trimMedia);
        callBack.onGetVideoTrimTime(context, 0, start, length);
        export(context, Collections.<MediaObject2>singletonList(clip));
    }

    private static void export(final Context context, List<MediaObject2> clips) {
        EnhanceVideoEditor editor = new EnhanceVideoEditor(context);
        for (int i = 0; i < clips.size(); i++) {
            editor.addDataSource(clips.get(i));
        }
        // Starts at 1 so that each transition joins a clip to the one before it: three clips get
        // two overlaps and a single clip gets none. Each clip must be a VisualM, or the cast
        // throws.
        for (int i = 1; i < clips.size(); i++) {
            editor.addDataSource(new TOverlap((VisualM) clips.get(i - 1), (VisualM) clips.get(i)));
        }
        // The result of mkdirs is ignored; the file name carries the current time in milliseconds,
        // so each export gets a new name.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), VIDEO_FOLDER);
        folder.mkdirs();
        final String path = new File(folder, "Video_" + System.currentTimeMillis() + ".mp4").getPath();
        editor.save(path, new VideoConfiguration(), new AudioConfiguration(), false, new EnhanceVideoEditor.SaveListener() {
            @Override
            public void onSaveStart(EnhanceVideoEditor editor) {
            }

            @Override
            public void onSaving(EnhanceVideoEditor editor, int progress, int max) {
            }

            @Override
            public void onSavePost(EnhanceVideoEditor editor, int result) {
                // The editor is released whatever the result; a negative result counts as failure,
                // and in that case nothing is reported to the app.
                editor.release();
                if (result >= 0) {
                    callBack.onGetVideoPath(context, 0, path);
                }
            }
        });
    }
}
