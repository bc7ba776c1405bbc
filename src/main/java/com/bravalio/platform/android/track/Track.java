/*
 * Entry point for event tracking. start stores the context, player id and a start time in shared
 * static state and saves the id to a file. logEvent appends events to the per-player file and
 * starts an upload once enough time and data have built up. logEvent does nothing until start has
 * run with a non-empty player id.
 */
package com.bravalio.platform.android.track;

import android.content.Context;
import android.text.TextUtils;

import com.bravalio.platform.android.track.utils.TrackFileUtils;
import com.bravalio.platform.android.track.utils.TrackUtils;

public class Track {

    public static void start(Context context, String playerId) {
        TrackConstant.context = context;
        TrackConstant.playerId = playerId;
        TrackConstant.trackStartTime = System.currentTimeMillis();
        TrackFileUtils.savePlayerId(playerId);
    }

    public static void logEvent(String data) {
        if (TrackConstant.context != null && !TextUtils.isEmpty(TrackConstant.playerId)
                && TrackConstant.trackStartTime != 0) {
            TrackFileUtils.write(data);

            long currentTime = System.currentTimeMillis();
            // An upload needs both more than 60 seconds since the last reset and a file over 1024
            // bytes. The timer is reset only when an upload starts. The write above runs on its
            // own thread, so this length may not yet include the new data.
            if ((currentTime - TrackConstant.trackStartTime) > 60 * 1000
                    && TrackFileUtils.getFile().length() > 1024) {
                TrackUtils.postData();
                TrackConstant.trackStartTime = currentTime;
            }
        }
    }

}
