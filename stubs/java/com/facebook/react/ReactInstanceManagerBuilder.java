// Stand-in for the React Native engine: builds a ReactInstanceManager.
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    private final List<ReactPackage> packages = new ArrayList<>();
    private Application application;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    /** Name of the JavaScript bundle in the assets; the stand-in loads no JavaScript. */
    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        return this;
    }

    /**
     * The name is dropped here, unlike React Native's builder, which keeps it.
     */
    public ReactInstanceManagerBuilder setJSMainModuleName(String jsMainModuleName) {
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    /**
     * The flag is ignored here, unlike React Native, where it turns on developer support.
     */
    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        return this;
    }

    public ReactInstanceManager build() {
        if (application == null) {
            throw new IllegalStateException("Application property has not been set with this builder");
        }
        return new ReactInstanceManager(application, packages);
    }
}
