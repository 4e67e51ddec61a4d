package com.jalvidor.base.base;

import com.facebook.soloader.SoLoader;

/**
 * Test-only Application (robolectric.properties): Fresco's SoLoader.init() needs native library
 * folders that Robolectric does not have; test mode makes it return at once.
 */
public class TestApp extends ElnApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
