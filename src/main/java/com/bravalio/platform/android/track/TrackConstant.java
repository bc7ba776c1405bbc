/*
 * Static state shared by the tracking classes: setup values from Track.start, upload credentials
 * fetched from the platform, and the flag that makes file writes and reads wait during an upload.
 */
package com.bravalio.platform.android.track;

import android.content.Context;

public class TrackConstant {
    public static Context context;

    public static long trackStartTime;

    public static String projectId;
    public static String topic;
    public static String accessToken;

    public static String playerId;

    public static boolean isPostingData = false;
}
