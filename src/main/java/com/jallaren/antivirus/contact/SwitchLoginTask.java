/*
 * Runs SyncManager.login with the switch screen's loginParams on a worker thread. Then, on the UI
 * thread, it closes the progress dialog and, on success, saves the new login and closes the
 * screen.
 */
package com.jallaren.antivirus.contact;

/**
 * Logs in to another account through SyncManager off the UI thread; the switch screen closes on
 * success.
 */
class SwitchLoginTask implements Runnable {
    private final ContactAccountSwitch screen;

    private final String username;

    private final String password;

    SwitchLoginTask(ContactAccountSwitch screen, String username, String password) {
        this.screen = screen;
        this.username = username;
        this.password = password;
    }

    public void run() {
        final int result = screen.syncManager.login(screen.loginParams);

        screen.runOnUiThread(new Runnable() {
            public void run() {
                // On failure the screen stays open behind the message dialog, so the user can try
                // again.
                if (ContactHelper.finishLogin(screen, result)) {
                    ContactHelper.saveLogin(screen, username, password,
                            screen.rememberCheck.isChecked());
                    screen.finish();
                }
            }
        });
    }
}
