/*
 * Registers a new account. submitUser builds the request from the two fields and the device id,
 * shows the progress dialog, and calls SyncManager.register on a worker thread. The result comes
 * back on the UI thread, where ContactHelper.finishLogin closes the dialog. On success the new
 * user becomes the logged-in one and ContactUserComplete opens. Only "user" is saved here; unlike
 * saveLogin, neither the password nor the remember flag is stored.
 */
package com.jallaren.antivirus.contact;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.jallaren.antivirus.CryptoUtils;
import com.jallaren.antivirus.common.CommonUtils;
import com.jallaren.antivirus.common.ProgDlgActivity;
import com.jallaren.antivirus.net.sync.SyncManager;
import com.mymobileprotection15.R;

/**
 * Creates an account on the server, logs in to it and goes on to ContactUserComplete.
 */
public class ContactUserName extends ProgDlgActivity {
    private EditText usernameField;

    private EditText passwordField;

    final void submitUser() {
        // Both fields are trimmed, so leading and trailing spaces never reach the server.
        final String username = usernameField.getText().toString().trim();
        final ContentValues params = new ContentValues();

        params.put("Username", username);
        // The password goes out in CryptoUtils' Base64 form, not as typed.
        params.put("Password", CryptoUtils.encode(passwordField.getText().toString().trim()));
        params.put("UID", CommonUtils.getUid(this));
        progressMessage = (String) getText(R.string.text_connecting);
        // The dialog must be assigned before message 1 is sent, because the handler ignores
        // messages while progressDialog is null.
        progressDialog = CommonUtils.showProgressDialog(this, progressMessage, progressHandler);
        CommonUtils.sendHandlerMessage(progressHandler, 1);

        new Thread(new Runnable() {
            public void run() {
                final int result = SyncManager.getInstance(ContactUserName.this).register(params);

                // finishLogin touches the dialog and may open a message dialog, so it has to run
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (ContactHelper.finishLogin(ContactUserName.this, result)) {
                            ContactHelper.loggedInUser = username;
                            getSharedPreferences("contact", MODE_PRIVATE).edit()
                                    .putString("user", username).commit();
                            startActivity(new Intent(ContactUserName.this,
                                    ContactUserComplete.class));
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_user_name);
        usernameField = (EditText) findViewById(R.id.contact_user_name_user);
        passwordField = (EditText) findViewById(R.id.contact_user_name_pwd);
        findViewById(R.id.contact_user_name_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitUser();
            }
        });
    }

    @Override
    protected void onPause() {
        // Stops ProgDlgActivity's handler from showing the dialog while another screen covers this
        // one.
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }
}
