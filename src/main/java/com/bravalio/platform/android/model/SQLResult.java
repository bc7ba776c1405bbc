package com.bravalio.platform.android.model;

import android.database.Cursor;

/**
 * The outcome of one SQL statement. XinydDBManager.selectAsync polls isDone from another thread
 * than the one running the statement, so both fields are volatile.
 */
public class SQLResult {
    private volatile boolean isDone = false;
    private volatile Cursor selectResult = null;

    public void setDone(boolean isDone) {
        this.isDone = isDone;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setSelectResult(Cursor selectResult) {
        this.selectResult = selectResult;
    }

    /**
     * The cursor of a select, or null for other statements. The caller closes it.
     */
    public Cursor getSelectResult() {
        return selectResult;
    }
}
