/*
 * Shows a full-screen web page over the owner activity, with a close button in the top-right
 * corner. setOwner must be given an activity first; get lazily makes the one shared instance,
 * returned as Object. openURL and close do their view work on the UI thread through the owner. The
 * frame layout is added to the activity once and kept, while the WebView is created on open and
 * destroyed on close, so a non-null webView marks a page as open.
 */
package com.quasavel.moemoegirlscbt;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.eldero.gxb.R;

public class XYDWebView {
    private static Activity OWNER = null;
    private static XYDWebView INSTANCE;

    private FrameLayout layout;
    private WebView webView;
    private ImageButton closeButton;

    public static void setOwner(Activity activity) {
        OWNER = activity;
    };

    public static Object get() {
        if (INSTANCE == null) INSTANCE = new XYDWebView();
        return INSTANCE;
    }

    private XYDWebView() {}

    public void openURL(final String url) {
        // Returns without effect when no owner is set or a page is already open; close must run
        // before another URL can be opened.
        if (OWNER == null || webView != null) return;

        OWNER.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Added as an extra content view over the game's own view, filling the screen, and
                // reused by later opens.
                if (layout == null) {
                    layout = new FrameLayout(OWNER);
                    OWNER.addContentView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
                }
                if (webView == null) {
                    webView = new WebView(OWNER);
                    webView.getSettings().setJavaScriptEnabled(true);
                    layout.addView(webView);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)webView.getLayoutParams();
                    lp.leftMargin = 0;
                    lp.topMargin = 0;
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    webView.setLayoutParams(lp);
                    webView.setBackgroundColor(Color.WHITE);
                    webView.getSettings().setSupportZoom(false);
                    webView.getSettings().setBuiltInZoomControls(false);
                    // Pages are fetched from the network each time rather than from the cache.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    // Keeps link clicks inside this WebView rather than handing them to another
                    // app.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            webView.loadUrl(url);
                            return true;
                        }
                    });
                }
                if (closeButton == null) {
                    closeButton = new ImageButton(OWNER);
                }
                // close removes the button from the layout, so it is added back here on each
                // reopen; the same button object is reused.
                if (closeButton.getParent() == null) layout.addView(closeButton);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)closeButton.getLayoutParams();
                // Layout margins are in pixels, not density-independent units.
                lp.topMargin = 10;
                lp.rightMargin = 10;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                closeButton.setLayoutParams(lp);
                closeButton.setBackgroundColor(Color.TRANSPARENT);
                closeButton.setImageDrawable(OWNER.getResources().getDrawable(
                    R.drawable.web_close));
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        close();
                    }
                });
                webView.loadUrl(url);
                webView.requestFocus();
            }
        });
    }

    /**
     * Does nothing without an owner, or on the UI thread when no page is open. Removes the WebView
     * and the button but leaves the empty layout attached, destroys the WebView, and clears the
     * field so openURL accepts the next URL.
     */
    public void close() {
        if (OWNER == null) return;

        OWNER.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layout == null || webView == null) return;
                layout.removeView(webView);
                layout.removeView(closeButton);
                webView.destroy();
                webView = null;
            }
        });
    }
}
