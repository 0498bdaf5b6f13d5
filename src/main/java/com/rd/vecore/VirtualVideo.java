package com.rd.vecore;

public class VirtualVideo {
    /**
     * No media to edit: a missing or unreadable source.
     */
    public static final int RESULT_EDITOR_NO_MEDIA = -5;
}
