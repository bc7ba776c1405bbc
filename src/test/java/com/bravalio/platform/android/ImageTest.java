/*
 * Tests the avatar, message and chat image flows. Each Xinyd call makes the game activity start a
 * gallery pick or camera capture for a result. pickPhoto and takePhotoWithCamera play the other
 * app's part: they feed PNG bytes made by photo() and send the result back to the game activity.
 * The test then presses the crop screen's "Save" text, or the preview's "save" tag. Told
 * implements all three listener interfaces and writes each callback as a string into one
 * reference, which await polls until it is set. The last test checks that a cancelled camera
 * result reports nothing and is not taken as the forum's close.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** The avatar, message and chat images: picked or taken, cropped or previewed, saved and reported to the game. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    /** Listener of the avatar and message image calls that keeps what it was told. */
    static class Told implements Xinyd.OnHeadPortraitListener, Xinyd.OnGetMessageImageListener,
            Xinyd.OnSelectChatImageListener {
        /**
         * Stays null until a callback arrives; await relies on that.
         */
        final AtomicReference<String> result = new AtomicReference<>();

        public void onComplete(String path) {
            // Both interfaces use the same "complete " prefix, so every test can compare a single
            // string.
            result.set("complete " + path);
        }

        public void onNoSDCard() {
            result.set("no sd card");
        }

        public void onFailed() {
            result.set("failed");
        }

        public void onCompleted(String path) {
            result.set("complete " + path);
        }

        public void onSuccess(int selectSize, int realSize, String filePath) {
            // The values are joined by spaces and split again in a test, so filePath must contain
            // no spaces.
            result.set("success " + selectSize + " " + realSize + " " + filePath);
        }

        String await() {
            GameTestSupport.waitFor(() -> result.get() != null);
            return result.get();
        }
    }

    /** A photo as a gallery or camera hands it over: PNG bytes. */
    static byte[] photo(int width, int height) throws Exception {
        // Two colours split at width / 2, e.g. width 400 gives columns 0–199 and 200–399, so the
        // crop has content to keep.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, x < width / 2 ? 0x3366cc : 0xcc6633);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is encoded with the host JVM's ImageIO and later decoded with Android's
        // BitmapFactory, so PNG is the format both share.
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The gallery answers the pick with a content Uri of the chosen photo. */
    static void pickPhoto(Activity activity, String action, byte[] photo) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, pick.intent.getAction());
        // The Uri ends with the byte count, so photos of different sizes get different Uris.
        Uri chosen = Uri.parse("content://media/external/images/media/" + photo.length);
        // Registers the bytes with the shadow content resolver, so the app's open of this Uri
        // reads them.
        shadowOf(activity.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(photo));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
    }

    /**
     * The camera writes the photo to the FileProvider Uri it was given and answers without data. (The
     * host cannot close a provider's file descriptor on this JVM, so the bytes go straight to the
     * file that Uri names under external storage.)
     */
    static void takePhotoWithCamera(Activity activity, byte[] photo) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Reads the output Uri the app passed, through the getParcelableExtra overload that takes
        // a class.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());
        // Strips the "/external/" prefix and resolves the rest under external storage, e.g.
        // "/external/a/b.jpg" becomes <external storage>/a/b.jpg.
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }
        // The camera answers with no data, so the app must read the photo from the Uri it gave.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** A device with its storage mounted, on which the player allowed the camera. */
    static AppActivity startWithCamera() throws Exception {
        AppActivity activity = Jobs.start().get();
        // Storage is mounted after the activity has started, and the camera permission is granted,
        // before the camera is asked for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return activity;
    }

    @Test
    public void pickupGallerySavesTheCroppedAvatarInBothSizes() throws Exception {
        AppActivity activity = Jobs.start().get();
        Told told = new Told();

        Xinyd.pickupGallery(told);
        pickPhoto(activity, Intent.ACTION_PICK, photo(400, 300));
        // The crop screen's button is found by its text "Save".
        Jobs.waitForText(activity, "Save").performClick();

        // The gallery avatar call reports an empty path and writes fixed files instead.
        assertEquals("complete ", told.await());
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The avatar is saved in two widths, 126 and 512, whatever the width of the source photo.
        assertEquals(126, BitmapFactory.decodeFile(new File(pictures, "cached_icon_126.png").getPath()).getWidth());
        assertEquals(512, BitmapFactory.decodeFile(new File(pictures, "cached_icon_512.png").getPath()).getWidth());
    }

    @Test
    public void takePhotoSavesTheCroppedAvatar() throws Exception {
        AppActivity activity = startWithCamera();
        Told told = new Told();

        Xinyd.takePhoto(1, told);
        takePhotoWithCamera(activity, photo(200, 200));
        Jobs.waitForText(activity, "Save").performClick();

        String path = told.await().substring("complete ".length());
        assertEquals(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "cached_icon.png").getPath(), path);
        Bitmap avatar = BitmapFactory.decodeFile(path);
        // The 200 × 200 photo comes back as a 150 × 150 avatar.
        assertEquals(150, avatar.getWidth());
        assertEquals(150, avatar.getHeight());
    }

    @Test
    public void pickupGalleryForMessageSavesTheCropToTheGivenPath() throws Exception {
        AppActivity activity = Jobs.start().get();
        String path = new File(activity.getFilesDir(), "message.png").getPath();
        Told told = new Told();

        Xinyd.pickupGalleryForMessage(path, told);
        pickPhoto(activity, Intent.ACTION_PICK, photo(200, 100));
        Jobs.waitForText(activity, "Save").performClick();

        // The message calls report exactly the path the caller gave.
        assertEquals("complete " + path, told.await());
        assertNotNull(BitmapFactory.decodeFile(path));
    }

    @Test
    public void takePhotoForMessageSavesTheCropToTheGivenPath() throws Exception {
        AppActivity activity = startWithCamera();
        String path = new File(activity.getFilesDir(), "message.png").getPath();
        Told told = new Told();

        Xinyd.takePhotoForMessage(activity, path, told);
        takePhotoWithCamera(activity, photo(200, 100));
        Jobs.waitForText(activity, "Save").performClick();

        assertEquals("complete " + path, told.await());
        assertNotNull(BitmapFactory.decodeFile(path));
    }

    @Test
    public void getImageFromAlbumPreviewsAndSavesTheChatImage() throws Exception {
        AppActivity activity = Jobs.start().get();
        byte[] photo = photo(300, 200);
        Told told = new Told();

        Xinyd.getImageFromAlbum(told);
        // The pick is started asynchronously, so the test waits for it before answering.
        GameTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        pickPhoto(activity, Intent.ACTION_GET_CONTENT, photo);
        // The chat image is previewed first; only the "save" tag confirms it.
        assertNotNull(GameTestSupport.waitForTag(activity, "preview"));
        GameTestSupport.viewWithTag(activity, "save").performClick();

        // The fields are success, the selected size, the real size and the path; the selected size
        // is the picked byte count and the real size is the saved file's length.
        String[] success = told.await().split(" ");
        assertEquals("success", success[0]);
        assertEquals(String.valueOf(photo.length), success[1]);
        File saved = new File(success[3]);
        assertEquals(String.valueOf(saved.length()), success[2]);
        // The chat image keeps its 300 pixel width, so it is not cropped or scaled here.
        assertEquals(300, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void aCancelledMessagePhotoLeavesNoPathForTheNextImageAndDoesNotCloseTheForum() throws Exception {
        AppActivity activity = startWithCamera();
        // Callbacks are appended rather than replaced, so a second close would show up as "close
        // close ".
        AtomicReference<String> forum = new AtomicReference<>("");
        Xinyd.openMafiaForumActivity(activity, "Forum", Constant.platformURL + "forum", new Xinyd.OnCloseMafiaForumActivityListener() {
            @Override
            public void onClose() {
                forum.set(forum.get() + "close ");
            }

            @Override
            public void onJumpTo(String actionSequence) {
                forum.set(forum.get() + "jump ");
            }
        });
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled forum result still counts as a close.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals("close ", forum.get());
        Told cancelled = new Told();

        Xinyd.takePhotoForMessage(activity, new File(activity.getFilesDir(), "cancelled.png").getPath(), cancelled);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // Cancels the camera while the forum's listener is still registered.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);

        // Still one close, so the camera's cancelled result was not taken as the forum's.
        assertEquals("close ", forum.get());
        // A cancelled capture tells the message listener nothing.
        assertNull(cancelled.result.get());
        String path = new File(activity.getFilesDir(), "next.png").getPath();
        Told told = new Told();
        Xinyd.pickupGalleryForMessage(path, told);
        pickPhoto(activity, Intent.ACTION_PICK, photo(200, 100));
        Jobs.waitForText(activity, "Save").performClick();
        // The next image reports its own path, not the cancelled one's.
        assertEquals("complete " + path, told.await());
    }
}
