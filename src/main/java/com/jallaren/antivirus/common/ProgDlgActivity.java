/*
 * Holds a progress dialog and the main-thread handler that background work uses to show and close
 * it.
 */
package com.jallaren.antivirus.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * An activity with a progress dialog that its background work shows (message 1) and closes
 * (message 0) through progressHandler. The dialog only shows while the screen is in front.
 */
public class ProgDlgActivity extends Activity {
    public String progressMessage;

    public ProgressDialog progressDialog;

    /**
     * Subclasses set this in onResume and clear it in onPause, as ContactUserName does; a show
     * message that arrives while it is false is dropped.
     */
    public boolean isForeground;

    public final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog == null) {
                return;
            }
            if (msg.what == 1 && isForeground) {
                progressDialog.show();
            } else if (msg.what == 0) {
                progressDialog.dismiss();
            }
        }
    };
}
