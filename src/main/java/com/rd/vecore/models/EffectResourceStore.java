package com.rd.vecore.models;

/**
 * Holds the data an effect is made from.
 */
public interface EffectResourceStore {
    void setData(Object data);

    Object getData();
}
