/*
 * Runs the first-use guide (ContactUserGuide) and the account-complete screen
 * (ContactUserComplete) under Robolectric and checks where each button leads. The guide's create
 * button opens the user-name screen. Its login button starts ContactAccountLogin, carrying the
 * guide's session extra, and leaves the guide in static fields of both later screens. The complete
 * screen's backup button starts the backup screen and finishes both itself and the guide; its
 * complete button only finishes itself. Screens.setUp runs before each test.
 */
package com.jallaren.antivirus.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mymobileprotection15.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The first-use guide and the account-complete screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {
    @Before
    public void setUp() throws Exception {
        Screens.setUp();
    }

    @Test
    public void userGuideCreatesAnAccountOrLogsInWithItsSession() {
        // The session value 1 differs from the default 0 read back below, so a login intent that
        // lost the extra fails the check instead of passing by chance.
        Activity guide = Robolectric.buildActivity(ContactUserGuide.class,
                new Intent().putExtra("session", 1)).setup().get();

        guide.findViewById(R.id.contact_user_guide_create).performClick();
        assertEquals("ContactUserName", Screens.nextScreen(guide));

        guide.findViewById(R.id.contact_user_guide_login).performClick();
        Intent login = shadowOf(guide).getNextStartedActivity();
        assertEquals(ContactAccountLogin.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("session", 0));
        // Both fields are compared by identity with this guide; the second test shows
        // ContactUserComplete finishing whatever activity backupActivity holds.
        assertSame(guide, ContactAccountLogin.openerActivity);
        assertSame(guide, ContactUserComplete.backupActivity);
    }

    @Test
    public void accountCompleteBacksUpNowOrIsDone() {
        Activity guide = Screens.start(ContactUserGuide.class);
        // Set by hand because this test never clicks the guide's login button, which is what sets
        // the field in the first test.
        ContactUserComplete.backupActivity = guide;
        Activity complete = Screens.start(ContactUserComplete.class);

        complete.findViewById(R.id.contact_user_complete_backup).performClick();
        assertEquals("NetworkBackupDoing", Screens.nextScreen(complete));
        // The backup click must raise NetworkBackupDoing's static shouldStart flag as well as open
        // that screen.
        assertTrue(NetworkBackupDoing.shouldStart);
        assertTrue(complete.isFinishing());
        assertTrue(guide.isFinishing());

        // A fresh complete screen is started because the first one is already finishing.
        Activity again = Screens.start(ContactUserComplete.class);
        again.findViewById(R.id.contact_user_complete_complete).performClick();
        assertTrue(again.isFinishing());
        // The test expects null here, meaning the complete button started no further screen.
        assertEquals(null, Screens.nextScreen(again));
    }
}
