package com.rd.vecore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.rd.xpk.editor.EnhancePlaybackView;

/**
 * The player of a virtual video.
 */
public class VirtualVideoView extends EnhancePlaybackView {
    public VirtualVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout regions and words are placed over: the player itself.
     */
    public View getWordLayout() {
        return this;
    }
}
