package com.jalvidor.base.common.web;

import android.webkit.WebChromeClient;

/**
 * The app's chrome client for its web pages; the WebView's own dialogs serve a page's alert() and
 * confirm().
 */
public class BaseWebChromeClient extends WebChromeClient {
}
