/*
 * Carries the user name and password onto the login's worker thread and finishes the login on the
 * UI thread. The request itself is login.loginParams, which the screen must fill before it starts
 * this task. The two strings here are used only to save the login once finishLogin reports
 * success.
 */
package com.jallaren.antivirus.contact;

import android.content.Intent;

/**
 * Logs in through SyncManager off the UI thread. On success the screen that opened the login
 * closes with it, and session 1 goes on to the server backup, session 2 to the server restore.
 */
class LoginTask implements Runnable {
    private final ContactAccountLogin login;

    private final String username;

    private final String password;

    LoginTask(ContactAccountLogin login, String username, String password) {
        this.login = login;
        this.username = username;
        this.password = password;
    }

    public void run() {
        final int result = login.syncManager.login(login.loginParams);

        login.runOnUiThread(new Runnable() {
            public void run() {
                if (!ContactHelper.finishLogin(login, result)) {
                    return;
                }
                ContactHelper.saveLogin(login, username, password,
                        login.rememberCheck.isChecked());
                if (ContactAccountLogin.openerActivity != null) {
                    // Cleared after finishing, so a later login does not try to close the same
                    // screen again.
                    ContactAccountLogin.openerActivity.finish();
                    ContactAccountLogin.openerActivity = null;
                }
                // Any other session value just closes the login screen without opening a follow-up
                // screen.
                if (login.session == 1) {
                    login.startActivity(new Intent(login, NetworkBackupDoing.class));
                } else if (login.session == 2) {
                    login.startActivity(new Intent(login, NetworkRestoreDoing.class));
                }
                login.finish();
            }
        });
    }
}
