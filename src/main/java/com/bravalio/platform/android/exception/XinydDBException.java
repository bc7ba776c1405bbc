package com.bravalio.platform.android.exception;

/**
 * Thrown when a statement cannot be prepared or executed by XinydDBManager.
 */
public class XinydDBException extends Exception {

    private Exception exception = null;

    public XinydDBException(String message) {
        super(message);
    }

    /**
     * Keeps the database exception that caused this one. It is reported as the cause.
     * @param exception
     */
    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public synchronized Throwable getCause() {
        return exception;
    }
}
