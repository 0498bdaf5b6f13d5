package com.rd.vecore.models;

import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.VideoObject;

/**
 * A clip of the public API, in seconds, over the engine's media object (in milliseconds). The
 * trim is kept here; an export applies it to the engine object it makes from the clip.
 */
public class MediaObject {
    public MediaObject2 internal;
    public float trimStart, trimEnd;

    /**
     * A file the engine makes no media object of is refused.
     */
    public MediaObject(String mediaPath) throws InvalidArgumentException {
        internal = EnhanceVideoEditor.createMediaObject(mediaPath);
        if (internal == null) {
            throw new InvalidArgumentException("Unsupported media: " + mediaPath);
        }
    }

    public String getMediaPath() {
        return internal.getMediaFilePath();
    }

    public MediaType getMediaType() {
        return internal instanceof VideoObject ? MediaType.MEDIA_VIDEO_TYPE
                : internal instanceof AudioObject ? MediaType.MEDIA_AUDIO_TYPE : MediaType.MEDIA_IMAGE_TYPE;
    }

    public float getIntrinsicDuration() {
        return internal.getIntrinsicDuration() / 1000f;
    }

    public int getWidth() {
        return internal.getWidth();
    }

    public int getHeight() {
        return internal.getHeight();
    }

    public boolean isHasAudio() {
        return internal instanceof VideoObject ? ((VideoObject) internal).isHasAudio() : internal instanceof AudioObject;
    }

    public float getTrimStart() {
        return trimStart;
    }

    /**
     * 0 keeps the clip to its end.
     */
    public float getTrimEnd() {
        return trimEnd;
    }
}
