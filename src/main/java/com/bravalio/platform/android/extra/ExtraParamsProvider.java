package com.bravalio.platform.android.extra;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.utility.XinydUtils;

/**
 * Keeps the settings that XinydExtra reads when a push arrives. XinydExtra.shouldPushNotification
 * lives only as long as the process, and a push may start the process through the messaging
 * service alone, with no game running. So the switch is also stored in SharedPreferences, and this
 * provider, which the system creates at every process start before any service, puts it back.
 * It serves no data.
 */
public class ExtraParamsProvider extends ContentProvider {

    private static final String PREFS_NAME = "xinyd_extra_params";
    private static final String KEY_SHOULD_PUSH_NOTIFICATION = "should_push_notification";

    /**
     * Turns showing incoming pushes on or off, now and for later starts.
     * @param bool
     * @throws XinydCallMethodBeforeInitException
     */
    public static void shouldPushNotification(boolean bool) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        XinydExtra.shouldPushNotification = bool;
        Constant.activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_SHOULD_PUSH_NOTIFICATION, bool).apply();
    }

    @Override
    public boolean onCreate() {
        // Until the game sets it, pushes are shown.
        XinydExtra.shouldPushNotification = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_SHOULD_PUSH_NOTIFICATION, true);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
