package com.bravalio.platform.android.exception;

/**
 * Handed to Xinyd.XydLoginListener.onException when a login request fails with an exception.
 * The message is the one of the exception that caused it.
 */
public class XinydLoginException extends Exception {

    public XinydLoginException(String message) {
        super(message);
    }
}
