package com.rd.vecore.models.theme;

/**
 * The least top and left a theme title keeps when placed by its pivot.
 */
public class TitleBounds {
    public static int minTop, minLeft;
}
