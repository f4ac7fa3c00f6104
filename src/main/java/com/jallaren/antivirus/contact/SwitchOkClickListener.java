/*
 * Forwards a click on the switch screen's OK to submitLogin on the ContactAccountSwitch it holds.
 */
package com.jallaren.antivirus.contact;

import android.view.View;

class SwitchOkClickListener implements View.OnClickListener {
    private final ContactAccountSwitch screen;

    SwitchOkClickListener(ContactAccountSwitch screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        screen.submitLogin();
    }
}
