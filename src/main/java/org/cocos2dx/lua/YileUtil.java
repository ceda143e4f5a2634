/*
 * Small Android helpers: string preferences in the engine's UserDefault file, a device id
 * generated once and kept there, an MD5 hex digest, the system name, and a loading indicator shown
 * on the UI thread. At most one indicator is held, in a static field that only Runnables posted
 * with runOnUiThread touch. The static customDialog flag picks its style each time one is shown.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.widget.ImageView;

import com.quadafen.zhenwan.an.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class YileUtil {
    // the file of cocos2d-x's UserDefault, which the Lua side reads and writes as cc.UserDefault
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    /**
     * Only setCustomDialog writes it, and only to true, so once it is set every later indicator
     * uses the custom layout.
     */
    private static boolean customDialog = false;
    private static Dialog indicator = null;

    public static String getStringForKey(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setStringForKey(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getUUID(Context context) {
        String uuid = getStringForKey(context, "uuid", "");
        // A stored empty value counts as absent. apply() updates the in-memory preferences at
        // once, so a later call returns the same 36-character id even before the disk write
        // finishes.
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            setStringForKey(context, "uuid", uuid);
        }
        return uuid;
    }

    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, …) reads the 16 bytes as a positive number, and %032x pads with
            // leading zeros. The result is always 32 lowercase hex digits, even when the digest
            // starts with zero bytes.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getSystemName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static void setCustomDialog() {
        customDialog = true;
    }

    /**
     * context must be an Activity, or the cast throws; message is used only by the plain
     * ProgressDialog.
     */
    public static void showActivityIndicator(final Context context, final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any indicator still showing is dismissed first, so a repeated show never leaves
                // an orphaned dialog on screen.
                dismissIndicator();
                if (customDialog) {
                    indicator = new Dialog(context, R.style.qk_game_style_loading);
                    indicator.setContentView(R.layout.qk_game_view_loading);
                    ImageView image = indicator.findViewById(R.id.qk_img_loading);
                    ((AnimationDrawable) image.getDrawable()).start();
                } else {
                    indicator = new ProgressDialog(context);
                    ((ProgressDialog) indicator).setMessage(message);
                }
                indicator.show();
            }
        });
    }

    public static void hideActivityIndicator(Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissIndicator();
            }
        });
    }

    private static void dismissIndicator() {
        if (indicator != null) {
            indicator.dismiss();
            indicator = null;
        }
    }
}
