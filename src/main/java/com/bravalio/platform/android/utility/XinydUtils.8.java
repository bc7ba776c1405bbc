package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.model.Feedback;
import com.bravalio.platform.android.model.PingResult;
import com.bravalio.platform.android.track.Track;
import com.bravalio.platform.android.track.TrackConstant;
import com.bravalio.platform.android.track.utils.TrackFileUtils;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class XinydUtils {

	/**
	 * Writes a marker byte of 1, then the text with each character rotated inside its class and
	 * Base64-encoded. Returns true only when the whole write succeeds; readBinFile reverses this
	 * format.
	 */
	public static boolean printBinFile(String path,String txt){
		File fileName = new File(path);
		if(!fileName.exists()){
			try {
				fileName.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(!fileName.exists()){
			return false;
		}

		DataOutputStream out = null;  
		try {  
			out =new DataOutputStream(new FileOutputStream(fileName));  
			out.writeByte(1);  
			
			// Digits rotate by 3, uppercase by 6 and lowercase by 9, each wrapping within its
			// range. For example '0'→'3', '8'→'1', 'A'→'G', 'Z'→'F', 'a'→'j', 'z'→'i'. All other
			// characters pass through unchanged. readBinFile must use exactly the inverse shifts.
			char[] c = txt.toCharArray();
			char[] d = new char[c.length];
			for (int i = 0; i < c.length; i++){
				if (c[i] >= '0' && c[i] <= '6') {
					d[i] = (char) (c[i] + 3);
				}else if(c[i] >= '7' && c[i] <= '9'){
					d[i] = (char) (c[i] - 7);
				}else if(c[i] >= 'A' && c[i] <= 'T'){
					d[i] = (char) (c[i] + 6);
				}else if(c[i] >= 'U' && c[i] <= 'Z'){
					d[i] = (char) (c[i] - 20);
				}else if(c[i] >= 'a' && c[i] <= 'q'){
					d[i] = (char) (c[i] + 9);
				}else if(c[i] >= 'r' && c[i] <= 'z'){
					d[i] = (char) (c[i] - 17);
				}else{
					d[i] = c[i];
				}
			}
			
			// writeUTF holds at most 65535 encoded bytes. Longer Base64 text throws an
			// IOException, so the method returns false.
			out.writeUTF(Base64.encodeToString(String.copyValueOf(d).getBytes(), Base64.DEFAULT));  
			out.flush();  
			return true;
		} catch (IOException e) {
			e.printStackTrace();  
		} finally {  
			if (out != null) {  
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();  
				}  
			}  
		}  
		return false;
	}
	
	/**
	 * Returns "" when the file is missing or cannot be read.
	 */
	public static String readBinFile(String path){
		File fileName = new File(path);
		if(!fileName.exists()){
			
			return "";
		}
		DataInputStream in = null;  
		String fileRead = "";
		try {  
			in =new DataInputStream(new FileInputStream(fileName));
			// Skips the marker byte written by printBinFile; its value is not checked.
			in.readByte();  
			byte[] b = Base64.decode(in.readUTF(), Base64.DEFAULT);  
			char[] c = (new String(b)).toCharArray();
			char[] d = new char[c.length];
			// Inverse of the rotation in printBinFile. For example '3'→'0', '1'→'8', 'G'→'A',
			// 'F'→'Z', 'j'→'a', 'i'→'z'.
			for (int i = 0; i < c.length; i++){
				if (c[i] >= '3' && c[i] <= '9') {
					d[i] = (char) (c[i] - 3);
				}else if(c[i] >= '0' && c[i] <= '2'){
					d[i] = (char) (c[i] + 7);
				}else if(c[i] >= 'G' && c[i] <= 'Z'){
					d[i] = (char) (c[i] - 6);
				}else if(c[i] >= 'A' && c[i] <= 'F'){
					d[i] = (char) (c[i] + 20);
				}else if(c[i] >= 'j' && c[i] <= 'z'){
					d[i] = (char) (c[i] - 9);
				}else if(c[i] >= 'a' && c[i] <= 'i'){
					d[i] = (char) (c[i] + 17);
				}else{
					d[i] = c[i];
				}
			}
			fileRead = String.copyValueOf(d);  
		} catch (IOException e) {
			e.printStackTrace();  
		} finally {  
			if (in != null) {  
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();  
				}  
			}  
		} 
		logE("read bin file:"+fileRead);
		return fileRead;
	}
	
	public static void clearAllNotify(){
		// Needs Constant.activity to be set; only cancelAll is guarded.
		NotificationManager mNotificationManager = (NotificationManager) Constant.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		try{
		    mNotificationManager.cancelAll();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Reads to end of stream in 1 KB chunks, then closes the given stream as well as the buffer.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

    //debug
    public static Collection<String> debugLogs;

    /**
     * The collection is created on first use. Adds lock on it so concurrent callers append in
     * order.
     */
    public static void addDebugLog(String log){
        if(debugLogs==null){
            debugLogs = Collections.synchronizedCollection(new ArrayList<String>());
        }
        synchronized(debugLogs) {
            debugLogs.add(log);
        }
    }

    public static void addDebugLogAndShow(String logMsg){
        addDebugLog(logMsg);
        debugLogShow();
    }

    /**
     * Logs one line per stack frame; the exception message itself is not added.
     */
    public static void addDebugLogAndShow(Exception e){
        try{
            StackTraceElement[] traces = e.getStackTrace();
            for(StackTraceElement trace:traces){
                addDebugLog(trace.toString());
            }
            debugLogShow();
        }catch(Exception exception){
        }
    }

    public static void clearDebugLog(){
        debugLogs = new ArrayList<String>();
    }

    /**
     * Builds the text on the calling thread, then posts only the setText to the UI thread, because
     * views may only be touched there. Nothing is shown unless both a debug view and an activity
     * are set. Any exception is swallowed.
     */
    public static void debugLogShow(){
        try{
            if(Constant.debugText!=null){
                final StringBuffer sb = new StringBuffer();
                for(String s:debugLogs){
                    sb.append(s);
                    sb.append('\n');
                }
                if(Constant.activity!=null){
                    Constant.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Constant.debugText.setText(sb);
                        }
                    });
                }

            }
        }catch(Exception e){

        }

    }

    public static void setDebugView(TextView text){
        Constant.debugText = text;
    }



    /**
     * Count of the last reported notification; -1 means none yet.
     */
    private static int lastNotificationCount = -1;

    /**
     * The same intent can arrive more than once, for example on activity recreation. A click is
     * reported only when its count is non-negative and differs from the last one, so a missing
     * extra (-1) or a repeated count is ignored.
     */
    public static void reportNotificationClick(Intent intent){
        logE("report notification click");
        if(intent!=null) {
            int count = intent.getIntExtra("xinyd_notification_count", -1);
            logE("notification count:" + count + ",last:" + lastNotificationCount);
            if (count != lastNotificationCount && count >= 0) {
                reportNotificationClick(intent.getStringExtra("notice_id"));
                lastNotificationCount = count;
            }
        }
    }

    /**
     * report when notification is clicked
     *
     * @param noticeId id of notification
     */
    public static void reportNotificationClick(String noticeId){
        try {
            // An empty or null id reports nothing.
            if(!TextUtils.isEmpty(noticeId)){
                JSONArray a = new JSONArray();

                // Event fields in order: timestamp in ms, "50", "3", notice id, device id.
                a.put(String.valueOf(System.currentTimeMillis()));
                a.put("50");
                a.put("3");
                a.put(noticeId);
                a.put(Constant.deviceID);

                JSONArray arr = new JSONArray();
                arr.put(a);
                String pid = "";
                // If the tracker has no player id or context yet, it is started with the stored
                // player id before logging, so the event is not logged before Track.start.
                if(!TextUtils.isEmpty(TrackConstant.playerId) && TrackConstant.context!=null){
                    pid = TrackConstant.playerId;
                }else{
                    pid = TrackFileUtils.getPlayerId(Constant.activity);
                    Track.start(Constant.activity, pid);
                }
                Track.logEvent(arr.toString());
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public static void reportNotificationReceive(String noticeId){
        if(!TextUtils.isEmpty(noticeId)) {
            Log.e("xydSDKextra","has noticeId:"+noticeId);
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("game_id", String.valueOf(Constant.gameID));
            params.put("device_id", Constant.deviceID);
            params.put("type", "receive");
            params.put("notice_id", noticeId);

            // Up to three attempts. Only a reply whose error_code is not 0 is retried. After the
            // third such reply it is stored as feedback under that code. A reply that is not JSON
            // is stored as "-3" and any other failure as "-1"; both stop at once without retry.
            new Thread() {
                public void run() {
                    for (int i = 0; i < 3; i++) {
                        try {
                            String result =
                                    makeRequest(Constant.platformURL, params, XinydMid.mid("record_push_data"));
                            logE("record_push_data result: " + result);
                            JSONObject json = new JSONObject(result);
                            if (json.optInt("error_code", -1) == 0) {
                                break;
                            } else {
                                if (i == 2) {
                                    String feedbackBody =
                                            getFeedbackBody(params, XinydMid.mid("record_push_data"));
                                    FeedbackDBManager.insertFeedback(Constant.activity, new Feedback(
                                            String.valueOf(json.optInt("error_code", -1)), feedbackBody,
                                            String.valueOf(System.currentTimeMillis())));
                                }
                                // Skips the break below so the next attempt runs.
                                continue;
                            }
                        } catch (JSONException e) {
                            String feedbackBody = getFeedbackBody(params, XinydMid.mid("record_push_data"));
                            FeedbackDBManager.insertFeedback(Constant.activity,
                                    new Feedback("-3", feedbackBody, String.valueOf(System.currentTimeMillis())));
                            e.printStackTrace();
                        } catch (Exception e) {
                            String feedbackBody = getFeedbackBody(params, XinydMid.mid("record_push_data"));
                            FeedbackDBManager.insertFeedback(Constant.activity,
                                    new Feedback("-1", feedbackBody, String.valueOf(System.currentTimeMillis())));
                            e.printStackTrace();
                        }
                        break;
                    }
                };
            }.start();
        }
    }

    /**
     * Changes the given map in place: it drops client_secret and client_id and fills device_id,
     * game_id and lang when they are missing. For game_id and device_id, empty values are also
     * replaced. Returns {"mid": mid, "payload": {...map entries}}.
     */
    public static String getFeedbackBody(Map<String, String> params, int mid) {

        if (params.containsKey("client_secret")) {
            params.remove("client_secret");
        }
        if (params.containsKey("client_id")) {
            params.remove("client_id");
        }
        if (!params.containsKey("device_id") || TextUtils.isEmpty(params.get("device_id"))) {
            params.put("device_id", Constant.deviceID);
        }
        if (!params.containsKey("game_id") || TextUtils.isEmpty(params.get("game_id"))) {
            params.put("game_id", String.valueOf(Constant.gameID));
        }
        if (!params.containsKey("lang")) {
            params.put("lang", Constant.language);
        }

        List<BasicNameValuePair> qparams = new ArrayList<BasicNameValuePair>();
        Set<String> keys = params.keySet();
        Object[] arr = keys.toArray();
        Arrays.sort(arr);
        for (Object key : arr) {
            qparams.add(new BasicNameValuePair(String.valueOf(key), params
                    .get(key)));
        }

        JSONObject payload = new JSONObject();
        JSONObject feedbackResult = new JSONObject();
        try {
            // keys is the map's live key set, so the entries added above are included in the
            // payload.
            for (String s : keys) {
                payload.put(s, params.get(s));
            }

            feedbackResult.put("mid", mid);
            feedbackResult.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.valueOf(feedbackResult);
    }

    /**
     * Sends all stored feedback in a single batch_request. Stored rows are deleted only when the
     * server answers error_code 0; otherwise they remain for a later call. Does nothing without an
     * activity or stored rows.
     */
    public static void sendFeedbackToWebsite(){

        if(Constant.activity!=null) {

            JSONArray batchArray = new JSONArray();
            ArrayList<Feedback> feedbacks = FeedbackDBManager.selectAllFeedback(Constant.activity);
            if (feedbacks == null || feedbacks.size() == 0) {
                logE("no feedbacks in database");
            } else {
                for(int i=0;i<feedbacks.size();i++){
                    Feedback feedback = feedbacks.get(i);
                    JSONObject batchObj = new JSONObject();
                    try{
                        // The stored type must be an integer string such as "-1" or "-3".
                        batchObj.put("type",Integer.valueOf(feedback.getType()));
                        String body = feedback.getBody();
                        try{
                            JSONObject bodyObj = new JSONObject(body);
                            JSONObject innerObj = bodyObj.optJSONObject("payload");
                            String uid = innerObj.optString("device_id","no device id");
                            String game_id = innerObj.optString("game_id","no game id");
                            boolean changeFlag = false;
                            // Rows may have been saved before the device id or game id was known:
                            // an empty device_id or a game_id of "-1". These are filled from the
                            // current values before sending. A body that is not valid JSON is sent
                            // unchanged.
                            if("".equals(uid)){
                                innerObj.put("device_id",Constant.deviceID);
                                changeFlag = true;
                            }
                            if("-1".equals(game_id)){
                                innerObj.put("game_id",String.valueOf(Constant.gameID));
                                changeFlag = true;
                            }
                            if(changeFlag){
                                bodyObj.put("payload",innerObj);
                                body = bodyObj.toString();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        batchObj.put("body",body);
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                    batchArray.put(batchObj);
                }
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("batch", batchArray.toString());
                params.put("device_id", Constant.deviceID);
                params.put("game_id", String.valueOf(Constant.gameID));
                new Thread() {
                    public void run() {
                        try {
                            String result = makeRequest(Constant.platformURL, params, XinydMid.mid("batch_request"));
                            logE("sendFeedbackToWebsite res:"+result);
                            JSONObject resJson = new JSONObject(result);
                            if (resJson.optInt("error_code", -1) == 0) {
                                FeedbackDBManager.deleteFeedback(Constant.activity);
                                logE("send feedback to website success");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                }.start();
            }
        }
    }

    public static void hideNavigation(Activity activity){
        // API 12–18 takes the first branch, and API 11 and below changes nothing.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = activity.getWindow().getDecorView();
            // Immersive sticky lets a swipe reveal the bars briefly; they then hide again without
            // clearing these flags.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Sends off the calling thread with the same three-attempt rule as reportNotificationReceive.
     * A uid is included only when a user is logged in.
     */
    public static void recordShareData(final boolean isSharedSuccess,final String player_id,final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> map = new HashMap<String, String>();
                if (Constant.CURRENT_USER != null) {
                    map.put("uid", Constant.CURRENT_USER.getUserId());
                }
                map.put("status",isSharedSuccess?"1":"0");
                map.put("player_id",player_id);
                map.put("type",type);
                map.put("tp_code","fb");
                for (int i = 0; i < 3; i++) {
                    try {
                        String result =
                                makeRequest(Constant.platformURL, map, XinydMid.mid("record_share_data"));
                        logE("record_push_data result: " + result);
                        JSONObject json = new JSONObject(result);
                        if (json.optInt("error_code", -1) == 0) {
                            break;
                        } else {
                            if (i == 2) {
                                String feedbackBody =
                                        getFeedbackBody(map, XinydMid.mid("record_share_data"));
                                FeedbackDBManager.insertFeedback(Constant.activity, new Feedback(
                                        String.valueOf(json.optInt("error_code", -1)), feedbackBody,
                                        String.valueOf(System.currentTimeMillis())));
                            }
                            continue;
                        }
                    } catch (JSONException e) {
                        String feedbackBody = getFeedbackBody(map, XinydMid.mid("record_share_data"));
                        FeedbackDBManager.insertFeedback(Constant.activity,
                                new Feedback("-3", feedbackBody, String.valueOf(System.currentTimeMillis())));
                        e.printStackTrace();
                    } catch (Exception e) {
                        String feedbackBody = getFeedbackBody(map, XinydMid.mid("record_share_data"));
                        FeedbackDBManager.insertFeedback(Constant.activity,
                                new Feedback("-1", feedbackBody, String.valueOf(System.currentTimeMillis())));
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }).start();
    }

    public static boolean isTablet(Activity context) {
        // Counts both large and xlarge screen layouts as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Pings each address in order, then pings the platform URL if the game was clicked. Finally it
     * calls the listener with the collected summaries. The listener runs on the executor thread,
     * not the UI thread. Without a backup platform URL, the method returns and the listener is
     * never called.
     */
    public static void reportMessageToBackupPlatformWithPingAddress(String[] pingAddresses,final boolean isGameClicked, final Xinyd.OnReportPingResultListener listener){
        if(TextUtils.isEmpty(Constant.backupPlatformURL)){
            return;
        }
        final JSONArray pingResults = new JSONArray();
        // Stops any earlier run still in progress, so only the newest run's tasks go on executing.
        if(Constant.singleThreadExecutor!=null){
            Constant.singleThreadExecutor.shutdownNow();
        }
        // A single thread runs the tasks in submission order. This is what makes the final
        // listener task see every ping result.
        Constant.singleThreadExecutor = Executors.newSingleThreadExecutor();
        for(int i=0;i<pingAddresses.length;i++){
            final String address = pingAddresses[i];
            Constant.singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PingResult pingResult = Ping.ping(address, "80", 5);
                        // A null ping result adds nothing to either list.
                        if (pingResult != null) {
                            JSONObject j = new JSONObject();
                            j.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                            j.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                            j.put("delay", String.valueOf(pingResult.getAverageDelay()));
                            // pingResults gets a short summary for the listener.
                            // Constant.pingResultArray gets the full receive_sdk_error_info
                            // record.
                            pingResults.put(j.toString());
                            JSONObject js = new JSONObject();
                            js.put("game_id", Constant.gameID);
                            js.put("type", isGameClicked ? "active_game_connect":"game_connect");
                            js.put("device_id", Constant.deviceID);
                            js.put("target_domain", address);
                            js.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                            js.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                            js.put("delay", String.valueOf(pingResult.getAverageDelay()));
                            js.put("msg", "no message");

                            JSONObject jobj = new JSONObject();
                            jobj.put("method", "receive_sdk_error_info");
                            jobj.put("params", js);

                            Constant.pingResultArray.put(jobj);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        if(isGameClicked){
            Constant.singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        logE("ping web connect");
                        PingResult pingResult = Ping.ping(Constant.platformURL, "80", 5);
                        if (pingResult != null) {
                            JSONObject j = new JSONObject();
                            j.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                            j.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                            j.put("delay", String.valueOf(pingResult.getAverageDelay()));
                            pingResults.put(j.toString());
                            JSONObject js = new JSONObject();
                            js.put("game_id", Constant.gameID);
                            js.put("type", "active_web_connect");
                            js.put("device_id", Constant.deviceID);
                            js.put("target_domain", Constant.platformURL);
                            js.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                            js.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                            js.put("delay", String.valueOf(pingResult.getAverageDelay()));
                            js.put("msg", "no message");

                            JSONObject jobj = new JSONObject();
                            jobj.put("method", "receive_sdk_error_info");
                            jobj.put("params", js);

                            Constant.pingResultArray.put(jobj);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        Constant.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(pingResults);
                // Cleared after completion so the next call does not shut down an executor that
                // has finished its work.
                Constant.singleThreadExecutor = null;
            }
        });
    }
}
