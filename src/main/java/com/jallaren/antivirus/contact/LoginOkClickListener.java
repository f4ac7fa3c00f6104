/*
 * Forwards a click on the login screen's OK to submitLogin on the ContactAccountLogin it holds.
 */
package com.jallaren.antivirus.contact;

import android.view.View;

class LoginOkClickListener implements View.OnClickListener {
    private final ContactAccountLogin screen;

    LoginOkClickListener(ContactAccountLogin screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        screen.submitLogin();
    }
}
