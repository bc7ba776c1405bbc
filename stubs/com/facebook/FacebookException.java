// Stand-in for the Facebook SDK's FacebookException (a RuntimeException). The stand-ins never
// fail, so none is thrown; callers read only getMessage() and toString().
package com.facebook;

public class FacebookException extends RuntimeException {
}
