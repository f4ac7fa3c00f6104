/*
 * Starts the contact guide from the package's launch intent and checks what it shows: the account
 * line, the number of people in the contacts provider, the backup figures read from the contact
 * preferences and the log database, and which note or layout is visible. It also checks that the
 * cursor used to count contacts is closed after every resume, and that the guide's options open
 * the backup and restore choosers and account admin.
 */
package com.jallaren.antivirus.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.jallaren.antivirus.log.LogDatabaseAdapter;
import com.jallaren.antivirus.log.LogEntry;
import com.jallaren.antivirus.stubs.ContactsProviderStub;
import com.mymobileprotection15.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The contact guide, and the start: the launcher screen as the manifest names it, with the
 * contacts stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactGuideTest {
    private ContentResolver resolver;

    private Context context;

    @Before
    public void setUp() throws Exception {
        resolver = Screens.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds the guide with the launch intent the package manager reports, and prints the account
     * line and contact count to the test output.
     */
    private Activity launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(
                context.getPackageName());
        Activity guide = Robolectric.buildActivity(ContactGuide.class, launcher).setup().get();
        System.out.println("ContactGuide shows: " + Screens.text(guide, R.id.contact_guide_main_valid)
                + " / contacts " + Screens.text(guide, R.id.contact_guide_contact_mobile));
        return guide;
    }

    @Test
    public void launcherShowsAccountContactsAndNote() {
        // The launch intent must name ContactGuide as its screen.
        assertEquals(ContactGuide.class.getName(), context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        Screens.addContact(resolver, "Ann", "5550100");
        Screens.addContact(resolver, "Bob");

        Activity guide = launch();

        assertEquals(context.getString(R.string.text_contact_backuprestore),
                Screens.text(guide, R.id.contact_guide_main_valid));
        // The person without a phone number is counted too, so the figure counts people, not
        // numbers.
        assertEquals("2", Screens.text(guide, R.id.contact_guide_contact_mobile));
        // On a first start with no backup figures saved, the note is visible and the second layout
        // is gone.
        assertEquals(View.VISIBLE, guide.findViewById(R.id.contact_guide_note).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.contact_guide_layout2).getVisibility());
    }

    /** The contacts stand-in that keeps the last cursor it gave out. */
    public static class KeptCursorProvider extends ContactsProviderStub {
        /**
         * Static because the test has no handle on the provider instance; overwritten by each
         * query.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            last = super.query(uri, projection, selection, selectionArgs, sortOrder);
            return last;
        }
    }

    @Test
    public void eachResumeClosesTheContactCountCursor() {
        Robolectric.setupContentProvider(KeptCursorProvider.class, "contacts");
        ActivityController<ContactGuide> guide = Robolectric.buildActivity(ContactGuide.class).setup();
        assertTrue(KeptCursorProvider.last.isClosed());

        // Cleared before the resume, so the check below throws NullPointerException unless the
        // resume queried again.
        KeptCursorProvider.last = null;
        guide.pause().resume();
        assertTrue(KeptCursorProvider.last.isClosed());
    }

    @Test
    public void accountLineNamesTheSavedAndTheLoggedInUser() {
        // A saved user with nobody logged in shows the saved name with a not-logged-in marker;
        // once loggedInUser is set, the line shows that user with a logged-in marker instead.
        context.getSharedPreferences("contact", Context.MODE_PRIVATE).edit()
                .putString("user", "ann@example.org").commit();
        assertEquals("ann@example.org [not logged in]",
                Screens.text(launch(), R.id.contact_guide_main_valid));

        ContactHelper.loggedInUser = "bob@example.org";
        assertEquals("bob@example.org [logged in]",
                Screens.text(launch(), R.id.contact_guide_main_valid));
    }

    @Test
    public void backupFiguresTakeTheDateOfTheNewestContactLog() {
        // With only the preferences, the guide shows the date part of backup_time.
        context.getSharedPreferences("contact", Context.MODE_PRIVATE).edit()
                .putString("contacts_network", "0").putString("contacts_storagecard", "3")
                .putString("backup_time", "2020-01-02 03:04:05").commit();
        assertEquals("2020-01-02", Screens.text(launch(), R.id.contact_guide_last_backup_time));

        // Two contact log entries with later times than backup_time: the guide then shows the date
        // part of the later entry, while the counts still come from the preferences.
        LogDatabaseAdapter log = new LogDatabaseAdapter();
        log.open(context.getFilesDir().getPath());
        log.addLog(new LogEntry(LogEntry.TYPE_CONTACT, "2021-05-06 07:08:09", "older"));
        log.addLog(new LogEntry(LogEntry.TYPE_CONTACT, "2022-10-11 12:13:14", "newer"));
        log.close();

        Activity guide = launch();
        assertEquals("2022-10-11", Screens.text(guide, R.id.contact_guide_last_backup_time));
        assertEquals("3", Screens.text(guide, R.id.contact_guide_contact_storage_card));
        assertEquals("0", Screens.text(guide, R.id.contact_guide_contact_network));
        // With backup figures saved, the note is hidden.
        assertEquals(View.GONE, guide.findViewById(R.id.contact_guide_note).getVisibility());
    }

    @Test
    public void optionsOpenTheChoosersAndAccountAdmin() {
        Activity guide = launch();
        // nextScreen takes each started intent off the queue, so every click is checked against
        // its own screen only.
        Screens.click(guide, R.id.contact_guide_listview, R.string.label_backup_contact);
        assertEquals("ContactBackupGuide", Screens.nextScreen(guide));

        Screens.click(guide, R.id.contact_guide_listview, R.string.label_restore_contact);
        assertEquals("ContactRestoreGuide", Screens.nextScreen(guide));

        Screens.click(guide, R.id.contact_guide_listview, R.string.text_account_admin_logoff);
        assertEquals("AccountAdminGuide", Screens.nextScreen(guide));
    }
}
