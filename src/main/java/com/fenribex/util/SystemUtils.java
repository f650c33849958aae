package com.fenribex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Hands files, mail and the store page to other apps through intents.
 */
public class SystemUtils {

    /**
     * Opens the file in an app that views its type (found from the extension; any type when the
     * extension is unknown). Returns false when no app can open it.
     */
    public static boolean openFile(Context context, File file) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                FileUtils.getExtension(file.getName()).toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType != null ? mimeType : "*/*");
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.e("mg", "No app opens " + file.getAbsolutePath(), e);
            return false;
        }
    }

    /**
     * Starts a new mail to the address with the subject in the user's mail app.
     */
    public static void openEmailClient(Context context, String address, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("mg", "No mail app", e);
        }
    }

    /**
     * Opens this app's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    public static void openApp(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
