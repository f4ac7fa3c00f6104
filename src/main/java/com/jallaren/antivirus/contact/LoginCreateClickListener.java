/*
 * Forwards a click on the login screen's create-account control to goToUserName on its
 * ContactAccountLogin.
 */
package com.jallaren.antivirus.contact;

import android.view.View;

class LoginCreateClickListener implements View.OnClickListener {
    private final ContactAccountLogin screen;

    LoginCreateClickListener(ContactAccountLogin screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        screen.goToUserName();
    }
}
