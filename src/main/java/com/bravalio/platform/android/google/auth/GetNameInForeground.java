/*
 * The task ends in exactly one of three ways: handleProfile on success, startRecovery when Google
 * needs the user, or onError otherwise. The constructor that was used decides which receiver gets
 * the outcome. Both handleProfile and onError check the receivers in the same order: the bind
 * listener, then the live GoogleLoginHelper instance, then the login listener.
 */
package com.bravalio.platform.android.google.auth;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.bravalio.platform.android.SDKLog;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.utility.XinydGoogleUtils;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONObject;

/**
 * Gets the Google profile of the picked account while the user waits: asks Google for a token
 * of the given scope, then builds the profile JSON ("id", "name", "gender") that the callers read
 * from the account id and the account name. The login variant hands it to
 * GoogleLoginHelper.handleProfile, the bind variant to XinydGoogleUtils.googleBind.
 * When Google needs the user first, its intent is started with request code 4001 (consent) or
 * 4002 (Play services); the callers' onActivityResult then runs a new task.
 */
public class GetNameInForeground extends AsyncTask<Void, Void, Void> {
    private Activity mActivity;
    private String mEmail;
    private String mScope;
    /**
     * Each constructor sets only one of these two listeners and leaves the other null, and the
     * null one is skipped in handleProfile and onError.
     */
    private GoogleLoginHelper.GoogleLoginListener loginListener = null;
    private Xinyd.TpBindListener bindListener = null;

    public GetNameInForeground(Activity activity, GoogleLoginHelper.GoogleLoginListener listener, String email, String scope) {
        this.mActivity = activity;
        this.loginListener = listener;
        this.mEmail = email;
        this.mScope = scope;
    }

    public GetNameInForeground(Activity activity, Xinyd.TpBindListener listener, String email, String scope) {
        this.mActivity = activity;
        this.bindListener = listener;
        this.mEmail = email;
        this.mScope = scope;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // getToken blocks and may throw, which is why it runs here in doInBackground, off the
            // UI thread.
            String token = GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
            if (token == null) {
                onError(-401, null);
                return null;
            }
            JSONObject profile = new JSONObject();
            // The profile uses Google's account id, not the email, as "id". The email goes in as
            // "name", and "gender" stays empty because no profile data is fetched.
            profile.put("id", GoogleAuthUtil.getAccountId(mActivity, mEmail));
            profile.put("name", mEmail);
            profile.put("gender", "");
            XinydUtils.logE("google profile: " + profile.toString());
            handleProfile(profile.toString());
        } catch (GooglePlayServicesAvailabilityException e) {
            SDKLog.writeLogTOFile("GetNameInForeground play services unavailable: " + e.getConnectionStatusCode(), 0);
            startRecovery(e, 4002);
        } catch (UserRecoverableAuthException e) {
            SDKLog.writeLogTOFile("GetNameInForeground user recoverable auth", 0);
            startRecovery(e, 4001);
        } catch (Exception e) {
            SDKLog.writeLogTOFile("GetNameInForeground get google profile failed: " + e, 0);
            e.printStackTrace();
            onError(-401, e);
        }
        return null;
    }

    private void handleProfile(String profile) {
        if (bindListener != null) {
            XinydGoogleUtils.googleBind(profile, mEmail, bindListener);
        } else if (GoogleLoginHelper.getInstance() != null) {
            GoogleLoginHelper.getInstance().handleProfile(profile, mEmail);
        } else if (loginListener != null) {
            loginListener.onFailed(-401, "", null);
        }
    }

    private void startRecovery(final UserRecoverableAuthException e, final int requestCode) {
        // startActivityForResult is posted to the UI thread because this method is called from
        // doInBackground.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.startActivityForResult(e.getIntent(), requestCode);
            }
        });
    }

    private void onError(int errorCode, Exception e) {
        if (bindListener != null) {
            // The bind flow's waiting dialog is dismissed first so it does not stay on screen
            // after the failure.
            if (XinydGoogleUtils.googleBindWaitingDialog != null && XinydGoogleUtils.googleBindWaitingDialog.isShowing()) {
                XinydGoogleUtils.googleBindWaitingDialog.dismiss();
            }
            // A null token comes with no exception, so a NullPointerException carrying a message
            // is passed instead, and onException never gets null.
            bindListener.onException(errorCode, e == null ? new NullPointerException("no google token") : e);
        } else if (GoogleLoginHelper.getInstance() != null) {
            // The helper is told of the failure through stopRunningAndCallback with false.
            GoogleLoginHelper.getInstance().stopRunningAndCallback(false, errorCode, "", e);
        } else if (loginListener != null) {
            loginListener.onFailed(errorCode, "", e);
        }
    }
}
