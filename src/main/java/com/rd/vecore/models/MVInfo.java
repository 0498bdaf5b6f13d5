package com.rd.vecore.models;

/**
 * An MV theme: its head and last parts last the given seconds.
 */
public interface MVInfo {
    int getId();

    String getName();

    String getIcon();

    float getHeadDuration();

    float getLastDuration();
}
