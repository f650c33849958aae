/*
 * Builds AdMob ad requests that mark the emulator as a test device, and in debug mode also this
 * device. The device id is the MD5 of the Android secure id, written as uppercase hex.
 */
package com.fenribex.ads;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.AdRequest;
import com.fenribex.util.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class AdmobUnit {

    /**
     * Returns null only in debug mode when hashing fails; with isDebugMode false the result is
     * always a built request.
     */
    public static AdRequest createAdRequest(Context context, boolean isDebugMode) {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        if (isDebugMode) {
            String deviceId = getDeviceId(context);
            if (deviceId == null) {
                return null;
            }
            builder.addTestDevice(deviceId);
        }
        return builder.build();
    }

    private static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String id = md5(androidId);
        if (id == null) {
            return null;
        }
        return id.toUpperCase(Locale.US);
    }

    private static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());

            byte[] digest = md.digest();

            StringBuffer result = new StringBuffer();

            // Each byte is masked to 0..255 and padded to two hex digits, so the 16-byte digest
            // always gives 32 characters. For example, byte 0x0A becomes "a" and then "0a".
            for (int i = 0; i < digest.length; ++i) {
                String hex = Integer.toHexString(digest[i] & 0xFF);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                result.append(hex);
            }

            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.e("mg", "Failed to create md5 hash", e);
            return null;
        }
    }

}
