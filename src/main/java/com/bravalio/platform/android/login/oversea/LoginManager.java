/*
 * Runs account login, registration, account binding, email binding and password recovery for one
 * Android activity. It sends each request to the platform server through XinydUtils.makeRequest
 * and reports results through XydLoginListener or DoRequestListener callbacks. showLoginView
 * either replays the first saved account or starts a guest or manual login, and creates a
 * ViewManager; loginSuccess, bindEmailCancel and changeBindEmailCancel report that view's outcomes
 * back to callers. Most network methods start a new thread, so their callbacks arrive on that
 * worker thread rather than the caller's. State is shared through Constant.CURRENT_USER, whose uid
 * many requests send and which successful logins replace, and through the local user database and
 * a login_count.txt file that drives the guest prompt.
 */
package com.bravalio.platform.android.login.oversea;

import android.app.Activity;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.Xinyd.XydLoginListener;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.fb.FacebookUtils;
import com.bravalio.platform.android.fb.NewFBFunction;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.model.XinydUser.UserSession;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydFileUtils;
import com.bravalio.platform.android.utility.XinydGoogleUtils;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds one activity and at most one ViewManager at a time. Each show method replaces viewManager,
 * and the listener fields record where the view's later results must go.
 */
public class LoginManager {

    /**
     * Callback for the email and verification requests. OnSuccess carries a masked address or an
     * empty string. OnFail carries the server error code, or 1 for a local validation failure, or
     * 0 with a null message when the user cancels. OnException carries a network or JSON failure.
     */
    public interface DoRequestListener {
        void OnSuccess(String data);

        void OnFail(int code, String message);

        void OnException(Exception e);
    }
    /**
     * Replaced by showLoginView and showChooseAccountView, and created with the two-argument
     * constructor by the email flows only when it is still null.
     */
    private ViewManager viewManager;
    private Activity activity;
	/**
	 * Receives the result that loginSuccess reports. It is set from Constant.mXydLoginListener by
	 * showLoginView or passed into showChooseAccountView, so one of those must run before
	 * loginSuccess is called.
	 */
	private XydLoginListener listener;
    /**
     * Remembered from the last showLoginView call (false by default). It is passed to every new
     * ViewManager and changes the rule in isShowGuestLoginPrompt.
     */
    private boolean isGuestAutoLogin = false;
	public LoginManager(Activity activity) {
		this.activity = activity;
	}

	public void showLoginView(boolean isGuestAutoLogin) {
		showLoginView(isGuestAutoLogin, true);
	}

	/**
	 * Picks the first user the database returns and replays its login. With no saved user, it
	 * either logs in as a guest or shows the login screen. Any failure or unsuccessful response
	 * shows a message and falls back to the login screen.
	 */
	public void showLoginView(boolean isGuestAutoLogin, boolean isCloseable) {
		listener = Constant.mXydLoginListener;
        this.isGuestAutoLogin = isGuestAutoLogin;
        //log in with the first saved account if there is one
        loginCount = this.readFileLoginCount();
        List<XinydUser> userList = getUserList();
        if (userList.size() > 0) {
            //local account
            viewManager = new ViewManager(this, activity, isGuestAutoLogin, false, isCloseable);
            // savedAccountLogin runs on its own thread, so these callbacks, including those from a
            // saved guest's guestLogin, arrive off the caller's thread.
            savedAccountLogin(userList.get(0), new XydLoginListener() {
                @Override
                public void onFail(int code, String message) {
                    XinydUtils.logE("errorCode:" + code + ",errorMessage:" + message);
                    viewManager.showToast(message);
                    viewManager.showLogin();
                }

                @Override
                public void onException(XinydLoginException e) {
                    viewManager.showConnectionErrorToast();
                    viewManager.showLogin();
                }

                @Override
                public void onComplete(XinydResponse xinydResponse, XinydUser xinydUser) {
                    if (xinydResponse.isSuccess()) {
                        // a saved guest logs in through guestLogin, which counts the login
                        viewManager.showLoginSuccess(xinydUser);
                    } else {
                        viewManager.showToast(xinydResponse.getMsg());
                        viewManager.showLogin();
                    }
                }
            });
        } else {
            //no saved account
            viewManager = new ViewManager(this, activity, isGuestAutoLogin, true, isCloseable);
            // When there is no saved account and guest auto-login is off, no request is made and
            // the user goes straight to the login screen.
            if (isGuestAutoLogin) {
                guestLogin(new XydLoginListener() {
                    @Override
                    public void onFail(int code, String message) {
                        XinydUtils.logE("errorCode:" + code + ",errorMessage:" + message);
                        viewManager.showToast(message);
                        viewManager.showLogin();
                    }

                    @Override
                    public void onException(XinydLoginException e) {
                        viewManager.showConnectionErrorToast();
                        viewManager.showLogin();
                    }

                    @Override
                    public void onComplete(XinydResponse xinydResponse, XinydUser xinydUser) {
                        // A successful response is accepted only if the returned user is
                        // anonymous. A success carrying any other user type is treated like a
                        // failure: its message is shown and the login screen returns.
                        if (xinydResponse.isSuccess() && xinydUser.getUserType() == XinydUser.XinydUserType.TYPE_ANONYMOUS) {
                            //success, display success view
                            viewManager.showLoginSuccess(xinydUser);
                        } else {
                            viewManager.showToast(xinydResponse.getMsg());
                            viewManager.showLogin();
                        }
                    }
                });

            } else {
                viewManager.showLogin();
            }
        }

	}

    /**
     * Reports success to the stored listener with code 0 and null message and data. It is
     * package-private, so only code in this package can finish a login this way.
     */
    void loginSuccess(XinydUser user) {
        listener.onComplete(new XinydResponse(0,null,null),user);
    }

    /**
     * Always opens a closeable view with the no-saved-account flag false. It swaps in the given
     * listener, so a later loginSuccess reports to it instead of the one from showLoginView.
     */
    public void showChooseAccountView(XydLoginListener listener) {
        viewManager = new ViewManager(this, activity, isGuestAutoLogin, false, true);
        this.listener = listener;
        viewManager.showChooseAccount();
    }

    private DoRequestListener bindEmailListener;
    /**
     * Keeps an existing viewManager if there is one. The stored listener is later told of success
     * by bindEmail_bind, or of cancellation by bindEmailCancel.
     */
    public void bindEmailView(DoRequestListener bindEmailListener) {
        if (viewManager == null) {
            viewManager = new ViewManager(this, activity);
        }

        this.bindEmailListener = bindEmailListener;
        this.viewManager.showBindEmail();
    }

    /**
     * Cancellation is reported as OnFail with code 0 and a null message. This needs bindEmailView
     * to have stored a listener first.
     */
    void bindEmailCancel() {
        this.bindEmailListener.OnFail(0, null);
    }

    private DoRequestListener changeBindEmailListener;
    /**
     * Asks the server to send a code to the currently bound address, and shows the change view
     * only when that succeeds, passing it the masked address. Failures go straight to the caller's
     * listener and no view is shown. The callbacks run on the request's worker thread.
     */
    public void changeBindEmailView(DoRequestListener bindEmailListener) {
        if (viewManager == null) {
            viewManager = new ViewManager(this, activity);
        }

        this.changeBindEmailListener = bindEmailListener;
        changeBindEmail_sendVerificationCode(new DoRequestListener() {
            @Override
            public void OnSuccess(String data) {
                viewManager.showChangeBindEmail(data);
            }

            @Override
            public void OnFail(int code, String message) {
                changeBindEmailListener.OnFail(code, message);
            }

            @Override
            public void OnException(Exception e) {
                changeBindEmailListener.OnException(e);
            }
        });

    }

    /**
     * Like bindEmailCancel, this reports OnFail(0, null), and it needs changeBindEmailView to have
     * run first.
     */
    void changeBindEmailCancel() {
        changeBindEmailListener.OnFail(0, null);
    }

	/**
	 * Wraps XinydUtils.anonyLogin. The login count is bumped only for a successful anonymous
	 * result, and this happens before the caller's onComplete runs. Failures and exceptions are
	 * forwarded unchanged.
	 */
	public void guestLogin(final XydLoginListener listener) {
        XinydUtils.anonyLogin(new XydLoginListener() {
            @Override
            public void onFail(int code, String message) {
                listener.onFail(code,message);
            }

            @Override
            public void onException(XinydLoginException e) {
                listener.onException(e);
            }

            @Override
            public void onComplete(XinydResponse xinydResponse, XinydUser xinydUser) {
                if (xinydResponse.isSuccess() && xinydUser.getUserType() == XinydUser.XinydUserType.TYPE_ANONYMOUS) {
                    addLoginCount();
                }
                listener.onComplete(xinydResponse,xinydUser);
            }
        });
	}

	/**
	 * On a worker thread: clears the current session, checks the id and password, posts them, and
	 * on error_code 0 builds a normal user. That user is saved to the database with its password,
	 * becomes CURRENT_USER and is tracked. Every validation failure is onFail(1, string 116).
	 */
	public void normalLogin(final String id, final String password, final XydLoginListener listener) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The session is cleared before validation, so even rejected input logs the
				// current user out. This requires CURRENT_USER to be non-null.
				Constant.CURRENT_USER.getSession().clearSession();
				if ("".equals(id)) {
					listener.onFail(1, LanguageSupport.getString(116));
					return;
				}
				if ("".equals(password)) {
					listener.onFail(1, LanguageSupport.getString(116));
					return;
				}
				
		        Pattern pattern  =  Pattern.compile("[A-Za-z0-9]+[A-Za-z0-9-._@]*[A-Za-z0-9]");
		        Matcher matcher = pattern.matcher(id);
		        if (!matcher.matches()) {
		        	listener.onFail(1, LanguageSupport.getString(116));
					return;
		        }
				
				// The same map is passed again to getLoginSession below, so the session request
				// carries exactly these credentials.
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("login_email", id);
				parameters.put("password", password);

				try {
					String json = XinydUtils.makeRequest(Constant.platformURL, parameters,
							XinydMid.mid("platform_user_login"));
					JSONObject jsonObject = new JSONObject(json);
					int errorCode = jsonObject.getInt("error_code");
					if (errorCode == 0) {
						String userId = jsonObject.getString("uid");
						XinydUser loginUser = new XinydUser();
						UserSession userSession = XinydUtils.getLoginSession(parameters,
								XinydMid.mid("platform_user_login"), 0);

						loginUser.setUserType(XinydUser.XinydUserType.TYPE_NORMAL);
						loginUser.setEmail(id);
						loginUser.setPassword(password);
						loginUser.setUserId(userId);

						UserSession loginUserSession = loginUser.getSession();
						loginUserSession.setSID(userSession.getSID());
						loginUserSession.setTOKEN(userSession.getToken());
						loginUserSession.setUID(userSession.getUID());
						loginUserSession.setUNAME(userSession.getUNAME());

						// Last login time is kept in whole seconds since the epoch.
						loginUser.setLastLoginTime(System.currentTimeMillis() / 1000);

						// The password is stored with the user, and savedAccountLogin's email case
						// later resends it from the database.
						UserDBManager.insertUser(activity, loginUser);

						Constant.CURRENT_USER = loginUser;
						XinydTracking.loginTracking(loginUser);
						listener.onComplete(new XinydResponse(0,null,null), loginUser);
					} else {
						// A server error comes back through onComplete with a null user, not
						// through onFail. Callers must check isSuccess before using the user.
						listener.onComplete(new XinydResponse(errorCode,jsonObject.optString("error_msg"),null),null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onException(new XinydLoginException(e.getMessage()));
				}
			}
		}).start();

	}

	/**
	 * Logs out of any existing Facebook session first, so the login starts fresh. If Xinyd has not
	 * been initialised, the exception is only printed and the listener gets no callback.
	 */
	public void facebookLogin(XydLoginListener listener) {
		NewFBFunction.getInstance(activity).logout();
		try {
			Xinyd.fbLogin(false, listener);
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates directly to Xinyd.googleLogin with false as its first argument.
	 */
	public void googleLogin(XydLoginListener listener) {
		Xinyd.googleLogin(false,listener);
	}

	/**
	 * On a worker thread, rebuilds the login request from a stored user according to its integer
	 * type. Type 3 replays email and password, 2 and 1 send third-party data for "google" and
	 * "fb", and 0 becomes a guest login. Any other type fails with code 1.
	 */
	public void savedAccountLogin(final XinydUser user, final XydLoginListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> parameters = new HashMap<String, String>();
				int userType = user.getUserType();
				int mid = 0;
				switch (userType) {
				// The email case sends the stored email, password and uid together with this
				// device's id.
				case 3:
					mid = XinydMid.mid("platform_user_login");
					parameters.put("login_email", user.getEmail());
					parameters.put("password", user.getPassword());
					parameters.put("uid",user.getUserId());
                    parameters.put("device_id", Constant.deviceID);
					break;
				// The Google case adds tp_data and the decrypted tp_user_id only when a Google
				// third-party record exists. Without one, the request goes out with just the code,
				// device, game and uid.
				case 2:
					mid = XinydMid.mid("tp_user_login");
					parameters.put("tp_code", "google");
					XinydUser.XinydTpUser googleTpUser = user
							.getTpUser(XinydUser.XinydUserType.TYPE_GOOGLE);
					if (googleTpUser != null) {
						parameters.put("tp_data", googleTpUser.getTpData());
					}
					if (googleTpUser != null) {
						parameters.put("tp_user_id", XinydUtils.decryptString(googleTpUser.getTpUserId()));
					}

                    parameters.put("device_id", Constant.deviceID);
                    parameters.put("game_id", String.valueOf(Constant.gameID));
                    if (user!=null&&!TextUtils.isEmpty(user.getUserId())){
                        parameters.put("uid", user.getUserId());
                    }
					break;
				// The Facebook case also needs the Facebook third-party record to exist, but it
				// takes the id to decrypt from user.getFacebookUserId() rather than from that
				// record.
				case 1:
					mid = XinydMid.mid("tp_user_login");
					parameters.put("tp_code", "fb");
					XinydUser.XinydTpUser fbTpUser = user
							.getTpUser(XinydUser.XinydUserType.TYPE_FACEBOOK);
					if (fbTpUser != null) {
						parameters.put("tp_data", fbTpUser.getTpData());
					}
					if (fbTpUser != null) {
						parameters.put("tp_user_id", XinydUtils.decryptString(user.getFacebookUserId()));
					}

                    parameters.put("device_id", Constant.deviceID);
                    parameters.put("game_id", String.valueOf(Constant.gameID));
                    if (user!=null&&!TextUtils.isEmpty(user.getUserId())){
                        parameters.put("uid", user.getUserId());
                    }
					break;
                // Guests skip the request below entirely. guestLogin counts the login and calls
                // the listener, and CURRENT_USER is not set here.
                case 0:
                    guestLogin(listener);
                    return;
				// An unrecognised stored type fails with code 1 before any request is made or
				// CURRENT_USER changes.
				default:
					XinydUtils.logE("No user type as " + user.getUserType());
					listener.onFail(1, "database account exception");
					return;
				}
				// CURRENT_USER points at the saved user from here on, even if the request then
				// fails or throws.
				Constant.CURRENT_USER = user;
				try {
					String json = XinydUtils.makeRequest(Constant.platformURL,
							parameters, mid);
					JSONObject jsonObject = new JSONObject(json);
					int errorCode = jsonObject.getInt("error_code");
					if (errorCode == 0) {
                        // update local session if null or empty
                        if (Constant.CURRENT_USER == null || Constant.CURRENT_USER.getSession() == null || TextUtils.isEmpty(Constant.CURRENT_USER.getSession().getSID())) {
                            // Because CURRENT_USER is this user, a stored non-empty SID is kept as
                            // it is, and a fresh session is fetched only when the stored one is
                            // missing or empty.
                            UserSession userSession = XinydUtils.getLoginSession(parameters, mid, 0);
                            user.setSession(userSession);
                        }
                        // Uses update rather than insert because the account already has a
                        // database row.
                        UserDBManager.updateUser(activity, user);
						XinydTracking.loginTracking(user);
						listener.onComplete(new XinydResponse(0,null,null), user);
					} else {
						String errorMessage = jsonObject.optString("error_msg");
						listener.onComplete(new XinydResponse(errorCode, errorMessage,null),null);
					}
				} catch (Exception e) {
					listener.onException(new XinydLoginException(e.getMessage()));
				}
			}
		}).start();

	}

	/**
	 * Validates on the caller's thread, so validation failures are reported synchronously before
	 * any thread starts. The order of checks decides the message: "abc" passes the character check
	 * but fails length (100), "abc!def" fails characters (99), and password "abc_12" passes length
	 * but fails the character pattern (102).
	 */
	public void registerAccount(final String id, final String password, final XydLoginListener listener) {

		if (TextUtils.isEmpty(id)) {
			listener.onFail(1, LanguageSupport.getString(100));
			return;
		}

		// This pattern also matches an empty string, so the isEmpty check above is what rejects
		// empty ids.
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]*$");
		Matcher matcher = pattern.matcher(id);
		if (!matcher.matches()) {
			listener.onFail(1, LanguageSupport.getString(99));
			return;
		}

		if (id.length() < 6 || id.length() > 50) {
			listener.onFail(1, LanguageSupport.getString(100));
			return;
		}

		if (TextUtils.isEmpty(password)) {
			listener.onFail(1, LanguageSupport.getString(103));
			return;
		}

		if (password.length() < 6 || password.length() > 15) {
			listener.onFail(1, LanguageSupport.getString(103));
			return;
		}

		// The length has already been checked at this point, so this only catches non-alphanumeric
		// characters.
		Pattern passwordPattern  =  Pattern.compile("[A-Za-z0-9]{6,15}");
		Matcher passwordMatcher = passwordPattern.matcher(password);

		if (!passwordMatcher.matches()) {
			listener.onFail(1, LanguageSupport.getString(102));
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("login_email", id);
				parameters.put("password", password);
				parameters.put("repassword", password);
				// The current session is cleared on the worker thread just before registering,
				// which again requires CURRENT_USER to be non-null.
				Constant.CURRENT_USER.getSession().clearSession();
				String json;
				try {
					parameters.put("game_source", String.valueOf(Constant.gameID));
					int mid = XinydMid.mid("register_platform");
					json = XinydUtils.makeRequest(Constant.platformURL, parameters, mid);
					JSONObject jsonObject = new JSONObject(json);

					int errorCode = jsonObject.getInt("error_code");
					if (errorCode == 0) {

						String userId = jsonObject.getString("uid");
						XinydUser user = new XinydUser();

						// The stored email is the login_email the server returns, not necessarily
						// the id that was sent.
						String userEmail = jsonObject.getString("login_email");

						user.setUserId(userId);
						UserSession us = user.getSession();
						UserSession userSession = XinydUtils.getLoginSession(parameters, XinydMid.mid("register_platform"),0);
						us.setSID(userSession.getSID());
						us.setTOKEN(userSession.getToken());
						us.setUID(userSession.getUID());
						us.setUNAME(userSession.getUNAME());

						user.setUserType(XinydUser.XinydUserType.TYPE_NORMAL);
						user.setEmail(userEmail);
						// Registration and binding set the visiable flag to 1, while normalLogin
						// leaves it unset.
						user.setVisiable(1);
						user.setPassword(password);
						user.setLastLoginTime(System.currentTimeMillis() / 1000);
						// The row is inserted while the user still has its password. The blanking
						// below happens afterwards, on the same object that is then passed to the
						// listener.
						UserDBManager.insertUser(activity, user);

						Constant.CURRENT_USER = user;
						Constant.CURRENT_USER.setPassword("");
						XinydTracking.registerTracking(user);
						listener.onComplete(new XinydResponse(0,null,null), user);
					} else {
						listener.onComplete(new XinydResponse(errorCode,jsonObject.optString("error_msg"),null),null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onException(new XinydLoginException(e.getMessage()));
				}

			}
		}).start();
	}


    /**
     * Turns the current account, identified by CURRENT_USER's uid, into an email account through
     * the anony_update request. Validation runs synchronously on the caller's thread, like
     * registerAccount but with its own messages (67 to 70). On success, a new user row is inserted
     * and replaces CURRENT_USER, and its in-memory password is blanked.
     */
    public void bindAccount(final String account, final String password, final XydLoginListener listener) {

        if (TextUtils.isEmpty(account)) {
            listener.onFail(1,LanguageSupport.getString(68));
            return;
        }

        // Unlike normalLogin's pattern, the trailing group here may be empty, so a trailing
        // punctuation mark is accepted. For example, "a.b@c." matches, while the length check
        // still requires 6 to 50 characters.
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]+[A-Za-z0-9-._@]*[A-Za-z0-9]*$");
        Matcher matcher = pattern.matcher(account);
        if (!matcher.matches()) {
            listener.onFail(1,LanguageSupport.getString(67));
            return;
        }

        if (account.length() < 6 || account.length() > 50) {
            listener.onFail(1,LanguageSupport.getString(68));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            listener.onFail(1,LanguageSupport.getString(70));
            return;
        }

        if (password.length() < 6 || password.length() > 15) {
            listener.onFail(1,LanguageSupport.getString(70));
            return;
        }

        Pattern passwordPattern  =  Pattern.compile("[A-Za-z0-9]{6,15}");
        Matcher passwordMatcher = passwordPattern.matcher(password);

        if (!passwordMatcher.matches()) {
            listener.onFail(1,LanguageSupport.getString(69));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("login_email", account);
                parameters.put("password", password);
                parameters.put("repassword", password);
                // CURRENT_USER must be set here, because its uid identifies the account being
                // upgraded.
                parameters.put("uid", Constant.CURRENT_USER.getUserId());
                String json;
                try {
                    int mid = XinydMid.mid("anony_update");
                    json = XinydUtils.makeRequest(Constant.platformURL, parameters, mid);
                    JSONObject jsonObject = new JSONObject(json);

                    int errorCode = jsonObject.getInt("error_code");
                    if (errorCode == 0) {

                        String userId = jsonObject.getString("uid");
                        XinydUser user = new XinydUser();

                        String userEmail = jsonObject.getString("login_email");

                        user.setUserId(userId);
                        UserSession us = user.getSession();
                        UserSession userSession = XinydUtils.getLoginSession(parameters,
                                XinydMid.mid("register_platform"),0);
                        us.setSID(userSession.getSID());
                        us.setTOKEN(userSession.getToken());
                        us.setUID(userSession.getUID());
                        us.setUNAME(userSession.getUNAME());

                        user.setUserType(XinydUser.XinydUserType.TYPE_NORMAL);
                        user.setEmail(userEmail);
                        user.setVisiable(1);
                        user.setPassword(password);
                        user.setLastLoginTime(System.currentTimeMillis() / 1000);
                        // The row uses the uid the server returns, and CURRENT_USER is switched to
                        // this new object afterwards.
                        UserDBManager.insertUser(activity, user);

                        Constant.CURRENT_USER = user;
                        Constant.CURRENT_USER.setPassword("");
                        XinydTracking.registerTracking(user);
                        listener.onComplete(new XinydResponse(0,null,null), user);
                    } else {
                        listener.onComplete(new XinydResponse(errorCode,jsonObject.optString("error_msg"),null),null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onException(new XinydLoginException(e.getMessage()));
                }

            }
        }).start();
    }

	/**
	 * On completion, reads the current user's row back from the database by uid and passes it to
	 * the listener. The binder's detail text and exception code are dropped when forwarding.
	 */
	public void facebookBind(final XydLoginListener listener){
        FacebookUtils.bindFacebookUser(new Xinyd.TpBindListener() {
            @Override
            public void onFailed(int code, String message, String detail) {
                listener.onFail(code, message);
            }

            @Override
            public void onException(int code, Exception e) {
                listener.onException(new XinydLoginException(e.getMessage()));
            }

            @Override
            public void onComplete(String result) {
                listener.onComplete(new XinydResponse(0,null,null), UserDBManager.getUserById(activity,Constant.CURRENT_USER.getUserId()));
            }
        });
	}

	/**
	 * Mirrors facebookBind for Google, with the same reload of the current user's row on success.
	 */
	public void googleBind(final XydLoginListener listener){
		XinydGoogleUtils.bindGoogleUser(new Xinyd.TpBindListener() {

            @Override
            public void onFailed(int code, String message, String detail) {
                listener.onFail(code,message);
            }

            @Override
            public void onException(int code, Exception e) {
                listener.onException(new XinydLoginException(e.getMessage()));
            }

            @Override
            public void onComplete(String result) {
                listener.onComplete(new XinydResponse(0,null,null), UserDBManager.getUserById(activity,Constant.CURRENT_USER.getUserId()));
            }
        });
	}

    /**
     * Asks the server, by request name rather than by XinydMid, which email is bound to the
     * current uid. It reports the masked address, or "" when the field is absent. A zero
     * error_code without a data object leaves data null, and the resulting exception reaches
     * OnException.
     */
    public void checkBindEmail(final DoRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("uid", Constant.CURRENT_USER.getUserId());
                try {
                    String json = XinydUtils.makeRequest(Constant.platformURL, parameters, "check_bind_email");
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("error_code");
                    if (code == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        listener.OnSuccess(data.optString("asterisk_bind_email", ""));
                    } else {
                        listener.OnFail(code, jsonObject.optString("error_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * Email validation happens on the worker thread here, unlike
     * forgetPassword_sendVerificationCode, which checks on the caller's thread. The pattern checks
     * characters only: "abc" passes even though it has no @.
     */
    public void bindEmail_sendVerificationCode(final String email, final DoRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //check email
                Pattern pattern = Pattern.compile("^[A-Za-z0-9]+[A-Za-z0-9-._@]*[A-Za-z0-9]*$");
                Matcher matcher = pattern.matcher(email);
                if (!matcher.matches()) {
                    listener.OnFail(1, LanguageSupport.getString(164));
                    return;
                }

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("uid", Constant.CURRENT_USER.getUserId());
                parameters.put("bind_email", email);
                try {
                    String json = XinydUtils.makeRequest(Constant.platformURL, parameters, "send_bind_email");
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("error_code");
                    if (code == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        listener.OnSuccess(data.optString("asterisk_bind_email", ""));
                    } else {
                        listener.OnFail(code, jsonObject.optString("error_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * On success, both the caller's listener and the bindEmailListener stored by bindEmailView are
     * told. bindEmailView must therefore have run before a successful bind.
     */
    public void bindEmail_bind(final String email, final String verificationCode, final DoRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("uid", Constant.CURRENT_USER.getUserId());
                parameters.put("bind_email", email);
                parameters.put("token", verificationCode);
                try {
                    String json = XinydUtils.makeRequest(Constant.platformURL, parameters, "bind_email");
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("error_code");
                    if (code == 0) {
                        listener.OnSuccess("");
                        bindEmailListener.OnSuccess("");
                    } else {
                        listener.OnFail(code, jsonObject.optString("error_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * Sends a code to the address currently bound to CURRENT_USER. changeBindEmailView calls this
     * first and opens its view with the masked address on success.
     */
    public void changeBindEmail_sendVerificationCode(final DoRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("uid", Constant.CURRENT_USER.getUserId());
                try {
                    String json = XinydUtils.makeRequest(Constant.platformURL, parameters, "send_unbind_email");
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("error_code");
                    if (code == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        listener.OnSuccess(data.optString("asterisk_bind_email", ""));
                    } else {
                        listener.OnFail(code, jsonObject.optString("error_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * Validates the code sent to the old address with type unbind_email. Any server failure is
     * reported with code 1 rather than the server's code, and the data object is read but not
     * used.
     */
    public void changeBindEmail_checkVerificationCode(final String verificationCode, final DoRequestListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("uid", Constant.CURRENT_USER.getUserId());
                parameters.put("token", verificationCode);
                parameters.put("type", "unbind_email");
                try {
                    String json = XinydUtils.makeRequest(Constant.platformURL, parameters, "validate_email_token");
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("error_code");
                    if (code == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        listener.OnSuccess("");
                    } else {
                        listener.OnFail(1, jsonObject.optString("error_msg"));
                    }
                } catch (Exception e) {
                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * Checks the new address, then sends it with the code for the old address as token, asking the
     * server to mail a code to the new address.
     */
    public void changeBindEmail_sendNewVerificationCode(final String newEmail, final String verificationCode, final DoRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //check email
                Pattern pattern = Pattern.compile("^[A-Za-z0-9]+[A-Za-z0-9-._@]*[A-Za-z0-9]*$");
                Matcher matcher = pattern.matcher(newEmail);
                if (!matcher.matches()) {
                    listener.OnFail(1, LanguageSupport.getString(185));
                    return;
                }

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("uid", Constant.CURRENT_USER.getUserId());
                parameters.put("rebind_email", newEmail);
                parameters.put("token", verificationCode);
                try {
                    String json = XinydUtils.makeRequest(Constant.platformURL, parameters, "send_rebind_email");
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("error_code");
                    if (code == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        listener.OnSuccess(data.optString("asterisk_bind_email", ""));
                    } else {
                        listener.OnFail(code, jsonObject.optString("error_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * On success, both the caller and the changeBindEmailListener stored by changeBindEmailView
     * are told. That view must therefore have been opened first.
     */
    public void changeBindEmail_bind(final String newEmail, final String newVerificationCode, final DoRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("uid", Constant.CURRENT_USER.getUserId());
                parameters.put("rebind_email", newEmail);
                parameters.put("token", newVerificationCode);
                try {
                    String json = XinydUtils.makeRequest(Constant.platformURL, parameters, "rebind_email");
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("error_code");
                    if (code == 0) {
                        listener.OnSuccess("");
                        changeBindEmailListener.OnSuccess("");
                    } else {
                        listener.OnFail(code, jsonObject.optString("error_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * The pattern is checked on the caller's thread, with message 136 for an email and 137 for an
     * account name. isEmail also chooses whether the value is sent as bind_email or login_email,
     * and every server error is reported as code 1.
     */
    public void forgetPassword_sendVerificationCode(final boolean isEmail, final String email, final DoRequestListener listener) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]+[A-Za-z0-9-._@]*[A-Za-z0-9]*$");
        Matcher matcher = pattern.matcher(email);
        if (!matcher.matches()) {
            listener.OnFail(1, LanguageSupport.getString(isEmail ? 136 : 137));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<String, String>();
                if (isEmail) {
                    parameters.put("bind_email", email);
                } else {
                    parameters.put("login_email", email);
                }
                try {
                    String json = XinydUtils.makeRequest(Constant.platformURL, parameters, "send_reset_pwd_email");
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("error_code");
                    if (code == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        listener.OnSuccess(data.optString("asterisk_bind_email", ""));
                    } else {
                        listener.OnFail(1, jsonObject.optString("error_msg"));
                    }
                } catch (Exception e) {
                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * Sends the same bind_email or login_email key as the send step, together with the token and
     * type reset_pwd. Failures are reported with code 1.
     */
    public void forgetPassword_checkVerificationCode(final boolean isEmail, final String email, final String verificationCode, final DoRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<String, String>();
                if (isEmail) {
                    parameters.put("bind_email", email);
                } else {
                    parameters.put("login_email", email);
                }
                parameters.put("token", verificationCode);
                parameters.put("type", "reset_pwd");
                try {
                    String json = XinydUtils.makeRequest(Constant.platformURL, parameters, "validate_email_token");
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("error_code");
                    if (code == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        listener.OnSuccess("");
                    } else {
                        listener.OnFail(1, jsonObject.optString("error_msg"));
                    }
                } catch (Exception e) {
                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * On success, chains into normalLogin with the login_email from data and the new password, so
     * the listener's final result comes from that login on another thread. If data lacks
     * login_email, optString gives "" and normalLogin fails with string 116.
     */
    public void forgetPassword_resetPassword(final boolean isEmail, final String email, final String verificationCode, final String password, final XydLoginListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<String, String>();
                if (isEmail) {
                    parameters.put("bind_email", email);
                } else {
                    parameters.put("login_email", email);
                }
                parameters.put("token", verificationCode);
                parameters.put("new_pwd", password);
                try {
                    String json = XinydUtils.makeRequest(Constant.platformURL, parameters, "reset_pwd_when_forget");
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("error_code");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (code == 0) {
                        normalLogin(data.optString("login_email"), password, listener);
                    } else {
                        listener.onComplete(new XinydResponse(code, jsonObject.optString("error_msg"), null),null);
                    }
                } catch (Exception e) {
                    listener.onException(new XinydLoginException(e.getMessage()));
                }
            }
        }).start();
    }

	/**
	 * Whatever order UserDBManager returns decides which account showLoginView replays.
	 */
	public List<XinydUser> getUserList() {
		return UserDBManager.getAllUser(activity);
	}

	public void deleteUser(String userId) {
		UserDBManager.deleteUser(activity, userId);
	}

    /**
     * In-memory copy of login_count.txt. showLoginView loads it, addLoginCount increments it, and
     * isShowGuestLoginPrompt reads it.
     */
    private int loginCount;
    /**
     * Returns the parsed file value without storing it; the caller assigns the field. If the file
     * is missing or not a number, the field and file are reset to 0 and 0 is returned.
     */
    public int readFileLoginCount() {
        int count;
        try {
            count = Integer.parseInt(XinydFileUtils.readContentFromFile(XinydFileUtils.getLocalFile(null, "", "login_count.txt")));

        } catch (Exception e){
            loginCount=0;
            XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "login_count.txt"),"0");
            count = 0;
        }
        return count;
    }

    /**
     * Increments the in-memory value and overwrites the file with it. If showLoginView never
     * loaded the count, this starts from the field's current value (0 by default) and overwrites
     * whatever the file held.
     */
    public void addLoginCount() {
        loginCount = loginCount + 1;
        XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "login_count.txt"),Integer.toString(loginCount));
    }

    /**
     * Both branches pass at counts 1, 4, 7 and so on, since count 1 already satisfies count % 3 ==
     * 1. For example, counts 0, 2 and 3 return false and count 4 returns true, whatever
     * isGuestAutoLogin is.
     */
    public boolean isShowGuestLoginPrompt() {
        if (isGuestAutoLogin && loginCount % 3 == 1) {
            return true;
        }
        if (!isGuestAutoLogin && (loginCount == 1 || loginCount % 3 == 1)) {
            return true;
        }
        return false;
    }
}
