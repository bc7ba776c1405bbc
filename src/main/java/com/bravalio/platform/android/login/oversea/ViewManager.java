package com.bravalio.platform.android.login.oversea;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.Xinyd.XydLoginListener;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.login.oversea.LoginManager.DoRequestListener;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

/**
 * Draws the normal-mode login screens for LoginManager, built in code the way LoginView builds the
 * CN flow: each screen is its own window added through the activity's WindowManager, a dimmed
 * full-screen frame around a white card. Every action calls the matching LoginManager method, and
 * LoginManager answers on its worker threads, so every public method moves its work onto the UI
 * thread itself. The game's login listener is only told of a login when the success banner hides.
 * Views a test taps carry a String tag, e.g. "guest_login".
 */
public class ViewManager {
	/**
	 * One value per window. LOGIN_SUCCESS is the top banner and CONFIRM_DELETE_ACCOUNT is stacked
	 * over the account chooser; every other value replaces whatever is on show.
	 */
	public enum ViewType {
		LOGIN,
		FORGET_PASSWORD,
		BIND_GUEST,
		LOGIN_SUCCESS,
		CHOOSE_ACCOUNT,
		CONFIRM_DELETE_ACCOUNT,
		BIND_EMAIL,
		CHANGE_BIND_EMAIL
	}
	/**
	 * Sizes passed to dp2px are design units, twice LoginView's: dp2px(80) equals LoginView's
	 * dp2px(zoom(40)), about 30 dp.
	 */
	private static final float ZOOM_RATE = 0.3809524f;
	private static final long LOGIN_SUCCESS_VIEW_TIME = 5000;
	private static final int COLOR_BLUE = 0xFF207CDF;
	private static final int COLOR_GREEN = 0xFF2E9E4F;
	private static final int COLOR_GREY = 0xFF7D7D7D;
	private static final int COLOR_RED = 0xFFD9534F;
	private static final int COLOR_FACEBOOK = 0xFF3B5998;
	private static final int COLOR_GOOGLE = 0xFFDB4437;

	private LoginManager loginManager;
	private Activity activity;
	private WindowManager windowManager;
	/**
	 * True when the local DB held no account as the flow began; the login screen then has no way
	 * to the saved accounts.
	 */
	private boolean noSavedAccount;
	/**
	 * Gives the login screen and the account chooser a close button.
	 */
	private boolean isCloseable;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The windows on show, null when absent: the full-screen step, the delete confirmation over
	 * the chooser and the success banner.
	 */
	private View screenView;
	private View confirmView;
	private View loginSuccessView;
	/**
	 * The user in the chooser's selected row. AccountAdapter keeps it up to date.
	 */
	private XinydUser chooseAccount_user;
	/**
	 * The user the banner shows and hands to LoginManager.loginSuccess when it hides.
	 */
	private XinydUser loginSuccess_user;
	/**
	 * Masked address the unbind code was sent to, shown on the change-bound-email screen.
	 */
	private String changeBindEmail_asteriskEmail;
	private AccountAdapter chooseAccountAdapter;

	/**
	 * Hides the banner and reports the login. The 5 s timer and a tap on the banner both run it;
	 * the first one removes the banner, so the login is reported once.
	 */
	private Runnable hideLoginSuccessView = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(this);
			if (loginSuccessView != null) {
				loginSuccessView = remove(loginSuccessView);
				loginManager.loginSuccess(loginSuccess_user);
			}
		}
	};

	/**
	 * Login answers: failures become toasts, success shows the banner. After binding a guest the
	 * banner comes straight away, without asking the guest to bind again.
	 */
	private class LoginListener implements XydLoginListener {
		private boolean isBind;

		LoginListener(boolean isBind) {
			this.isBind = isBind;
		}

		@Override
		public void onComplete(XinydResponse response, XinydUser user) {
			if (!response.isSuccess()) {
				showToast(response.getMsg());
			} else if (isBind) {
				loginSuccess_user = user;
				addView(ViewType.LOGIN_SUCCESS);
			} else {
				showLoginSuccess(user);
			}
		}

		@Override
		public void onException(XinydLoginException e) {
			showConnectionErrorToast();
		}

		@Override
		public void onFail(int errorCode, String errorMessage) {
			showToast(errorMessage);
		}
	}
	private XydLoginListener loginListener = new LoginListener(false);
	private XydLoginListener bindListener = new LoginListener(true);

	/**
	 * Answers of the email and password-reset requests: failures become toasts and done runs on
	 * the UI thread with the request's data (a masked address or "").
	 */
	private abstract class RequestListener implements DoRequestListener {
		abstract void done(String data);

		@Override
		public void OnSuccess(final String data) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					done(data);
				}
			});
		}

		@Override
		public void OnFail(int code, String message) {
			showToast(message);
		}

		@Override
		public void OnException(Exception e) {
			showConnectionErrorToast();
		}
	}

	/**
	 * isGuestAutoLogin is LoginManager's own setting, which it applies in isShowGuestLoginPrompt.
	 */
	public ViewManager(LoginManager loginManager, Activity activity, boolean isGuestAutoLogin,
			boolean noSavedAccount, boolean isCloseable) {
		this.loginManager = loginManager;
		this.activity = activity;
		this.windowManager = activity.getWindowManager();
		this.noSavedAccount = noSavedAccount;
		this.isCloseable = isCloseable;
	}

	/**
	 * For the email screens, which show no login screen.
	 */
	public ViewManager(LoginManager loginManager, Activity activity) {
		this(loginManager, activity, false, false, true);
	}

	public void showLogin() {
		addView(ViewType.LOGIN);
	}

	/**
	 * Shows the banner. A guest is first asked to bind an account when LoginManager says so.
	 */
	public void showLoginSuccess(XinydUser user) {
		loginSuccess_user = user;
		if (user.getUserType() == XinydUser.XinydUserType.TYPE_ANONYMOUS && loginManager.isShowGuestLoginPrompt()) {
			addView(ViewType.BIND_GUEST);
		} else {
			addView(ViewType.LOGIN_SUCCESS);
		}
	}

	public void showToast(String text) {
		XinydToastUtil.showMessage(activity, text);
	}

	public void showConnectionErrorToast() {
		showToast(XinydUtils.getWords("networkError"));
	}

	public void showChooseAccount() {
		addView(ViewType.CHOOSE_ACCOUNT);
	}

	public void showBindEmail() {
		addView(ViewType.BIND_EMAIL);
	}

	/**
	 * LoginManager has already sent the unbind code to asteriskEmail.
	 */
	public void showChangeBindEmail(String asteriskEmail) {
		changeBindEmail_asteriskEmail = asteriskEmail;
		addView(ViewType.CHANGE_BIND_EMAIL);
	}

	public void setChooseAccount_user(XinydUser chooseAccount_user) {
		this.chooseAccount_user = chooseAccount_user;
	}

	public Drawable getDrawableFromResource(String name) {
		return XinydPictureUtils.getDrawableFromResource(activity, name);
	}

	public int dp2px(int size) {
		return XinydUtils.dip2px(activity, size * ZOOM_RATE);
	}

	/**
	 * Builds the window for type on the UI thread and adds it. The delete confirmation is stacked
	 * over the chooser; any other window first removes those on show, a pending banner without
	 * reporting its login.
	 */
	public void addView(final ViewType type) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (type == ViewType.CONFIRM_DELETE_ACCOUNT) {
					confirmView = remove(confirmView);
				} else {
					clear();
				}
				View view = createView(type);
				if (type == ViewType.CONFIRM_DELETE_ACCOUNT) {
					confirmView = view;
				} else if (type == ViewType.LOGIN_SUCCESS) {
					loginSuccessView = view;
					handler.postDelayed(hideLoginSuccessView, LOGIN_SUCCESS_VIEW_TIME);
				} else {
					screenView = view;
				}
				windowManager.addView(view, view.getLayoutParams());
			}
		});
	}

	/**
	 * Removes every window on show. Runs on the UI thread.
	 */
	private void clear() {
		handler.removeCallbacks(hideLoginSuccessView);
		screenView = remove(screenView);
		confirmView = remove(confirmView);
		loginSuccessView = remove(loginSuccessView);
	}

	/**
	 * Removes an attached window, if any, and returns null for the field that held it.
	 */
	private View remove(View view) {
		if (view != null) {
			windowManager.removeViewImmediate(view);
		}
		return null;
	}

	/**
	 * Builds one window and wires its actions. Returns the window's root view, which carries its
	 * WindowManager.LayoutParams.
	 */
	private View createView(ViewType type) {
		LinearLayout card;
		switch (type) {
		case LOGIN: {
			card = getBaseView();
			if (isCloseable) {
				addCloseButton(card);
			}
			addButton(card, "Play as guest", "guest_login", COLOR_GREY, "guest_icon", new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginManager.guestLogin(loginListener);
				}
			});
			final EditText accountView = addField(card, "Account", "login_account", InputType.TYPE_CLASS_TEXT);
			final EditText passwordView = addField(card, "Password", "login_password",
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			addButton(card, "Log in", "account_login", COLOR_BLUE, "account_icon", new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginManager.normalLogin(text(accountView), text(passwordView), loginListener);
				}
			});
			addButton(card, "Create account", "register", COLOR_GREEN, null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginManager.registerAccount(text(accountView), text(passwordView), loginListener);
				}
			});
			addButton(card, "Forgot password?", "forget_password", COLOR_GREY, null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					addView(ViewType.FORGET_PASSWORD);
				}
			});
			addButton(card, "Facebook", "facebook_login", COLOR_FACEBOOK, "facebook_icon", new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginManager.facebookLogin(loginListener);
				}
			});
			addButton(card, "Google", "google_login", COLOR_GOOGLE, "google_icon", new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginManager.googleLogin(loginListener);
				}
			});
			if (!noSavedAccount) {
				addButton(card, "Saved accounts", "saved_accounts", COLOR_GREY, null, new OnClickListener() {
					@Override
					public void onClick(View v) {
						addView(ViewType.CHOOSE_ACCOUNT);
					}
				});
			}
			return card.getRootView();
		}
		case FORGET_PASSWORD: {
			// Three steps, each row shown once the one before succeeds: send a code to the
			// account's bound email, check the code, set the new password (which logs in).
			card = getBaseView();
			addButton(card, "Back", "forget_back", COLOR_GREY, null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					addView(ViewType.LOGIN);
				}
			});
			addText(card, "Enter your account, or the email bound to it.");
			final EditText accountView = addField(card, "Account or bound email", "forget_account",
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			final CheckBox isEmailView = new CheckBox(activity);
			isEmailView.setTag("forget_is_email");
			isEmailView.setText("This is my bound email");
			isEmailView.setTextColor(Color.rgb(49, 49, 49));
			isEmailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(40));
			card.addView(isEmailView, rowParams(ViewGroup.LayoutParams.WRAP_CONTENT));
			Button sendButton = addButton(card, "Send code", "forget_send", COLOR_BLUE, null, null);
			final TextView sentView = addText(card, "");
			final EditText codeView = addField(card, "Verification code", "forget_code", InputType.TYPE_CLASS_TEXT);
			final Button checkButton = addButton(card, "Check code", "forget_check", COLOR_BLUE, null, null);
			final EditText passwordView = addField(card, "New password", "forget_new_password",
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			final Button resetButton = addButton(card, "Reset password", "forget_reset", COLOR_BLUE, null, null);
			codeView.setVisibility(View.GONE);
			checkButton.setVisibility(View.GONE);
			passwordView.setVisibility(View.GONE);
			resetButton.setVisibility(View.GONE);
			sendButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginManager.forgetPassword_sendVerificationCode(isEmailView.isChecked(), text(accountView),
							new RequestListener() {
						@Override
						void done(String data) {
							sentView.setText("Code sent to " + data);
							codeView.setVisibility(View.VISIBLE);
							checkButton.setVisibility(View.VISIBLE);
						}
					});
				}
			});
			checkButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginManager.forgetPassword_checkVerificationCode(isEmailView.isChecked(), text(accountView),
							text(codeView), new RequestListener() {
						@Override
						void done(String data) {
							passwordView.setVisibility(View.VISIBLE);
							resetButton.setVisibility(View.VISIBLE);
						}
					});
				}
			});
			resetButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginManager.forgetPassword_resetPassword(isEmailView.isChecked(), text(accountView),
							text(codeView), text(passwordView), loginListener);
				}
			});
			return card.getRootView();
		}
		case BIND_GUEST: {
			// Upgrade of a guest account, offered after a guest login; "later" goes on to the
			// banner.
			card = getBaseView();
			addText(card, "You are playing as a guest. Bind an account so your progress is not lost.");
			final EditText accountView = addField(card, "Account", "bind_guest_account", InputType.TYPE_CLASS_TEXT);
			final EditText passwordView = addField(card, "Password", "bind_guest_password",
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			addButton(card, "Bind account", "bind_guest_submit", COLOR_BLUE, "account_icon", new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginManager.bindAccount(text(accountView), text(passwordView), bindListener);
				}
			});
			addButton(card, "Facebook", "bind_guest_facebook", COLOR_FACEBOOK, "facebook_icon", new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginManager.facebookBind(bindListener);
				}
			});
			addButton(card, "Google", "bind_guest_google", COLOR_GOOGLE, "google_icon", new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginManager.googleBind(bindListener);
				}
			});
			addButton(card, "Later", "bind_guest_later", COLOR_GREY, null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					addView(ViewType.LOGIN_SUCCESS);
				}
			});
			return card.getRootView();
		}
		case LOGIN_SUCCESS: {
			// A top banner without dim that lets touches through to the game. Tapping it hides it
			// at once instead of after 5 s.
			LinearLayout bannerView = new LinearLayout(activity);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, dp2px(140),
					WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			params.y = dp2px(20);
			bannerView.setLayoutParams(params);
			bannerView.setTag("login_success");
			bannerView.setOrientation(LinearLayout.HORIZONTAL);
			bannerView.setGravity(Gravity.CENTER_VERTICAL);
			bannerView.setPadding(dp2px(60), 0, dp2px(60), 0);
			bannerView.setBackground(roundRect(Color.argb(210, 255, 255, 255)));
			bannerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLoginSuccessView.run();
				}
			});

			TextView accountView = newText(loginSuccess_user.getEmail() + ", welcome");
			accountView.setSingleLine();
			Drawable drawable;
			switch (loginSuccess_user.getUserType()) {
			case XinydUser.XinydUserType.TYPE_ANONYMOUS:
				drawable = getDrawableFromResource("guest_icon");
				break;
			case XinydUser.XinydUserType.TYPE_FACEBOOK:
				drawable = getDrawableFromResource("facebook_icon");
				break;
			case XinydUser.XinydUserType.TYPE_GOOGLE:
				drawable = getDrawableFromResource("google_icon");
				break;
			default:
				drawable = getDrawableFromResource("account_icon");
				break;
			}
			drawable.setBounds(0, 0, dp2px(80), dp2px(80));
			accountView.setCompoundDrawables(drawable, null, null, null);
			accountView.setCompoundDrawablePadding(dp2px(20));
			bannerView.addView(accountView);

			TextView switchView = newText("Switch account");
			switchView.setTag("switch_account");
			switchView.setTextColor(COLOR_BLUE);
			switchView.setPadding(dp2px(60), 0, 0, 0);
			switchView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addView(ViewType.CHOOSE_ACCOUNT);
				}
			});
			bannerView.addView(switchView);
			return bannerView;
		}
		case CHOOSE_ACCOUNT: {
			// The selected account with the saved-accounts drop-down under it. AccountAdapter
			// needs the list in a RelativeLayout, as it sets the list's height there.
			card = getBaseView();
			if (isCloseable) {
				addCloseButton(card);
			}
			RelativeLayout accountLayout = new RelativeLayout(activity);
			card.addView(accountLayout, rowParams(ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView selectedAccountView = newText("");
			selectedAccountView.setId(0x4001);
			selectedAccountView.setTag("choose_selected");
			selectedAccountView.setPadding(dp2px(40), 0, dp2px(120), 0);
			selectedAccountView.setCompoundDrawablePadding(dp2px(30));
			selectedAccountView.setSingleLine();
			selectedAccountView.setBackgroundColor(Color.rgb(249, 249, 249));
			accountLayout.addView(selectedAccountView, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, dp2px(160)));

			final ImageView expandListImage = new ImageView(activity);
			expandListImage.setTag("choose_expand");
			expandListImage.setImageDrawable(getDrawableFromResource("expand_account_icon"));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dp2px(64), dp2px(64));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.setMargins(0, dp2px(48), dp2px(38), 0);
			accountLayout.addView(expandListImage, layoutParams);

			final ListView listView = new ListView(activity);
			listView.setTag("choose_list");
			listView.setBackgroundColor(Color.rgb(238, 238, 238));
			// Lets the list scroll inside the card's ScrollView.
			listView.setNestedScrollingEnabled(true);
			layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(160));
			layoutParams.addRule(RelativeLayout.BELOW, selectedAccountView.getId());
			accountLayout.addView(listView, layoutParams);
			chooseAccountAdapter = new AccountAdapter(activity, loginManager, this, listView,
					selectedAccountView, expandListImage);
			listView.setAdapter(chooseAccountAdapter);
			listView.setVisibility(View.GONE);
			// The arrow is only visible with two or more accounts; the list opens and closes
			// only then.
			OnClickListener expandListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (expandListImage.getVisibility() == View.VISIBLE) {
						listView.setVisibility(listView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					}
				}
			};
			selectedAccountView.setOnClickListener(expandListener);
			expandListImage.setOnClickListener(expandListener);

			addButton(card, "Log in", "choose_login", COLOR_BLUE, null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no saved account left there is nothing to choose, so the login
					// screen opens.
					if (chooseAccount_user == null) {
						addView(ViewType.LOGIN);
					} else {
						loginManager.savedAccountLogin(chooseAccount_user, loginListener);
					}
				}
			});
			addButton(card, "Other account", "choose_other", COLOR_GREY, null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					addView(ViewType.LOGIN);
				}
			});
			return card.getRootView();
		}
		case CONFIRM_DELETE_ACCOUNT: {
			// Asked by AccountAdapter when a row's cross is tapped; it remembers the row.
			card = getBaseView();
			addText(card, "Remove this account from the list?");
			addButton(card, "Remove", "confirm_delete_yes", COLOR_RED, null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseAccountAdapter.deleteUser();
					confirmView = remove(confirmView);
				}
			});
			addButton(card, "Cancel", "confirm_delete_no", COLOR_GREY, null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmView = remove(confirmView);
				}
			});
			return card.getRootView();
		}
		case BIND_EMAIL: {
			// Send a code to the new address, then bind with it. LoginManager tells the game of
			// the bind, and of a cancel through bindEmailCancel.
			card = getBaseView();
			final TextView statusView = addText(card, "Bind an email to your account.");
			statusView.setTag("bind_email_status");
			final EditText emailView = addField(card, "Email", "bind_email_address",
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			Button sendButton = addButton(card, "Send code", "bind_email_send", COLOR_BLUE, null, null);
			final EditText codeView = addField(card, "Verification code", "bind_email_code", InputType.TYPE_CLASS_TEXT);
			final Button submitButton = addButton(card, "Bind", "bind_email_submit", COLOR_BLUE, null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginManager.bindEmail_bind(text(emailView), text(codeView), new RequestListener() {
						@Override
						void done(String data) {
							clear();
						}
					});
				}
			});
			addButton(card, "Cancel", "bind_email_cancel", COLOR_GREY, null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					clear();
					loginManager.bindEmailCancel();
				}
			});
			codeView.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
			sendButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginManager.bindEmail_sendVerificationCode(text(emailView), new RequestListener() {
						@Override
						void done(String data) {
							statusView.setText("Code sent to " + data);
							codeView.setVisibility(View.VISIBLE);
							submitButton.setVisibility(View.VISIBLE);
						}
					});
				}
			});
			loginManager.checkBindEmail(new RequestListener() {
				@Override
				void done(String data) {
					if (data.length() > 0) {
						statusView.setText("Bound email: " + data);
					}
				}
			});
			return card.getRootView();
		}
		case CHANGE_BIND_EMAIL: {
			// The code sent to the old address is checked, then a code goes to the new address,
			// then the new address is bound with that code.
			card = getBaseView();
			final TextView statusView = addText(card, "Code sent to " + changeBindEmail_asteriskEmail);
			final EditText codeView = addField(card, "Verification code", "change_email_code", InputType.TYPE_CLASS_TEXT);
			final EditText newEmailView = addField(card, "New email", "change_email_new",
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			Button sendButton = addButton(card, "Send code to new email", "change_email_send", COLOR_BLUE, null, null);
			final EditText newCodeView = addField(card, "New email's code", "change_email_new_code", InputType.TYPE_CLASS_TEXT);
			final Button submitButton = addButton(card, "Change", "change_email_submit", COLOR_BLUE, null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginManager.changeBindEmail_bind(text(newEmailView), text(newCodeView), new RequestListener() {
						@Override
						void done(String data) {
							clear();
						}
					});
				}
			});
			addButton(card, "Cancel", "change_email_cancel", COLOR_GREY, null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					clear();
					loginManager.changeBindEmailCancel();
				}
			});
			newCodeView.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
			sendButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final String code = text(codeView);
					final String newEmail = text(newEmailView);
					loginManager.changeBindEmail_checkVerificationCode(code, new RequestListener() {
						@Override
						void done(String data) {
							loginManager.changeBindEmail_sendNewVerificationCode(newEmail, code, new RequestListener() {
								@Override
								void done(String data) {
									statusView.setText("Code sent to " + data);
									newCodeView.setVisibility(View.VISIBLE);
									submitButton.setVisibility(View.VISIBLE);
								}
							});
						}
					});
				}
			});
			return card.getRootView();
		}
		default:
			return null;
		}
	}

	/**
	 * Builds the frame of a full-screen window: it fills the screen, dims the game behind it and
	 * centres a scrolling white card. Returns the card; the window is card.getRootView().
	 */
	private LinearLayout getBaseView() {
		FrameLayout baseView = new FrameLayout(activity);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				PixelFormat.TRANSLUCENT);
		params.dimAmount = 0.4f;
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		baseView.setLayoutParams(params);

		ScrollView scrollView = new ScrollView(activity);
		baseView.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		LinearLayout card = new LinearLayout(activity);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setGravity(Gravity.CENTER_HORIZONTAL);
		card.setPadding(dp2px(70), dp2px(30), dp2px(70), dp2px(50));
		card.setBackground(roundRect(Color.rgb(255, 255, 255)));
		scrollView.addView(card, new FrameLayout.LayoutParams(dp2px(1000), ViewGroup.LayoutParams.WRAP_CONTENT));
		return card;
	}

	private LinearLayout.LayoutParams rowParams(int height) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp2px(860), height);
		layoutParams.setMargins(0, dp2px(20), 0, 0);
		return layoutParams;
	}

	private GradientDrawable roundRect(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(dp2px(20));
		return drawable;
	}

	private TextView newText(String text) {
		TextView textView = new TextView(activity);
		textView.setText(text);
		textView.setTextColor(Color.rgb(49, 49, 49));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(40));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setIncludeFontPadding(false);
		return textView;
	}

	private TextView addText(LinearLayout card, String text) {
		TextView textView = newText(text);
		card.addView(textView, rowParams(ViewGroup.LayoutParams.WRAP_CONTENT));
		return textView;
	}

	private EditText addField(LinearLayout card, String hint, String tag, int inputType) {
		EditText editText = new EditText(activity);
		editText.setTag(tag);
		editText.setHint(hint);
		editText.setSingleLine();
		editText.setInputType(inputType);
		editText.setTextColor(Color.rgb(49, 49, 49));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(40));
		editText.setPadding(dp2px(30), 0, dp2px(30), 0);
		editText.setBackgroundColor(Color.rgb(238, 238, 238));
		card.addView(editText, rowParams(dp2px(120)));
		return editText;
	}

	/**
	 * A coloured button with white text and, when iconName is given, that drawable on its left.
	 */
	private Button addButton(LinearLayout card, String text, String tag, int color, String iconName,
			OnClickListener listener) {
		Button button = new Button(activity);
		button.setTag(tag);
		button.setText(text);
		button.setAllCaps(false);
		button.setTextColor(Color.rgb(255, 255, 255));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(40));
		button.setPadding(dp2px(30), 0, dp2px(30), 0);
		button.setBackground(roundRect(color));
		if (iconName != null) {
			Drawable drawable = getDrawableFromResource(iconName);
			drawable.setBounds(0, 0, dp2px(80), dp2px(80));
			button.setCompoundDrawables(drawable, null, null, null);
		}
		button.setOnClickListener(listener);
		card.addView(button, rowParams(dp2px(120)));
		return button;
	}

	private void addCloseButton(LinearLayout card) {
		addButton(card, "Close", "close", COLOR_GREY, null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});
	}

	private static String text(EditText editText) {
		return editText.getText().toString();
	}
}
