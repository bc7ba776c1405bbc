package com.bravalio.platform.android.mafia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Full-screen preview of the image picked for the chat (getImageFromAlbum), added to the
 * activity's WindowManager like PhotoClipWindow, with cancel and save buttons. Save writes the
 * image as a JPEG file and reports it to Constant.onSelectChatImageListener; cancel, a missing
 * bitmap or a failed write report onFailed.
 */
public class MafiaChatImageWindow {
	private Activity mActivity;
	private Bitmap bitmap;
	private int selectSize;
	private View mWindow;

	/**
	 * selectSize is the byte length of the picked file, passed on as onSuccess's selectSize.
	 */
	public MafiaChatImageWindow(Activity activity, Bitmap bitmap, int selectSize) {
		this.mActivity = activity;
		this.bitmap = bitmap;
		this.selectSize = selectSize;
	}

	/**
	 * Posted to the UI thread. A bitmap that could not be decoded reports onFailed at once.
	 */
	public void showWindow() {
		if (bitmap == null) {
			XinydUtils.logE("chat image is null");
			callbackFailed();
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
							WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							PixelFormat.TRANSLUCENT);
					layoutParams.gravity = Gravity.CENTER;
					mActivity.getWindowManager().addView(createWindow(), layoutParams);
				} catch (Exception e) {
					e.printStackTrace();
					callbackFailed();
				}
			}
		});
	}

	private View createWindow() {
		if (mWindow != null) {
			return mWindow;
		}
		// 整体背景
		RelativeLayout totalLayout = new RelativeLayout(mActivity);
		totalLayout.setBackgroundColor(Color.BLACK);
		// 图片预览
		ImageView imageView = new ImageView(mActivity);
		RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		imageLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(imageLp);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		imageView.setImageBitmap(bitmap);
		imageView.setTag("preview");
		// 取消按钮
		Button cancelButton = new Button(mActivity);
		RelativeLayout.LayoutParams cancelButtonLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cancelButtonLp.setMargins(20, XinydUtils.dip2px(mActivity, 20f), 0, 0);
		cancelButton.setLayoutParams(cancelButtonLp);
		cancelButton.setText(XinydUtils.getWords("cut_cancel"));
		cancelButton.setTag("cancel");
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeWindow();
				callbackFailed();
			}
		});
		// 保存按钮
		Button saveButton = new Button(mActivity);
		RelativeLayout.LayoutParams saveButtonLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		saveButtonLp.setMargins(0, XinydUtils.dip2px(mActivity, 20f), 20, 0);
		saveButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		saveButton.setLayoutParams(saveButtonLp);
		saveButton.setText(XinydUtils.getWords("cut_save"));
		saveButton.setTag("save");
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeWindow();
				saveImage();
			}
		});

		totalLayout.addView(imageView);
		totalLayout.addView(cancelButton);
		totalLayout.addView(saveButton);
		mWindow = totalLayout;
		return mWindow;
	}

	/**
	 * Writes chat_image_<time>.jpg to the app's external Pictures dir, or to the internal files
	 * dir when there is none, and reports the picked size, the written size and the path.
	 */
	private void saveImage() {
		File dirFile = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dirFile == null) {
			dirFile = mActivity.getFilesDir();
		}
		File file = new File(dirFile, "chat_image_" + System.currentTimeMillis() + ".jpg");
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
			boolean result;
			try {
				result = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
				os.flush();
			} finally {
				os.close();
			}
			if (!result) {
				callbackFailed();
				return;
			}
			XinydUtils.logE("chat image path: " + file.getAbsolutePath());
			if (Constant.onSelectChatImageListener != null) {
				Constant.onSelectChatImageListener.onSuccess(selectSize, (int) file.length(),
						file.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
			callbackFailed();
		}
	}

	private void callbackFailed() {
		if (Constant.onSelectChatImageListener != null) {
			Constant.onSelectChatImageListener.onFailed();
		}
	}

	private void removeWindow() {
		try {
			mActivity.getWindowManager().removeView(mWindow);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
