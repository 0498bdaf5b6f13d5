package com.rd.vecore.models;

/**
 * Kind of a media file. Parcels store the ordinal, so the order is part of their format.
 */
public enum MediaType {
    MEDIA_IMAGE_TYPE,
    MEDIA_VIDEO_TYPE,
    MEDIA_AUDIO_TYPE
}
