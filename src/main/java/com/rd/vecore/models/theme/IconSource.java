package com.rd.vecore.models.theme;

/**
 * Gives the path of a theme's icon.
 */
public interface IconSource {
    String getIcon();
}
