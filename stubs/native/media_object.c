/* Stand-in for the engine's media-object store (RdVECore's MediaObject2 natives), built into
 * libRdBase, libRdVECore and libRdVECoreImpl by scripts/prepare-android.sh. It renders nothing:
 * each Java MediaObject2 gets a store behind a unique non-zero handle (m_lNativeHandle) holding
 * what Java hands it and giving it back: 64-bit scalar slots, byte slots and arrays of longs
 * (index -1 or past the end appends / grows the array). native_setup(src) starts the store as a
 * copy of src's. */
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "media_object.h"

#define BUCKETS 1024

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static MoStore *table[BUCKETS];
static jlong lastHandle;
static jfieldID handleField;

MoStore *mo_find(jlong handle) {
    MoStore *s;
    pthread_mutex_lock(&lock);
    for (s = table[handle % BUCKETS]; s && s->handle != handle; s = s->next)
        ;
    pthread_mutex_unlock(&lock);
    return s;
}

MoStore *mo_of(JNIEnv *env, jobject media) {
    if (!media)
        return NULL;
    if (!handleField) {
        jclass c = (*env)->FindClass(env, "com/rd/xpk/editor/modal/MediaObject2");
        handleField = (*env)->GetFieldID(env, c, "m_lNativeHandle", "J");
    }
    return mo_find((*env)->GetLongField(env, media, handleField));
}

const jbyte *mo_bytes(MoStore *s, int index, int *length) {
    int i;
    for (i = 0; s && i < s->byteCount; i++)
        if (s->bytes[i].index == index) {
            *length = s->bytes[i].length;
            return s->bytes[i].data;
        }
    *length = 0;
    return NULL;
}

static void set_bytes(MoStore *s, int index, const jbyte *data, int length) {
    int i;
    for (i = 0; i < s->byteCount && s->bytes[i].index != index; i++)
        ;
    if (i < s->byteCount) {
        free(s->bytes[i].data);
        s->bytes[i] = s->bytes[--s->byteCount];
    }
    if (!data)
        return;
    s->bytes = realloc(s->bytes, (s->byteCount + 1) * sizeof(MoBytes));
    s->bytes[s->byteCount].index = index;
    s->bytes[s->byteCount].length = length;
    s->bytes[s->byteCount].data = malloc(length ? length : 1);
    memcpy(s->bytes[s->byteCount].data, data, length);
    s->byteCount++;
}

static void set_array(MoArray *a, int index, jlong value) {
    if (index < 0)
        index = a->size;
    if (index >= a->capacity) {
        a->capacity = index + 8;
        a->values = realloc(a->values, a->capacity * sizeof(jlong));
    }
    while (a->size <= index)
        a->values[a->size++] = 0;
    a->values[index] = value;
}

static MoStore *self(JNIEnv *env, jobject thiz) {
    return mo_find((*env)->GetLongField(env, thiz, handleField));
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_modal_MediaObject2_native_1init(JNIEnv *env, jclass c) {
    handleField = (*env)->GetFieldID(env, c, "m_lNativeHandle", "J");
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_modal_MediaObject2_native_1setup(JNIEnv *env, jobject thiz,
                                                                                jobject src) {
    MoStore *s = calloc(1, sizeof(MoStore)), *from = mo_of(env, src);
    int i;
    if (from) {
        memcpy(s->scalars, from->scalars, sizeof(s->scalars));
        for (i = 0; i < from->byteCount; i++)
            set_bytes(s, from->bytes[i].index, from->bytes[i].data, from->bytes[i].length);
        for (i = 0; i < MO_ARRAYS; i++) {
            s->arrays[i].size = s->arrays[i].capacity = from->arrays[i].size;
            s->arrays[i].values = malloc((from->arrays[i].size + 1) * sizeof(jlong));
            memcpy(s->arrays[i].values, from->arrays[i].values, from->arrays[i].size * sizeof(jlong));
        }
    }
    pthread_mutex_lock(&lock);
    s->handle = ++lastHandle;
    s->next = table[s->handle % BUCKETS];
    table[s->handle % BUCKETS] = s;
    pthread_mutex_unlock(&lock);
    (*env)->SetLongField(env, thiz, handleField, s->handle);
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_modal_MediaObject2_native_1finalize(JNIEnv *env, jobject thiz) {
    jlong handle = (*env)->GetLongField(env, thiz, handleField);
    MoStore **p, *s;
    int i;
    pthread_mutex_lock(&lock);
    for (p = &table[handle % BUCKETS]; *p && (*p)->handle != handle; p = &(*p)->next)
        ;
    s = *p;
    if (s)
        *p = s->next;
    pthread_mutex_unlock(&lock);
    if (s) {
        for (i = 0; i < s->byteCount; i++)
            free(s->bytes[i].data);
        for (i = 0; i < MO_ARRAYS; i++)
            free(s->arrays[i].values);
        free(s->bytes);
        free(s);
    }
    (*env)->SetLongField(env, thiz, handleField, 0);
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_modal_MediaObject2_native_1setData__IJ(JNIEnv *env, jobject thiz,
                                                                                      jint index, jlong value) {
    MoStore *s = self(env, thiz);
    if (s && index >= 0 && index < MO_SCALARS)
        s->scalars[index] = value;
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_modal_MediaObject2_native_1setData__II(JNIEnv *env, jobject thiz,
                                                                                      jint index, jint value) {
    Java_com_rd_xpk_editor_modal_MediaObject2_native_1setData__IJ(env, thiz, index, value);
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_modal_MediaObject2_native_1setData__I_3B(JNIEnv *env, jobject thiz,
                                                                                        jint index, jbyteArray value) {
    MoStore *s = self(env, thiz);
    jbyte *data;
    if (!s)
        return -1;
    if (!value) {
        set_bytes(s, index, NULL, 0);
        return 0;
    }
    data = (*env)->GetByteArrayElements(env, value, NULL);
    set_bytes(s, index, data, (*env)->GetArrayLength(env, value));
    (*env)->ReleaseByteArrayElements(env, value, data, JNI_ABORT);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_rd_xpk_editor_modal_MediaObject2_native_1getLong(JNIEnv *env, jobject thiz,
                                                                                   jint index) {
    MoStore *s = self(env, thiz);
    return s && index >= 0 && index < MO_SCALARS ? s->scalars[index] : 0;
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_modal_MediaObject2_native_1getInteger(JNIEnv *env, jobject thiz,
                                                                                     jint index) {
    return (jint) Java_com_rd_xpk_editor_modal_MediaObject2_native_1getLong(env, thiz, index);
}

JNIEXPORT jbyteArray JNICALL Java_com_rd_xpk_editor_modal_MediaObject2_native_1getByteArray(JNIEnv *env,
                                                                                            jobject thiz, jint index) {
    int length;
    const jbyte *data = mo_bytes(self(env, thiz), index, &length);
    jbyteArray result;
    if (!data)
        return NULL;
    result = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, result, 0, length, data);
    return result;
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_modal_MediaObject2_native_1setArrayData(JNIEnv *env, jobject thiz,
                                                                                       jint type, jint index,
                                                                                       jlong value) {
    MoStore *s = self(env, thiz);
    if (s && type >= 0 && type < MO_ARRAYS)
        set_array(&s->arrays[type], index, value);
}

JNIEXPORT jlong JNICALL Java_com_rd_xpk_editor_modal_MediaObject2_native_1getArrayData(JNIEnv *env, jobject thiz,
                                                                                        jint type, jint index) {
    MoStore *s = self(env, thiz);
    if (!s || type < 0 || type >= MO_ARRAYS || index < 0 || index >= s->arrays[type].size)
        return 0;
    return s->arrays[type].values[index];
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_modal_MediaObject2_native_1getArrayDataSize(JNIEnv *env,
                                                                                          jobject thiz, jint type) {
    MoStore *s = self(env, thiz);
    return s && type >= 0 && type < MO_ARRAYS ? s->arrays[type].size : 0;
}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_modal_MediaObject2_native_1removeArrayData(JNIEnv *env,
                                                                                         jobject thiz, jint type) {
    MoStore *s = self(env, thiz);
    if (!s || type < 0 || type >= MO_ARRAYS)
        return -1;
    s->arrays[type].size = 0;
    return 0;
}
