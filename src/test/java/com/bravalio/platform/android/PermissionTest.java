/*
 * Drives the SDK's permission checks and requests through Robolectric's shadow activity and
 * package manager. Told turns each listener callback into a fixed string. check wraps a
 * single-permission check. request replays the system's round trip: it reads the request the
 * shadow recorded, grants or leaves the permission, sets the rationale flag and calls Activity's
 * hidden dispatch method with a result intent. The tests walk three states: never asked, then
 * granted, then found; and refused with rationale, then refused without it.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.atomic.AtomicReference;

/** Runtime permissions: checked, requested, and the player's answer coming back through the activity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /** Listener of checkPermission and requestPermission that keeps what it was told. */
    static class Told implements Xinyd.OnCheckPermissionListener, Xinyd.OnRequestPermissionListener {
        /**
         * Stays null until a callback fires; each callback overwrites it with its own fixed text.
         */
        final AtomicReference<String> result = new AtomicReference<>();

        public void onHasPermission() {
            result.set("has permission");
        }

        public void onNoTips() {
            result.set("no tips");
        }

        public void onNotRequest() {
            result.set("not requested");
        }

        public void onRefusedOnce() {
            result.set("refused once");
        }

        /**
         * The tests expect 1 after a refusal the system will explain again, and -1 after "don't
         * ask again".
         */
        public void onFailed(int refusedCode) {
            result.set("failed " + refusedCode);
        }

        public void onSuccess() {
            result.set("success");
        }

        String await() {
            GameTestSupport.waitFor(() -> result.get() != null);
            return result.get();
        }
    }

    private static String check(String permission) {
        Told told = new Told();
        Xinyd.checkPermission(new String[]{permission}, told);
        return told.await();
    }

    /**
     * Asks for the camera; the system shows its dialog, the player answers, and the answer comes back to
     * the activity through its dispatch, as the system hands it, which also ends the pending request.
     * After a refusal the system explains the permission before asking again, unless the player chose
     * "don't ask again" (rationaleAfter).
     */
    private static String request(AppActivity activity, String permission, int requestCode, int answer, boolean rationaleAfter) {
        Told told = new Told();
        Xinyd.requestPermission(new String[]{permission}, requestCode, told);
        // The SDK must have called requestPermissions on the activity synchronously, or this
        // request would be missing or stale.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        assertArrayEquals(new String[]{permission}, asked.requestedPermissions);
        // Only a grant changes the shadow permission state; a denial relies on the state the test
        // already set.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        // Set before the answer is dispatched, so the SDK reads the state that follows the
        // player's answer.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationaleAfter);
        // The extras mirror the names and results the system puts in its permission answer.
        Intent answered = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer});
        // The method is not public, so it is called reflectively; this is the entry point that
        // feeds onRequestPermissionsResult.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, answered));
        return told.await();
    }

    @Test
    public void aGrantedPermissionIsReportedAndThenFound() throws Exception {
        AppActivity activity = Jobs.start().get();
        String phone = Manifest.permission.READ_PHONE_STATE;
        // With no rationale before any request, the check reports "not requested" rather than
        // "refused once".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(phone, false);

        assertEquals("not requested", check(phone));
        assertEquals("success", request(activity, phone, Constant.REQUEST_CODE_READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED, false));
        assertEquals("has permission", check(phone));
    }

    @Test
    public void aRefusedPermissionIsReportedAsRefusedOnceThenForGood() throws Exception {
        AppActivity activity = Jobs.start().get();
        String camera = Manifest.permission.CAMERA;
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera, false);
        // Explicitly denied, so the refusals start from a known state.
        shadowOf(activity.getApplication()).denyPermissions(camera);

        // First refusal with rationale afterwards: the request fails with 1 and a later check says
        // "refused once".
        assertEquals("failed 1", request(activity, camera, Constant.REQUEST_CODE_CAMERA_PERMISSION, PackageManager.PERMISSION_DENIED, true));
        assertEquals("refused once", check(camera));

        // Second refusal with no rationale means "don't ask again": the request fails with -1 and
        // the check gives "no tips".
        assertEquals("failed -1", request(activity, camera, Constant.REQUEST_CODE_CAMERA_PERMISSION, PackageManager.PERMISSION_DENIED, false));
        assertEquals("no tips", check(camera));
    }
}
