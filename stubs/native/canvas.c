/* Stand-in for the engine's canvas, matrix and render-node natives (RdVECore's vecore Canvas,
 * Matrix and RenderNode), built into libRdBase, libRdVECore and libRdVECoreImpl by
 * scripts/prepare-android.sh. It draws nothing. A canvas (display-list or over a bitmap) keeps a
 * save stack of states, each a matrix and a clip kept as a device-space rectangle: save calls
 * push and return the count before, restores pop (an underflow throws as Android's canvas does
 * when Java asks it to), clips intersect the bounds of the mapped rectangle and answer whether the
 * clip is still non-empty, the clip bounds come back in the canvas's own coordinates. Paths and
 * regions hold no geometry here (Java builds none): clipping to one empties the clip, and
 * quickReject of a path is true. Preparing a recording resets the canvas to its viewport;
 * finishing one gives a display-list handle the render node keeps. A matrix is an affine
 * transform behind its handle; handle 0 is the identity. */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define C(type, name) JNIEXPORT type JNICALL Java_com_rd_vecore_graphics_Canvas_##name
#define DRAW(name) C(void, name)

/* x' = sx * x + kx * y + tx, y' = ky * x + sy * y + ty */
typedef struct {
    float sx, kx, tx, ky, sy, ty;
} Affine;

typedef struct {
    float left, top, right, bottom;
} Box;

typedef struct {
    Affine matrix;
    Box clip;
} State;

typedef struct {
    int width, height, count, capacity;
    State *states;
} CanvasState;

typedef struct {
    jlong displayList;
} Node;

static const Affine identity = {1, 0, 0, 0, 1, 0};
static jlong lastDisplayList;

static Affine *matrix_of(jlong handle) {
    return (Affine *) (intptr_t) handle;
}

static CanvasState *canvas_of(jlong handle) {
    return (CanvasState *) (intptr_t) handle;
}

static State *top(jlong canvas) {
    CanvasState *c = canvas_of(canvas);
    return &c->states[c->count - 1];
}

/* a = a * b: b applies first, as Android's pre-concatenation */
static void pre_concat(Affine *a, Affine b) {
    Affine r = {a->sx * b.sx + a->kx * b.ky, a->sx * b.kx + a->kx * b.sy, a->sx * b.tx + a->kx * b.ty + a->tx,
                a->ky * b.sx + a->sy * b.ky, a->ky * b.kx + a->sy * b.sy, a->ky * b.tx + a->sy * b.ty + a->ty};
    *a = r;
}

static int invert(Affine m, Affine *out) {
    float det = m.sx * m.sy - m.kx * m.ky;
    if (det == 0)
        return 0;
    out->sx = m.sy / det;
    out->kx = -m.kx / det;
    out->ky = -m.ky / det;
    out->sy = m.sx / det;
    out->tx = -(out->sx * m.tx + out->kx * m.ty);
    out->ty = -(out->ky * m.tx + out->sy * m.ty);
    return 1;
}

/* the bounds of the rectangle's four corners mapped by m */
static Box map_box(Affine m, Box b) {
    float xs[4] = {b.left, b.right, b.left, b.right}, ys[4] = {b.top, b.top, b.bottom, b.bottom};
    Box r = {INFINITY, INFINITY, -INFINITY, -INFINITY};
    int i;
    for (i = 0; i < 4; i++) {
        float x = m.sx * xs[i] + m.kx * ys[i] + m.tx, y = m.ky * xs[i] + m.sy * ys[i] + m.ty;
        r.left = fminf(r.left, x);
        r.top = fminf(r.top, y);
        r.right = fmaxf(r.right, x);
        r.bottom = fmaxf(r.bottom, y);
    }
    return r;
}

static int is_empty(Box b) {
    return !(b.left < b.right && b.top < b.bottom);
}

/* intersects the clip with the device bounds of a local rectangle; true if still non-empty */
static jboolean clip_to(jlong canvas, Box local) {
    State *s = top(canvas);
    Box d = map_box(s->matrix, local);
    s->clip.left = fmaxf(s->clip.left, d.left);
    s->clip.top = fmaxf(s->clip.top, d.top);
    s->clip.right = fminf(s->clip.right, d.right);
    s->clip.bottom = fminf(s->clip.bottom, d.bottom);
    return !is_empty(s->clip);
}

static void reset(CanvasState *c, Box clip) {
    c->count = 1;
    c->states[0].matrix = identity;
    c->states[0].clip = clip;
}

static jlong create(int width, int height) {
    CanvasState *c = calloc(1, sizeof(CanvasState));
    Box viewport = {0, 0, width, height};
    c->width = width;
    c->height = height;
    c->capacity = 16;
    c->states = malloc(c->capacity * sizeof(State));
    reset(c, viewport);
    return (jlong) (intptr_t) c;
}

static jint push(jlong canvas) {
    CanvasState *c = canvas_of(canvas);
    if (c->count == c->capacity)
        c->states = realloc(c->states, (c->capacity *= 2) * sizeof(State));
    c->states[c->count] = c->states[c->count - 1];
    return c->count++;
}

static void throw_new(JNIEnv *env, const char *class, const char *message) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, class), message);
}

C(jboolean, nIsAvailable)(JNIEnv *env, jclass c) {
    return JNI_TRUE;
}

C(jlong, nCreateDisplayListCanvas)(JNIEnv *env, jclass c) {
    return create(0, 0);
}

C(jlong, initRaster)(JNIEnv *env, jclass c, jobject bitmap) {
    jclass type = (*env)->GetObjectClass(env, bitmap);
    return create((*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, type, "getWidth", "()I")),
                  (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, type, "getHeight", "()I")));
}

C(void, finalizer)(JNIEnv *env, jclass c, jlong canvas) {
    free(canvas_of(canvas)->states);
    free(canvas_of(canvas));
}

C(void, nSetViewport)(JNIEnv *env, jclass c, jlong canvas, jint width, jint height) {
    canvas_of(canvas)->width = width;
    canvas_of(canvas)->height = height;
}

C(void, nPrepare)(JNIEnv *env, jclass c, jlong canvas) {
    Box viewport = {0, 0, canvas_of(canvas)->width, canvas_of(canvas)->height};
    reset(canvas_of(canvas), viewport);
}

C(void, nPrepareDirty)(JNIEnv *env, jclass c, jlong canvas, jint left, jint top, jint right, jint bottom) {
    Box dirty = {left, top, right, bottom};
    Java_com_rd_vecore_graphics_Canvas_nPrepare(env, c, canvas);
    clip_to(canvas, dirty);
}

C(jlong, nFinishRecording)(JNIEnv *env, jclass c, jlong canvas) {
    return __sync_add_and_fetch(&lastDisplayList, 1);
}

C(jint, nGetMaximumTextureWidth)(JNIEnv *env, jclass c) {
    return 4096;
}

C(jint, nGetMaximumTextureHeight)(JNIEnv *env, jclass c) {
    return 4096;
}

C(jint, native_1save)(JNIEnv *env, jclass c, jlong canvas, jint flags) {
    return push(canvas);
}

/* flags 0x10 (CLIP_TO_LAYER_SAVE_FLAG): the layer clips to its bounds */
C(jint, native_1saveLayer)(JNIEnv *env, jclass c, jlong canvas, jfloat l, jfloat t, jfloat r, jfloat b,
                           jlong paint, jint flags) {
    jint count = push(canvas);
    Box bounds = {l, t, r, b};
    if (flags & 0x10)
        clip_to(canvas, bounds);
    return count;
}

C(jint, native_1saveLayerAlpha)(JNIEnv *env, jclass c, jlong canvas, jfloat l, jfloat t, jfloat r, jfloat b,
                                jint alpha, jint flags) {
    return Java_com_rd_vecore_graphics_Canvas_native_1saveLayer(env, c, canvas, l, t, r, b, 0, flags);
}

C(jint, native_1getSaveCount)(JNIEnv *env, jclass c, jlong canvas) {
    return canvas_of(canvas)->count;
}

C(void, native_1restore)(JNIEnv *env, jclass c, jlong canvas, jboolean throwOnUnderflow) {
    if (canvas_of(canvas)->count > 1)
        canvas_of(canvas)->count--;
    else if (throwOnUnderflow)
        throw_new(env, "java/lang/IllegalStateException", "Underflow in restore - more restores than saves");
}

C(void, native_1restoreToCount)(JNIEnv *env, jclass c, jlong canvas, jint count, jboolean throwOnUnderflow) {
    if (count < 1 || count > canvas_of(canvas)->count) {
        if (throwOnUnderflow) {
            throw_new(env, "java/lang/IllegalArgumentException", "Underflow in restoreToCount - more restores than saves");
            return;
        }
        count = 1;
    }
    canvas_of(canvas)->count = count;
}

C(void, native_1translate)(JNIEnv *env, jclass c, jlong canvas, jfloat dx, jfloat dy) {
    Affine t = {1, 0, dx, 0, 1, dy};
    pre_concat(&top(canvas)->matrix, t);
}

C(void, native_1scale)(JNIEnv *env, jclass c, jlong canvas, jfloat sx, jfloat sy) {
    Affine s = {sx, 0, 0, 0, sy, 0};
    pre_concat(&top(canvas)->matrix, s);
}

C(void, native_1rotate)(JNIEnv *env, jclass c, jlong canvas, jfloat degrees) {
    double radians = degrees * M_PI / 180;
    float cosine = (float) cos(radians), sine = (float) sin(radians);
    Affine r = {cosine, -sine, 0, sine, cosine, 0};
    pre_concat(&top(canvas)->matrix, r);
}

C(void, native_1skew)(JNIEnv *env, jclass c, jlong canvas, jfloat sx, jfloat sy) {
    Affine k = {1, sx, 0, sy, 1, 0};
    pre_concat(&top(canvas)->matrix, k);
}

C(void, native_1concat)(JNIEnv *env, jclass c, jlong canvas, jlong matrix) {
    pre_concat(&top(canvas)->matrix, matrix ? *matrix_of(matrix) : identity);
}

C(void, native_1setMatrix)(JNIEnv *env, jclass c, jlong canvas, jlong matrix) {
    top(canvas)->matrix = matrix ? *matrix_of(matrix) : identity;
}

C(jboolean, native_1clipRect)(JNIEnv *env, jclass c, jlong canvas, jfloat l, jfloat t, jfloat r, jfloat b, jint op) {
    Box rect = {l, t, r, b};
    return clip_to(canvas, rect); /* Region.Op has INTERSECT only */
}

C(jboolean, native_1clipRegion)(JNIEnv *env, jclass c, jlong canvas, jlong region, jint op) {
    Box none = {0, 0, 0, 0};
    top(canvas)->clip = none;
    return JNI_FALSE;
}

C(jboolean, native_1clipPath)(JNIEnv *env, jclass c, jlong canvas, jlong path, jint op) {
    return Java_com_rd_vecore_graphics_Canvas_native_1clipRegion(env, c, canvas, path, op);
}

C(jboolean, native_1quickReject__JJ)(JNIEnv *env, jclass c, jlong canvas, jlong path) {
    return JNI_TRUE;
}

C(jboolean, native_1quickReject__JFFFF)(JNIEnv *env, jclass c, jlong canvas, jfloat l, jfloat t, jfloat r,
                                        jfloat b) {
    State *s = top(canvas);
    Box rect = {l, t, r, b}, d = map_box(s->matrix, rect);
    Box both = {fmaxf(d.left, s->clip.left), fmaxf(d.top, s->clip.top), fminf(d.right, s->clip.right),
                fminf(d.bottom, s->clip.bottom)};
    return is_empty(both);
}

/* the device clip mapped back by the inverse matrix, rounded; false if the clip is empty */
C(jboolean, native_1getClipBounds)(JNIEnv *env, jclass c, jlong canvas, jobject bounds) {
    State *s = top(canvas);
    Affine inverse;
    Box local = {0, 0, 0, 0};
    jboolean nonEmpty = !is_empty(s->clip) && invert(s->matrix, &inverse);
    if (nonEmpty)
        local = map_box(inverse, s->clip);
    if (bounds) {
        jclass rect = (*env)->GetObjectClass(env, bounds);
        (*env)->CallVoidMethod(env, bounds, (*env)->GetMethodID(env, rect, "set", "(IIII)V"),
                               (jint) floorf(local.left + .5f), (jint) floorf(local.top + .5f),
                               (jint) floorf(local.right + .5f), (jint) floorf(local.bottom + .5f));
    }
    return nonEmpty;
}

/* nothing is drawn */
DRAW(nInsertReorderBarrier)(JNIEnv *env, jclass c, jlong canvas, jboolean enableReorder) {}
DRAW(nSetHighContrastText)(JNIEnv *env, jclass c, jlong canvas, jboolean highContrastText) {}
DRAW(nFinish)(JNIEnv *env, jclass c, jlong canvas) {}
DRAW(nCallDrawGLFunction)(JNIEnv *env, jclass c, jlong canvas, jlong functor) {}
DRAW(nDrawRenderNode)(JNIEnv *env, jclass c, jlong canvas, jlong node) {}
DRAW(nDrawGroupLayer)(JNIEnv *env, jclass c, jlong canvas, jobject group, jint start, jint end, jlong paint) {}
DRAW(nDrawCircle)(JNIEnv *env, jclass c, jlong canvas, jlong cx, jlong cy, jlong radius, jlong paint) {}
DRAW(nDrawRoundRect)(JNIEnv *env, jclass c, jlong canvas, jlong l, jlong t, jlong r, jlong b, jlong rx, jlong ry,
                     jlong paint) {}
DRAW(nDrawRects)(JNIEnv *env, jclass c, jlong canvas, jlong region, jlong paint) {}
DRAW(nativeSetDrawFilter)(JNIEnv *env, jclass c, jlong canvas, jlong filter) {}
DRAW(native_1drawBitmap__JLandroid_graphics_Bitmap_2FFFFFFFFJII)(JNIEnv *env, jobject canvas, jlong ptr,
        jobject bitmap, jfloat sl, jfloat st, jfloat sr, jfloat sb, jfloat dl, jfloat dt, jfloat dr, jfloat db,
        jlong paint, jint screenDensity, jint density) {}
DRAW(native_1drawBitmap__JLcom_rd_vecore_graphics_BitmapEx_2FFFFFFFFJII)(JNIEnv *env, jobject canvas, jlong ptr,
        jobject bitmap, jfloat sl, jfloat st, jfloat sr, jfloat sb, jfloat dl, jfloat dt, jfloat dr, jfloat db,
        jlong paint, jint screenDensity, jint density) {}
DRAW(native_1drawBitmap__JLcom_rd_vecore_graphics_BitmapEx_2FFJIII)(JNIEnv *env, jobject canvas, jlong ptr,
        jobject bitmap, jfloat left, jfloat top, jlong paint, jint canvasDensity, jint screenDensity,
        jint bitmapDensity) {}
DRAW(nativeDrawBitmapMatrix)(JNIEnv *env, jclass c, jlong canvas, jobject bitmap, jlong matrix, jlong paint) {}
DRAW(nativeDrawBitmapMesh)(JNIEnv *env, jclass c, jlong canvas, jobject bitmap, jint meshWidth, jint meshHeight,
                           jfloatArray verts, jint vertOffset, jintArray colors, jint colorOffset, jlong paint) {}
DRAW(native_1drawLine)(JNIEnv *env, jclass c, jlong canvas, jfloat x0, jfloat y0, jfloat x1, jfloat y1,
                       jlong paint) {}
DRAW(native_1drawCircle)(JNIEnv *env, jclass c, jlong canvas, jfloat cx, jfloat cy, jfloat radius, jlong paint) {}
DRAW(native_1drawRoundRect)(JNIEnv *env, jclass c, jlong canvas, jfloat l, jfloat t, jfloat r, jfloat b,
                            jfloat rx, jfloat ry, jlong paint) {}
DRAW(native_1drawArc)(JNIEnv *env, jclass c, jlong canvas, jfloat l, jfloat t, jfloat r, jfloat b, jfloat start,
                      jfloat sweep, jboolean useCenter, jlong paint) {}
DRAW(native_1drawRect)(JNIEnv *env, jclass c, jlong canvas, jfloat l, jfloat t, jfloat r, jfloat b, jlong paint) {}
DRAW(native_1drawOval)(JNIEnv *env, jclass c, jlong canvas, jfloat l, jfloat t, jfloat r, jfloat b, jlong paint) {}
DRAW(native_1drawPath)(JNIEnv *env, jclass c, jlong canvas, jlong path, jlong paint) {}
DRAW(native_1drawColor)(JNIEnv *env, jclass c, jlong canvas, jint color, jint mode) {}
DRAW(native_1drawPaint)(JNIEnv *env, jclass c, jlong canvas, jlong paint) {}
DRAW(native_1drawPoints)(JNIEnv *env, jclass c, jlong canvas, jfloatArray pts, jint offset, jint count,
                         jlong paint) {}
DRAW(native_1drawPoint)(JNIEnv *env, jclass c, jlong canvas, jfloat x, jfloat y, jlong paint) {}
DRAW(native_1drawLines)(JNIEnv *env, jclass c, jlong canvas, jfloatArray pts, jint offset, jint count,
                        jlong paint) {}

JNIEXPORT jlong JNICALL Java_com_rd_vecore_graphics_Matrix_nCreate(JNIEnv *env, jclass c) {
    Affine *m = malloc(sizeof(Affine));
    *m = identity;
    return (jlong) (intptr_t) m;
}

JNIEXPORT void JNICALL Java_com_rd_vecore_graphics_Matrix_nSet(JNIEnv *env, jclass c, jlong matrix, jlong src) {
    *matrix_of(matrix) = src ? *matrix_of(src) : identity;
}

JNIEXPORT void JNICALL Java_com_rd_vecore_graphics_Matrix_nMapRect(JNIEnv *env, jclass c, jlong matrix,
                                                                   jobject rect) {
    jclass type = (*env)->GetObjectClass(env, rect);
    jfieldID f[4] = {(*env)->GetFieldID(env, type, "left", "F"), (*env)->GetFieldID(env, type, "top", "F"),
                     (*env)->GetFieldID(env, type, "right", "F"), (*env)->GetFieldID(env, type, "bottom", "F")};
    Box b = {(*env)->GetFloatField(env, rect, f[0]), (*env)->GetFloatField(env, rect, f[1]),
             (*env)->GetFloatField(env, rect, f[2]), (*env)->GetFloatField(env, rect, f[3])};
    b = map_box(*matrix_of(matrix), b);
    (*env)->SetFloatField(env, rect, f[0], b.left);
    (*env)->SetFloatField(env, rect, f[1], b.top);
    (*env)->SetFloatField(env, rect, f[2], b.right);
    (*env)->SetFloatField(env, rect, f[3], b.bottom);
}

JNIEXPORT void JNICALL Java_com_rd_vecore_graphics_Matrix_nDestroy(JNIEnv *env, jclass c, jlong matrix) {
    free(matrix_of(matrix));
}

JNIEXPORT jlong JNICALL Java_com_rd_vecore_graphics_RenderNode_nCreate(JNIEnv *env, jclass c, jstring name) {
    return (jlong) (intptr_t) calloc(1, sizeof(Node));
}

JNIEXPORT void JNICALL Java_com_rd_vecore_graphics_RenderNode_nSetDisplayList(JNIEnv *env, jclass c, jlong node,
                                                                              jlong displayList) {
    if (node)
        ((Node *) (intptr_t) node)->displayList = displayList;
}

JNIEXPORT void JNICALL Java_com_rd_vecore_graphics_RenderNode_nDestroy(JNIEnv *env, jclass c, jlong node) {
    free((void *) (intptr_t) node);
}
