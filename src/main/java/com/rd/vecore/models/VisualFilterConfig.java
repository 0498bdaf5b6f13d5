package com.rd.vecore.models;

/**
 * A filter of the engine, by id.
 */
public class VisualFilterConfig {
    public int id;

    public VisualFilterConfig(int id) {
        this.id = id;
    }
}
