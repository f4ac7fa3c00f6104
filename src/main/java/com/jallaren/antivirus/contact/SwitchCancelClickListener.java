/*
 * Forwards a click on the switch screen's cancel to closeScreen on the ContactAccountSwitch it
 * holds.
 */
package com.jallaren.antivirus.contact;

import android.view.View;

class SwitchCancelClickListener implements View.OnClickListener {
    private final ContactAccountSwitch screen;

    SwitchCancelClickListener(ContactAccountSwitch screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        screen.closeScreen();
    }
}
