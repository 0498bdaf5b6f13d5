/* Stand-in for the engine's canvas and render-node natives (RdVECore's vecore Canvas and
 * RenderNode), built into libRdBase, libRdVECore and libRdVECoreImpl by
 * scripts/prepare-android.sh. It draws nothing: a display-list canvas and a render node are
 * handles; finishing a recording gives a display-list handle the node keeps. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int width, height;
} DisplayListCanvas;

typedef struct {
    jlong displayList;
} Node;

static jlong lastDisplayList;

JNIEXPORT jboolean JNICALL Java_com_rd_vecore_graphics_Canvas_nIsAvailable(JNIEnv *env, jclass c) {
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_rd_vecore_graphics_Canvas_nCreateDisplayListCanvas(JNIEnv *env, jclass c) {
    return (jlong) (intptr_t) calloc(1, sizeof(DisplayListCanvas));
}

JNIEXPORT void JNICALL Java_com_rd_vecore_graphics_Canvas_nSetViewport(JNIEnv *env, jclass c, jlong canvas,
                                                                       jint width, jint height) {
    ((DisplayListCanvas *) (intptr_t) canvas)->width = width;
    ((DisplayListCanvas *) (intptr_t) canvas)->height = height;
}

JNIEXPORT jlong JNICALL Java_com_rd_vecore_graphics_Canvas_nFinishRecording(JNIEnv *env, jclass c, jlong canvas) {
    return ++lastDisplayList;
}

JNIEXPORT void JNICALL Java_com_rd_vecore_graphics_Canvas_finalizer(JNIEnv *env, jclass c, jlong canvas) {
    free((void *) (intptr_t) canvas);
}

JNIEXPORT jlong JNICALL Java_com_rd_vecore_graphics_RenderNode_nCreate(JNIEnv *env, jclass c, jstring name) {
    return (jlong) (intptr_t) calloc(1, sizeof(Node));
}

JNIEXPORT void JNICALL Java_com_rd_vecore_graphics_RenderNode_nSetDisplayList(JNIEnv *env, jclass c, jlong node,
                                                                              jlong displayList) {
    ((Node *) (intptr_t) node)->displayList = displayList;
}

JNIEXPORT void JNICALL Java_com_rd_vecore_graphics_RenderNode_nDestroy(JNIEnv *env, jclass c, jlong node) {
    free((void *) (intptr_t) node);
}
