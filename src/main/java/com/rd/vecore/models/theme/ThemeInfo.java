package com.rd.vecore.models.theme;

/**
 * A theme whose music and titles are applied to a video.
 */
public class ThemeInfo {
}
