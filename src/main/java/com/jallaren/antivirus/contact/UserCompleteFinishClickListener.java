/*
 * Forwards a click on the completion screen's finish control to complete on the
 * ContactUserComplete it holds.
 */
package com.jallaren.antivirus.contact;

import android.view.View;

class UserCompleteFinishClickListener implements View.OnClickListener {
    private final ContactUserComplete screen;

    UserCompleteFinishClickListener(ContactUserComplete screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        screen.complete();
    }
}
