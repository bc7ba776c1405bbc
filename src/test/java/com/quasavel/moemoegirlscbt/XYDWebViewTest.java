/*
 * Opens a page through XYDWebView on a plain Activity, then closes it with its button. The views
 * are found by searching the window's view tree, before and after the click.
 */
package com.quasavel.moemoegirlscbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XYDWebViewTest {

    /**
     * Depth-first search that checks the root itself first and returns the first match in child
     * order, or null if there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void openURLShowsPageAndCloseButtonClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives XYDWebView the activity whose window receives the page and the close button.
        XYDWebView.setOwner(activity);
        XYDWebView webView = (XYDWebView) XYDWebView.get();

        webView.openURL("http://127.0.0.1/page.html");
        // Runs the work queued on the main looper before the views are looked for.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        WebView page = find(root, WebView.class);
        assertNotNull(page);
        // The page must have loaded exactly the URL that was passed in.
        assertEquals("http://127.0.0.1/page.html", shadowOf(page).getLastLoadedUrl());
        ImageButton close = find(root, ImageButton.class);
        assertNotNull(close);

        // Clicking, then idling the looper, must remove both the page and the button from the
        // tree.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(find(root, WebView.class));
        assertNull(find(root, ImageButton.class));
    }
}
