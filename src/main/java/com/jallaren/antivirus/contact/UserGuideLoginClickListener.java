/*
 * Forwards a click on the user guide's login control to goToLogin on the ContactUserGuide it
 * holds.
 */
package com.jallaren.antivirus.contact;

import android.view.View;

class UserGuideLoginClickListener implements View.OnClickListener {
    private final ContactUserGuide screen;

    UserGuideLoginClickListener(ContactUserGuide screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        screen.goToLogin();
    }
}
