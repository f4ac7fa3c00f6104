/*
 * Helpers shared by the screen tests. setUp resets the static state the screens keep, start and
 * next build activities the way the app starts them, click and text drive list options and read
 * views, and backUp chains guide, chooser and backup screen. waitFor turns the main looper until a
 * condition holds, since the backup and restore screens show their results later. The contact
 * helpers write and read the Contacts provider through a ContentResolver, reading single columns
 * in _id order.
 */
package com.jallaren.antivirus.contact;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Contacts;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antivirus.net.sync.SyncManager;
import com.mymobileprotection15.R;
import com.jallaren.antivirus.stubs.ContactsProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: a fresh contacts stand-in and app state, starting screens as the
 * app starts them, and waiting for their background work.
 */
public final class Screens {
    private Screens() {
    }

    /**
     * Statics keep their values from one test to the next, so every one the screens use is reset
     * here before each test.
     */
    public static ContentResolver setUp() throws Exception {
        ContactsProviderStub.register();
        ContactHelper.loggedInUser = null;
        ContactAccountLogin.openerActivity = null;
        CardBackupDoing.shouldStart = false;
        CardRestoreDoing.shouldStart = false;
        NetworkBackupDoing.shouldStart = false;
        NetworkRestoreDoing.shouldStart = false;
        // The SyncManager singleton is cleared by reflection so that its next use builds a new
        // one; this depends on the field being named instance.
        Field instance = SyncManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // listFiles answers null when the folder does not exist, which the loop condition covers;
        // only the entries directly in the folder are deleted.
        File[] backups = new File(ContactHelper.CARD_FOLDER).listFiles();
        for (int i = 0; backups != null && i < backups.length; i++) {
            backups[i].delete();
        }
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Starts the screen that the given one asked for last. */
    public static Activity next(Activity from) throws Exception {
        // Takes the started intent off the queue and builds the activity with that same intent so
        // its extras reach it; fails when nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The simple name of the screen that the given one asked for last, taken off its list. */
    public static String nextScreen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Drops everything up to the last dot, so a.b.ContactBackupGuide gives ContactBackupGuide;
        // answers null when nothing was started.
        return intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /**
     * Options are found by item id, which must equal the title's string resource id;
     * performItemClick passes that id on as the clicked id. Fails, naming the option's text, when
     * no item has it.
     */
    public static void click(Activity screen, int listId, int titleId) {
        ListView list = (ListView) screen.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == titleId) {
                list.performItemClick(adapter.getView(i, null, list), i, titleId);
                return;
            }
        }
        fail("no option " + screen.getString(titleId));
    }

    public static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /** Backs up from the guide with the option given; answers the text of the backup screen. */
    public static String backUp(ActivityController<ContactGuide> guide, int optionId) throws Exception {
        Screens.click(guide.get(), R.id.contact_guide_listview, R.string.label_backup_contact);
        Activity chooser = Screens.next(guide.get());
        Screens.click(chooser, R.id.contact_backup_guide_listview, optionId);
        final Activity doing = Screens.next(chooser);
        // Done once the cancel view exists and the text starts with a number followed by "
        // contacts ", the form both the card and the server results take.
        Screens.waitFor(() -> doing.findViewById(R.id.contact_doing_cancel) != null
                && Screens.text(doing, R.id.contact_doing_text).matches("\\d+ contacts .*"));
        // Pausing and resuming runs the guide's resume again, so the figures it shows are reread
        // after the backup.
        guide.pause().resume();
        return Screens.text(doing, R.id.contact_doing_text);
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 2000 rounds of idling the main looper, checking, then sleeping 10 ms (about 20
        // seconds of sleep in all) before failing; the sleep gives work off the main thread time
        // to post its results.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Adds a person with the given phone numbers (mobile) as the phone's contacts app would. */
    public static Uri addContact(ContentResolver resolver, String name, String... numbers) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // createPersonInMyContactsGroup inserts the person row and also adds it to the My Contacts
        // group.
        Uri person = Contacts.People.createPersonInMyContactsGroup(resolver, values);
        for (String number : numbers) {
            values.clear();
            // The same ContentValues is cleared and reused for each number, each stored as a
            // mobile phone under the person's phones directory.
            values.put("type", Contacts.PhonesColumns.TYPE_MOBILE);
            values.put("number", number);
            resolver.insert(Uri.withAppendedPath(person, Contacts.People.Phones.CONTENT_DIRECTORY),
                    values);
        }
        return person;
    }

    /** The values of one column at uri, in _id order, one string a row. */
    public static List<String> column(ContentResolver resolver, Uri uri, String column,
            String selection) {
        List<String> values = new ArrayList<String>();
        // Rows come back sorted by _id; a null value in the column is added to the list as null.
        Cursor cursor = resolver.query(uri, new String[] { column }, selection, null, "_id");
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    /** The people rows with this name. */
    public static List<Uri> people(ContentResolver resolver, String name) {
        List<Uri> people = new ArrayList<Uri>();
        // Each matching _id becomes the person's uri by appending it to the people content uri.
        for (String id : column(resolver, Contacts.People.CONTENT_URI, "_id",
                "name='" + name + "'")) {
            people.add(Uri.withAppendedPath(Contacts.People.CONTENT_URI, id));
        }
        return people;
    }

    public static List<String> numbers(ContentResolver resolver, Uri person) {
        return column(resolver, Uri.withAppendedPath(person,
                Contacts.People.Phones.CONTENT_DIRECTORY), "number", null);
    }

    /**
     * Adds one home email row as a contact method under the person.
     */
    public static void addEmail(ContentResolver resolver, Uri person, String address) {
        ContentValues values = new ContentValues();
        values.put("kind", Contacts.KIND_EMAIL);
        values.put("type", Contacts.ContactMethodsColumns.TYPE_HOME);
        values.put("data", address);
        resolver.insert(Uri.withAppendedPath(person,
                Contacts.People.ContactMethods.CONTENT_DIRECTORY), values);
    }

    /** One column of a person's contact methods of one kind. */
    public static List<String> methods(ContentResolver resolver, Uri person, int kind, String column) {
        // The kind is filtered in the selection, and the rows come back in _id order.
        return Screens.column(resolver, Uri.withAppendedPath(person,
                Contacts.People.ContactMethods.CONTENT_DIRECTORY), column, "kind=" + kind);
    }
}
