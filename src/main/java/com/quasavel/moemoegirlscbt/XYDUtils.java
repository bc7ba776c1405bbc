/*
 * Static helpers for game code: app and device info, process exit, file deletion and listing, and
 * scheduling or cancelling local notifications. The info and exit helpers reach the app through
 * the statics in XYDApplication, so its onCreate must have run, and for exit setMainActivity too.
 * A scheduled alarm later delivers a broadcast to XYDBroadcastReceiver, which posts the
 * notification.
 */
package com.quasavel.moemoegirlscbt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XYDUtils {
    // Function to quit game
    public static void exitProgram() {
        // Finishes the main activity and then ends the whole process with exit code 0.
        XYDApplication.getMainActivity().finish();
        System.exit(0);
    };

    // Function to get device information
    public static String getDeviceDescription() {
        // Joins the three build fields with slashes, brand first and fingerprint last.
        return String.format("%s/%s/%s",
            android.os.Build.BRAND,
            android.os.Build.MODEL,
            android.os.Build.FINGERPRINT);
    }

    // Get package name
    public static String getPackageName() {
        return XYDApplication.getAppContext().getPackageName();
    }

    // Get version name
    public static String getVersionName() {
        // Returns "" when the package lookup fails, after printing the stack trace.
        try {
            String pkgName = getPackageName();
            return XYDApplication.getAppContext().getPackageManager().
                getPackageInfo(pkgName, 0).versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    };
    // Get version code
    public static int getVersionCode() {
        // Returns 0 when the package lookup fails, after printing the stack trace.
        try {
            String pkgName = getPackageName();
            return XYDApplication.getAppContext().getPackageManager().
                getPackageInfo(pkgName, 0).versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    };

    // Get application name 
    public static String getApplicationName() {
        // Returns "" on any failure, without logging it.
        try {
            String pkgName = getPackageName();
            PackageManager pm = XYDApplication.getAppContext().getPackageManager();
            return pm.getApplicationInfo(pkgName, 0).loadLabel(pm).toString();
        } catch (Exception ex) {
        }
        return "";
    };

    // Get uptime
    public static double getUptime() {
        // Milliseconds since boot, deep sleep included, turned into seconds; 90,500 ms gives 90.5.
        return android.os.SystemClock.elapsedRealtime() / 1000.0;
    }

    // Function to delete file
    public static boolean deleteFile(String filePath) {
        return deleteFile(new File(filePath));
    }

    /**
     * Deletes depth first, so a folder's children go before the folder itself. Stops and returns
     * false at the first entry that cannot be deleted, leaving the rest in place; any exception,
     * such as a folder whose listing comes back null, also gives false.
     */
    private static boolean deleteFile(File file) {
        if (file == null) return false;

        try {
            // Recursively delete contents of folder
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                for (File child : children) {
                    if (!deleteFile(child)) {
                        return false;
                    }
                }
            }
            // Delete the file or the now empty folder
            return file.delete();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Lists only regular files directly inside dirPath, as absolute paths; subfolders are skipped,
     * not searched. Returns an empty array when the path is missing, not a folder or unreadable.
     */
    public static String[] listFiles(String dirPath) {
        List<String> lst = new ArrayList<String>();
        File file = new File(dirPath);
        File[] files = file.listFiles();
        if (files == null) {
            return new String[0];
        }
        for (File f : files) {
            if (f.isFile()) {
                lst.add(f.getAbsolutePath());
            }
        }
        return lst.toArray(new String[lst.size()]);
    }

    public static void scheduleLocalNotification(String action, int id, String title, String content, int delaySeconds) {
        Context context = XYDApplication.getAppContext();
        Intent intent1 = new Intent(context, XYDBroadcastReceiver.class);
        intent1.setAction(action);
        intent1.putExtra("id", id);
        intent1.putExtra("title", title);
        intent1.putExtra("content", content);
        // The request code is id, so alarms with different ids coexist, while the same action and
        // id match the earlier pending intent: FLAG_UPDATE_CURRENT swaps in the new extras and set
        // replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
                intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Multiplying by 1000L keeps the sum in long; with an int, any delay above 2,147,483
        // seconds, about 24.8 days, would overflow.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000L, pendingIntent);
    }

    /**
     * Rebuilds a matching pending intent from the same receiver, action and request code; extras
     * play no part in the match, so they are left out. FLAG_NO_CREATE yields null when nothing was
     * scheduled, and then nothing is cancelled.
     */
    public static void unscheduleLocalNotification(String action, int id) {
        Context context = XYDApplication.getAppContext();
        Intent intent1 = new Intent(context, XYDBroadcastReceiver.class);
        intent1.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
                intent1, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
        }
    }
}
