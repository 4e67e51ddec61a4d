package com.jalvidor.base.common.web;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.http.RequestFactory;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * WebViewClient that loads the app server's pages with the app's request headers (ticket, tenant,
 * version, ...), so the server knows the signed-in user. Other hosts and requests it cannot load
 * are left to the WebView.
 */
public class BaseWebViewClient extends WebViewClient {

    /**
     * Common WebView settings. Pages from the app's own site are laid out for the phone; other
     * pages get the wide viewport, overview and pinch zoom that desktop pages need.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void configure(WebView webView, boolean isOwnSite) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(!isOwnSite);
        settings.setLoadWithOverviewMode(!isOwnSite);
        settings.setSupportZoom(!isOwnSite);
        settings.setBuiltInZoomControls(!isOwnSite);
        settings.setDisplayZoomControls(false);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return null;
        }
        // the headers go to the app's own server only
        if (!TextUtils.equals(uri.getHost(), Uri.parse(AppConfig.baseUrl).getHost())) {
            return null;
        }
        try {
            Response response = RequestFactory.getClient().newCall(new Request.Builder().url(url).get().build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                response.close();
                return null;
            }
            MediaType type = body.contentType();
            String mimeType = type == null ? "text/html" : type.type() + "/" + type.subtype();
            Charset charset = type == null ? null : type.charset();
            return new WebResourceResponse(mimeType, charset == null ? "UTF-8" : charset.name(), body.byteStream());
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
