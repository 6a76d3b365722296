/*
 * Keeps one Locker per name, created on the first acquire for that name; each holds only a boolean
 * flag set by lock and release, so nothing waits and callers must check locked() themselves.
 */
package com.garbenia.app.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Locker {
    private volatile boolean locked = false;

    private static Map<String, Locker> lockers = new HashMap<>();

    private Date allocated = new Date();

    public synchronized boolean locked() {
        return this.locked;
    }

    public synchronized void lock() {
        this.locked = true;
    }

    public synchronized void release() {
        this.locked = false;
    }

    /**
     * Static synchronized, so concurrent callers asking for the same name share one instance;
     * entries are never removed.
     */
    public static synchronized Locker acquire(String name) {
        if (lockers.containsKey(name)) {
            return lockers.get(name);
        }

        Locker locker = new Locker();

        lockers.put(name, locker);

        return locker;
    }
}
