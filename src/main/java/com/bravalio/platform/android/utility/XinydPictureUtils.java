/*
 * Loads, saves and transforms images and layouts, preferring files under the app-specific external
 * Downloads directory and falling back to packaged resources looked up by name in
 * Constant.resPackageName. Images that are saved or downloaded are re-encoded as PNG at quality
 * 100, so a format other than PNG is converted on write. getDrawable reads from
 * "<Downloads>/image/", while createDrawableWithSuffix and getXmlPaserView read from the Downloads
 * root, and XML files there are opened through an AssetManager that gets the directory added by
 * reflection. Most methods read Constant.activity, so it must be set before they run.
 * readPictureDegree and rotaingImageView pair up: read the EXIF rotation, then rotate the bitmap
 * by it.
 */
package com.bravalio.platform.android.utility;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import com.bravalio.platform.android.Constant;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class XinydPictureUtils {
	public static final String TAG = "XinydPictureUtils";

	/**
	 * Decodes the stream into a Bitmap, re-encodes it to PNG in memory and writes it to
	 * app-private internal storage, where MODE_PRIVATE replaces any existing file of that name.
	 * Any failure, including a stream that does not decode, is caught and printed, so the caller
	 * gets no result or signal.
	 */
	public static void downloadPicture(URL url, String fileName) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		try {
			inputStream = url.openStream();
			Bitmap iCon = BitmapFactory.decodeStream(inputStream);
			iCon.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
			fileOutputStream = Constant.activity.openFileOutput(fileName, Context.MODE_PRIVATE);
			fileOutputStream.write(byteArrayOutputStream.toByteArray());
			fileOutputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(fileOutputStream!=null) fileOutputStream.close();
				byteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Closing the input stream in its own try means a failure while closing the output
			// streams still lets the input be closed.
			try {
				if(inputStream!=null) inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The drawable must be a BitmapDrawable; any other type throws ClassCastException, which is
	 * caught and logged, and nothing is saved.
	 */
	public static void savePic(Drawable drawing, String fileName) {
		XinydDebug.log(TAG, "准备保存图片到外部存储", 1);
		try {
			Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();
			File file = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/image/" + fileName);
			XinydDebug.log(TAG, "PATH:" + Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/image/", 1);
			String filePath = null;
			// When external storage is not mounted, the directories are not created and the stream
			// opened below may fail; that failure is caught.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				filePath = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
				File filePathFile = new File(filePath);
				File imagePath = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/image");
				if (!filePathFile.exists()) {
					filePathFile.mkdirs();
				}
				if (!imagePath.exists()) {
					imagePath.mkdirs();
				}
				// An existing file is kept unchanged, so the first saved copy of a name wins.
				if (file.exists())
					return;
				else
					file.createNewFile();
			}
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
					file));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			XinydDebug.log(TAG, "准备保存图片到外部存储出错", 1);
			e.printStackTrace();
		}
	}

	/**
	 * The directory ends with a slash because the two-argument overload joins directory and name
	 * by plain concatenation.
	 */
	public static Drawable getDrawable(String fileName) {
		return getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/image/", fileName);
	}

	public static Drawable getDrawable(String filePath, String fileName) {
		XinydDebug.log(TAG, "try to get drawable", 1);
		if (fileName == null || "".equals(fileName)) {
			return null;
		}
		// The name is lowercased with the default locale, so "Icon.PNG" is looked up as
		// "<dir>icon.png".
		String PATH = filePath + fileName.toLowerCase(Locale.getDefault());
		XinydDebug.log(TAG, "search PATH:" + PATH, 1);
		File image = new File(PATH);

		if (!image.exists()) {
			XinydDebug.log(TAG, "file not find!", 1);
			// A missing or undecodable file yields the "picture_loading" resource as a
			// placeholder, not null.
			return getDrawableFromResource(Constant.activity, "picture_loading");
		}

		Bitmap bitmap = BitmapFactory.decodeFile(PATH);
		if(null == bitmap){
			return getDrawableFromResource(Constant.activity, "picture_loading");
		}
		
		if(null == bitmap && bitmap.toString().length() <= 3){
			return getDrawableFromResource(Constant.activity, "picture_loading");
		}
		
		// decodeFile keeps a nine-patch chunk only for compiled nine-patch PNGs; with a valid
		// chunk a NinePatchDrawable with empty padding is returned, otherwise a plain
		// BitmapDrawable.
		byte[] chunk = bitmap.getNinePatchChunk();
		if(fileName.endsWith(".9.png")){
			XinydUtils.logE("name : "+fileName+" get chunk : "+(chunk==null?"null ":"get ")+ (NinePatch.isNinePatchChunk(chunk) ? "isNinePatchChunk":"isNotNinePatchChunk"));
		}
		if(NinePatch.isNinePatchChunk(chunk)){//判断是否是.9.png资源
			NinePatchDrawable draw9 = new NinePatchDrawable(Constant.activity.getResources(), bitmap, chunk, new Rect(), null);
			return draw9;
		}
		return new BitmapDrawable(Constant.activity.getResources(), bitmap);
	}
	
	/**
	 * Returns null for a null array; with null options the default decode is used, and either
	 * decode returns null for bytes that are not an image.
	 */
	public static Bitmap getBitmapFromByte(byte[] temp,BitmapFactory.Options options) {

		if (temp != null) {
			Bitmap bm = null;
			if (options != null)
				bm = BitmapFactory.decodeByteArray(temp, 0, temp.length, options);
			else
				bm = BitmapFactory.decodeByteArray(temp, 0, temp.length);
			return bm;
		} else {

			return null;
		}

	}
	
	/**
	 * A URI with no scheme or the file scheme yields its path; a content URI yields the DATA
	 * column of the first row of the query; any other scheme, an empty cursor or a missing column
	 * yields null.
	 */
	public static String getRealFilePath(Uri uri) {
		if (null == uri) return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) 
		{
			data = uri.getPath();
		} 
		else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) 
		{
			Cursor cursor = Constant.activity.getContentResolver().query(uri, new String[]
			{ 
				MediaStore.Images.ImageColumns.DATA 
			}, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}
	
	/**
	 * Maps the EXIF orientation to 0, 90, 180 or 270 degrees; for example ORIENTATION_ROTATE_90
	 * gives 90, while mirrored orientations, a missing tag or a read failure all give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree  = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		XinydUtils.logE("拍照图片被旋转的角度："+degree);
		return degree;
	}
	
	/**
	 * Rotates the whole bitmap by angle degrees with filtering. After a new bitmap is made the
	 * input is recycled, so the caller must use only the returned bitmap.
	 */
	public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		// On OutOfMemoryError the input is returned unrotated, and the identity check below keeps
		// it from being recycled.
		if (returnBm == null) {
			returnBm = bitmap;
		}
		if (bitmap != returnBm) {
			bitmap.recycle();
		}
		return returnBm;
	}
	
	public static int getResourceId(Activity activity, String resourceId) {
		return getResourceIdByDefType(activity, resourceId,
				"id");
	}
	
	/**
	 * getIdentifier returns 0 when no resource of that name and type exists.
	 */
	public static int getResourceIdByDefType(Activity activity, String name, String defType) {
		return activity.getResources().getIdentifier(name, defType,
				Constant.resPackageName);
	}

	/**
	 * Calls AssetManager.addAssetPath by reflection on the activity's own AssetManager, which adds
	 * filePath to it, and uses the returned cookie to open fileName there as compiled XML. A
	 * reflection or I/O failure is printed and yields null.
	 */
	public static XmlPullParser getXmlPullParser(Activity activity, String filePath, String fileName) {
		XmlResourceParser parser = null;

		try {
			AssetManager assetManager = activity.getResources().getAssets();
			try {
				Method addAssetPath = AssetManager.class.getMethod("addAssetPath", new Class[] { String.class });
				try {
					Object obj = addAssetPath.invoke(assetManager, new Object[] { filePath });
					parser = assetManager.openXmlResourceParser(((Integer) obj).intValue(), fileName);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return parser;
	}
	
	/**
	 * A non-null parser for "<fileName>.xml" from filePath is inflated and then closed; with no
	 * parser the packaged layout resource named fileName is inflated instead.
	 */
	public static View getXmlPaserView(Activity activity, String filePath, String fileName) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = null;
		XmlPullParser parser = getXmlPullParser(activity, filePath,
				fileName+".xml");

		if (parser == null) {
			XinydUtils.logE("解析的是资源文件中的xml文件布局");
			view = View.inflate(activity,
					getResourceIdByDefType(activity, fileName, "layout"),null);
		} else {
			XinydUtils.logE("解析的是sd卡中的xml文件布局");
			view = inflater.inflate(parser, null);
			if (parser instanceof XmlResourceParser) {
				((XmlResourceParser) parser).close();
			}
		}
		return view;
	}
	
	public static Drawable createDrawableWithSuffix(Activity activity,String fileName) {
		
		XinydUtils.logE("fileName: " + fileName);

		// The part before the first dot names the fallback resource, so "toast_background.png"
		// falls back to the drawable "toast_background".
		String name = fileName.split("\\.")[0];
		Drawable d = null;
		String defaultPath = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";

		if (!new File(defaultPath).exists()) {
			XinydUtils.logE("布局文件夹不存在，使用资源文件");
			d = activity.getResources().getDrawable(
					activity.getResources().getIdentifier(name, "drawable", Constant.resPackageName));
		}

		// A file missing from the Downloads root returns the packaged drawable at once, so only
		// existing files reach the suffix checks below.
		if (!new File(defaultPath + fileName).exists()) {
			XinydUtils.logE("sd卡文件不存在使用资源文件");
			d = activity.getResources().getDrawable(
					activity.getResources().getIdentifier(name, "drawable", Constant.resPackageName));
			return d;
		}

		// A null parser or malformed XML throws inside createFromXml and lands in the catch, which
		// falls back to the resource.
		if (fileName.endsWith("xml")) {
			try {
				XinydUtils.logE("解析sd卡中的xml文件");
				d = Drawable.createFromXml(activity.getResources(),
						getXmlPullParser(activity, defaultPath, fileName));
			} catch (Exception e) {
				e.printStackTrace();
				XinydUtils.logE("sd卡xml文件解析失败，使用资源文件");
				d = activity.getResources().getDrawable(
						activity.getResources().getIdentifier(name, "drawable", Constant.resPackageName));
			}
		} else if (fileName.endsWith("png")) {
			XinydUtils.logE("使用sd卡中的png文件");
			d = getDrawable(defaultPath, fileName);
		}
		
		return d;
	}

	/**
	 * The pressed state is added first because a StateListDrawable uses the first spec that
	 * matches; the second spec matches any state that is not pressed.
	 */
	public static StateListDrawable getStateListDrawable(Activity activity,
			String fileNameNormal, String fileNameClicked) {
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed },
				createDrawableWithSuffix(activity, fileNameClicked));
		sld.addState(new int[] { -android.R.attr.state_pressed },
				createDrawableWithSuffix(activity, fileNameNormal));
		return sld;
	}
	
	/**
	 * A null activity gives null; an unknown name makes getIdentifier return 0, getDrawable then
	 * throws, and a transparent ColorDrawable is returned.
	 */
	public static Drawable getDrawableFromResource(Activity activity, String id) {
		if (null == activity) {
			return null;
		}
		try {
			Resources resources = activity.getResources();
			String name = id;
			return resources.getDrawable(activity.getResources().getIdentifier(name, "drawable", Constant.resPackageName));
		} catch (Exception e) {
			e.printStackTrace();
			return new ColorDrawable(Color.TRANSPARENT);
		}
	}
	
	/**
	 * Runs the download on a new thread. Without write permission the image goes to the internal
	 * files directory, otherwise to the external Downloads directory, in both cases under
	 * "/image/<name>". An existing file is left as is, and the data is re-encoded as PNG.
	 */
	private void downloadImageFromURL(final String url, final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL myFileUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
					InputStream is = conn.getInputStream();
					String imagePath;
					String imageFullPath;
					if(!XinydUtils.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						imagePath = Constant.activity.getFilesDir().getAbsolutePath() + "/image";
						imageFullPath = Constant.activity.getFilesDir().getAbsolutePath() + "/image/" + name;
					} else {
						imagePath = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/image";
						imageFullPath = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/image/" + name;
						
					}
					File filePathImpl = new File(imagePath);
					if (!filePathImpl.exists()) {
						filePathImpl.mkdir();
					}
					File imageOutputFile = new File(imageFullPath);
					if (imageOutputFile.exists()) {
						return;
					} else {
						try {
							imageOutputFile.createNewFile();
						} catch (IOException e) {
							XinydUtils.logE("create image file failed:" + name);
						}
					}
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(imageOutputFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					BitmapFactory.decodeStream(is).compress(Bitmap.CompressFormat.PNG, 100, fos);
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

}
