/*
 * Hashing and permission helpers: two SHA-1 routines that render the digest as 40 lowercase hex
 * digits, and a runtime-permission check that treats a null context as not granted.
 */
package com.jalteren.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jalteren.sdk.SdkConstants;

import androidx.core.content.PermissionChecker;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Security {
    public static String getSha1String(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] input = digest.digest(data.getBytes(SdkConstants.CHARSET));
            // BigInteger drops leading zero bytes, so the hex string is padded back to 40 digits.
            // Any exception, including one from a null argument, yields null.
            BigInteger bi = new BigInteger(1, input);
            String result = bi.toString(16);
            while (result.length() < 40) {
                result = "0" + result;
            }
            return result;
        }
        catch (Exception ex) {
            ex.getMessage();
            return null;
        }
    }

    /**
     * return true if the given permission is granted and false if not.
     *
     * @param context the application or activity context in which to check permissions.
     */
    public static boolean hasPermission(Context context, String uriPermission) {
        if (context == null) return false;
        return (PermissionChecker.checkSelfPermission(context, uriPermission) == PackageManager.PERMISSION_GRANTED);
    }
    public static String getHash(String tag) {
        String hash = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Lowercasing with Locale.US first makes "Tag" and "tag" hash alike and avoids
            // locale-specific case rules such as the Turkish dotless i.
            byte[] bytes = digest.digest(tag.toLowerCase(Locale.US).getBytes(SdkConstants.CHARSET));

            for (byte mByte : bytes) {
                // Each byte is masked to 0..255 and printed as two hex digits, so the 20-byte
                // digest always gives 40 characters.
                hash += String.format("%02x", (mByte & 0xFF));
            }
        } catch (NoSuchAlgorithmException ignore) {
            return null;
        }

        return hash;
    }
}
