/*
 * Gates debug output through one global mode and a set of admitted filter levels. log() first
 * checks the mode, then the filter, then writes to logcat under a fixed tag; in DEBUG_MODE_ON it
 * also passes the line to XinydUtils.addDebugLogAndShow.
 */
package com.bravalio.platform.android.utility;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class XinydDebug {
	
	public class DebugMode {
		public static final int DEBUG_MODE_ON 			= 0;
		public static final int DEBUG_MODE_OFF 			= 1;
		public static final int DEBUG_MODE_NO_TAG 		= 2;
		public static final int DEBUG_MODE_USER_DB_CLOSE = 3;
	}
	
	public class DebugFilter {
		public static final int NO_FILTER 					= 0;
		public static final int COMMON_FILTER 			= 1;
		public static final int FACEBOOK_FILTER 			= 2;
		public static final int REGIST_FILTER 			= 3;
		public static final int LOGIN_FILTER 				= 4;
		public static final int NAVIGATE 					= 5;
		public static final int DATABASE 					= 6;
		public static final int DETAIL 					= 7;
		public static final int TRACKING 					= 8;
		public static final int ERROR_FILTER 				= -1;
		public static final int EXCEPTION_FILTER 			= -2;
		public static final int MAKE_REQUEST 				= -3;
	}
	
	/**
	 * Starts at 0, which is DEBUG_MODE_ON, so logging is active until setDebugMode changes it.
	 */
	private static int debug_mode = 0;
    private static final String TAG = "XinydDebug";
    private static Set<Integer> filter = new HashSet<Integer>();
    
    static {
    	// The default admitted levels are MAKE_REQUEST, EXCEPTION_FILTER, COMMON_FILTER,
    	// FACEBOOK_FILTER and REGIST_FILTER. Adding NO_FILTER (0) would admit every level.
    	filter.add(-3);
    	filter.add(-2);
    	filter.add(1);
    	filter.add(2);
    	filter.add(3);
    }
	
	public static void setDebugMode(int mode) {
		debug_mode = mode;
	}
	
	public static void log(String tag, String message, int logLevel) {
		try {
			if (DebugMode.DEBUG_MODE_OFF == debug_mode) {
				return;
			}
			
			// A message passes only if NO_FILTER or its own level is in the set. For example,
			// level 6 (DATABASE) is dropped with the default set.
			if (!filter.contains(DebugFilter.NO_FILTER) && !filter.contains(logLevel)) {
				return;
			}
			
			// DEBUG_MODE_USER_DB_CLOSE, like any unlisted mode value, matches neither branch, so
			// nothing is written here.
			if (DebugMode.DEBUG_MODE_ON == debug_mode) {
				Log.d(TAG, (tag == null ? "null" : tag) + ":" + (message == null ? "null" : message));
				
				XinydUtils.addDebugLogAndShow((tag == null ? "null" : tag) + ":" + (message == null ? "null" : message));
			} else if (DebugMode.DEBUG_MODE_NO_TAG == debug_mode) {
				Log.d(TAG, (message == null ? "null" : message));
			}
			
			// ERROR_FILTER messages get an extra fixed reminder line. This needs -1 in the filter
			// set to get past the check above.
			if (-1 == logLevel) {
				Log.d(TAG, (tag == null ? "null" : tag) + ":" + "[该日志指明该处附近有遗留的问题没有得到解决，请在解决该部分的问题后移除[key==ERROR_FILTER]的错误日志]");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getDebugMode() {
		return debug_mode;
	}
}
