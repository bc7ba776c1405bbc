package com.bravalio.platform.android.pay.utils;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.pay.PayTranslation;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

/**
 * Text, icon and size helpers shared by the pay windows and their adapters.
 */
public class PayUtils {

    /**
     * Sizes in the pay views are given for a 1920 x 1080 screen (1080 x 1920 when upright) and
     * scaled to the real one.
     */
    private static final int DESIGN_LONG_SIDE = 1920;
    private static final int DESIGN_SHORT_SIDE = 1080;

    /**
     * Text of key in PayTranslation for Constant.language. A language without a table, or a key
     * its table lacks (such as "pay_init_fail" outside English), gives the English text.
     */
    public static String getWords(String key) {
        HashMap<String, String> words = PayTranslation.payWords.get(Constant.language);
        if (words == null || words.get(key) == null) {
            words = PayTranslation.payWords.get("en_EN");
        }
        return words.get(key);
    }

    /**
     * Downloads <Constant.payURL>pay/image/<name>.png on a new thread and stores it as
     * <external Downloads>/pay/image/<name>.png (lower case, as XinydPictureUtils.getDrawable looks
     * it up), replacing an older copy. A failure is only printed; the adapters then show the
     * loading picture.
     */
    public static void downloadPayIcon(final String name) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(Constant.payURL + "pay/image/" + name + ".png").openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        XinydUtils.logE("pay icon " + name + ": " + connection.getResponseCode());
                        return;
                    }
                    File imageDir = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/");
                    imageDir.mkdirs();
                    try (InputStream is = connection.getInputStream();
                         FileOutputStream fos = new FileOutputStream(new File(imageDir, name.toLowerCase(Locale.getDefault()) + ".png"))) {
                        byte[] buffer = new byte[4096];
                        int length;
                        while ((length = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, length);
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Scales a width given in design pixels to the screen: 960 is half the screen's width.
     */
    public static int getPXWidth(Activity activity, int designPx) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int designWidth = metrics.widthPixels > metrics.heightPixels ? DESIGN_LONG_SIDE : DESIGN_SHORT_SIDE;
        return designPx * metrics.widthPixels / designWidth;
    }

    /**
     * Scales a height given in design pixels to the screen.
     */
    public static int getPXHeight(Activity activity, int designPx) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int designHeight = metrics.widthPixels > metrics.heightPixels ? DESIGN_SHORT_SIDE : DESIGN_LONG_SIDE;
        return designPx * metrics.heightPixels / designHeight;
    }
}
