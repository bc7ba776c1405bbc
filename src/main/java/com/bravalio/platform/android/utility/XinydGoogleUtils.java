/*
 * Runs Google sign-in, Google account binding and Google Play billing startup for the SDK, using
 * static fields in Constant as the shared context (activity, current user, listeners, server URL).
 * Login follows one of three routes: a GoogleLoginHelper task, an external browser whose redirect
 * Intent getGoogleLoginInfo parses, or cached id and name that getGoogleCheckInfo stores and
 * googleLoginByCache consumes. Binding starts in bindGoogleUser, which either runs a helper task
 * or opens the account picker with request code 4000; onGoogleBindResult then has to receive that
 * activity result and pass the chosen email to GetNameInForeground. Server calls run on new
 * background threads through XinydUtils.makeRequest. Outcomes are reported through listener
 * callbacks and also written to Constant.CURRENT_USER and UserDBManager.
 */
package com.bravalio.platform.android.utility;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SDKLog;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.fb.NewFBFunction;
import com.bravalio.platform.android.google.GoogleBillingPayHelper;
import com.bravalio.platform.android.google.auth.GetNameInForeground;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.model.XinydUser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class XinydGoogleUtils {
	public static final String TAG = "XinydGoogleUtils";
	/**
	 * True while a bind is in progress: bindGoogleUser sets it and so does a successful account
	 * pick. It is cleared when onGoogleBindResult is entered and when googleLogin starts.
	 */
	public static boolean googleBindFlag = false;
	/**
	 * Loading dialog created by bindGoogleUser and shared by all bind paths. Each path checks it
	 * for null and isShowing before dismissing it, so several branches can close it without
	 * failing.
	 */
	public static Dialog googleBindWaitingDialog = null;

	/**
	 * Account name picked under request code 4000. It is kept so that later results for request
	 * codes 4001 and 4002 can rerun GetNameInForeground with the same email.
	 */
	private static String googleBindEmail = "";
	
	/**
	 * Starts the Google Play billing helper when Google Play services are usable.
	 */
	public static void initGooglePlay(final Activity activity, String appId, String appKey, String channel, boolean isDebug, boolean isTest) {
		// SERVICE_VERSION_UPDATE_REQUIRED is accepted along with SUCCESS, so billing still starts
		// when Play services are present but out of date.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		XinydUtils.logE("connnection result is " + status);

		if (status == ConnectionResult.SUCCESS || 
				(status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)) {
			final GoogleBillingPayHelper helper = new GoogleBillingPayHelper(activity, appId, appKey, isTest, isDebug);
			// executeOnExecutor exists only from Honeycomb on, so older devices use execute()
			// posted to the UI thread. Newer ones run the task on a new cached thread pool instead
			// of the shared default executor.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						helper.execute();
					}
				});
			} else {
				helper.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	}

	/**
	 * Checks whether Google Play services are usable, showing a message if not.
	 */
	public static boolean checkGoogleService(Context context) {
		// Passes showMessage as true, so a failed check shows the "setupFailed" toast.
		return checkGoogleService(context, true);
	}

	/**
	 * Checks whether Google Play services are usable.
	 */
	public static boolean checkGoogleService(Context context, boolean showMessage) {
		// Uses the same acceptance rule as initGooglePlay: SUCCESS or an update-required status
		// counts as usable.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		if (status == ConnectionResult.SUCCESS || 
				(status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)) {
			return true;
		} else {
			if (showMessage) {
				XinydToastUtil.showMessage(context, XinydUtils.getWords("setupFailed"));
			}
			return false;
		}
	}

	/**
	 * Binds a Google account to the current user.
	 */
	public static void bindGoogleUser(final Xinyd.TpBindListener listener) {
		// NewFBFunction's logout runs before any Google bind starts.
		NewFBFunction.getInstance(Constant.activity).logout();
		googleBindWaitingDialog = XinydUtils.createLoadingDialog(Constant.activity,
				XinydUtils.getWords("loading"));
		// The flag and listener are stored statically because onGoogleBindResult receives only
		// activity-result arguments and reads the listener from Constant.googleBindListener.
		googleBindFlag = true;
		Constant.googleBindListener = listener;
		// When Play services are not usable, a GoogleLoginHelper runs in "bind" mode on the UI
		// thread. When they are usable, the system account picker opens instead.
		if (!checkGoogleService(Constant.activity, false)) {
			XinydUtils.logE("google service non-existent");
			Constant.activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					NewFBFunction.getInstance(Constant.activity).logout();

					XinydUtils.logE("start get new instance and google bind");
					
					GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(Constant.activity, "bind", new GoogleLoginHelper.GoogleLoginListener() {
						
						@Override
						public void onFailed(int code, String msg, Exception e) {
							// Failures that carry an exception go to onException. All other
							// failures go to onFailed with empty extras.
							if (e != null) {
								if (listener != null) {
									listener.onException(code, e);
								}
							} else {
								if (listener != null) {
									listener.onFailed(code, msg, "");
								}
							}
						}
						
						@Override
						public void onComplete(XinydResponse response, XinydUser user) {
							// A successful response forwards its extras. An unsuccessful one
							// forwards the short error code, the message and the extras.
							if (response.isSuccess()) {
								if (listener != null) {
									listener.onComplete(response.getExtras());
								}
							} else {
								if (listener != null) {
									listener.onFailed(response.getShortErrorCode(),
											response.getMsg(),
											response.getExtras());
								}
							}
						}
					});
					if (helper != null) {
						XinydUtils.logE("helper is not null");
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							helper.execute();
						} else {
							helper.executeOnExecutor(Executors.newCachedThreadPool());
						}
					}
				}
			});
		} else {
			// The picker's result comes back through the activity to onGoogleBindResult with
			// request code 4000.
			pickUserAccount();
		}
	}

	/**
	 * JSON summary of the most recent bind, built by googleBind or getGoogleBindInfo and handed to
	 * the listener on success. For id "12" and name "Ann" it holds tp_user_id "12", tp_code
	 * "google" and tp_nickname "Ann". Each new bind overwrites it.
	 */
	private static String bindInfo = "";
	/**
	 * bind process
	 * get user tp info:
	 * 		error_code == 0: upload user tp info and bind it
	 * 		otherwise: report the error
	 */
	public static void googleBind(final String dataJSONString, final String email, final Xinyd.TpBindListener listener) {
		// Both server requests do network I/O, so they run on a new thread. Every listener
		// callback below is therefore invoked off the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Requires a logged-in user with a non-empty id. Without one, the method reports
				// -3001 with a NullPointerException and sends no request.
				if (Constant.CURRENT_USER != null &&
						!TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())) {
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("uid", Constant.CURRENT_USER.getUserId());
					dataMap.put("tp_code", "google");
					dataMap.put("tp_app_id", "");

					String responseString = "";
					try {
						// get_user_tp_info acts only as a gate here. Only its error_code and
						// error_msg are read, and any non-zero code stops the bind before
						// tp_user_bind is sent.
						responseString = XinydUtils.makeRequest(Constant.platformURL,
								dataMap, XinydMid.mid("get_user_tp_info"));
						JSONObject responseJson = new JSONObject(responseString);
						// A response without error_code defaults to -1, so it is treated as a
						// failure.
						int errorCode = responseJson.optInt("error_code", -1);
						String errorMsg = "";
						if (errorCode == 0) {
                            // dataJSONString must be a JSON object; its id, name and gender keys
                            // become "" when missing. Text that does not parse throws and ends in
                            // the -401 catch branch.
                            JSONObject dataJSON = new JSONObject(dataJSONString);
                            final String tp_user_id = dataJSON.optString("id");
                            String name = dataJSON.optString("name");
                            String gender = dataJSON.optString("gender");

                            // tp_data combines the profile's name and gender with the email passed
                            // in separately.
                            JSONObject dataJSONObject = new JSONObject();
                            dataJSONObject.put("name", name);
                            dataJSONObject.put("email", email);
                            dataJSONObject.put("gender", gender);

                            JSONObject bindInfoJSONObject = new JSONObject();
                            bindInfoJSONObject.put("tp_user_id", tp_user_id);
                            bindInfoJSONObject.put("tp_code", "google");
                            bindInfoJSONObject.put("tp_nickname", name);
                            bindInfo = bindInfoJSONObject.toString();
                            XinydUtils.logE("fb bindInfoJSON: " + bindInfo);

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("uid", Constant.CURRENT_USER.getUserId());
                            map.put("tp_code", "google");
                            // access_token and tp_app_id are sent as empty strings; the user is
                            // identified by uid and tp_user_id.
                            map.put("access_token", "");
                            map.put("tp_data", dataJSONObject.toString());
                            map.put("tp_user_id", tp_user_id);
                            map.put("tp_app_id", "");

                            String response = XinydUtils.makeRequest(Constant.platformURL, map,
                                    XinydMid.mid("tp_user_bind"));

                            JSONObject jsonObject = new JSONObject(response);
                            errorCode = jsonObject.optInt("error_code", -1);
                            // On success, the in-memory user is updated first, then its stored
                            // Google record is copied into the database row for the same uid.
                            if (errorCode == 0) {
                                // add tp_user to user info in Google
                                Constant.CURRENT_USER.addTpUser(XinydUser.XinydUserType.TYPE_GOOGLE, tp_user_id, dataJSONObject.toString());
                                UserDBManager.updateUserTpAccount(Constant.activity,
                                        Constant.CURRENT_USER.getUserId(),
                                        String.valueOf(XinydUser.XinydUserType.TYPE_GOOGLE),
                                        Constant.CURRENT_USER.getTpUser(XinydUser.XinydUserType.TYPE_GOOGLE));

                                // The database user type becomes 2 only when gameID is 109 or mode
                                // is "normal". Otherwise the type stays as it was.
                                if (Constant.gameID == 109 || Constant.mode.equals("normal")) {
                                    XinydUtils.logE("bind success: update user table");
                                    UserDBManager.updateUserType(Constant.activity,
                                            Constant.CURRENT_USER.getUserId(),
                                            2);
                                }

								// The dialog is dismissed before the listener runs in every branch
								// of this method.
								if (googleBindWaitingDialog != null && googleBindWaitingDialog.isShowing()) {
									googleBindWaitingDialog.dismiss();
								}

								if (listener != null) {
								    listener.onComplete(bindInfo);
                                }
                            } else {
                                errorMsg = jsonObject.optString("error_msg",
                                        XinydUtils.getWords("exception"));
								if (googleBindWaitingDialog != null && googleBindWaitingDialog.isShowing()) {
									googleBindWaitingDialog.dismiss();
								}
                                if (listener != null) {
                                    // A failed bind passes the server's player_info (or "") as
                                    // extras, so the caller can see the player that already holds
                                    // this Google account.
                                    listener.onFailed(errorCode, errorMsg, jsonObject.optString("player_info", ""));
                                }
                            }
						} else {
							errorMsg = responseJson.optString("error_msg", XinydUtils.getWords("exception"));
							if (googleBindWaitingDialog != null && googleBindWaitingDialog.isShowing()) {
								googleBindWaitingDialog.dismiss();
							}
							if (listener != null) {
								listener.onFailed(errorCode, errorMsg, "");
							}
						}
					} catch (Exception e) {
						if (googleBindWaitingDialog != null && googleBindWaitingDialog.isShowing()) {
							googleBindWaitingDialog.dismiss();
						}
						if (listener != null) {
							// Any exception, including a network error or malformed JSON in either
							// response, is reported as -401.
							listener.onException(-401, e);
						}
						e.printStackTrace();
					}
				} else {
					if (googleBindWaitingDialog != null && googleBindWaitingDialog.isShowing()) {
						googleBindWaitingDialog.dismiss();
					}
					if (listener != null) {
						listener.onException(-3001, new NullPointerException("no user to bind"));
					}
				}
			}
		}).start();
	}

	/**
	 * Handles the activity result of the Google bind flow.
	 */
	public static void onGoogleBindResult(final int requestCode,
			final int resultCode, Intent data) {
		// Cleared on entry, so any request code not handled below leaves the flag false.
		googleBindFlag = false;
		XinydUtils.logE("onGoogleBindReuslt, requestCode:" + requestCode
				+ ", resultCode:" + resultCode);

		// 4000 is the request code pickUserAccount uses for the account picker.
		if (requestCode == 4000) {
			if (resultCode == Activity.RESULT_OK) {
				// Saves the chosen account name for the 4001 and 4002 branches, which do not read
				// it from their own Intent.
				googleBindEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				XinydDebug.log("XinydGoogleUtils", "\u83b7\u53d6\u5230\u8d26\u6237\uff0c\u51c6\u5907\u5411\u8c37\u6b4c\u53d1\u8d77\u8bf7\u6c42", 5);
				// Set again because the bind continues in GetNameInForeground after this result.
				googleBindFlag = true;
				// GetNameInForeground receives the stored bind listener, the picked email and the
				// profile OAuth scope string.
				GetNameInForeground getNameInForeground = new GetNameInForeground(
						Constant.activity, Constant.googleBindListener, googleBindEmail,
						"oauth2:https://www.googleapis.com/auth/userinfo.profile");
				getNameInForeground.execute();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				XinydDebug.log("XinydGoogleUtils", "onActivityResult:RESULT_CANCELED", 5);
				if (googleBindWaitingDialog != null && googleBindWaitingDialog.isShowing()) {
					googleBindWaitingDialog.dismiss();
				}

				if (Constant.googleBindListener != null) {
					Constant.googleBindListener.onException(-3001, new NullPointerException("user canceled"));
				}
			}
		} else if (requestCode == 4001
				|| requestCode == 4002) {
				// A RESULT_OK with no Intent reports -401 and returns before anything else runs.
				if (resultCode == Activity.RESULT_OK && data == null) {
					if (googleBindWaitingDialog != null && googleBindWaitingDialog.isShowing()) {
						googleBindWaitingDialog.dismiss();
					}

					if (Constant.googleBindListener != null) {
						Constant.googleBindListener.onException(-401, new NullPointerException("google bind data is null"));
					}
					return;
				}
				
				// These results reuse googleBindEmail from an earlier 4000 result. If that result
				// never arrived, the email is whatever was stored last, initially "".
				if (resultCode == Activity.RESULT_OK) {
					// The dialog may already have been dismissed by an earlier branch, so it is
					// shown again on the UI thread. Exceptions from show() are ignored.
					Constant.activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								if (googleBindWaitingDialog != null && !googleBindWaitingDialog.isShowing()) {
									googleBindWaitingDialog.show();
								}
							} catch (Exception e) {
							}
						}
					});
					GetNameInForeground getNameInForeground = new GetNameInForeground(
							Constant.activity, Constant.googleBindListener, googleBindEmail,
							"oauth2:https://www.googleapis.com/auth/userinfo.profile");
					getNameInForeground.execute();
				} else if (resultCode == Activity.RESULT_CANCELED) {
					if (googleBindWaitingDialog != null && googleBindWaitingDialog.isShowing()) {
						googleBindWaitingDialog.dismiss();
					}

					if (Constant.googleBindListener != null) {
						Constant.googleBindListener.onException(-3001, new NullPointerException("user canceled"));
					}
				} else {
					if (googleBindWaitingDialog != null && googleBindWaitingDialog.isShowing()) {
						googleBindWaitingDialog.dismiss();
					}

					if (Constant.googleBindListener != null) {
						Constant.googleBindListener.onException(-233, new NullPointerException("Unknown error"));
					}
				}
		}
	}

	public static void bindGooglePlayGamesUser(Xinyd.TpBindListener listener) {
	}

	public static void pickUserAccount() {
		// Only "com.google" accounts are offered. No account is preselected, and
		// alwaysPromptForAccount is false.
		String[] accountTypes = new String[] { "com.google" };

		Intent intent;
		// From Android O on, the framework AccountManager intent is used; older versions use the
		// Play services AccountPicker with the same arguments.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent = AccountManager.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
		} else {
			intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
		}

		Activity ac = Constant.activity;

		// Needs Constant.activity to be set; the result returns to that activity's
		// onActivityResult with code 4000.
		ac.startActivityForResult(intent, 4000);
	}

	public static boolean isThereAnyLoginUser() {
		// True only for a non-null current user with a non-empty id, the same test googleBind
		// applies before binding.
		if (Constant.CURRENT_USER == null ||
				TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())) {
			return false;
		} else {
			return true;
		}
	}

	public static void googleLoginByBrowser(Activity activity) {
		if (activity == null) {
			return;
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// "login/goo" is appended directly to platformURL, so platformURL must already end with a
		// separator. return_url is the package name followed by "://", which lets the browser
		// redirect back into the app.
		String url = Constant.platformURL
				+ "login/goo" + "?game_id=" + Constant.gameID
				+ "&device_id=" + Constant.deviceID
				+ "&return_url=" + Constant.packageName
				+ "://";
		XinydUtils.logE("google login url:" + url);
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
	}

	/**
	 * Handles the browser redirect from googleLoginByBrowser. The id and name query parameters of
	 * the Intent's data URI become the third-party identity for a tp_user_login request.
	 */
	public static void getGoogleLoginInfo(Intent data, final GoogleLoginHelper.GoogleLoginListener listener) {
		XinydUtils.logE("get google login information from browser");
		// The dialog is created before the input checks but shown only after they pass, so an
		// early return leaves it unshown.
		final Dialog waitingDialog = XinydUtils.createLoadingDialog(Constant.activity,
				XinydUtils.getWords("loading"));
		if (Constant.activity == null || data == null ||
				data.getData() == null || listener == null) {
            // Early failures go to the login listener cached by googleLogin when cacheListener is
            // true, not to the listener argument. A network-error toast is also shown.
            if (Constant.mXydLoginListener != null) {
                Constant.mXydLoginListener.onFail(-101, "execute_failed");
            }
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("networkError"));
			return;
		}

		Constant.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog is suppressed in "anonymous_only" mode.
				if (waitingDialog != null && !waitingDialog.isShowing() &&
						!Constant.mode.equals("anonymous_only")) {
					waitingDialog.show();
				}
			}
		});

		final String id = data.getData().getQueryParameter("id");
		final String name = data.getData().getQueryParameter("name");
		SDKLog.writeLogTOFile("get google login information from browser, id: " + id + ", name: " + name, 0);

		// Requires Constant.CURRENT_USER to be non-null, since its session is cleared before the
		// new login.
		Constant.CURRENT_USER.getSession().clearSession();
		try {
			final JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("tp_user_id", id);
			dataJsonObject.put("name", name);

			// The same params map is later passed to getLoginSession, so the session is derived
			// from exactly the values sent in the request.
			final Map<String, String> params = new HashMap<String, String>();
			params.put("tp_code", "google");
			params.put("tp_data", dataJsonObject.toString());
			params.put("tp_user_id", id);
			params.put("game_id", String.valueOf(Constant.gameID));
			new Thread() {
				public void run() {
					String res = "";
					try {
						res = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid
								.mid("tp_user_login"));
						JSONObject jsonObj = new JSONObject(res);
						if (jsonObj.optInt("error_code", -1) == 0) {
							SDKLog.writeLogTOFile("get google login information from browser success, result: " + res, 0);
							final String uid = jsonObj.optString("uid");

							// fall back to the server nickname when the browser gave no name
							if (TextUtils.isEmpty(dataJsonObject.optString("name")) &&
									!TextUtils.isEmpty(jsonObj.optString("nickname"))) {
								dataJsonObject.remove("name");
								dataJsonObject.put("name", jsonObj.optString("nickname"));
							}

							XinydUser user = new XinydUser();
							user.setUserId(uid);
							// Session derivation reuses the request params and the tp_user_login
							// mid.
							user.setSession(XinydUtils.getLoginSession(params, XinydMid.mid("tp_user_login"), 0));
							user.setUserType(XinydUser.XinydUserType.TYPE_GOOGLE);
							user.addTpUser(XinydUser.XinydUserType.TYPE_GOOGLE, id, dataJsonObject.toString());
							// Last login time is stored in seconds; for example, 1700000000123 ms
							// becomes 1700000000.
							user.setLastLoginTime(System.currentTimeMillis() / 1000);
							
							// The new user replaces Constant.CURRENT_USER and is written to the
							// database before the listener hears of success.
							Constant.CURRENT_USER = user;

							UserDBManager.insertUser(Constant.activity, user);

							// The shift binds tighter than |, so the code is mid << 16 with the
							// low bits zero. For a mid of 5 the code is 327680.
							XinydResponse response = new XinydResponse(0 | XinydMid.mid("tp_user_login") << 16,
									XinydUtils.getWords("success"), null);
							listener.onComplete(response, user);

							// Tracking runs after the listener. is_reg equal to 1 counts as a
							// registration; any other value, including a missing one, counts as a
							// login.
							if (jsonObj.optInt("is_reg", -1) == 1) {
								XinydTracking.registerTracking(user);
							} else {
								XinydTracking.loginTracking(user);
							}
						} else {
							SDKLog.writeLogTOFile("get google login information from browser failed, result: " + res, 0);
							listener.onFailed(jsonObj.optInt("error_code", -1),
									jsonObj.optString("error_msg", XinydUtils.getWords("exception")),
									null);
						}
					} catch (Exception e) {
						SDKLog.writeLogTOFile("get google login information from browser failed json exception", 0);
						// Network and parse failures are reported as -401 with the exception
						// attached.
						listener.onFailed(-401, XinydUtils.getWords("exception"), e);

						e.printStackTrace();
					}
					
					// Reached after every outcome inside the thread, so the dialog is closed
					// whether the login succeeded or failed.
					if (waitingDialog != null && waitingDialog.isShowing()) {
						waitingDialog.dismiss();
					}
				};
			}.start();
		} catch (JSONException e) {
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			listener.onFailed(-401, "", e);
			e.printStackTrace();
		}
	}

	/**
	 * Handles the browser redirect for a bind. It reads id and name from the Intent's data URI,
	 * then runs the same two requests as googleBind: the get_user_tp_info gate, then tp_user_bind.
	 */
	public static void getGoogleBindInfo(Intent data, final GoogleLoginHelper.GoogleLoginListener listener) {
		XinydUtils.logE("get google bind information from browser");
		// Without a logged-in user, the method reports -101 through onFailed and closes the shared
		// bind dialog.
		if (Constant.CURRENT_USER == null || TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())) {
			XinydUtils.logE("google bind failed: no login user");
			if (listener != null) {
				listener.onFailed(-101, "no login user", null);
			}

			if (googleBindWaitingDialog != null && googleBindWaitingDialog.isShowing()) {
				googleBindWaitingDialog.dismiss();
			}
			return;
		}

		final String id = data.getData().getQueryParameter("id");
		final String name = data.getData().getQueryParameter("name");

		// A failure here is only printed, and bindInfo then keeps its earlier value.
		try {
			JSONObject bindInfoJSONObject = new JSONObject();
			bindInfoJSONObject.put("tp_user_id", id);
			bindInfoJSONObject.put("tp_code", "google");
			bindInfoJSONObject.put("tp_nickname", name);
			bindInfo = bindInfoJSONObject.toString();
			XinydUtils.logE("fb bindInfoJSON: " + bindInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SDKLog.writeLogTOFile("get google bind information from browser, id: " + id + ", name: " + name, 0);

		new Thread() {
			public void run() {
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("uid", Constant.CURRENT_USER.getUserId());
				dataMap.put("tp_code", "google");
				dataMap.put("tp_app_id", "");

				String responseString = "";
				try {
					responseString = XinydUtils.makeRequest(Constant.platformURL,
							dataMap, XinydMid.mid("get_user_tp_info"));
					JSONObject responseJson = new JSONObject(responseString);
					int errorCode = responseJson.optInt("error_code", -1);
					String errorMsg = responseJson.optString("error_msg", XinydUtils.getWords("exception"));
					if (errorCode == 0) {
						SDKLog.writeLogTOFile("get google get_user_tp_info information from browser success, result: " + responseString, 0);
						// The browser route supplies no email or gender, so both are sent as empty
						// strings.
						JSONObject dataJsonObject = new JSONObject();
						dataJsonObject.put("name", name);
						dataJsonObject.put("email", "");
						dataJsonObject.put("gender", "");

						Map<String, String> map = new HashMap<String, String>();
						map.put("uid", Constant.CURRENT_USER.getUserId());
						map.put("tp_code", "google");
						map.put("access_token", "");
						map.put("tp_data", dataJsonObject.toString());
						map.put("tp_user_id", id);
						map.put("tp_app_id", "");

						String response = XinydUtils.makeRequest(Constant.platformURL, map,
								XinydMid.mid("tp_user_bind"));

						JSONObject jsonObject = new JSONObject(response);
						errorCode = jsonObject.optInt("error_code", -1);
						if (errorCode == 0) {
							SDKLog.writeLogTOFile("get google tp_user_bind information from browser success, result: " + response, 0);
							// add tp_user to user info in Google
							Constant.CURRENT_USER.addTpUser(XinydUser.XinydUserType.TYPE_GOOGLE, id, dataJsonObject.toString());
							UserDBManager.updateUserTpAccount(Constant.activity,
									Constant.CURRENT_USER.getUserId(),
									String.valueOf(XinydUser.XinydUserType.TYPE_GOOGLE),
									Constant.CURRENT_USER.getTpUser(XinydUser.XinydUserType.TYPE_GOOGLE));

							// Same user-type rule as googleBind: type 2 only for gameID 109 or
							// "normal" mode.
							if (Constant.gameID == 109 || Constant.mode.equals("normal")) {
								XinydUtils.logE("bind success: update user table");
								UserDBManager.updateUserType(Constant.activity,
										Constant.CURRENT_USER.getUserId(),
										2);
							}

							if (listener != null) {
								// Success goes through onComplete with code mid << 16, the message
								// "bind success" and bindInfo as extras. The user argument is
								// null.
								listener.onComplete(new XinydResponse(0 | XinydMid.mid("tp_user_bind") << 16, "bind success", bindInfo), null);
							}
						} else {
							SDKLog.writeLogTOFile("get google tp_user_bind information from browser failed, result: " + response, 0);
							if (listener != null) {
								// If the failure response carries player_info, it is reported
								// through onComplete rather than onFailed. The code also has bit
								// 12 set, so callers must test that bit to tell it apart from
								// success.
								if (TextUtils.isEmpty(jsonObject.optString("player_info", ""))) {
									listener.onFailed(jsonObject.optInt("error_code", -1),
											jsonObject.optString("error_msg", XinydUtils.getWords("exception")),
											null);
								} else {
									// 1 << 12 adds 4096. For a mid of 7 the code is 458752 + 4096
									// = 462848.
									listener.onComplete(new XinydResponse(0 | 1 << 12 | XinydMid.mid("tp_user_bind") << 16, "bind failed", jsonObject.optString("player_info", "")), null);
								}
							}
						}
					} else {
						SDKLog.writeLogTOFile("get google get_user_tp_info information from browser success, result: " + responseString, 0);
						if (listener != null) {
							listener.onFailed(errorCode, errorMsg, null);
						}
					}
				} catch (Exception e) {
					if (listener != null) {
						// Any exception, including a missing CURRENT_USER inside the thread or
						// malformed JSON, is reported as -233 with the exception.
						listener.onFailed(-233, "", e);
					}
					e.printStackTrace();
				}

				// The shared bind dialog is closed after every branch of the thread.
				if (googleBindWaitingDialog != null && googleBindWaitingDialog.isShowing()) {
					googleBindWaitingDialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * Looks up whether a player already exists for the Google id in the redirect Intent. A server
	 * id must be set first; otherwise the method reports -101 and returns before creating a
	 * dialog.
	 */
	public static void getGoogleCheckInfo(Intent data, final GoogleLoginHelper.GoogleLoginListener listener) {
		if (TextUtils.isEmpty(Constant.serverID)) {
			XinydUtils.logE("google check info failed: server_id is null");
			if (listener != null) {
				listener.onFailed(-101, "server_id is null", null);
			}
			return;
		}

		final Dialog waitingDialog = XinydUtils.createLoadingDialog(Constant.activity,
				XinydUtils.getWords("loading"));
		Constant.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (waitingDialog != null && !waitingDialog.isShowing() &&
						!Constant.mode.equals("anonymous_only")) {
					waitingDialog.show();
				}
			}
		});

		// data and its URI must be non-null; unlike getGoogleLoginInfo, this method does not check
		// them.
		final String id = data.getData().getQueryParameter("id");
		final String name = data.getData().getQueryParameter("name");
		SDKLog.writeLogTOFile("get google check info information from browser, id: " + id + ", name: " + name, 0);
		new Thread() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("tp_code", "google");
				// "-1" in serverID means no server_id parameter is sent, so the lookup is not
				// restricted to one server.
				if (!Constant.serverID.equals("-1")) {
					map.put("server_id", Constant.serverID);
				}
				map.put("tp_user_id", id);

				try {
					String response = XinydUtils.makeRequest(Constant.platformURL, map,
							XinydMid.mid("get_player_info_by_tp_user_id"), false);

					JSONObject jsonObject = new JSONObject(response);
					int errorCode = jsonObject.optInt("error_code", -1);
					if (errorCode == 0) {//exist
						SDKLog.writeLogTOFile("get google get_player_info_by_tp_user_id information from browser success, result: " + response, 0);
						// The id and name are kept in Constant only when a player exists.
						// googleLoginByCache reads them later.
						Constant.googleID = id;
						Constant.googleName = name;
						String playerInfo = jsonObject.optString("player_info", "");
						if (listener != null) {
							// Code 0 with player_info as extras signals that a player was found.
							// The user argument is null.
							XinydResponse xydResponse = new XinydResponse(0, "", playerInfo);
							listener.onComplete(xydResponse, null);
						}
					} else {
						SDKLog.writeLogTOFile("get google get_player_info_by_tp_user_id information from browser failed, result: " + response, 0);
						String errorMsg = jsonObject.optString("error_msg", "");
						XinydUtils.logE("google check info failed: error_code != 0");
						if (listener != null) {
							listener.onFailed(errorCode, errorMsg, null);
						}
					}
				} catch (Exception e) {
					SDKLog.writeLogTOFile("get google get_player_info_by_tp_user_id information from browser failed: exception", 0);
					e.printStackTrace();
					if (listener != null) {
						listener.onFailed(-401, "", e);
					}
				}

				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * Performs the same tp_user_login as getGoogleLoginInfo, but with the Google id and name
	 * cached by getGoogleCheckInfo, so that call must succeed first. No dialog is shown, and
	 * listener must be non-null because it is called without a check.
	 */
	public static void googleLoginByCache(final GoogleLoginHelper.GoogleLoginListener listener) {
		// Requires a non-null CURRENT_USER, whose session is cleared before logging in.
		Constant.CURRENT_USER.getSession().clearSession();
		try {
			final JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("tp_user_id", Constant.googleID);
			dataJsonObject.put("name", Constant.googleName);

			final Map<String, String> params = new HashMap<String, String>();
			params.put("tp_code", "google");
			params.put("tp_data", dataJsonObject.toString());
			params.put("tp_user_id", Constant.googleID);
			params.put("game_id", String.valueOf(Constant.gameID));
			new Thread() {
				public void run() {
					String res = "";
					try {
						res = XinydUtils.makeRequest(Constant.platformURL, params,
								XinydMid.mid("tp_user_login"));
						JSONObject jsonObj = new JSONObject(res);
						if (jsonObj.optInt("error_code", -1) == 0) {
							SDKLog.writeLogTOFile("googleLoginByCache tp_user_login from cache success, result: " + res, 0);
							final String uid = jsonObj.optString("uid");

							// fall back to the server nickname when no cached name exists
							if (TextUtils.isEmpty(dataJsonObject.optString("name")) &&
									!TextUtils.isEmpty(jsonObj.optString("nickname"))) {
								dataJsonObject.remove("name");
								dataJsonObject.put("name", jsonObj.optString("nickname"));
							}

							XinydUser user = new XinydUser();
							user.setUserId(uid);
							user.setSession(XinydUtils.getLoginSession(params,
									XinydMid.mid("tp_user_login"), 0));
							user.setUserType(XinydUser.XinydUserType.TYPE_GOOGLE);
							user.addTpUser(XinydUser.XinydUserType.TYPE_GOOGLE, Constant.googleID, dataJsonObject.toString());
							user.setLastLoginTime(System.currentTimeMillis() / 1000);

							// The fresh user replaces CURRENT_USER and is inserted into the
							// database before the listener runs.
							Constant.CURRENT_USER = user;

							UserDBManager.insertUser(Constant.activity, user);

							XinydResponse response = new XinydResponse(0 | XinydMid.mid("tp_user_login") << 16,
									XinydUtils.getWords("success"), null);
							listener.onComplete(response, user);

							// Tracking follows the listener, and only is_reg equal to 1 counts as
							// a registration.
							if (jsonObj.optInt("is_reg", -1) == 1) {
								XinydTracking.registerTracking(user);
							} else {
								XinydTracking.loginTracking(user);
							}
						} else {
							SDKLog.writeLogTOFile("googleLoginByCache tp_user_login from cache failed, result: " + res, 0);
							listener.onFailed(jsonObj.optInt("error_code", -1),
									jsonObj.optString("error_msg", XinydUtils.getWords("exception")),
									null);
						}
					} catch (Exception e) {
						SDKLog.writeLogTOFile("googleLoginByCache tp_user_login from cache failed, json exception", 0);
						listener.onFailed(-401, XinydUtils.getWords("exception"), e);
						e.printStackTrace();
					}
				}
			}.start();
		} catch (final JSONException e) {
			listener.onFailed(-401, "", e);
			e.printStackTrace();
		}
	}

	/**
	 * Starts a Google login through GoogleLoginHelper in "login" mode and adapts its callbacks to
	 * the XydLoginListener interface. listener must be non-null, since every callback uses it
	 * without a check.
	 */
	public static void googleLogin(boolean cacheListener, final Xinyd.XydLoginListener listener) {
		// Cleared so that any shared Google result handling treats what follows as a login, not a
		// bind.
		googleBindFlag = false;

		// When asked, the listener is stored in Constant.mXydLoginListener, which
		// getGoogleLoginInfo uses to report early failures on the browser route.
		if (cacheListener) {
			Constant.mXydLoginListener = listener;
		}
		Constant.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// NewFBFunction's logout runs on the UI thread before the helper is created, as in
				// bindGoogleUser.
				NewFBFunction.getInstance(Constant.activity).logout();

				XinydUtils.logE("start get new instance and google login");
				GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(Constant.activity, "login", new GoogleLoginHelper.GoogleLoginListener() {
					@Override
					public void onFailed(int code, String msg, Exception e) {
						// Exceptions are wrapped in XinydLoginException carrying the original
						// message, or "" when it has none. Plain failures go to onFail with the
						// code and message.
						if (e != null) {
							listener.onException(new XinydLoginException(
									TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage()));
						} else {
							listener.onFail(code, msg);
						}
					}

					@Override
					public void onComplete(XinydResponse response, XinydUser user) {
						listener.onComplete(response, user);
					}
				});

				if (helper != null) {
					XinydUtils.logE("helper is not null");
					// Uses the same version split as initGooglePlay: execute() before Honeycomb,
					// otherwise a new cached thread pool.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						helper.execute();
					} else {
						helper.executeOnExecutor(Executors.newCachedThreadPool());
					}
				}
			}
		});
	}
}
