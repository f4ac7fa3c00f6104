/*
 * Forwards a click on the completion screen's backup control to completeAndBackup on its
 * ContactUserComplete.
 */
package com.jallaren.antivirus.contact;

import android.view.View;

class UserCompleteBackupClickListener implements View.OnClickListener {
    private final ContactUserComplete screen;

    UserCompleteBackupClickListener(ContactUserComplete screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        screen.completeAndBackup();
    }
}
