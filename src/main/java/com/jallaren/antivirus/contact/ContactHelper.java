/*
 * Shared state and steps for the account and card screens: the logged-in user, the card folder,
 * finding the newest card backup, and the common end of a login or registration. finishLogin
 * dismisses the progress dialog and reports any failure. Callers save the login, through saveLogin
 * or directly, only when finishLogin returns true.
 */
package com.jallaren.antivirus.contact;

import android.content.Context;

import com.jallaren.antivirus.common.CommonUtils;
import com.jallaren.antivirus.common.ProgDlgActivity;
import com.jallaren.antivirus.net.sync.SyncManager;
import com.mymobileprotection15.R;

import java.io.File;

public final class ContactHelper {
    /** The account that is logged in now, or null. */
    public static String loggedInUser = null;

    /** The folder on the card that the card backup writes its files into. */
    public static final String CARD_FOLDER = "/sdcard/contact_backup";

    /** Messages by SyncManager's failure codes. */
    private static final int[] FAILURE_MESSAGES = { 0, R.string.text_wrong_password,
            R.string.text_unknown_account, R.string.text_account_exists,
            R.string.text_no_connection };

    private ContactHelper() {
    }

    /**
     * The newest backup file in the card folder (the names hold the backup time), or "".
     */
    public static String findCardBackupFile(Context context) {
        String newest = "";
        // listFiles gives null when the folder is missing or cannot be read; in that case the
        // method answers "".
        File[] files = new File(CARD_FOLDER).listFiles();
        if (files != null) {
            for (File file : files) {
                // Comparing whole paths gives time order, because the files share the folder
                // prefix and CardBackupDoing's names carry a fixed-width stamp.
                if (file.isFile() && file.getName().endsWith(".vcf")
                        && file.getPath().compareTo(newest) > 0) {
                    newest = file.getPath();
                }
            }
        }
        return newest;
    }

    /**
     * Closes the screen's progress dialog after a login or registration; on failure a message says
     * why. Returns whether it succeeded.
     */
    static boolean finishLogin(ProgDlgActivity screen, int result) {
        // Sent before the check, so the dialog closes on success and on failure alike.
        CommonUtils.sendHandlerMessage(screen.progressHandler, 0);
        if (result != SyncManager.OK) {
            // The table is indexed directly by result, so every failure code that SyncManager
            // returns must be a valid index into FAILURE_MESSAGES.
            CommonUtils.showMessageDialog(screen, FAILURE_MESSAGES[result], R.string.label_tip);
            return false;
        }
        return true;
    }

    /**
     * Makes the user the logged-in one and saves "user", "remember" and the protected "password",
     * which is cleared when it is not to be remembered.
     */
    static void saveLogin(Context context, String username, String password, boolean remember) {
        loggedInUser = username;
        context.getSharedPreferences("contact", Context.MODE_PRIVATE).edit()
                .putString("user", username).putBoolean("remember", remember).commit();
        // An empty value makes setProtectedPref remove the key, so turning off remember drops any
        // stored password.
        CommonUtils.setProtectedPref(context, "contact", "password", remember ? password : "");
    }
}
