/*
 * Holds a theme entry's key, name, icon source and its head and tail durations, and exposes them
 * through the MVInfo getters; the id is derived from the key, not stored.
 */
package com.rd.vecore.models.theme;

import android.text.TextUtils;

import com.rd.vecore.models.MVInfo;

public class MVInfoImpl implements MVInfo {
    public String key;
    public float headDuration = 0, lastDuration = 0;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int getId() {
        // TextUtils.isEmpty treats null and "" alike, so a missing key yields -1; otherwise the id
        // is the key's String hash, which two different keys can share.
        return TextUtils.isEmpty(getKey()) ? -1 : getKey().hashCode();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getIcon() {
        // With no icon source set, the icon is null.
        return iconSource != null ? iconSource.getIcon() : null;
    }

    @Override
    public float getHeadDuration() {
        return headDuration;
    }

    @Override
    public float getLastDuration() {
        return lastDuration;
    }

    public void setHeadDuration(float headDuration) {
        this.headDuration = headDuration;
    }

    public void setLastDuration(float lastDuration) {
        this.lastDuration = lastDuration;
    }

    public String name;
    public IconSource iconSource;

    public void setName(String name) {
        this.name = name;
    }

    public IconSource getIconSource() {
        return iconSource;
    }

    public void setIconSource(IconSource source) {
        this.iconSource = source;
    }


}
