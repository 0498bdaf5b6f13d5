/*
 * Runs media exports through EnhanceVideoEditor: re-encoding a video with an optional watermark,
 * extracting audio, reverse and fast-reverse saves, fast saving several videos, and a trimmed
 * re-encode that cancels when progress stalls. Most entry points open their source, report a
 * failed open through the listener and return, otherwise add the sources to an editor, configure
 * it and start a save whose SaveListener relays start, progress and end. All but the stall-guarded
 * one keep their editor in a public static field; the end callback releases its own editor and
 * clears that field only while it still holds it.
 */
package com.rd.vecore.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.FileUtils;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.listener.ExportListener;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.VideoConfig;
import com.rd.vecore.utils.path.PathUtils;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioConfiguration;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VideoConfiguration;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 导出工具类
 */
public final class ExportUtils {

    /**
     * Output settings read only by compressVideo. The public fields can be changed after
     * construction, and neither constructor sets watermarkPath, so it stays null and falls back to
     * the bundled asset unless assigned.
     */
    public static class CompressConfig {
        /**
         * Multiplied by 1,000,000 before it reaches the encoder, so 4.0 becomes 4000000; -1 skips
         * the setter and leaves the encoder's own bit rate.
         */
        public double bitRate = 4.0;// 导出码率
        public int frameRate = 25; // 导出帧率
        public boolean enableWatermark = false; // 是否启用水印
        public boolean enableHWCode = true; // 是否开启硬编
        public int watermarkPosition = WATERMARK_LEFT_BOTTOM; // 水印位置
        /**
         * A zero in either dimension sets the aspect ratio to 0, and compressVideo then uses the
         * size computed by getMediaObjectOutSize for each zero dimension.
         */
        public int videoWidth = 0;
        public int videoHeight = 0;
        public String watermarkPath; // 水印资源
        /**
         * When set, right and bottom scale the watermark's size, and left and top place it as a
         * fraction of the free space; watermarkPosition is then ignored.
         */
        public RectF compressWatermarkRectF = null;

        /**
         * Leaves frameRate at 25 and watermarkPath null.
         */
        public CompressConfig(double bitRate, boolean enableWatermark,
                boolean enableHWCode, int watermarkPosition, int width,
                int height, RectF waterMarkRectF) {
            this.bitRate = bitRate;
            this.enableWatermark = enableWatermark;
            this.enableHWCode = enableHWCode;
            this.watermarkPosition = watermarkPosition;
            this.videoWidth = width;
            this.videoHeight = height;
            this.compressWatermarkRectF = waterMarkRectF;
        }

        public CompressConfig(double bitRate, int frameRate,
                boolean enableWatermark, boolean enableHWCode,
                int watermarkPosition, int width, int height, RectF waterMarkRectF) {
            this(bitRate, enableWatermark, enableHWCode, watermarkPosition,
                    width, height, waterMarkRectF);
            this.frameRate = frameRate;
        }

        /**
         * LEFT_TOP and any unlisted value keep the watermark at the origin, because compressVideo
         * moves it only for the other three.
         */
        public static final int WATERMARK_LEFT_BOTTOM = 0; // 左下角
        public static final int WATERMARK_LEFT_TOP = 1;
        public static final int WATERMARK_RIGHT_BOTTOM = 2; // 右下角
        public static final int WATERMARK_RIGHT_TOP = 3;
    }

    public interface CompressVideoListener {
        /**
         * Reported before any editor work starts, when createMediaObject returns null or, for
         * audio extraction, returns something that is not an AudioObject.
         */
        int OPEN_VIDEO_FAILED = -1;

        void onCompressStart();

        /**
         * 导出进度回调
         * 
         * @param renderTime
         *            当前导出的时间戳
         * @param duration
         *            需要文件总时间
         */
        void onProgress(int renderTime, int duration);

        /**
         * Receives the outPath given to the call, and only after a result of zero or more, once
         * the editor has been released.
         */
        void onCompressComplete(String outFile);

        /**
         * Receives negative editor results as they are. compressVideo and
         * getBackgroundMusicWithVideo skip this call for -8 after deleting the output, while
         * compressVideoWebp reports -8 as well.
         */
        void onCompressError(int error);
    }

    /**
     * 压缩视频
     * 
     * @param context
     * @param path
     *            视频文件路径
     * @param outPath
     *            输出文件路径
     * @param config
     *            配置输出文件
     * @param listener
     *            回调接口
     */
    public static void compressVideo(Context context, String path,
            String outPath, CompressConfig config,
            CompressVideoListener listener) {
        // compressEditor is static and shared with getBackgroundMusicWithVideo. Each call whose
        // source opens overwrites it, so cancelCompress only reaches the job started most recently.
        MediaObject2 object = EnhanceVideoEditor.createMediaObject(path);
        // A source that cannot be opened ends the call here; no editor is created, and
        // compressEditor keeps its previous value.
        if (object == null) {
            listener.onCompressError(CompressVideoListener.OPEN_VIDEO_FAILED);
            return;
        }
        compressEditor = new EnhanceVideoEditor(context);
        compressEditor.addDataSource(object);
        // Width over height when both are set (720x1280 gives 0.5625), otherwise 0. The same value
        // goes to getMediaObjectOutSize and to save.
        float ratio = 0f;
        if (config.videoHeight != 0 && config.videoWidth != 0) {
            ratio = config.videoWidth * 1.0f / config.videoHeight;
        }
        ArrayList<MediaObject2> objects = new ArrayList<MediaObject2>();
        objects.add(object);
        // Filled in place by getMediaObjectOutSize; its size becomes the default output size and
        // the frame the watermark is laid out in.
        EnhanceVideoEditor.OutputSize compression = new EnhanceVideoEditor.OutputSize(
                0, 0);
        EnhanceVideoEditor.getMediaObjectOutSize(objects, ratio,
                compression);

        if (config.enableWatermark) {
            String wmPath = config.watermarkPath;
            // With no explicit path, the bundled watermark.png asset is copied out. If that copy
            // returns null, the watermark is skipped and compression goes on without it.
            if (wmPath == null) {
                wmPath = copyAssetToFile(context, "watermark.png");
            }
            if (wmPath != null) {
                // Opened only to read its pixel size; it is recycled once the SEO overlay has been
                // added.
                VisualM wmObject = (ImageObject) EnhanceVideoEditor.createMediaObject(wmPath);
                if (wmObject != null) {
                    int width = wmObject.getWidth();
                    int height = wmObject.getHeight();
                    int outWidth = compression.width;
                    int outHeight = compression.height;
                    Rect showRect = new Rect();
                    int x = 0;
                    int y = 0;

                    // 取宽、高两个缩放比中较小的一个
                    float scale = outWidth / 1242f;
                    float heightScale = outHeight / 2208f;
                    if (!(scale < heightScale)) {
                        scale = heightScale;
                    }
                    width *= scale;
                    height *= scale;

                    if (config.compressWatermarkRectF != null) {
                        RectF constraintRatio = config.compressWatermarkRectF;
                        // Continuing the example, right and bottom of 0.5 shrink 65x32 to 32x16,
                        // and left 0.5 on a 720-wide output gives x = (720-32)*0.5 = 344.
                        width *= constraintRatio.right;
                        height *= constraintRatio.bottom;

                        x = (int) ((outWidth - width)
                                * constraintRatio.left);
                        y = (int) ((outHeight - height)
                                * constraintRatio.top);
                    } else {
                        // The three handled corners sit flush against the output edges, with no
                        // margin.
                        int position = config.watermarkPosition;
                        if (position == CompressConfig.WATERMARK_LEFT_BOTTOM) {
                            y = (outHeight - height);
                        } else if (position == CompressConfig.WATERMARK_RIGHT_BOTTOM) {
                            x = (outWidth - width);
                            y = (outHeight - height);
                        } else if (position == CompressConfig.WATERMARK_RIGHT_TOP) {
                            x = (outWidth - width);
                        }
                    }

                    // The same rectangle is passed as both arguments of setShowRectangle, and the
                    // animation type is static.
                    showRect.set(x, y, x + width,
                            y + height);

                    SEO watermark = new SEO(
                            wmPath, width, height);
                    watermark.setShowRectangle(showRect, showRect, width,
                            height);
                    watermark
                            .setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_STATIC);
                    watermark.setTimelineRange(-object.getDuration(), 0);
                    watermark
                            .setLayoutMode(0);

                    compressEditor.addDataSource(watermark);
                    wmObject.recycle();
                }
            }
        }
        VideoConfiguration videoConfig = new VideoConfiguration();
        if (config.bitRate != -1) {
            videoConfig.setVideoEncodingBitRate((int) (config.bitRate * 1000000));
        }
        videoConfig.setVideoFrameRate(config.frameRate);
        videoConfig.enableHWEncoder(config.enableHWCode);
        // Hardware decoding is always requested; enableHWCode only affects the encoder.
        videoConfig.enableHWDecoder(true);
        videoConfig.setVideoSize(
                config.videoWidth == 0 ? compression.width
                        : config.videoWidth,
                config.videoHeight == 0 ? compression.height
                        : config.videoHeight);

        // The callbacks capture this call's listener, outPath and config, so a later call does not
        // change what this job reports.
        compressEditor.save(outPath, videoConfig, null,
                new EnhanceVideoEditor.SaveListener() {
                    @Override
                    public void onSaving(EnhanceVideoEditor editor, int renderTime,
                            int duration) {
                        listener.onProgress(renderTime, duration);
                    }

                    @Override
                    public void onSaveStart(EnhanceVideoEditor editor) {
                        listener.onCompressStart();
                    }

                    @Override
                    public void onSavePost(EnhanceVideoEditor editor, int result) {
                        // This job's own editor is released, and the shared field cleared only
                        // while it still holds it, before the listener runs. A compression started
                        // meanwhile or from inside a callback therefore keeps its new editor.
                        editor.release();
                        if (compressEditor == editor) {
                            compressEditor = null;
                        }
                        if (result >= 0) {
                            listener.onCompressComplete(outPath);
                        } else {
                            // Any negative result deletes the partial output before anything is
                            // reported.
                            new File(outPath).delete();
                            if (result != -8) {
                                if (result == -264
                                        && config.enableHWCode) {
                                    listener.onCompressError(result);
                                } else {
                                    listener.onCompressError(result);
                                }
                            }
                        }

                    }
                }, ratio);

    }

    /** * 取消压缩 */

    public static void cancelCompress() {
        // Only the editor currently held in compressEditor is cancelled. Reverse, fast reverse,
        // fast save and webp jobs are not touched.
        if (null != compressEditor) {
            compressEditor.cancelSave();
        }
    }

    /**
     * 从assets中释放文件
     * 
     * @param context
     * @param fullName
     * @return
     */
    public static String copyAssetToFile(Context context, String fullName) {
        Resources res = context.getResources();
        String filePath = PathUtils.getPath(
                "", fullName);
        try {
            File f = new File(filePath);
            // An existing file is reused only when its length equals the asset length; otherwise
            // it is written again from the asset.
            if (f.exists()) {
                if (CoreUtils.getAssetResourceLen(res.getAssets(), fullName) != f
                        .length()) {
                    CoreUtils.assetRes2File(res.getAssets(), fullName,
                            f.getAbsolutePath());
                }
            } else {
                CoreUtils.assetRes2File(res.getAssets(), fullName,
                        f.getAbsolutePath());
            }
            // Null means the copy left no file or threw IOException. Callers must check for it, as
            // compressVideo does.
            if (!f.exists()) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return filePath;
    }

    /**
     * Each of these holds the job of its kind started most recently and is set to null when that
     * job ends. A new call of the same kind replaces the reference without cancelling the earlier
     * job.
     */
    public static EnhanceVideoEditor compressEditor;
    public static EnhanceVideoEditor saveEditor;
    public static EnhanceVideoEditor reverseEditor;
    public static EnhanceVideoEditor fastReverseEditor; // 极速倒放导出

    public static void reverseSave(final Context context,
            MediaObject media, final String outPath, VideoConfig config,
            final ExportListener listener) {
        // Opens the media's path and applies its trim, then proceeds like the path overload.
        MediaObject2 obj = EnhanceVideoEditor.createMediaObject(media.getMediaPath());
        // A source that is null or not a VideoObject ends with -4 through onExportEnd, and no
        // editor is built.
        if (null == obj || !(obj instanceof VideoObject) ) {
            if (null != listener) {
                listener.onExportEnd(-4);
            }
            return;
        }
        VideoObject videoObject = (VideoObject)obj;
        applyTrim(videoObject,media);
        reverseSaveVideo(context, videoObject, outPath, config, listener);
    }
    
    /**
     * @param context
     * @param srcPath
     * @param outPath
     * @param config
     * @param listener
     */
    public static void reverseSave(final Context context, String srcPath,
            final String outPath, VideoConfig config,
            final ExportListener listener) {
        // No trim is applied on this path.
        MediaObject2 object = EnhanceVideoEditor.createMediaObject(srcPath);
        if (null == object || !(object instanceof VideoObject) ) {
            if (null != listener) {
                listener.onExportEnd(-4);
            }
            return;
        }
        VideoObject videoObject = (VideoObject) object;
        reverseSaveVideo(context, videoObject, outPath, config, listener);
    }
    
    /**
     * reverseEditor is static, so a new reverse export replaces it; each export's callbacks cancel
     * and release their own editor.
     */
    public static void reverseSaveVideo(final Context context, final VideoObject object,
            final String outPath, VideoConfig config,
            final ExportListener listener) {
        reverseEditor = new EnhanceVideoEditor(context);
        reverseEditor.addDataSource(object);
        VideoConfiguration videoConfig;
        // A supplied VideoConfig provides its configuration as is. Without one, a fresh
        // configuration with hardware decoding off is used.
        if (config != null) {
            videoConfig = config.getVideoConfiguration();
        } else {
            videoConfig = new VideoConfiguration();
            videoConfig.enableHWDecoder(false);
        }
        // Hardware encoding is switched off in both cases, overriding whatever the supplied config
        // set.
        videoConfig.enableHWEncoder(false);
        // The aspect ratio comes from the config, or 0 when there is none.
        reverseEditor.reverseSave(outPath, videoConfig, null,
                new EnhanceVideoEditor.SaveListener() {
                    // Ensures cancelSave runs once: after onExporting first returns false, later
                    // progress ticks are ignored and the listener is not asked again.
                    public boolean cancelled = false;
                    @Override
                    public void onSaveStart(EnhanceVideoEditor editor) {
                        if (null != listener) {
                            listener.onExportStart();
                        }
                    }
                    
                    @Override
                    public void onSaving(EnhanceVideoEditor editor,
                            int renderTime, int duration) {
                        if (!cancelled) {
                            if (null != listener) {
                                if(!listener.onExporting(renderTime, duration)){
                                    cancelled = true;
                                    editor.cancelSave();
                                }
                            }
                        }
                    }

                    @Override
                    public void onSavePost(EnhanceVideoEditor editor, int error) {
                        // Release this job's editor, and clear the shared field only while it
                        // still holds it, before reporting, so a reverse export started meanwhile
                        // or from onExportEnd is not wiped out.
                        editor.release();
                        if (reverseEditor == editor) {
                            reverseEditor = null;
                        }
                        if (null != listener) {
                            listener.onExportEnd(error);
                        }
                        // The source is recycled only after onExportEnd returns, so the caller
                        // must not reuse it afterwards.
                        object.recycle();
                    }
                }, config != null ? config.getAspectRatio() : 0);
    }

    public static void fastReverseSave(final Context context,
            MediaObject media, final String outPath, final ExportListener listener) {
        MediaObject2 object = EnhanceVideoEditor
                .createMediaObject(media.getMediaPath());
        // As in reverseSave, a source that cannot be opened or is not video ends with -4.
        if (object instanceof VideoObject) {
            // Trim is applied only in this overload.
            applyTrim((VideoObject) object,media);
            fastReverseSaveVideo(context,object,outPath,listener);
        }else{
            if(null != listener){
                listener.onExportEnd(-4);
            }
        }
    }
     
    public static void fastReverseSave(final Context context,
            final String srcPath, final String outPath, final ExportListener listener) {
        MediaObject2 object = EnhanceVideoEditor
                .createMediaObject(srcPath);
        // Any source that opens is passed on, whether or not it is a VideoObject, and no trim is
        // applied.
        if (null != object) {
            fastReverseSaveVideo(context,object,outPath,listener);
        }else{
            if(null != listener){
                listener.onExportEnd(-4);
            }
        }
    }    

    /**
     * Fast reverse takes no output configuration. Cancelling and cleanup follow the same pattern
     * as reverseSaveVideo, with the static fastReverseEditor in place of reverseEditor.
     */
    public static void fastReverseSaveVideo(final Context context, final MediaObject2 object,
            final String outPath, final ExportListener listener) {
        // Unlike reverseSaveVideo, this method does not recycle the source when the job ends.
        fastReverseEditor = new EnhanceVideoEditor(context);
        fastReverseEditor.addDataSource(object);
        fastReverseEditor.fastReverseSave(outPath, new EnhanceVideoEditor.SaveListener() {
            public boolean cancelled = false;
            @Override
            public void onSaveStart(EnhanceVideoEditor editor) {
                if (null != listener) {
                    listener.onExportStart();
                }
            }

            @Override
            public void onSaving(EnhanceVideoEditor editor,
                    int renderTime, int duration) {
                if (!cancelled) {
                    if (null != listener) {
                        if(!listener.onExporting(renderTime, duration)){
                            cancelled = true;
                            editor.cancelSave();
                        }
                    }
                }
            }

            @Override
            public void onSavePost(EnhanceVideoEditor editor, int error) {
                editor.release();
                if (fastReverseEditor == editor) {
                    fastReverseEditor = null;
                }
                if (null != listener) {
                    listener.onExportEnd(error);
                }
            }
        });
    }

    /**
     * 快速导出(多段视频对应多个参数值{@link MediaObject})
     * 
     * @param context
     * @param outPath
     * @param listener
     * @param media
     */
    public static void fastSave(final Context context,
            final String outPath, final ExportListener listener,
            MediaObject... media) {
        // The varargs are copied into a new list. Passing no media gives an empty list, which ends
        // with RESULT_EDITOR_NO_MEDIA.
        fastSave(context, new ArrayList<MediaObject>(Arrays.asList(media)),
                outPath, listener);
    }

    /**
     * 快速导出 (多段视频对应多个参数值{@link MediaObject})
     * @param context
     * @param mediaObjects
     * @param outPath
     * @param listener
     */
    
    public static void fastSave(final Context context,ArrayList<MediaObject> mediaObjects, 
                  final String outPath,final ExportListener listener){
        final ArrayList<VideoObject> videoObjects = new ArrayList<VideoObject>();
        // A null or empty list reports RESULT_EDITOR_NO_MEDIA and never reaches the path check.
        if (mediaObjects != null && mediaObjects.size() != 0) {
            // The output path is checked before the editor and the sources are made. A null or
            // empty path throws NullPointerException.
            if (TextUtils.isEmpty(outPath)) {
                throw new NullPointerException(
                        "The file name invalid while call fastSave..");
            }
            saveEditor = new EnhanceVideoEditor(context);
            for (MediaObject media : mediaObjects) {
                // Only video-type items become sources. A list with no video items still starts
                // fastSave, on an editor with no sources.
                if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    // Built from the item's stored properties rather than by opening the file. The
                    // intrinsic duration is multiplied by 1000 and truncated, so 12.3456 becomes
                    // 12345.
                    VideoObject object = new VideoObject(media.getMediaPath(),
                            (int) (media.getIntrinsicDuration() * 1000),
                            media.getWidth(),media.getHeight(),media.isHasAudio());
                    saveEditor.addDataSource(object);
                    videoObjects.add(object);
                }
            }
            
            saveEditor.fastSave(outPath, new EnhanceVideoEditor.SaveListener() {
                // Starts false by default and gives the same once-only cancellation as
                // reverseSaveVideo.
                public boolean cancelled ;
                @Override
                public void onSaveStart(EnhanceVideoEditor editor) {
                    if (null != listener) {
                        listener.onExportStart();
                    }
                }

                @Override
                public void onSaving(EnhanceVideoEditor editor, int currnetTime,
                        int total) {
                    if(!cancelled){
                        if (null != listener) {
                            if(!listener.onExporting(currnetTime, total)){
                                cancelled = true;
                                editor.cancelSave();
                            }
                        }
                    }
                }

                @Override
                public void onSavePost(EnhanceVideoEditor editor, int error) {
                    editor.release();
                    if (saveEditor == editor) {
                        saveEditor = null;
                    }
                    if (null != listener) {
                        listener.onExportEnd(error);
                    }
                    // Sources are recycled only after the listener has been told the result.
                    for (VideoObject object : videoObjects) {
                        object.recycle();
                    }
                }
            });
        }else{
            if (null != listener) {
                listener.onExportEnd(VirtualVideo.RESULT_EDITOR_NO_MEDIA);
            }
        }
    }

    /**
     * 对媒体进行用户裁剪操作
     * @param object
     * @param media
     */
    public static void applyTrim(VideoObject object, MediaObject media) {
        // Both ends are multiplied by 1000 and truncated, so a trim start of 1.2345 becomes 1234.
        object.setTimeRange((int) (media.getTrimStart() * 1000),
                (int) (media.getTrimEnd() * 1000));
    }

    /**
     * 提取音乐文件
     * 
     * @param context
     * @param musicPath
     *            音乐文件路径
     * @param outPath
     *            音乐结果输出路径
     * @param config
     *            音乐裁剪配置
     * @param listener
     *            音乐裁剪监听器
     */
    public static void getBackgroundMusicWithVideo(Context context,
            String musicPath, String outPath, VideoConfig config, CompressVideoListener listener){
        // A start and duration of 0 fail the duration > 0 test, so the whole audio is extracted.
        getBackgroundMusicWithVideo(context,musicPath,0,0,outPath,config,listener);
    }

    /**
     * 提取音乐文件
     * @param context
     * @param musicPath
     * @param start 提取的起始时间
     * @param duration 总时长
     * @param outPath
     * @param config
     * @param listener
     */
    public static void getBackgroundMusicWithVideo(Context context,
            String musicPath,float start,float duration, String outPath, VideoConfig config, CompressVideoListener listener) {
        final MediaObject2 audio = EnhanceVideoEditor.createMediaObject(context,
                musicPath, true);
        // This also fails when the path opens as something other than an AudioObject; no editor is
        // made then.
        if (audio == null || !(audio instanceof AudioObject)) {
            listener.onCompressError(CompressVideoListener.OPEN_VIDEO_FAILED);
            return;
        }
        compressEditor = new EnhanceVideoEditor(context);
        compressEditor.addDataSource(audio);
        //截取一段音频
        int durationMs = MiscUtils.s2ms(duration);
        // The range is applied only if start is not negative, duration is positive and the
        // converted length fits in the intrinsic duration; otherwise the full source is kept. The
        // end is clamped with Math.min, so a late start gives a shorter clip instead of one past
        // the source.
        if (start >= 0 && duration > 0 && durationMs <=audio.getIntrinsicDuration()) {
            int startMs = MiscUtils.s2ms(start);
            audio.setTimeRange(startMs,
                    Math.min(durationMs + startMs, audio.getIntrinsicDuration()));
        }
        // Without a VideoConfig, a null audio configuration is passed.
        AudioConfiguration ac = null;
        if (config != null) {
            ac = config.getAudioConfiguration();
        }
        // Only an audio configuration is given; the video configuration is null.
        compressEditor.save(outPath, null, ac, false,
                new EnhanceVideoEditor.SaveListener() {
                    @Override
                    public void onSaveStart(EnhanceVideoEditor editor) {
                        listener.onCompressStart();
                    }

                    @Override
                    public void onSaving(EnhanceVideoEditor editor, int renderTime,
                            int duration) {
                        listener.onProgress(renderTime, duration);
                    }

                    @Override
                    public void onSavePost(EnhanceVideoEditor editor, int result) {
                        editor.release();
                        if (compressEditor == editor) {
                            compressEditor = null;
                        }
                        if (result >= 0) {
                            listener.onCompressComplete(outPath);
                        } else {
                            new File(outPath).delete();
                            if (result != -8) {
                                listener.onCompressError(result);
                            }
                        }

                    }
                });
    }

    public static void compressVideoWebp(Context context, String srcPath,
            final String outPath, VideoConfig config, float start, float end,
            final CompressVideoListener listener) {

        // A local editor, not one of the static fields, so cancelCompress cannot reach it. Only
        // the stall check below cancels this job.
        final EnhanceVideoEditor webpEditor = new EnhanceVideoEditor(context);
        MediaObject2 object = EnhanceVideoEditor.createMediaObject(srcPath);
        if (object == null) {
            listener.onCompressError(CompressVideoListener.OPEN_VIDEO_FAILED);
            return;
        }
        // Start and end are multiplied by 1000 and truncated, so 1.5 and 4.25 give 1500 and 4250.
        object.setTimeRange((int) (start * 1000), (int) (end * 1000));
        webpEditor.addDataSource(object);
        float ratio = 0f;
        // config is read here unconditionally, so it must not be null.
        if (config.getVideoHeight() != 0 && config.getVideoWidth() != 0) {
            ratio = config.getVideoWidth() * 1.0f / config.getVideoHeight();
        }
        ArrayList<MediaObject2> objects = new ArrayList<MediaObject2>();
        objects.add(object);
        EnhanceVideoEditor.OutputSize compression = new EnhanceVideoEditor.OutputSize(
                0, 0);
        EnhanceVideoEditor.getMediaObjectOutSize(objects, ratio,
                compression);

        VideoConfiguration videoConfig = new VideoConfiguration();
        videoConfig.setVideoSize(config.getVideoWidth(), config.getVideoHeight());
        if (config.getVideoEncodingBitRate() != -1) {
            videoConfig.setVideoEncodingBitRate(config.getVideoEncodingBitRate());
        }

        // Both hardware encoder and decoder are off, whatever the VideoConfig says.
        videoConfig.enableHWEncoder(false);
        videoConfig.enableHWDecoder(false);
        // This second setVideoSize call sets the final size, using the computed size for any zero
        // dimension.
        videoConfig.setVideoSize(
                config.getVideoWidth() == 0 ? compression.width : config
                        .getVideoWidth(), config.getVideoHeight() == 0 ? compression.height
                        : config.getVideoHeight());

        webpEditor.save(outPath, videoConfig, null, new EnhanceVideoEditor.SaveListener() {
            // 进度停滞超过该时长(毫秒)则取消导出
            public final int stallTimeout = 8000;

            // The time of the last forward progress; onSaveStart resets it.
            public long lastProgressTime = 0;
            public int lastProgress = 0;

            @Override
            public void onSaving(EnhanceVideoEditor editor, int renderTime, int duration) {
                // A tick that repeats the last recorded time more than 8000 ms after that time was
                // first seen cancels the save and is not reported. For example, 3000 seen at t and
                // again at t+9000 ms triggers cancelSave. A backward tick is reported but does not
                // reset the timer.
                if (renderTime == lastProgress
                        && (System.currentTimeMillis() - lastProgressTime > stallTimeout)) {
                    webpEditor.cancelSave();
                } else {
                    if (renderTime > lastProgress) {
                        lastProgress = renderTime;
                        lastProgressTime = System.currentTimeMillis();
                    }
                    listener.onProgress(renderTime, duration);
                }

            }

            @Override
            public void onSaveStart(EnhanceVideoEditor editor) {
                // Restarts the stall window when saving begins, so startup time before the first
                // tick is not counted.
                lastProgress = 0;
                lastProgressTime = System.currentTimeMillis();
                listener.onCompressStart();
            }

            @Override
            public void onSavePost(EnhanceVideoEditor editor, int result) {
                if (webpEditor != null) {
                    webpEditor.release();
                }
                if (result >= 0) {
                    listener.onCompressComplete(outPath);
                } else {
                    // The output is removed with FileUtils.deleteAll, and every negative result,
                    // -8 included, reaches onCompressError.
                    FileUtils.deleteAll(outPath);
                    if (result == -8) {
                        listener.onCompressError(result);
                    } else {
                        if (result == -264
                                && config.isEnableHWEncoder()) {
                            listener.onCompressError(result);
                        } else {
                            listener.onCompressError(result);
                        }
                    }
                }

            }
        }, ratio);

    }
}
