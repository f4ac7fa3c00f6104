/*
 * Login screen for the contact account. It restores the username from stored preferences, and the
 * password too when the remember preference is set. The login button stays enabled only while both
 * fields hold text. On submit it shows a progress dialog and runs a LoginTask on a new thread with
 * the entered values. Click-listener objects given this activity call back into it for login,
 * cancel, account creation (ContactUserName) and a browser page for resetting the password. The
 * launching intent decides the session number and whether the create-account link is visible.
 */
package com.jallaren.antivirus.contact;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mymobileprotection15.R;
import com.jallaren.antivirus.CryptoUtils;
import com.jallaren.antivirus.common.CommonUtils;
import com.jallaren.antivirus.common.ProgDlgActivity;
import com.jallaren.antivirus.net.sync.SyncManager;

public class ContactAccountLogin extends ProgDlgActivity implements TextWatcher {
    CheckBox rememberCheck;

    private Button loginButton;

    private String savedUsername;

    private String savedPassword;

    SyncManager syncManager;

    ContentValues loginParams;
    /**
     * Session number from the "session" extra, default 0; ContactBackupGuide passes 1,
     * ContactRestoreGuide passes 2, and ContactUserGuide forwards its own value.
     */
    int session = 0;

    /**
     * From the "createaccount" extra, default true; when false the create-account link is made
     * invisible.
     */
    private boolean createAccount = true;
    private EditText usernameField;
    private EditText passwordField;

    /**
     * Set by ContactUserGuide.goToLogin and cleared by ContactUserComplete when that screen
     * finishes the registered backup screen.
     */
    public static Activity openerActivity = null;

    /**
     * This screen closes after opening the user-name step, so going back from account creation
     * does not return here.
     */
    final void goToUserName() {
        startActivity(new Intent(this, ContactUserName.class));
        finish();
    }

    /**
     * Both fields are trimmed, so leading or trailing spaces never reach the login parameters. The
     * three keys are written into the shared loginParams before the thread starts, and a second
     * submit overwrites them. The task gets the plain username and password, while loginParams
     * holds the password as encoded by CryptoUtils.encode.
     */
    final void submitLogin() {
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        progressMessage = (String) getText(R.string.text_connecting);
        progressDialog = CommonUtils.showProgressDialog(this, progressMessage, progressHandler);
        CommonUtils.sendHandlerMessage(progressHandler, 1);
        loginParams.put("Username", username);
        loginParams.put("Password", CryptoUtils.encode(password));
        loginParams.put("UID", CommonUtils.getUid(this));

        Thread t = new Thread(new LoginTask(this, username, password));

        t.start();
    }

    final void closeScreen() {
        finish();
    }

    /**
     * With website fixed at 0, the first case of each switch runs, so the page depends only on
     * CommonUtils.isChineseLocale(): the zh_cn page for a Chinese locale, the en_us page for any
     * other. It opens through an ACTION_VIEW intent.
     */
    final void openResetPassword() {
        // server environment index; only 0 is used
        int website = 0;

        String url = "https://home.vendor.example";

        if (CommonUtils.isChineseLocale()) {
            switch (website) {
            case 0:

                url = "https://www.vendor.example/uc/goResetPassAndroid.html?l=zh_cn";
                break;

            case 1:

                url = "https://vm.vendor-cn.example:4080/uc/goResetPassAndroid.html?l=zh_cn";
                break;

            case 2:

                url = "https://www.vendor.example/uc/goResetPassAndroid.html?l=zh_cn";
                break;
            }
        } else {
            switch (website) {
            case 0:

                url = "https://www.vendor.example/uc/goResetPassAndroid.html?l=en_us";
                break;

            case 1:

                url =
                        "https://vm.vendor-cn.example:4080/uc/goResetPassAndroid.html?l=en_us";
                break;

            case 2:

                url = "https://www.vendor.example/uc/goResetPassAndroid.html?l=en_us";
                break;
            }
        }

        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        startActivity(myIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        syncManager = SyncManager.getInstance(this);
        loginParams = new ContentValues();
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_account_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        isForeground = true;

        Intent i = getIntent();

        session = i.getIntExtra("session", 0);
        createAccount = i.getBooleanExtra("createaccount", true);
        usernameField =
                (EditText) findViewById(R.id.contact_account_login_user);
        passwordField =
                (EditText) findViewById(R.id.contact_account_login_pwd);
        // Both fields share this activity as their watcher, so an edit in either one re-checks the
        // login button.
        usernameField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);

        boolean remember = CommonUtils.getBooleanPref(this, "contact", "remember", false);

        rememberCheck =
                (CheckBox) findViewById(R.id.contact_account_login_check);
        rememberCheck.setChecked(remember);

        loginButton =
                (Button) findViewById(R.id.contact_account_login_ok);
        loginButton.setOnClickListener(new LoginOkClickListener(this));

        Button cancelButton =
                (Button) findViewById(R.id.contact_account_login_cancel);

        cancelButton.setOnClickListener(new LoginCancelClickListener(this));
        savedUsername = CommonUtils.getStringPref(this, "contact", "user", "");

        // The saved password is read whenever a username is stored. It is put into the field only
        // if the remember preference is true and the password is non-empty. The listeners are
        // attached and loginButton is assigned before these setText calls, so the watcher can
        // already use the button: a saved user with a remembered password starts with login
        // enabled.
        if (!TextUtils.isEmpty(savedUsername)) {
            usernameField.setText(savedUsername);
            savedPassword = CommonUtils.getProtectedPref(this, "contact", "password");

            if (remember) {
                if (!TextUtils.isEmpty(savedPassword)) {
                    passwordField.setText(savedPassword);
                }
            }
        } else {
            // With no stored username the field gets "@" and the cursor ends at offset 0, in front
            // of it, so typed text lands before the "@": typing "bob" gives "bob@". Login stays
            // disabled because the password is still empty.
            usernameField.setText("@");
            usernameField.setSelection(1);
            usernameField.extendSelection(0);
            usernameField.setSelection(0);
        }

        View createAccountView =
                findViewById(R.id.contact_account_login_create);

        createAccountView.setOnClickListener(new LoginCreateClickListener(this));

        // INVISIBLE hides the link but keeps its space in the layout.
        if (createAccount) {
            createAccountView.setVisibility(View.VISIBLE);
        } else {
            createAccountView.setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.contact_account_login_find).setOnClickListener(
            new LoginFindPasswordClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.contact_account_login, menu);

        return true;
    }

    /**
     * Only the create menu item is consumed: it returns true after leaving for ContactUserName.
     * Every other item returns false, whatever the superclass reported.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
        case R.id.contact_account_login_menuitem_create:

            goToUserName();
            consumed = true;

            break;
        }

        return consumed;
    }

    @Override
    protected void onPause() {
        // isForeground is cleared on pause and set again on resume and in onCreate, so it tracks
        // whether the screen is in front.
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    // TextWatcher

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    /**
     * Runs on each change in either field. Login is enabled only when both trimmed values are
     * non-empty, so a field holding only spaces counts as empty.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String name = usernameField.getText().toString().trim();
        String pwd = passwordField.getText().toString().trim();

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }
}
