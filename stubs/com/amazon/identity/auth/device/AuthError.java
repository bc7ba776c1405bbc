// Stand-in for Login with Amazon's AuthError: an authorization failure with its message.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
