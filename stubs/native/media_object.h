/* Stand-in for the engine's media-object store (part of RdVECore): the store of one Java
 * MediaObject2, shared by the stand-in's C files. See media_object.c. */
#ifndef MEDIA_OBJECT_H
#define MEDIA_OBJECT_H

#include <jni.h>

#define MO_SCALARS 32
#define MO_ARRAYS 16

typedef struct {
    int index;
    int length;
    jbyte *data;
} MoBytes;

typedef struct {
    jlong *values;
    int size, capacity;
} MoArray;

typedef struct MoStore {
    jlong handle;
    jlong scalars[MO_SCALARS];
    MoBytes *bytes;
    int byteCount;
    MoArray arrays[MO_ARRAYS];
    struct MoStore *next;
} MoStore;

/* The store behind a handle, or NULL; the store of a Java MediaObject2, or NULL. */
MoStore *mo_find(jlong handle);
MoStore *mo_of(JNIEnv *env, jobject media);
/* Byte slot index of a store, or NULL with *length 0 when unset. */
const jbyte *mo_bytes(MoStore *store, int index, int *length);

#endif
