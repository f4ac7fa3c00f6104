/*
 * Final screen of the account setup flow, offering two choices: start a server backup or just
 * finish. Both choices close this screen together with any login, user-guide and backup screens
 * held in the static fields, and clear those fields.
 */
package com.jallaren.antivirus.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.mymobileprotection15.R;

public class ContactUserComplete extends Activity {

    /**
     * 备份
     */
    final void completeAndBackup() {
        // shouldStart is set before NetworkBackupDoing is launched, as on the other backup paths.
        NetworkBackupDoing.shouldStart = true;

        Intent intent = new Intent(this, NetworkBackupDoing.class);
        startActivity(intent);
        finish();

        // Each screen is finished and its reference nulled, so no finished Activity is kept.
        // ContactAccountLogin.openerActivity is cleared only when backupActivity was set.
        if (loginActivity != null) {
            loginActivity.finish();
            loginActivity = null;
        }

        if (userGuideActivity != null) {
            userGuideActivity.finish();
            userGuideActivity = null;
        }

        if (backupActivity != null) {
            backupActivity.finish();
            backupActivity = null;
            ContactAccountLogin.openerActivity = null;
        }

    }

    /**
     * Same cleanup as completeAndBackup, but without starting a backup.
     */
    final void complete() {
        finish();


        if (loginActivity != null) {
            loginActivity.finish();
            loginActivity = null;
        }

        if (userGuideActivity != null) {
            userGuideActivity.finish();
            userGuideActivity = null;
        }

        if (backupActivity != null) {
            backupActivity.finish();
            backupActivity = null;
            ContactAccountLogin.openerActivity = null;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_user_complete);

        findViewById(R.id.contact_user_complete_backup)
                .setOnClickListener(new UserCompleteBackupClickListener(this));
        findViewById(R.id.contact_user_complete_complete)
                .setOnClickListener(new UserCompleteFinishClickListener(this));
    }

    /**
     * Set by both navigation methods of ContactUserGuide; finished and cleared here.
     */
    public static Activity backupActivity = null;

    public static Activity userGuideActivity = null;

    /**
     * Finished and cleared here when non-null, along with the other two fields.
     */
    public static Activity loginActivity = null;
}
