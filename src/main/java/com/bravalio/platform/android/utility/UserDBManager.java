/*
 * Stores login users and their third-party identities in two database tables, "user" and
 * "user_type", through the manager returned by XinydDBManager.getInstance(context). insertUser,
 * updateUser and updateUserTpAccount write both tables. Third-party ids pass through
 * XinydUtils.encryptString except for types 0 and 3, and the raw id is used when that yields
 * nothing. getAllUser, getUserById and getAnonymousUser rebuild XinydUser objects from "user"
 * rows, and selectTpUser attaches the matching "user_type" record. Each public method first
 * returns nothing, null or false when XinydDebug.getDebugMode() is 3. Below API level 11 each
 * write goes through Activity.runOnUiThread, so the context must then be an Activity.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.bravalio.platform.android.model.XinydUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds only static methods and constants and keeps no state of its own; each call fetches the
 * manager again from XinydDBManager.getInstance(context).
 */
public class UserDBManager {
	/**
	 * Used as the tag for every XinydDebug.log call here, all of which pass level 6.
	 */
	private static final String TAG = "UserDBManager";
	/**
	 * One row per user id, holding the session string, the current user type, a visibility flag
	 * and the last login time.
	 */
	public static final String TABLE_USER = "user";
	/**
	 * Holds third-party accounts; every read and write here locates a row by the pair of user_id
	 * and user_type.
	 */
	public static final String TABLE_TP_USER = "user_type";
	/**
	 * Column names of the "user" table, shared by all readers and writers below.
	 */
	public class UserModel{
		public static final String USER_ID = "user_id";
		public static final String UNIQUE_FLAG = "unique_flag";
		public static final String CURRENT_USER_TYPE = "current_user_type";
		/**
		 * getUserById only matches rows whose value here is 1. insertUser stores getVisiable() as
		 * is, while updateUser stores String.valueOf of it.
		 */
		public static final String IS_VISIABLE = "is_visiable";
		/**
		 * Seconds since the epoch, written by each user write below; getAllUser sorts by this
		 * column, newest first.
		 */
		public static final String LAST_LOGIN ="last_login";
		public static final String SESSION = "session";
	}
	
	/**
	 * Column names of the "user_type" table; USER_ID holds the same "user_id" text as
	 * UserModel.USER_ID, so either constant can build a filter on this table.
	 */
	public class TpUserModel{
		public static final String USER_ID = "user_id";
		public static final String USER_TYPE = "user_type";
		public static final String TP_USER_ID = "tp_user_id";
		public static final String TP_USER_DATA = "tp_user_data";
		/**
		 * Every writer in this class stores an empty string here.
		 */
		public static final String RESERVE = "reserve";
	}
	
	/**
	 * 插入用户操作
	 * @param context
	 * @param user
	 */
	public static void insertUser(Context context, XinydUser user){
		// In debug mode 3 nothing is written.
		if (3 == XinydDebug.getDebugMode())
			return;
		
		// getUserId() must not return null; the equals call sits outside any try, so a null id
		// would throw to the caller.
		if (user == null || user.getUserId().equals("")){
			XinydDebug.log(TAG, "插入用户为空或者用户uid不存在，插入操作返回", 6);
			return;
		}
		
		// Existence is decided by getUserById, which only sees rows with visibility 1, so a row
		// stored with another visibility value sends this user down the insert branch.
		if (getUserById(context, user.getUserId()) != null){
			XinydDebug.log(TAG, "插入用户已经存在，执行数据库用户更新操作", 6);
			try{
				final XinydDBManager manager = XinydDBManager.getInstance(context);
                final ContentValues user_contentValues = new ContentValues();
                // The session is stored as its toString() text; the readers rebuild it with new
                // UserSession(text).
                user_contentValues.put(UserModel.SESSION, user.getSession().toString());
                user_contentValues.put(UserModel.CURRENT_USER_TYPE, user.getUserType());
                // Milliseconds divided by 1000 drops the fraction: 1700000000456 ms becomes
                // 1700000000, stored as the string "1700000000".
                user_contentValues.put(UserModel.LAST_LOGIN, String.valueOf((System.currentTimeMillis()/1000)));
                // runOnUiThread runs the Runnable at once when already on the UI thread and queues
                // it otherwise. If context is not an Activity the cast throws, and the catch below
                // ends this branch.
                if (Build.VERSION.SDK_INT < 11)
                {
                	((Activity) context).runOnUiThread(new Runnable() {
                		public void run() {
                			try
                			{
                				// Runs outside the outer try when queued, so its exceptions are
                				// dropped here with no log.
                				manager.update(TABLE_USER, user_contentValues, UserModel.USER_ID+"=?", new String[]{user.getUserId()});
                			}
                			catch(Exception e)
                			{
                			}
                		}
                	});
                }
                else
                {
                	// Only session, current type and last login change; user_id, unique flag and
                	// visibility keep their stored values.
                	manager.update(TABLE_USER, user_contentValues, UserModel.USER_ID+"=?", new String[]{user.getUserId()});
                }
                
                // 用户类型0为匿名用户，没有第三方身份
                if (user.getUserType() != XinydUser.XinydUserType.TYPE_ANONYMOUS){
                	// Only the account for the current type is inserted or updated; other types in
                	// the user's account set are left as they are in this branch.
                	updateUserTpAccount(context, user.getUserId(), String.valueOf(user.getUserType()), user.getTpUser(user.getUserType()));
                }
    		} catch(Exception e){
    			e.printStackTrace();
    		}
		}else{
			XinydDebug.log(TAG, "执行数据库用户插入操作", 6);
			try{
				final XinydDBManager manager = XinydDBManager.getInstance(context);
                final ContentValues user_contentValues = new ContentValues();
                user_contentValues.put(UserModel.USER_ID, user.getUserId());
                user_contentValues.put(UserModel.SESSION, user.getSession().toString());
                // The unique flag is always written empty.
                user_contentValues.put(UserModel.UNIQUE_FLAG, "");
                user_contentValues.put(UserModel.CURRENT_USER_TYPE, user.getUserType());
                user_contentValues.put(UserModel.IS_VISIABLE, user.getVisiable());
                user_contentValues.put(UserModel.LAST_LOGIN, String.valueOf((System.currentTimeMillis()/1000)));
                                
                if (Build.VERSION.SDK_INT < 11)
                {
                	((Activity) context).runOnUiThread(new Runnable() {
                		public void run() {
                			try
                			{
                				// user表变化
                				manager.insert(TABLE_USER, user_contentValues);
                			}
                			catch(Exception e)
                			{
                			}
                		}
                	});
                }
                else
                {
                	// user表变化
                	manager.insert(TABLE_USER, user_contentValues);
                }
                
                // 第三方身份表变化，需要加密
                {
                	XinydUtils.logE("insert tp user");
                	// Each type in this set gets one new "user_type" row.
                	Set<Integer> set = user.getTpAccount();
                	
                	if (set != null && set.size() > 0){
                		Iterator<Integer> itr = set.iterator();
    		            while(itr.hasNext()) {
    		            	// Each pass makes its own final values, so a queued Runnable inserts
    		            	// the values from its own pass and not from a later one.
    		            	final Integer next = itr.next();
    		            	final ContentValues tp_user_contentValues = new ContentValues();
        		        	tp_user_contentValues.put(TpUserModel.USER_ID, user.getUserId());
        		        	tp_user_contentValues.put(TpUserModel.USER_TYPE, next);
        		        	String encodeTpUserId = "";
        	        	    // Example: a type 2 id goes through encryptString. If that throws,
        	        	    // encodeTpUserId stays empty and the check below stores the raw id.
        	        	    // Types 0 and 3 are stored as given.
        	        	    try{
        	        	    	// 类型0和3的第三方id不加密
        	        	    	if (next == 0 || next == 3)
        	        	    		encodeTpUserId = user.getTpUser(next).getTpUserId();
        	        	    	else
        	        	    		encodeTpUserId = XinydUtils.encryptString(user.getTpUser(next).getTpUserId());
        	        	    }catch(Exception e){}
        	        	    // Also covers getTpUserId returning empty or null, in which case the
        	        	    // stored value is the same raw result.
        	        	    if (TextUtils.isEmpty(encodeTpUserId))
        	        	    	encodeTpUserId = user.getTpUser(next).getTpUserId();
        		        	// Every type in getTpAccount must have a matching getTpUser entry. A
        		        	// null entry throws here, and the outer catch ends the loop, leaving
        		        	// later types unwritten.
        		        	tp_user_contentValues.put(TpUserModel.TP_USER_ID, encodeTpUserId);
        		        	// The third-party data string is stored without encoding.
        		        	tp_user_contentValues.put(TpUserModel.TP_USER_DATA, user.getTpUser(next).getTpData());
        		        	tp_user_contentValues.put(TpUserModel.RESERVE, "");
        		        	
        		        	if (Build.VERSION.SDK_INT < 11)
        		            {
        		            	((Activity) context).runOnUiThread(new Runnable() {
        		            		public void run() {
        		            			try
        		            			{
        		            				// tp_user
        		    		        		manager.insert(TABLE_TP_USER, tp_user_contentValues);
        		            			}
        		            			catch(Exception e)
        		            			{
        		            			}
        		            		}
        		            	});
        		            }
        		            else
        		            {
        		            	// Synchronous path: the row is written before the loop moves to
        		            	// the next type.
        		            	manager.insert(TABLE_TP_USER, tp_user_contentValues);
        		            }
    		            }
                	}
                }
        	} catch(Exception e){
        		// Any failure in this branch, including one partway through the loop, leaves the
        		// rows written so far in place.
        		XinydDebug.log(TAG, "来自insertUser的exception", 6);
            	e.printStackTrace();
        	}
		}
	}
	
	/**
	 * 更新用户类型
	 * @param context
	 * @param uid
	 * @param user_type
	 */
	public static void updateUserType(Context context, final String uid, int user_type){
		// Debug mode 3 skips the update.
		if (3 == XinydDebug.getDebugMode())
			return;
		
		// Empty or null uid would match no row, so the method returns before touching the
		// database.
		if (uid == null || "".equals(uid)){
			XinydUtils.logE("用户uid不存在，更新操作返回");
			return;
		}
		
		XinydUtils.logE("执行数据库user type更新操作");
		
		try{
			final XinydDBManager manager = XinydDBManager.getInstance(context);
			
			final ContentValues user_contentValues = new ContentValues();
            // Only the current type and the last login time change; the stored third-party rows
            // are not touched.
            user_contentValues.put(UserModel.CURRENT_USER_TYPE, user_type);
            user_contentValues.put(UserModel.LAST_LOGIN, String.valueOf((System.currentTimeMillis()/1000)));
            if (Build.VERSION.SDK_INT < 11)
            {
            	((Activity) context).runOnUiThread(new Runnable() {
            		public void run() {
            			try
            			{
            				// Unlike the other queued writes in this class, a failure here prints
            				// its stack trace.
            				manager.update(TABLE_USER, user_contentValues, UserModel.USER_ID+"=?", new String[]{uid});
            			}
            			catch(Exception e)
            			{
            				e.printStackTrace();
            			}
            		}
            	});
            }
            else
            {
            	manager.update(TABLE_USER, user_contentValues, UserModel.USER_ID+"=?", new String[]{uid});
            }
            
    	}catch(Exception e){
    		XinydUtils.logE("来自updateUserType的exception:"+e.getMessage());
    		e.printStackTrace();
    	}
	}
	
	/**
	 * 更新用户
	 * @param context
	 * @param user
	 */
	public static void updateUser(Context context, final XinydUser user){
		// Only updates existing rows and never inserts; for a uid or type with no row the update
		// changes nothing.
		if (3 == XinydDebug.getDebugMode())
			return;
		
		// As in insertUser, a null getUserId() throws to the caller because this check is outside
		// the try.
		if (user == null || user.getUserId().equals("")){
			XinydDebug.log(TAG, "更新用户为空或者用户uid不存在，更新操作返回", 6);
			return;
		}
		XinydDebug.log(TAG, "执行数据库用户更新操作", 6);
		
    	try{
    		final XinydDBManager manager = XinydDBManager.getInstance(context);
            final ContentValues user_contentValues = new ContentValues();
            // user_id is also rewritten, with the same value that the WHERE clause matches.
            user_contentValues.put(UserModel.USER_ID, user.getUserId());
            user_contentValues.put(UserModel.SESSION, user.getSession().toString());
            user_contentValues.put(UserModel.UNIQUE_FLAG, "");
            user_contentValues.put(UserModel.CURRENT_USER_TYPE, user.getUserType());
            // Visibility is stored as text, for example "1", which is the value getUserById
            // filters on.
            user_contentValues.put(UserModel.IS_VISIABLE, String.valueOf(user.getVisiable()));
            user_contentValues.put(UserModel.LAST_LOGIN, String.valueOf((System.currentTimeMillis()/1000)));
            
            if (Build.VERSION.SDK_INT < 11)
            {
            	((Activity) context).runOnUiThread(new Runnable() {
            		public void run() {
            			try
            			{
                        	manager.update(TABLE_USER, user_contentValues, UserModel.USER_ID+"=?", new String[]{user.getUserId()});
            			}
            			catch(Exception e)
            			{
            			}
            		}
            	});
            }
            else
            {
            	manager.update(TABLE_USER, user_contentValues, UserModel.USER_ID+"=?", new String[]{user.getUserId()});
            }
            
            // Updates the existing "user_type" row for each type in the user's account set.
            Set<Integer> set = user.getTpAccount();
            
            if (set != null && set.size() > 0){
            	Iterator<Integer> itr = set.iterator();
	            while(itr.hasNext()) {
	            	final Integer next = itr.next();
	            	final ContentValues tp_user_contentValues = new ContentValues();
	            	// A null entry for a listed type throws at the next dereference, and the catch
	            	// at the end stops the loop.
	            	XinydUser.XinydTpUser tpUser = user.getTpUser(next);
	            	
	            	// 类型0和3以外的第三方id进行加密
	            	String encodeTpUserId = "";
	            	// Same encoding rule as insertUser, except that here only encryptString sits
	            	// inside the inner try.
	            	if(next == 0 || next == 3)
	            		encodeTpUserId = tpUser.getTpUserId();
	            	else{
	            		try{
	            			encodeTpUserId = XinydUtils.encryptString(tpUser.getTpUserId());
	            		}catch(Exception e){}
	            	}
	            	if (TextUtils.isEmpty(encodeTpUserId))
	            		encodeTpUserId = tpUser.getTpUserId();
	            	
	            	tp_user_contentValues.put(TpUserModel.TP_USER_ID, encodeTpUserId);
	            	tp_user_contentValues.put(TpUserModel.TP_USER_DATA, tpUser.getTpData());
		        	tp_user_contentValues.put(TpUserModel.RESERVE, "");
		        	
		        	// Captured as final text for the queued Runnable; the synchronous branch
		        	// builds the same string inline.
		        	final String userType = String.valueOf(next);
		        	if (Build.VERSION.SDK_INT < 11)
		            {
		            	((Activity) context).runOnUiThread(new Runnable() {
		            		public void run() {
		            			try
		            			{
		            				// Filters with UserModel.USER_ID, whose text "user_id" is the
		            				// user_type table's column name as well.
		            				manager.update(TABLE_TP_USER, tp_user_contentValues, 
		    	                			UserModel.USER_ID+"=? and "+TpUserModel.USER_TYPE+"=?", new String[]{user.getUserId(), userType});
		            			}
		            			catch(Exception e)
		            			{
		            			}
		            		}
		            	});
		            }
		            else
		            {
		            	// Matches both user_id and user_type, so only this type's row for this
		            	// user changes.
		            	manager.update(TABLE_TP_USER, tp_user_contentValues, 
	                			UserModel.USER_ID+"=? and "+TpUserModel.USER_TYPE+"=?", new String[]{user.getUserId(), String.valueOf(next)});
		            }
	            }
            }
        	
    	}catch(Exception e){
    		XinydDebug.log(TAG, "来自updateUser的exception", 6);
    		e.printStackTrace();
    	}
    	
	}
	
	/**
	 * 删除用户
	 * @param context
	 * @param uid
	 */
	public static void deleteUser(Context context, final String uid){
		// Debug mode 3 skips the deletion.
		if (3 == XinydDebug.getDebugMode())
			return;
		
		if (uid == null || "".equals(uid)){
			XinydDebug.log(TAG, "uid 为null或空，删除操作不执行", 6);
			return;
		}
		
		XinydDebug.log(TAG, "开始删除用户信息(更新可见flg)", 6);
		try{
			final XinydDBManager manager = XinydDBManager.getInstance(context);
			
    		// Both deletes run in the same Runnable or the same thread in order, so the user row
    		// and all its third-party rows go together.
    		if (Build.VERSION.SDK_INT < 11)
            {
            	((Activity) context).runOnUiThread(new Runnable() {
            		public void run() {
            			try
            			{
                    		// Physically removes rows from both tables; the visibility flag is not
                    		// used here.
                    		manager.delete(TABLE_USER, UserModel.USER_ID+"=? ", new String[]{uid});
                    		manager.delete(TABLE_TP_USER, TpUserModel.USER_ID+"=? ", new String[]{uid});
            			}
            			catch(Exception e)
             			{
            			}
            		}
            	});
            }
            else
            {
            	manager.delete(TABLE_USER, UserModel.USER_ID+"=? ", new String[]{uid});
            	manager.delete(TABLE_TP_USER, TpUserModel.USER_ID+"=? ", new String[]{uid});
            }
    	}catch(Exception e){
    		XinydDebug.log(TAG, "来自deleteUser的exception", 6);
    		e.printStackTrace();
    	}
	}
	
	/**
	 * 获取所有的用户
	 * @param context
	 * @return
	 */
	public static ArrayList<XinydUser> getAllUser(Context context){
		// Returns null, not an empty list, in debug mode 3, on a null cursor or after an
		// exception; an empty table gives an empty list.
		if (3 == XinydDebug.getDebugMode())
			return null;
		
		XinydDebug.log(TAG, "获取所有的用户", 6);
		
		Cursor cursor = null;
		try{
			XinydDBManager manager = XinydDBManager.getInstance(context);

            ArrayList<XinydUser> user_list= new ArrayList<XinydUser>();
            // Reads every "user" row whatever its visibility, newest last_login first.
            cursor = manager.select(TABLE_USER, null, null, null, UserModel.LAST_LOGIN + " DESC");
            if (cursor != null){
                if(cursor.moveToFirst()){
                    do{
                    	XinydDebug.log(TAG, "CREATE user ENTITY from db", 6);
                    	XinydUser user = new XinydUser();
                        user.setUserId(cursor.getString(cursor.getColumnIndex(UserModel.USER_ID)));
                        user.setUserType(cursor.getInt(cursor.getColumnIndex(UserModel.CURRENT_USER_TYPE)));
                        XinydUser.UserSession session = user.new UserSession(cursor.getString(cursor.getColumnIndex(UserModel.SESSION)));
                        user.setSession(session);
                        // last_login is read as an int and widened to long, so the value stays in
                        // seconds.
                        user.setLastLoginTime((long)cursor.getInt(cursor.getColumnIndex(UserModel.LAST_LOGIN)));

                        // Each non-anonymous row causes one extra query, through selectTpUser, for
                        // the account of its current type.
                        if (user.getUserType() != XinydUser.XinydUserType.TYPE_ANONYMOUS){
                        	XinydUser.XinydTpUser tpUser = UserDBManager.selectTpUser(context, user.getUserId(), String.valueOf(user.getUserType()), user);
                        	// The added account is null when selectTpUser finds no row.
                        	user.addTpUser(user.getUserType(), tpUser);
                        }
                        
                        // 类型1和2的用户只有在第三方id存在时才加入列表
                        if((user.getUserType()==XinydUser.XinydUserType.TYPE_FACEBOOK) || (user.getUserType()==XinydUser.XinydUserType.TYPE_GOOGLE)){
                        	if(user.getTpUser(user.getUserType()) != null && !TextUtils.isEmpty(user.getTpUser(user.getUserType()).getTpUserId())){
                        		user_list.add(user);
                        	}
                        }else{
                        	// Every other type, anonymous included, is listed even without an
                        	// account.
                        	user_list.add(user);
                        }
                    } while(cursor.moveToNext());
            	}
                else
                {
                	XinydDebug.log(TAG, "查询结果cursor为empty", 6);
                }
                // Closed here on success; the finally block then sees it closed and skips a second
                // close.
                cursor.close();
                
                XinydUtils.logE("user_list size:" + user_list.size());
                return user_list;
    		} else{
    			XinydDebug.log(TAG, "查询结果cursor为null", 6);
    		}
		}catch(Exception e){
			XinydDebug.log(TAG, "来自getAllUsers的exception", 6);
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
        return null;
	}
	
	/**
	 * 获取匿名用户
	 * @param context
	 * @return
	 */
	public static XinydUser getAnonymousUser(Context context){
		// Returns null in debug mode 3, on no match, on a null cursor or after an exception.
		if (3 == XinydDebug.getDebugMode())
			return null;
		
		XinydDebug.log(TAG, "获取匿名用户", 6);
		
		Cursor cursor = null;
		XinydUser user = null;
		try{
			XinydDBManager manager = XinydDBManager.getInstance(context);
			// Matches rows whose current type is "0", with no visibility filter and no ordering,
			// and builds a user from the first row only.
			cursor = manager.select(TABLE_USER, null, 
                    UserModel.CURRENT_USER_TYPE+"=?", new String[]{"0"});
            if (cursor != null){
            	if(cursor.moveToFirst()){
                    user = new XinydUser();
                    user.setUserId(cursor.getString(cursor.getColumnIndex(UserModel.USER_ID)));
                    user.setUserType(cursor.getInt(cursor.getColumnIndex(UserModel.CURRENT_USER_TYPE)));
                    XinydUser.UserSession session = user.new UserSession(cursor.getString(cursor.getColumnIndex(UserModel.SESSION)));
                    user.setSession(session);
                    // No third-party account is attached, since type 0 has none.
                    user.setLastLoginTime((long)cursor.getInt(cursor.getColumnIndex(UserModel.LAST_LOGIN)));
                }else{
                	XinydDebug.log(TAG, "查询结果cursor为empty", 6);
                }
            	cursor.close();
            	// user is still null when the cursor has no rows.
            	return user;
    		}else{
    			XinydDebug.log(TAG, "查询结果cursor为null", 6);
    		}
		}catch(Exception e){
			XinydDebug.log(TAG, "get anonymous user exception", 6);
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
        
        return null;
	}
	
	/**
	 * 根据id获取用户
	 * @param context
	 * @param uid
	 * @return
	 */
	public static XinydUser getUserById(Context context, String uid){
		// Debug mode 3 reports every user as absent, which makes insertUser take its insert
		// branch, though insertUser itself also returns early in that mode.
		if (3 == XinydDebug.getDebugMode())
			return null;
		
		if (uid == null || "".equals(uid)){
			XinydDebug.log(TAG, "uid 为null或空，返回为null", 6);
			return null;
		}
		
		XinydDebug.log(TAG, "获取用户:uid=" + uid, 6);
		
		Cursor cursor = null;
		XinydUser user = null;
		try{
			XinydDBManager manager = XinydDBManager.getInstance(context);
			cursor = manager.select(TABLE_USER, null, 
					UserModel.IS_VISIABLE+"=? and "+UserModel.USER_ID+"=?", new String[]{String.valueOf(1), uid});
			// Takes the first matching row; no third-party account is loaded here.
			if (cursor != null && cursor.moveToFirst()){
	            user = new XinydUser();
	            user.setUserId(cursor.getString(cursor.getColumnIndex(UserModel.USER_ID)));
	            user.setUserType(cursor.getInt(cursor.getColumnIndex(UserModel.CURRENT_USER_TYPE)));
	            XinydUser.UserSession session = user.new UserSession(cursor.getString(cursor.getColumnIndex(UserModel.SESSION)));
	            user.setSession(session);
	            user.setLastLoginTime((long)cursor.getInt(cursor.getColumnIndex(UserModel.LAST_LOGIN)));
	            cursor.close();
	            return user;
    		}
		}catch(Exception e){
			XinydDebug.log(TAG, "来自getUserById的exception", 6);
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
        
        return null;
	}
	
	/**
	 * 更新用户Session
	 * @param context
	 * @param uid
	 * @param session
	 */
	public static void updateUserSession(Context context, final String uid, final String session){
		// Debug mode 3 skips the update.
		if (3 == XinydDebug.getDebugMode())
			return;
		
		if (uid == null || "".equals(uid)){
			XinydDebug.log(TAG, "用户uid不存在，更新操作返回", 6);
			return;
		}
		
		XinydDebug.log(TAG, "执行数据库user session更新操作", 6);
		
		try{
			final XinydDBManager manager = XinydDBManager.getInstance(context);
			
            final ContentValues user_contentValues = new ContentValues();
            // Writes the given session text unchanged and touches no other column.
            user_contentValues.put(UserModel.SESSION, session);
            if (Build.VERSION.SDK_INT < 11)
            {
            	((Activity) context).runOnUiThread(new Runnable() {
            		public void run() {
            			try
            			{
        					manager.update(TABLE_USER, user_contentValues, UserModel.USER_ID+"=?" , new String[]{uid});
            			}
            			catch(Exception e)
            			{
            			}
            		}
            	});
            }
            else
            {
            	manager.update(TABLE_USER, user_contentValues, UserModel.USER_ID+"=?" , new String[]{uid});
            }
		}catch(Exception e){
			XinydDebug.log(TAG, "来自updateUserSession的exception", 6);
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts or updates the account of one type for a user. user_type must be a decimal string
	 * such as "2", since it is parsed to pick the encoding and used as a query value. user must
	 * not be null.
	 */
	public static void updateUserTpAccount(final Context context, final String uid, final String user_type, final XinydUser.XinydTpUser user){
		if (3 == XinydDebug.getDebugMode())
			return;
		
		if (uid == null || "".equals(uid)){
			XinydDebug.log(TAG, "用户uid为空或者用户uid不存在，更新操作返回", 6);
			return;
		}
		
		XinydDebug.log(TAG, "执行数据库第三方账户添加操作", 6);

		// Chooses update when a row for this uid and type exists, insert otherwise; hasTpAccount
		// handles its own errors and returns false on failure.
		if (UserDBManager.hasTpAccount(context, uid, user_type)){
			XinydUtils.logE("该用户对应的当前第三方身份存在， 更新");
			XinydDebug.log(TAG, "该用户对应的当前第三方身份存在", 6);
			try{
				final XinydDBManager manager = XinydDBManager.getInstance(context);
				
				final ContentValues tp_user_contentValues = new ContentValues();
        		String encodeTpUserId = "";
        		// 类型0和3以外的第三方id进行加密
        	    if (Integer.parseInt(user_type) == 0 || Integer.parseInt(user_type) == 3)
        	    	encodeTpUserId = user.getTpUserId();
        	    else{
        	    	try{
        	    		encodeTpUserId = XinydUtils.encryptString(user.getTpUserId());
        	    	}catch(Exception e){}
        	    }
        	    // Falls back to the raw id when encryption failed or returned empty.
        	    if (TextUtils.isEmpty(encodeTpUserId))
        	    	encodeTpUserId = user.getTpUserId();
        	    tp_user_contentValues.put(TpUserModel.TP_USER_ID, encodeTpUserId);
	        	tp_user_contentValues.put(TpUserModel.TP_USER_DATA, user.getTpData());
	        	tp_user_contentValues.put(TpUserModel.RESERVE, "");
	        	
	        	if (Build.VERSION.SDK_INT < 11)
	            {
	            	((Activity) context).runOnUiThread(new Runnable() {
	            		public void run() {
	            			try
	            			{
				               	// Changes id, data and reserve only; user_id and user_type stay as
				               	// matched.
				               	manager.update(TABLE_TP_USER, tp_user_contentValues, 
			                			TpUserModel.USER_ID+"=? and "+TpUserModel.USER_TYPE+"=?", new String[]{uid, user_type});
	            			}
	            			catch(Exception e)
	            			{
	            			}
	            		}
	            	});
	            }
	            else
	            {
	               	manager.update(TABLE_TP_USER, tp_user_contentValues, 
                			TpUserModel.USER_ID+"=? and "+TpUserModel.USER_TYPE+"=?", new String[]{uid, user_type});
	            }
        	    
			}catch(Exception e){
				XinydDebug.log(TAG, "来自addUserTpAccount的exception", 6);
				e.printStackTrace();
			}
		}else{
			XinydUtils.logE("该用户对应的当前第三方身份不存在, 插入");
			XinydDebug.log(TAG, "该用户对应的当前第三方身份不存在", 6);

			try{
				final XinydDBManager manager = XinydDBManager.getInstance(context);
				// Same encoding rule as the update branch; the fallback to the raw id is applied
				// at the put below.
				String encodeTpUserId = "";
	        	if (Integer.parseInt(user_type) == 0 || Integer.parseInt(user_type) == 3)
	        		encodeTpUserId = user.getTpUserId();
	        	else{
	        		try{
	        			encodeTpUserId = XinydUtils.encryptString(user.getTpUserId());
	        		}catch(Exception e){}
	        	}
	        	final ContentValues tp_user_contentValues = new ContentValues();
	        	tp_user_contentValues.put(TpUserModel.USER_ID, uid);
	        	// The type is stored as the string passed in, matching how hasTpAccount and
	        	// selectTpUser query it.
	        	tp_user_contentValues.put(TpUserModel.USER_TYPE, user_type);
	        	tp_user_contentValues.put(TpUserModel.TP_USER_ID, TextUtils.isEmpty(encodeTpUserId) ? user.getTpUserId() : encodeTpUserId);
	        	tp_user_contentValues.put(TpUserModel.TP_USER_DATA, user.getTpData());
	        	tp_user_contentValues.put(TpUserModel.RESERVE, "");
	        	
	            if (Build.VERSION.SDK_INT < 11)
	            {
	            	((Activity) context).runOnUiThread(new Runnable() {
	            		public void run() {
	            			try
	            			{
            					manager.insert(TABLE_TP_USER, tp_user_contentValues);
	            			}
	            			catch(Exception e)
	            			{
	            			}
	            		}
	            	});
	            }
	            else
	            {
	            	manager.insert(TABLE_TP_USER, tp_user_contentValues);
	            }
	            
        	    
			}catch(Exception e){
				XinydDebug.log(TAG, "来自addUserTpAccount的exception", 6);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 更新该用户的最后登录时间
	 * @param context
	 * @param uid
	 */
	public static void updateLastLogin(Context context, final String uid){
		// Debug mode 3 skips the update.
		if (3 == XinydDebug.getDebugMode())
			return;
		
		if (uid == null || "".equals(uid)){
			XinydDebug.log(TAG, "用户uid为空或者用户uid不存在，更新操作返回", 6);
			return;
		}
		
		XinydDebug.log(TAG, "执行数据库用户最后登录更新操作", 6);
		
		try{
			final XinydDBManager manager = XinydDBManager.getInstance(context);
			
            final ContentValues user_contentValues = new ContentValues();
            // Stores the seconds as a long value, where the other writers store the same number as
            // text.
            user_contentValues.put(UserModel.LAST_LOGIN, (System.currentTimeMillis()/1000));
            if (Build.VERSION.SDK_INT < 11)
            {
            	((Activity) context).runOnUiThread(new Runnable() {
            		public void run() {
            			try
            			{
        					manager.update(TABLE_USER, user_contentValues, UserModel.USER_ID+"=?" , new String[]{uid});
            			}
            			catch(Exception e)
            			{
            			}
            		}
            	});
            }
            else
            {
            	manager.update(TABLE_USER, user_contentValues, UserModel.USER_ID+"=?" , new String[]{uid});
            }
		}catch(Exception e){
			XinydDebug.log(TAG, "来自updateLastLogin的exception", 6);
			e.printStackTrace();
		}
	}

	private static void deleteTable(Context context, final String table){
		if (3 == XinydDebug.getDebugMode())
			return;
	}
	
	/**
	 * user is only the outer instance needed to create the inner XinydTpUser; its own fields are
	 * not read.
	 */
	public static XinydUser.XinydTpUser selectTpUser(Context context, String uid, String user_type, XinydUser user){
		if (3 == XinydDebug.getDebugMode())
			return null;
		
		if (user == null || uid == null || "".equals(uid)){
			XinydDebug.log(TAG, "uid 为null或空，返回为null", 6);
			return null;
		}
		
		XinydDebug.log(TAG, "获取用户第三方身份:uid=" + uid, 6);
		
		Cursor cursor = null;
		try{
			XinydDBManager manager = XinydDBManager.getInstance(context);
			cursor = manager.select(TABLE_TP_USER, null, 
	                TpUserModel.USER_ID+"=? and "+TpUserModel.USER_TYPE+"=?", new String[]{uid, user_type});
            // The "tp_user" table is queried only when this cursor is null; a non-null empty
            // cursor returns null.
            if (cursor != null){
        		if(cursor.moveToFirst()){
        	    	String tp_uid = cursor.getString(cursor.getColumnIndex(TpUserModel.TP_USER_ID));
        	    	String tp_data = cursor.getString(cursor.getColumnIndex(TpUserModel.TP_USER_DATA));
        	    	cursor.close();
        	    	// The id is returned as stored, so for types other than 0 and 3 it is the
        	    	// encryptString output and not decoded here.
        	    	return user.new XinydTpUser(tp_uid, tp_data);
        		}
    		}else{
    			// 查询失败时从tp_user表查询
    			cursor = manager.select("tp_user", null, 
		                TpUserModel.USER_ID+"=? and "+TpUserModel.USER_TYPE+"=?", new String[]{uid, user_type});
    			if (cursor != null){
            		if(cursor.moveToFirst()){
            	    	String tp_uid = cursor.getString(cursor.getColumnIndex(TpUserModel.TP_USER_ID));
            	    	String tp_data = cursor.getString(cursor.getColumnIndex(TpUserModel.TP_USER_DATA));
            	    	cursor.close();
            	    	return user.new XinydTpUser(tp_uid, tp_data);
            		}
				}
    		}
		}catch(Exception e){
			XinydDebug.log(TAG, "来自selectTpUser的exception", 6);
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
        
        return null;
	}
	
	public static void showTable(Context context, String table){
		// Debug mode 3 skips the dump.
		if (3 == XinydDebug.getDebugMode())
			return;
		
		try{
			XinydDebug.log(TAG, "______准备打印表："+table+"内容______", 6);
			XinydUtils.logE("______准备打印表："+table+"内容______");
			XinydDBManager manager = XinydDBManager.getInstance(context);
			// Logs every row of the named table; the cursor is closed only when the loop finishes
			// without an exception.
			Cursor cursor = manager.select(table, null, null, null);
	   		if (cursor != null){
	   			String data = "";
	   			if (cursor.moveToFirst()){
	   				final int count = cursor.getColumnCount();
	   				do{
	   					data = "";
	   					for (int i=0; i < count; i++){
	   						// Each row becomes its column values joined with "|", for example a, b
	   						// and c give "a|b|c|".
	   						data +=  cursor.getString(i) + "|";
	   					}
	   					XinydDebug.log(TAG, "data：" + data, 6);
		   				XinydUtils.logE("data：" + data);
	   				}while(cursor.moveToNext());
	   			}
	   			XinydDebug.log(TAG, "______打印结束______", 6);
	   			XinydUtils.logE("______打印结束______");
	   			cursor.close();
	   		}else{
	   			XinydDebug.log(TAG, "______表项为空______", 6);
	   		}
		}catch(Exception e){
			XinydDebug.log(TAG, "来自showTable的exception", 6);
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when at least one row matches uid and user_type; null inputs, debug mode 3, no
	 * match or an exception all give false.
	 */
	public static boolean hasTpAccount(Context context, String uid, String user_type){
		if (3 == XinydDebug.getDebugMode())
			return false;
		
		if (user_type == null || uid == null || "".equals(uid)){
			XinydDebug.log(TAG, "uid 为null或空，返回为null", 6);
			return false;
		}
		
		XinydDebug.log(TAG, "获取用户第三方身份:uid=" + uid, 6);
		
		Cursor cursor = null;
		try{
			XinydDBManager manager = XinydDBManager.getInstance(context);
			cursor = manager.select(TABLE_TP_USER, null, 
	                TpUserModel.USER_ID+"=? and "+TpUserModel.USER_TYPE+"=?", new String[]{uid, user_type});
            if (cursor != null){
        		if(cursor.moveToFirst()){
        	    	cursor.close();
        	    	return true;
        		}
    		}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
        
        return false;
	}
	
	/**
	 * 将tp_user表的第一条第三方账户记录合并到user_type表
	 * @param context
	 */
	public static void mergeTpUser(final Context context){
		// Debug mode 3 skips the merge.
		if (3 == XinydDebug.getDebugMode())
			return;
		
		XinydDebug.log(TAG, "获取用户第三方身份", 6);
		
		Cursor cursor = null;
		try{
			final XinydDBManager manager = XinydDBManager.getInstance(context);
			// Selects all rows of "tp_user" but only the first is used; an empty or missing result
			// returns at once.
			cursor = manager.select("tp_user", null, null, null);
			if (cursor == null || !cursor.moveToFirst())
				return;
			
			// All four values are read before any write, so the cursor only needs to stay open
			// until it is closed below.
			final String uid = cursor.getString(cursor.getColumnIndex(TpUserModel.USER_ID));
			final int user_type = cursor.getInt(cursor.getColumnIndex(TpUserModel.USER_TYPE));
			final String tp_user_id = cursor.getString(cursor.getColumnIndex(TpUserModel.TP_USER_ID));
			final String tp_user_data = cursor.getString(cursor.getColumnIndex(TpUserModel.TP_USER_DATA));
			
			if (3 == XinydDebug.getDebugMode())
				return;
			
			// A row without a uid is skipped and nothing is inserted.
			if (TextUtils.isEmpty(uid)){
				XinydDebug.log(TAG, "用户uid为空或者用户uid不存在，更新操作返回", 6);
				return;
			}
			
			XinydDebug.log(TAG, "执行数据库第三方账户添加操作", 6);
			// An existing entry for this uid and type is left as it is; this method never
			// overwrites.
			if (!hasTpAccount(context, uid, String.valueOf(user_type))){
				XinydUtils.logE("该用户对应的当前第三方身份不存在, 插入");
				XinydDebug.log(TAG, "该用户对应的当前第三方身份不存在", 6);
				try{
					String encodeTpUserId = "";
		        	try{
		        		// user_type is an int here, so the type check needs no parsing; for
		        		// example type 1 goes through encryptString and type 3 is kept as given.
		        		if (user_type == 0 || user_type == 3)
		        			encodeTpUserId = tp_user_id;
		        		else
		        			encodeTpUserId = XinydUtils.encryptString(tp_user_id);
		        	}catch(Exception e){}
		        	final ContentValues tp_user_contentValues = new ContentValues();
		        	tp_user_contentValues.put(TpUserModel.USER_ID, uid);
		        	tp_user_contentValues.put(TpUserModel.USER_TYPE, user_type);
		        	// Falls back to the raw id when encryption failed or returned empty.
		        	tp_user_contentValues.put(TpUserModel.TP_USER_ID, TextUtils.isEmpty(encodeTpUserId) ? tp_user_id : encodeTpUserId);
		        	tp_user_contentValues.put(TpUserModel.TP_USER_DATA, tp_user_data);
		        	tp_user_contentValues.put(TpUserModel.RESERVE, "");
		        	
		            if (Build.VERSION.SDK_INT < 11)
		            {
		            	((Activity) context).runOnUiThread(new Runnable() {
		            		public void run() {
		            			try
		            			{
	            					manager.insert(TABLE_TP_USER, tp_user_contentValues);
		            			}
		            			catch(Exception e)
		            			{
		            			}
		            		}
		            	});
		            }
		            else
		            {
		            	// The "tp_user" row is only copied; this method does not remove it.
		            	manager.insert(TABLE_TP_USER, tp_user_contentValues);
		            }
	        	    
				}catch(Exception e){
					XinydDebug.log(TAG, "来自addUserTpAccount的exception", 6);
					e.printStackTrace();
				}
			}
		   	// Closed on the normal path; the finally block handles early returns and exceptions.
		   	cursor.close();
		}catch(Exception e){
			XinydDebug.log(TAG, "来自selectTpUser的exception", 6);
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}
}
