/*
 * Starts a push-topic screen so a React context exists, then takes the DynImageLayout manager from
 * that context's UI manager, creates a view with it directly and gives it a source map as the
 * bridge would. It checks both the images the view keeps and the event the manager sends to
 * JavaScript.
 */
package com.jalvidor.base.ui.rn.module;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.jalvidor.base.ui.rn.PushTopicActivity;
import com.jalvidor.base.ui.rn.ReactTestBase;

import org.junit.Test;

/**
 * The "DynImageLayout" view made as React makes it: its "source" sets the images, and the images
 * go back to JavaScript in a "topChange" event.
 */
public class DynImageLayoutManagerTest extends ReactTestBase {

    @Test
    public void sourceImagesComeBackInTopChange() {
        PushTopicActivity.start(caller, 7L);
        PushTopicActivity screen = open(PushTopicActivity.class).get();
        DynImageLayoutManager manager = (DynImageLayoutManager) reactContext()
                .getNativeModule(UIManagerModule.class).getViewManager("DynImageLayout");
        DynImageLayoutManager.DynImageLayoutView view = manager.createView(new ThemedReactContext(reactContext(), screen));
        // This id is the React tag the event must carry as its first argument.
        view.setId(11);
        JavaOnlyMap source = new JavaOnlyMap();
        JavaOnlyArray uris = new JavaOnlyArray();
        uris.pushString("/photos/a.jpg");
        uris.pushString("/photos/b.jpg");
        // The paths go in as an array under "uri".
        source.putArray("uri", uris);

        manager.setSource(view, source);

        assertEquals(2, view.getSelectedImages().size());
        // Events reach JavaScript as receiveEvent with the view's tag, the event name and a
        // payload map, whose "data" array repeats the paths in order.
        ReactContext.JSCall event = lastJSCall();
        assertEquals("receiveEvent", event.method);
        assertEquals(11, event.args[0]);
        assertEquals("topChange", event.args[1]);
        assertEquals("[/photos/a.jpg, /photos/b.jpg]", ((WritableMap) event.args[2]).getArray("data").toString());
    }
}
