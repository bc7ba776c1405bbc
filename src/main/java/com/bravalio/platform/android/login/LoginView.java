/*
 * Runs a multi-screen login flow whose screens are built entirely in code and shown as separate
 * windows through the activity's WindowManager. login() checks the phone-state permission, loads
 * two counters from local files, then either logs in the first stored account again by its type or
 * shows the phone-number screen. Each screen is built once by createView and cached in a field.
 * getView refreshes the parts that depend on shared state on later visits, and jumpTo swaps one
 * window for another. Login callbacks post their UI work with runOnUiThread. A finished login
 * shows a banner whose hide handler reports to Constant.mXydLoginListener, so login() must run
 * before any other screen method, because it sets windowManager.
 */
package com.bravalio.platform.android.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.Xinyd.OnRequestPermissionListener;
import com.bravalio.platform.android.Xinyd.XydLoginListener;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.mobile.MobileFunction;
import com.bravalio.platform.android.mobile.MobileFunction.MobileBindListener;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydFileUtils;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;
import com.bravalio.platform.android.weibo.WeiboFunction;
import com.bravalio.platform.android.weibo.WeiboFunction.WBLoginListener;
import com.bravalio.platform.android.weibo.WeiboFunction.WBRequestListener;
import com.bravalio.platform.android.weixin.WeixinFunction;
import com.bravalio.platform.android.weixin.WeixinFunction.WXLoginListener;
import com.bravalio.platform.android.weixin.WeixinFunction.WXRequestListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state that every screen shares: the cached root views, the widget fields that getView
 * and the handlers update, the phone number last typed, the user shown on the banner, and two
 * counters mirrored in files. One instance drives one login session; the screens talk to each
 * other only through these fields and through jumpTo.
 */
public class LoginView {
	private static final String TAG = "LoginView";
	/**
	 * Shown in a toast when a request throws or its JSON can't be read. Server failures show the
	 * server's own message instead.
	 */
	private static final String EXCEPTION_MESSAGE = "网络连接出错，请重试";
	/**
	 * Text for the loading dialog. Several calls pass the same literal directly instead of this
	 * constant.
	 */
	private static final String LOADING_MESSAGE = "login...";
	/**
	 * Scale factor applied to every design size before dp2px, so changing it resizes the whole UI
	 * at once.
	 */
	private static final float ZOOM_RATE=0.7619048f;
	/**
	 * Multiplies a design size by ZOOM_RATE. For example, zoom(60) is about 45.71 and zoom(80) is
	 * about 60.95; dp2px then turns that dp value into pixels for the current display.
	 */
	public float zoom(float size){
		return size*ZOOM_RATE;
	}
	/**
	 * Names the seven screens. getView and createView switch on these values, and two fields store
	 * one of them to decide where a back button leads.
	 */
	public enum LoginState{
		USER_AGREEMENT,
	    FIRST_LOGIN,
	    BIND_PHONE_NUMBER,
	    QUICK_LOGIN_PROMPT,
	    CHOOSE_ACCOUNT,
	    VERIFICATION_CODE,
	    LOGIN_SUCCESS;
	}
	/**
	 * Activity passed to the constructor. Every widget, asset read, system service and UI-thread
	 * post goes through it.
	 */
	private Activity activity;
	/**
	 * Phone number typed on the first-login or bind screen. It is checked for exactly 11
	 * characters before a code is requested, and the verification screen, its resend link and the
	 * mobile login or bind call all read it. getView copies it back into both phone fields and
	 * clears it whenever the banner is requested.
	 */
	private String verificationCode_phoneNumber = "";
	//相关参数
	private XinydUser chooseAccount_user;

	/**
	 * This class never assigns the field except through this setter. The adapter built with the
	 * choose-account screen receives this LoginView, and that screen's login button reads the
	 * value, so the value must be set before the button is pressed.
	 */
	public void setChooseAccount_user(XinydUser chooseAccount_user) {
		this.chooseAccount_user = chooseAccount_user;
	}
	public XinydUser getChooseAccount_user() {
		return chooseAccount_user;
	}
	/**
	 * Controls whether the first-login screen shows its back button. The button is visible only
	 * when this is CHOOSE_ACCOUNT, which the add-account link sets; login() resets it to
	 * FIRST_LOGIN.
	 */
	private LoginState firstLogin_cancleButton_state;
	/**
	 * Screen that the verification back button returns to. Whichever screen requested the SMS code
	 * sets it, to FIRST_LOGIN or BIND_PHONE_NUMBER, before jumping.
	 */
	private LoginState verificationCode_cancelButton_state;
	/**
	 * True once the sixth box holds a digit. The delete key on that box uses it to clear the box
	 * on the first press and to step back to the fifth box on the next press; getView resets it
	 * each time the verification screen is requested.
	 */
	private boolean verificationCode_State;
	/**
	 * Mirrors bind_type.txt: 0 after an anonymous login, 10 after a mobile login or a successful
	 * bind. Only the quick-login prompt reads it, to pick its text.
	 */
	private int bindType;
	/**
	 * User shown on the success banner. showLoginSuccess and a successful bind set it, and the
	 * switch-account button clears it. While it is non-null, the verification screen binds the
	 * number to this user instead of logging in by phone.
	 */
	private XinydUser loginSuccess_user;
	/**
	 * Icon for the banner, chosen by user type. Both the first build and the refresh in getView
	 * set it, so it lives in a field.
	 */
	private Drawable loginSuccess_accountImage;
	/**
	 * Message code for loginSuccessViewHideHandler. It has the same value as
	 * RESEND_VERIFICATION_START, but each code is only ever sent to its own handler.
	 */
	private static final int LOGIN_SUCCESS_VIEW_HIDEN = 0;
	/**
	 * START resets the countdown to 60 seconds, and DOING is the once-per-second tick that the
	 * handler reschedules.
	 */
	private static final int RESEND_VERIFICATION_START = 0;
	private static final int RESEND_VERIFICATION_DOING  = 1;
	/**
	 * Mirrors login_count.txt. It is incremented only after anonymous logins in login() and on the
	 * choose-account screen, and showLoginSuccess uses it to decide when to offer phone binding.
	 */
	private int loginCount;
	/**
	 * Height of the decor view, read once in login(). The keyboard listeners subtract the visible
	 * window frame from it to estimate the keyboard height.
	 */
	private int screenHeight;
	/**
	 * How far the current screen has been scrolled for the keyboard. The next animation starts
	 * from the difference against this value, so the content slides instead of jumping. getView
	 * resets it to 0 whenever it returns the first-login or bind screen.
	 */
	private int ajustPix;
	//相关控件
	private Handler resendVerificationHandler = new Handler(){
		// Seconds left in the countdown. It is only meaningful between a START message and the
		// tick that reaches 0.
		private int second;
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==RESEND_VERIFICATION_START){
				// Removes a countdown that is already running, so a second START leaves only one
				// chain of ticks.
				removeMessages(RESEND_VERIFICATION_DOING);
				verificationCode_resendText_1.setVisibility(View.GONE);
				// Makes the resend link unclickable while the countdown runs, so a new code can't
				// be requested during it.
				verificationCode_resendText_2.setClickable(false);
				second = 60;
				verificationCode_resendText_2.setTextColor(Color.rgb(181, 181, 181));
				verificationCode_resendText_2.setText(second+"s");
				sendEmptyMessageDelayed(RESEND_VERIFICATION_DOING, 1000);
			}else{
				// Starting from 60, the first tick shows 59s. The sixtieth tick, sixty seconds
				// after START, reaches 0 and restores the grey prefix and the blue clickable link.
				second--;
				if(second>0){
					verificationCode_resendText_2.setText(second+"s");
					sendEmptyMessageDelayed(RESEND_VERIFICATION_DOING, 1000);
				}else{
					verificationCode_resendText_1.setVisibility(View.VISIBLE);
					verificationCode_resendText_2.setTextColor(Color.rgb(32, 124, 223));
					verificationCode_resendText_2.setText("重新发送");
					verificationCode_resendText_2.setClickable(true);
				}
			}
		}
	};
	/**
	 * Hides the success banner and reports the finished login. The message is posted with a
	 * 5-second delay when no bind prompt appears, after the bind prompt's later button, or after a
	 * successful bind. It is posted at once when the banner is tapped, and the switch-account
	 * button cancels it.
	 */
	private Handler loginSuccessViewHideHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what==LOGIN_SUCCESS_VIEW_HIDEN){
				// Removes any other pending hide message, so a tap followed by the still-queued
				// delayed message can't remove the window a second time.
				loginSuccessViewHideHandler.removeMessages(LOGIN_SUCCESS_VIEW_HIDEN);
				windowManager.removeViewImmediate(loginSuccessView.getRootView());
				// Hands the banner's user to the shared login listener, with a response built from
				// code 0 and two nulls.
				Constant.mXydLoginListener.onComplete(new XinydResponse(0,null,null), loginSuccess_user);
			}
		};
	};
	/**
	 * Root views of each screen: null until createView builds them, then reused on every later
	 * visit.
	 */
	private View userAgreementView = null;
	private View firstLoginView = null;
	private View bindPhoneNumberView = null;
	private View quickLoginPromptView = null;
	private View chooseAccountView = null;
	private View verificationCodeView = null;
	private View loginSuccessView = null;
	/**
	 * Taken from the activity in login(). Every show, jumpTo and dismissal goes through it, so no
	 * screen can appear before login() has reached its permission callback.
	 */
	private WindowManager windowManager = null;
	/**
	 * Created together with the choose-account screen. getView calls refreshDB on it when that
	 * screen is requested again.
	 */
	private AccountAdapter chooseAccountAdapter = null;
	//LoginState.FIRST_LOGIN
	private EditText firstLogin_phoneNumberView = null;
	/**
	 * Kept in a field so getView can show or hide the button on each visit, according to
	 * firstLogin_cancleButton_state.
	 */
	private Button firstLogin_cancelButton = null;
	//VERIFICATION_CODE
	private TextView verificationCode_resendText_1;
	/**
	 * The clickable resend link, which the countdown handler turns into a seconds display.
	 * resendText_1 holds the prefix text that the handler hides during the countdown.
	 */
	private TextView verificationCode_resendText_2;
	/**
	 * The six single-digit boxes of the code, filled left to right. Their text watchers move the
	 * focus forward, and the sixth box submits the joined code.
	 */
	private EditText verificationCode_verificationCodeView_1;
	private EditText verificationCode_verificationCodeView_2;
	private EditText verificationCode_verificationCodeView_3;
	private EditText verificationCode_verificationCodeView_4;
	private EditText verificationCode_verificationCodeView_5;
	private EditText verificationCode_verificationCodeView_6;
	//LoginState.LOGIN_SUCCESS
	private TextView loginSuccess_accountView;
	//LoginState.BIND_PHONE_NUMBER
	private EditText bindPhoneNumber_phoneNumberView;
	//LoginState.QUICK_LOGIN_PROMPT
	private TextView quickLoginPrompt_promptText;
	/**
	 * Only stores the activity and hides a loading dialog. windowManager, screenHeight and both
	 * counters stay unset until login() runs.
	 */
	public LoginView(Activity activity) {
		this.activity = activity;
		XinydUtils.hideLoadingDialog();
	}

	/**
	 * Entry point for the flow. All the work happens in the permission callback: it sets up the
	 * window, loads the counters, then logs in the first stored user again by its type. Every
	 * failure path in it calls show(), so a failed silent login lands on the phone-number screen,
	 * and with no stored user it goes straight there. A refused permission finishes the activity.
	 */
	public void login() {
		//检查读取手机状态权限
		checkPermission(new OnRequestPermissionListener() {
			@Override
			public void onSuccess() {
				windowManager = activity.getWindowManager();
				firstLogin_cancleButton_state = LoginState.FIRST_LOGIN;
				// Asks for the window to resize when the soft keyboard opens, and for the keyboard
				// to stay hidden when a window first takes focus.
				activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
				// Read once here. The layout listeners in getView compare the visible frame
				// against this value on every pass.
				screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
				//登录页面计数器
				try {
					// A missing or non-numeric file falls into the catch, which resets both the
					// field and the file to "0", so the counter always starts from a number.
					String count_str = XinydFileUtils.readContentFromFile(XinydFileUtils.getLocalFile(null, "", "login_count.txt"));
					loginCount = Integer.parseInt(count_str);
				} catch (Exception e) {
					loginCount = 0;
					XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "login_count.txt"), "0");
				}
				//绑定方式
				try {
					// Same recovery as the counter above: an unreadable bind_type.txt becomes 0 in
					// memory and on disk.
					String type_str = XinydFileUtils.readContentFromFile(XinydFileUtils.getLocalFile(null, "", "bind_type.txt"));
					bindType = Integer.parseInt(type_str);
				} catch (Exception e) {
					bindType = 0;
					XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "bind_type.txt"), "0");
				}
				//开始调用接口登录
				ArrayList<XinydUser> xinydUsers = UserDBManager.getAllUser(Constant.activity);
				if(xinydUsers!=null && xinydUsers.size()>0){
					Log.d(TAG,"开始尝试自动登录");
					// The dialog shown here is hidden on every callback path below, each time on
					// the UI thread.
					XinydUtils.showLoadingDialog(LOADING_MESSAGE);
					final XinydUser user = xinydUsers.get(0);
					// Anonymous accounts log in again through anonyLogin. On success, the returned
					// user's type sets bindType and its file: 0 for anonymous, 10 for mobile. The
					// login counter is then incremented and saved before the banner appears.
					if(user.getUserType()==XinydUser.XinydUserType.TYPE_ANONYMOUS){
						XinydUtils.anonyLogin(new Xinyd.XydLoginListener() {

							@Override
							public void onFail(int error_code, final String error_message) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										XinydUtils.hideLoadingDialog();
										showToast(error_message);
										show();
									}
								});

							}

							@Override
							public void onException(final XinydLoginException e) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										XinydUtils.hideLoadingDialog();
										showToast(EXCEPTION_MESSAGE);
										show();
									}
								});
							}

							@Override
							public void onComplete(final XinydResponse response, final XinydUser user) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										XinydUtils.hideLoadingDialog();
										if(response.isSuccess()){
											if(user.getUserType()==XinydUser.XinydUserType.TYPE_ANONYMOUS){
												bindType = 0;
												XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null,"","bind_type.txt"), "0");
											}else if(user.getUserType()==XinydUser.XinydUserType.TYPE_MOBILE){
												bindType = 10;
												XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null,"","bind_type.txt"), "10");
											}
											// Incremented before showLoginSuccess, so the
											// bind-prompt rule there sees this login. For example,
											// the first anonymous login moves the counter from 0
											// to 1, and the prompt appears.
											loginCount++;
											XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "login_count.txt"), Integer.toString(loginCount));

											showLoginSuccess(user);
										}else{
											showToast(response.getMsg());
											show();
										}
									}
								});
							}
						});
					}else if(user.getUserType()==XinydUser.XinydUserType.TYPE_MOBILE){
						// The stored number is kept encrypted in the user's mobile third-party
						// entry. It is decrypted and prefixed with "mobile" to form the id passed
						// to tpLogin, with "{}" as extra data and no token. Unlike the anonymous
						// branch, this path leaves bindType and loginCount unchanged.
						String phoneNumber = XinydUtils.decryptString(user.getTpUser(XinydUser.XinydUserType.TYPE_MOBILE).getTpUserId());
						Log.d(TAG,"phoneNumber:"+phoneNumber);
						XinydUtils.tpLogin("mobile", "{}", "mobile"+phoneNumber, null,new Xinyd.XydLoginListener() {
							@Override
							public void onFail(int error_code, final String error_message) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										XinydUtils.hideLoadingDialog();
										showToast(error_message);
										show();
									}
								});
							}
							@Override
							public void onException(final XinydLoginException e) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										XinydUtils.hideLoadingDialog();
										showToast(EXCEPTION_MESSAGE);
										show();
									}
								});
							}

							@Override
							public void onComplete(XinydResponse response, final XinydUser user) {
								if(response.isSuccess()){
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showLoginSuccess(user);
										}
									});
								}else{
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast(response.getMsg());
											show();
										}
									});
								}
							}
						});
					}else if(user.getUserType()==XinydUser.XinydUserType.TYPE_WEIBO){
						// Builds the saved weibo session again. The user's email goes in as the
						// display name, the stored id is decrypted, and the token is read from the
						// saved third-party data JSON. If that data is malformed or lacks
						// access_token, JSONException is thrown before any request starts, and it
						// is handled like a network failure.
						try {
							final JSONObject jsonObject = new JSONObject();
							jsonObject.put("name",user.getEmail());
							XinydUtils.tpLogin("wb",jsonObject.toString(),XinydUtils.decryptString(user.getTpUser(XinydUser.XinydUserType.TYPE_WEIBO).getTpUserId()), new JSONObject(user.getTpUser(XinydUser.XinydUserType.TYPE_WEIBO).getTpData()).getString("access_token"),new Xinyd.XydLoginListener() {
								@Override
								public void onFail(int error_code, final String error_message) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast(error_message);
											show();
										}
									});
								}
								@Override
								public void onException(final XinydLoginException e) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast(EXCEPTION_MESSAGE);
											show();
										}
									});
								}

								@Override
								public void onComplete(XinydResponse response, final XinydUser user) {
									if(response.isSuccess()){
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												XinydUtils.hideLoadingDialog();
												showLoginSuccess(user);
											}
										});
									}else{
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												XinydUtils.hideLoadingDialog();
												showToast(response.getMsg());
												show();
											}
										});
									}
								}
							});
						} catch (JSONException e) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									XinydUtils.hideLoadingDialog();
									showToast(EXCEPTION_MESSAGE);
									show();
								}
							});
						}
					}else if(user.getUserType()==XinydUser.XinydUserType.TYPE_WEIXIN){
						// Same flow as the weibo branch, using the "wx" channel and the WEIXIN
						// third-party entry.
						try {
							final JSONObject jsonObject = new JSONObject();
							jsonObject.put("name",user.getEmail());
							XinydUtils.tpLogin("wx",jsonObject.toString(),XinydUtils.decryptString(user.getTpUser(XinydUser.XinydUserType.TYPE_WEIXIN).getTpUserId()), new JSONObject(user.getTpUser(XinydUser.XinydUserType.TYPE_WEIXIN).getTpData()).getString("access_token"),new Xinyd.XydLoginListener() {
								@Override
								public void onFail(int error_code, final String error_message) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast(error_message);
											show();
										}
									});
								}

								@Override
								public void onException(final XinydLoginException e) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast(EXCEPTION_MESSAGE);
											show();
										}
									});
								}

								@Override
								public void onComplete(XinydResponse response, final XinydUser user) {
									if(response.isSuccess()){
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												XinydUtils.hideLoadingDialog();
												showLoginSuccess(user);
											}
										});
									}else{
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												XinydUtils.hideLoadingDialog();
												showToast(response.getMsg());
												show();
											}
										});
									}
								}
							});
						} catch (JSONException e) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									XinydUtils.hideLoadingDialog();
									showToast("网络连接出错，请重试");
									show();
								}
							});
						}
					}else{
						// An unrecognised user type shows the raw type number as the toast text
						// and falls back to the phone-number screen.
						XinydUtils.hideLoadingDialog();
						showToast(""+user.getUserType());
						show();
					}
				}else{
					show();
				}
			}
			@Override
			public void onFailed(int permissionCode) {
				if(Constant.activity!=null){
					Constant.activity.finish();
				}
			}
		});
	}
	/**
	 * Stores the user first, because building or refreshing the banner reads loginSuccess_user. It
	 * then either adds the bind prompt over the banner or schedules the banner's auto-hide after 5
	 * seconds. While the bind prompt is up, the hide waits for that prompt's later button or a
	 * successful bind.
	 */
	public void showLoginSuccess(XinydUser user){
		//显示登录成功提示
		loginSuccess_user = user;
		View view = getView(LoginState.LOGIN_SUCCESS);
		windowManager.addView(view.getRootView(), view.getRootView().getLayoutParams());
		// Offers binding to anonymous users when the count is below 3 or leaves remainder 2 after
		// division by 3. With the counter at 1, 2, 5, 8 or 11 the prompt appears; at 3, 4, 6 or 7
		// the banner just hides after 5 seconds. The count is whatever the field holds, and only
		// some login paths increment it.
		if(user.getUserType()==XinydUser.XinydUserType.TYPE_ANONYMOUS && (loginCount<3 || loginCount %3 == 2)){
			View bindPhoneNumberView = getView(LoginState.BIND_PHONE_NUMBER);
			windowManager.addView(bindPhoneNumberView.getRootView(), bindPhoneNumberView.getRootView().getLayoutParams());
		}else{
			loginSuccessViewHideHandler.sendEmptyMessageDelayed(LOGIN_SUCCESS_VIEW_HIDEN, 5000);
		}
	}
	/**
	 * Adds the phone-number screen as a window of its own. If the screen already exists, getView
	 * first refreshes its phone field and its back-button visibility.
	 */
	public void show(){
		View view = getView(LoginState.FIRST_LOGIN);
		windowManager.addView(view.getRootView(), view.getRootView().getLayoutParams());
	}
	/**
	 * Returns the cached root view for a state and builds it on first use. Later visits refresh
	 * only the parts that depend on shared fields: the phone text, back-button visibility, prompt
	 * text, account list, code boxes and banner user. The outermost view carries the WindowManager
	 * params that callers pass to addView.
	 */
	private View getView(LoginState state) {
		switch (state) {
		case USER_AGREEMENT:
			if (userAgreementView == null) {
				userAgreementView = createView(state);
			}
			return userAgreementView;

		case FIRST_LOGIN:
			if (firstLoginView == null) {
				firstLoginView = createView(state);
			} else {
				//如果传入了电话号码，就添加电话号码
				firstLogin_phoneNumberView.setText(verificationCode_phoneNumber);
				if(firstLogin_cancleButton_state==LoginState.CHOOSE_ACCOUNT){
					firstLogin_cancelButton.setVisibility(View.VISIBLE);
				}else{
					firstLogin_cancelButton.setVisibility(View.GONE);
				}
			}
			// The returned screen starts unshifted, and the listener below records each later
			// offset in ajustPix.
			ajustPix = 0;
			// Runs on each layout pass of this window, including the passes caused by the keyboard
			// opening or closing. It scrolls the content up so the input stays visible above the
			// keyboard.
			firstLoginView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					//获取屏幕的可用高度
					firstLoginView.getRootView().getWindowVisibleDisplayFrame(r);
					//软键盘高度
					int softKeyboardHeight = screenHeight - r.bottom+r.top;
					Log.d(TAG,"软键盘高度："+softKeyboardHeight);
					// Scrolls only when the keyboard is taller than half the screen minus a margin
					// of zoom(80) dp. With screenHeight 1920 and that margin at about 183 px at
					// density 3, the threshold is 960 − 183 = 777. An 820 px keyboard therefore
					// gives a scroll of 820 − 960 + 183 = 43 px.
					if(screenHeight/2 - dp2px(zoom(80))<softKeyboardHeight){
						Log.d(TAG,"调整:"+(softKeyboardHeight - screenHeight/2 + dp2px(zoom(80))));
						//第一个参数startX,第二个参数endX,第三个参数startY ,第四个参数endY
						TranslateAnimation ta = new TranslateAnimation(0, 0, softKeyboardHeight - screenHeight/2 + dp2px(zoom(80)) - ajustPix, 0);
						ajustPix = softKeyboardHeight - screenHeight/2 + dp2px(zoom(80));
						ta.setDuration(100);
						ta.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}
							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Clears the finished animation so the view is drawn at its
								// scrolled position with no leftover translation.
								firstLoginView.clearAnimation();
								firstLoginView.invalidate();
							}
						});
						// setAnimation plus startNow plays the slide on the screen's content,
						// while scrollTo on the root applies the new offset immediately underneath
						// it.
						firstLoginView.setAnimation(ta);
						firstLoginView.getRootView().scrollTo(0, softKeyboardHeight - screenHeight/2 + dp2px(zoom(80)));
						ta.startNow();
					}else{
						// The keyboard is below the threshold or closed, so the content returns to
						// offset 0. The animation starts from minus the previous offset, so the
						// content slides back down.
						Log.d(TAG,"调整取消");
						//第一个参数startX,第二个参数endX,第三个参数startY ,第四个参数endY
						TranslateAnimation ta = new TranslateAnimation(0, 0, -ajustPix, 0);
						ajustPix = 0;
						ta.setDuration(100);
						ta.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}
							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								firstLoginView.clearAnimation();
								firstLoginView.invalidate();
							}
						});
						firstLoginView.setAnimation(ta);
						firstLoginView.getRootView().scrollTo(0, 0);
						ta.startNow();
					}
				}
			});
			return firstLoginView;
		// Same keyboard handling as the first-login screen. Here the trigger still uses the
		// zoom(80) margin, but the scroll amount and the logged value use a zoom(165) margin.
		case BIND_PHONE_NUMBER:
			if(bindPhoneNumberView==null){
				bindPhoneNumberView = createView(state);
			}else{
				// Later visits refill the number field from the shared phone number, which is
				// empty after a banner request.
				bindPhoneNumber_phoneNumberView.setText(verificationCode_phoneNumber);
			}
			ajustPix = 0;
			bindPhoneNumberView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					//获取屏幕的可用高度
					bindPhoneNumberView.getRootView().getWindowVisibleDisplayFrame(r);
					//软键盘高度
					int softKeyboardHeight = screenHeight - r.bottom+r.top;
					Log.d(TAG,"软键盘高度："+softKeyboardHeight);
					if(screenHeight/2 - dp2px(zoom(80))<softKeyboardHeight){
						Log.d(TAG,"调整:"+(softKeyboardHeight - screenHeight/2 + dp2px(zoom(165))));
						//第一个参数startX,第二个参数endX,第三个参数startY ,第四个参数endY
						TranslateAnimation ta = new TranslateAnimation(0, 0, softKeyboardHeight - screenHeight/2 + dp2px(zoom(165)) - ajustPix, 0);
						ajustPix = softKeyboardHeight - screenHeight/2 + dp2px(zoom(165));
						ta.setDuration(100);
						ta.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}
							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								bindPhoneNumberView.clearAnimation();
								bindPhoneNumberView.invalidate();
							}
						});
						bindPhoneNumberView.setAnimation(ta);
						bindPhoneNumberView.getRootView().scrollTo(0, softKeyboardHeight - screenHeight/2 + dp2px(zoom(165)));
						ta.startNow();
					}else{
						Log.d(TAG,"调整取消");
						//第一个参数startX,第二个参数endX,第三个参数startY ,第四个参数endY
						TranslateAnimation ta = new TranslateAnimation(0, 0, -ajustPix, 0);
						ajustPix = 0;
						ta.setDuration(100);
						ta.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}
							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								bindPhoneNumberView.clearAnimation();
								bindPhoneNumberView.invalidate();
							}
						});
						bindPhoneNumberView.setAnimation(ta);
						bindPhoneNumberView.getRootView().scrollTo(0, 0);
						ta.startNow();
					}
				}
			});
			return bindPhoneNumberView;
		// The prompt text depends on bindType, which can change between visits, so it is worked
		// out again on reuse; createView sets it on the first build.
		case QUICK_LOGIN_PROMPT:
			if(quickLoginPromptView == null){
				quickLoginPromptView = createView(state);
			}else{
				Log.d(TAG,"bindType:"+bindType);
				// A bindType of 10 gets the text saying the account is already bound; 0 and any
				// other value get the data-loss warning.
				if(bindType==0){
					quickLoginPrompt_promptText.setText("快速登录模式下，删除游戏及更换设备会导致游戏数据丢失，确定继续使用？");
				}else if(bindType==10){
					quickLoginPrompt_promptText.setText("该账号已绑定，可使用手机号登录，确定继续使用快速登录？");
				}else{
					quickLoginPrompt_promptText.setText("快速登录模式下，删除游戏及更换设备会导致游戏数据丢失，确定继续使用？");
				}
			}
			return quickLoginPromptView;
		case CHOOSE_ACCOUNT:
			if(chooseAccountView==null){
				chooseAccountView = createView(state);
			}else{
				// Reloads the adapter from the account store, so accounts saved since the last
				// visit appear in the list.
				chooseAccountAdapter.refreshDB();
			}
			return chooseAccountView;
		case VERIFICATION_CODE:
			// Reset on every request, so the delete key on the sixth box starts in its
			// not-yet-filled behaviour.
			verificationCode_State = false;
			if(verificationCodeView==null){
				verificationCodeView = createView(state);
			}else{
				// A reused screen starts with six empty boxes and focus in the first one. The
				// information line is found by the id 0x300A given to it in createView and
				// rewritten with the current number.
				verificationCode_verificationCodeView_1.setText("");
				verificationCode_verificationCodeView_2.setText("");
				verificationCode_verificationCodeView_3.setText("");
				verificationCode_verificationCodeView_4.setText("");
				verificationCode_verificationCodeView_5.setText("");
				verificationCode_verificationCodeView_6.setText("");
				verificationCode_verificationCodeView_1.requestFocus();
				((TextView)verificationCodeView.findViewById(0x300A)).setText("验证码已发送至"+verificationCode_phoneNumber);
			}
			return verificationCodeView;
		case LOGIN_SUCCESS:
			// Cleared on every banner request, so the next visit to either phone field starts
			// blank.
			verificationCode_phoneNumber = "";
			if(loginSuccessView==null){
				loginSuccessView = createView(state);
			}else{
				// On reuse, the name and icon are rebuilt for whichever user loginSuccess_user now
				// holds, so a bind or a new login shows the right account.
				loginSuccess_accountView.setText(Html.fromHtml("<b>"+loginSuccess_user.getEmail()+"</b>"));
				Log.d(TAG,"nickname:"+loginSuccess_user.getEmail());
				switch (loginSuccess_user.getUserType()) {
				case XinydUser.XinydUserType.TYPE_ANONYMOUS:
					loginSuccess_accountImage = getDrawableFromResource("quick_login_icon");
					break;
				case XinydUser.XinydUserType.TYPE_MOBILE:
					loginSuccess_accountImage = getDrawableFromResource("phone_number_login_icon");
					break;
				case XinydUser.XinydUserType.TYPE_WEIBO:
					loginSuccess_accountImage = getDrawableFromResource("weibo_login_icon");
					break;
				case XinydUser.XinydUserType.TYPE_WEIXIN:
					loginSuccess_accountImage = getDrawableFromResource("weixin_login_icon");
					break;
				default:
					// Unknown types are logged and get the quick-login icon as a fallback.
					Log.d(TAG, "找不到账号类型图标："+loginSuccess_user.getUserType());
					loginSuccess_accountImage = getDrawableFromResource("quick_login_icon");
					break;
				}
				// setCompoundDrawables uses the drawable's own bounds, so they are set explicitly
				// to a square of zoom(40) dp before it is attached.
				loginSuccess_accountImage.setBounds(0,0,dp2px(zoom(40)),dp2px(zoom(40)));
				loginSuccess_accountView.setCompoundDrawables(loginSuccess_accountImage, null, null, null);
				loginSuccess_accountView.setCompoundDrawablePadding(dp2px(zoom(5)));
			}
			return loginSuccessView;
		default:
			return null;
		}
	}

	/**
	 * Builds one screen's widget tree in code and wires its listeners. Every screen except the
	 * banner sits inside getBaseView's full-screen dimmed frame, whose root carries the window
	 * params; the banner makes its own params. Widgets that later code must update are stored in
	 * fields. The listeners capture baseView so that jumpTo or removeViewImmediate can remove this
	 * window later.
	 */
	private View createView(final LoginState state) {
		final RelativeLayout baseView;
		Button returnButton;
		TextView titleView;
		switch (state) {
		case USER_AGREEMENT:
			// Terms screen: scrolling text loaded from an asset, with a back button that returns
			// to the verification screen, which is the only screen that opens it.
			baseView = getBaseView(zoom(490), zoom(420));
			returnButton = new Button(activity);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// The margins are set after addView on the same params object. They still apply,
			// because the view keeps a reference to these params and reads them at layout time.
			baseView.addView(returnButton, layoutParams);
			layoutParams.setMargins(dp2px(zoom(20)), dp2px(zoom(10)), 0, 0);
			returnButton.setText("返回");
			returnButton.setTextColor(Color.rgb(181, 181, 181));
			returnButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			returnButton.setBackgroundColor(Color.rgb(255,255,255));
			returnButton.setPadding(dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)));
			returnButton.setIncludeFontPadding(false);

			titleView = new TextView(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.setMargins(0, dp2px(zoom(18)),0, 0);
			baseView.addView(titleView, layoutParams);
			titleView.setText("友塔游戏服务条款");
			titleView.setTextColor(Color.rgb(49, 49, 49));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(24)));
			titleView.setIncludeFontPadding(false);

			// Fixed zoom(410) × zoom(330) dp scroll area inside the zoom(490) × zoom(420) dp card,
			// leaving room for the title above it.
			ScrollView scrollView = new ScrollView(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					dp2px(zoom(410)),
					dp2px(zoom(330)));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(dp2px(zoom(40)), dp2px(zoom(64)), dp2px(zoom(40)), 0);
			baseView.addView(scrollView, layoutParams);
			scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			scrollView.setBackgroundColor(Color.rgb(249, 249, 249));

			TextView userAgreementText = new TextView(activity);
			scrollView.addView(userAgreementText, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			userAgreementText.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			userAgreementText.setTextColor(Color.rgb(49, 49, 49));
			userAgreementText.setLineSpacing(0f, 1.2f);

			// Each asset line is joined with <br/> so that Html.fromHtml keeps the line breaks. If
			// the asset can't be opened, the text stays empty and the error is only logged.
			String text="";
			try {
				BufferedReader br=new BufferedReader(new InputStreamReader(activity.getAssets().open("user_agreement.txt")));
				String oneLine;
				while ((oneLine=br.readLine())!=null) {
					text+=oneLine+"<br/>";
				}
				br.close();
			} catch (IOException e) {
				Log.e(TAG, "user_agreement.txt is not found");
			    e.printStackTrace();
			}
			userAgreementText.setText(Html.fromHtml(text));
			userAgreementText.setPadding(dp2px(zoom(10)), 0, dp2px(zoom(14)), 0);

			returnButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpTo(baseView, LoginState.VERIFICATION_CODE);
				}
			});
			return baseView;
		// Phone-number screen: a number field, a next button that requests an SMS code, and links
		// to quick, weibo and weixin login.
		case FIRST_LOGIN:
			//输入电话号码的界面
			final GradientDrawable nextStepButtonBackground_disable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] {0xFF66CCFF,0xFF84E0FF});
			nextStepButtonBackground_disable.setCornerRadii(new float[] {dp2px(zoom(3)),dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3))});
			final GradientDrawable nextStepButtonBackground_enable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] {0xFF207CDF,0xFF119EEE});
			nextStepButtonBackground_enable.setCornerRadii(new float[] {dp2px(zoom(3)),dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3))});
			baseView = getBaseView(zoom(490), zoom(420));
			baseView.setPadding(dp2px(zoom(30)), dp2px(zoom(20)), dp2px(zoom(30)), dp2px(zoom(30)));
			firstLogin_cancelButton = new Button(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			baseView.addView(firstLogin_cancelButton, layoutParams);
			layoutParams.setMargins(dp2px(zoom(-10)), dp2px(zoom(-10)), 0, 0);
			firstLogin_cancelButton.setText("返回");
			firstLogin_cancelButton.setTextColor(Color.rgb(181, 181, 181));
			firstLogin_cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			firstLogin_cancelButton.setBackgroundColor(Color.rgb(255,255,255));
			firstLogin_cancelButton.setPadding(dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)));
			firstLogin_cancelButton.setIncludeFontPadding(false);
			// On first build, the back button is hidden unless this screen was reached from the
			// account list. getView applies the same rule on reuse.
			if(this.firstLogin_cancleButton_state!=LoginState.CHOOSE_ACCOUNT){
				firstLogin_cancelButton.setVisibility(View.GONE);
			}

			ImageView logoView = new ImageView(activity);
			// Ids let RelativeLayout rules such as BELOW and LEFT_OF refer to sibling views, so
			// each id must be distinct within its screen.
			logoView.setId(0x3000);
			layoutParams = new RelativeLayout.LayoutParams(
					dp2px(zoom(228)),
					dp2px(zoom(88)));
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.setMargins(0, dp2px(zoom(10)),0,0);
			baseView.addView(logoView, layoutParams);
			logoView.setBackgroundDrawable(getDrawableFromResource("yotta_logo"));

			firstLogin_phoneNumberView = new EditText(activity);
			firstLogin_phoneNumberView.setId(0x3001);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					dp2px(zoom(60)));
			layoutParams.addRule(RelativeLayout.BELOW, logoView.getId());
			layoutParams.setMargins(0, dp2px(zoom(22)),0, dp2px(zoom(15)));
			baseView.addView(firstLogin_phoneNumberView, layoutParams);
			firstLogin_phoneNumberView.setTextColor(Color.rgb(49, 49, 49));
			firstLogin_phoneNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			firstLogin_phoneNumberView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			firstLogin_phoneNumberView.setHint("请输入手机号码");
			firstLogin_phoneNumberView.setHintTextColor(Color.rgb(210, 210, 210));
			firstLogin_phoneNumberView.setPadding(dp2px(zoom(20)), 0, 0, 0);
			firstLogin_phoneNumberView.setIncludeFontPadding(false);
			firstLogin_phoneNumberView.setInputType(InputType.TYPE_CLASS_NUMBER);
			firstLogin_phoneNumberView.setImeOptions(EditorInfo.IME_ACTION_DONE);
			// The second call replaces the first. The added flags keep the keyboard from switching
			// to its own fullscreen editor, so the text is typed into this field.
			firstLogin_phoneNumberView.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
			firstLogin_phoneNumberView.setSingleLine();
			GradientDrawable firstLogin_phoneNumberViewBackground = new GradientDrawable();
			firstLogin_phoneNumberViewBackground.setCornerRadii(new float[] {dp2px(zoom(3)),dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3))});
			firstLogin_phoneNumberViewBackground.setColor(Color.rgb(255,255,255));
			firstLogin_phoneNumberViewBackground.setStroke(dp2px(zoom(1)), Color.rgb(210,210,210));
			firstLogin_phoneNumberView.setBackgroundDrawable(firstLogin_phoneNumberViewBackground);

			final Button nextStepButton = new Button(activity);
			nextStepButton.setId(0x3002);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					dp2px(zoom(60)));
			layoutParams.addRule(RelativeLayout.BELOW, firstLogin_phoneNumberView.getId());
			layoutParams.setMargins(0, 0,0, dp2px(zoom(40)));
			baseView.addView(nextStepButton, layoutParams);
			nextStepButton.setText("下一步");
			nextStepButton.setTextColor(Color.rgb(255, 255, 255));
			nextStepButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(24)));
			nextStepButton.setGravity(Gravity.CENTER);
			nextStepButton.setPadding(0, 0, 0, 0);
			nextStepButton.setIncludeFontPadding(false);
			nextStepButton.setBackgroundDrawable(nextStepButtonBackground_disable);

			TextView otherLoginTypeView = new TextView(activity);
			otherLoginTypeView.setId(0x3003);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.BELOW, nextStepButton.getId());
			baseView.addView(otherLoginTypeView, layoutParams);
			otherLoginTypeView.setText("更多登录方式");
			otherLoginTypeView.setTextColor(Color.rgb(201, 201, 201));
			otherLoginTypeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(15)));
			otherLoginTypeView.setPadding(0, 0, 0, 0);
			otherLoginTypeView.setIncludeFontPadding(false);

			// Thin lines on either side of the 'more login methods' label. They are aligned to its
			// top and pushed down by zoom(10) dp, so they sit level with the text.
			View leftView = new View(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					dp2px(zoom(113)),
					dp2px(zoom(1)));
			layoutParams.addRule(RelativeLayout.ALIGN_TOP, otherLoginTypeView.getId());
			layoutParams.addRule(RelativeLayout.LEFT_OF, otherLoginTypeView.getId());
			layoutParams.setMargins(0, dp2px(zoom(10)),dp2px(zoom(10)), 0);
			baseView.addView(leftView, layoutParams);
			leftView.setBackgroundColor(Color.rgb(201, 201, 201));

			View rightView = new View(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					dp2px(zoom(113)),
					dp2px(zoom(1)));
			layoutParams.addRule(RelativeLayout.ALIGN_TOP, otherLoginTypeView.getId());
			layoutParams.addRule(RelativeLayout.RIGHT_OF, otherLoginTypeView.getId());
			layoutParams.setMargins(dp2px(zoom(10)), dp2px(zoom(10)),0, 0);
			baseView.addView(rightView, layoutParams);
			rightView.setBackgroundColor(Color.rgb(201, 201, 201));

			// The three login links share the bottom edge, aligned left, centre and right. Each
			// gets its icon through setCompoundDrawables with bounds of zoom(38) dp.
			TextView quickLoginButton = new TextView(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			baseView.addView(quickLoginButton, layoutParams);
			quickLoginButton.setText(Html.fromHtml("<u>快速登录</u>"));
			quickLoginButton.setTextColor(Color.rgb(83, 83, 83));
			quickLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(15)));
			quickLoginButton.setGravity(Gravity.CENTER_VERTICAL);
			Drawable quickLoginButton_drawable = getDrawableFromResource("quick_login_icon");
			quickLoginButton_drawable.setBounds(0, 0, dp2px(zoom(38)), dp2px(zoom(38)));
			quickLoginButton.setCompoundDrawables(quickLoginButton_drawable, null, null, null);
			quickLoginButton.setCompoundDrawablePadding(dp2px(zoom(5)));
			quickLoginButton.setPadding(0, 0, 0, 0);
			quickLoginButton.setIncludeFontPadding(false);

			TextView weiboLoginButton = new TextView(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			baseView.addView(weiboLoginButton, layoutParams);
			weiboLoginButton.setText(Html.fromHtml("<u>微博登录</u>"));
			weiboLoginButton.setTextColor(Color.rgb(83, 83, 83));
			weiboLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(15)));
			weiboLoginButton.setGravity(Gravity.CENTER_VERTICAL);
			Drawable weiboLoginButton_drawable = getDrawableFromResource("weibo_login_icon");
			weiboLoginButton_drawable.setBounds(0, 0, dp2px(zoom(38)), dp2px(zoom(38)));
			weiboLoginButton.setCompoundDrawables(weiboLoginButton_drawable, null, null, null);
			weiboLoginButton.setCompoundDrawablePadding(dp2px(zoom(5)));
			weiboLoginButton.setPadding(0, 0, 0, 0);
			weiboLoginButton.setIncludeFontPadding(false);

			TextView weixinLoginButton = new TextView(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			baseView.addView(weixinLoginButton, layoutParams);
			weixinLoginButton.setText(Html.fromHtml("<u>微信登录</u>"));
			weixinLoginButton.setTextColor(Color.rgb(83, 83, 83));
			weixinLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(15)));
			weixinLoginButton.setGravity(Gravity.CENTER_VERTICAL);
			Drawable weixinLoginButton_drawable = getDrawableFromResource("weixin_login_icon");
			weixinLoginButton_drawable.setBounds(0, 0, dp2px(zoom(38)), dp2px(zoom(38)));
			weixinLoginButton.setCompoundDrawables(weixinLoginButton_drawable, null, null, null);
			weixinLoginButton.setCompoundDrawablePadding(dp2px(zoom(5)));
			weixinLoginButton.setPadding(0, 0, 0, 0);
			weixinLoginButton.setIncludeFontPadding(false);

			//事件
			firstLogin_cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpTo(baseView, LoginState.CHOOSE_ACCOUNT);
				}
			});
			firstLogin_phoneNumberView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Any text at all enables the button; the 11-character check happens only on
					// click.
					if(s.length()>0){
						nextStepButton.setBackgroundDrawable(nextStepButtonBackground_enable);
						nextStepButton.setClickable(true);
					}else{
						nextStepButton.setBackgroundDrawable(nextStepButtonBackground_disable);
						nextStepButton.setClickable(false);
					}
				}
			});
			nextStepButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored in the shared field first, because the request thread, the
					// verification screen and the later login or bind read it from there.
					verificationCode_phoneNumber =firstLogin_phoneNumberView.getText().toString();
					// Only the length of 11 is checked here; the server reports other problems
					// through error_code.
					if(verificationCode_phoneNumber.length()!=11){
						showToast("请输入正确手机号");
						return ;
					}
					XinydUtils.showLoadingDialog(LOADING_MESSAGE);
					// The request runs on a new thread, and each outcome posts back to the UI
					// thread. A non-zero error_code shows the server's error_msg, or the generic
					// message if that key is missing. Any exception, including unparsable JSON,
					// shows the generic message.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								HashMap<String, String> args=new HashMap<String, String>();
								args.put("login_email", verificationCode_phoneNumber);
								String res = XinydUtils.makeRequest(Constant.platformURL, args, "get_verification_code");
								Log.d(TAG,"get_verification_code:"+res);
								final JSONObject json = new JSONObject(res);
								if(json.getInt("error_code")!=0){
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try{
												XinydUtils.hideLoadingDialog();
												showToast(json.getString("error_msg"));
											}catch(JSONException e){
												showToast(EXCEPTION_MESSAGE);
											}
										}
									});
								}else{
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast("短信发送成功");
											// Recorded so that the verification back button
											// returns here. The countdown starts only after jumpTo
											// has built the resend widgets that its handler writes
											// to.
											verificationCode_cancelButton_state = LoginState.FIRST_LOGIN;
											jumpTo(baseView, LoginState.VERIFICATION_CODE);
											//开始倒数
											resendVerificationHandler.sendEmptyMessage(RESEND_VERIFICATION_START);
										}
									});
								}
							} catch (final Exception e) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										XinydUtils.hideLoadingDialog();
										showToast(EXCEPTION_MESSAGE);
									}
								});
							}
						}
					}).start();
				}
			});
			// Starts unclickable. setOnClickListener makes a view clickable, so this line has to
			// come after it.
			nextStepButton.setClickable(false);

			quickLoginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The prompt is added on top of this screen instead of replacing it. Its
					// cancel button removes only the prompt, and a successful confirm removes both
					// windows.
					View view = getView(LoginState.QUICK_LOGIN_PROMPT);
					windowManager.addView(view.getRootView(), view.getRootView().getLayoutParams());
				}
			});
			weiboLoginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Weibo flow: the SDK login returns a token, the token fetches the profile,
					// and the profile's screen_name is sent as both name and email to tpLogin,
					// together with the uid and token. Only a successful tpLogin removes this
					// screen; each failure leaves it open and shows a toast.
					Log.d(TAG, "start weibo login");
					XinydUtils.showLoadingDialog("login...");
					WeiboFunction
					.getInstance(activity)
					.login( new WBLoginListener() {
						@Override
						public void onSuccess(final Oauth2AccessToken oauth2AccessToken) {
							WeiboFunction.getUserInfoByToken(activity, oauth2AccessToken, new WBRequestListener() {
								@Override
								public void onFailed(int errorCode, final String errMsg) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Log.d(TAG, "fail:"+errMsg);
											XinydUtils.hideLoadingDialog();
											showToast(errMsg);
										}
									});
								}

								@Override
								public void onException(final String error_message) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Log.d(TAG, "exception:"+error_message);
											XinydUtils.hideLoadingDialog();
											showToast(EXCEPTION_MESSAGE);
										}
									});
								}

								@Override
								public void onComplete(int code,final String result) {
									if(code==0){
										try {
											final JSONObject jsonObject = new JSONObject();
											// optString returns an empty string when screen_name
											// is missing, so the login still goes ahead with a
											// blank name.
											jsonObject.put("name",new JSONObject(result).optString("screen_name"));
											jsonObject.put("email",new JSONObject(result).optString("screen_name"));
											XinydUtils.tpLogin("wb", jsonObject.toString(), oauth2AccessToken.getUid(),
													oauth2AccessToken.getToken(), new Xinyd.XydLoginListener() {
														@Override
														public void onFail(int error_code, final String error_message) {
															activity.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	XinydUtils.hideLoadingDialog();
																	showToast(error_message);
																}
															});
														}

														@Override
														public void onException(final XinydLoginException e) {
															activity.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	XinydUtils.hideLoadingDialog();
																	showToast(EXCEPTION_MESSAGE);
																}
															});
														}

														@Override
														public void onComplete(XinydResponse response,final XinydUser user) {
															if(response.isSuccess()){
																activity.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		XinydUtils.hideLoadingDialog();
																		showLoginSuccess(user);
																		// The banner is added first, then this screen is
																		// removed.
																		windowManager.removeViewImmediate(baseView.getRootView());
																	}
																});
															}else{
																activity.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		XinydUtils.hideLoadingDialog();
																		showToast(response.getMsg());
																	}
																});
															}
														}
													});
										} catch (JSONException e) {
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													XinydUtils.hideLoadingDialog();
													showToast(EXCEPTION_MESSAGE);
												}
											});
										}
									}else{
										// A non-zero code from the profile request shows the raw
										// result text as the toast.
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Log.d(TAG, "complete error:"+result);
												XinydUtils.hideLoadingDialog();
												showToast(result);
											}
										});
									}
								}
							});
						}

						@Override
						public void onCancel() {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.d(TAG, "登录取消");
									XinydUtils.hideLoadingDialog();
									showToast("登录取消");
								}
							});
						}

						@Override
						public void onFailed(final int error_code, final String error_message) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.d(TAG, "登录失败:"+"error_code="+error_code+",msg="+error_message);
									XinydUtils.hideLoadingDialog();
									showToast("登录失败："+error_message);
								}
							});
						}
					});
				}
			});
			// WeChat flow, parallel to weibo: the SDK returns a token and openid, the profile call
			// returns JSON whose nickname becomes both name and email, and tpLogin takes openid
			// and access_token from that profile JSON rather than from the SDK callback. The SDK
			// listener also has an onError path, handled like the other failures.
			weixinLoginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					XinydUtils.showLoadingDialog("login...");
					WeixinFunction
							.getInstance(activity)
							.login( new WXLoginListener() {
								@Override
								public void onSuccess(final String token,final String openid) {
									WeixinFunction.getInstance(activity).getUserInfo(token, openid, new WXRequestListener() {
										@Override
										public void onFailed(int errorCode,final String errMsg) {
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Log.d(TAG, "exception:"+errMsg);
													XinydUtils.hideLoadingDialog();
													showToast(errMsg);
												}
											});
										}

										@Override
										public void onException(final String error_message) {
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Log.d(TAG, "exception:"+error_message);
													XinydUtils.hideLoadingDialog();
													showToast(EXCEPTION_MESSAGE);
												}
											});
										}

										@Override
										public void onComplete(int code,final String result) {
											if(code==0){
												try {
													JSONObject jsonObject = new JSONObject(result);
													JSONObject tempJsonObject = new JSONObject();
													tempJsonObject.put("name",jsonObject.optString("nickname"));
													tempJsonObject.put("email",jsonObject.optString("nickname"));
													XinydUtils.tpLogin("wx", tempJsonObject.toString(), jsonObject.optString("openid")
															, jsonObject.optString("access_token"), new Xinyd.XydLoginListener() {
																@Override
																public void onFail(int error_code, final String error_message) {
																	activity.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			XinydUtils.hideLoadingDialog();
																			showToast(error_message);
																		}
																	});
																}

																@Override
																public void onException(final XinydLoginException e) {
																	activity.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			XinydUtils.hideLoadingDialog();
																			showToast(EXCEPTION_MESSAGE);
																		}
																	});
																}

																@Override
																public void onComplete(XinydResponse response,final XinydUser user) {
																	if(response.isSuccess()){
																		activity.runOnUiThread(new Runnable() {
																			@Override
																			public void run() {
																				XinydUtils.hideLoadingDialog();
																				showLoginSuccess(user);
																				windowManager.removeViewImmediate(baseView.getRootView());
																			}
																		});
																	}else{
																		activity.runOnUiThread(new Runnable() {
																			@Override
																			public void run() {
																				XinydUtils.hideLoadingDialog();
																				showToast(response.getMsg());
																			}
																		});
																	}
																}
															});
												} catch (JSONException e) {
													activity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															XinydUtils.hideLoadingDialog();
															showToast(EXCEPTION_MESSAGE);
														}
													});
												}
											}else{
												activity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Log.d(TAG, "complete error:"+result);
														XinydUtils.hideLoadingDialog();
														showToast(result);
													}
												});
											}
										}
									});
								}

								@Override
								public void onCancel() {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Log.d(TAG, "登录取消");
											XinydUtils.hideLoadingDialog();
											showToast("登录取消");
										}
									});
								}

								@Override
								public void onFailed(final int error_code, final String error_message) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Log.d(TAG, "failed,error code:"+error_code+",error message:"+error_message);
											XinydUtils.hideLoadingDialog();
											showToast(error_message);
										}
									});
								}

								@Override
								public void onError(final String error_message) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Log.d(TAG, "complete,error:"+error_message);
											XinydUtils.hideLoadingDialog();
											showToast(error_message);
										}
									});
								}
							});
				}
			});
			return baseView;
		// Bind-phone screen, shown over the banner after some anonymous logins. It has a 'later'
		// button, a number field and a next button that requests an SMS code in the same way as
		// the first-login screen.
		case BIND_PHONE_NUMBER:
			final GradientDrawable loginButtonBackground_disable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] {0xFF66CCFF,0xFF84E0FF});
			loginButtonBackground_disable.setCornerRadii(new float[] {dp2px(zoom(3)),dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3))});
			final GradientDrawable loginButtonBackground_enable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] {0xFF207CDF,0xFF119EEE});
			loginButtonBackground_enable.setCornerRadii(new float[] {dp2px(zoom(3)),dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3))});
			baseView = getBaseView(zoom(490), zoom(420));
			baseView.setPadding(dp2px(zoom(30)), dp2px(zoom(20)), dp2px(zoom(30)), dp2px(zoom(55)));
			Button closeButtonView = new Button(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.setMargins(dp2px(zoom(-10)), dp2px(zoom(-10)), 0, 0);
			baseView.addView(closeButtonView, layoutParams);
			closeButtonView.setText("以后再说");
			closeButtonView.setTextColor(Color.rgb(210, 210, 210));
			closeButtonView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			closeButtonView.setBackgroundColor(Color.rgb(255,255,255));
			closeButtonView.setGravity(Gravity.CENTER);
			closeButtonView.setPadding(dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)));
			closeButtonView.setIncludeFontPadding(false);

			TextView bindPhoneView = new TextView(activity);
			bindPhoneView.setId(0x3004);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(0, dp2px(zoom(55)),0, dp2px(zoom(35)));
			baseView.addView(bindPhoneView, layoutParams);
			bindPhoneView.setText("绑定手机");
			bindPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(30)));
			bindPhoneView.setTextColor(Color.rgb(49, 49, 49));
			bindPhoneView.setPadding(0, 0, 0, 0);
			bindPhoneView.setIncludeFontPadding(false);

			TextView bindPhonePromptView = new TextView(activity);
			bindPhonePromptView.setId(0x3005);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.BELOW, bindPhoneView.getId());
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			baseView.addView(bindPhonePromptView, layoutParams);
			bindPhonePromptView.setText("马上升级账号，保存你的游戏数据！");
			bindPhonePromptView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			bindPhonePromptView.setTextColor(Color.rgb(160, 160, 160));
			bindPhonePromptView.setGravity(Gravity.CENTER_VERTICAL);
			Drawable bindPhonePromptView_drawable = getDrawableFromResource("bind_phone_prompt_dot");
			bindPhonePromptView_drawable.setBounds(dp2px(zoom(0)), dp2px(zoom(0)), dp2px(zoom(16)), dp2px(zoom(16)));
			bindPhonePromptView.setCompoundDrawables(bindPhonePromptView_drawable, null, null, null);
			bindPhonePromptView.setCompoundDrawablePadding(dp2px(zoom(10)));
			bindPhonePromptView.setPadding(0, 0, 0, 0);
			bindPhonePromptView.setIncludeFontPadding(false);

			final Button bindPhoneNumberNextStepButton = new Button(activity);
			bindPhoneNumberNextStepButton.setId(0x3006);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					dp2px(zoom(60)));
			// The next button is pinned to the bottom and the number field is placed ABOVE it, so
			// the layout is built from the bottom up. The button's id must be set before the
			// field's rule refers to it.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.setMargins(0, 0,0, 0);
			baseView.addView(bindPhoneNumberNextStepButton, layoutParams);
			bindPhoneNumberNextStepButton.setText("下一步");
			bindPhoneNumberNextStepButton.setTextColor(Color.rgb(255, 255, 255));
			bindPhoneNumberNextStepButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(24)));
			bindPhoneNumberNextStepButton.setGravity(Gravity.CENTER);
			bindPhoneNumberNextStepButton.setPadding(0, 0, 0, 0);
			bindPhoneNumberNextStepButton.setIncludeFontPadding(false);
			bindPhoneNumberNextStepButton.setBackgroundDrawable(loginButtonBackground_disable);

			bindPhoneNumber_phoneNumberView = new EditText(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					dp2px(zoom(60)));
			layoutParams.addRule(RelativeLayout.ABOVE, bindPhoneNumberNextStepButton.getId());
			layoutParams.setMargins(0, 0, 0, dp2px(zoom(20)));
			baseView.addView(bindPhoneNumber_phoneNumberView, layoutParams);
			bindPhoneNumber_phoneNumberView.setTextColor(Color.rgb(49, 49, 49));
			bindPhoneNumber_phoneNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			bindPhoneNumber_phoneNumberView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			bindPhoneNumber_phoneNumberView.setHint("请输入手机号码");
			bindPhoneNumber_phoneNumberView.setHintTextColor(Color.rgb(210, 210, 210));
			bindPhoneNumber_phoneNumberView.setPadding(dp2px(zoom(20)), 0, 0, 0);
			bindPhoneNumber_phoneNumberView.setIncludeFontPadding(false);
			bindPhoneNumber_phoneNumberView.setInputType(InputType.TYPE_CLASS_NUMBER);
			bindPhoneNumber_phoneNumberView.setImeOptions(EditorInfo.IME_ACTION_DONE);
			bindPhoneNumber_phoneNumberView.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
			bindPhoneNumber_phoneNumberView.setSingleLine();
			GradientDrawable bindPhoneNumberView_bindPhoneNumberViewBackground = new GradientDrawable();
			bindPhoneNumberView_bindPhoneNumberViewBackground.setCornerRadii(new float[] {dp2px(zoom(3)),dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3))});
			bindPhoneNumberView_bindPhoneNumberViewBackground.setColor(Color.rgb(255,255,255));
			bindPhoneNumberView_bindPhoneNumberViewBackground.setStroke(dp2px(zoom(1)), Color.rgb(210,210,210));
			bindPhoneNumber_phoneNumberView.setBackgroundDrawable(bindPhoneNumberView_bindPhoneNumberViewBackground);

			closeButtonView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 'Later' removes the prompt and schedules the 5-second hide that
					// showLoginSuccess skipped while the prompt was up.
					windowManager.removeViewImmediate(baseView.getRootView());
					loginSuccessViewHideHandler.sendEmptyMessageDelayed(LOGIN_SUCCESS_VIEW_HIDEN, 5000);
				}
			});
			bindPhoneNumber_phoneNumberView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if(s.length()>0){
						bindPhoneNumberNextStepButton.setBackgroundDrawable(loginButtonBackground_enable);
						bindPhoneNumberNextStepButton.setClickable(true);
					}else{
						bindPhoneNumberNextStepButton.setBackgroundDrawable(loginButtonBackground_disable);
						bindPhoneNumberNextStepButton.setClickable(false);
					}
				}
			});
			bindPhoneNumberNextStepButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					verificationCode_phoneNumber =bindPhoneNumber_phoneNumberView.getText().toString();
					if(verificationCode_phoneNumber.length()!=11){
						showToast("请输入正确手机号");
						return ;
					}
					XinydUtils.showLoadingDialog(LOADING_MESSAGE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								HashMap<String, String> args=new HashMap<String, String>();
								args.put("login_email", verificationCode_phoneNumber);
								String res = XinydUtils.makeRequest(Constant.platformURL, args, "get_verification_code");
								Log.d(TAG,"get_verification_code:"+res);
								final JSONObject json = new JSONObject(res);
								if(json.getInt("error_code")!=0){
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											try {
												showToast(json.getString("error_msg"));
											} catch (JSONException e) {
												showToast(EXCEPTION_MESSAGE);
											}
										}
									});
								}else{
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast("短信发送成功");
											// Back from the verification screen returns here
											// instead of to the first-login screen.
											verificationCode_cancelButton_state = LoginState.BIND_PHONE_NUMBER;
											jumpTo(baseView, LoginState.VERIFICATION_CODE);
											//开始倒数
											resendVerificationHandler.sendEmptyMessage(RESEND_VERIFICATION_START);
										}
									});
								}
							} catch (final Exception e) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										XinydUtils.hideLoadingDialog();
										showToast(EXCEPTION_MESSAGE);
									}
								});
							}
						}
					}).start();
				}
			});
			// Same ordering as on the first-login screen: disabled after the click listener has
			// made the button clickable.
			bindPhoneNumberNextStepButton.setClickable(false);
			return baseView;

		// Confirmation before anonymous login, sized zoom(400) × zoom(250) dp. The text chosen
		// from bindType here is repeated in getView for later visits.
		case QUICK_LOGIN_PROMPT:
			baseView = getBaseView(zoom(400), zoom(250));
			baseView.setPadding(dp2px(zoom(30)), dp2px(zoom(65)), dp2px(zoom(30)), dp2px(zoom(20)));

			quickLoginPrompt_promptText = new TextView(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			baseView.addView(quickLoginPrompt_promptText, layoutParams);
			if(bindType==0){
				quickLoginPrompt_promptText.setText("快速登录模式下，删除游戏及更换设备会导致游戏数据丢失，确定继续使用？");
			}else if(bindType==10){
				quickLoginPrompt_promptText.setText("该账号已绑定，可使用手机号登录，确定继续使用快速登录？");
			}else{
				quickLoginPrompt_promptText.setText("快速登录模式下，删除游戏及更换设备会导致游戏数据丢失，确定继续使用？");
			}
			quickLoginPrompt_promptText.setTextColor(Color.rgb(98, 98, 98));
			quickLoginPrompt_promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			quickLoginPrompt_promptText.setLineSpacing(0f, 1.0f);
			quickLoginPrompt_promptText.setPadding(0, 0, 0, 0);
			quickLoginPrompt_promptText.setIncludeFontPadding(false);

			Button cancelButton = new Button(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					dp2px(zoom(165)),
					dp2px(zoom(60)));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			baseView.addView(cancelButton, layoutParams);
			cancelButton.setText("取消");
			cancelButton.setTextColor(Color.rgb(32, 124, 223));
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(24)));
			cancelButton.setGravity(Gravity.CENTER);
			cancelButton.setPadding(0, 0, 0, 0);
			cancelButton.setIncludeFontPadding(false);
			GradientDrawable cancelButtonBackground = new GradientDrawable();
			cancelButtonBackground.setCornerRadii(new float[] {dp2px(zoom(3)),dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3))});
			cancelButtonBackground.setColor(Color.rgb(255,255,255));
			cancelButtonBackground.setStroke(dp2px(zoom(1)), Color.rgb(32, 124, 223));
			cancelButton.setBackgroundDrawable(cancelButtonBackground);

			Button confirmButton = new Button(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					dp2px(zoom(165)),
					dp2px(zoom(60)));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			baseView.addView(confirmButton, layoutParams);
			confirmButton.setText("确定");
			confirmButton.setTextColor(Color.rgb(255, 255, 255));
			confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(24)));
			confirmButton.setGravity(Gravity.CENTER);
			confirmButton.setPadding(0, 0, 0, 0);
			confirmButton.setIncludeFontPadding(false);
			GradientDrawable confirmButtonBackground = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] {0xFF207CDF,0xFF119EEE});
			confirmButtonBackground.setCornerRadii(new float[] {dp2px(zoom(3)),dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3))});
			confirmButton.setBackgroundDrawable(confirmButtonBackground);

			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel removes only the prompt, leaving the phone-number screen beneath it.
					windowManager.removeViewImmediate(baseView.getRootView());
				}
			});
			confirmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					XinydUtils.showLoadingDialog("login...");
					// On success, the returned type updates bindType and its file as in login(),
					// but loginCount is left unchanged on this path.
					XinydUtils.anonyLogin(new Xinyd.XydLoginListener() {
						@Override
						public void onFail(int error_code, final String error_message) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									XinydUtils.hideLoadingDialog();
									showToast(error_message);
								}
							});
						}

						@Override
						public void onException(final XinydLoginException e) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									XinydUtils.hideLoadingDialog();
									showToast(EXCEPTION_MESSAGE);
								}
							});
						}

						@Override
						public void onComplete(final XinydResponse response,final XinydUser user) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									XinydUtils.hideLoadingDialog();
									if(response.isSuccess()){
										if(user.getUserType()==XinydUser.XinydUserType.TYPE_ANONYMOUS){
											bindType = 0;
											XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null,"","bind_type.txt"), "0");
										}else if(user.getUserType()==XinydUser.XinydUserType.TYPE_MOBILE){
											bindType = 10;
											XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null,"","bind_type.txt"), "10");
										}
										showLoginSuccess(user);
										// The phone-number screen under the prompt is removed as
										// well, since the prompt is only opened from that screen.
										windowManager.removeViewImmediate(firstLoginView.getRootView());
										windowManager.removeViewImmediate(baseView.getRootView());
									}else{
										showToast(response.getMsg());
									}
								}
							});
						}
					});
				}
			});
			return baseView;
		// Account picker: the selected account, a drop-down list backed by AccountAdapter, a login
		// button that logs in the selected account again by type, and an add-account link to the
		// phone screen.
		case CHOOSE_ACCOUNT:
			baseView = getBaseView(zoom(490), zoom(420));
			baseView.setPadding(dp2px(zoom(30)), dp2px(zoom(30)), dp2px(zoom(30)), dp2px(zoom(40)));

			ImageView logoImageView = new ImageView(activity);
			logoImageView.setId(0x3007);
			layoutParams = new RelativeLayout.LayoutParams(
					dp2px(zoom(228)),
					dp2px(zoom(88)));
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			baseView.addView(logoImageView, layoutParams);
			logoImageView.setBackgroundDrawable(getDrawableFromResource("yotta_logo"));

			final TextView accountView = new TextView(activity);
			accountView.setId(0x3008);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					dp2px(zoom(80)));
			layoutParams.addRule(RelativeLayout.BELOW, logoImageView.getId());
			layoutParams.setMargins(0, dp2px(zoom(22)), 0, 0);
			baseView.addView(accountView, layoutParams);
			accountView.setTextColor(Color.rgb(49, 49, 49));
			accountView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			accountView.setPadding(dp2px(zoom(20)), 0, 0, 0);
			accountView.setIncludeFontPadding(false);
			accountView.setGravity(Gravity.CENTER_VERTICAL);
			accountView.setCompoundDrawablePadding(dp2px(zoom(15)));
			final GradientDrawable accountViewBackground = new GradientDrawable();
			accountViewBackground.setCornerRadii(new float[] {dp2px(zoom(3)),dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3))});
			accountViewBackground.setColor(Color.rgb(255,255,255));
			accountViewBackground.setStroke(dp2px(zoom(1)), Color.rgb(191,191,191));
			accountView.setBackgroundDrawable(accountViewBackground);

			final ImageView expandListImageView = new ImageView(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					dp2px(zoom(50)),
					dp2px(zoom(40)));
			layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, accountView.getId());
			layoutParams.addRule(RelativeLayout.ALIGN_TOP, accountView.getId());
			layoutParams.setMargins(dp2px(zoom(10)), dp2px(zoom(20)), dp2px(zoom(10)), dp2px(zoom(20)));
			baseView.addView(expandListImageView, layoutParams);
			expandListImageView.setPadding(dp2px(zoom(11.5f)), dp2px(zoom(12.5f)), dp2px(zoom(11.5f)), dp2px(zoom(12.5f)));
			expandListImageView.setImageDrawable(getDrawableFromResource("expand_list_icon"));

			Button loginButton = new Button(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					dp2px(zoom(60)));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.setMargins(0, dp2px(zoom(220)), 0, 0);
			baseView.addView(loginButton, layoutParams);
			loginButton.setText("登录");
			loginButton.setTextColor(Color.rgb(255, 255, 255));
			loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(24)));
			loginButton.setGravity(Gravity.CENTER);
			loginButton.setPadding(0, 0, 0, 0);
			loginButton.setIncludeFontPadding(false);
			GradientDrawable loginButtonBackground = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] {0xFF207CDF,0xFF119EEE});
			loginButtonBackground.setCornerRadii(new float[] {dp2px(zoom(3)),dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3))});
			loginButton.setBackgroundDrawable(loginButtonBackground);

			TextView addNewAccountButton = new TextView(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			baseView.addView(addNewAccountButton, layoutParams);
			addNewAccountButton.setText("添加新账号");
			addNewAccountButton.setTextColor(Color.rgb(32, 124, 223));
			addNewAccountButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			addNewAccountButton.setGravity(Gravity.CENTER);
			Drawable addNewAccountButton_drawable = getDrawableFromResource("add_account_icon");
			addNewAccountButton_drawable.setBounds(0, 0, dp2px(zoom(30)), dp2px(zoom(30)));
			addNewAccountButton.setCompoundDrawables(addNewAccountButton_drawable, null, null, null);
			addNewAccountButton.setCompoundDrawablePadding(dp2px(zoom(15)));
			addNewAccountButton.setPadding(0, 0, 0, 0);
			addNewAccountButton.setIncludeFontPadding(false);

			// The list container starts hidden and sits directly under the account field; the
			// arrow button toggles it.
			final FrameLayout chooseAccountListLayout = new FrameLayout(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					dp2px(zoom(270)));
			layoutParams.addRule(RelativeLayout.BELOW, accountView.getId());
			baseView.addView(chooseAccountListLayout, layoutParams);
			chooseAccountListLayout.setVisibility(View.GONE);
			GradientDrawable chooseAccountListLayoutBackground = new GradientDrawable();
			chooseAccountListLayoutBackground.setColor(Color.rgb(255,255,255));
			chooseAccountListLayoutBackground.setStroke(dp2px(zoom(1)), Color.rgb(191,191,191));
			// Corner radii run top-left, top-right, bottom-right, bottom-left, two values each.
			// Only the bottom corners are rounded, so the list looks joined to the field above.
			chooseAccountListLayoutBackground.setCornerRadii(new float[] {0,0,
					0, 0,
					dp2px(zoom(3)), dp2px(zoom(3)),
					dp2px(zoom(3)), dp2px(zoom(3))});
			chooseAccountListLayout.setBackgroundDrawable(chooseAccountListLayoutBackground);
			chooseAccountListLayout.setPadding(dp2px(zoom(1)), 0, dp2px(zoom(1)), dp2px(zoom(3)));

			ListView chooseAccountList = new ListView(activity);
			chooseAccountListLayout.addView(chooseAccountList, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			// The adapter receives this LoginView together with the list, the account field and
			// the arrow view.
			chooseAccountAdapter = new AccountAdapter(activity,this,chooseAccountList, accountView, expandListImageView);
			chooseAccountList.setAdapter(chooseAccountAdapter);
			GradientDrawable chooseAccountListDivider = new GradientDrawable();
			chooseAccountListDivider.setColor(Color.rgb(191,191,191));
			chooseAccountList.setDivider(chooseAccountListDivider);
			chooseAccountList.setDividerHeight(dp2px(zoom(1)));

			expandListImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening the list squares off the field's bottom corners so that it joins the
					// list; closing the list rounds all four corners again.
					if(chooseAccountListLayout.getVisibility()==View.GONE){
						chooseAccountListLayout.setVisibility(View.VISIBLE);
						accountViewBackground.setCornerRadii(new float[] {dp2px(zoom(3)),dp2px(zoom(3)),
								dp2px(zoom(3)), dp2px(zoom(3)),
								0,0,
								0, 0});
					}else{
						chooseAccountListLayout.setVisibility(View.GONE);
						accountViewBackground.setCornerRadii(new float[] {dp2px(zoom(3)),dp2px(zoom(3)),
								dp2px(zoom(3)), dp2px(zoom(3)),
								dp2px(zoom(3)), dp2px(zoom(3)),
								dp2px(zoom(3)), dp2px(zoom(3))});
					}
				}
			});
			loginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same per-type login as in login(), driven by chooseAccount_user. The dialog
					// is shown first, and each branch hides it.
					XinydUtils.showLoadingDialog("login...");
					if(chooseAccount_user.getUserType()==XinydUser.XinydUserType.TYPE_ANONYMOUS){
						XinydUtils.anonyLogin(new Xinyd.XydLoginListener() {
							@Override
							public void onFail(int error_code, final String error_message) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										XinydUtils.hideLoadingDialog();
										showToast(error_message);
									}
								});
							}

							@Override
							public void onException(final XinydLoginException e) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										XinydUtils.hideLoadingDialog();
										showToast(EXCEPTION_MESSAGE);
									}
								});
							}

							@Override
							public void onComplete(final XinydResponse response,final XinydUser user) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										XinydUtils.hideLoadingDialog();
										if(response.isSuccess()){
											// Only this anonymous branch increments the counter
											// before showing the banner, so the bind-prompt rule
											// sees the new count.
											loginCount++;
											XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "login_count.txt"), Integer.toString(loginCount));

											showLoginSuccess(user);
											// chooseAccountView and baseView are the same window
											// by the time this runs; the other branches remove it
											// through baseView.
											windowManager.removeViewImmediate(chooseAccountView.getRootView());
										}else{
											showToast(response.getMsg());
										}
									}
								});
							}
						});
					}else if(chooseAccount_user.getUserType()==XinydUser.XinydUserType.TYPE_MOBILE){
						String phoneNumber = XinydUtils.decryptString(chooseAccount_user.getTpUser(XinydUser.XinydUserType.TYPE_MOBILE).getTpUserId());
						Log.d(TAG,"phoneNumber:"+phoneNumber);
						XinydUtils.tpLogin("mobile", "{}", "mobile"+phoneNumber, null,new Xinyd.XydLoginListener() {
							@Override
							public void onFail(int error_code, final String error_message) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										XinydUtils.hideLoadingDialog();
										showToast(error_message);
									}
								});
							}
							@Override
							public void onException(final XinydLoginException e) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										XinydUtils.hideLoadingDialog();
										showToast(EXCEPTION_MESSAGE);
									}
								});
							}

							@Override
							public void onComplete(XinydResponse response, final XinydUser user) {
								if(response.isSuccess()){
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showLoginSuccess(user);
											windowManager.removeViewImmediate(baseView.getRootView());
										}
									});
								}else{
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast(response.getMsg());
										}
									});
								}
							}
						});
					}else if(chooseAccount_user.getUserType()==XinydUser.XinydUserType.TYPE_WEIBO){
						try {
							final JSONObject jsonObject = new JSONObject();
							jsonObject.put("name",chooseAccount_user.getEmail());
							XinydUtils.tpLogin("wb",jsonObject.toString(),XinydUtils.decryptString(chooseAccount_user.getTpUser(XinydUser.XinydUserType.TYPE_WEIBO).getTpUserId()), new JSONObject(chooseAccount_user.getTpUser(XinydUser.XinydUserType.TYPE_WEIBO).getTpData()).getString("access_token"),new Xinyd.XydLoginListener() {
								@Override
								public void onFail(int error_code, final String error_message) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast(error_message);
										}
									});
								}
								@Override
								public void onException(final XinydLoginException e) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast(EXCEPTION_MESSAGE);
										}
									});
								}

								@Override
								public void onComplete(XinydResponse response, final XinydUser user) {
									if(response.isSuccess()){
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												XinydUtils.hideLoadingDialog();
												showLoginSuccess(user);
												windowManager.removeViewImmediate(baseView.getRootView());
											}
										});
									}else{
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												XinydUtils.hideLoadingDialog();
												showToast(response.getMsg());
											}
										});
									}
								}
							});
						} catch (JSONException e) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									XinydUtils.hideLoadingDialog();
									showToast(EXCEPTION_MESSAGE);
								}
							});
						}
					}else if(chooseAccount_user.getUserType()==XinydUser.XinydUserType.TYPE_WEIXIN){
						try {
							final JSONObject jsonObject = new JSONObject();
							jsonObject.put("name",chooseAccount_user.getEmail());
							XinydUtils.tpLogin("wx",jsonObject.toString(),XinydUtils.decryptString(chooseAccount_user.getTpUser(XinydUser.XinydUserType.TYPE_WEIXIN).getTpUserId()), new JSONObject(chooseAccount_user.getTpUser(XinydUser.XinydUserType.TYPE_WEIXIN).getTpData()).getString("access_token"),new Xinyd.XydLoginListener() {
								@Override
								public void onFail(int error_code, final String error_message) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast(error_message);
										}
									});
								}

								@Override
								public void onException(final XinydLoginException e) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast(EXCEPTION_MESSAGE);
										}
									});
								}

								@Override
								public void onComplete(XinydResponse response, final XinydUser user) {
									if(response.isSuccess()){
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												XinydUtils.hideLoadingDialog();
												showLoginSuccess(user);
												windowManager.removeViewImmediate(baseView.getRootView());
											}
										});
									}else{
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												XinydUtils.hideLoadingDialog();
												showToast(response.getMsg());
											}
										});
									}
								}
							});
						} catch (JSONException e) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									XinydUtils.hideLoadingDialog();
									showToast(EXCEPTION_MESSAGE);
								}
							});
						}
					}else{
						XinydUtils.hideLoadingDialog();
						// An unrecognised type shows the raw type number and leaves the list open.
						showToast(""+chooseAccount_user.getUserType());
					}
				}
			});
			addNewAccountButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Makes the phone screen show its back button, which then returns here.
					firstLogin_cancleButton_state = LoginState.CHOOSE_ACCOUNT;
					jumpTo(baseView, LoginState.FIRST_LOGIN);
				}
			});
			return baseView;
		// Six-box code entry. Typing fills a box and moves the focus on, and the sixth box joins
		// all six and either binds the number to the banner user or logs in by phone. A delete key
		// clears the previous box and steps back to it. A touch sends the focus to the box after
		// the last filled one.
		case VERIFICATION_CODE:
			// Grey border for empty boxes and blue for filled ones; the watchers swap the two as
			// text is added or removed.
			final GradientDrawable verificationCodeViewEmptyBackground = new GradientDrawable();
			verificationCodeViewEmptyBackground.setCornerRadii(new float[] {dp2px(zoom(1)),dp2px(zoom(1)),
					dp2px(zoom(1)), dp2px(zoom(1)),
					dp2px(zoom(1)), dp2px(zoom(1)),
					dp2px(zoom(1)), dp2px(zoom(1))});
			verificationCodeViewEmptyBackground.setColor(Color.rgb(255,255,255));
			verificationCodeViewEmptyBackground.setStroke(dp2px(zoom(1)), Color.rgb(229,229,229));

			final GradientDrawable verificationCodeViewBackground = new GradientDrawable();
			verificationCodeViewBackground.setCornerRadii(new float[] {dp2px(zoom(1)),dp2px(zoom(1)),
					dp2px(zoom(1)), dp2px(zoom(1)),
					dp2px(zoom(1)), dp2px(zoom(1)),
					dp2px(zoom(1)), dp2px(zoom(1))});
			verificationCodeViewBackground.setColor(Color.rgb(255,255,255));
			verificationCodeViewBackground.setStroke(dp2px(zoom(1)), Color.rgb(99,164,233));

			baseView = getBaseView(zoom(510), zoom(375));
			baseView.setPadding(0, 0, 0, 0);
			Button backButton = new Button(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.setMargins(dp2px(zoom(20)), dp2px(zoom(10)),0, 0);
			baseView.addView(backButton, layoutParams);
			backButton.setText("返回");
			backButton.setTextColor(Color.rgb(181, 181, 181));
			backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			backButton.setBackgroundColor(Color.rgb(255,255,255));
			backButton.setGravity(Gravity.CENTER);
			backButton.setPadding(dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)), dp2px(zoom(10)));
			backButton.setIncludeFontPadding(false);

			titleView = new TextView(activity);
			titleView.setId(0x3009);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(0, dp2px(zoom(80)),0, 0);
			baseView.addView(titleView, layoutParams);
			titleView.setText("请输入验证码");
			titleView.setTextColor(Color.rgb(49, 49, 49));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(30)));
			titleView.setPadding(0, 0, 0, 0);
			titleView.setIncludeFontPadding(false);

			TextView informationView = new TextView(activity);
			informationView.setId(0x300A);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(0, dp2px(zoom(130)),0, 0);
			baseView.addView(informationView, layoutParams);
			// The phone number is written into the text when the screen is first built. The
			// refresh in getView writes it again.
			informationView.setText("验证码已发送至"+verificationCode_phoneNumber);
			informationView.setTextColor(Color.rgb(181, 181, 181));
			informationView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			informationView.setPadding(0, 0, 0, 0);
			informationView.setIncludeFontPadding(false);

			LinearLayout verificationCodeLayout = new LinearLayout(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(0, dp2px(zoom(170)),0, 0);
			baseView.addView(verificationCodeLayout, layoutParams);

			verificationCode_verificationCodeView_1 = new EditText(activity);
			// Focus is requested before the box is attached; getView requests it again whenever
			// the screen is reused.
			verificationCode_verificationCodeView_1.requestFocus();
			verificationCode_verificationCodeView_1.setId(0x300B);
			LinearLayout.LayoutParams layoutParams_son = new LinearLayout.LayoutParams(
					dp2px(zoom(60)),
					dp2px(zoom(60)));
			layoutParams_son.setMargins(0, 0,0, 0);
			verificationCodeLayout.addView(verificationCode_verificationCodeView_1, layoutParams_son);
			verificationCode_verificationCodeView_1.setTextColor(Color.rgb(32, 124, 223));
			verificationCode_verificationCodeView_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(30)));
			verificationCode_verificationCodeView_1.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			verificationCode_verificationCodeView_1.setPadding(0, 0, 0, 0);
			verificationCode_verificationCodeView_1.setIncludeFontPadding(false);
			verificationCode_verificationCodeView_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			verificationCode_verificationCodeView_1.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
			verificationCode_verificationCodeView_1.setSingleLine();
			// With the cursor hidden the boxes act as display cells; the touch listeners below
			// choose which box gets the focus.
			verificationCode_verificationCodeView_1.setCursorVisible(false);

			verificationCode_verificationCodeView_2 = new EditText(activity);
			verificationCode_verificationCodeView_2.setId(0x300C);
			layoutParams_son = new LinearLayout.LayoutParams(
					dp2px(zoom(60)),
					dp2px(zoom(60)));
			layoutParams_son.setMargins(dp2px(zoom(15)), 0,0, 0);
			verificationCodeLayout.addView(verificationCode_verificationCodeView_2, layoutParams_son);
			verificationCode_verificationCodeView_2.setTextColor(Color.rgb(32, 124, 223));
			verificationCode_verificationCodeView_2.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(30)));
			verificationCode_verificationCodeView_2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			verificationCode_verificationCodeView_2.setPadding(0, 0, 0, 0);
			verificationCode_verificationCodeView_2.setIncludeFontPadding(false);
			verificationCode_verificationCodeView_2.setInputType(InputType.TYPE_CLASS_NUMBER);
			verificationCode_verificationCodeView_2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
			verificationCode_verificationCodeView_2.setSingleLine();
			verificationCode_verificationCodeView_2.setCursorVisible(false);

			verificationCode_verificationCodeView_3 = new EditText(activity);
			verificationCode_verificationCodeView_3.setId(0x300D);
			layoutParams_son = new LinearLayout.LayoutParams(
					dp2px(zoom(60)),
					dp2px(zoom(60)));
			layoutParams_son.setMargins(dp2px(zoom(15)), 0,0, 0);
			verificationCodeLayout.addView(verificationCode_verificationCodeView_3, layoutParams_son);
			verificationCode_verificationCodeView_3.setTextColor(Color.rgb(32, 124, 223));
			verificationCode_verificationCodeView_3.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(30)));
			verificationCode_verificationCodeView_3.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			verificationCode_verificationCodeView_3.setPadding(0, 0, 0, 0);
			verificationCode_verificationCodeView_3.setIncludeFontPadding(false);
			verificationCode_verificationCodeView_3.setInputType(InputType.TYPE_CLASS_NUMBER);
			verificationCode_verificationCodeView_3.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
			verificationCode_verificationCodeView_3.setSingleLine();
			verificationCode_verificationCodeView_3.setCursorVisible(false);

			verificationCode_verificationCodeView_4 = new EditText(activity);
			verificationCode_verificationCodeView_4.setId(0x300E);
			layoutParams_son = new LinearLayout.LayoutParams(
					dp2px(zoom(60)),
					dp2px(zoom(60)));
			layoutParams_son.setMargins(dp2px(zoom(15)), 0,0, 0);
			verificationCodeLayout.addView(verificationCode_verificationCodeView_4, layoutParams_son);
			verificationCode_verificationCodeView_4.setTextColor(Color.rgb(32, 124, 223));
			verificationCode_verificationCodeView_4.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(30)));
			verificationCode_verificationCodeView_4.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			verificationCode_verificationCodeView_4.setPadding(0, 0, 0, 0);
			verificationCode_verificationCodeView_4.setIncludeFontPadding(false);
			verificationCode_verificationCodeView_4.setInputType(InputType.TYPE_CLASS_NUMBER);
			verificationCode_verificationCodeView_4.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
			verificationCode_verificationCodeView_4.setSingleLine();
			verificationCode_verificationCodeView_4.setCursorVisible(false);

			verificationCode_verificationCodeView_5 = new EditText(activity);
			verificationCode_verificationCodeView_5.setId(0x300F);
			layoutParams_son = new LinearLayout.LayoutParams(
					dp2px(zoom(60)),
					dp2px(zoom(60)));
			layoutParams_son.setMargins(dp2px(zoom(15)), 0,0, 0);
			verificationCodeLayout.addView(verificationCode_verificationCodeView_5, layoutParams_son);
			verificationCode_verificationCodeView_5.setTextColor(Color.rgb(32, 124, 223));
			verificationCode_verificationCodeView_5.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(30)));
			verificationCode_verificationCodeView_5.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			verificationCode_verificationCodeView_5.setPadding(0, 0, 0, 0);
			verificationCode_verificationCodeView_5.setIncludeFontPadding(false);
			verificationCode_verificationCodeView_5.setInputType(InputType.TYPE_CLASS_NUMBER);
			verificationCode_verificationCodeView_5.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
			verificationCode_verificationCodeView_5.setSingleLine();
			verificationCode_verificationCodeView_5.setCursorVisible(false);

			verificationCode_verificationCodeView_6 = new EditText(activity);
			verificationCode_verificationCodeView_6.setId(0x3010);
			layoutParams_son = new LinearLayout.LayoutParams(
					dp2px(zoom(60)),
					dp2px(zoom(60)));
			layoutParams_son.setMargins(dp2px(zoom(15)), 0,0, 0);
			verificationCodeLayout.addView(verificationCode_verificationCodeView_6, layoutParams_son);
			verificationCode_verificationCodeView_6.setTextColor(Color.rgb(32, 124, 223));
			verificationCode_verificationCodeView_6.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(30)));
			verificationCode_verificationCodeView_6.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			verificationCode_verificationCodeView_6.setPadding(0, 0, 0, 0);
			verificationCode_verificationCodeView_6.setIncludeFontPadding(false);
			verificationCode_verificationCodeView_6.setInputType(InputType.TYPE_CLASS_NUMBER);
			verificationCode_verificationCodeView_6.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
			verificationCode_verificationCodeView_6.setSingleLine();
			verificationCode_verificationCodeView_6.setCursorVisible(false);

			verificationCode_verificationCodeView_1.setBackgroundDrawable(verificationCodeViewEmptyBackground);
			verificationCode_verificationCodeView_2.setBackgroundDrawable(verificationCodeViewEmptyBackground);
			verificationCode_verificationCodeView_3.setBackgroundDrawable(verificationCodeViewEmptyBackground);
			verificationCode_verificationCodeView_4.setBackgroundDrawable(verificationCodeViewEmptyBackground);
			verificationCode_verificationCodeView_5.setBackgroundDrawable(verificationCodeViewEmptyBackground);
			verificationCode_verificationCodeView_6.setBackgroundDrawable(verificationCodeViewEmptyBackground);

			// Resend row: grey prefix text plus the blue link, both of which the countdown handler
			// changes.
			final LinearLayout resendVerificationLayout = new LinearLayout(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(0, dp2px(zoom(260)),0, 0);
			baseView.addView(resendVerificationLayout, layoutParams);
			resendVerificationLayout.setOrientation(LinearLayout.HORIZONTAL);
			resendVerificationLayout.setPadding(0, 0, 0, 0);

			verificationCode_resendText_1 = new TextView(activity);
			LinearLayout.LayoutParams layoutParams_son1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			resendVerificationLayout.addView(verificationCode_resendText_1, layoutParams_son1);
			verificationCode_resendText_1.setText("未收到验证码，");
			verificationCode_resendText_1.setTextColor(Color.rgb(181, 181, 181));
			verificationCode_resendText_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			verificationCode_resendText_1.setPadding(0, 0, 0, 0);
			verificationCode_resendText_1.setIncludeFontPadding(false);

			verificationCode_resendText_2 = new TextView(activity);
			LinearLayout.LayoutParams layoutParams_son2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			resendVerificationLayout.addView(verificationCode_resendText_2, layoutParams_son2);
			verificationCode_resendText_2.setText("重新发送");
			verificationCode_resendText_2.setTextColor(Color.rgb(32, 124, 223));
			verificationCode_resendText_2.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			verificationCode_resendText_2.setPadding(0, 0, 0, 0);
			verificationCode_resendText_2.setIncludeFontPadding(false);

			// Terms line at the bottom: fixed text followed by a link view placed RIGHT_OF it,
			// which opens the terms screen.
			RelativeLayout agreementLayout = new RelativeLayout(activity);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(0, 0,0, dp2px(zoom(25)));
			baseView.addView(agreementLayout, layoutParams);
			agreementLayout.setPadding(0, 0, 0, 0);

			TextView userAgreementText1 = new TextView(activity);
			userAgreementText1.setId(0x3011);
			RelativeLayout.LayoutParams layoutParams_child1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			agreementLayout.addView(userAgreementText1, layoutParams_child1);
			userAgreementText1.setText("注册即为接受");
			userAgreementText1.setTextColor(Color.rgb(181, 181, 181));
			userAgreementText1.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(15)));
			userAgreementText1.setPadding(0, 0, 0, 0);
			userAgreementText1.setIncludeFontPadding(false);

			TextView userAgreementLinkView = new TextView(activity);
			RelativeLayout.LayoutParams layoutParams_child2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams_child2.addRule(RelativeLayout.RIGHT_OF, userAgreementText1.getId());
			agreementLayout.addView(userAgreementLinkView, layoutParams_child2);
			userAgreementLinkView.setText("友塔游戏服务协议");
			userAgreementLinkView.setTextColor(Color.rgb(32, 124, 223));
			userAgreementLinkView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(15)));
			userAgreementLinkView.setPadding(0, 0, 0, 0);
			userAgreementLinkView.setIncludeFontPadding(false);
			
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Goes back to whichever screen requested the code, as recorded before the
					// jump.
					jumpTo(baseView, verificationCode_cancelButton_state);
				}
			});
			// Consumes every touch by returning true, so a tapped box never takes focus itself. On
			// release, the focus goes to the box after the last filled one among the first five,
			// or to the first box if all are empty. For example, with boxes 1 to 3 filled, a tap
			// on any box focuses box 4.
			verificationCode_verificationCodeView_1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if( event.getAction()== MotionEvent.ACTION_UP){
						if(verificationCode_verificationCodeView_5.getText().length()!=0){
							verificationCode_verificationCodeView_6.requestFocus();
						}else if(verificationCode_verificationCodeView_4.getText().length()!=0){
							verificationCode_verificationCodeView_5.requestFocus();
						}else if(verificationCode_verificationCodeView_3.getText().length()!=0){
							verificationCode_verificationCodeView_4.requestFocus();
						}else if(verificationCode_verificationCodeView_2.getText().length()!=0){
							verificationCode_verificationCodeView_3.requestFocus();
						}else if(verificationCode_verificationCodeView_1.getText().length()!=0){
							verificationCode_verificationCodeView_2.requestFocus();
						}else{
							verificationCode_verificationCodeView_1.requestFocus();
						}
						((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					}
					return true;
				}
			});
			// Same focus rule as the first box, repeated for each of the six boxes.
			verificationCode_verificationCodeView_2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if( event.getAction()== MotionEvent.ACTION_UP){
						if(verificationCode_verificationCodeView_5.getText().length()!=0){
							verificationCode_verificationCodeView_6.requestFocus();
						}else if(verificationCode_verificationCodeView_4.getText().length()!=0){
							verificationCode_verificationCodeView_5.requestFocus();
						}else if(verificationCode_verificationCodeView_3.getText().length()!=0){
							verificationCode_verificationCodeView_4.requestFocus();
						}else if(verificationCode_verificationCodeView_2.getText().length()!=0){
							verificationCode_verificationCodeView_3.requestFocus();
						}else if(verificationCode_verificationCodeView_1.getText().length()!=0){
							verificationCode_verificationCodeView_2.requestFocus();
						}else{
							verificationCode_verificationCodeView_1.requestFocus();
						}
						((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					}
					return true;
				}
			});
			verificationCode_verificationCodeView_3.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if( event.getAction()== MotionEvent.ACTION_UP){
						if(verificationCode_verificationCodeView_5.getText().length()!=0){
							verificationCode_verificationCodeView_6.requestFocus();
						}else if(verificationCode_verificationCodeView_4.getText().length()!=0){
							verificationCode_verificationCodeView_5.requestFocus();
						}else if(verificationCode_verificationCodeView_3.getText().length()!=0){
							verificationCode_verificationCodeView_4.requestFocus();
						}else if(verificationCode_verificationCodeView_2.getText().length()!=0){
							verificationCode_verificationCodeView_3.requestFocus();
						}else if(verificationCode_verificationCodeView_1.getText().length()!=0){
							verificationCode_verificationCodeView_2.requestFocus();
						}else{
							verificationCode_verificationCodeView_1.requestFocus();
						}
						((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					}
					return true;
				}
			});
			verificationCode_verificationCodeView_4.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if( event.getAction()== MotionEvent.ACTION_UP){
						if(verificationCode_verificationCodeView_5.getText().length()!=0){
							verificationCode_verificationCodeView_6.requestFocus();
						}else if(verificationCode_verificationCodeView_4.getText().length()!=0){
							verificationCode_verificationCodeView_5.requestFocus();
						}else if(verificationCode_verificationCodeView_3.getText().length()!=0){
							verificationCode_verificationCodeView_4.requestFocus();
						}else if(verificationCode_verificationCodeView_2.getText().length()!=0){
							verificationCode_verificationCodeView_3.requestFocus();
						}else if(verificationCode_verificationCodeView_1.getText().length()!=0){
							verificationCode_verificationCodeView_2.requestFocus();
						}else{
							verificationCode_verificationCodeView_1.requestFocus();
						}
						((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					}
					return true;
				}
			});
			verificationCode_verificationCodeView_5.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if( event.getAction()== MotionEvent.ACTION_UP){
						if(verificationCode_verificationCodeView_5.getText().length()!=0){
							verificationCode_verificationCodeView_6.requestFocus();
						}else if(verificationCode_verificationCodeView_4.getText().length()!=0){
							verificationCode_verificationCodeView_5.requestFocus();
						}else if(verificationCode_verificationCodeView_3.getText().length()!=0){
							verificationCode_verificationCodeView_4.requestFocus();
						}else if(verificationCode_verificationCodeView_2.getText().length()!=0){
							verificationCode_verificationCodeView_3.requestFocus();
						}else if(verificationCode_verificationCodeView_1.getText().length()!=0){
							verificationCode_verificationCodeView_2.requestFocus();
						}else{
							verificationCode_verificationCodeView_1.requestFocus();
						}
						((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					}
					return true;
				}
			});
			verificationCode_verificationCodeView_6.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if( event.getAction()== MotionEvent.ACTION_UP){
						if(verificationCode_verificationCodeView_5.getText().length()!=0){
							verificationCode_verificationCodeView_6.requestFocus();
						}else if(verificationCode_verificationCodeView_4.getText().length()!=0){
							verificationCode_verificationCodeView_5.requestFocus();
						}else if(verificationCode_verificationCodeView_3.getText().length()!=0){
							verificationCode_verificationCodeView_4.requestFocus();
						}else if(verificationCode_verificationCodeView_2.getText().length()!=0){
							verificationCode_verificationCodeView_3.requestFocus();
						}else if(verificationCode_verificationCodeView_1.getText().length()!=0){
							verificationCode_verificationCodeView_2.requestFocus();
						}else{
							verificationCode_verificationCodeView_1.requestFocus();
						}
						((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					}
					return true;
				}
			});
			// When a digit lands, the box turns blue and the focus moves to the next box; emptying
			// the box turns it grey again without moving the focus.
			verificationCode_verificationCodeView_1.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if(s.length()>=1){
						verificationCode_verificationCodeView_1.setBackgroundDrawable(verificationCodeViewBackground);
						verificationCode_verificationCodeView_2.requestFocus();
					}else{
						verificationCode_verificationCodeView_1.setBackgroundDrawable(verificationCodeViewEmptyBackground);
					}
				}
			});
			verificationCode_verificationCodeView_2.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if(s.length()>=1){
						verificationCode_verificationCodeView_2.setBackgroundDrawable(verificationCodeViewBackground);
						verificationCode_verificationCodeView_3.requestFocus();
					}else{
						verificationCode_verificationCodeView_2.setBackgroundDrawable(verificationCodeViewEmptyBackground);
					}
				}
			});
			verificationCode_verificationCodeView_3.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if(s.length()>=1){
						verificationCode_verificationCodeView_3.setBackgroundDrawable(verificationCodeViewBackground);
						verificationCode_verificationCodeView_4.requestFocus();
					}else{
						verificationCode_verificationCodeView_3.setBackgroundDrawable(verificationCodeViewEmptyBackground);
					}
				}
			});
			verificationCode_verificationCodeView_4.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if(s.length()>=1){
						verificationCode_verificationCodeView_4.setBackgroundDrawable(verificationCodeViewBackground);
						verificationCode_verificationCodeView_5.requestFocus();
					}else{
						verificationCode_verificationCodeView_4.setBackgroundDrawable(verificationCodeViewEmptyBackground);
					}
				}
			});
			verificationCode_verificationCodeView_5.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if(s.length()>=1){
						verificationCode_verificationCodeView_5.setBackgroundDrawable(verificationCodeViewBackground);
						verificationCode_verificationCodeView_6.requestFocus();
					}else{
						verificationCode_verificationCodeView_5.setBackgroundDrawable(verificationCodeViewEmptyBackground);
					}
				}
			});
			verificationCode_verificationCodeView_6.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(final Editable s) {
					if(s.length()>=1){
						// Set before the trim below, so the first delete press on this box clears
						// it instead of stepping back.
						verificationCode_State = true;
						verificationCode_verificationCodeView_6.setBackgroundDrawable(verificationCodeViewBackground);
						// Keeps only the first character when more than one lands in the last box,
						// so the code stays six characters. The trim re-enters this watcher, which
						// then submits the code.
						if(s.length()>1){
							s.delete(1, s.length());
							return;
						}
						// The code is joined from all six boxes. An empty box contributes nothing,
						// so the string can be shorter than six characters if an earlier box has
						// been cleared.
						XinydUtils.showLoadingDialog("login...");
						String verificationCode =
								verificationCode_verificationCodeView_1.getText().toString()
								+verificationCode_verificationCodeView_2.getText().toString()
								+verificationCode_verificationCodeView_3.getText().toString()
								+verificationCode_verificationCodeView_4.getText().toString()
								+verificationCode_verificationCodeView_5.getText().toString()
								+verificationCode_verificationCodeView_6.getText().toString();

						// loginSuccess_user is set by showLoginSuccess and cleared by the
						// switch-account button, so a non-null value means the number is bound to
						// that account.
						if(loginSuccess_user!=null){
							//已经登录了，绑定
							MobileFunction.mobileBind(loginSuccess_user.getUserId(),verificationCode_phoneNumber, verificationCode, new MobileBindListener() {
								@Override
								public void onFailed(final int errorCode, final String message,final String extra_data) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast(message);
										}
									});
								}

								@Override
								public void onException(final int errorCode,final Exception e) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast(EXCEPTION_MESSAGE);
										}
									});
								}

								@Override
								public void onComplete(final int errorCode,final String message, final XinydUser user) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											// On bind success, the field and the file record
											// bindType 10, the banner user is replaced with the
											// returned user, and the banner is rebuilt through
											// jumpTo before the hide is scheduled.
											if ( errorCode == 0) {
												bindType = 10;
												XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null,"","bind_type.txt"), "10");
												loginSuccess_user =  user;
												windowManager.removeViewImmediate(baseView.getRootView());
												jumpTo(loginSuccessView, LoginState.LOGIN_SUCCESS);
												showToast("绑定成功");
												loginSuccessViewHideHandler.sendEmptyMessageDelayed(LOGIN_SUCCESS_VIEW_HIDEN, 5000);
											}else{
												showToast(message);
											}
										}
									});
								}
							});
						}else{
							//没有登录，手机号登录
							MobileFunction.mobileLogin(verificationCode_phoneNumber, verificationCode, new XydLoginListener() {
								@Override
								public void onFail(int error_code, final String error_message) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast(error_message);
										}
									});
								}

								@Override
								public void onException(final XinydLoginException e) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											showToast(EXCEPTION_MESSAGE);
										}
									});
								}

								@Override
								public void onComplete(final XinydResponse response,final XinydUser user) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											XinydUtils.hideLoadingDialog();
											if(response.isSuccess()){
												showToast("登录成功");
												showLoginSuccess(user);
												// Phone login succeeded: the banner is shown, then
												// this screen is removed.
												windowManager.removeViewImmediate(verificationCodeView.getRootView());
											}else{
												showToast(response.getMsg());
											}
										}
									});
								}
							});
						}
					}else{
						verificationCode_verificationCodeView_6.setBackgroundDrawable(verificationCodeViewEmptyBackground);
					}
				}
			});
			// A released delete key on box 2 with no repeat moves the focus to box 1 and clears
			// it. Returning false lets the key's normal handling continue.
			verificationCode_verificationCodeView_2.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount()==0) {
					    Log.d(TAG, "2 delete");
						verificationCode_verificationCodeView_1.requestFocus();
						verificationCode_verificationCodeView_1.setText("");
					}
					return false;
				}
			});
			verificationCode_verificationCodeView_3.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount()==0) {
						Log.d(TAG, "3 delete");
						verificationCode_verificationCodeView_2.requestFocus();
						verificationCode_verificationCodeView_2.setText("");
					}
					return false;
				}
			});
			verificationCode_verificationCodeView_4.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount()==0) {
						Log.d(TAG, "4 delete");
						verificationCode_verificationCodeView_3.requestFocus();
						verificationCode_verificationCodeView_3.setText("");
					}
					return false;
				}
			});
			verificationCode_verificationCodeView_5.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount()==0) {
						Log.d(TAG, "5 delete");
						verificationCode_verificationCodeView_4.requestFocus();
						verificationCode_verificationCodeView_4.setText("");
					}
					return false;
				}
			});
			verificationCode_verificationCodeView_6.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Box 6 needs two presses once it is filled: the first clears it and resets
					// verificationCode_State, and the second moves to box 5 and clears that. Boxes
					// 2 to 5 step back on the first press.
					if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount()==0) {
						if(verificationCode_State){
							verificationCode_verificationCodeView_6.setText("");
							verificationCode_State = false;
							Log.d(TAG, "6 text delete once,verificationCode_State="+verificationCode_State);
						}else{
							verificationCode_verificationCodeView_5.requestFocus();
							verificationCode_verificationCodeView_5.setText("");
							Log.d(TAG, "6 text delete twice");
						}
					}
					return false;
				}
			});
			// Resend sends the request on a background thread and restarts the countdown at once
			// without waiting for the reply. The response is only logged, and only an exception
			// produces a toast.
			verificationCode_resendText_2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final HashMap<String, String> params = new HashMap<String, String>();
					params.put("login_email", verificationCode_phoneNumber);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String res = XinydUtils.makeRequest(Constant.platformURL, params, "get_verification_code");
								Log.d(TAG,"get_verification_code:"+res);
							} catch (final Exception e) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToast(EXCEPTION_MESSAGE);
									}
								});
							}
						}
					}).start();
					resendVerificationHandler.sendEmptyMessage(RESEND_VERIFICATION_START);
				}
			});
			userAgreementLinkView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the terms screen, whose back button returns here.
					jumpTo(baseView, LoginState.USER_AGREEMENT);
				}
			});
			return baseView;
		// Success banner: a translucent strip at the top holding the account name, a welcome
		// suffix and a switch-account button. It makes its own window params because it is not
		// inside getBaseView's dimmed frame. It reads loginSuccess_user, so that field must be set
		// before the banner is built.
		case LOGIN_SUCCESS:
			final LinearLayout loginSuccessBaseView = new LinearLayout(activity);
			// Wraps its content horizontally and is zoom(70) dp tall. It sets no dim flag, so the
			// content behind it stays undimmed.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					dp2px(zoom(70)),
					WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					PixelFormat.TRANSLUCENT);
			// Top-centre gravity with a y offset of zoom(10) dp, about 7.6 dp, keeps the strip
			// just below the top edge.
			params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
			params.y = dp2px(zoom(10));
			loginSuccessBaseView.setLayoutParams(params);
			loginSuccessBaseView.setOrientation(LinearLayout.HORIZONTAL);

			loginSuccessBaseView.setGravity(Gravity.CENTER_VERTICAL);
			final GradientDrawable loginSuccessBaseViewBackground = new GradientDrawable();
			loginSuccessBaseViewBackground.setColor(Color.argb(210, 255,255, 255));
			loginSuccessBaseViewBackground.setCornerRadii(new float[] {dp2px(zoom(10)),dp2px(zoom(10)),
					dp2px(zoom(10)),dp2px(zoom(10)),
					dp2px(zoom(10)), dp2px(zoom(10)),
					dp2px(zoom(10)), dp2px(zoom(10))});
			loginSuccessBaseView.setBackgroundDrawable(loginSuccessBaseViewBackground);

			loginSuccess_accountView = new TextView(activity);
			loginSuccess_accountView.setId(0x3012);
			LinearLayout.LayoutParams loginSuccessParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					dp2px(zoom(40)));
			loginSuccessParams.setMargins(dp2px(zoom(30)), 0, 0, 0);
			loginSuccessBaseView.addView(loginSuccess_accountView, loginSuccessParams);
			loginSuccess_accountView.setTextColor(Color.rgb(49, 49, 49));
			loginSuccess_accountView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			loginSuccess_accountView.setPadding(0, 0, 0, 0);
			loginSuccess_accountView.setIncludeFontPadding(false);
			// The account name is made bold through HTML, and it is cut with an ellipsis at the
			// end so that it stays on one line.
			loginSuccess_accountView.setText(Html.fromHtml("<b>"+loginSuccess_user.getEmail()+"</b>"));
			Log.d(TAG,"nickname:"+loginSuccess_user.getEmail());
			loginSuccess_accountView.setGravity(Gravity.CENTER_VERTICAL);
			loginSuccess_accountView.setBackgroundColor(0);
			loginSuccess_accountView.setEllipsize(TextUtils.TruncateAt.END);
			loginSuccess_accountView.setSingleLine();

			TextView loginSuccess_promptView = new TextView(activity);
			loginSuccess_promptView.setId(0x3013);
			loginSuccessParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					dp2px(zoom(40)));
			loginSuccessParams.setMargins(0, 0, 0, 0);
			loginSuccessBaseView.addView(loginSuccess_promptView, loginSuccessParams);
			loginSuccess_promptView.setTextColor(Color.rgb(49, 49, 49));
			loginSuccess_promptView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(20)));
			loginSuccess_promptView.setPadding(0, 0, 0, 0);
			loginSuccess_promptView.setIncludeFontPadding(false);
			loginSuccess_promptView.setText("，欢迎进入游戏");
			loginSuccess_promptView.setGravity(Gravity.CENTER_VERTICAL);
			loginSuccess_promptView.setBackgroundColor(0);
			loginSuccess_promptView.setSingleLine();
			switch (loginSuccess_user.getUserType()) {
			case XinydUser.XinydUserType.TYPE_ANONYMOUS:
				loginSuccess_accountImage = getDrawableFromResource("quick_login_icon");
				break;
			case XinydUser.XinydUserType.TYPE_MOBILE:
				loginSuccess_accountImage = getDrawableFromResource("phone_number_login_icon");
				break;
			case XinydUser.XinydUserType.TYPE_WEIBO:
				loginSuccess_accountImage = getDrawableFromResource("weibo_login_icon");
				break;
			case XinydUser.XinydUserType.TYPE_WEIXIN:
				loginSuccess_accountImage = getDrawableFromResource("weixin_login_icon");
				break;
			default:
				loginSuccess_accountImage = getDrawableFromResource("quick_login_icon");
				break;
			}
			loginSuccess_accountImage.setBounds(0,0,dp2px(zoom(40)),dp2px(zoom(40)));
			loginSuccess_accountView.setCompoundDrawables(loginSuccess_accountImage, null, null, null);
			loginSuccess_accountView.setCompoundDrawablePadding(dp2px(zoom(5)));

			TextView loginSuccess_changeAccountButton = new TextView(activity);
			loginSuccessParams = new LinearLayout.LayoutParams(
					dp2px(zoom(85)),
					dp2px(zoom(40)));
			loginSuccessParams.setMargins(dp2px(zoom(30)), 0, dp2px(zoom(30)), 0);
			loginSuccess_changeAccountButton.setLayoutParams(loginSuccessParams);
			loginSuccess_changeAccountButton.setTextColor(Color.rgb(125, 125, 125));
			loginSuccess_changeAccountButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(15)));
			loginSuccess_changeAccountButton.setPadding(0, 0, 0, 0);
			loginSuccess_changeAccountButton.setIncludeFontPadding(false);
			loginSuccess_changeAccountButton.setText("切换账号");
			loginSuccess_changeAccountButton.setGravity(Gravity.CENTER_VERTICAL);
			loginSuccess_changeAccountButton.setBackgroundColor(0);
			loginSuccessBaseView.addView(loginSuccess_changeAccountButton);
			Drawable loginSuccess_changeAccountButton_drawable = getDrawableFromResource("change_account_icon");
			loginSuccess_changeAccountButton_drawable.setBounds(0,0,dp2px(zoom(18)),dp2px(zoom(10)));
			loginSuccess_changeAccountButton.setCompoundDrawables(loginSuccess_changeAccountButton_drawable, null, null, null);
			loginSuccess_changeAccountButton.setCompoundDrawablePadding(dp2px(zoom(5)));
			loginSuccess_changeAccountButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the user makes a later code submission log in by phone instead of
					// binding. Cancelling the pending hide keeps the finished-login callback from
					// firing for the account that was left.
					loginSuccess_user = null;
					jumpTo(loginSuccessBaseView, LoginState.CHOOSE_ACCOUNT);
					loginSuccessViewHideHandler.removeMessages(LOGIN_SUCCESS_VIEW_HIDEN);
				}
			});
			// The banner has no parent yet, so getRootView returns the banner layout itself; a tap
			// on it hides the banner at once.
			loginSuccessBaseView.getRootView().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginSuccessViewHideHandler.sendEmptyMessage(LOGIN_SUCCESS_VIEW_HIDEN);
				}
			});
			return loginSuccessBaseView;
		default:
			return null;
		}
	}
	/**
	 * Builds a new custom toast for each message: white text on a dark, rounded, partly
	 * transparent frame.
	 */
	private void showToast(String text){
		Toast toast=new Toast(activity);

		FrameLayout toastLayout=new FrameLayout(activity);
		toast.setView(toastLayout);

		GradientDrawable toastLayoutBackground = new GradientDrawable();
		toastLayoutBackground.setColor(Color.argb(200,49,49,49));
		toastLayoutBackground.setCornerRadii(new float[] {dp2px(zoom(3)),dp2px(zoom(3)),
		dp2px(zoom(3)), dp2px(zoom(3)),
		dp2px(zoom(3)), dp2px(zoom(3)),
		dp2px(zoom(3)), dp2px(zoom(3))});
		toastLayout.setBackgroundDrawable(toastLayoutBackground);

		TextView textView=new TextView(activity);
		textView.setTextColor(Color.rgb(255,255,255));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dp2px(zoom(18)));
		textView.setText(text);
		textView.setPadding(dp2px(zoom(25)), dp2px(zoom(16)), dp2px(zoom(25)), dp2px(zoom(15)));
		textView.setIncludeFontPadding(false);
		toastLayout.addView(textView);

		toast.setDuration(Toast.LENGTH_SHORT);
		// Placed from the bottom with an offset of zoom(455) dp, about 347 dp, so the toast
		// appears well above the bottom edge.
		toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,dp2px(zoom(455)));
		toast.show();
	}

	/**
	 * Creates the two-layer container used by every dialog screen: an outer full-display
	 * FrameLayout carrying the window params, with 40% dimming behind it, and a centred white
	 * rounded RelativeLayout of the given size. It returns the inner layout, so callers add
	 * widgets to it and reach the outer window through getRootView. The sizes arrive already
	 * zoomed: zoom(490) × zoom(420) is about 373 × 320 dp.
	 */
	private RelativeLayout getBaseView(float spaceWidthDp,float spaceHeightDp){
		FrameLayout baseView = new FrameLayout(activity);
		// Sized to the full display, so the dim covers everything behind the card. It needs
		// windowManager, which login() sets.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight(),
				WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_DIM_BEHIND, PixelFormat.TRANSLUCENT);
		params.dimAmount = 0.4f;
		baseView.setLayoutParams(params);

		RelativeLayout relativeLayout = new RelativeLayout(activity);
		android.widget.FrameLayout.LayoutParams frameLayoutParams = new android.widget.FrameLayout.LayoutParams(
				dp2px(spaceWidthDp),
				dp2px(spaceHeightDp));
		frameLayoutParams.gravity = Gravity.CENTER;
		baseView.addView(relativeLayout, frameLayoutParams);
		GradientDrawable userAgreementBackground = new GradientDrawable();
		userAgreementBackground.setColor(Color.rgb(255, 255, 255));
		userAgreementBackground.setCornerRadii(new float[] {dp2px(zoom(10)),dp2px(zoom(10)),
				dp2px(zoom(10)), dp2px(zoom(10)),
				dp2px(zoom(10)), dp2px(zoom(10)),
				dp2px(zoom(10)), dp2px(zoom(10))});
		relativeLayout.setBackgroundDrawable(userAgreementBackground);
		return relativeLayout;
	}

	/**
	 * Switches screens by removing the old window immediately and then adding the target's.
	 * WindowManager throws if the old view is not attached or the new one is already attached, so
	 * callers pass the window that is currently showing.
	 */
	private void jumpTo(View oldBaseView,LoginState state){
		windowManager.removeViewImmediate(oldBaseView.getRootView());
		View view = this.getView(state);
		windowManager.addView(view.getRootView(),view.getRootView().getLayoutParams());
	}
	/**
	 * Converts dp to pixels through XinydUtils, using the activity's display metrics.
	 */
	public int dp2px(float dp) {
		return XinydUtils.dip2px(activity, dp);
	}
	/**
	 * Converts pixels to dp through XinydUtils.
	 */
	public int px2dp(float dp) {
		return XinydUtils.px2dip(activity, dp);
	}
	/**
	 * Looks up a drawable by resource name through XinydPictureUtils, so screens can refer to
	 * icons by string.
	 */
	public Drawable getDrawableFromResource(String name){
		return XinydPictureUtils.getDrawableFromResource(activity, name);
	}
	/**
	 * Checks READ_PHONE_STATE and, if it is missing, requests it through Xinyd.requestPermission.
	 * A grant forwards to onSuccess; a refusal queues a toast on the UI thread and passes the code
	 * to onFailed. If the permission is already held, onSuccess runs directly on the calling
	 * thread.
	 */
	public void checkPermission(final OnRequestPermissionListener listener){
		String permission = Manifest.permission.READ_PHONE_STATE;
		boolean hasPermissionAll = true;
		if(!XinydUtils.selfPermissionGranted(permission)){
			hasPermissionAll = false;
		}
		if(!hasPermissionAll){
			String[] permissions = new String[1];
			permissions[0] = permission;
			Xinyd.requestPermission(permissions, Constant.REQUEST_CODE_ALL, new OnRequestPermissionListener() {
				@Override
				public void onSuccess() {
					XinydUtils.logE("checkPermission success");
					listener.onSuccess();
				}

				@Override
				public void onFailed(int permissionCode) {
					Constant.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The toast says the game can't log in without the permission;
							// login()'s onFailed then finishes the activity.
							XinydToastUtil.showMessage(Constant.activity, "未获取到权限，游戏将无法登录");
						}
					});

					listener.onFailed(permissionCode);
				}
			});
		} else {
			listener.onSuccess();
		}
	}
}
