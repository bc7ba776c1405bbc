/*
 * Shows a web pay page as a full-screen overlay added to the activity's WindowManager, with a
 * title bar stacked over a WebView. The constructor only stores the URL, title, optional POST body
 * and listener. showWindow builds the views, adds them and only then starts loading, since
 * mWebView is created inside createWindow. The close button's handler removes the overlay,
 * destroys the WebView and calls onClosed.
 */
package com.bravalio.platform.android.pay.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.pay.utils.PayUtils;

/**
 * Full-screen pay page: a title bar with the pay method's name and a close button over a WebView
 * that loads the order's pay URL, by GET, or by POST when form data is given. Closing removes the
 * page and tells the listener, which then checks the order.
 */
public class WebPayView {
    private Activity mActivity;
    private View mWindow;
    /**
     * Null until showWindow runs createWindow; after the close button it is destroyed and must not
     * be used again.
     */
    private WebView mWebView;
    private String mUrl;
    private String mTitle;
    /**
     * Null selects a GET, and the three-argument constructor passes null; a non-null body is sent
     * as given through WebView.postUrl.
     */
    private byte[] mPostData;
    private onControlWebViewListener mListener;

    public WebPayView(String url, String title, onControlWebViewListener listener) {
        this(url, title, null, listener);
    }

    public WebPayView(String url, String title, byte[] postData, onControlWebViewListener listener) {
        mActivity = Constant.activity;
        mUrl = url;
        mTitle = title;
        mPostData = postData;
        mListener = listener;
    }

    /**
     * Must run on the UI thread, as PayRequestUtils calls it.
     */
    public void showWindow() {
        mWindow = createWindow();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER;
        mActivity.getWindowManager().addView(mWindow, layoutParams);

        if (mPostData == null) {
            mWebView.loadUrl(mUrl);
        } else {
            mWebView.postUrl(mUrl, mPostData);
        }
    }

    private View createWindow() {
        LinearLayout totalLayout = new LinearLayout(mActivity);
        totalLayout.setOrientation(LinearLayout.VERTICAL);
        totalLayout.setBackgroundColor(Color.WHITE);

        // title bar
        RelativeLayout titleLayout = new RelativeLayout(mActivity);
        // Title bar is 120 design pixels tall, for example 120 * 1080 / 1080 = 120 px on a
        // 1080-high landscape screen.
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PayUtils.getPXHeight(mActivity, 120)));
        titleLayout.setBackgroundColor(Color.rgb(51, 138, 236));

        TextView titleText = new TextView(mActivity);
        RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setLayoutParams(titleLP);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXHeight(mActivity, 48));
        titleText.setText(mTitle);
        titleLayout.addView(titleText);

        Button closeButton = new Button(mActivity);
        // Wrapped to its text width, full bar height and pinned right, with a transparent
        // background so only the white text shows over the blue bar.
        RelativeLayout.LayoutParams closeLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        closeLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeLP);
        closeButton.setTag("web_close_button");
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXHeight(mActivity, 40));
        closeButton.setText(PayUtils.getWords("back_to_game"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView is destroyed only after its window is removed, so destroy runs on a
                // view no longer attached, and the listener hears onClosed last, when the page is
                // gone.
                mActivity.getWindowManager().removeView(mWindow);
                mWebView.destroy();
                if (mListener != null) {
                    mListener.onClosed();
                }
            }
        });
        titleLayout.addView(closeButton);

        // pay page; links open inside it, so the pay site's redirects stay in the window
        mWebView = new WebView(mActivity);
        // Zero height with weight 1 makes the WebView fill whatever height the title bar leaves.
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mWebView.setTag("web_pay_view");
        // Scripts and DOM storage are switched on so page scripts and localStorage work inside
        // this view.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here means this WebView, not another app,
                // handles each navigation.
                view.loadUrl(url);
                return true;
            }
        });

        totalLayout.addView(titleLayout);
        totalLayout.addView(mWebView);
        return totalLayout;
    }

    /**
     * The listener passed to either constructor may be null; closing then only removes the page.
     */
    public interface onControlWebViewListener {
        void onClosed();
    }
}
