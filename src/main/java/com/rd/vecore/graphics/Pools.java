/*
 * Re-exports androidx's thread-safe SynchronizedPool under this package, with the same
 * maximum-size constructor.
 */
package com.rd.vecore.graphics;

/**
 * Object pools: androidx's.
 */
public final class Pools {
    public static class SynchronizedPool<T> extends androidx.core.util.Pools.SynchronizedPool<T> {
        public SynchronizedPool(int maxPoolSize) {
            super(maxPoolSize);
        }
    }
}
