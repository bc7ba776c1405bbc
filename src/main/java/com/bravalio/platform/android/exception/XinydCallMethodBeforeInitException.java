package com.bravalio.platform.android.exception;

/**
 * Thrown by XinydUtils.checkInit when an SDK method is called before init has finished.
 */
public class XinydCallMethodBeforeInitException extends Exception {

    public XinydCallMethodBeforeInitException(String message) {
        super(message);
    }
}
