package com.rd.vecore.models;

/**
 * Effect kinds; EffectInfo parcels store the ordinal.
 */
public enum EffectType {
    NONE
}
