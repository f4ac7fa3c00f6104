/*
 * Forwards a click on the switch screen's find-password control to openResetPassword on its
 * ContactAccountSwitch.
 */
package com.jallaren.antivirus.contact;

import android.view.View;

class SwitchFindPasswordClickListener implements View.OnClickListener {
    private final ContactAccountSwitch screen;

    SwitchFindPasswordClickListener(ContactAccountSwitch screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        screen.openResetPassword();
    }
}
