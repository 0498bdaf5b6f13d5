package com.rd.vecore.models;

/**
 * A clip of the public API, in seconds.
 */
public class MediaObject {
}
