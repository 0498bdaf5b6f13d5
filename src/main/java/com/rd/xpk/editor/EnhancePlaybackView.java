/*
 * Shows video from an EnhanceVideoEditor playback engine on a GL surface and turns view and
 * surface events into engine calls. Visual sources and audio objects are collected in dataSources
 * and audioObjects before preparation. prepareEngine builds a fresh editor only once the surface
 * is ready, feeds it the sorted sources and calls prepareAsync. onPrepared then carries out any
 * seek, start or pause that was requested earlier through pendingSeekPosition, startRequested and
 * pausePending. Surface callbacks either tear down or keep the editor, depending on
 * releasePlaybackOnPause. A self-reposting runnable reports the position to the PlaybackListener
 * while playback runs.
 */
package com.rd.xpk.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.CustomFilter;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.VisualM;
import com.rd.xpk.editor.utils.EditorUtils;
import com.rd.xpk.editor.utils.LibraryLoader;
import com.rd.xpk.view.GL2ViewBase;

import java.util.ArrayList;

public class EnhancePlaybackView extends GL2ViewBase implements MediaEditor {
    public static final int INFO_WHAT_PLAYBACK_PREPARING = 2;
    public static final int INFO_WHAT_PLAYBACK_FPS = 3;
    public static final int INFO_WHAT_PLAYBACK_FIRST_FRAME = 4;
    public boolean autoRepeat;
    /**
     * -1 means no seek is waiting. A value of 0 or more is replayed by onPrepared and blocks the
     * plain reattach path in surfaceCreated.
     */
    public int pendingSeekPosition = -1;
    public int pendingSeekFlag = 0;
    public int m_nVideoWidth;

    public int m_nVideoHeight;
    /**
     * Flags of the last seek done on a prepared editor. surfaceCreated reuses them to redraw the
     * current frame after the surface comes back.
     */
    public int seekExtra;
    /**
     * Stays null until the first addDataSource, and reset sets it back to null; prepareEngine does
     * nothing while it is null.
     */
    public EnhanceVideoEditor.MediaList dataSources;
    public ArrayList<AudioObject> audioObjects;

    /**
     * Set by the error path and cleared by resetPlayer. While it is set, onCompletion skips its
     * final report of the duration as the position.
     */
    public boolean m_bGotError;
    public EnhanceVideoEditor videoEditor;
    public PlaybackListener m_listener;

    public boolean startRequested;// 视频请求开始播放
    public boolean pausePending;// 一个等待暂停的视频
    public boolean surfaceReady;
    /**
     * When true, losing the surface destroys the editor and getting it back prepares a new one.
     * When false, the editor is kept and only its display is detached.
     */
    public boolean releasePlaybackOnPause = true;
    /**
     * True from onPrepared until resetPlayer drops the editor. Most engine calls are forwarded
     * only while it is set.
     */
    public boolean prepared;
    /**
     * True while prepareAsync is outstanding, so a second prepareEngine call returns early.
     * onPrepared, the error listener and resetPlayer clear it.
     */
    public boolean engineActive;
    /**
     * Set only inside resetPlayer; prepareEngine returns early while it is true.
     */
    public boolean releasing;
    public float fixedAspectRatio = 0f;
    public boolean calcSquare = true;
    public int maximumWH = 640;
    public int swDecoderSize = 409600;
    public boolean useAudioManagerConfig;
    /**
     * A value of 0 or less makes prepareEngine use defaultFrameRate().
     */
    public int previewFrameRate;
    /**
     * Delay in milliseconds between position reports and before the first report after start.
     */
    public int progressDelayTime = 16;
    /**
     * Only used before preparation; prepareEngine passes it to the new editor, and an external
     * reset sets it back to 0.
     */
    public int audioNsLevel;
    public EnhanceVideoEditor.InfoListener infoListener;
    public EnhanceVideoEditor.PreparedListener preparedListener = new EnhanceVideoEditor.PreparedListener() {
        @Override
        public void onPrepared(EnhanceVideoEditor mp) {
            EnhancePlaybackView.this.onPrepared(mp);
        }
    };
    public SurfaceRenderer surfaceRenderer;
    public EnhanceVideoEditor.VideoSizeChangedListener videoSizeListener = new EnhanceVideoEditor.VideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(EnhanceVideoEditor mp, int width, int height) {
            m_nVideoWidth = width;
            m_nVideoHeight = height;
            if (surfaceRenderer != null) {
                // Float division, so 1280x720 gives about 1.78 rather than the integer 1.
                surfaceRenderer.setAspectRatio((float) m_nVideoWidth / m_nVideoHeight);
            }
        }
    };
    public EnhanceVideoEditor.CompletionListener completionListener = new EnhanceVideoEditor.CompletionListener() {
        @Override
        public void onCompletion(EnhanceVideoEditor mp) {
            EnhancePlaybackView.this.onCompletion(mp);
        }
    };
    public EnhanceVideoEditor.ErrorListener errorListener = new EnhanceVideoEditor.ErrorListener() {
        @Override
        public boolean onError(EnhanceVideoEditor mp, int what, int extra) {
            // The editor is treated as no longer preparing, so a later prepareEngine is not
            // blocked. Progress reports stop, and the result is whatever the listener returns, or
            // false without one.
            engineActive = false;
            m_bGotError = true;
            removeCallbacks(progressRunnable);
            return m_listener != null ? m_listener.onPlayerError(EnhancePlaybackView.this, what, extra) : false;
        }
    };
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself only while a listener exists and the editor reports playing. The
            // chain ends on pause or completion, and start() posts it again.
            if (m_listener != null) {
                m_listener.onGetCurrentPosition(EnhancePlaybackView.this, getCurrentPosition());
                if (isPlaying()) {
                    postDelayed(this, progressDelayTime);
                }
            }
        }
    };
    public AudioManager audioManager;
    public boolean audioFocusRequested;
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Temporary loss pauses; regaining focus calls start(). Permanent loss pauses and also
            // gives focus up.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (isPlaying()) {
                    pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                start();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (isPlaying()) {
                    pause();
                }
                abandonAudioFocus();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (isPlaying()) {
                    pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_NONE) {
                // 处理音频焦点的变化如果播放，暂停
                if (isPlaying())
                    pause();
            }
        }
    };

    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);

        audioObjects = new ArrayList<>();
        // Android 6.0 and later use the typed getSystemService overload; older versions look the
        // service up by name and cast.
        if (EditorUtils.hasMarshmallow()) {
            audioManager = context.getSystemService(AudioManager.class);
        } else {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * The render mode the engine is prepared with: 0, frames drawn when the engine asks (the
     * mode the renderer settles in once it renders).
     */
    public static int getRenderMode() {
        return 0;
    }

    /**
     * 返回默认预览帧率
     *
     * @return
     */
    public static int defaultFrameRate() {
        // 30 fps on KitKat and later, 20 otherwise; only used when previewFrameRate is not
        // positive.
        return EditorUtils.hasKITKAT() ? 30 : 20;
    }

    public int getPreviewFrameRate() {
        return previewFrameRate;
    }

    public EnhancePlaybackView setPreviewFrameRate(int previewFrameRate) {
        this.previewFrameRate = previewFrameRate;
        return this;
    }

    public int getGetProgressDelayTime() {
        return progressDelayTime;
    }

    public EnhancePlaybackView setGetProgressDelayTime(int progressDelayTime) {
        this.progressDelayTime = progressDelayTime;
        return this;
    }

    /**
     * 启用自动重复播放
     *
     * @param repeat
     */
    public void setAutoRepeat(boolean repeat) {
        autoRepeat = repeat;
        // Before prepare, the value is only stored and reaches the editor through prepareAsync in
        // prepareEngine.
        if (prepared && videoEditor != null) {
            videoEditor.setAutoRepeat(repeat);
        }
    }

    /**
     * 返回是否启用自动重复播放
     *
     * @return
     */
    public boolean getAutoRepeat() {
        return autoRepeat;
    }

    /**
     * 返回视频的原始宽度。如果需要，可用于计算视频的长宽比。
     *
     * @return 返回视频的原始宽度。
     */
    public int getVideoWidth() {
        return m_nVideoWidth;
    }

    /**
     * 返回视频的原始高度。如果需要，可用于计算视频的长宽比。
     *
     * @return 返回视频的原始高度。
     */
    public int getVideoHeight() {
        return m_nVideoHeight;
    }

    /**
     * 指定宽高比
     *
     * @param ratio；长宽比, width/height
     */
    public void setFixedAspectRatio(float ratio) {
        fixedAspectRatio = ratio;
    }

    public int getMaximumＷＨ() {
        return this.maximumWH;
    }

    /**
     * 指定最大宽高，不超过屏幕宽高中的较大值
     *
     * @param maximumWH
     */
    public void setMaximumWH(int maximumWH) {
        // Clamped to the larger screen side. On a 1080x2340 screen, a request of 1920 stays 1920
        // and a request of 3000 becomes 2340. Only an existing renderer is updated; prepareEngine
        // passes the value to later editors.
        this.maximumWH = Math.min(maximumWH, Math.max(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels));
        if (surfaceRenderer != null) {
            surfaceRenderer.setMaxWH(this.maximumWH);
        }
    }

    public boolean isCalcSquare() {
        return calcSquare;
    }

    public void setCalcSquare(boolean calcSquare) {
        this.calcSquare = calcSquare;
    }

    /**
     * 设置滤镜类型
     *
     * @param filterType
     * @return 是否成功
     */
    @Deprecated
    public boolean setFilterType(int filterType) {
        return videoEditor != null ? videoEditor.setFilterType(filterType) : false;
    }

    /**
     * 是否使用AudioManager配置
     *
     * @param useAudioManagerConfig 默认false
     */
    public EnhancePlaybackView setUseAudioManagerConfig(boolean useAudioManagerConfig) {
        this.useAudioManagerConfig = useAudioManagerConfig;
        return this;
    }

    /**
     * 布局模式
     *
     * @param layoutMode
     */
    public void setLayoutMode(int layoutMode) {
        if (surfaceRenderer != null) {
            surfaceRenderer.setLayoutMode(layoutMode);
        }
    }

    /**
     * 软件解码单次读取大小
     *
     * @return
     */
    public int getSWDecoderSize() {
        return swDecoderSize;
    }

    /**
     * 软件解码单次读取大小
     *
     * @param swDecoderSize
     */
    public void setSWDecoderSize(int swDecoderSize) {
        this.swDecoderSize = swDecoderSize;
    }

    @Override
    public synchronized boolean addDataSource(MediaObject2 obj) {
        // Sources are accepted only before preparation. Afterwards changes must go through
        // addOrUpdateSource or removePreparedSource, and a null object is refused.
        if (prepared || obj == null)
            return false;
        if (dataSources == null) {
            dataSources = new EnhanceVideoEditor.MediaList();
        }
        return dataSources.add(obj);

    }

    @Override
    public synchronized boolean addAudioSource(AudioObject obj, boolean clear) {
        // Audio entries are collected first and removed in a second loop, so dataSources is not
        // changed while it is being iterated.
        if (clear) {
            if (dataSources != null) {
                ArrayList<MediaObject2> audioSources = new ArrayList<MediaObject2>();
                for (MediaObject2 m : dataSources) {
                    if (m instanceof AudioObject)
                        audioSources.add(m);
                }
                for (MediaObject2 m : audioSources) {
                    dataSources.remove(m);
                }
            }
            audioObjects.clear();
        }

        if (obj != null)
            audioObjects.add(obj);
        // The object stays in audioObjects for the next prepareEngine even when false comes back
        // because no editor exists yet.
        return videoEditor != null ? videoEditor.addAudioSource(obj, clear) : false;
    }

    /**
     * 删除已经加入的素材，在准备了数据源之后使用
     * <p>
     * 警告:请谨慎处理此消息，只在你知道自己在做什么时使用它
     *
     * @param targer
     * @param refresh 刷新所有数据源
     * @return
     */
    public boolean removePreparedSource(VisualM targer, boolean refresh) {
        return updateSources(targer, null, null, false, refresh);
    }

    /**
     * 如果元素已经存在，则更新素材，在准备了数据源之后使用，
     * 未准备时返回false
     * <p>
     * 警告:请谨慎处理此消息，只在你知道自己在做什么时使用它
     *
     * @param src     数据源
     * @param refresh 刷新所有数据源
     * @return
     */
    public boolean addOrUpdateSource(VisualM src, boolean refresh) {
        return addOrUpdateSource(src, null, false, refresh);
    }

    /**
     * 如果元素已经存在则更新素材，在准备了数据源之后使用，
     * 未准备时返回false
     * <p>
     * 警告:请谨慎处理此消息，只在你知道自己在做什么时使用它
     *
     * @param src       数据源
     * @param dest      目标实体引用，可以是空的
     * @param after 如果目标为空，则忽略此参数
     * @param refresh   刷新所有数据源
     * @return
     */

    public boolean addOrUpdateSource(VisualM src, VisualM dest, boolean after, boolean refresh) {
        return updateSources(null, src, dest, after, refresh);
    }

    /**
     * Handles both removal (src null) and add-or-update (removeObj null), and works only on a
     * prepared editor. The local dataSources copy and the editor are both updated, so a later
     * prepareEngine rebuilds the same list.
     */
    private boolean updateSources(VisualM removeObj, VisualM src, VisualM dest, boolean after, boolean refresh) {
        if (prepared && videoEditor != null) {
            boolean add = true;
            if (src != null) {
                // Only a source without a parent group is added to dataSources. A dest that
                // belongs to a group is dropped, so the new entry is placed without an anchor.
                if (add = src.getParentGroup() == null) {

                    if (dest != null) {
                        if (dest.getParentGroup() == null) {
                            dest.resetSortWeight();
                        } else {
                            dest = null;
                        }
                    }

                    dataSources.add(src, dest, after);
                    if (removeObj == null) {
                        // Without an explicit removal target, the entry that dataSources returns
                        // for src's id is handed to the editor as the one being replaced.
                        removeObj = (VisualM) dataSources.getById(src.getId());
                    }
                }
            }

            // A grouped src was not added, so no entry with its id is removed. When src is null,
            // add stays true and src is never dereferenced here.
            if (!add && removeObj != null && src.getId() == removeObj.getId()) {
                removeObj = null;
            }

            // The editor is paused during the update, and the finally block restarts it even if
            // updateDataSource throws.
            boolean resume = videoEditor.isPlaying();
            try {
                if (resume) {
                    videoEditor.pause();
                }
                return videoEditor.updateDataSource(removeObj, src, dest, after, refresh);
            } finally {
                // dataSources drops the old entry when nothing replaces it or its id differs from
                // src; an entry with the same id stays.
                if (removeObj != null && (src == null || removeObj.getId() != src.getId())) {
                    dataSources.remove(removeObj);
                }
                if (resume) {
                    videoEditor.start();
                }
            }
        }
        return false;
    }

    /**
     * 重新加载所有数据源
     *
     * @return
     */
    public boolean refresh() {
        if (prepared && videoEditor != null) {
            return videoEditor.refresh();
        }
        return false;
    }

    @Override
    public void setBackgroundColor(int color) {
        // The view itself stays transparent, and the colour is drawn by the renderer behind the
        // video.
        super.setBackgroundColor(Color.TRANSPARENT);
        if (surfaceRenderer != null) {
            surfaceRenderer.setBackgrondColor(color);
        }
    }

    /**
     * 获取surface销毁 是否释放视频栈。
     */
    public boolean isReleasePlaybackOnPause() {
        return releasePlaybackOnPause;
    }

    /**
     * 设置surface销毁 是否释放视频栈。
     */
    public EnhancePlaybackView setReleasePlaybackOnPause(boolean releasePlaybackOnPause) {
        this.releasePlaybackOnPause = releasePlaybackOnPause;
        return this;
    }

    @Override
    public void start() {
        startPlayback(false);
    }

    /**
     * start() always passes false, so focus, keep-screen-on, position reporting and the music
     * volume stream are set up on each start. Without a prepared editor, the request is recorded
     * and onPrepared calls start() again.
     */
    private void startPlayback(boolean resume) {
        try {
            if (prepared && videoEditor != null) {
                if (!resume) {
                    requestAudioFocus();
                    setKeepScreenOn(true);
                    removeCallbacks(progressRunnable);
                    postDelayed(progressRunnable, progressDelayTime);
                    setVolumeStream(AudioManager.STREAM_MUSIC);
                }

                if (!isPlaying()) {
                    videoEditor.start(); // 开始打开视频
                }
            } else {
                startRequested = true;
                prepareEngine();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return videoEditor != null ? videoEditor.isPlaying() : false;
    }

    @Override
    public void pause() {
        // Before preparation the pause is only recorded; onPrepared then rewinds to 0 and pauses,
        // unless a pending seek cleared it.
        if (!prepared) {
            prepareEngine();
            pausePending = true;
        } else if (videoEditor != null) {
            videoEditor.pause();
            removeCallbacks(progressRunnable);
            setKeepScreenOn(false);
            pausePending = false;
        }
    }

    public void stop() {
        if (prepared) {
            if (videoEditor != null) {
                videoEditor.stop();
            }
        }
        removeCallbacks(progressRunnable);
        setKeepScreenOn(false);
        // Gives volume keys back their default stream, which start() had set to music.
        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void reset() {
        if (dataSources != null) {
            dataSources.resetSortWeight();
            dataSources.clear();
            dataSources = null;
        }
        audioObjects.clear();
        removeCallbacks(progressRunnable);
        resetInternal(false);
    }

    /**
     * 降噪
     *
     * @param audioNsLevel 0 到 3，0 为关闭
     */
    @Override
    public boolean setAudioNsLevel(int audioNsLevel) {
        // A prepared editor gets the level directly and does its own checks. Before that, only 0
        // to 3 is stored; 4 returns false and keeps the old level.
        if (prepared && videoEditor != null) {
            return videoEditor.setAudioNsLevel(audioNsLevel);
        }

        if (audioNsLevel >= 0 && audioNsLevel <= 3) {
            this.audioNsLevel = audioNsLevel;
            return true;
        }
        return false;
    }

    @Override
    public int getAudioNsLevel() {
        if (prepared && videoEditor != null) {
            return videoEditor.getAudioNsLevel();
        }
        return audioNsLevel;
    }

    /**
     * 自定义滤镜
     *
     * @param effect
     */
    @Override
    public int registerCustomFilter(CustomFilter effect) {
        // Filters are not queued; registering before preparation always fails with
        // RESULT_INVALID_PARAM.
        if (prepared && videoEditor != null) {
            return videoEditor.registerCustomFilter(effect);
        }
        return EnhanceVideoEditor.RESULT_INVALID_PARAM;
    }

    public void seekTo(int position, int flags) {
        // Only the last seek before preparation is kept, and onPrepared replays it.
        if (!prepared) {
            prepareEngine();
            pendingSeekPosition = position;
            pendingSeekFlag = flags;
        } else if (videoEditor != null) {
            videoEditor.seekTo(position, flags);
            seekExtra = flags;
        }
    }

    public int getCurrentPosition() {
        if (prepared && videoEditor != null) {
            // Returns 0 until the editor is prepared, so progress reports sent before onPrepared
            // read 0.
            return videoEditor.getCurrentPostion();
        }
        return 0;
    }

    public int getDuration() {
        return (videoEditor != null) ? videoEditor.getDuration() : 0;
    }

    /**
     * 获取视频编辑
     *
     * @return
     */
    public EnhanceVideoEditor getVideoEditor() {
        return videoEditor;
    }

    /**
     * 截屏
     *
     * @param outputImage 输出图片
     * @return 成功或失败
     */
    public boolean getSnapshot(int texId, Bitmap outputImage) {
        return videoEditor != null ? videoEditor.getSnapshot(texId, outputImage) : false;
    }

    public void setOnPlaybackListener(PlaybackListener listener) {
        m_listener = listener;
    }

    /**
     * 创建并配置视频编辑，加入所有数据源
     */
    private synchronized boolean prepareEngine() {
        // Needs a ready surface, no prepare already running, no reset in progress and at least an
        // empty source list. Callers such as start() and seekTo call it freely and rely on these
        // guards.
        if (!surfaceReady || engineActive || releasing || dataSources == null) {
            return false;
        }

        // An empty list is reported as a load error through the listener, and no editor is built.
        if (dataSources.size() <= 0) {
            engineActive = false;
            m_bGotError = true;
            removeCallbacks(progressRunnable);
            return m_listener != null ? m_listener.onPlayerError(this, EnhanceVideoEditor.RESULT_CORE_ERROR_LOAD_VIDEO, 0) : false;
        }

        if (infoListener != null) {
            // No editor exists yet, so the preparing notice carries a null source.
            infoListener.onInfo(null, INFO_WHAT_PLAYBACK_PREPARING, 0, null);
        }

        // Drops any old editor without the internal flag, so pending start, pause, seek and noise
        // level survive into the new one.
        resetPlayer(false, false);
        videoEditor = new EnhanceVideoEditor(getContext());
        videoEditor.setOnPreparedListener(preparedListener);
        videoEditor.setOnVideoSizeChangedListener(videoSizeListener);
        videoEditor.setOnCompletionListener(completionListener);
        videoEditor.setOnErrorListener(errorListener);
        videoEditor.setOnInfoListener(infoListener);
        // 加入数据源列表
        EnhanceVideoEditor.sortDataSources(dataSources);
        for (int i = 0; i < dataSources.size(); i++) {
            videoEditor.addDataSource(dataSources.get(i));
        }

        for (AudioObject audioObject : audioObjects) {
            videoEditor.addDataSource(audioObject);
        }

        videoEditor.setDisplay(surfaceRenderer);
        videoEditor.setMaximumWH(maximumWH);
        videoEditor.setAudioNsLevel(audioNsLevel);
        int frameRate = this.previewFrameRate > 0 ? this.previewFrameRate : defaultFrameRate();
        videoEditor.prepareAsync(autoRepeat, fixedAspectRatio, frameRate, swDecoderSize, useAudioManagerConfig, isCalcSquare());
        engineActive = true;
        // The view stays unprepared until the async callback runs onPrepared.
        prepared = false;

        return true;
    }

    private void setVolumeStream(int stream) {
        // The volume stream can only be set through an Activity; other contexts skip it.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setVolumeControlStream(stream);
        }
    }

    public void onCompletion(EnhanceVideoEditor mp) {
        if (m_listener != null) {
            if (!m_bGotError) {
                // Sends the duration as a final position, so a progress bar reaches its end even
                // if the last periodic report came earlier.
                m_listener.onGetCurrentPosition(this, getDuration());
            }
            m_listener.onPlayerCompletion(this);
        }
        removeCallbacks(progressRunnable);
        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    public void onPrepared(EnhanceVideoEditor mp) {
        // Order matters here. A pending seek wins and also cancels a pending pause; with no
        // request at all, a seek to 0 shows the first frame. For example, pause() and then
        // seekTo(5000) before preparation end at 5000 and not paused. With only a pending pause,
        // the view rewinds to 0 and pauses.
        synchronized (this) {
            prepared = true;
            engineActive = false;

            if (pendingSeekPosition >= 0) {
                seekTo(pendingSeekPosition, pendingSeekFlag);
                pendingSeekPosition = -1;
                pendingSeekFlag = 0;
                pausePending = false;
            } else if (!pausePending && !startRequested) {
                seekTo(0, 0);
            }

            if (startRequested) {
                startRequested = false;
                // prepared is already true, so this start goes straight to the editor instead of
                // preparing again.
                start();
            }

            if (pausePending) {
                seekTo(0, 0);
                pause();
            }

            if (m_listener != null) {
                m_listener.onPlayerPrepared(this);
            }
        }
    }

    /**
     * 回收。调用，使对象重置状态
     */
    public void cleanUp() {
        // Full teardown: stop, drop the sources, release the renderer, then resetInternal(true)
        // also clears the listeners and the progress runnable. The view cannot report progress
        // afterwards unless progressRunnable is set again.
        stop();
        reset();
        if (surfaceRenderer != null) {
            surfaceRenderer.release();
            surfaceRenderer = null;
        }
        resetInternal(true);
    }

    private void resetInternal(boolean release) {
        resetPlayer(release, true);
    }

    /**
     * release clears the callbacks for final teardown. internal forgets pending requests, as in
     * reset and surface loss, while prepareEngine passes false to keep them.
     */
    private void resetPlayer(boolean release, boolean internal) {
        synchronized (this) {
            releasing = true;
            m_bGotError = false;
            if (internal) {
                // Only external resets forget pending requests and the noise suppression level;
                // the reset inside prepareEngine keeps them.
                pausePending = startRequested = false;
                pendingSeekPosition = -1;
                audioNsLevel = 0;
            }
            if (videoEditor != null) {
                // Only a playing editor is stopped before reset and release.
                if (videoEditor.isPlaying()) {
                    videoEditor.stop();
                }
                videoEditor.reset();
                videoEditor.release();
                videoEditor = null;
                removeCallbacks(progressRunnable);
                prepared = engineActive = false;
            }
            if (release) {
                progressRunnable = null;
                m_listener = null;
                infoListener = null;
            }
            setKeepScreenOn(false);
            releasing = false;
            abandonAudioFocus();
        }
        // Asks the VM to collect the dropped editor.
        System.gc();
    }

    @Override
    public void setBackground(Drawable background) {
    }

    /**
     * The native library must already be loaded, or this throws IllegalStateException. Renderer
     * FPS and first-frame events are passed on as INFO_WHAT_PLAYBACK_FPS and
     * INFO_WHAT_PLAYBACK_FIRST_FRAME, with whatever editor is current, possibly null.
     */
    @Override
    public void initRenderer(boolean translucent, int depth, int stencil) {
        if (!LibraryLoader.isLibraryLoaded()) {
            throw new IllegalStateException("RdVECore not initialized!");
        }
        setEGLContextClientVersion(3);
        setEGLConfigChooser(translucent, depth, stencil);
        surfaceRenderer = new SurfaceRenderer(this);
        surfaceRenderer.setOnInfoListener(new SurfaceRenderer.InfoListener() {
            @Override
            public void onInfo(SurfaceRenderer source, int type, int arg1, Object arg2) {
                if (infoListener != null) {
                    if (type == SurfaceRenderer.RENDERER_INFO_FPS) {
                        infoListener.onInfo(videoEditor, INFO_WHAT_PLAYBACK_FPS, arg1, arg2);
                    } else if (type == SurfaceRenderer.RENDERER_INFO_FIRST_FRAME) {
                        infoListener.onInfo(videoEditor, INFO_WHAT_PLAYBACK_FIRST_FRAME, arg1, arg2);
                    }
                }
            }
        });
        setRenderer(surfaceRenderer);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        surfaceReady = true;
        // In release mode the editor was destroyed with the surface, so it is rebuilt. A kept
        // editor with no pending request is reattached and reseeked to redraw its frame. Pending
        // requests need a full prepare, which returns early if one is already running.
        if (releasePlaybackOnPause) {
            prepareEngine();
        } else if (!startRequested && pendingSeekPosition == -1 && !pausePending) {
            if (videoEditor != null) {
                videoEditor.setDisplay(surfaceRenderer);
                seekTo(getCurrentPosition(), seekExtra);
            }
        } else {
            prepareEngine();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // In release mode the editor is destroyed but pending requests are cleared too. Otherwise
        // it is paused and detached, and keeps its position for surfaceCreated.
        if (releasePlaybackOnPause) {
            resetInternal(false);
        } else {
            if (videoEditor != null) {
                if (videoEditor.isPlaying()) {
                    videoEditor.pause();
                }
                videoEditor.setDisplay(null);
            }
        }

        if (surfaceRenderer != null) {
            surfaceRenderer.resetSize();
        }

        // Engine and renderer are detached before the base class tears the surface down.
        super.surfaceDestroyed(holder);
    }

    public void setOnInfoListener(EnhanceVideoEditor.InfoListener listener) {
        infoListener = listener;
    }

    public boolean isRequestAudioFocus() {
        return this.audioFocusRequested;
    }

    public void setRequestAudioFocus(boolean audioFocusRequested) {
        this.audioFocusRequested = audioFocusRequested;
    }

    /**
     * Focus is requested only when audioFocusRequested was set; otherwise this returns false and
     * start() plays without focus.
     */
    private boolean requestAudioFocus() {
        if (audioFocusRequested)
            return audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        else
            return false;
    }

    private void abandonAudioFocus() {
        if (audioFocusRequested)
            audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Runs cleanUp when the object is collected, in case it was never called.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            this.cleanUp();
        } finally {
            super.finalize();
        }
    }

    /**
     * 已弃用
     *
     * @param clearFirst
     */
    @Deprecated
    public void setClearFirst(boolean clearFirst) {
    }

    /**
     * 已弃用
     *
     * @return
     */
    @Deprecated
    public boolean isClearFirst() {
        return false;
    }

    /**
     * Callbacks from the view. onPlayerError's return value becomes the error listener's return
     * value, and onGetCurrentPosition fires every progressDelayTime ms while playing.
     */
    public interface PlaybackListener {
        void onPlayerPrepared(EnhancePlaybackView player);

        void onPlayerCompletion(EnhancePlaybackView player);

        boolean onPlayerError(EnhancePlaybackView view, int errType, int msg);

        void onGetCurrentPosition(EnhancePlaybackView view, int msec);
    }
}
