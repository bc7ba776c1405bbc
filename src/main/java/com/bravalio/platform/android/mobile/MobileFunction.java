/*
 * Sends mobile-number login and binding requests to the platform server, each on a new thread, and
 * reports the outcome through a listener called from that thread. Both methods post form
 * parameters through XinydUtils.makeRequest, parse the JSON reply and branch on error_code, where
 * 0 means success. On success they build a mobile-type XinydUser, make it the shared
 * Constant.CURRENT_USER, store it with UserDBManager and, when the TeaAgent class is present,
 * record a register or login event.
 */
package com.bravalio.platform.android.mobile;

import android.text.TextUtils;
import android.util.Log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.jrtt.TeaAgentHelper;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class MobileFunction {

	public static String TAG = "MobileFunction";
	
	/**
	 * Returns at once; the result comes later through listener.onComplete, or through onException
	 * when the request, the parsing or any later step throws, so the listener must cope with being
	 * called off the main thread.
	 */
	public static void mobileLogin(final String mobileNumber, final String verificationCode , final Xinyd.XydLoginListener listener) {
		
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				
				final HashMap<String, String> params = new HashMap<String, String>();
				
				params.put("login_email", mobileNumber);
				params.put("verification_code", verificationCode);
					
				try {

					String action = "mobile_login";
					String result = XinydUtils.makeRequest(Constant.platformURL, params, action);

					XinydDebug.log(TAG, "mobile login return:" + result,
							Log.WARN);

					JSONObject jsonObj = new JSONObject(result);

					// getInt throws when error_code is missing or not a number, which sends the
					// call to onException instead of onComplete.
					int errorCode = jsonObj.getInt("error_code");

					switch (errorCode) {
					// Any nonzero code lands here and is passed on with the server's error_msg
					// (empty when absent) and no user.
					default:
						XinydDebug.log(TAG, "\u624b\u673a\u53f7\u767b\u5f55\u5931\u8d25:error_code" + errorCode,
								Log.WARN);
						XinydResponse xyresponse = new XinydResponse(errorCode
								, jsonObj.optString("error_msg", ""), null);
						listener.onComplete(xyresponse, null);
						break;
					case 0:
						XinydDebug.log(TAG, "\u624b\u673a\u53f7\u767b\u5f55\u6210\u529f",Log.WARN);
						// getString throws if uid is missing, so a success reply without a uid is
						// reported through onException.
						String uid = jsonObj.getString("uid");
						XinydUser currentUser = new XinydUser();
						currentUser.setUserId(uid);
						currentUser.setUserType(XinydUser.XinydUserType.TYPE_MOBILE);
						// A session is attached only when a user was already current before this
						// login; when CURRENT_USER is still null the new user gets no session.
						if(Constant.CURRENT_USER != null){
							currentUser.setSession(XinydUtils.getLoginSession(params
									, XinydMid.mid("anony_login")
									, 0));
						}
						
						currentUser.addTpUser(XinydUser.XinydUserType.TYPE_MOBILE, mobileNumber , jsonObj.optString("nickname"));
						currentUser.setLastLoginTime(System.currentTimeMillis()/1000);
						Constant.CURRENT_USER = currentUser;
						UserDBManager.insertUser(Constant.activity, currentUser);
						try {
							// Tracking runs only if the TeaAgent class can be loaded; when it
							// cannot, the exception is caught here so the login still completes.
							Class.forName("com.ss.android.common.applog.TeaAgent");
							// An is_reg of 1 counts as a registration; a missing value defaults to
							// -1 and counts as a login.
							if (jsonObj.optInt("is_reg", -1) == 1) {
								TeaAgentHelper.trackRegister("mobile", true);
							} else {
								TeaAgentHelper.trackLogin("mobile", true);
							}

						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						
						// In cn mode the real-name flag is raised only when both real_name and
						// id_number are empty or missing, and nothing here clears it.
						if(Constant.mode.equals("cn")){
							String realname = jsonObj.optString("real_name","");
							String id_number = jsonObj.optString("id_number","");
							if(TextUtils.isEmpty(realname) && TextUtils.isEmpty(id_number)){
								Constant.isShowCheckRealNameWindow = true;
							}
						}

						xyresponse = new XinydResponse(errorCode
								, null
								, null);
						listener.onComplete(xyresponse, currentUser);
						break;
					}
				} catch (Exception e) {
					// Exceptions thrown from inside listener.onComplete are caught here as well,
					// so a listener can see onComplete followed by onException.
					listener.onException(new XinydLoginException(e.getMessage()));
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * mobileBind calls onComplete both for success (code 0, null message, the new user) and for
	 * server errors (the code, error_msg, null user), and onException with code 1.
	 */
	public interface MobileBindListener {

		void onComplete(int errorCode, String msg,
				XinydUser currentUser);

		void onException(int errorCode, Exception e);
		void onFailed(int errorCode, String errorMsg, String response);

	}
	
	/**
	 * Unlike mobileLogin, the user id comes from the argument rather than the reply, and the
	 * number also serves as the display name.
	 */
	public static void mobileBind(final String uid, final String mobileNumber, final String verificationCode , final MobileBindListener listener) {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("login_email", mobileNumber);
				params.put("verification_code", verificationCode);
					
				try {

					String action = "mobile_bind";
					String result = XinydUtils.makeRequest(Constant.platformURL, params, action);

					XinydDebug.log(TAG, "mobile bind return:" + result,
							Log.WARN);

					JSONObject jsonObj = new JSONObject(result);

					int errorCode = jsonObj.getInt("error_code");

					switch (errorCode) {
					default:
						XinydDebug.log(TAG, "\u624b\u673a\u53f7\u7ed1\u5b9a\u5931\u8d25:error_code" + errorCode,
								Log.WARN);
						listener.onComplete(errorCode, jsonObj.optString("error_msg", ""), null);
						break;
					case 0:
						XinydDebug.log(TAG, "\u624b\u673a\u53f7\u7ed1\u5b9a\u6210\u529f",Log.WARN);
						XinydUser currentUser = new XinydUser();
						currentUser.setUserId(uid);
						currentUser.setUserType(XinydUser.XinydUserType.TYPE_MOBILE);
						if(Constant.CURRENT_USER != null){
							currentUser.setSession(XinydUtils.getLoginSession(params
									, XinydMid.mid("anony_login")
									, 0));
						}
						
						currentUser.addTpUser(XinydUser.XinydUserType.TYPE_MOBILE, mobileNumber , mobileNumber);
						currentUser.setLastLoginTime(System.currentTimeMillis()/1000);
						
						Constant.CURRENT_USER = currentUser;
						UserDBManager.insertUser(Constant.activity, currentUser);
						try {
							Class.forName("com.ss.android.common.applog.TeaAgent");
							if (jsonObj.optInt("is_reg", -1) == 1) {
								TeaAgentHelper.trackRegister("mobile", true);
							} else {
								TeaAgentHelper.trackLogin("mobile", true);
							}

						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						listener.onComplete(0, null, currentUser);
						break;
					}
				} catch (Exception e) {
					// Every failure, whatever its cause, is reported with code 1.
					listener.onException(1, e);
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
}
