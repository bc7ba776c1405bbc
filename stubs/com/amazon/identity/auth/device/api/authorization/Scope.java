// Stand-in for Login with Amazon's Scope: a permission asked for in an AuthorizeRequest.
package com.amazon.identity.auth.device.api.authorization;

public interface Scope {
}
