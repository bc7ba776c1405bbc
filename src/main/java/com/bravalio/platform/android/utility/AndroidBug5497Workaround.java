/*
 * Resizes an activity's content view to the visible window height while something such as the soft
 * keyboard covers a large part of the screen, and restores full height otherwise. assistActivity
 * builds an instance that registers a global layout listener on the first child of
 * android.R.id.content. On each layout pass the listener measures the visible display frame and,
 * only when that height has changed, sets the child's FrameLayout height and requests a new
 * layout.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity (Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildofContent();
            }
        });
        // The same LayoutParams object is kept and changed in place by each resize; the cast holds
        // because the child sits in a FrameLayout.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildofContent() {
        final int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            final int heightToCompareWith = mChildOfContent.getRootView().getHeight();
            final int offsetHeight = heightToCompareWith - usableHeightNow;
            // With a root height of 1920 and a usable height of 1000, the offset is 920, above
            // 1920/4 = 480, so the height becomes 1000; a usable height of 1800 gives an offset of
            // 120, so the height returns to 1920.
            if (offsetHeight > (heightToCompareWith/4)) {
                frameLayoutParams.height = heightToCompareWith - offsetHeight;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = heightToCompareWith;
            }
            mChildOfContent.requestLayout();
            // requestLayout triggers another global layout pass; the stored height makes that pass
            // skip the resize instead of looping.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Height of the part of the window that is not covered by system decorations or the
        // keyboard.
        int usableHeight = r.bottom - r.top;
        return usableHeight;
    }

}
