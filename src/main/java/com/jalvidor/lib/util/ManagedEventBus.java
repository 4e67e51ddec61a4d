/*
 * Wraps a private greenrobot EventBus and keeps a map from a key to its subscriber, where the key
 * is either the subscriber itself or a string tag. Registering under a key that is already in use
 * first unregisters the old subscriber. Every method that touches the map is synchronized on the
 * instance, while post is not and passes straight to the wrapped bus. getDefault lazily creates
 * one shared instance, and instances built with the constructor are separate buses.
 */
package com.jalvidor.lib.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ManagedEventBus {

    /**
     * Shared instance, created once by the double-checked null test in getDefault.
     */
    private static ManagedEventBus defaultInstance;

    private final EventBus eventBus;
    /**
     * Maps a key to its registered subscriber. For register(Object), the key and the value are the
     * same object.
     */
    private final Map<Object, Object> events;

    public ManagedEventBus() {
        events = new HashMap<Object, Object>();
        eventBus = new EventBus();
    }

    public static ManagedEventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (ManagedEventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new ManagedEventBus();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * register
     *
     * @param subscriber
     */
    public synchronized void register(Object subscriber) {
        // A subscriber registered again is first unregistered, because EventBus rejects
        // registering the same object twice.
        if (events.containsKey(subscriber)) {
            eventBus.unregister(events.get(subscriber));
        }
        events.put(subscriber, subscriber);
        eventBus.register(subscriber);
    }

    /**
     * register by Tag
     *
     * @param subscriber
     * @param tag
     */
    public synchronized void register(Object subscriber, String tag) {
        // A tag holds one subscriber. For example, register(a,"x") followed by register(b,"x")
        // leaves only b receiving events under "x".
        if (events.containsKey(tag)) {
            eventBus.unregister(events.get(tag));
        }
        events.put(tag, subscriber);
        eventBus.register(subscriber);
    }

    /**
     * unregister
     *
     * @param subscriber
     */
    public synchronized void unregister(Object subscriber) {
        // A string with a mapping is treated as a tag, so its subscriber is unregistered. Any
        // other argument is removed as a key and unregistered itself.
        if ((subscriber instanceof String) && (events.get(subscriber) != null)) {
            eventBus.unregister(events.get(subscriber));
            events.remove(subscriber);
        } else {
            events.remove(subscriber);
            eventBus.unregister(subscriber);
        }
    }

    /**
     * judge whether registered
     *
     * @param subscriber register by subscriber
     */
    public synchronized boolean isRegistered(Object subscriber) {
        return events.containsKey(subscriber);
    }

    /**
     * judge whether registered
     *
     * @param tag register by tag
     */
    public synchronized boolean isRegistered(String tag) {
        return events.containsKey(tag);
    }

    /**
     * get all registered object
     */
    public synchronized Set<Object> getRegistered() {
        // Returns a copy, so callers can iterate without holding the lock. The set mixes
        // subscriber objects and tags.
        return new HashSet<Object>(events.keySet());
    }

    /**
     * clear all registered object
     */
    public synchronized void unregisterAll() {
        // Iterates over the values, so subscribers stored under tags are unregistered as well.
        for (Object object : events.values()) {
            eventBus.unregister(object);
        }
        events.clear();
    }

    /**
     * Delivers to the subscribers registered with the wrapped bus when the call is made.
     */
    public void post(Object event) {
        eventBus.post(event);
    }
}
