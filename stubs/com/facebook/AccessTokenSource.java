// Stand-in for the Facebook SDK's AccessTokenSource: only named as a parameter type of the
// AccessToken constructor, to which the project passes null.
package com.facebook;

public enum AccessTokenSource {
}
