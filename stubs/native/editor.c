/* Stand-in for the engine's editor, renderer and decoder-texture natives (RdVECore's
 * EnhanceVideoEditor, SurfaceRenderer and ExSurfaceTexture), built into libRdBase, libRdVECore
 * and libRdVECoreImpl by scripts/prepare-android.sh. It renders, decodes and encodes nothing. It
 * keeps the sources Java adds and lays them on a timeline (end to end, a transition overlapping
 * the clips it joins, an explicit timeline range where one is set); playback is a clock over that
 * timeline ending in completion; a save writes, as text, the save parameters and the sources in
 * timeline order followed by their bytes, with progress and start/end events as the engine posts
 * them (an empty composition is refused); media info is read from an MP4 file's boxes or a GIF's frames,
 * and an MP4 is all key frames when its video track has no sync-sample table. */
#define _FILE_OFFSET_BITS 64
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <time.h>
#include "media_object.h"

#define MAX_SOURCES 256
#define MAX_FILTERS 256
/* A clip places itself and its transition in; audio adds up to MAX_SOURCES more. */
#define MAX_PLACED (3 * MAX_SOURCES)
/* The largest moov box read into memory. */
#define MAX_MOOV (64L << 20)

typedef struct {
    MoStore *store;
    int from, to, order;
} Placed;

typedef struct {
    JavaVM *vm;
    jclass clazz;
    jmethodID post;
    jobject weakRef;
    jlong sources[MAX_SOURCES], audios[MAX_SOURCES];
    int sourceCount, audioCount;
    int width, height, autoRepeat;
    int playing, basePosition, generation;
    long long startedAt;
    int video[25], audio[7], hasVideo, hasAudio, saveMode, saveReady;
    double aspect;
    volatile int progress, cancelled, saving, watching;
    char *path, *secondaryPath;
    jbyte *filters[MAX_FILTERS];
    int filterLengths[MAX_FILTERS], filterCount;
    pthread_mutex_t lock;
} Editor;

static jfieldID contextField;

static void sleep_ms(int ms) {
    struct timespec t = {ms / 1000, (ms % 1000) * 1000000L};
    nanosleep(&t, NULL);
}

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static Editor *editor_of(JNIEnv *env, jobject thiz) {
    if (!contextField)
        contextField = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "m_lNativeContext", "J");
    return (Editor *) (intptr_t) (*env)->GetLongField(env, thiz, contextField);
}

/* Posts an event to EnhanceVideoEditor.postEventFromNative from any thread. */
static void post(Editor *e, int what, int arg1, int arg2) {
    JNIEnv *env;
    int attached = (*e->vm)->GetEnv(e->vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK;
    if (attached)
        (*e->vm)->AttachCurrentThread(e->vm, (void **) &env, NULL);
    (*env)->CallStaticObjectMethod(env, e->clazz, e->post, e->weakRef, what, arg1, arg2, NULL);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    if (attached)
        (*e->vm)->DetachCurrentThread(e->vm);
}

static int clip_duration(MoStore *s) {
    int start = (int) s->scalars[5], end = (int) s->scalars[6];
    if (end == 0)
        end = (int) s->scalars[3];
    return end > start ? end - start : 0;
}

/* The transition among the sources whose id a clip holds as its transition in, or NULL. */
static MoStore *transition_in(Editor *e, MoStore *clip) {
    int i;
    for (i = 0; clip->scalars[11] && i < e->sourceCount; i++) {
        MoStore *t = mo_find(e->sources[i]);
        if (t && (int) t->scalars[0] == 0 && (int) t->scalars[1] == (int) clip->scalars[11])
            return t;
    }
    return NULL;
}

/* Lays the sources on the timeline: clips end to end in the order they were added, each
 * overlapping the one before by its transition in (the length of the transition's overlay), a
 * transition over that overlap, audio from 0, and a set timeline range as it is. Returns the
 * total duration. */
static int layout(Editor *e, Placed *placed, int *count) {
    int i, position = 0, total = 0, n = 0;
    for (i = 0; i < e->sourceCount + e->audioCount; i++) {
        jlong handle = i < e->sourceCount ? e->sources[i] : e->audios[i - e->sourceCount];
        MoStore *s = mo_find(handle), *t, *overlap;
        Placed p;
        if (!s || (int) s->scalars[0] == 0)
            continue;
        p.store = s;
        if (s->scalars[7] > 0 || s->scalars[8] > 0) {
            p.from = (int) s->scalars[7];
            p.to = (int) s->scalars[8];
        } else if ((int) s->scalars[0] == 1) {
            p.from = 0;
            p.to = clip_duration(s);
        } else {
            t = transition_in(e, s);
            overlap = t && t->arrays[2].size > 0 ? mo_find(t->arrays[2].values[0]) : NULL;
            p.from = position - (overlap ? clip_duration(overlap) : 0);
            if (p.from < 0)
                p.from = 0;
            p.to = p.from + clip_duration(s);
            position = p.to;
            if (t) {
                placed[n].store = t;
                placed[n].from = p.from;
                placed[n].order = n;
                placed[n++].to = p.from + (overlap ? clip_duration(overlap) : 0);
            }
        }
        if (p.to > total)
            total = p.to;
        p.order = n;
        placed[n++] = p;
    }
    *count = n;
    return total;
}

static int duration(Editor *e) {
    Placed placed[MAX_PLACED];
    int n;
    return layout(e, placed, &n);
}

static int position(Editor *e) {
    int p = e->basePosition, total = duration(e);
    if (e->playing)
        p += (int) (now_ms() - e->startedAt);
    return p > total ? total : p;
}

/* ---- EnhanceVideoEditor ---- */

static jobjectArray initKeys;

/* Keeps the keys it is given; the stand-in checks none of them. */
JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1init(JNIEnv *env, jclass c, jboolean debug,
                                                                               jstring logPath, jobjectArray keys,
                                                                               jobject assets) {
    if (initKeys)
        (*env)->DeleteGlobalRef(env, initKeys);
    initKeys = keys ? (*env)->NewGlobalRef(env, keys) : NULL;
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1setup(JNIEnv *env, jobject thiz,
                                                                                jobject weakRef, jobject renderNode) {
    Editor *e = calloc(1, sizeof(Editor));
    (*env)->GetJavaVM(env, &e->vm);
    e->clazz = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
    e->post = (*env)->GetStaticMethodID(env, e->clazz, "postEventFromNative",
                                        "(Ljava/lang/Object;IIILjava/lang/Object;)Ljava/lang/Object;");
    e->weakRef = (*env)->NewGlobalRef(env, weakRef);
    pthread_mutex_init(&e->lock, NULL);
    editor_of(env, thiz);
    (*env)->SetLongField(env, thiz, contextField, (jlong) (intptr_t) e);
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1release(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    int i;
    if (!e)
        return;
    pthread_mutex_lock(&e->lock);
    e->cancelled = 1;
    e->generation++;
    pthread_mutex_unlock(&e->lock);
    while (e->saving || e->watching)
        sleep_ms(1);
    (*env)->SetLongField(env, thiz, contextField, 0);
    (*env)->DeleteGlobalRef(env, e->weakRef);
    (*env)->DeleteGlobalRef(env, e->clazz);
    for (i = 0; i < e->filterCount; i++)
        free(e->filters[i]);
    free(e->path);
    free(e->secondaryPath);
    free(e);
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1finalize(JNIEnv *env, jobject thiz) {
    Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1release(env, thiz);
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1reset(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    if (!e)
        return;
    pthread_mutex_lock(&e->lock);
    e->sourceCount = e->audioCount = 0;
    e->playing = e->basePosition = 0;
    e->generation++;
    pthread_mutex_unlock(&e->lock);
}

static int remove_handle(jlong *list, int *count, jlong handle) {
    int i;
    for (i = 0; i < *count && list[i] != handle; i++)
        ;
    if (i == *count)
        return -1;
    memmove(list + i, list + i + 1, (*count - i - 1) * sizeof(jlong));
    (*count)--;
    return i;
}

static void insert_handle(jlong *list, int *count, int index, jlong handle) {
    if (*count >= MAX_SOURCES)
        return;
    if (index < 0 || index > *count)
        index = *count;
    memmove(list + index + 1, list + index, (*count - index) * sizeof(jlong));
    list[index] = handle;
    (*count)++;
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1addDataSource(JNIEnv *env, jobject thiz,
                                                                                        jobject media) {
    Editor *e = editor_of(env, thiz);
    MoStore *s = mo_of(env, media);
    if (!e || !s || e->sourceCount >= MAX_SOURCES)
        return -1;
    pthread_mutex_lock(&e->lock);
    insert_handle(e->sources, &e->sourceCount, -1, s->handle);
    pthread_mutex_unlock(&e->lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1addAudioSource(JNIEnv *env, jobject thiz,
                                                                                         jobject media, jboolean clear) {
    Editor *e = editor_of(env, thiz);
    MoStore *s = mo_of(env, media);
    if (!e || (!s && !clear))
        return -1;
    pthread_mutex_lock(&e->lock);
    if (clear)
        e->audioCount = 0;
    if (s)
        insert_handle(e->audios, &e->audioCount, -1, s->handle);
    pthread_mutex_unlock(&e->lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1updateDataSource(
        JNIEnv *env, jobject thiz, jobject oldMedia, jobject newMedia, jobject reference, jboolean after,
        jboolean refresh) {
    Editor *e = editor_of(env, thiz);
    MoStore *o = mo_of(env, oldMedia), *n = mo_of(env, newMedia), *r = mo_of(env, reference);
    int index = -1, i;
    if (!e)
        return -1;
    pthread_mutex_lock(&e->lock);
    if (o)
        index = remove_handle(e->sources, &e->sourceCount, o->handle);
    if (r)
        for (i = 0; i < e->sourceCount; i++)
            if (e->sources[i] == r->handle)
                index = after ? i + 1 : i;
    if (n)
        insert_handle(e->sources, &e->sourceCount, index, n->handle);
    pthread_mutex_unlock(&e->lock);
    return 0;
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1setRenderer(JNIEnv *env, jobject thiz,
                                                                                      jobject renderer) {
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1prepare(JNIEnv *env, jobject thiz, jint w,
                                                                                  jint h, jint renderMode, jint flags) {
    Editor *e = editor_of(env, thiz);
    if (!e)
        return -1;
    e->width = w;
    e->height = h;
    return 0;
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1prepareAsync(JNIEnv *env, jobject thiz,
                                                                                       jint w, jint h, jint fps,
                                                                                       jint swDecoderSize,
                                                                                       jboolean autoRepeat) {
    Editor *e = editor_of(env, thiz);
    if (!e)
        return;
    e->width = w;
    e->height = h;
    e->autoRepeat = autoRepeat;
    post(e, 1, 0, 0);
    post(e, 5, w, h);
}

typedef struct {
    Editor *editor;
    int generation;
} Watch;

/* Waits for the end of the timeline; posts completion, or restarts with auto-repeat. */
static void *watch_playback(void *arg) {
    Watch *w = arg;
    Editor *e = w->editor;
    int what = 0;
    /* The check and its change of the clock hold the lock; the event is posted after it is let go. */
    pthread_mutex_lock(&e->lock);
    while (e->generation == w->generation && e->playing) {
        if (position(e) >= duration(e)) {
            if (e->autoRepeat) {
                e->basePosition = 0;
                e->startedAt = now_ms();
                what = 200;
            } else {
                e->basePosition = duration(e);
                e->playing = 0;
                what = 2;
            }
        }
        pthread_mutex_unlock(&e->lock);
        if (what)
            post(e, what, what == 200 ? 202 : 0, 0);
        what = 0;
        sleep_ms(5);
        pthread_mutex_lock(&e->lock);
    }
    pthread_mutex_unlock(&e->lock);
    __sync_fetch_and_sub(&e->watching, 1);
    free(w);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1start(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    Watch *w;
    pthread_t thread;
    if (!e)
        return;
    pthread_mutex_lock(&e->lock);
    if (e->playing) {
        pthread_mutex_unlock(&e->lock);
        return;
    }
    if (e->basePosition >= duration(e))
        e->basePosition = 0;
    e->startedAt = now_ms();
    e->playing = 1;
    w = malloc(sizeof(Watch));
    w->editor = e;
    w->generation = ++e->generation;
    __sync_fetch_and_add(&e->watching, 1);
    pthread_create(&thread, NULL, watch_playback, w);
    pthread_detach(thread);
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1pause(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    if (!e)
        return;
    pthread_mutex_lock(&e->lock);
    e->basePosition = position(e);
    e->playing = 0;
    e->generation++;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1stop(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    if (!e)
        return;
    pthread_mutex_lock(&e->lock);
    e->playing = e->basePosition = 0;
    e->generation++;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1seekTo(JNIEnv *env, jobject thiz,
                                                                                 jint position, jint mode) {
    Editor *e = editor_of(env, thiz);
    if (!e)
        return;
    pthread_mutex_lock(&e->lock);
    e->basePosition = position;
    e->startedAt = now_ms();
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1getCurrentPosition(JNIEnv *env,
                                                                                             jobject thiz) {
    Editor *e = editor_of(env, thiz);
    int p;
    if (!e)
        return 0;
    pthread_mutex_lock(&e->lock);
    p = position(e);
    pthread_mutex_unlock(&e->lock);
    return p;
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1getDuration(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    int d;
    if (!e)
        return 0;
    pthread_mutex_lock(&e->lock);
    d = duration(e);
    pthread_mutex_unlock(&e->lock);
    return d;
}

JNIEXPORT jboolean JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1isPlaying(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    return e && e->playing;
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1setAutoRepeat(JNIEnv *env, jobject thiz,
                                                                                        jboolean autoRepeat) {
    Editor *e = editor_of(env, thiz);
    if (!e)
        return -1;
    e->autoRepeat = autoRepeat;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1refresh(JNIEnv *env, jobject thiz) {
    return editor_of(env, thiz) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1setAudioNsLevel(JNIEnv *env, jobject thiz,
                                                                                          jint level) {
    return editor_of(env, thiz) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1customFilter(JNIEnv *env, jobject thiz,
                                                                                       jint action, jbyteArray data) {
    Editor *e = editor_of(env, thiz);
    int n;
    if (!e || action != 0 || !data || e->filterCount >= MAX_FILTERS)
        return -1;
    n = (*env)->GetArrayLength(env, data);
    e->filters[e->filterCount] = malloc(n ? n : 1);
    (*env)->GetByteArrayRegion(env, data, 0, n, e->filters[e->filterCount]);
    e->filterLengths[e->filterCount] = n;
    return e->filterCount++;
}

/* ---- export ---- */

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1setSaveParam(JNIEnv *env, jobject thiz,
                                                                                       jintArray video,
                                                                                       jintArray audio, jdouble aspect,
                                                                                       jint mode) {
    Editor *e = editor_of(env, thiz);
    Placed placed[MAX_PLACED];
    int n;
    if (!e)
        return -1;
    layout(e, placed, &n);
    if (video && !n)
        return -1;
    if (video) {
        (*env)->GetIntArrayRegion(env, video, 0, 25, e->video);
        e->hasVideo = 1;
        e->width = e->video[5];
        e->height = e->video[6];
    }
    if (audio) {
        (*env)->GetIntArrayRegion(env, audio, 0, 7, e->audio);
        e->hasAudio = 1;
    }
    e->aspect = aspect;
    e->saveMode = mode;
    return 1;
}

static int cmp_placed(const void *a, const void *b) {
    const Placed *x = a, *y = b;
    return x->from != y->from ? x->from - y->from : x->order - y->order;
}

static void write_source_bytes(FILE *out, MoStore *s) {
    int length;
    const jbyte *path = mo_bytes(s, 100, &length), *raw;
    char name[4096];
    FILE *in;
    char buffer[8192];
    size_t n;
    if (path && length < (int) sizeof(name)) {
        memcpy(name, path, length);
        name[length] = 0;
        if ((in = fopen(name, "rb"))) {
            while ((n = fread(buffer, 1, sizeof(buffer), in)) > 0)
                fwrite(buffer, 1, n, out);
            fclose(in);
        }
    }
    raw = mo_bytes(s, 0, &length);
    if (raw && !path)
        fwrite(raw, 1, length, out);
}

static void *run_save(void *arg) {
    Editor *e = arg;
    Placed placed[MAX_PLACED];
    int n, i, length, total, result = 0;
    FILE *out = fopen(e->path, "wb");
    post(e, 200, 101, 0);
    if (!out) {
        result = -1;
    } else {
        pthread_mutex_lock(&e->lock);
        total = layout(e, placed, &n);
        qsort(placed, n, sizeof(Placed), cmp_placed);
        fprintf(out, "RdVECore stand-in export\nmode %d\nsize %dx%d\naspect %.4f\nduration %d\nfilters %d\nvideo",
                e->saveMode, e->width, e->height, e->aspect, total, e->filterCount);
        for (i = 0; i < 25; i++)
            fprintf(out, " %d", e->hasVideo ? e->video[i] : 0);
        fprintf(out, "\naudio");
        for (i = 0; i < 7; i++)
            fprintf(out, " %d", e->hasAudio ? e->audio[i] : 0);
        for (i = 0; i < n; i++) {
            const jbyte *path = mo_bytes(placed[i].store, 100, &length);
            fprintf(out, "\nsource type %d id %d timeline %d %d filter %d path %.*s", (int) placed[i].store->scalars[0],
                    (int) placed[i].store->scalars[1], placed[i].from, placed[i].to,
                    (int) placed[i].store->scalars[4], path ? length : 0, path ? (const char *) path : "");
        }
        fprintf(out, "\n");
        for (i = 0; i < n; i++)
            write_source_bytes(out, placed[i].store);
        pthread_mutex_unlock(&e->lock);
        fclose(out);
        for (e->progress = 0; e->progress < 1000 && !e->cancelled; e->progress += 25)
            sleep_ms(10);
        if (e->cancelled) {
            remove(e->path);
            result = -8;
        } else {
            e->progress = 1000;
        }
    }
    post(e, 200, 102, result);
    e->saving = 0;
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1save(JNIEnv *env, jobject thiz,
                                                                               jstring path, jstring secondary,
                                                                               jdouble freeMb) {
    Editor *e = editor_of(env, thiz);
    const char *p;
    pthread_t thread;
    if (!e || !path || e->saving)
        return -1;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    free(e->path);
    e->path = strdup(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    e->progress = e->cancelled = 0;
    e->saving = 1;
    pthread_create(&thread, NULL, run_save, e);
    pthread_detach(thread);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1cancelSave(JNIEnv *env, jobject thiz) {
    Editor *e = editor_of(env, thiz);
    if (!e || !e->saving)
        return -1;
    e->cancelled = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1getSavingProgress(JNIEnv *env,
                                                                                            jobject thiz) {
    Editor *e = editor_of(env, thiz);
    return e ? e->progress : 0;
}

/* ---- snapshots: the stand-in renders nothing, so the bitmap keeps what Java put in it ---- */

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1getSnapshot__IILandroid_graphics_Bitmap_2(
        JNIEnv *env, jobject thiz, jint mode, jint position, jobject bitmap) {
    Editor *e = editor_of(env, thiz);
    if (!e)
        return -1;
    return mode == 1 && !bitmap ? -1 : 0;
}

JNIEXPORT jint JNICALL
Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1getSnapshot__Ljava_lang_String_2Landroid_graphics_Bitmap_2IZ(
        JNIEnv *env, jclass c, jstring path, jobject bitmap, jint time, jboolean exact) {
    const char *p;
    FILE *f;
    if (!path || !bitmap)
        return -1;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!f)
        return -1;
    fclose(f);
    return 0;
}

/* ---- media info from an MP4 file's boxes or a GIF's frames ---- */

static unsigned be(const unsigned char *p, int n) {
    unsigned v = 0;
    while (n--)
        v = v << 8 | *p++;
    return v;
}

typedef struct {
    int duration, width, height, hasAudio, sampleRate, channels, bitrate, trackIsAudio;
    int hasVideo, trackIsVideo, hasSyncSamples;
} Mp4Info;

static void parse_boxes(const unsigned char *p, long size, Mp4Info *info) {
    while (size >= 8) {
        long box = be(p, 4);
        const unsigned char *body = p + 8;
        if (box < 8 || box > size)
            return;
        if (!memcmp(p + 4, "moov", 4) || !memcmp(p + 4, "trak", 4) || !memcmp(p + 4, "mdia", 4) ||
            !memcmp(p + 4, "minf", 4) || !memcmp(p + 4, "stbl", 4)) {
            if (!memcmp(p + 4, "trak", 4))
                info->trackIsAudio = info->trackIsVideo = 0;
            parse_boxes(body, box - 8, info);
        } else if (!memcmp(p + 4, "mvhd", 4) && box > 8 && box >= 8 + (body[0] == 1 ? 32 : 20)) {
            info->duration = body[0] == 1 ? (int) ((double) be(body + 28, 4) * 1000 / be(body + 20, 4))
                                          : (int) ((double) be(body + 16, 4) * 1000 / be(body + 12, 4));
        } else if (!memcmp(p + 4, "tkhd", 4) && box > 8) {
            int at = body[0] == 1 ? 88 : 76;
            if (box >= 8 + at + 8 && be(body + at, 4) >> 16) {
                info->width = be(body + at, 4) >> 16;
                info->height = be(body + at + 4, 4) >> 16;
            }
        } else if (!memcmp(p + 4, "hdlr", 4) && box >= 8 + 12) {
            info->trackIsAudio = !memcmp(body + 8, "soun", 4);
            info->hasAudio |= info->trackIsAudio;
            info->trackIsVideo = !memcmp(body + 8, "vide", 4);
            info->hasVideo |= info->trackIsVideo;
        } else if (!memcmp(p + 4, "stss", 4) && info->trackIsVideo) {
            info->hasSyncSamples = 1;
        } else if (!memcmp(p + 4, "stsd", 4) && info->trackIsAudio && box >= 16 + 36) {
            const unsigned char *entry = body + 8;
            long i, entrySize = be(entry, 4) < (unsigned long) (box - 16) ? (long) be(entry, 4) : box - 16;
            info->channels = be(entry + 24, 2);
            info->sampleRate = be(entry + 32, 4) >> 16;
            for (i = 36; i + 12 + 13 < entrySize; i++)
                if (!memcmp(entry + i, "esds", 4)) {
                    const unsigned char *d = entry + i + 8, *end = entry + entrySize;
                    while (d < end && *d != 0x04)
                        d++;
                    while (d + 1 < end && (d[1] & 0x80))
                        d++;
                    if (d + 15 <= end)
                        info->bitrate = be(d + 2 + 9, 4);
                    break;
                }
        }
        p += box;
        size -= box;
    }
}

/* A GIF's size and the sum of its frame delays. */
static int parse_gif(const unsigned char *p, long size, Mp4Info *info) {
    long i = 13;
    info->width = p[6] | p[7] << 8;
    info->height = p[8] | p[9] << 8;
    if (p[10] & 0x80)
        i += 3L << ((p[10] & 7) + 1);
    while (i < size && p[i] != 0x3B) {
        if (p[i] == 0x21) {
            if (i + 5 < size && p[i + 1] == 0xF9)
                info->duration += (p[i + 4] | p[i + 5] << 8) * 10;
            i += 2;
        } else if (p[i] == 0x2C && i + 10 < size) {
            if (p[i + 9] & 0x80)
                i += 3L << ((p[i + 9] & 7) + 1);
            i += 11;
        } else {
            return -1;
        }
        while (i < size && p[i])
            i += p[i] + 1;
        i++;
    }
    return info->duration;
}

/* Walks an MP4's top-level boxes in the file, reading only moov (the boxes parsed) into memory. */
static void read_mp4(FILE *f, Mp4Info *info) {
    unsigned char head[16], *body;
    uint64_t box, header;
    size_t n;
    while (fread(head, 1, 8, f) == 8) {
        box = be(head, 4);
        header = 8;
        if (box == 1) {
            if (fread(head + 8, 1, 8, f) != 8)
                return;
            box = (uint64_t) be(head + 8, 4) << 32 | be(head + 12, 4);
            header = 16;
        }
        if (box < header)
            return;
        if (!memcmp(head + 4, "moov", 4)) {
            if (box - header > (uint64_t) MAX_MOOV || !(body = malloc((size_t) (box - header) + 1)))
                return;
            n = fread(body, 1, (size_t) (box - header), f);
            parse_boxes(body, (long) n, info);
            free(body);
            return;
        }
        if ((uint64_t) (off_t) (box - header) != box - header || fseeko(f, (off_t) (box - header), SEEK_CUR))
            return;
    }
}

/* Reads a file's media info: 1 for an MP4, 0 for a GIF, -1 for a missing file or another kind. */
static int read_media(JNIEnv *env, jstring path, Mp4Info *info) {
    const char *name;
    FILE *f;
    unsigned char head[8], *data;
    long size;
    int kind = -1;
    if (!path)
        return -1;
    name = (*env)->GetStringUTFChars(env, path, NULL);
    f = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (!f)
        return -1;
    size = (long) fread(head, 1, 8, f);
    if (size >= 8 && !memcmp(head + 4, "ftyp", 4)) {
        rewind(f);
        read_mp4(f, info);
        kind = 1;
    } else if (size >= 4 && !memcmp(head, "GIF8", 4) && !fseek(f, 0, SEEK_END) && (size = ftell(f)) >= 13 &&
               (data = malloc(size))) {
        rewind(f);
        size = (long) fread(data, 1, size, f);
        if (size >= 13 && parse_gif(data, size, info) >= 0)
            kind = 0;
        free(data);
    }
    fclose(f);
    return kind;
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1getMediaInfo(JNIEnv *env, jclass c,
                                                                                       jstring path, jintArray video,
                                                                                       jintArray audio,
                                                                                       jobjectArray extras) {
    Mp4Info info = {0};
    if (read_media(env, path, &info) < 0)
        return -1;
    if (video) {
        jint v[25];
        (*env)->GetIntArrayRegion(env, video, 0, 25, v);
        v[5] = info.width;
        v[6] = info.height;
        v[10] = info.duration;
        (*env)->SetIntArrayRegion(env, video, 0, 25, v);
    }
    if (audio && info.hasAudio) {
        jint a[7];
        (*env)->GetIntArrayRegion(env, audio, 0, 7, a);
        a[0] = info.sampleRate;
        a[1] = info.channels;
        a[4] = info.bitrate;
        (*env)->SetIntArrayRegion(env, audio, 0, 7, a);
    }
    return info.duration;
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1checkVideoIsAllKeyFrame(JNIEnv *env,
                                                                                                  jclass c,
                                                                                                  jstring path) {
    Mp4Info info = {0};
    /* 1 when the video track has no sync-sample table (every frame is a key frame); -1 for no MP4. */
    if (read_media(env, path, &info) != 1)
        return -1;
    return info.hasVideo && !info.hasSyncSamples;
}

/* ---- SurfaceRenderer and ExSurfaceTexture: nothing to draw or decode ---- */

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1init(JNIEnv *env, jclass c) {
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1setup(JNIEnv *env, jobject thiz,
                                                                             jobject weakRef) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "m_lNativeContext", "J");
    (*env)->SetLongField(env, thiz, f, 1);
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1initRenderer(JNIEnv *env, jobject thiz,
                                                                                    jint flags, jint a, jint b) {
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1reset(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1renderFrame(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1finalize(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1release(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1viewDestroyed(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_ExSurfaceTexture_native_1init(JNIEnv *env, jclass c) {
}
