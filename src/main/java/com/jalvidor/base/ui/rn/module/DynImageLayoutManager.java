/*
 * Exposes DynImageLayout to React Native as the native component "DynImageLayout". The "source"
 * prop feeds image paths into the view: a single string adds one path, and an array replaces the
 * set. Each time the view requests layout, it posts its own measure-and-layout pass and reports
 * its selected images. addEventEmitters turns that report into a TopChangeEvent carrying the
 * paths, which the UIManager event dispatcher sends to the JavaScript view with the same tag.
 */
package com.jalvidor.base.ui.rn.module;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvidor.base.thirdpart.layout.DynImageLayout;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class DynImageLayoutManager extends SimpleViewManager<DynImageLayoutManager.DynImageLayoutView> {

    @Override
    public String getName() {
        return "DynImageLayout";
    }

    @Override
    protected DynImageLayoutView createViewInstance(ThemedReactContext reactContext) {
        return new DynImageLayoutView(reactContext);
    }

    /**
     * A string "uri" adds one path and an array of strings replaces all paths. A null map, a
     * missing key or any other type does nothing.
     */
    @ReactProp(name = "source")
    public void setSource(DynImageLayoutView view, ReadableMap map) {
        if (map != null && map.hasKey("uri")) {
            ReadableType type = map.getType("uri");
            if (ReadableType.String == type) {
                view.addImagePath(map.getString("uri"));
            } else if (ReadableType.Array == type) {
                ReadableArray array = map.getArray("uri");
                int size = array.size();
                ArrayList<String> uris = new ArrayList<>(size);
                for (int index = 0; index < size; index++) {
                    uris.add(array.getString(index));
                }
                view.setImagePaths(uris);
            }
        }
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext context, final DynImageLayoutView view) {
        super.addEventEmitters(context, view);
        view.setListener(new DynImageLayoutView.ImageChangeListener() {
            @Override
            public void onImagesChanged(Collection<Uri> photos) {
                List<String> paths = new ArrayList<>();
                if (photos != null) {
                    for (Uri item : photos) {
                        paths.add(item.getPath());
                    }
                }
                TopChangeEvent topChangeEvent = new TopChangeEvent(view.getId(), paths);
                context.getNativeModule(UIManagerModule.class)
                        .getEventDispatcher()
                        .dispatchEvent(topChangeEvent);
            }
        });
    }

    /**
     * Vertical image layout that reports its current selection to a listener each time layout is
     * requested.
     */
    static class DynImageLayoutView extends DynImageLayout {
        private ImageChangeListener imageChangeListener;

        public DynImageLayoutView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
        }

        public void setListener(ImageChangeListener listener) {
            imageChangeListener = listener;
        }

        /**
         * React Native does not run normal Android layout passes for native views, so a measure
         * and layout is posted to run later. The listener stays null until addEventEmitters sets
         * it, so calls before that report nothing.
         */
        @Override
        public void requestLayout() {
            super.requestLayout();
            post(layoutRunnable);
            if (imageChangeListener != null) {
                imageChangeListener.onImagesChanged(getSelectedImages());
            }
        }

        // Re-measures and lays out the view at its current bounds
        private final Runnable layoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Exact specs keep the view at the bounds React Native already gave it, so only
                // the children are rearranged.
                measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        };

        public interface ImageChangeListener {
            public void onImagesChanged(Collection<Uri> photos);
        }
    }

    /**
     * Uses the event name "topChange", which React Native delivers to the component's onChange
     * handler.
     */
    static class TopChangeEvent extends Event<TopChangeEvent> {
        private List<String> paths;

        TopChangeEvent(int viewTag, List<String> paths) {
            super(viewTag);
            this.paths = paths;
        }

        @Override
        public String getEventName() {
            return "topChange";
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            // The payload has the form {data: [path, ...]}, and a null list sends an empty array.
            WritableMap data = Arguments.createMap();
            WritableArray array = Arguments.createArray();
            if (paths != null) {
                for (String it : paths) {
                    array.pushString(it);
                }
            }
            data.putArray("data", array);
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), data);
        }
    }
}
