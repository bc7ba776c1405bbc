/*
 * Shows toast messages from any thread by posting to a Handler on the main looper, which reuses
 * one shared Toast guarded by a lock. The nested ToastCustom builds a toast from the "xinyd_toast"
 * layout, read from filePath or else from packaged resources, and finds the views "toast_text" and
 * "toast" in it. The "toast" view's background comes from createDrawableWithSuffix. makeText
 * builds an instance, then sets gravity, text and duration in turn.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravalio.platform.android.Constant;

public class XinydToastUtil {
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whatever thread calls
	 * showMessage.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast = null;
	private static Object synObj = new Object();

	/**
	 * Defaults to Toast.LENGTH_LONG.
	 */
	public static void showMessage(final Context context, final String msg) {
		showMessage(context, msg, Toast.LENGTH_LONG);
	}

	public static void showMessage(final Context act, final String msg,
			final int len) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (synObj) {
					if (toast == null) {
						// The shared toast keeps the first caller's application context. Later calls only
						// change text, duration and gravity, and only they set CENTER gravity.
						toast = Toast.makeText(act.getApplicationContext(), msg, len);
					} else {
						toast.setText(msg);
						toast.setDuration(len);
						toast.setGravity(Gravity.CENTER, 0, 0);
					}
					toast.show();
				}
			}
		});
	}

	/**
	 * custom toast
	 */
	public static class ToastCustom {
		private Toast toastCustom;
		private RelativeLayout toastBackground;
		private Activity mActivity;
		private TextView toastTextField;

		public ToastCustom(Activity activity, String filePath) {
			this.mActivity = activity;
			toastCustom = new Toast(activity);
			View view = XinydPictureUtils.getXmlPaserView(activity, filePath, "xinyd_toast");
			// A missing id makes getIdentifier return 0, findViewById then returns null, and
			// setText and the constructor check for null before use.
			toastTextField = (TextView) view.findViewById(activity.getResources().getIdentifier("toast_text", "id", Constant.resPackageName));
			toastBackground = (RelativeLayout) view.findViewById(activity.getResources().getIdentifier("toast", "id", Constant.resPackageName));
			if (toastBackground != null) {
				toastBackground.setBackground(XinydPictureUtils.createDrawableWithSuffix(activity, "toast_background.png"));
			}
			toastCustom.setView(view);
		}
		
		public void setGravity(int gravity, int xOffset, int yOffset) {
			toastCustom.setGravity(gravity, xOffset, yOffset);
		}

		public void setDuration(int duration) {
			toastCustom.setDuration(duration);
		}

		public void setText(String text) {
			// Converts 10 dp to pixels on each call and applies it as padding on all four sides of
			// the text.
			int padding = XinydUtils.dip2px(mActivity, 10);
			if (toastTextField != null) {
				toastTextField.setPadding(padding, padding, padding, padding);
				toastTextField.setText(text);
			}
		}

		public static ToastCustom makeText(Activity activity, String text, String filePath, int gravity, int xOffset, int yOffset, int duration) {
			ToastCustom ToastCustom = new ToastCustom(activity, filePath);
			ToastCustom.setGravity(gravity,xOffset, yOffset);
			ToastCustom.setText(text);
			ToastCustom.setDuration(duration);
			return ToastCustom;
		}

		public void show() {
			toastCustom.show();
		}
		
	}
}
