/*
 * Saves feedback records (type, body and time) in the feedback table, reads them all back, and
 * deletes those older than the current time. Each method returns early, without touching the
 * database, when XinydDebug reports debug mode 3 or the context is null. On SDK levels below 11,
 * inserts and deletes are posted to the UI thread through runOnUiThread, which requires the
 * context to be an Activity; on later levels they run on the calling thread. Exceptions are
 * printed or logged, not thrown.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.bravalio.platform.android.model.Feedback;

import java.util.ArrayList;

public class FeedbackDBManager {


    public static final String TAG = "FeedbackDBManager";
    public static final String TABLE_FEEDBACK = "feedback";
    /**
     * The ContentValues are filled before the branch and held in a final variable, so the posted
     * runnable inserts exactly the values captured at call time.
     */
    public static void insertFeedback(final Context context, Feedback feedback){
        if(3 == XinydDebug.getDebugMode()){
            return;
        }
        if(null == context){
            return;
        }
        if(null == feedback){
            return;
        }
        try {
            final XinydDBManager manager = XinydDBManager.getInstance(context);
            final ContentValues cv = new ContentValues();
            cv.put(FeedbackModel.TYPE,feedback.getType());
            cv.put(FeedbackModel.BODY,feedback.getBody());
            cv.put(FeedbackModel.TIME,feedback.getTime());
            // The Activity cast throws ClassCastException for any other Context; the outer catch
            // prints it and nothing is inserted.
            if (Build.VERSION.SDK_INT < 11){
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Errors in the posted insert are caught and printed, since the caller has
                        // already returned.
                        try {
                            manager.insert(TABLE_FEEDBACK,cv);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                manager.insert(TABLE_FEEDBACK,cv);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns null for debug mode 3, a null context, a null cursor or any exception; otherwise it
     * returns a list, which is empty when the table has no rows.
     */
    public static ArrayList<Feedback> selectAllFeedback(Context context){
        if(3 == XinydDebug.getDebugMode()){
            return null;
        }
        if(null == context){
            return null;
        }
        Cursor cursor = null;
        Feedback feedback = null;
        ArrayList<Feedback> feedbacks = null;
        try {
            XinydDBManager manager = XinydDBManager.getInstance(context);
            feedbacks = new ArrayList<Feedback>();
            cursor = manager.select(TABLE_FEEDBACK,null,null,null);
            if(null != cursor){
                if (cursor.moveToFirst()) {
                    do {
                        String type = cursor.getString(cursor.getColumnIndex(FeedbackModel.TYPE));
                        String body = cursor.getString(cursor.getColumnIndex(FeedbackModel.BODY));
                        String time = cursor.getString(cursor.getColumnIndex(FeedbackModel.TIME));
                        XinydUtils.logE("type:"+type+"body:"+body);
                        feedback = new Feedback(type,body,time);
                        feedbacks.add(feedback);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // The return sits inside the non-null branch, so the cursor is closed before the
                // list is handed back.
                return feedbacks;
            }else {
                XinydDebug.log(TAG,"cursor is null",Log.ERROR);
            }
        }catch (Exception e){
            XinydDebug.log(TAG,"cursor is null",Log.ERROR);
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Deletes rows whose time is below the current epoch milliseconds; on the posted path the
     * milliseconds are read when the runnable runs, not when this method is called.
     */
    public static void deleteFeedback(Context context){
        if(3 == XinydDebug.getDebugMode()){
            return;
        }
        if(null == context){
            return;
        }
        try {
            final XinydDBManager manager = XinydDBManager.getInstance(context);
            if (Build.VERSION.SDK_INT < 11){
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            manager.delete(TABLE_FEEDBACK,"time<?",new String[]{String.valueOf(System.currentTimeMillis())});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                manager.delete(TABLE_FEEDBACK,"time<?",new String[]{String.valueOf(System.currentTimeMillis())});
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Column names of the feedback table; only the static constants are used, so no instance of
     * this inner class is ever created.
     */
    public class FeedbackModel{
        public static final String TYPE = "type";
        public static final String BODY = "body";
        public static final String TIME = "time";
    }

}
