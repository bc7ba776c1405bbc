/*
 * Shows a full-screen crop panel over an Activity and saves the cropped image. The constructor
 * reads the screen size and calls showWindow, which posts createWindow to the UI thread and adds
 * the result through WindowManager. The Save handler reads the crop from cropView, and
 * isMessageImage picks the outcome. Message images go to the first path queued in
 * Constant.messageImageSavePaths. Head portraits are resized and passed to one of the two
 * saveBitmap overloads. Results go to the listeners held in Constant, and both buttons post
 * removeView to close the panel.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PhotoClipWindow {
	public Activity mActivity;
	/**
	 * Root layout built by createWindow; it is cached here and also passed to removeView by both
	 * buttons.
	 */
	public View mWindow;
	public Bitmap bitmap;
	private float screenWidth;
	private float screenHeight;
	/**
	 * Set only inside createWindow, so the Save handler reads the instance built for this window.
	 */
	private MyCropView cropView;

	/**
	 * Chooses the Save path (message image or head portrait), and its negation is passed to
	 * MyCropView.
	 */
	private boolean isMessageImage = false;

	public PhotoClipWindow(Activity context, Bitmap bm,boolean isMessageImage) {
		this.mActivity = context;
		this.bitmap = bm;
        this.isMessageImage = isMessageImage;
		// The screen size is read before showWindow because createWindow uses it to fit the bitmap
		// and place the buttons.
		Display display = ((WindowManager)this.mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		// Building the object puts the panel on screen; there is no separate show step for
		// callers.
		showWindow();
	}
	public PhotoClipWindow(Activity context, Bitmap bm){
		this(context,bm,false);
	}

	public void showWindow() {
		// The view is built and added on the UI thread, so the constructor may run on any thread
		// with a valid Activity.
		mActivity.runOnUiThread(new Runnable() {
	        public void run() {
				try {
	            	View mPayView = createWindow();
	            	// The flags are distinct bits, so adding them equals OR-ing them: full screen,
	            	// with the display kept on while cropping.
	            	WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
	            			ViewGroup.LayoutParams.FILL_PARENT,
	            			ViewGroup.LayoutParams.FILL_PARENT,
	            			WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
	            			WindowManager.LayoutParams.FLAG_FULLSCREEN+WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	            			PixelFormat.TRANSLUCENT);
	            	layoutParams.gravity = Gravity.CENTER;
	            	// Any failure to add the view, for example a bad window token, is caught and
	            	// only logged, so no listener is told.
	            	mActivity.getWindowManager().addView(mPayView, layoutParams);
	            } catch (Exception e) {                   
	            	e.printStackTrace();
	            }     
	        }
		});
	}

	public View createWindow(){
		// Returns the cached layout, so the views are built once per instance.
		if(mWindow != null){
			return mWindow;
		}
		// 整体背景
		RelativeLayout totalLayout = new RelativeLayout(mActivity);
		totalLayout.setBackgroundColor(Color.BLACK);
		// 照片剪切
		cropView = new MyCropView(mActivity,!isMessageImage);
		RelativeLayout.LayoutParams cropViewLp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cropView.setLayoutParams(cropViewLp);
		// Large images are scaled so they fit within the screen width and 70% of its height. The
		// test uses >=, so an image exactly as wide as the screen is scaled too.
		if(bitmap.getWidth() >= screenWidth || bitmap.getHeight() >= screenHeight * 0.7f){
			float widthRatio = screenWidth/bitmap.getWidth();
			float heightRatio = screenHeight * 0.7f/bitmap.getHeight();
			// Takes the smaller ratio so both sides fit and the aspect ratio is kept. On a
			// 1080x1920 screen with a 2000x3000 bitmap: widthRatio 0.54, heightRatio 1344/3000 =
			// 0.448, so the result is 896x1344.
			final float ratio = widthRatio > heightRatio ? heightRatio : widthRatio;
			XinydUtils.logE("width:"+bitmap.getWidth()*ratio+",height:"+bitmap.getHeight()*ratio);
			final Bitmap compressbitmap = compressionBitmap(bitmap, bitmap.getWidth()*ratio, bitmap.getHeight()*ratio);
			cropView.setBitmap(compressbitmap);
		}else{
			cropView.setBitmap(bitmap);
		}
		// 取消按钮
		Button cancelButton = new Button(mActivity);
		RelativeLayout.LayoutParams cancelButtonLp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins are pixels, 20 from the side and a top offset of 5% of the screen height. The
		// cancel button stays top-left and save is pinned top-right.
		cancelButtonLp.setMargins(20, (int)(screenHeight*0.05f), 0, 0);
		cancelButton.setLayoutParams(cancelButtonLp);
		cancelButton.setText(XinydUtils.getWords("cut_cancel"));
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                removeView(mWindow);
			}
		});
		// 保存按钮
		Button saveButton = new Button(mActivity);
		RelativeLayout.LayoutParams saveButtonLp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		saveButtonLp.setMargins(0, (int)(screenHeight*0.05f), 20, 0);
		saveButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		saveButton.setLayoutParams(saveButtonLp);
		saveButton.setText(XinydUtils.getWords("cut_save"));
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				XinydUtils.logE("Constant.gameCodeOfhead:"+Constant.gameCodeOfhead);
				// A null crop always goes to onHeadPortraitListener.onFailed, even in
				// message-image mode.
				Bitmap bm = cropView.getCropedImage();
				if(bm != null)
				{
                    if(isMessageImage){
                        // Each save takes the head of the shared path list, so queued paths are
                        // used once each, in order. An empty or null list reports onFailed.
                        if(Constant.messageImageSavePaths != null && Constant.messageImageSavePaths.size() > 0){
                            // The read and the removal of index 0 share one lock, so code locking
                            // the same list cannot take the same path twice.
                            synchronized(Constant.messageImageSavePaths){
                                String path = Constant.messageImageSavePaths.get(0);
                                Constant.messageImageSavePaths.remove(0);
                                XinydUtils.logE("save path123123:"+path);
                                if(!TextUtils.isEmpty(path)){
                                    FileOutputStream fos = null;
                                    try {
                                        fos = new FileOutputStream(path);
                                        // PNG is lossless, so the 100 quality value has no effect.
                                        // The listener sees the compress result, and an exception
                                        // also reports onFailed.
                                        boolean result = bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                        if(Constant.onGetMessageImageListener != null){
                                            if(result){
                                                Constant.onGetMessageImageListener.onCompleted(path);
                                            }else{
                                                Constant.onGetMessageImageListener.onFailed();
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        if(Constant.onGetMessageImageListener != null){
                                            Constant.onGetMessageImageListener.onFailed();
                                        }
                                    }finally {
                                        // A failure to close the stream is ignored; the listener
                                        // has already been told the outcome.
                                        if(fos != null){
                                            try {
                                                fos.close();
                                            }catch (Exception e){

                                            }
                                        }
                                    }
                                }else{
                                    if(Constant.onGetMessageImageListener != null){
                                        Constant.onGetMessageImageListener.onFailed();
                                    }
                                }
                            }
                        }else{
                            if(Constant.onGetMessageImageListener != null){
                                Constant.onGetMessageImageListener.onFailed();
                            }
                        }
                    }else{
                        // 0 writes a 126x126 and a 512x512 file, and 1 writes one 150x150 file.
                        // Any other value writes nothing and calls no listener, though the window
                        // still closes.
                        if (Constant.gameCodeOfhead == 0) {
                            Bitmap bitmapSmall = compressionBitmap(bm, 126, 126);
                            Bitmap bitmapBig = compressionBitmap(bm, 512, 512);
                            saveBitmap(bitmapSmall, bitmapBig);
                        } else if (Constant.gameCodeOfhead == 1) {
                            Bitmap bitmap1 = compressionBitmap(bm, 150, 150);
                            saveBitmap(bitmap1);
                        }
                    }
				}else{
					if(Constant.onHeadPortraitListener != null){
						Constant.onHeadPortraitListener.onFailed();
					}
				}
				// Runs after every Save outcome, so the panel closes whether or not writing
				// worked.
				removeView(mWindow);
			}
		});
		
		totalLayout.addView(cropView);
		totalLayout.addView(cancelButton);
		totalLayout.addView(saveButton);
		mWindow = totalLayout;
		return mWindow;
	}
	// 按比例压缩图片
	public Bitmap compressionBitmap(Bitmap bitmap, float newWidth,float newHeight) {
        // Width and height are scaled on their own, so the aspect ratio changes unless the target
        // is proportional. For example, 300x200 to 126x126 gives scales 0.42 and 0.63. Filtering
        // is on for smoother resampling.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbm;
    }
	/**
	 *存储bitmap
	 * @param bitmap
	 */
	private void saveBitmap(Bitmap bitmap) {
		File file = null;
		// Prefers the app's external Pictures folder and falls back to the internal files folder
		// when external storage is unavailable.
		File dirFile = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File filesDir = mActivity.getFilesDir();
		// This null check only logs and swaps in filesDir; filePath stays empty only when both
		// folders are null.
		if (dirFile == null) {
			XinydUtils.logE("dirFile: " + dirFile);
			dirFile = filesDir;
		}
		String filePath = "";
		if (dirFile != null) {
			filePath = dirFile.getAbsolutePath();
		}
		// True when an external folder was found, so the file goes straight into it. Otherwise,
		// having fallen back to filesDir, it goes into a Pictures subfolder made under it.
		if (filesDir == null || !(filePath.equals(filesDir.getAbsolutePath()))) {
			Log.i("TAG", "dir path:" + filePath);
			if (!TextUtils.isEmpty(filePath)) {
				try {
					// A fixed name, so each save replaces the last head portrait. The old file is
					// deleted before the new stream opens.
					File fileTemp = new File(filePath + "/cached_icon.png");
					if (fileTemp.exists()) {
						fileTemp.delete();
					}
					OutputStream is = new BufferedOutputStream(
							new FileOutputStream(fileTemp));
					boolean saved;
					try {
						saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, is);
						is.flush();
					} finally {
						is.close();
					}
					XinydUtils.logE("file path: "+fileTemp.getAbsolutePath());
					// onComplete receives the absolute path only if compress returned true; a
					// false result or any exception reports onFailed.
					if(Constant.onHeadPortraitListener != null){
						if(saved){
							Constant.onHeadPortraitListener.onComplete(fileTemp.getAbsolutePath());
						}else{
							Constant.onHeadPortraitListener.onFailed();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if(Constant.onHeadPortraitListener != null){
						Constant.onHeadPortraitListener.onFailed();
					}
				}
			} else {
				if(Constant.onHeadPortraitListener != null){
					Constant.onHeadPortraitListener.onFailed();
				}
			}
		} else {
			// Fallback under internal storage: the folder is created if absent, and then the same
			// file name is written.
			String sdPath = filePath + "/Pictures";
			File sdDir = new File(sdPath);
			if (!sdDir.exists()) {
				sdDir.mkdirs();
			}
			String filepath = sdPath + "/cached_icon.png";
			Log.i("TAG", "dir path:" + sdPath);
			try {
				file = new File(filepath);
				if (file.exists()) {
					file.delete();
				}
				OutputStream is = new BufferedOutputStream(new FileOutputStream(
								file));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, is);
				is.flush();
				is.close();
				XinydUtils.logE("file path: "+file.getAbsolutePath());
				if(Constant.onHeadPortraitListener != null){
					// The listener gets the path once the write and close end without an
					// exception.
					Constant.onHeadPortraitListener.onComplete(file.getAbsolutePath());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if(Constant.onHeadPortraitListener != null){
					Constant.onHeadPortraitListener.onFailed();
				}
			}
		}
	}

	/**
	 * 存储bitmap
	 * 
	 * @param bitmap
	 * @param b2
	 */
	private void saveBitmap(Bitmap bitmap, Bitmap b2) {

		// Folder choice matches the single-bitmap overload; here two fixed names hold the small
		// and large sizes.
		File dirFile = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File filesDir = mActivity.getFilesDir();
		if (dirFile == null) {
			dirFile = filesDir;
		}
		String filePath = "";
		if (dirFile != null) {
			filePath = dirFile.getAbsolutePath();
		}
		if (filesDir == null || !(filePath.equals(filesDir.getAbsolutePath()))) {
			Log.i("TAG", "dir path:" + filePath);
			if (!TextUtils.isEmpty(filePath)) {
				try {
					// Both old files are deleted before either is written. If the second write
					// throws, the first file remains and onFailed is called.
					File file1 = new File(filePath + "/cached_icon_126.png");
					File file2 = new File(filePath + "/cached_icon_512.png");
					if (file1.exists()) {
						file1.delete();
					}
					if (file2.exists()) {
						file2.delete();
					}
					OutputStream is = new BufferedOutputStream(
							new FileOutputStream(file1));
					try {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, is);
						is.flush();
					} finally {
						is.close();
					}

					OutputStream is2 = new BufferedOutputStream(
							new FileOutputStream(file2));
					try {
						b2.compress(Bitmap.CompressFormat.PNG, 100, is2);
						is2.flush();
					} finally {
						is2.close();
					}
					if(Constant.onHeadPortraitListener != null){
						// onComplete receives an empty string, not a path, and the compress
						// results are not checked; an exception reports onFailed.
						Constant.onHeadPortraitListener.onComplete("");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if(Constant.onHeadPortraitListener != null){
						Constant.onHeadPortraitListener.onFailed();
					}
				}
			} else {
				if(Constant.onHeadPortraitListener != null){
					Constant.onHeadPortraitListener.onFailed();
				}
			}
		} else {
			// Fallback folder under internal storage, created if absent, that holds the same two
			// file names.
			String sdPath = filePath + "/Pictures";
			File sdDir = new File(sdPath);
			if (!sdDir.exists()) {
				sdDir.mkdirs();
			}

			Log.i("TAG", "dir path:" + sdPath);
			try {
				File file1 = new File(sdPath + "/cached_icon_126.png");
				File file2 = new File(sdPath + "/cached_icon_512.png");
				if (file1.exists()) {
					file1.delete();
				}
				if (file2.exists()) {
					file2.delete();
				}
				OutputStream is = new BufferedOutputStream(new FileOutputStream(
						file1));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, is);
				is.flush();
				is.close();

				OutputStream is2 = new BufferedOutputStream(
						new FileOutputStream(file2));
				b2.compress(Bitmap.CompressFormat.PNG, 100, is2);
				is2.flush();
				is2.close();
				if(Constant.onHeadPortraitListener != null){
					Constant.onHeadPortraitListener.onComplete("");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if(Constant.onHeadPortraitListener != null){
					Constant.onHeadPortraitListener.onFailed();
				}
			}
		}
	}

                                                                                            /**
     * 从窗口管理器中remove一个View
     *
     * @param view
     */
    private void removeView(final View view) {
        // Null views are skipped, so cancel or save before the window was built does nothing.
        if (view != null && mActivity != null) {
            // Removal runs on the UI thread because the view was added there.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Errors such as removing a view that is no longer attached are caught and
                        // logged, so a second click cannot crash the app.
                        mActivity.getWindowManager().removeView(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
