/*
 * Wraps a native video editing engine. Static helpers probe media files, build media objects, pick
 * an output frame size from the sources' aspect ratios and keep process-wide registries of shader
 * filters; each instance owns a native context and a MediaList of sources. initialize must run
 * first, because the constructor checks the initialized flag before setupNative and
 * registerAllNativeFilters. An instance adds sources, then prepare or prepareAsync sizes the
 * output before native playback or a save. Native code calls back through postEventFromNative,
 * which answers decode, media-info and drawing requests directly and queues other events to an
 * EventHandler that drives the listeners and save progress.
 */
package com.rd.xpk.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;

import com.rd.vecore.graphics.RenderNode;
import com.rd.xpk.editor.modal.AspectRatioSource;
import com.rd.xpk.editor.modal.AudioConfiguration;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.CustomDrawM;
import com.rd.xpk.editor.modal.CustomFilter;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.OutputRectangleAware;
import com.rd.xpk.editor.modal.ParticleEffect;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VideoConfiguration;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;
import com.rd.xpk.editor.utils.EditorUtils;
import com.rd.xpk.editor.utils.LibraryLoader;
import com.rd.xpk.editor.utils.LogUtils;
import com.rd.xpk.effect.shader.ShaderEffect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class EnhanceVideoEditor implements MediaEditor {
    static {
        // The native library is loaded once, when the class initializes, before any native method
        // below can be called.
        LibraryLoader.loadLibrary();
    }

    public static final int MEDIA_INFO_GET_VIDEO_HIGHTLIGHTS = 201;
    public static final int MEDIA_INFO_RESTART_WHILE_AUTO_REPEAT = 202;
    /**
     * The wrappers in this class treat any negative native result as failure, while saveInternal
     * returns a non-positive native_setSaveParam result unchanged to its caller.
     */
    public static final int RESULT_CORE_API_CALL_FAILED = -7;
    public static final int RESULT_CORE_ERROR_DECODE_AUDIO = -267;
    public static final int RESULT_CORE_ERROR_DECODE_VIDEO = -266;
    public static final int RESULT_CORE_ERROR_ENCODE_AUDIO = -265;
    public static final int RESULT_CORE_ERROR_ENCODE_VIDEO = -264;
    public static final int RESULT_CORE_ERROR_LOAD_IMAGE = -274;
    public static final int RESULT_CORE_ERROR_LOAD_VIDEO = -275;
    public static final int RESULT_CORE_ERROR_LOW_DISK = -281;
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_DECODER = -263;
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER = -261;
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_DECODER = -262;
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER = -260;
    public static final int RESULT_CORE_ERROR_UNKNOWN = -257;
    public static final int RESULT_INVALID_PARAM = -4;
    public static final int RESULT_SAVE_CANCEL = -8;
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_SUCCESS_AND_ALL_KEY_FRAMES = 2;
    /**
     * Process-wide registry of filter objects keyed by id and shared by every editor instance;
     * each new instance pushes all entries to its own native context in registerAllNativeFilters.
     */
    public static SparseArray<ShaderEffect> customFilters = new SparseArray<>();
    /**
     * Set only by initialize after native_init returns; the constructor refuses to run while it is
     * false.
     */
    public static boolean initialized;
    /**
     * Process-wide registry of filters loaded from file or asset paths; each ShaderEffect keeps
     * its path as extra 1 rather than the file's data.
     */
    public static SparseArray<ShaderEffect> fileFilters = new SparseArray<>();
    /**
     * Serializes drawing into renderNode in drawCustomMedia.
     */
    public final Object lock;
    public Context context;
    /**
     * Reused as the return value of loadImageBounds, so each call overwrites the rectangle a
     * previous caller received; created lazily by initDecodeBuffers.
     */
    public Rect boundsRect;
    /**
     * Aspect ratio chosen by the last updateOutputSize, passed to native_setSaveParam as its
     * aspect ratio argument.
     */
    public double outSize;
    public Rect paddingRect;

    /**
     * Output frame size, 640x360 until updateOutputSize replaces it; also the fallback decode
     * target when a native decode request gives no positive size.
     */
    public int width;
    public int height;
    public int backgroundColor;
    /**
     * The last bitmap decoded for native code; it is recycled at the start of the next
     * decodeScaledBitmap and in release.
     */
    public Bitmap decodedBitmap;
    public BitmapFactory.Options decodeOptions;
    /**
     * Offset stored by native event 501 and used as the start position of renderNode when event
     * 500 draws.
     */
    public int drawX;
    public int drawY;
    public SaveListener saveListener;
    /**
     * True once native snapshot mode 0 or 4 has been switched on; cleared by resetSnapshot, which
     * reset calls.
     */
    public boolean snapshotEnabled;
    /**
     * When true, prepare with applyVideoConfig adds bit 2 to the flags passed to native_prepare.
     */
    public boolean snapshotExMode;
    /**
     * Longest output side handed to getMediaObjectOutSize; setMaximumWH keeps it at 112 or more.
     */
    public int maximumWH;
    public RenderNode renderNode;
    /**
     * Registered only when the save wake lock could not be acquired; it cancels the running save
     * when the screen turns off.
     */
    public BroadcastReceiver screenOffReceiver;
    /**
     * Held while a save runs and released when the save-finished event arrives.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Zero means there is no native context: EventHandler then drops messages and release skips
     * native_release.
     */
    public long m_lNativeContext;
    /**
     * -1 until setAudioNsLevel stores a level; the stored value is kept even when the native call
     * fails.
     */
    public int audioNsLevel;
    public EventHandler eventHandler;
    public CompletionListener completionListener;
    public ErrorListener errorListener;
    /**
     * Shared by every media-info request from native code in buildMediaConfig; release sets it to
     * null.
     */
    public VideoConfiguration mediaInfoConfig;
    public InfoListener infoListener;
    /**
     * Sources of this editor; addDataSource and updateDataSource change this list together with
     * the native side.
     */
    public MediaList dataSources;
    public PreparedListener preparedListener;
    public VideoSizeChangedListener videoSizeListener;

    public EnhanceVideoEditor(Context context) {
        this.width = 640;
        this.height = 360;
        this.backgroundColor = Color.BLACK;
        this.snapshotEnabled = false;
        this.maximumWH = 640;
        this.screenOffReceiver = null;
        this.audioNsLevel = -1;
        this.mediaInfoConfig = new VideoConfiguration();
        this.lock = new Object();
        // The context is checked before the initialized flag, so a null context throws
        // IllegalArgumentException even before initialize has run.
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        } else if (initialized) {
            this.context = context;
            this.dataSources = new MediaList();
            // The render node has to exist before setupNative, which hands it to native_setup.
            this.renderNode = RenderNode.create("Root", true);
            this.setupNative();
            // Filters registered globally before this instance existed reach its native context
            // here.
            this.registerAllNativeFilters();
        } else {
            throw new IllegalStateException("RdVECore not initialized!");
        }
    }

    public static void initialize(Context context, String configValue, String packageSuffix, String configDetail,
            String configExtra) {
        if (context == null) {
            throw new IllegalArgumentException("Context invalid.");
        } else {
            // Package name, package size info and assets all come from the application context, so
            // an Activity passed in is not used beyond this call.
            context = context.getApplicationContext();
            String[] params = new String[]{configValue, configDetail, context.getPackageName() + "-" + packageSuffix,
                    EditorUtils.getFormatPackageSizeInfo(context), configExtra};
            // The flag is cleared first, so if native_init throws it stays false and every later
            // constructor call fails.
            initialized = false;
            native_init(EditorUtils.getDebuggable(), EditorUtils.getFileLogPath(), params, context.getAssets());
            initialized = true;
        }
    }

    public static native int native_checkVideoIsAllKeyFrame(String path);

    /**
     * Fills the int arrays behind the two configuration objects; createMediaObject uses the
     * returned value as the media duration.
     */
    public static native int native_getMediaInfo(String path, int[] videoConfig, int[] audioConfig, String[] extras);

    public static int getMediaInfo(String path, VideoConfiguration videoConfig, AudioConfiguration audioConfig) {
        return getMediaInfo(path, videoConfig, audioConfig, false);
    }

    public static int getMediaInfo(String path, VideoConfiguration videoConfig, AudioConfiguration audioConfig, boolean forceNative) {
        return getMediaInfo(path, videoConfig, audioConfig, null, forceNative);
    }

    /**
     * MediaMetadataRetriever is tried first unless forceNative is set; a -1 from it, or
     * forceNative, switches to native_getMediaInfo. GIF images come through here with forceNative
     * true. Any exception makes the method return 0.
     */
    public static int getMediaInfo(String path, VideoConfiguration videoConfig, AudioConfiguration audioConfig, String[] extras,
            boolean forceNative) {
        try {
            int result;
            if (!forceNative) {
                result = queryMediaInfo(path, videoConfig);
            } else {
                result = -1;
            }

            // Fall back to the native parser when the platform retriever failed or was skipped
            if (result == -1) {
                // Null configs are replaced by local objects so native code has arrays to fill;
                // the caller never sees these objects.
                if (videoConfig == null) {
                    videoConfig = new VideoConfiguration();
                }
                if (audioConfig == null) {
                    audioConfig = new AudioConfiguration();
                }

                // Audio is marked invalid first, so setHasAudio afterwards reflects only what
                // native_getMediaInfo wrote into it.
                audioConfig.setInvalidConfig();
                result = native_getMediaInfo(path, videoConfig.getConfiguration(), audioConfig.getConfiguration(), extras);
                videoConfig.setHasAudio(audioConfig.isValid());
            }

            if (videoConfig != null) {
                videoConfig.calcMaxInputBufferSize(1200000);
            }

            return result;
        } catch (Exception e) {
            // An exception yields 0, which callers then use as a zero duration instead of an error
            // code.
            return 0;
        }
    }

    /**
     * Reads duration, size, rotation and audio presence with {@link MediaMetadataRetriever}.
     * Returns the duration or -1 on failure.
     */
    public static synchronized int queryMediaInfo(String path, VideoConfiguration config) {
        // A missing value makes parseInt throw, which returns -1 and sends getMediaInfo to the
        // native parser. By then config may already be partly filled.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                if (config != null) {
                    // Rotation is read only on API 17 and later; on older devices the config keeps
                    // whatever rotation it already had.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        config.setVideoRotate(Integer.parseInt(
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
                    }

                    // For 90 or 270 degrees the width and height keys are swapped so the stored
                    // size is the displayed one: a 1920x1080 stream rotated by 90 is stored as
                    // 1080x1920.
                    boolean rotated = config.getVideoRotate() % 180 != 0;
                    int videoWidth = Integer.parseInt(retriever.extractMetadata(
                            rotated ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int videoHeight = Integer.parseInt(retriever.extractMetadata(
                            rotated ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH : MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    config.setHasAudio("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)));
                    config.setVideoSize(videoWidth, videoHeight);
                }

                // The duration key is in milliseconds; if it is missing, parseInt throws and the
                // method returns -1.
                return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                return -1;
            } finally {
                // The retriever is released on every path, including the -1 return.
                retriever.release();
            }
        } catch (Throwable thrown) {
            // rethrow passes any Throwable on unchanged and unwrapped; its RuntimeException return
            // type only lets the throw statement compile.
            throw rethrow(thrown);
        }
    }

    public static MediaObject2 createMediaObject(String path) {
        return createMediaObject(null, path);
    }

    public static boolean getSnapshot(String path, Bitmap bitmap, int time, boolean exact) {
        return native_getSnapshot(path, bitmap, time, exact) >= 0;
    }

    public static MediaObject2 createMediaObject(Context context, String path) {
        return createMediaObject(context, path, false);
    }

    /**
     * The kind of object is chosen by substring of the mime type: video, audio, then image; an
     * empty path or any other type gives null.
     */
    public static MediaObject2 createMediaObject(Context context, String path, boolean asAudio) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        MediaObject2 media = null;
        String mimeType = EditorUtils.getMimeType(path);
        if (mimeType.contains("video")) {
            VideoConfiguration videoConfig = new VideoConfiguration();
            int duration = getMediaInfo(path, videoConfig, null);
            // asAudio yields an AudioObject only when the video has an audio track; a silent video
            // still becomes a VideoObject.
            if (asAudio && videoConfig.hasAudio()) {
                media = new AudioObject(path, duration);
            } else {
                media = new VideoObject(path, duration, videoConfig.getVideoWidth(), videoConfig.getVideoHeight(),
                        videoConfig.hasAudio());
            }
        } else if (mimeType.contains("audio")) {
            int duration = getMediaInfo(path, null, null);
            media = new AudioObject(path, duration);
        } else if (mimeType.contains("image")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded here, so no pixel memory is allocated for the image.
            options.inJustDecodeBounds = true;
            InputStream stream = null;
            try {
                stream = openInputStream(context, path);
                BitmapFactory.decodeStream(stream, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }

            // An image whose bounds could not be read, with width or height not positive, leaves
            // media null.
            int outWidth = options.outWidth;
            if (outWidth > 0) {
                int outHeight = options.outHeight;
                if (outHeight > 0) {
                    int angle = 0;
                    ImageObject image = new ImageObject(path, 0, outWidth, outHeight);
                    // Only the three rotation orientations change the angle; flipped, normal or
                    // undefined EXIF values leave it at 0, and an unreadable EXIF block leaves the
                    // angle unset.
                    if (mimeType.contains("jpeg")) {
                        try {
                            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_UNDEFINED);
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                angle = 180;
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                angle = 90;
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                angle = 270;
                            }
                            image.setAngle(angle);
                        } catch (IOException e) {
                        }
                    } else if (mimeType.contains("gif")) {
                        // The native parser is forced for GIFs, and its result becomes the
                        // intrinsic duration.
                        image.setIntrinsicDuration(getMediaInfo(path, null, null, true));
                        image.setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_STATIC);
                    }
                    media = image;
                }
            }
        }

        if (media != null) {
            media.setMime(mimeType);
        }
        return media;
    }

    public static InputStream openInputStream(Context context, String path) throws IOException, FileNotFoundException {
        InputStream stream;
        if (path.startsWith("asset://") && context != null) {
            if (path.startsWith("asset:///")) {
                path = path.replace("asset:///", "");
            } else {
                path = path.replace("asset://", "");
            }

            stream = context.getAssets().open(path);
        } else {
            stream = new FileInputStream(path);
        }

        return stream;
    }

    public static boolean checkVideoIsAllKeyFrame(String path) {
        // Native code reports an all-key-frame video as 1; any other value, including errors,
        // gives false.
        return native_checkVideoIsAllKeyFrame(path) == 1;
    }

    public static List<MediaObject2> createDataSources() {
        return new MediaList();
    }

    public static void sortDataSources(List<MediaObject2> list) {
        // Only MediaList instances are sorted, by ascending sort weight; other lists and lists of
        // zero or one element are left untouched.
        if (list.size() > 1 && list instanceof MediaList) {
            Collections.sort(list, (MediaList) list);
        }
    }

    /**
     * File filters come first, then object filters, each group in ascending id order because
     * SparseArray keeps its keys sorted.
     */
    public static List<CustomFilter> getAllRegistedCustomFilters() {
        ArrayList<CustomFilter> filters = new ArrayList<>();

        int index;
        for (index = 0; index < fileFilters.size(); ++index) {
            filters.add(fileFilters.valueAt(index));
        }

        for (index = 0; index < customFilters.size(); ++index) {
            filters.add(customFilters.valueAt(index));
        }

        return filters;
    }

    @Deprecated
    public static float getMediaObjectOutSize(List<MediaObject2> list, float aspectRatio, OutputSize size) {
        // Legacy entry point with a maximum side of 640, 16-pixel width alignment and balanced
        // square output.
        return getMediaObjectOutSize(list, aspectRatio, 640, size, true, true);
    }

    @Deprecated
    public static float getMediaObjectOutSize(List<MediaObject2> list, float aspectRatio, int maxSize, OutputSize size,
            boolean align16, boolean balanceSquare) {
        ArrayList<AspectRatioSource> sources = new ArrayList<>();

        try {
            // Only videos, groups and plain images take part in the output size
            for (MediaObject2 media : list) {
                // SEO and CustomDrawM are skipped even though they are ImageObjects; audio and
                // other media are skipped as well.
                if (!(media instanceof VideoObject) && !(media instanceof MGroup)
                        && (!(media instanceof ImageObject) || media instanceof SEO || media instanceof CustomDrawM)) {
                    continue;
                }
                sources.add((AspectRatioSource) media);
            }
            return getMediaObjectOutSize(sources, size, aspectRatio, maxSize, align16, balanceSquare);
        } finally {
            sources.clear();
        }
    }

    /**
     * Returns the output aspect ratio and writes the frame size into size when it is not null. A
     * positive aspectRatio is used directly; otherwise the ratio comes from the sources, and a
     * null or empty list falls back to 16:9. Example with maxSize 640 and align16 for a 16:9
     * source: the width is 640, the height (int)(640/1.7777778) = 359 aligned to 2 = 360.
     */
    public static float getMediaObjectOutSize(List<AspectRatioSource> list, OutputSize size, float aspectRatio,
            int maxSize, boolean align16, boolean balanceSquare) {
        EnhanceVideoEditor.AspectAccumulator accumulator = new EnhanceVideoEditor.AspectAccumulator();
        if (aspectRatio <= 0.0F && list != null && list.size() > 0) {
            Iterator<AspectRatioSource> iterator = list.iterator();
            // Iteration stops at the first source that mixes orientations, and accumulateAspect
            // has then set the ratio to 1.
            while (iterator.hasNext() && accumulateAspect(iterator.next(), accumulator, aspectRatio)) {
            }

            // Mixed aspect ratios fall back to 16:9 or 9:16
            if (!accumulator.sameAspectRatio && accumulator.mediaCount > 1) {
                float outAspectRatio = accumulator.outAspectRatio;
                // A ratio of 1 here means mixed orientations and stays square; for example a
                // landscape clip followed by a portrait clip gives square output.
                if (outAspectRatio != 1.0F) {
                    if (outAspectRatio > 1.0F) {
                        accumulator.outAspectRatio = 1.7777778F;
                    } else {
                        accumulator.outAspectRatio = 0.5625F;
                    }
                }
            }
        } else {
            accumulator.outAspectRatio = !(aspectRatio > 0.0F) ? 1.7777778F : aspectRatio;
        }

        float outAspectRatio = accumulator.outAspectRatio;
        int alignment = 16;
        int outWidth;
        int outHeight;
        if (outAspectRatio >= 1.0F) {
            if (outAspectRatio == 1.0F) {
                if (balanceSquare) {
                    // Square output with the same area as a 16:9 frame of the maximum size
                    outWidth = alignUp((int) Math.floor(Math.pow(maxSize * alignUp((int) (maxSize / 1.7777778F), 2), 0.5)),
                            !align16 ? 2 : alignment);
                } else {
                    outWidth = alignUp(maxSize, !align16 ? 2 : alignment);
                }

                outHeight = outWidth;
            } else {
                outWidth = alignUp(maxSize, !align16 ? 2 : alignment);
                // The height is only aligned to 2 whatever align16 says; align16 affects the width
                // alone.
                outHeight = alignUp((int) (outWidth / accumulator.outAspectRatio), 2);
            }
        } else {
            if (outAspectRatio <= 0.0F) {
                // A non-positive ratio from the sources becomes 16:9, yet the frame is still laid
                // out with height maxSize: for maxSize 640 with align16 the width is
                // (int)(640*1.7777778) = 1137, aligned up to 1152.
                accumulator.outAspectRatio = 1.7777778F;
            }
            outHeight = alignUp(maxSize, 2);
            // Example for 9:16 with maxSize 640: the width is 360, aligned to 16 gives 368, so the
            // frame is 368x640; without align16 it is 360x640.
            outWidth = alignUp((int) (outHeight * accumulator.outAspectRatio), !align16 ? 2 : alignment);
        }

        if (size != null) {
            size.width = outWidth;
            size.height = outHeight;
        }

        return accumulator.outAspectRatio;
    }

    /**
     * Folds one media's display aspect ratio into the accumulator.
     * Returns false once landscape and portrait (or square) media are mixed.
     */
    public static boolean accumulateAspect(AspectRatioSource source, EnhanceVideoEditor.AspectAccumulator accumulator,
            float aspectRatio) {
        ++accumulator.mediaCount;
        // A ratio of 0 marks an empty accumulator, so the first source simply sets it.
        if (accumulator.outAspectRatio == 0.0F) {
            accumulator.outAspectRatio = source.getDisAspectRatio(aspectRatio);
        } else {
            // A square on either side counts as mixing, so a square next to anything, even another
            // square, forces the ratio to 1.
            if (accumulator.outAspectRatio == 1.0F || source.getDisAspectRatio(aspectRatio) == 1.0F
                    || accumulator.outAspectRatio > 1.0F && source.getDisAspectRatio(aspectRatio) < 1.0F
                    || accumulator.outAspectRatio < 1.0F && source.getDisAspectRatio(aspectRatio) > 1.0F) {
                accumulator.outAspectRatio = 1.0F;
                accumulator.sameAspectRatio = false;
                return false;
            }

            // outAspectRatio keeps the first source's value; sameAspectRatio tells only whether
            // the latest source matches it, so sources 4:3, 16:9, 4:3 end with a match and keep
            // 4:3.
            accumulator.sameAspectRatio = accumulator.outAspectRatio == source.getDisAspectRatio(aspectRatio);
        }

        return true;
    }

    public static native void native_init(boolean debuggable, String logPath, String[] params, Object assetManager);

    private native int native_save(String path, String secondaryPath, double availableMb);

    private native void native_setRenderer(SurfaceRenderer renderer);

    /**
     * Either array may be null when only the other part is set, as prepare and prepareAsync do.
     */
    private native int native_setSaveParam(int[] videoConfig, int[] audioConfig, double aspectRatio, int saveMode);

    /**
     * Modes as used here: 0 or 4 switch snapshots on, 1 captures the frame at position into
     * bitmap, 2 switches them off.
     */
    private native int native_getSnapshot(int mode, int position, Bitmap bitmap);

    public static native int native_getSnapshot(String path, Bitmap bitmap, int time, boolean exact);

    private native int native_updateDataSource(MediaObject2 oldMedia, MediaObject2 newMedia, MediaObject2 reference, boolean after,
            boolean refresh);

    /**
     * postEventFromNative expects its editorRef argument to be a WeakReference to an editor, which
     * is what setupNative passes here.
     */
    private native void native_setup(Object weakThis, Object renderNode);

    private native void native_finalize();

    private native int native_cancelSave();

    private native int native_setAudioNsLevel(int level);

    private native int native_customFilter(int action, byte[] data);

    private native int native_getSavingProgress();

    private native int native_getCurrentPosition();

    private native int native_getDuration();

    private native boolean native_isPlaying();

    private native int native_setAutoRepeat(boolean autoRepeat);

    private native int native_refresh();

    private native void native_pause();

    private native int native_addAudioSource(MediaObject2 media, boolean clear);

    private native int native_addDataSource(MediaObject2 media);

    /**
     * flags bit 1 means a video configuration was applied, bit 2 means snapshot extended mode.
     */
    private native int native_prepare(int width, int height, int renderMode, int flags);

    private native void native_prepareAsync(int width, int height, int frameRate, int swDecoderSize, boolean autoRepeat);

    private native void native_start();

    private native void native_stop();

    private native void native_release();

    private native void native_reset();

    private native void native_seekTo(int position, int mode);

    public boolean refresh() {
        return this.native_refresh() >= 0;
    }

    public Context getContext() {
        return this.context;
    }

    public void setDisplay(SurfaceRenderer renderer) {
        if (renderer != null) {
            // The new renderer has its first-frame state reset before native code switches to it;
            // null is passed through.
            renderer.resetFirstFrame();
        }

        this.native_setRenderer(renderer);
    }

    public int getMaximumWH() {
        return this.maximumWH;
    }

    public void setMaximumWH(int maximumWH) {
        // Values below 112 are raised, so setMaximumWH(50) stores 112.
        this.maximumWH = Math.max(maximumWH, 112);
    }

    @Override
    public boolean addDataSource(MediaObject2 media) {
        boolean added = false;
        if (media == null) {
            LogUtils.w("RDVECore", "Data source invlid");
            return false;
        } else if (media instanceof VisualM && ((VisualM) media).getParentGroup() != null) {
            LogUtils.w("RDVECore", "Add Group child source id:" + media.getId());
            return false;
        } else if (this.dataSources.getById(media.getId()) != null) {
            LogUtils.w("RDVECore", "Duplicate addDataSource id:" + media.getId());
            return false;
        } else {
            if (this.dataSources.add(media) && this.native_addDataSource(media) >= 0) {
                added = true;
            }

            return added;
        }
    }

    @Override
    public boolean addAudioSource(AudioObject audio, boolean clear) {
        // Audio sources go only to native code and are not kept in dataSources.
        return this.native_addAudioSource(audio, clear) >= 0;
    }

    /**
     * Replaces oldMedia with newMedia in both the Java list and native code. newMedia is appended
     * to dataSources without an anchor whether native code succeeds, fails or throws; a null
     * newMedia is simply not added, which turns the call into a removal on the Java side.
     */
    public boolean updateDataSource(MediaObject2 oldMedia, MediaObject2 newMedia, MediaObject2 reference, boolean after, boolean refresh) {
        boolean updated = true;
        this.dataSources.remove(oldMedia);
        // The new media is fitted to the current output size before native code sees it.
        if (newMedia != null && newMedia instanceof OutputRectangleAware) {
            ((OutputRectangleAware) newMedia).applyOutputRectangle(this.width, this.height, this);
        }

        int result;
        try {
            result = this.native_updateDataSource(oldMedia, newMedia, reference, after, refresh);
            if (result < 0) {
                LogUtils.e("RDVECore", "Update source failed,result: " + result);
            }
        } catch (Throwable e) {
            // On a throw newMedia is still added, matching the success path, and oldMedia is
            // already gone.
            this.dataSources.add(newMedia);
            throw e;
        }

        if (result < 0) {
            updated = false;
        }

        this.dataSources.add(newMedia);
        return updated;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public MediaObject2 getMediaObjectById(int id) {
        return this.dataSources.getById(id);
    }

    public boolean isSnapshotExMode() {
        return this.snapshotExMode;
    }

    public EnhanceVideoEditor setSnapshotExMode(boolean snapshotExMode) {
        this.snapshotExMode = snapshotExMode;
        return this;
    }

    /**
     * The sample rate falls back to 44100 and the frames per buffer to 192 when a property is
     * missing or not a number; the channel count is fixed at 1. Without an AudioManager the config
     * is returned with its defaults.
     */
    private AudioConfiguration createAudioConfig() {
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        AudioConfiguration audioConfig = new AudioConfiguration();
        if (audioManager != null) {
            int sampleRate = 44100;
            try {
                sampleRate = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
            } catch (Exception e) {
            }

            int framesPerBuffer = 192;
            try {
                framesPerBuffer = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
            } catch (Exception e) {
            }

            audioConfig.setFrameSizePerBuffer(framesPerBuffer);
            audioConfig.setInSamplerate(sampleRate);
            audioConfig.setNumChannels(1);
        }

        return audioConfig;
    }

    public boolean prepare() {
        return this.prepare(this.createAudioConfig());
    }

    public boolean prepare(AudioConfiguration audioConfig) {
        // Only the audio part is sent, and width and height are not recomputed, so this prepares
        // at whatever size the last updateOutputSize left, 640x360 for a new editor.
        this.native_setSaveParam(null, audioConfig.getConfiguration(), this.outSize,
                EnhanceVideoEditor.SaveMode.SAVE_MODE_NORMAL.ordinal());
        return this.native_prepare(this.width, this.height, EnhancePlaybackView.getRenderMode(), 0) >= 0;
    }

    @Deprecated
    public boolean prepare(boolean applyVideoConfig) {
        return this.prepare(applyVideoConfig, 0.0F, false, false, false, Color.BLACK);
    }

    public boolean prepare(boolean applyVideoConfig, float aspectRatio) {
        return this.prepare(applyVideoConfig, aspectRatio, false, false, false, Color.BLACK);
    }

    /**
     * The output size is always recomputed first. With applyVideoConfig a fresh VideoConfiguration
     * carrying the decoder choice and background color is sent and flag bit 1 set; without it the
     * flags stay 0 and hwDecoder and bgColor are ignored.
     */
    public boolean prepare(boolean applyVideoConfig, float aspectRatio, boolean hwDecoder, boolean align16,
            boolean balanceSquare, int bgColor) {
        int flags = applyVideoConfig ? 1 : 0;
        this.updateOutputSize(aspectRatio, align16, balanceSquare);
        if (flags != 0) {
            VideoConfiguration videoConfig = new VideoConfiguration();
            videoConfig.enableHWDecoder(hwDecoder);
            videoConfig.setBackgroundColor(bgColor);
            this.native_setSaveParam(videoConfig.getConfiguration(), null, this.outSize,
                    EnhanceVideoEditor.SaveMode.SAVE_MODE_NORMAL.ordinal());
            if (this.snapshotExMode) {
                flags |= 2;
            }
        }

        return this.native_prepare(this.width, this.height, EnhancePlaybackView.getRenderMode(), flags) >= 0;
    }

    public void prepareAsync(boolean autoRepeat, float aspectRatio, int frameRate, int swDecoderSize,
            boolean applyAudioConfig, boolean balanceSquare) {
        // Widths here are only aligned to 2, since align16 is always false for asynchronous
        // preparation.
        this.updateOutputSize(aspectRatio, false, balanceSquare);
        if (applyAudioConfig) {
            this.native_setSaveParam(null, this.createAudioConfig().getConfiguration(), this.outSize,
                    EnhanceVideoEditor.SaveMode.SAVE_MODE_NORMAL.ordinal());
        }

        this.native_prepareAsync(this.width, this.height, frameRate, swDecoderSize, autoRepeat);
    }

    /**
     * Computes outSize, width and height from dataSources and maximumWH, then lets each
     * OutputRectangleAware source adapt to the new frame. The prepare methods rely on it running
     * before they pass width and height to native code.
     */
    private void updateOutputSize(float aspectRatio, boolean align16, boolean balanceSquare) {
        EnhanceVideoEditor.OutputSize size = new EnhanceVideoEditor.OutputSize(0, 0);
        this.outSize = getMediaObjectOutSize(this.dataSources, aspectRatio, this.getMaximumWH(), size, align16,
                balanceSquare);
        this.width = size.width;
        this.height = size.height;

        for (int index = 0; index < this.dataSources.size(); ++index) {
            if (this.dataSources.get(index) instanceof OutputRectangleAware) {
                ((OutputRectangleAware) this.dataSources.get(index)).applyOutputRectangle(this.width, this.height, this);
            }
        }

    }

    public boolean setAutoRepeat(boolean autoRepeat) {
        return this.native_setAutoRepeat(autoRepeat) >= 0;
    }

    @Override
    public void reset() {
        // Snapshot mode is switched off only when it was on, and the Java list is emptied before
        // the native reset.
        if (this.snapshotEnabled) {
            this.resetSnapshot();
        }

        MediaList list = this.dataSources;
        if (list != null) {
            list.clear();
        }

        this.native_reset();
    }

    @Override
    public void start() {
        this.native_start();
    }

    @Override
    public void pause() {
        this.native_pause();
    }

    public void stop() {
        this.native_stop();
    }

    public void seekTo(int position) {
        this.seekTo(position, 0);
    }

    public void seekTo(int position, int mode) {
        // The position is clamped to the range 0 to the duration: 9000 on a 5000 timeline seeks to
        // 5000 and -10 seeks to 0; a negative duration makes every seek go to 0.
        position = Math.max(Math.min(position, this.getDuration()), 0);
        this.native_seekTo(position, mode);
    }

    public boolean setFilterType(int filterType) {
        return this.setFilterType(filterType, null);
    }

    /**
     * Negative types return false. Otherwise each VisualM in dataSources gets the type and
     * parameters, other media are skipped, and true is returned even when no source is visual;
     * native code is not called here.
     */
    public boolean setFilterType(int filterType, VisualM.FilterParameters parameters) {
        if (filterType >= 0) {
            for (int index = 0; index < this.dataSources.size(); ++index) {
                MediaObject2 media = this.dataSources.get(index);
                if (media instanceof VisualM) {
                    VisualM visual = (VisualM) media;
                    visual.setFilterType(filterType, parameters);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void finalize() throws Throwable {
        try {
            this.reset();
            this.release();
        } finally {
            super.finalize();
        }

    }

    /**
     * unregisterScreenOffReceiver needs the context, so it runs before context is set to null.
     * Removing the handler's messages stops queued events from reaching listeners, and
     * native_release runs only while a native handle exists.
     */
    public void release() {
        this.dataSources.clear();
        RenderNode renderNode = this.renderNode;
        if (renderNode != null) {
            renderNode.destroy();
        }

        this.unregisterScreenOffReceiver();
        this.completionListener = null;
        this.errorListener = null;
        this.infoListener = null;
        this.preparedListener = null;
        this.saveListener = null;
        this.videoSizeListener = null;
        this.context = null;
        Handler eventHandler = this.eventHandler;
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
            this.eventHandler = null;
        }

        this.mediaInfoConfig = null;
        if (this.m_lNativeContext != 0L) {
            this.native_release();
        }

        this.recycleDecodedBitmap();
        this.decodeOptions = null;
        this.paddingRect = null;
        this.boundsRect = null;
    }

    /**
     * A failure to unregister is ignored and the field is cleared in every case, so a second call
     * does nothing.
     */
    private void unregisterScreenOffReceiver() {
        if (this.screenOffReceiver != null) {
            try {
                this.getContext().unregisterReceiver(this.screenOffReceiver);
            } catch (Exception e) {
            } finally {
                this.screenOffReceiver = null;
            }

        }
    }

    public int getCurrentPostion() {
        return this.native_getCurrentPosition();
    }

    public int getDuration() {
        return this.native_getDuration();
    }

    public boolean isPlaying() {
        return this.native_isPlaying();
    }

    public int fastSave(String path, SaveListener listener) {
        // No configs and ratio 0, so saveInternal creates an empty VideoConfiguration and takes
        // the ratio from the sources.
        return this.saveInternal(path, null, null, listener, 0.0F,
                EnhanceVideoEditor.SaveMode.SAVE_MODE_FASTJOIN, null);
    }

    public int save(String path, VideoConfiguration videoConfig, AudioConfiguration audioConfig, boolean balanceSquare,
            SaveListener listener) {
        return this.save(path, null, videoConfig, audioConfig, balanceSquare, listener);
    }

    public int save(String path, String secondaryPath, VideoConfiguration videoConfig, AudioConfiguration audioConfig,
            boolean balanceSquare, SaveListener listener) {
        // The -1 ratio below tells saveInternal to use the width-to-height ratio of this config.
        if (videoConfig == null) {
            videoConfig = new VideoConfiguration();
        }

        return this.saveInternal(path, videoConfig, audioConfig, listener, -1.0F, videoConfig.HWEncoderEnabled(),
                balanceSquare, EnhanceVideoEditor.SaveMode.SAVE_MODE_NORMAL, secondaryPath);
    }

    @Deprecated
    public int save(String path, VideoConfiguration videoConfig, AudioConfiguration audioConfig, SaveListener listener,
            float aspectRatio) {
        return this.saveInternal(path, videoConfig, audioConfig, listener, aspectRatio,
                EnhanceVideoEditor.SaveMode.SAVE_MODE_NORMAL, null);
    }

    @Deprecated
    public int save(String path, VideoConfiguration videoConfig, AudioConfiguration audioConfig, SaveListener listener,
            float aspectRatio, boolean hwEncoder) {
        return this.saveInternal(path, videoConfig, audioConfig, listener, aspectRatio, hwEncoder, true,
                EnhanceVideoEditor.SaveMode.SAVE_MODE_NORMAL, null);
    }

    public int convert(String path, VideoConfiguration videoConfig, AudioConfiguration audioConfig, SaveListener listener) {
        // Conversion sizes the output from the sources, since the ratio is 0.
        return this.saveInternal(path, videoConfig, audioConfig, listener, 0.0F,
                EnhanceVideoEditor.SaveMode.SAVE_MODE_CONVERT, null);
    }

    public int fastReverseSave(String path, SaveListener listener) {
        return this.saveInternal(path, null, null, listener, 0.0F,
                EnhanceVideoEditor.SaveMode.SAVE_MODE_FAST_REVERSE, null);
    }

    public int reverseSave(String path, VideoConfiguration videoConfig, AudioConfiguration audioConfig, SaveListener listener,
            float aspectRatio) {
        return this.reverseSave(path, null, videoConfig, audioConfig, listener, aspectRatio);
    }

    public int reverseSave(String path, String secondaryPath, VideoConfiguration videoConfig, AudioConfiguration audioConfig,
            SaveListener listener, float aspectRatio) {
        return this.saveInternal(path, videoConfig, audioConfig, listener, aspectRatio,
                EnhanceVideoEditor.SaveMode.SAVE_MODE_REVERSE, secondaryPath);
    }

    private int saveInternal(String path, VideoConfiguration videoConfig, AudioConfiguration audioConfig, SaveListener listener,
            float aspectRatio, EnhanceVideoEditor.SaveMode mode, String secondaryPath) {
        if (videoConfig == null) {
            videoConfig = new VideoConfiguration();
        }

        return this.saveInternal(path, videoConfig, audioConfig, listener, aspectRatio, videoConfig.HWEncoderEnabled(),
                true, mode, secondaryPath);
    }

    /**
     * Order: size the output, write that size into the config, hand the save parameters to native
     * code, guard the CPU, then start the save. A setSaveParam result of zero or less is returned
     * at once, without setting the listener or a wake lock.
     */
    private int saveInternal(String path, VideoConfiguration videoConfig, AudioConfiguration audioConfig, SaveListener listener,
            float aspectRatio, boolean hwEncoder, boolean balanceSquare, EnhanceVideoEditor.SaveMode mode,
            String secondaryPath) {
        if (videoConfig == null) {
            videoConfig = new VideoConfiguration();
        }

        // The config's longest side becomes maximumWH, at least 112.
        this.setMaximumWH(Math.max(videoConfig.getVideoWidth(), videoConfig.getVideoHeight()));
        // A square config turns off balanced square sizing, so a 720x720 request stays 720 wide
        // instead of shrinking to a 16:9-sized area.
        boolean square = videoConfig.getVideoWidth() == videoConfig.getVideoHeight() ? false : balanceSquare;
        // -1 replaces the requested ratio with width over height from the config, so a 1280x720
        // config gives 1.7777778 and a 1280x720 frame. hwEncoder is passed as align16, which gives
        // 16-aligned widths when hardware encoding is used.
        this.updateOutputSize(aspectRatio == -1.0F
                ? (float) videoConfig.getVideoWidth() / videoConfig.getVideoHeight() : aspectRatio, hwEncoder, square);
        // The config gets the computed size, which can differ from the requested one because of
        // alignment.
        videoConfig.setVideoSize(this.width, this.height);
        int[] audioConfiguration = audioConfig != null ? audioConfig.getConfiguration() : null;
        if (mode == EnhanceVideoEditor.SaveMode.SAVE_MODE_REVERSE) {
            videoConfig.calcMaxInputBufferSize(1200000);
        }

        int result = this.native_setSaveParam(videoConfig.getConfiguration(), audioConfiguration, this.outSize,
                mode.ordinal());
        if (result <= 0) {
            return result;
        }

        // The listener is stored only after native code accepted the parameters.
        this.saveListener = listener;
        // A partial wake lock keeps the CPU running while the screen is off.
        this.wakeLock = ((PowerManager) this.getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "rdve:VideoEditorSave");
        try {
            this.wakeLock.acquire();
        } catch (Exception e) {
            // Without a wake lock, cancel the save when the screen turns off
            this.wakeLock = null;
            if (this.screenOffReceiver == null) {
                this.screenOffReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        EnhanceVideoEditor.this.cancelSave();
                    }
                };
            }
            this.getContext().registerReceiver(this.screenOffReceiver,
                    new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }

        // The free space in megabytes on the destination volume goes to native code with the
        // paths.
        return this.native_save(path, secondaryPath, this.availableDiskMb(path));
    }

    /** Free space in megabytes on the volume that holds the given path, minus four blocks. */
    private double availableDiskMb(String path) {
        File file = new File(path);
        if (!file.exists() || file.isFile()) {
            file = file.getParentFile();
        }

        File directory = file;
        if (!file.exists()) {
            directory = Environment.getExternalStorageDirectory();
        }

        StatFs statFs = new StatFs(directory.getAbsolutePath());

        long blockSize;
        long availableBlocks;
        // The long variants exist from API 18; older devices use the int getters.
        if (EditorUtils.hasJellyBeanMR2()) {
            blockSize = statFs.getBlockSizeLong();
        } else {
            blockSize = statFs.getBlockSize();
        }

        if (EditorUtils.hasJellyBeanMR2()) {
            availableBlocks = statFs.getAvailableBlocksLong();
        } else {
            availableBlocks = statFs.getAvailableBlocks();
        }

        // With fewer than four free blocks the result is negative.
        double blocks = availableBlocks - 4L;
        double size = blockSize;
        return blocks * size / 1024.0D / 1024.0D;
    }

    public boolean cancelSave() {
        return this.native_cancelSave() >= 0;
    }

    /**
     * The first call switches native code into snapshot mode, 4 when extendedMode is set and 0
     * otherwise; if that fails nothing is captured. The bitmap is cleared to black before the
     * frame at position is drawn, so a failed capture leaves it black.
     */
    public boolean getSnapshot(int position, Bitmap bitmap, boolean extendedMode) {
        boolean captured = false;
        int mode = extendedMode ? 4 : 0;
        if (!this.snapshotEnabled && this.native_getSnapshot(mode, 0, null) >= 0) {
            this.snapshotEnabled = true;
        }

        if (this.snapshotEnabled) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            // Detaches the canvas so it no longer refers to the bitmap native code is about to
            // fill.
            canvas.setBitmap(null);
            if (this.native_getSnapshot(1, position, bitmap) >= 0) {
                captured = true;
            }
        }

        return captured;
    }

    public boolean getSnapshot(int position, Bitmap bitmap) {
        return this.getSnapshot(position, bitmap, true);
    }

    public boolean resetSnapshot() {
        boolean reset = false;
        // The flag stays set when native code refuses the reset.
        if (this.native_getSnapshot(2, 0, null) >= 0) {
            this.snapshotEnabled = false;
            reset = true;
        }

        return reset;
    }

    public static CustomFilter createCustomFilter() {
        return new ShaderEffect();
    }

    /** Registers a filter file; ids of file filters start at 256. */
    public static int registerCustomFilterGlobal(Context context, String path) {
        InputStream stream = null;
        try {
            if (TextUtils.isEmpty(path)) {
                return -1;
            }

            if (path.startsWith("asset://") && context != null) {
                String assetPath;
                if (path.startsWith("asset:///")) {
                    assetPath = path.replace("asset:///", "");
                } else {
                    assetPath = path.replace("asset://", "");
                }

                stream = context.getAssets().open(assetPath);
            } else {
                stream = new FileInputStream(path);
            }

            // available() is the only size check; a stream that reports 0 bytes is refused.
            if (stream.available() <= 0 || fileFilters.size() >= 256) {
                return -1;
            }

            // The lowest id no registered file filter holds.
            int id = VisualM.CUSTOM_ACV_FILTER_ID_START;
            while (fileFilters.get(id) != null) {
                id++;
            }
            ShaderEffect filter = new ShaderEffect();
            filter.setId(id);
            filter.setExtra(1, path);
            fileFilters.put(id, filter);
            return id;
        } catch (IOException e) {
            return -1;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Registers a filter object; ids of such filters start at 512. */
    public static int registerCustomFilterGlobal(CustomFilter customFilter) {
        if (customFilter instanceof ShaderEffect) {
            ShaderEffect filter = (ShaderEffect) customFilter;
            if (filter.getId() == -1) {
                // The lowest id no registered object filter holds.
                int id = VisualM.FILTER_TYPE_CUSTOM_START;
                while (customFilters.get(id) != null) {
                    id++;
                }
                filter.setId(id);
                customFilters.put(filter.getId(), filter);
                return filter.getId();
            } else {
                return filter.getId();
            }
        } else {
            return -1;
        }
    }

    /**
     * Object filters are searched first, then file filters. The id is reset to -1 so the same
     * object can be registered again; native contexts that already received the filter are not
     * contacted here.
     */
    public static boolean unregisterCustomFilterGlobal(int id) {
        CustomFilter filter = customFilters.get(id);
        if (filter != null) {
            ((ShaderEffect) filter).setId(-1);
            customFilters.remove(id);
            return true;
        } else {
            filter = fileFilters.get(id);
            if (filter != null) {
                fileFilters.remove(id);
                ((ShaderEffect) filter).setId(-1);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The filters keep their ids, so passing one of them to registerCustomFilterGlobal afterwards
     * returns its old id without adding it to the registry again.
     */
    public static boolean unregisterAllGlobalCustomFilters() {
        fileFilters.clear();
        customFilters.clear();
        return true;
    }

    /**
     * Action 0 hands native code the marshalled filter data. An exception stops the remaining
     * registrations and is only logged.
     */
    private void registerAllNativeFilters() {
        try {
            int index;
            for (index = 0; index < fileFilters.size(); ++index) {
                this.native_customFilter(0, fileFilters.valueAt(index).marshall());
            }

            for (index = 0; index < customFilters.size(); ++index) {
                this.native_customFilter(0, customFilters.valueAt(index).marshall());
            }
        } catch (Exception e) {
            LogUtils.w("RDVECore", "Register custom filter failed." + e.getMessage());
        }

    }

    @Override
    public int registerCustomFilter(CustomFilter filter) {
        int result = registerCustomFilterGlobal(filter);
        if (result != -1) {
            result = this.native_customFilter(0, filter.marshall());
            if (result >= 0) {
                return filter.getId();
            } else {
                return result;
            }
        } else {
            return -1;
        }
    }

    @Override
    public boolean setAudioNsLevel(int level) {
        this.audioNsLevel = level;
        // The result of native_setAudioNsLevel does not affect the stored level.
        return this.native_setAudioNsLevel(level) >= 0;
    }

    @Override
    public int getAudioNsLevel() {
        return this.audioNsLevel;
    }

    /**
     * Events are delivered on the looper of the constructing thread, or on the main looper when
     * that thread has none.
     */
    private void setupNative() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            this.eventHandler = new EnhanceVideoEditor.EventHandler(this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                this.eventHandler = new EnhanceVideoEditor.EventHandler(this, looper);
            } else {
                this.eventHandler = null;
            }
        }

        // Native code gets only a weak reference, so it does not keep the editor from being
        // collected.
        this.native_setup(new WeakReference<>(this), this.renderNode);
    }

    /**
     * what codes: 0 ignored, 1 prepared, 2 completed, 5 video size with arg1 by arg2, 100 error,
     * 200 save progress or info; anything else is logged.
     */
    private void dispatchMessage(Message message) {
        Handler target = message.getTarget();
        int what = message.what;
        if (what == 0) {
            return;
        }

        if (what == 1) {
            PreparedListener preparedListener = this.preparedListener;
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
            return;
        }

        if (what == 2) {
            CompletionListener completionListener = this.completionListener;
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
            return;
        }

        if (what == 5) {
            VideoSizeChangedListener videoSizeListener = this.videoSizeListener;
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(this, message.arg1, message.arg2);
            }
            return;
        }

        // Errors are logged even when no listener is set.
        if (what == 100) {
            LogUtils.e("RDVECore", "Error (" + message.arg1 + "," + message.arg2 + ")");
            ErrorListener errorListener = this.errorListener;
            if (errorListener != null) {
                errorListener.onError(this, message.arg1, message.arg2);
            }
            return;
        }

        if (what == 200) {
            int saveEvent = message.arg1;
            // 101: save started, 102: save finished, 103: progress poll
            if (saveEvent >= 101 && saveEvent <= 103) {
                // On finish the wake lock is released if held; otherwise the screen-off receiver,
                // if one was registered, is removed.
                if (saveEvent == 102) {
                    PowerManager.WakeLock wakeLock = this.wakeLock;
                    if (wakeLock != null) {
                        wakeLock.release();
                        this.wakeLock = null;
                    } else {
                        this.unregisterScreenOffReceiver();
                    }
                }

                SaveListener saveListener = this.saveListener;
                if (saveListener != null) {
                    // Start and progress messages each schedule another poll 100 ms later; the
                    // finish message removes every pending what=200 message, so polling stops.
                    // Progress is capped at 1000 of 1000. Without a save listener no polling is
                    // scheduled.
                    switch (message.arg1) {
                        case 101:
                            saveListener.onSaveStart(this);
                            break;
                        case 102:
                            saveListener.onSavePost(this, message.arg2);
                            target.removeMessages(200);
                            return;
                        case 103:
                            saveListener.onSaving(this, Math.min(this.native_getSavingProgress(), 1000), 1000);
                            break;
                        default:
                            return;
                    }

                    target.sendMessageDelayed(target.obtainMessage(200, 103, 0), 100L);
                }
                return;
            }

            // arg1 values outside 101 to 103, such as the MEDIA_INFO codes, go to the InfoListener
            // with arg2 and obj.
            InfoListener infoListener = this.infoListener;
            if (infoListener != null) {
                infoListener.onInfo(this, message.arg1, message.arg2, message.obj);
            }
            return;
        }

        LogUtils.e("RDVECore", "Unknown message type " + message.what);
    }

    public void setOnPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnInfoListener(InfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnVideoSizeChangedListener(VideoSizeChangedListener listener) {
        this.videoSizeListener = listener;
    }

    /**
     * Called from native code. 300/301 decode an image or its bounds, 400 reads media info,
     * 500-598 drive custom drawing, 600 looks up a particle effect; anything else goes to the handler.
     */
    public static Object postEventFromNative(Object editorRef, int what, int arg1, int arg2, Object obj) {
        // Once the editor has been collected the event is dropped and native code gets null.
        EnhanceVideoEditor editor = (EnhanceVideoEditor) ((WeakReference) editorRef).get();
        if (editor == null) {
            return null;
        }

        // Decode failures of any kind return null to native code instead of throwing back across
        // JNI.
        if (what >= 300 && what <= 301) {
            try {
                return what == 300 ? editor.decodeScaledBitmap(arg1, arg2, (String) obj)
                        : editor.loadImageBounds((String) obj, arg1, arg2);
            } catch (Exception e) {
                return null;
            }
        }

        if (400 == what) {
            return editor.buildMediaConfig((String) obj);
        }

        // Drawing runs on the calling thread and returns null; event 500 draws at the offset set
        // by the most recent 501, and other codes in this range are ignored.
        if (what >= 500 && what < 599) {
            if (what == 501) {
                editor.setDrawOffset(arg1, arg2);
            } else if (what == 500) {
                editor.drawCustomMedia(arg1, arg2);
            }
        } else {
            if (what == 600) {
                return editor.getParticleEffect(arg1);
            }

            // Queued events are handled later on the handler's looper; without a handler they are
            // dropped.
            Handler eventHandler = editor.eventHandler;
            if (eventHandler != null) {
                Message message = eventHandler.obtainMessage(what, arg1, arg2, obj);
                eventHandler.sendMessage(message);
            }
        }

        return null;
    }

    /**
     * Decode objects are created once and reused by every later decode request.
     */
    private void initDecodeBuffers() {
        if (this.decodeOptions == null) {
            this.decodeOptions = new BitmapFactory.Options();
        }

        if (this.boundsRect == null) {
            this.boundsRect = new Rect();
        }

        if (this.paddingRect == null) {
            this.paddingRect = new Rect();
        }

    }

    /** Returns the scaled size as left/top and the original size as right/bottom. */
    private synchronized Rect loadImageBounds(String path, int targetWidth, int targetHeight) {
        InputStream stream = null;
        try {
            this.initDecodeBuffers();
            stream = openInputStream(this.getContext(), path);
            this.decodeOptions.inSampleSize = 0;
            this.decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, this.decodeOptions);
            if (this.decodeOptions.outWidth <= 0 || this.decodeOptions.outHeight <= 0) {
                return null;
            }

            // Non-positive targets fall back to the current output size.
            if (targetWidth <= 0 || targetHeight <= 0) {
                targetWidth = this.width;
                targetHeight = this.height;
            }

            int sampleSize = EditorUtils.calculateInSampleSize(this.decodeOptions, targetWidth, targetHeight);
            int scaledWidth = this.decodeOptions.outWidth / sampleSize;
            int scaledHeight = this.decodeOptions.outHeight / sampleSize;
            this.boundsRect.set(scaledWidth, scaledHeight, this.decodeOptions.outWidth, this.decodeOptions.outHeight);
            return this.boundsRect;
        } catch (Exception e) {
            LogUtils.e("RDVECore", "loadImageBounds unable to decode stream: " + e);
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Two passes over the stream: bounds first, then a full decode with the computed sample size.
     * The bitmap stays owned by this editor and is recycled on the next call or in release.
     */
    private synchronized Bitmap decodeScaledBitmap(int targetWidth, int targetHeight, String path) {
        this.recycleDecodedBitmap();
        this.initDecodeBuffers();
        if (targetWidth <= 0 || targetHeight <= 0) {
            targetWidth = this.width;
            targetHeight = this.height;
        }

        if (this.decodeBitmap(path, true)) {
            int sampleSize = EditorUtils.calculateInSampleSize(this.decodeOptions, targetWidth, targetHeight);
            this.decodeOptions.inJustDecodeBounds = false;
            this.decodeOptions.inSampleSize = sampleSize;
            return this.decodeBitmap(path, false) ? this.decodedBitmap : null;
        }

        return null;
    }

    /**
     * In bounds mode decodeStream returns null, so decodedBitmap is null after the first pass and
     * true is returned anyway. Only IOException is caught here; other exceptions reach
     * postEventFromNative, which returns null.
     */
    private boolean decodeBitmap(String path, boolean inJustDecodeBounds) {
        InputStream stream = null;
        try {
            stream = openInputStream(this.context, path);
            if (inJustDecodeBounds) {
                this.decodeOptions.inSampleSize = 0;
            }
            this.decodeOptions.inJustDecodeBounds = inJustDecodeBounds;
            this.decodedBitmap = BitmapFactory.decodeStream(stream, this.paddingRect, this.decodeOptions);
            if (inJustDecodeBounds) {
                return true;
            }

            return this.decodedBitmap != null;
        } catch (IOException e) {
            LogUtils.e("RDVECore", "decodeBitmap while unable to decode stream: " + e);
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private synchronized void recycleDecodedBitmap() {
        if (this.decodedBitmap != null) {
            this.decodedBitmap.recycle();
            this.decodedBitmap = null;
        }

    }

    /**
     * Synchronized because mediaInfoConfig is shared across requests. A failed query returns null
     * even when some fields were already written.
     */
    private synchronized int[] buildMediaConfig(String path) {
        int duration = queryMediaInfo(path, this.mediaInfoConfig);
        if (duration >= 0) {
            this.mediaInfoConfig.setDuration(duration);
            this.mediaInfoConfig.calcMaxInputBufferSize(1200000);
            return this.mediaInfoConfig.getConfiguration();
        }
        return null;
    }

    private void setDrawOffset(int drawX, int drawY) {
        this.drawX = drawX;
        this.drawY = drawY;
    }

    /**
     * Only CustomDrawM sources are drawn. The lock keeps one draw at a time on renderNode, and end
     * runs in the finally block, so an exception in onDraw does not leave the node open.
     */
    private void drawCustomMedia(int id, int progress) {
        MediaObject2 media = this.getMediaObjectById(id);
        if (media instanceof CustomDrawM) {
            synchronized (this.lock) {
                CustomDrawM drawMedia = (CustomDrawM) media;
                com.rd.vecore.graphics.Canvas canvas = this.renderNode.start(this.drawX, this.drawY);

                try {
                    drawMedia.onDraw(canvas, progress);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.renderNode.end(canvas);
                }

            }
        }
    }

    /**
     * Returns null for unknown ids and for media that are not particle effects.
     */
    private MediaObject2 getParticleEffect(int id) {
        MediaObject2 media = this.getMediaObjectById(id);
        if (media != null && media instanceof ParticleEffect) {
            return media;
        } else {
            return null;
        }
    }

    /** Rounds value up to a multiple of alignment, which must be a power of two. */
    public static int alignUp(int value, int alignment) {
        // + binds tighter than &, so this is (value + mask) & ~mask: alignUp(359, 2) = 360,
        // alignUp(360, 16) = 368 and alignUp(368, 16) = 368.
        int mask = alignment - 1;
        return value + mask & ~mask;
    }

    /**
     * The unchecked cast to T lets a checked exception leave a method that declares none.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds a strong reference to the editor; release removes pending messages and drops the
     * handler.
     */
    public static class EventHandler extends Handler {
        public EnhanceVideoEditor editor;

        public EventHandler(EnhanceVideoEditor editor, Looper looper) {
            super(looper);
            this.editor = editor;
        }

        @Override
        public void handleMessage(Message message) {
            EnhanceVideoEditor editor = this.editor;
            // Messages that arrive without a native context are logged and dropped.
            if (editor != null && editor.m_lNativeContext != 0L) {
                this.editor.dispatchMessage(message);
            } else {
                LogUtils.w("RDVECore", "EnhanceVideoEditor went away with unhandled events");
            }

        }
    }

    /**
     * State passed through accumulateAspect: sources counted, the ratio so far with 0 meaning none
     * yet, and whether the latest source matched it.
     */
    public static class AspectAccumulator {
        public int mediaCount;
        public float outAspectRatio;
        public boolean sameAspectRatio;

        private AspectAccumulator() {
            this.mediaCount = 0;
            this.outAspectRatio = 0.0F;
            this.sameAspectRatio = false;
        }
    }

    /**
     * onSaving reports progress out of 1000 and is polled every 100 ms while a save runs.
     */
    public interface SaveListener {
        void onSaveStart(EnhanceVideoEditor editor);

        void onSaving(EnhanceVideoEditor editor, int progress, int max);

        void onSavePost(EnhanceVideoEditor editor, int result);
    }

    public interface CompletionListener {
        void onCompletion(EnhanceVideoEditor editor);
    }

    public interface PreparedListener {
        void onPrepared(EnhanceVideoEditor editor);
    }

    public interface InfoListener {
        boolean onInfo(EnhanceVideoEditor editor, int what, int extra, Object obj);
    }

    public interface ErrorListener {
        boolean onError(EnhanceVideoEditor editor, int what, int extra);
    }

    public interface VideoSizeChangedListener {
        void onVideoSizeChanged(EnhanceVideoEditor editor, int width, int height);
    }

    /**
     * The ordinal is what native_setSaveParam receives, so reordering the constants changes the
     * modes native code sees.
     */
    public static enum SaveMode {
        SAVE_MODE_NORMAL,
        SAVE_MODE_FASTJOIN,
        SAVE_MODE_REVERSE,
        SAVE_MODE_FAST_REVERSE,
        SAVE_MODE_GIF,
        SAVE_MODE_WEBP,
        SAVE_MODE_CONVERT;

        private SaveMode() {
        }
    }

    public static class OutputSize {
        public int width;
        public int height;

        public OutputSize() {
        }

        public OutputSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof EnhanceVideoEditor.OutputSize)) {
                return false;
            } else {
                EnhanceVideoEditor.OutputSize size = (EnhanceVideoEditor.OutputSize) other;
                return this.width == size.width && this.height == size.height;
            }
        }

        @Override
        public int hashCode() {
            return this.width * 32713 + this.height;
        }
    }

    /** Media list indexed by id; also orders media by sort weight. */
    public static class MediaList extends ArrayList<MediaObject2> implements Comparator<MediaObject2> {
        public SparseArray<MediaObject2> byId = new SparseArray<>();

        public MediaObject2 getById(int id) {
            return this.byId.get(id);
        }

        @Override
        public boolean add(MediaObject2 media) {
            return this.add(media, null, false);
        }

        /**
         * Inserts before anchor, or after it when after is true; an anchor not in the list
         * appends. Null, group children and duplicate ids are refused.
         */
        public boolean add(MediaObject2 media, MediaObject2 anchor, boolean after) {
            if (media == null) {
                return false;
            } else if (media instanceof VisualM && ((VisualM) media).getParentGroup() != null) {
                LogUtils.w("RDVECore", "Add invalid child media");
                return false;
            } else if (this.byId.get(media.getId()) != null) {
                return false;
            } else {
                int index = this.size();
                if (anchor != null) {
                    for (index = 0; index < this.size(); ++index) {
                        if (this.get(index).getId() == anchor.getId()) {
                            if (after) {
                                index++;
                                index = Math.min(index, this.size());
                            }
                            break;
                        }
                    }
                }

                boolean added = false;
                try {
                    // super.add bypasses the refusing add(int, MediaObject2) override below.
                    super.add(index, media);
                    added = true;
                } catch (Exception e) {
                }

                if (!added) {
                    return false;
                }

                this.byId.append(media.getId(), media);
                // From the insertion point on, each item still on the default sort weight takes
                // its index. Example: inserting before b in [a, b] puts the new item at 1 and
                // moves b to 2, both weights following when they are defaults.
                if (index < this.size()) {
                    for (; index < this.size(); ++index) {
                        MediaObject2 item = this.get(index);
                        if (item.isDefaultSortWeight()) {
                            item.setSortWeight(index);
                        }
                    }
                } else if (media.isDefaultSortWeight()) {
                    media.setSortWeight(this.size());
                }

                return true;
            }
        }

        @Override
        public boolean addAll(Collection<? extends MediaObject2> collection) {
            ArrayList<MediaObject2> newItems = new ArrayList<>();

            for (MediaObject2 media : collection) {
                if (this.byId.get(media.getId()) == null) {
                    newItems.add(media);
                    this.byId.append(media.getId(), media);
                }
            }

            for (int index = 0; index < newItems.size(); ++index) {
                MediaObject2 media = newItems.get(index);
                if (media.isDefaultSortWeight()) {
                    media.setSortWeight(this.size() + index);
                }
            }

            return super.addAll(newItems);
        }

        @Override
        public boolean addAll(int index, Collection<? extends MediaObject2> collection) {
            throw new UnsupportedOperationException("Not support!");
        }

        @Override
        public void add(int index, MediaObject2 media) {
            throw new UnsupportedOperationException("Not support!");
        }

        /**
         * Removes media and also the stored object with the same id, which may be a different
         * instance. Returns false when the id is not indexed, even if media itself was removed
         * from the list.
         */
        public boolean remove(MediaObject2 media) {
            if (media != null) {
                super.remove(media);
                MediaObject2 stored = this.byId.get(media.getId());
                if (stored == null) {
                    return false;
                }

                this.byId.remove(media.getId());
                super.remove(stored);
                return true;
            }

            return false;
        }

        @Override
        public int compare(MediaObject2 first, MediaObject2 second) {
            int result = 0;
            if (first != null && second != null) {
                if (first.getSortWeight() < second.getSortWeight()) {
                    return -1;
                }
                if (first.getSortWeight() > second.getSortWeight()) {
                    result = 1;
                }
            }

            return result;
        }

        public void resetSortWeight() {
            Iterator<MediaObject2> iterator = this.iterator();

            while (iterator.hasNext()) {
                iterator.next().resetSortWeight();
            }

        }

        @Override
        public void clear() {
            this.byId.clear();
            super.clear();
        }
    }
}
