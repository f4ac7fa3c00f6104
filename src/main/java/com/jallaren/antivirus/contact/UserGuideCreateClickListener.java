/*
 * Forwards a click on the user guide's create-account control to goToCreateUser on its
 * ContactUserGuide.
 */
package com.jallaren.antivirus.contact;

import android.view.View;

class UserGuideCreateClickListener implements View.OnClickListener {
    private final ContactUserGuide screen;

    UserGuideCreateClickListener(ContactUserGuide screen) {
        this.screen = screen;
    }

    public void onClick(View view) {
        screen.goToCreateUser();
    }
}
