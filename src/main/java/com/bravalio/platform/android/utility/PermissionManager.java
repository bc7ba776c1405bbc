/*
 * Records in a local database table, through XinydDBManager, whether each runtime permission has
 * been requested, keyed by permission name. insertPermissionStatus writes a row, and
 * selectPermissionStatus reads the flag back or returns -1. deletePermissionStatus removes only
 * the camera permission's row. All three do nothing, or return -1, when XinydDebug reports debug
 * mode 3 or the context is null.
 */
package com.bravalio.platform.android.utility;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class PermissionManager {
    /**
     * Table name used by all three methods for inserts, selects and deletes.
     */
    public static final String TABLE_PERMISSION = "permission_status";
    private static final String TAG = "PermissionManager";

    /**
     * Column names of the permission table, shared by the insert, select and delete statements.
     */
    public class PermissionModel {
        public static final String PERMISSION_NAME = "permission_name";
        public static final String IS_REQUESTED = "is_requested";
    }

    /**
     * @param name      权限名字
     * @param isRequest 是否请求过 0：否 1：是
     */
    public static void insertPermissionStatus(Context context, String name, int isRequest) {
        // Debug mode 3 turns off all permission bookkeeping, so nothing is written.
        if (3 == XinydDebug.getDebugMode())
            return;
        if (context == null || TextUtils.isEmpty(name)) return;
        try {
            final XinydDBManager manager = XinydDBManager.getInstance(context);
            final ContentValues values = new ContentValues();
            values.put(PermissionModel.PERMISSION_NAME, name);
            values.put(PermissionModel.IS_REQUESTED, isRequest);
            // Below API 11 the insert is posted to the UI thread, which requires context to be an
            // Activity; otherwise it runs on the calling thread.
            if (Build.VERSION.SDK_INT < 11) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            manager.insert(TABLE_PERMISSION, values);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        ;
                    }
                });
            } else
                manager.insert(TABLE_PERMISSION, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 0：否 1：是 -1：没请求过
     */
    public static int selectPermissionStatus(Context context, String name) {
        if (3 == XinydDebug.getDebugMode())
            return -1;
        if (context == null || TextUtils.isEmpty(name)) return -1;
        try {
            XinydDBManager manager = XinydDBManager.getInstance(context);
            String[] columns = new String[]{PermissionModel.IS_REQUESTED};
            String selection = PermissionModel.PERMISSION_NAME + "=?";
            String[] selectionArgs = new String[]{name};
            // Only the first matching row is read, so with duplicate names every other row is
            // ignored.
            Cursor cursor = manager.select(TABLE_PERMISSION, columns, selection, selectionArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(PermissionModel.IS_REQUESTED));
                    // The cursor is closed on both the found and not-found paths before returning.
                    cursor.close();
                    return status;
                }
                cursor.close();
            } else {
                XinydDebug.log(TAG, "cursor is null", Log.ERROR);
            }
        } catch (Exception e) {
            XinydDebug.log(TAG, "cursor is null", Log.ERROR);
            e.printStackTrace();
        }
        // -1 covers not found, a null cursor, an exception and debug mode 3, so callers cannot
        // tell these apart.
        return -1;
    }

    /**
     * Takes no name, yet deletes only the row whose name is the camera permission; other
     * permission rows are kept.
     */
    public static void deletePermissionStatus(Context context) {
        if (3 == XinydDebug.getDebugMode())
            return;
        if (context == null) return;

        try {
            final XinydDBManager manager = XinydDBManager.getInstance(context);
            if (Build.VERSION.SDK_INT < 11) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            manager.delete(TABLE_PERMISSION, PermissionModel.PERMISSION_NAME + "=?",
                                    new String[]{Manifest.permission.CAMERA});
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            } else
                manager.delete(TABLE_PERMISSION, PermissionModel.PERMISSION_NAME + "=?",
                        new String[]{Manifest.permission.CAMERA});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
