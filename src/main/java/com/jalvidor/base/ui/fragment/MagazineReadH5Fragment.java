/*
 * Takes everything from the host through mDelegate: the page URL, the magazine's favor flag, and
 * the favor and content callbacks. A tap on the mark goes to the host's onFavorClick; the mark
 * changes only when setFavorImage is called.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.web.BaseWebViewClient;

/**
 * A magazine volume of type "h5": its page in a WebView, with the favor mark.
 */
public class MagazineReadH5Fragment extends BaseFragment<MagazineReadH5Fragment.MagazineReadH5Host> {

    public interface MagazineReadH5Host extends MagazineReadImageFragment.MagazineReadDelegate {
        String getUrl();

        void showContent();
    }

    private ImageView favorImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_magazine_read_h5, container, false);
        favorImage = (ImageView) v.findViewById(R.id.iv_favor);
        favorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.onFavorClick();
            }
        });
        // isFavor is an int flag; only 1 counts as favored, and any other value shows the normal
        // mark.
        setFavorImage(mDelegate.getMagazine().getIsFavor() == 1);
        WebView webView = (WebView) v.findViewById(R.id.webview);
        BaseWebViewClient.configure(webView, true);
        webView.setWebViewClient(new BaseWebViewClient());
        webView.loadUrl(mDelegate.getUrl());
        // loadUrl only starts loading, so showContent is called before the page has finished.
        mDelegate.showContent();
        return v;
    }

    public void setFavorImage(boolean favor) {
        // Guards calls made before onCreateView has found the image view.
        if (favorImage != null) {
            favorImage.setImageResource(favor ? R.drawable.zan_press : R.drawable.zan_normal);
        }
    }
}
