/*
 * Small helpers over the app's private SharedPreferences files, simple dialogs and device
 * information. Protected preferences pass through CryptoUtils when written and when read, so a key
 * must be both set with setProtectedPref and read with getProtectedPref. The progress helpers pair
 * with a handler that shows its dialog on message 1 and dismisses it on message 0, as
 * ProgDlgActivity's handler does.
 */
package com.jallaren.antivirus.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.jallaren.antivirus.CryptoUtils;

import java.util.Locale;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static String getStringPref(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static boolean getBooleanPref(Context context, String file, String key,
            boolean defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    /**
     * Keeps the value encoded with CryptoUtils; an empty value removes the key.
     */
    public static void setProtectedPref(Context context, String file, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            // commit() writes synchronously, so a read right after this call already sees the key
            // gone.
            context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).commit();
        } else {
            context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                    .putString(key, CryptoUtils.encode(value)).commit();
        }
    }

    /**
     * The plain value of a protected preference, or "" when there is none.
     */
    public static String getProtectedPref(Context context, String file, String key) {
        // A missing key and a key removed by an empty set both give "", and then decoding is
        // skipped.
        String encoded = getStringPref(context, file, key, "");
        return TextUtils.isEmpty(encoded) ? "" : CryptoUtils.decode(encoded);
    }

    public static void showMessageDialog(Context context, int messageId, int titleId) {
        new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Builds the dialog that sendHandlerMessage(handler, 1) shows; cancelling it sends 0.
     */
    public static ProgressDialog showProgressDialog(Context context, String message,
            Handler handler) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        // Only the cancel path is wired here; the dialog is not shown until the handler gets
        // message 1.
        dialog.setCancelMessage(handler.obtainMessage(0));
        return dialog;
    }

    public static void sendHandlerMessage(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    public static String getUid(Context context) {
        // The per-device ANDROID_ID string, which ContactUserName sends to the server as "UID".
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isChineseLocale() {
        // Compares only the language code, so Chinese in any region matches.
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }
}
