/*
 * Provides file and upload helpers built on plain text reads and writes and a hand-built multipart
 * POST. getLocalFile picks external app storage or falls back to internal storage, and the article
 * cache methods all go through it with the same folder and ".txt" suffix. uploadGameLogFile runs
 * on its own thread: it joins a folder of logs, trims the text, writes it to one file and sends it
 * through uploadFile with the pending Constant.pingResultArray entries. It resets that shared
 * array afterwards. The MediaStore helpers look up an image's content URI by path and insert a row
 * when none exists.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class XinydFileUtils {
    public static final String TAG = "XinydFileUtils";

    //写内容到文件中
    public static void writeContentToFile(File file, String content) {
        // Directories are rejected with an error log and nothing is written.
        if (file.isDirectory()) {
            XinydUtils.logE("传入的file是文件夹，而不是文件");
            return;
        }

        FileWriter out = null;
        try {
            // Append is false, so any earlier content of the file is replaced.
            out = new FileWriter(file, false);
            out.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Flush and close run in finally, so whatever was written is pushed out even after a
            // failed write. A null content throws in write and is only printed.
            if (null != out) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //从文件中读取内容
    public static String readContentFromFile(File file) {
        String content = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from available(), and a single read call fills it.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();

            // Bytes are decoded as UTF-8 regardless of how they were written.
            content = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Any failure yields "" rather than null, so callers cannot tell an unreadable file from
        // an empty one.
        return content == null ? "" : content;
    }

    //获取指定的文件
    public static File getFileFromPath(String filePath, String fileName) {
        XinydDebug.log(TAG, "try to get file", XinydDebug.DebugFilter.COMMON_FILTER);

        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
            return null;
        }

        // Parts are joined with no separator, so filePath must end with one, e.g. "/logs/" +
        // "a.txt" gives "/logs/a.txt".
        String path = filePath + fileName;
        XinydDebug.log(TAG, "search file in PATH:" + path, XinydDebug.DebugFilter.COMMON_FILTER);
        File file = new File(path);
        // Missing files and empty arguments both give null.
        if (!file.exists()) {
            XinydDebug.log(TAG, "file not find!", XinydDebug.DebugFilter.COMMON_FILTER);
            return null;
        }

        return file;
    }

    public static String uploadFile(String actionUrl, File uploadFile, Map<String, String> params, String fileHttpName) throws Exception {
        // The two-argument form always sends the file part as "log", i.e. text/plain.
        return uploadFile(actionUrl, uploadFile, params, fileHttpName, "log");
    }

    public static String uploadFile(String actionUrl, File uploadFile, Map<String, String> params, String fileHttpName, String uploadFileType) throws Exception {
        String result = "";

        // Bad arguments return this literal text as the result instead of throwing, so callers
        // that parse the result as JSON will fail on it.
        if (TextUtils.isEmpty(actionUrl) || uploadFile == null || TextUtils.isEmpty(fileHttpName)) {
            return "param is empty";
        }

        // The caller's map is modified in place, and keys it already holds are kept. A null map
        // skips both additions and then fails in the loop below, where the catch leaves the result
        // as "".
        if (params != null && !params.containsKey("device_id")) {
            params.put("device_id", Constant.deviceID);
        }

        if (params != null && !params.containsKey("game_id")) {
            params.put("game_id", String.valueOf(Constant.gameID));
        }

        // A random UUID serves as the multipart boundary separating the parts.
        String BOUNDARY = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;

        try {
            StringBuffer sb = new StringBuffer();
            // Each map entry becomes its own form-data part: boundary line, header, blank line,
            // then the value.
            for (String key : params.keySet()) {
                sb.append("--" + BOUNDARY + "\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
                sb.append("\r\n");
                sb.append(params.get(key) + "\r\n");
            }
            sb.append("--" + BOUNDARY + "\r\n");
            // The file part uses fileHttpName as the field name and the file's own name as
            // filename.
            sb.append("Content-Disposition: form-data; name=\"" + fileHttpName + "\"; filename=\"" + uploadFile.getName() + "\"" + "\r\n");

            // "image" sends image/png for a ".png" path (any case) and image/jpg otherwise. "log"
            // sends text/plain. Any other value throws, is caught below, and the method returns
            // "".
            switch (uploadFileType) {
                case "image":

                    String contentType = "image/jpg";

                    try {
                        if (uploadFile.getAbsolutePath().toLowerCase().endsWith(".png")) {
                            contentType = "image/png";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    sb.append("Content-Type: " + contentType + "\r\n");
                    break;
                case "log":
                    sb.append("Content-Type: " + "text/plain" + "\r\n");
                    break;
                default:
                    throw new IllegalArgumentException("not supported file type");
            }

            // The blank line ends the file part's headers; the raw file bytes follow it.
            sb.append("\r\n");

            byte[] header = sb.toString().getBytes("UTF-8");
            // The leading CRLF ends the file content; the trailing "--" after the boundary closes
            // the message.
            byte[] end = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");

            URL url = new URL(actionUrl);
            XinydUtils.logE("upload file path: " + actionUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // The declared length must equal exactly what is written below: header bytes, then
            // file bytes, then end bytes. A file that changes size during the upload breaks this.
            conn.setRequestProperty("Content-Length", String.valueOf(header.length + uploadFile.length() + end.length));
            conn.setDoOutput(true);

            out = conn.getOutputStream();
            in = new FileInputStream(uploadFile);

            out.write(header);
            int bytes = 0;
            // Read bytes from the file
            byte[] bufferOut = new byte[1024];
            // The file is copied in 1 KB chunks.
            while ((bytes = in.read(bufferOut)) != -1) {
                out.write(bufferOut, 0, bytes);
            }
            // Write the end of the multipart message
            out.write(end);
            in.close();
            out.close();

            // Kept in its own try, so a failure while reading the error stream does not stop
            // reading the normal response.
            try {
                XinydUtils.logE("uploadFile error response:" + XinydUtils.read(conn.getErrorStream()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For error status codes HttpURLConnection's getInputStream throws, which lands in the
            // catch and leaves result as "".
            result = XinydUtils.read(conn.getInputStream());
            XinydUtils.logE("uploadFile response:" + result);

            XinydDebug.log(TAG, "upload file responseCode:" + conn.getResponseCode(), XinydDebug.DebugFilter.COMMON_FILTER);
        } catch (Exception e) {
            XinydDebug.log(TAG, "upload file failed", XinydDebug.DebugFilter.EXCEPTION_FILTER);
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            // Streams are closed again here to cover exits through the catch; the connection is
            // always disconnected.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * 获得用于备份本地文件的文件对象，外部存储不可用时使用内部存储
     *
     * @param fileType       外部存储目录类型
     * @param localSubFolder 使用内部存储时的子文件夹名
     * @param fileName       文件名
     * @return 返回获得的本地文件，无法获得时返回null
     */
    public static File getLocalFile(String fileType, String localSubFolder, String fileName) {
        // Requires Constant.activity to be set. getExternalFilesDir returns null when external
        // storage is unavailable, and internal storage is then used.
        File dirFile = Constant.activity.getExternalFilesDir(fileType);
        File internalFile = Constant.activity.getFilesDir();

        if (dirFile == null) {
            XinydUtils.logE("dirFile: " + dirFile);
            dirFile = internalFile;
        }

        String path = dirFile == null ? "" : dirFile.getAbsolutePath();

        //只依赖内部存储
        if (internalFile != null && path.equals(internalFile.getAbsolutePath())) {
            path = path + "/" + localSubFolder;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            try {
                return new File(path + "/" + fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(path)) {
            try {
                return new File(path + "/" + fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached only when neither directory is available, leaving path empty.
        return null;
    }

    /**
     * 判断本地是否存在指定的文档
     *
     * @param articleName 文档名
     * @return 返回本地是否能找到
     */
    public static boolean canFindArticleInLocal(String articleName) {
        // The same directory type, "Article" subfolder and ".txt" suffix as cacheDocumentContent
        // and getContentFromFiles, so all three resolve the same file.
        File oldFile = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "Article", articleName + ".txt");
        if (oldFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 将文档内容保存在本地缓存中
     *
     * @param articleName    文档名
     * @param articleContent 文档内容
     */
    public static void cacheDocumentContent(String articleName, String articleContent) {
        try {
            File file = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "Article", articleName + ".txt");
            XinydUtils.logE("write article in local path:" + file.getAbsolutePath());
            // The old copy is deleted before the new content is written.
            if (file.exists()) {
                file.delete();
            }
            writeContentToFile(file, articleContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得本地备份中的文档内容
     *
     * @param articleName 文章名称
     * @return 返回获得的文档内容，如果无法获得就返回null
     */
    public static String getContentFromFiles(String articleName) {
        try {
            File file = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "Article", articleName + ".txt");
            XinydUtils.logE("write article in local path:" + file.getAbsolutePath());
            // A missing file gives null here, while a file that exists but cannot be read gives ""
            // from readContentFromFile.
            if (file.exists()) {
                return readContentFromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void uploadGameLogFile(final String playerId, final String logPath,
                                         final Xinyd.OnUploadGameLogFileListener listener) {
        // Work runs on a new thread, so the listener is called on that thread, not the caller's.
        new Thread() {
            @Override
            public void run() {
                try {
                    XinydUtils.logE("logPath: " + logPath);

                    // If external storage is unavailable this throws, and the outer catch reports
                    // "unknown error".
                    String uploadPath = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    // For example, gameID 7, deviceID "abc" and playerId "p1" give
                    // ".../log_7_abc_p1.log". An empty playerId drops the "_p1" part.
                    String retPath = uploadPath + "/log_" + Constant.gameID + "_" + Constant.deviceID + (TextUtils.isEmpty(playerId) ? "" : "_" + playerId) + ".log";

                    Map<String, String> param = new HashMap<>();
                    JSONArray batch = new JSONArray();
                    File logFolderFile = new File(logPath);
                    if (logFolderFile.exists()) {
                        // An empty folder is reported as a failure, and skips the ping reset at
                        // the end.
                        File[] fileArray = logFolderFile.listFiles();
                        if (fileArray.length == 0) {
                            XinydUtils.logE("文件夹是空的!");
                            if (listener != null) {
                                listener.onFailed("folder is empty");
                            }
                            return;
                        }

                        //按修改时间排序
                        Arrays.sort(fileArray, new Comparator<File>() {
                            @Override
                            public int compare(File file1, File file2) {
                                // The long difference is reduced to its sign rather than cast to
                                // int, so large time gaps cannot overflow the result.
                                long diff = file1.lastModified() - file2.lastModified();
                                if (diff > 0) {
                                    return 1;
                                } else if (diff == 0) {
                                    return 0;
                                } else {
                                    return -1;
                                }
                            }

                            // Arrays.sort only calls compare, so this override does not affect the
                            // ordering.
                            @Override
                            public boolean equals(Object arg0) {
                                return true;
                            }
                        });


                        String content = "";
                        //拼接日志内容
                        for (File file : fileArray) {
                            // Only direct files are read; subfolders are skipped, not walked. Each
                            // file's text is preceded by a line with its name.
                            if (!file.isDirectory()) {
                                XinydUtils.logE("文件:" + file.getAbsolutePath());

                                content += file.getName() + "\n";
                                content += readContentFromFile(file);
                            }
                        }

                        //从最新的日志文件开始取，最多取200k
                        try {
                            String validContent = new String(content);
                            // The limit counts characters. For example, 210,000 characters exceeds
                            // 201 × 1024 = 205,824, so only the last 204,800 are kept; text up to
                            // 205,824 is left whole.
                            if (validContent.length() > 201 * 1024) {
                                validContent = validContent.substring(validContent.length() - 200 * 1024, validContent.length());
                            }

                            // The trimmed text goes to retPath, replacing any earlier file of that
                            // name. That file, not the originals, is what gets uploaded.
                            File uploadFile = new File(retPath);
                            XinydUtils.logE("uploadFile: " + uploadFile.getAbsolutePath());
                            writeContentToFile(uploadFile, validContent);

                            JSONObject jsonObject = new JSONObject();
                            JSONObject params = new JSONObject();
                            params.put("game_id", Constant.gameID);
                            params.put("device_id", Constant.deviceID);
                            params.put("type", "game");
                            params.put("player_id", playerId);

                            jsonObject.put("method", "upload_sdk_logs");
                            jsonObject.put("params", params);

                            // Pending ping results go first and the log request last. The parser
                            // below depends on this order by reading the final response entry as
                            // the log result.
                            for (int i = 0; i < Constant.pingResultArray.length(); i++) {
                                batch.put(Constant.pingResultArray.get(i));
                            }

                            batch.put(jsonObject);
                            param.put("batch", batch.toString());

                            String res = XinydFileUtils.uploadFile(Constant.backupPlatformURL + "home_api/batch_request", uploadFile, param, "log_file");
                            XinydUtils.logE("uploadGameLogFile res: " + res);

                            // A non-JSON result, such as "" after an upload failure, throws here
                            // and is reported as "unknown error". So is a response without a
                            // "response" array.
                            JSONObject json = new JSONObject(res);
                            JSONArray resultArray = json.optJSONArray("response");

                            String logRes = resultArray.get(resultArray.length() - 1).toString();
                            JSONObject logResultJson = new JSONObject(logRes);
                            // Only an explicit error of 0 is success; a missing "error" defaults
                            // to -1 and counts as failure.
                            if (logResultJson.optInt("error", -1) == 0) {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(logResultJson.optString("error_description"));
                                }
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onFailed("unknown error");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed("file is not exsit");
                        }
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed("unknown error");
                    }
                    e.printStackTrace();
                }
                // The shared array is replaced after success and failure alike, so pending ping
                // results are dropped even when the upload did not go through. Only the
                // empty-folder return skips this.
                Constant.pingResultArray = new JSONArray();
            }
        }.start();
    }

    public static Uri getImageContentUriFromExternal(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Looks up MediaStore's external image table by the file's absolute path (the DATA
        // column).
        Cursor cursor = Constant.activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no matching row, an existing file gets a new row holding its path; a missing
            // file gives null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                Uri uri = Constant.activity.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    return uri;
                } else {
                    // A null insert result leads to one more identical attempt, whose result,
                    // possibly null, is returned.
                    return Constant.activity.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            } else {
                return null;
            }
        }
    }

    public static Uri getImageContentUriFromInternal(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Same lookup as the external variant, but against the internal image table.
        Cursor cursor = Constant.activity.getContentResolver().query(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/internal/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Unlike the external variant, the insert is tried once and its result, possibly null,
            // is returned directly.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return Constant.activity.getContentResolver().insert(
                        MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
}
