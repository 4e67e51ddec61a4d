package com.jalvidor.lib.thread;

/**
 * A named task with a priority, run by {@link ThreadPool}.
 */
public abstract class Runnable implements java.lang.Runnable {

    private final String name;
    private final int priority;

    public Runnable() {
        this("task", 5);
    }

    public Runnable(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }
}
