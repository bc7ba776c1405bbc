// Stand-in for Login with Amazon's AuthorizationManager. authorize() signs in one local test
// identity at once: id from the system property standin.signin.id (default "10001"), name from
// standin.signin.name (default "Test User"); an empty id cancels the sign-in.
package com.amazon.identity.auth.device.api.authorization;

public final class AuthorizationManager {

    public static void authorize(AuthorizeRequest request) {
        AuthorizeListener listener = request.getRequestContext().getListener();
        String id = System.getProperty("standin.signin.id", "10001");
        if (id.isEmpty()) {
            listener.onCancel(new AuthCancellation("Stand-in: sign-in cancelled"));
        } else {
            User user = new User(id, System.getProperty("standin.signin.name", "Test User"), "");
            listener.onSuccess(new AuthorizeResult("token-" + id, user));
        }
    }
}
