package com.jalvidor.lib.core;

/**
 * The application's runtime: it owns the business managers and hands them out by id.
 */
public abstract class AppRuntime {

    public abstract BusinessManager getManager(int id);

    public void onDestroy() {
    }
}
