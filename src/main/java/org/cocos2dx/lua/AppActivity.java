/*
 * Starts the game's activity and ties the Xinyd SDK to its lifecycle. onCreate first hands the
 * activity to XYDApplication and XYDWebView, then reads the "game" object from settings.json and
 * calls Xinyd.init, xinydOnCreate and startup in that order. Every later lifecycle, back-press,
 * result and intent callback calls the framework method and the matching Xinyd method. If anything
 * in the start sequence throws, it is only logged. Most later SDK calls then raise
 * XinydCallMethodBeforeInitException, which those callbacks catch and log.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.quasavel.moemoegirlscbt.XYDApplication;
import com.quasavel.moemoegirlscbt.XYDWebView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The game's activity: registers itself with the shell, runs the SDK's start sequence with the
 * game values of the "game" object in assets/settings.json, and forwards every lifecycle call to
 * the SDK. Calls made before init finished are logged and dropped.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered before settings.json is read, so both holders get it even
        // when the start sequence below throws.
        XYDApplication.setMainActivity(this);
        XYDWebView.setOwner(this);
        try (InputStream in = getAssets().open("settings.json")) {
            // The "\\A" delimiter makes the scanner return the whole file as one token. An empty
            // file makes next() throw, and a missing "game" key makes getJSONObject throw; the
            // catch below logs both cases.
            JSONObject game = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("game");
            // XinydUtils.init reads (gameID, language, env, clientID, clientSecret, debug, mode, packageName, resPackageName).
            Xinyd.init(this, game.getInt("gameId"), game.getString("language"), game.getInt("env"),
                    game.getString("clientId"), game.getString("clientSecret"), game.getBoolean("debug"),
                    game.getString("mode"), getPackageName(), getPackageName());
            // xinydOnCreate comes after init because the SDK's per-activity calls need init to
            // have finished. startup runs last, once the SDK has the saved state.
            Xinyd.xinydOnCreate(savedInstanceState);
            Xinyd.startup();
        } catch (Exception e) {
            // Every failure in the sequence lands here, including a bad value type in
            // settings.json. Nothing is retried, so the SDK stays uninitialised for this activity.
            Log.e(TAG, "start failed", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The SDK call comes after super.onStart(). This is the same pattern as the other
        // forwarded callbacks.
        try {
            Xinyd.xinydOnStart();
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "onStart", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Xinyd.xinydOnResume();
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "onResume", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Xinyd.xinydOnPause();
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "onPause", e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            Xinyd.xinydOnStop();
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "onStop", e);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            Xinyd.xinydOnRestart();
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "onRestart", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Xinyd.xinydOnDestroy();
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "onDestroy", e);
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the other callbacks, the SDK sees the back press before the default handling,
        // which can finish the activity.
        try {
            Xinyd.xinydOnBackPressed();
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "onBackPressed", e);
        }
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent);
        Xinyd.xinydOnNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Xinyd.xinydOnActivityResult(requestCode, resultCode, data);
        } catch (XinydCallMethodBeforeInitException e) {
            Log.e(TAG, "onActivityResult", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Xinyd.xinydOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
