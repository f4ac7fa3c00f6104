/*
 * Recomputes whether the switch screen's OK button is enabled after every edit.
 */
package com.jallaren.antivirus.contact;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Enables the switch screen's OK only while both fields hold non-blank text.
 */
class SwitchUserTextWatcher implements TextWatcher {
    private final ContactAccountSwitch screen;

    SwitchUserTextWatcher(ContactAccountSwitch screen) {
        this.screen = screen;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Reads both fields rather than s, so one watcher class serves either field; a field holding
     * only spaces counts as empty once trimmed.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String name = screen.usernameField.getText().toString().trim();
        String pwd = screen.passwordField.getText().toString().trim();

        screen.loginButton.setEnabled(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd));
    }
}
