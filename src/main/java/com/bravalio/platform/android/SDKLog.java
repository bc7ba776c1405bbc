/*
 * Writes leveled SDK log lines to text files in a "log" folder under the app's external Downloads
 * folder, and can upload one level's file to the platform server. A message passes the level
 * filters in writeLogTOFile, is timestamped and tagged by formatLogContent, and is appended to the
 * file of its own level and of every lower level, so the info file receives every message that
 * passes. Each file is named from the game ID, the shared static fileName and a level suffix, and
 * loses its oldest quarter once it reaches the size cap. The flag, level and file name are static
 * and shared by all callers; they change through the setters or a non-empty file name argument.
 */
package com.bravalio.platform.android;

import android.os.Environment;
import android.text.TextUtils;

import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydFileUtils;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class SDKLog {

	private static final String TAG = "SDKLog";
	
	/**
	 * Size cap in bytes, 201 * 1024 = 205,824; a file at or above it is trimmed before the next
	 * line is written.
	 */
	private static final long MEMORY_LOG_FILE_MAX_SIZE = 201 * 1024;
	
	private static boolean log_flag = true;
	
	/**
	 * Lowest level that is written; messages below it are dropped, and a value outside 0 to 3
	 * turns all logging off.
	 */
	public static int log_level = LogLevel.LOG_WARNING;
	
	/**
	 * Read from Constant.deviceID once, when the class is initialized, so a later change there is
	 * not seen; it is replaced only by a non-empty name passed to writeLogTOFile.
	 */
	private static String fileName = Constant.deviceID;
	/*
	 *  日志等级 0 info 1 warning 2 error 3 fatal 
	 */
	public class LogLevel {
		public static final int LOG_INFO = 0;
		public static final int LOG_WARNING = 1;
		public static final int LOG_ERROR = 2;
		public static final int LOG_FATAL = 3;
	}
	
	public static void writeLogTOFile(final String msg, int level) {
		
		writeLogToFile(msg, level, null);
	}
	
	/**
	 * Writes nothing unless external storage is mounted. A null or empty message becomes "", and
	 * when an exception is given, its class, its message and each stack frame are appended on new
	 * lines before the text reaches the level filter.
	 */
	public static void writeLogToFile(final String msg, int level, final Exception e) {
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			
					String content = TextUtils.isEmpty(msg) ? "" : msg;
					
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(content);
					
					if (e != null && e.getStackTrace() != null) {
						
						if (e.getClass() != null) {stringBuffer.append("\n" + e.getClass().toString() + ":");}
						
						if (!TextUtils.isEmpty(e.getMessage())) {stringBuffer.append(e.getMessage());}
						
						StackTraceElement[] traces = e.getStackTrace();
						for (StackTraceElement traceElement : traces) {
							
							if (traceElement != null) {
								
								stringBuffer.append("\n" + traceElement.toString());
							}
						}
					}
					
					// Passes the current shared name, so the name check in the callee leaves it
					// unchanged.
					writeLogTOFile(SDKLog.fileName, stringBuffer.toString(), level);
			}
	}
	
	public static void writeLogTOFile(String fileName, String msg, int level) {
		
		if (log_flag == false) return;
		if (!(log_level >= 0 && log_level <=3)) return;
		
		// Example: with log_level 1, a level 0 message returns here and a level 2 message goes on.
		if (level < log_level) return;
		// A non-empty name overwrites the shared name, which then also applies to later calls and
		// to uploadLog.
		if (!fileName.isEmpty()) SDKLog.fileName = fileName;
		
		String tmpFileName = "";
		
		String writeMsg = "";
		
		// Appends the line to the files of level 0 up to the message's level; a level 2 message
		// goes to the info, warning and error files, but not to fatal.
		for (int i = 0; i <= level; ++i) {
			
			tmpFileName = getFileNameByLevel(i);		
			// Formatted with the message level, not i, so every file gets the same tag; the
			// timestamp is taken again on each pass.
			writeMsg = formatLogContent(level, msg);
			
			try {
				
				File dir = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/log");
				if (!dir.exists()) {
					
					dir.mkdirs();
				}
				
			String filePath = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/log/" + tmpFileName + ".txt";
				File f = new File(filePath);
				
				checkLogFile(f);
				
				PrintWriter printer = null;
				// A failure opening or writing this level's file is swallowed and the loop moves
				// on to the next level.
				try {
					
					FileWriter writer = new FileWriter(filePath, true);
					printer = new PrintWriter(writer);
					checkLogSize(tmpFileName);
					printer.println(writeMsg);
					
					printer.close();
				} catch(Exception e) {
					
				} finally {
					
					if (printer != null) printer.close();
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Uploads the file of one level under the current shared name. Returns quietly when the helper
	 * finds no file, sends it only when isAllowedUpload reports error_code 0, and logs rather than
	 * throws any failure from the check or the upload.
	 */
	public static void uploadLog(int level)
	{
		String fileName = getFileNameByLevel(level) + ".txt";
		String path = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/log/";
		String uploadPath = Constant.platformURL + "home_api/upload_sdk_logs";
		XinydDebug.log(TAG, "upload log path: " + path + fileName, 1);
		File file = XinydFileUtils.getFileFromPath(path, fileName);
		if ( file == null ) {
			
			return;
		}
		
		try {
			
			if (isAllowedUpload()) {
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type", "sdk");
				
				XinydFileUtils.uploadFile(uploadPath, file, params, "log_file");
			}
		} catch (Exception e) {
			
			XinydUtils.logE("upload file failed: " + e.getMessage());
		}
	}
	
	/**
	 * Creates the Downloads folder, the log folder and an empty file at f when they are missing; a
	 * failure to create the file is ignored.
	 */
	private static void checkLogFile(File f) {
		
		 File dirDownloads = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
		 File dirLog = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/log");
		 
		 if (!dirDownloads.exists())
		 {
			 dirDownloads.mkdirs();;
		 }

		 if (!dirLog.exists())
		 {
			 dirLog.mkdirs();
		 }
		 
		if (!f.exists()) {
			
			try {
				
				f.createNewFile();				
			} catch (IOException ie) {
				
			}
		} 
	}
	
	/**
	 * Does nothing while the file is missing or under the cap. Otherwise reads the whole file as
	 * UTF-8, drops the first quarter of its characters and rewrites the rest; for example, 8,000
	 * characters keep index 2,000 onward, so the oldest lines go first.
	 */
	private static void checkLogSize(String fileName) throws IOException {
		
		File f = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/log/" +fileName + ".txt");
		if (!f.exists()) {
			
			return;
		}
		
		long fize = f.length();
		if (fize < MEMORY_LOG_FILE_MAX_SIZE) {
			
			return;
		}
		
		FileInputStream fis = new FileInputStream(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/log/" +fileName + ".txt");
		byte[] buff = new byte[fis.available()];
		fis.read(buff);
		
		String fileString = EncodingUtils.getString(buff, "UTF-8");
		
		fis.close();
		
		int len = fileString.length() / 4;
		fileString = fileString.substring(len, fileString.length());
		
		
		PrintWriter printer = null; 
		try {
			
			printer = new PrintWriter(f);
			// println adds a line separator after the kept text.
			printer.println(fileString);
			
			printer.close();
		} catch (Exception e) {
			if (printer != null) printer.close();
		}
	}
	
	/**
	 * Asks the server whether uploads are permitted and returns true only when the JSON reply has
	 * error_code 0. A reply that is not a JSON object or lacks error_code throws a JSONException
	 * to the caller.
	 */
	public static boolean isAllowedUpload() throws Exception
	{
		HashMap<String, String> params = new HashMap<String, String>();
			     
		String result = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("is_allowed_upload"));
		
		JSONObject jsonObj = new JSONObject(result);
		int error_code = jsonObj.getInt("error_code");
		
		XinydDebug.log(TAG, "allowed upload log file: " + (error_code == 0), 1);
		
	     return error_code == 0;
	}
	
	/**
	 * Builds "log_" + game ID + "_" + shared name + a level suffix, such as
	 * log_<game>_<name>_error for level 2; any other level gets no suffix.
	 */
	private static String getFileNameByLevel(int level) {
		
		String tmpFileName = "log_" + String.valueOf(Constant.gameID) + "_";
		
		String appendFileName = "";
		switch (level) {
		case 0:
			
			appendFileName = "_info";
			break;
			
		case 1:
			
			appendFileName = "_warning";
			break;
			
		case 2:
			
			appendFileName = "_error";
			break;
			
		case 3:
			
			appendFileName = "_fatal";
			break;

		default:
			
			break;
		}
		
		return tmpFileName + fileName + appendFileName;
	}
	
	/**
	 * Returns "SDK_<LEVEL> - yyyy-MM-dd HH:mm:ss --> msg" in local time; an unknown level leaves
	 * out the tag prefix.
	 */
	private  static String formatLogContent(int level, String msg) {
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dataString = dateFormat.format(new Date());
		
		String formatedStr = dataString + " --> " + msg;
		
		switch (level) {
		case 0:
			
			formatedStr = "SDK_INFO - " + formatedStr;
			break;
			
		case 1:
			
			formatedStr = "SDK_WARNING - " + formatedStr;
			break;
			
		case 2:
			
			formatedStr = "SDK_ERROR - " + formatedStr;
			break;
			
		case 3:
			
			formatedStr = "SDK_FATAL - " + formatedStr;
			break;

		default:
			
			break;
		}
		
		
		return formatedStr;
	}
	
	// setters
	public static void setLog_flag(boolean log_flag) {
		// Passing false stops all file writing until it is set back to true.
		SDKLog.log_flag = log_flag;
	}
	/**
	 * Values outside 0 to 3 are accepted here but make writeLogTOFile write nothing.
	 */
	public static void setLog_level(int log_level) {
		SDKLog.log_level = log_level;
	}
}
