/*
 * Robolectric tests of the Xinyd calls for external-storage files, device and OS info, the
 * emulator check and front-end translation. Each test first runs GameTestSupport.start().
 * Callbacks are caught in AtomicReferences, and asynchronous ones are polled with waitFor. The
 * translation test uses the platform server from GameTestSupport.server(): it reads the requests
 * that server received and makes one call fail on purpose.
 */
package com.bravalio.platform.android;

import static org.cocos2dx.lua.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.os.Environment;

import com.bravalio.platform.android.utility.XinydFileUtils;
import com.bravalio.platform.android.utility.XinydUtils;

import org.cocos2dx.lua.GameTestSupport;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /** A device with its storage mounted; the host's default is "removed". */
    private static void mountStorage() {
        // Without a mounted state the storage counts as absent, and the sdcard calls below would
        // have no storage to use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void sdcardFileIsWrittenReadAndDeleted() throws Exception {
        GameTestSupport.start();
        mountStorage();
        // The write permission is granted explicitly, so the write test passes whether or not the
        // runner's SDK level already counts it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        assertTrue(Xinyd.writeSdcardFile("level=12;gold=300", "gxb/save/slot1.bin"));
        // The file is written as "gxb/save/slot1.bin" and read as "/gxb/save/slot1.bin", and both
        // name the same file: the leading slash makes no difference.
        assertEquals("level=12;gold=300", Xinyd.readSdcardFile("/gxb/save/slot1.bin"));
        assertTrue(Xinyd.deleteSdcardFile("gxb/save/slot1.bin"));
        // Once the file is deleted, reading it gives an empty string, not null or an exception.
        assertEquals("", Xinyd.readSdcardFile("gxb/save/slot1.bin"));
    }

    @Test
    public void aMissingFileGivesNothing() throws Exception {
        GameTestSupport.start();
        mountStorage();

        // From SDK 33 on WRITE_EXTERNAL_STORAGE counts as granted (it is never granted there).
        assertEquals("", Xinyd.readSdcardFile("gxb/save/none.bin"));
        // Deleting a file that does not exist returns false rather than throwing.
        assertFalse(Xinyd.deleteSdcardFile("gxb/save/none.bin"));
    }

    @Test
    public void deviceInfoSdkVersionAndChannel() throws Exception {
        GameTestSupport.start();
        AtomicReference<JSONObject> info = new AtomicReference<>();

        // info.get() is read right after this call with no waitFor, so the listener must be called
        // before getDeviceAndOSInfos returns.
        Xinyd.getDeviceAndOSInfos(info::set);

        assertEquals(Constant.deviceID, info.get().getString("device_id"));
        assertFalse(Constant.deviceID.isEmpty());
        assertEquals("android", info.get().getString("os_type"));
        assertEquals(Build.VERSION.RELEASE, info.get().getString("os_version"));
        assertEquals(Build.MODEL, info.get().getString("device_type"));
        // getSDKVersion reports the bridge's own version number, 8, not the Android API level.
        assertEquals(8, Xinyd.getSDKVersion());
        // assets/channel.txt holds an empty line: no channel.
        assertEquals("", Xinyd.getChannel());
    }

    @Test
    public void checkEmulatorTellsTheCpuUnlessTheServerRecordedIt() throws Exception {
        GameTestSupport.start();
        AtomicReference<String> checked = new AtomicReference<>();
        AtomicReference<String> recorded = new AtomicReference<>();
        String arch = System.getProperty("os.arch");

        Xinyd.checkEmulator(checked::set);
        // checkEmulator answers asynchronously, so the test polls until the reference is set.
        waitFor(() -> checked.get() != null);
        // Writing "1" into recorded_cpu_type.txt in the local files directory marks the CPU type
        // as already recorded, so the second check answers "".
        XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "recorded_cpu_type.txt"), "1");
        Xinyd.checkEmulator(recorded::set);
        waitFor(() -> recorded.get() != null);

        // The expected answer comes from the host JVM's architecture: "amd64" or any name
        // containing "86" gives "X86", and "aarch64" gives "ARM".
        assertEquals(arch.contains("86") || arch.contains("amd64") ? "X86" : "ARM", checked.get());
        assertEquals("", recorded.get());
    }

    @Test
    public void translateFrontendGivesTheTranslationOrTheServersError() throws Exception {
        PlatformServer server = GameTestSupport.server();
        GameTestSupport.start();
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<String> refused = new AtomicReference<>();

        Xinyd.getTranslateFrontend("m1", "1700000000", "s1", "Hello", "fr_FR", "en_EN", "1", into(result));
        waitFor(() -> result.get() != null);
        // Makes the next translate_frontend request fail with code 5, so the second call ends in
        // onFailed with "5 failure set by the test for translate_frontend".
        server.failNext("home_api/translate_frontend", 5);
        Xinyd.getTranslateFrontend("m2", "1700000001", "s1", "Bye", "fr_FR", "en_EN", "1", into(refused));
        waitFor(() -> refused.get() != null);

        JSONObject data = new JSONObject(result.get());
        assertEquals("m1", data.getString("msgID"));
        // The server answers with the text prefixed by the first language code passed, so "Hello"
        // with "fr_FR" becomes "[fr_FR] Hello".
        assertEquals("[fr_FR] Hello", data.getString("text"));
        assertEquals("5 failure set by the test for translate_frontend", refused.get());
        // The last recorded request is the refused one, so size() - 2 picks the first, successful
        // call, and its game_id must be Constant.gameID.
        assertEquals(String.valueOf(Constant.gameID), server.requests("home_api/translate_frontend")
                .get(server.requests("home_api/translate_frontend").size() - 2).getString("game_id"));
    }

    /**
     * Either outcome goes into one reference: success stores the raw result, and failure stores
     * the code and the message joined by a space.
     */
    private static XinydUtils.onGetTranslateFrontedListener into(AtomicReference<String> outcome) {
        return new XinydUtils.onGetTranslateFrontedListener() {
            @Override
            public void onSuccess(String result) {
                outcome.set(result);
            }

            @Override
            public void onFailed(int result, String msg) {
                outcome.set(result + " " + msg);
            }
        };
    }
}
