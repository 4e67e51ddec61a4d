/*
 * Starts the product-intro screen so a React context exists, then reads ResourceModule's constants
 * map, the values JavaScript gets as the module's constants, and compares each with an app string,
 * a theme name or the platform SDK level.
 */
package com.jalvidor.base.ui.rn.module;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.rn.ProductIntroActivity;
import com.jalvidor.base.ui.rn.ReactTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The constants JavaScript reads from "ResourceModule" come from the app's resources and state.
 */
public class ResourceModuleTest extends ReactTestBase {

    @Test
    public void constantsComeFromAppResources() {
        Application app = RuntimeEnvironment.getApplication();
        ProductIntroActivity.start(caller);
        open(ProductIntroActivity.class);

        Map<String, Object> constants = reactContext().getNativeModule(ResourceModule.class).getConstants();

        assertEquals(app.getString(R.string.app_name), constants.get("APP_NAME"));
        assertEquals(app.getString(R.string.about_software_production_intro_detail), constants.get("PRODUCT_INTRODUCE"));
        // The theme comes back as its name, DAY, in the state of a fresh test application.
        assertEquals("DAY", constants.get("APP_THEME"));
        // assertEquals boxes SDK_INT to Integer, so the constant must be stored as an Integer; a
        // Long would not be equal.
        assertEquals(Build.VERSION.SDK_INT, constants.get("SDK_INT"));
    }
}
