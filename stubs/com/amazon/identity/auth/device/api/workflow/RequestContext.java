// Stand-in for Login with Amazon's RequestContext: holds the AuthorizeListener that authorize
// answers.
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

public class RequestContext {
    private AuthorizeListener listener;

    public static RequestContext create(Activity activity) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    /** The listener registered last; AuthorizationManager answers it. */
    public AuthorizeListener getListener() {
        return listener;
    }

    /** The real SDK delivers pending results here; the stand-in answers at once, so none wait. */
    public void onResume() {
    }
}
