/*
 * Uploads tracked events to a publish endpoint. postData() reads the event file and, if it holds
 * events, sets isPostingData and sends the envelope. postData(content) posts on a new thread using
 * projectId, topic and accessToken from TrackConstant, and fetches those from the platform first
 * when any is empty. A 200 reply deletes the file and clears the flag, and a 401 refreshes
 * credentials and retries. File writes and reads wait on isPostingData, so each branch ends by
 * clearing it or by starting a retry.
 */
package com.bravalio.platform.android.track.utils;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.track.TrackConstant;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class TrackUtils {

    private interface onGetPubsubInfoListener {
        void onSuccessed();
        void onFailed();
    }

    public static void postData() {
        TrackFileUtils.read(new TrackFileUtils.onReadListener() {
            @Override
            public void onRead(String data) {
                if (!TextUtils.isEmpty(data)) {
                    // The flag is set before the post thread starts, so pending file writes and
                    // reads block until the post finishes.
                    TrackConstant.isPostingData = true;
                    postData(data);
                }
            }
        });
    }

    /**
     * Counts 401 retries across all calls. It is reset only when it reaches the limit; a
     * successful post leaves it unchanged.
     */
    private static int count = 0;

    public static void postData(final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If any credential is empty, the request is skipped and credentials are fetched
                // first (the else branch below).
                if (!TextUtils.isEmpty(TrackConstant.projectId)
                        && !TextUtils.isEmpty(TrackConstant.topic)
                        && !TextUtils.isEmpty(TrackConstant.accessToken)) {

                    HttpURLConnection connection = null;
                    InputStream is = null;
                    try {
                        // The target is pubsubURL +
                        // "v1/projects/<projectId>/topics/<topic>:publish" with the token as a
                        // query parameter.
                        String uriAPI = Constant.pubsubURL + "v1/projects/"
                                + TrackConstant.projectId
                                + "/topics/"
                                + TrackConstant.topic
                                + ":publish?access_token=" + TrackConstant.accessToken;

                        URL url = new URL(uriAPI);
                        connection = (HttpURLConnection) url.openConnection();
                        // Connect timeout is 10 s and read timeout is 100 s.
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(100000);
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Connection", "Keep-Alive");

                        connection.connect();

                        OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                        try {
                            out.write(content.getBytes("UTF-8"));
                            out.flush();
                        } finally {
                            out.close();
                        }

                        int code = connection.getResponseCode();
                        if (code == 200) {
                            is = connection.getInputStream();
                            TrackFileUtils.deleteFile();
                            TrackConstant.isPostingData = false;
                        } else if (code == 401) {
                            // token expired: refresh it and retry a limited number of times
                            is = connection.getErrorStream();
                            // With count at 0, 1 or 2, credentials are refreshed and the same
                            // content is posted again, allowing up to three retries. A further 401
                            // resets count and clears the flag without deleting the file, so the
                            // events remain for a later upload.
                            if (count < 3) {
                                getPubsubInfo(new onGetPubsubInfoListener() {
                                    @Override
                                    public void onSuccessed() {
                                        postData(content);
                                    }

                                    @Override
                                    public void onFailed() {
                                        TrackFileUtils.deleteFile();
                                        TrackConstant.isPostingData = false;
                                    }
                                });
                                count++;
                            } else {
                                count = 0;
                                TrackConstant.isPostingData = false;
                            }
                        } else {
                            // Any other status clears the flag but keeps the file, leaving its
                            // events for the next upload.
                            TrackConstant.isPostingData = false;
                        }

                        XinydUtils.logE("post data result: " + XinydUtils.read(is));
                    } catch (Exception e) {
                        e.printStackTrace();

                        TrackConstant.isPostingData = false;
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                } else {
                    // After fetching credentials, the same content is posted again, which now
                    // passes the credential check. If the fetch fails, the event file is deleted.
                    getPubsubInfo(new onGetPubsubInfoListener() {
                        @Override
                        public void onSuccessed() {
                            postData(content);
                        }

                        @Override
                        public void onFailed() {
                            TrackFileUtils.deleteFile();
                            TrackConstant.isPostingData = false;
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Requests "get_pubsub_info" with no parameters. A missing error_code defaults to -1 and
     * counts as failure, and any exception also reports failure. Only error_code 0 stores
     * project_id, topic and access_token before calling onSuccessed.
     */
    private static void getPubsubInfo(final onGetPubsubInfoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    String result = XinydUtils.makeRequest(Constant.platformURL, params, "get_pubsub_info");
                    JSONObject resultJSONObject = new JSONObject(result);
                    int errorCode = resultJSONObject.optInt("error_code", -1);
                    XinydUtils.logE("get_pubsub_info error_code: " + errorCode);
                    if (errorCode != 0) {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    } else {
                        TrackConstant.projectId = resultJSONObject.optString("project_id");
                        TrackConstant.topic = resultJSONObject.optString("topic");
                        TrackConstant.accessToken = resultJSONObject.optString("access_token");
                        if (listener != null) {
                            listener.onSuccessed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        }).start();
    }

}
