/*
 * Manages the tracking event file plus small per-app value files. write and read each run on a new
 * thread. write appends each inner JSON array of its input as one line. read collects all lines,
 * wraps them in a publish-message envelope via handleData, and passes the result to a listener.
 * Both wait while TrackConstant.isPostingData is set. getFile builds its path from the shared
 * context and player id, so Track.start must have run first.
 */
package com.bravalio.platform.android.track.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.bravalio.platform.android.track.TrackConstant;
import com.bravalio.platform.android.utility.XinydFileUtils;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackFileUtils {

    /**
     * Writers take the write lock and readers the read lock, so a read cannot run in the middle of
     * an append.
     */
    private static ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * Set when a writer had to wait for an upload, so that writer removes the old file before
     * appending.
     */
    private static boolean isDeleteFile = false;

    /**
     * Receives the envelope string built by read, or an empty string when the file has no lines.
     */
    public interface onReadListener {
        void onRead(String data);
    }

    /**
     * Returns at once; the append happens on a new thread. data must be a JSON array of arrays:
     * "[[1,2],[3]]" appends the two lines "[1,2]" and "[3]".
     */
    public static void write(String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir;
                // Synchronizing on the class makes concurrent writers go through the
                // wait-and-delete step one at a time.
                synchronized (TrackFileUtils.class) {
                    while (TrackConstant.isPostingData) {
                        try {
                            Thread.sleep(1000);
                            isDeleteFile = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // events already posted while waiting are dropped from the file
                    dir = getFile();
                    // The flag is cleared even when the file was already empty, so only the first
                    // writer after an upload deletes the file.
                    if (isDeleteFile) {
                        if (dir.length() != 0) {
                            dir.delete();
                        }
                        isDeleteFile = false;
                    }
                }

                FileWriter fw = null;
                try {
                    fw = new FileWriter(dir, true);
                    // Once the file is over 10 * 1024 bytes, this call appends nothing and starts
                    // an upload instead.
                    if (dir.length() > 10 * 1024) {
                        TrackUtils.postData();
                    } else {
                        rwLock.writeLock().lock();
                        XinydUtils.logE("write content: " + data);
                        XinydUtils.logE("write process: get lock");

                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONArray array = jsonArray.getJSONArray(i);
                            fw.write(array.toString() + '\n');
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fw != null) {
                            fw.flush();
                            fw.close();
                        }

                        rwLock.writeLock().unlock();
                        XinydUtils.logE("write process: release lock");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on a new thread. It waits for any upload to finish, then parses each line of the file
     * as a JSON array into one combined array.
     */
    public static void read(final onReadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (TrackConstant.isPostingData) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                JSONArray array = new JSONArray();
                InputStreamReader read = null;
                BufferedReader bufferedReader = null;
                try {
                    rwLock.readLock().lock();
                    XinydUtils.logE("read process: get lock");

                    File file = getFile();
                    read = new InputStreamReader(new FileInputStream(file));
                    bufferedReader = new BufferedReader(read);
                    String lineTxt;
                    while((lineTxt = bufferedReader.readLine()) != null){
                        array.put(new JSONArray(lineTxt));
                    }

                    // An empty file calls the listener with "" and returns early; the finally
                    // block still releases the read lock.
                    if (array.length() == 0) {
                        if (listener != null) {
                            listener.onRead("");
                        }
                        return;
                    }

                    String data = handleData(array);

                    if (listener != null) {
                        listener.onRead(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        rwLock.readLock().unlock();
                        XinydUtils.logE("read process: release lock");

                        if (read != null) {
                            read.close();
                        }

                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * getFile creates the file when it is absent, so this can delete a file that was just created.
     * A null from getFile skips the delete.
     */
    public static void deleteFile() {
        File file = getFile();
        if (file != null) {
            file.delete();
        }
    }

    /**
     * The path is the app files directory plus "<playerId>_xyd_front_track_events.txt", created
     * empty if missing. Any exception, such as a null context, returns null.
     */
    public static File getFile() {
        try{
            String path = TrackConstant.context.getFilesDir().getAbsolutePath() + "/" + TrackConstant.playerId
                    + "_xyd_front_track_events.txt";

            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }

            return file;
        }catch (Exception e){
            return null;
        }
    }


    /**
     * Builds {"event_type":1,"player_id":…,"events":array} and Base64-encodes its bytes without
     * line breaks. The result goes in as "data" of a single message with a random UUID "eventid"
     * attribute, under "messages". Returns "" if building the JSON throws.
     */
    private static String handleData(JSONArray array) {
        try {
            JSONObject obj1 = new JSONObject();
            obj1.put("event_type", 1);
            obj1.put("player_id", TrackConstant.playerId);
            obj1.put("events", array);

            String dataStr = obj1.toString();

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject obj = new JSONObject();

            XinydUtils.logE("dataStr: " + dataStr);
            byte[] base64data = Base64.encode(dataStr.getBytes(), Base64.NO_WRAP);

            obj.put("data", new String(base64data));

            JSONObject objAttributes = new JSONObject();
            objAttributes.put("eventid", UUID.randomUUID().toString());
            obj.put("attributes", objAttributes);

            jsonArray.put(obj);

            jsonObject.put("messages", jsonArray);

            XinydUtils.logE("postData: " + jsonObject.toString());

            return jsonObject.toString();
        } catch (Exception e) {
            XinydUtils.logE("handle data exception: " + e.getLocalizedMessage());
        }

        return "";
    }

    /**
     * Uses TrackConstant.context, so the context must already be set; Track.start sets it just
     * before calling this.
     */
    public static void savePlayerId(String playerId) {
        try {
            String path = TrackConstant.context.getFilesDir().getAbsolutePath() + "/"
                    + "playerId" + ".txt";

            File file = new File(path);

            if (!file.exists()) {
                file.createNewFile();
            }

            XinydFileUtils.writeContentToFile(file, playerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes its own context, so it can run before Track.start. Returns "" when the file is missing
     * or reading fails.
     */
    public static String getPlayerId(Context context) {
        String saveStr = "";

        try {
            String path = context.getFilesDir().getAbsolutePath() + "/"
                    + "playerId" + ".txt";

            File file = new File(path);

            if (file.exists()) {
                saveStr = XinydFileUtils.readContentFromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return saveStr;
    }

    public static void saveSendAppListTime(Activity activity, long time) {
        try {
            String path = activity.getFilesDir().getAbsolutePath() + "/"
                    + "sendAppListTime" + ".txt";

            File file = new File(path);

            if (!file.exists()) {
                file.createNewFile();
            }

            XinydFileUtils.writeContentToFile(file, String.valueOf(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the file is missing or its content does not parse as a long.
     */
    public static long getSendAppListTime(Activity activity) {
        long saveStr = 0;

        try {
            String path = activity.getFilesDir().getAbsolutePath() + "/"
                    + "sendAppListTime" + ".txt";

            File file = new File(path);

            if (file.exists()) {
                saveStr = Long.valueOf(XinydFileUtils.readContentFromFile(file));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return saveStr;
    }

}
