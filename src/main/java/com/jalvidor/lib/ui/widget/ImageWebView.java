/*
 * The constructor sets up zoom, a wide viewport and file access, and attaches a gesture detector.
 * showImage builds a small HTML page holding one img tag and loads it against a file base URL.
 * Each touch goes first to the detector and then to the WebView, so pinch zoom and scrolling keep
 * working while confirmed single taps reach the registered interface.
 */
package com.jalvidor.lib.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

/**
 * A WebView that shows one image on black, zoomable by pinch, and reports single taps.
 */
public class ImageWebView extends WebView {

    public interface ImageWebViewInterface {
        void onSingleTap();
    }

    private ImageWebViewInterface imageViewInterface;
    private final GestureDetector gestureDetector;

    public ImageWebView(Context context) {
        this(context, null);
    }

    public ImageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on; only the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        // A wide viewport together with overview mode starts a large page zoomed out to fit the
        // width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setBackgroundColor(0xFF000000);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (imageViewInterface != null) {
                    imageViewInterface.onSingleTap();
                }
                // The result is not used by onTouchEvent, which passes every event on to the
                // WebView anyway.
                return true;
            }
        });
    }

    public void setImageViewInterface(ImageWebViewInterface imageViewInterface) {
        this.imageViewInterface = imageViewInterface;
    }

    /**
     * Shows the image at path (a file path or a URL). With fitWidth the image fills the width and
     * scrolls vertically; otherwise the whole image fits the view, centred.
     */
    public void showImage(String path, boolean fitWidth) {
        String src = path.contains("://") ? path : Uri.fromFile(new File(path)).toString();
        String imgStyle = fitWidth ? "width:100%;height:auto;"
                : "max-width:100%;max-height:100vh;position:absolute;top:0;bottom:0;left:0;right:0;margin:auto;";
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
                + "<body style=\"margin:0;padding:0;background:#000;\">"
                + "<img src=\"" + src.replace("\"", "%22") + "\" style=\"display:block;" + imgStyle + "\"/>"
                + "</body></html>";
        loadDataWithBaseURL("file:///", html, "text/html", "UTF-8", null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored so the WebView still receives every event for scrolling
        // and zoom.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
