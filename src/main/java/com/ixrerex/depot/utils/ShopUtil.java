/*
 * Holds screen helpers: an about dialog with the app name and build version, a share chooser for a
 * plain-text invitation, a picture download that blocks its thread, and a drawable lookup by
 * resource name.
 */
package com.ixrerex.depot.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.BuildConfig;
import com.ixrerex.depot.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShopUtil {

    /**
     * The message is the app name, " v" plus the build's version name, a line break, then the
     * about text; the OK button, with no listener, just dismisses the dialog.
     */
    public static void AboutApp(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.about_title)
                .setMessage(BaseApplication.getInstance().AppName + "  v" + BuildConfig.VERSION_NAME + "\n" + activity.getString(R.string.about_text))
                .setPositiveButton(R.string.tip_operation_ok, null)
                .show();
    }

    public static void ShareToFriends(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, BaseApplication.getInstance().AppName);
        // The share text resource takes the app name as its format argument.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, BaseApplication.getInstance().AppName));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
    }

    /** Downloads a picture; null when it can't be had. */
    public static Bitmap getHttpBitmap(String url) {
        // The network read runs on the calling thread. Any failure, such as a bad URL or a
        // timeout, gives null, and decodeStream also gives null for data it cannot decode.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            try (InputStream is = conn.getInputStream()) {
                return BitmapFactory.decodeStream(is);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The drawable that a name such as "@drawable/move" names. */
    public static Drawable DrawableGetByString(Context context, String name) {
        // Stripping "@" turns "@drawable/move" into "drawable/move", which getIdentifier resolves
        // in this app's package. An unknown name gives id 0, and getDrawable then throws
        // Resources.NotFoundException.
        int id = context.getResources().getIdentifier(name.replace("@", ""), null, context.getPackageName());
        return context.getResources().getDrawable(id, null);
    }
}
