/*
 * Starts each chooser screen, clicks one option, and checks which screen it asks for next, the
 * extras it passes, and the static shouldStart flag it sets on the screen that does the work. The
 * server routes depend on two separate values, a user saved under "user" in the contact
 * preferences and ContactHelper.loggedInUser, and setUp clears both. The card restore option is
 * checked first without and then with a backup file in the card folder.
 */
package com.jallaren.antivirus.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mymobileprotection15.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;

/**
 * The backup and restore choosers route as their code says.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooserTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        Screens.setUp();
        context = RuntimeEnvironment.getApplication();
        // Screens.setUp leaves the contact preferences alone, so they are cleared here; a saved
        // user would change the server routes.
        context.getSharedPreferences("contact", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Requires the chooser to finish after the click, then answers the intent it started; each
     * call takes the next started intent off the shadow's queue, so earlier intents do not leak
     * into later checks.
     */
    private Intent choose(Class<? extends Activity> chooser, int listId, int titleId) {
        Activity screen = Screens.start(chooser);
        Screens.click(screen, listId, titleId);
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void backupToServerGoesThroughUserGuideOrLogin() {
        // With no saved and no logged-in user, the backup goes to ContactUserGuide with session 1,
        // and NetworkBackupDoing.shouldStart is already set at this step.
        Intent intent = choose(ContactBackupGuide.class, R.id.contact_backup_guide_listview,
                R.string.text_backup_to_server);
        assertEquals(ContactUserGuide.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("session", 0));
        assertTrue(NetworkBackupDoing.shouldStart);

        // A saved user who is not logged in is sent to the login screen instead, still with
        // session 1.
        context.getSharedPreferences("contact", Context.MODE_PRIVATE).edit()
                .putString("user", "ann@example.org").commit();
        intent = choose(ContactBackupGuide.class, R.id.contact_backup_guide_listview,
                R.string.text_backup_to_server);
        assertEquals(ContactAccountLogin.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("session", 0));

        // Once loggedInUser is set, the chooser opens the backup screen directly.
        ContactHelper.loggedInUser = "ann@example.org";
        intent = choose(ContactBackupGuide.class, R.id.contact_backup_guide_listview,
                R.string.text_backup_to_server);
        assertEquals(NetworkBackupDoing.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void backupToCardOpensTheCardBackup() {
        Intent intent = choose(ContactBackupGuide.class, R.id.contact_backup_guide_listview,
                R.string.text_bckup_to_card);
        assertEquals(CardBackupDoing.class.getName(), intent.getComponent().getClassName());
        assertTrue(CardBackupDoing.shouldStart);
    }

    @Test
    public void restoreFromServerLogsInWithSession2AndNoCreateLink() {
        // Restoring from the server with nobody logged in goes to login with session 2; the
        // default of true in getBooleanExtra makes the check fail when the createaccount extra is
        // missing.
        Intent intent = choose(ContactRestoreGuide.class, R.id.contact_restore_guide_listview,
                R.string.text_restore_from_server);
        assertEquals(ContactAccountLogin.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("session", 0));
        assertFalse(intent.getBooleanExtra("createaccount", true));
        assertTrue(NetworkRestoreDoing.shouldStart);

        ContactHelper.loggedInUser = "ann@example.org";
        intent = choose(ContactRestoreGuide.class, R.id.contact_restore_guide_listview,
                R.string.text_restore_from_server);
        assertEquals(NetworkRestoreDoing.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void restoreFromCardNeedsABackupFile() throws Exception {
        // setUp emptied the card folder, so there is no backup file: the chooser stays open, shows
        // an alert with the tip, and leaves CardRestoreDoing.shouldStart false.
        Activity guide = Screens.start(ContactRestoreGuide.class);
        Screens.click(guide, R.id.contact_restore_guide_listview, R.string.text_restore_from_card);
        assertFalse(guide.isFinishing());
        assertEquals(context.getString(R.string.text_not_backup_to_card_tip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(CardRestoreDoing.shouldStart);

        new File(ContactHelper.CARD_FOLDER).mkdirs();
        // An empty file in the card folder is enough for the chooser to open the card restore.
        new FileWriter(ContactHelper.CARD_FOLDER + "/contacts_20200101_000000.vcf").close();
        Intent intent = choose(ContactRestoreGuide.class, R.id.contact_restore_guide_listview,
                R.string.text_restore_from_card);
        assertEquals(CardRestoreDoing.class.getName(), intent.getComponent().getClassName());
        assertTrue(CardRestoreDoing.shouldStart);
    }
}
