/*
 * Screen for logging in with a different contact account. Unlike ContactAccountLogin, it restores
 * no saved username or password, starts the username field at "@" with the remember box checked,
 * and reads no session or create-account extras. Submitting fills the shared loginParams, shows a
 * progress dialog and runs a SwitchLoginTask on a new thread. Separate watcher objects for the two
 * fields, and click-listener objects for login, cancel, create-account and find-password, all
 * receive this activity. isForeground follows the pause and resume callbacks.
 */
package com.jallaren.antivirus.contact;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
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

public class ContactAccountSwitch extends ProgDlgActivity {
    CheckBox rememberCheck;
    /**
     * Package-private, so other classes in this package can reach these views directly.
     */
    EditText usernameField;
    EditText passwordField;
    Button loginButton;

    SyncManager syncManager;

    ContentValues loginParams;

    final void goToUserName() {
        startActivity(new Intent(this, ContactUserName.class));
        finish();
    }

    /**
     * The trimmed username and password feed both loginParams and the SwitchLoginTask. The
     * password is stored encoded under "Password", while the task gets it in plain form. Each
     * submit overwrites the same three keys.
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

        Thread t = new Thread(new SwitchLoginTask(this, username, password));

        t.start();
    }

    final void closeScreen() {
        finish();
    }

    /**
     * With website fixed at 0, only the first case of each switch runs, so the reset page differs
     * only by the zh_cn or en_us language chosen from CommonUtils.isChineseLocale().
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
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_account_switch);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        isForeground = true;

        syncManager = SyncManager.getInstance(this);
        loginParams = new ContentValues();
        usernameField =
                (EditText) findViewById(R.id.contact_account_switch_user);
        passwordField =
                (EditText) findViewById(R.id.contact_account_switch_pwd);
        rememberCheck =
                (CheckBox) findViewById(R.id.contact_account_switch_check);
        // The remember box always starts checked here; no preference is read for it.
        rememberCheck.setChecked(true);
        loginButton =
                (Button) findViewById(R.id.contact_account_switch_ok);
        loginButton.setOnClickListener(new SwitchOkClickListener(this));

        Button cancelButton =
                (Button) findViewById(R.id.contact_account_switch_cancel);

        cancelButton.setOnClickListener(new SwitchCancelClickListener(this));
        // The watchers are attached before the "@" is set below, so that setText already reaches
        // them.
        usernameField.addTextChangedListener(new SwitchUserTextWatcher(this));
        passwordField.addTextChangedListener(new SwitchPasswordTextWatcher(this));

        View createAccountButton =
                findViewById(R.id.contact_account_switch_create);

        createAccountButton.setOnClickListener(new SwitchCreateClickListener(this));

        View forgetPwdButton =
                findViewById(R.id.contact_account_switch_find);

        forgetPwdButton.setOnClickListener(new SwitchFindPasswordClickListener(this));

        // The "@" is placed and the cursor is then moved to offset 0 in front of it, so typing
        // "bob" yields "bob@".
        usernameField.setText("@");
        usernameField.setSelection(1);
        usernameField.extendSelection(0);
        usernameField.setSelection(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.contact_account_switch, menu);

        return true;
    }

    /**
     * Returns true only for the create menu item, which leaves for ContactUserName and closes this
     * screen; the superclass result is ignored.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
        case R.id.contact_account_switch_menuitem_create:

            goToUserName();
            consumed = true;

            break;
        }

        return consumed;
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }
}
