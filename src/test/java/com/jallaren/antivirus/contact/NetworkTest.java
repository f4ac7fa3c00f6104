/*
 * Runs the server backup and restore against an AccountServer created for each test, whose url()
 * is stored as "server" in the contact preferences before any screen starts. setUp then creates an
 * account through the user guide and adds two people with one mobile number each; tearDown stops
 * the server after every test.
 */
package com.jallaren.antivirus.contact;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Contacts;

import com.jallaren.antivirus.stubs.AccountServer;
import com.mymobileprotection15.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * Backup to and restore from the server, against the account server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private AccountServer server;

    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        resolver = Screens.setUp();
        server = new AccountServer(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("contact", Context.MODE_PRIVATE)
                .edit().putString("server", server.url()).commit();
        AccountTest.createAccount(Screens.start(ContactUserGuide.class), "ann@example.org", "pw");
        Screens.addContact(resolver, "Bob", "650-555-0111");
        Screens.addContact(resolver, "Cy", "650-555-0122");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void backupToServerStoresTheContactsAndTheGuideShowsTheCount() throws Exception {
        ActivityController<ContactGuide> guide = Robolectric.buildActivity(ContactGuide.class)
                .setup();

        // The result text counts the two people added in setUp, and the guide, resumed by backUp,
        // shows the same count for the network.
        assertEquals("2 contacts were backed up to the server",
                Screens.backUp(guide, R.string.text_backup_to_server));

        assertEquals("2", Screens.text(guide.get(), R.id.contact_guide_contact_network));
    }

    @Test
    public void restoreFromServerLogsInWithSession2AndBringsTheContactsBack() throws Exception {
        Screens.backUp(Robolectric.buildActivity(ContactGuide.class).setup(),
                R.string.text_backup_to_server);
        // Deletes every person and clears the logged-in user, so the restore must pass through the
        // login screen and bring everything back from the server.
        resolver.delete(Contacts.People.CONTENT_URI, null, null);
        ContactHelper.loggedInUser = null;

        Activity chooser = Screens.start(ContactRestoreGuide.class);
        Screens.click(chooser, R.id.contact_restore_guide_listview,
                R.string.text_restore_from_server);
        Activity login = Screens.next(chooser);
        // Logs in with the account made in setUp; the login screen then starts the restore screen.
        AccountTest.logIn(login, R.id.contact_account_login_user, R.id.contact_account_login_pwd,
                R.id.contact_account_login_ok, "ann@example.org", "pw");
        final Activity doing = Screens.next(login);
        // The done text carries the count 2, the number of people backed up.
        Screens.waitFor(() -> Screens.text(doing, R.id.contact_doing_text)
                .equals(doing.getString(R.string.text_restore_done, 2)));

        assertEquals(Arrays.asList("650-555-0111"),
                Screens.numbers(resolver, Screens.people(resolver, "Bob").get(0)));
        assertEquals(Arrays.asList("650-555-0122"),
                Screens.numbers(resolver, Screens.people(resolver, "Cy").get(0)));
    }
}
