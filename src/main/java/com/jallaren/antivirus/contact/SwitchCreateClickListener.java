/*
 * Forwards a click on the switch screen's create-account control to goToUserName on its
 * ContactAccountSwitch.
 */
package com.jallaren.antivirus.contact;

import android.view.View;

class SwitchCreateClickListener implements View.OnClickListener {
    private final ContactAccountSwitch screen;

    SwitchCreateClickListener(ContactAccountSwitch screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        screen.goToUserName();
    }
}
