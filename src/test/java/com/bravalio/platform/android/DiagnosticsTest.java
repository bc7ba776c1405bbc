/*
 * Tests the SDK's diagnostic paths against the PlatformServer from GameTestSupport. They cover
 * error reports sent to home_api/receive_sdk_error_info, ping reports with loss and delay, upload
 * of a game log folder and of the SDK's own log, and the local queue of refused reports. Each test
 * counts the server's requests or uploads before acting and reads the new ones by index. The
 * server keeps history across tests, so absolute positions would be wrong. failNext makes the
 * server refuse the next request of a kind, to test the resend, queue and failure paths. waitFor,
 * or waitLong for the slower pings, polls until the expected outcome is seen.
 */
package com.bravalio.platform.android;

import static org.cocos2dx.lua.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.bravalio.platform.android.utility.FeedbackDBManager;

import org.cocos2dx.lua.GameTestSupport;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    /**
     * The server records requests of this kind under this path. All report tests count and read
     * them here.
     */
    private static final String ERROR_INFO = "home_api/receive_sdk_error_info";

    /** Like GameTestSupport.waitFor, for the pings, which take 2 s a round. */
    private static void waitLong(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 60 s, set once before the loop.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs the main looper's pending tasks, so work posted to the main thread
            // completes while the test waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static int queued(Activity activity) {
        List<?> rows = FeedbackDBManager.selectAllFeedback(activity);
        // -1 means the select returned null, so it is never mistaken for an empty queue (0).
        return rows == null ? -1 : rows.size();
    }

    /** The listener's outcome: "success" or "failed: <message>". */
    private static Xinyd.OnUploadGameLogFileListener into(AtomicReference<String> outcome) {
        // The outcome is only set, so a later call overwrites an earlier one. Each call site uses
        // its own reference.
        return new Xinyd.OnUploadGameLogFileListener() {
            @Override
            public void onSuccess() {
                outcome.set("success");
            }

            @Override
            public void onFailed(String message) {
                outcome.set("failed: " + message);
            }
        };
    }

    @Test
    public void reportMessageReachesTheBackupPlatformAndIsSentAgainAfterAFailure() throws Exception {
        PlatformServer server = GameTestSupport.server();
        GameTestSupport.start();
        int before = server.requests(ERROR_INFO).size();

        server.failNext(ERROR_INFO, 5);
        Xinyd.reportMessageToBackupPlatform("socket closed");

        // One refusal plus one resend gives two new requests. The resend, at index before + 1,
        // carries the message.
        waitFor(() -> server.requests(ERROR_INFO).size() == before + 2);
        JSONObject sent = server.requests(ERROR_INFO).get(before + 1);
        assertEquals("socket closed", sent.getString("message"));
        assertEquals("game_connect", sent.getString("type"));
        // The report is tagged game_connect and carries this device's ID.
        assertEquals(Constant.deviceID, sent.getString("device_id"));
    }

    @Test
    public void pingReportMeasuresTheGivenPort() throws Exception {
        PlatformServer server = GameTestSupport.server();
        GameTestSupport.start();
        int before = server.requests(ERROR_INFO).size();

        // Pings the server's own port, so every round succeeds: loss 0.0 and a non-negative delay.
        Xinyd.reportMessageToBackupPlatformWithPingAddress("lag", "127.0.0.1", String.valueOf(GameTestSupport.PORT));

        waitLong(() -> server.requests(ERROR_INFO).size() > before);
        JSONObject sent = server.requests(ERROR_INFO).get(before);
        assertEquals("lag", sent.getString("message"));
        assertEquals("127.0.0.1", sent.getString("target_ip"));
        assertEquals("0.0", sent.getString("loss_rate"));
        assertTrue(sent.getInt("delay") >= 0);
    }

    /** The two-argument form: nothing listens on the address's port, so every round is lost. */
    @Test
    public void pingReportOfAnUnreachableAddressReportsTheLoss() throws Exception {
        PlatformServer server = GameTestSupport.server();
        GameTestSupport.start();
        int before = server.requests(ERROR_INFO).size();

        Xinyd.reportMessageToBackupPlatformWithPingAddress("down", "http://127.0.0.1:1/");

        waitLong(() -> server.requests(ERROR_INFO).size() > before);
        JSONObject sent = server.requests(ERROR_INFO).get(before);
        // Every round is lost, so the loss rate is 1.0 and the delay is reported as -1. The URL is
        // echoed as target_domain.
        assertEquals("1.0", sent.getString("loss_rate"));
        assertEquals("-1", sent.getString("delay"));
        assertEquals("http://127.0.0.1:1/", sent.getString("target_domain"));
    }

    @Test
    public void pingListReportsEachAddressToTheListener() throws Exception {
        GameTestSupport.start();
        AtomicReference<JSONArray> results = new AtomicReference<>();
        // Emptied first, so index 0 below is this call's entry.
        Constant.pingResultArray = new JSONArray();

        Xinyd.reportMessageToBackupPlatformWithPingAddress(
                new String[]{"http://127.0.0.1:" + GameTestSupport.PORT + "/"}, false, results::set);

        waitLong(() -> results.get() != null);
        // One address in gives one result out. Each result is a JSON string that needs parsing.
        assertEquals(1, results.get().length());
        assertEquals("0.0", new JSONObject(results.get().getString(0)).getString("loss_rate"));
        // The same run also stores the request it built, with type game_connect and the address's
        // IP.
        JSONObject params = Constant.pingResultArray.getJSONObject(0).getJSONObject("params");
        assertEquals("game_connect", params.getString("type"));
        assertEquals("127.0.0.1", params.getString("target_ip"));
    }

    @Test
    public void shutdownPingActionStopsThePings() throws Exception {
        GameTestSupport.start();
        AtomicReference<JSONArray> results = new AtomicReference<>();
        Xinyd.reportMessageToBackupPlatformWithPingAddress(
                new String[]{"127.0.0.1", "127.0.0.1", "127.0.0.1"}, true, results::set);
        // The executor is captured first, because shutdownPingAction clears the field.
        ExecutorService pings = Constant.singleThreadExecutor;

        Xinyd.shutdownPingAction();

        assertNull(Constant.singleThreadExecutor);
        // The captured executor terminates within 5 s, and no result reaches the listener.
        assertTrue(pings.awaitTermination(5, TimeUnit.SECONDS));
        assertNull(results.get());
    }

    @Test
    public void gameLogFolderIsUploadedAsOneFile() throws Exception {
        PlatformServer server = GameTestSupport.server();
        Activity activity = GameTestSupport.start().get();
        // Two files in a cache folder must arrive as one uploaded file.
        File folder = new File(activity.getCacheDir(), "game-logs");
        folder.mkdirs();
        Files.write(new File(folder, "a.log").toPath(), "first line\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "b.log").toPath(), "second line\n".getBytes(StandardCharsets.UTF_8));
        int before = server.uploads().size();
        AtomicReference<String> outcome = new AtomicReference<>();

        Xinyd.uploadGameLogFile("player-3", folder.getPath(), into(outcome));

        waitFor(() -> outcome.get() != null);
        assertEquals("success", outcome.get());
        Map<String, String> upload = server.uploads().get(before);
        assertEquals("batch_request", upload.get("path"));
        // The uploaded file holds each file's name, a newline, then its content. For example:
        // "a.log\nfirst line".
        assertTrue(upload.get("log_file").contains("a.log\nfirst line"));
        assertTrue(upload.get("log_file").contains("b.log\nsecond line"));
        JSONArray batch = new JSONArray(upload.get("batch"));
        // The batch's last entry carries the player id given to uploadGameLogFile.
        assertEquals("player-3", batch.getJSONObject(batch.length() - 1).getJSONObject("params").getString("player_id"));
    }

    @Test
    public void gameLogUploadReportsAMissingOrEmptyFolderAndAFailingServer() throws Exception {
        PlatformServer server = GameTestSupport.server();
        Activity activity = GameTestSupport.start().get();
        File folder = new File(activity.getCacheDir(), "game-logs");
        AtomicReference<String> missing = new AtomicReference<>();
        AtomicReference<String> empty = new AtomicReference<>();
        AtomicReference<String> refused = new AtomicReference<>();

        // The folder does not exist yet, so the first upload fails.
        Xinyd.uploadGameLogFile("player-3", folder.getPath(), into(missing));
        waitFor(() -> missing.get() != null);
        folder.mkdirs();
        Xinyd.uploadGameLogFile("player-3", folder.getPath(), into(empty));
        waitFor(() -> empty.get() != null);
        Files.write(new File(folder, "a.log").toPath(), "line\n".getBytes(StandardCharsets.UTF_8));
        // The third upload has a file but its batch request is refused.
        server.failNext("home_api/batch_request", 5);
        Xinyd.uploadGameLogFile("player-3", folder.getPath(), into(refused));
        waitFor(() -> refused.get() != null);

        // Only the "failed" prefix is checked, so the three messages may differ.
        assertTrue(missing.get().startsWith("failed"));
        assertTrue(empty.get().startsWith("failed"));
        assertTrue(refused.get().startsWith("failed"));
    }

    @Test
    public void sdkLogWritesTheErrorAndUploadsItsLog() throws Exception {
        PlatformServer server = GameTestSupport.server();
        Activity activity = GameTestSupport.start().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SDKLog.setLog_level(0);
        int before = server.uploads().size();

        // The written entry holds an "SDK_ERROR - " marker, the message and the exception's
        // message.
        SDKLog.writeLogToFile("request failed", 2, new java.io.IOException("connection reset"));
        SDKLog.uploadLog(0);

        // Read right after uploadLog returns, with no waiting, so the upload must already be
        // recorded by then.
        Map<String, String> upload = server.uploads().get(before);
        assertEquals("upload_sdk_logs", upload.get("path"));
        assertEquals("sdk", upload.get("type"));
        assertTrue(upload.get("log_file").contains("SDK_ERROR - "));
        assertTrue(upload.get("log_file").contains("request failed"));
        assertTrue(upload.get("log_file").contains("connection reset"));
    }

    @Test
    public void sdkLogIsKeptWhenTheServerRefusesTheUpload() throws Exception {
        PlatformServer server = GameTestSupport.server();
        GameTestSupport.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SDKLog.setLog_level(0);
        int before = server.uploads().size();

        SDKLog.writeLogTOFile("kept", 0);
        server.failNext("is_allowed_upload", 5);
        // With is_allowed_upload refused, no upload follows and the count stays the same.
        SDKLog.uploadLog(0);

        assertEquals(before, server.uploads().size());
    }

    @Test
    public void refusedReportsAreQueuedAndSentAtTheNextStart() throws Exception {
        PlatformServer server = GameTestSupport.server();
        Activity activity = GameTestSupport.start().get();
        int pushes = server.requests("record_push_data").size();
        int batches = server.requests("batch_request").size();
        // Three refusals queued ahead cover the first report and both its resends.
        for (int i = 0; i < 3; i++) {
            server.failNext("record_push_data", 5);
        }

        Xinyd.reportNotificationReceive("notice-42");
        // Three attempts reach the server, then the report goes to the local queue as one row.
        waitFor(() -> server.requests("record_push_data").size() == pushes + 3);
        waitFor(() -> queued(activity) == 1);
        // A second start sends the queued report as a batch_request.
        GameTestSupport.start();

        waitFor(() -> server.requests("batch_request").size() > batches);
        JSONObject feedback = new JSONArray(server.requests("batch_request").get(batches).getString("batch")).getJSONObject(0);
        // The queued report goes out with type 5. Its body payload keeps the notification id.
        assertEquals(5, feedback.getInt("type"));
        assertEquals("notice-42", new JSONObject(feedback.getString("body")).getJSONObject("payload").getString("notice_id"));
        // The row is deleted once the batch has been sent.
        waitFor(() -> queued(activity) == 0);
    }
}
