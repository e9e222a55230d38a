/*
 * Measures wall-clock milliseconds from construction; a new instance is needed to restart timing.
 */
package com.valtavo.free.unlimited.util;

/**
 * Starts timing when created.
 */
public class Stopwatch {
    private final long start = System.currentTimeMillis();

    /**
     * Milliseconds since creation.
     */
    public long getElapsedTime() {
        return System.currentTimeMillis() - start;
    }
}
