package com.rd.xpk.editor;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.CustomFilter;
import com.rd.xpk.editor.modal.MediaObject2;

/**
 * What the editor and its playback view both offer: sources, playback, custom filters and noise
 * suppression.
 */
public interface MediaEditor {
    boolean addDataSource(MediaObject2 media);

    boolean addAudioSource(AudioObject audio, boolean clear);

    void reset();

    void start();

    void pause();

    int registerCustomFilter(CustomFilter filter);

    boolean setAudioNsLevel(int level);

    int getAudioNsLevel();
}
