/*
 * Forwards a click on the login screen's cancel to closeScreen on the ContactAccountLogin it was
 * built with.
 */
package com.jallaren.antivirus.contact;

import android.view.View;

class LoginCancelClickListener implements View.OnClickListener {
    private final ContactAccountLogin screen;

    LoginCancelClickListener(ContactAccountLogin screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        screen.closeScreen();
    }
}
