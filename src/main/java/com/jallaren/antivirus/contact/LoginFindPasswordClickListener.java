/*
 * Forwards a click on the login screen's find-password control to openResetPassword on its
 * ContactAccountLogin.
 */
package com.jallaren.antivirus.contact;

import android.view.View;

class LoginFindPasswordClickListener implements View.OnClickListener {
    private final ContactAccountLogin screen;

    LoginFindPasswordClickListener(ContactAccountLogin screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        screen.openResetPassword();
    }
}
