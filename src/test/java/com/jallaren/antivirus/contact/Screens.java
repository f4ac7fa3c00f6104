package com.jallaren.antivirus.contact;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Contacts;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antivirus.net.sync.SyncManager;
import com.jallaren.antivirus.stubs.ContactsProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: a fresh contacts stand-in and app state, starting screens as the
 * app starts them, and waiting for their background work.
 */
final class Screens {
    private Screens() {
    }

    static ContentResolver setUp() throws Exception {
        ContactsProviderStub.register();
        ContactHelper.loggedInUser = null;
        ContactAccountLogin.activeInstance = null;
        CardBackupDoing.shouldStart = false;
        CardRestoreDoing.shouldStart = false;
        NetworkBackupDoing.shouldStart = false;
        NetworkRestoreDoing.shouldStart = false;
        Field instance = SyncManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        File[] backups = new File(ContactHelper.CARD_FOLDER).listFiles();
        for (int i = 0; backups != null && i < backups.length; i++) {
            backups[i].delete();
        }
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Starts the screen that the given one asked for last. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The simple name of the screen that the given one asked for last, taken off its list. */
    static String nextScreen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    static void click(Activity screen, int listId, int titleId) {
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

    static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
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
    static Uri addContact(ContentResolver resolver, String name, String... numbers) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        Uri person = Contacts.People.createPersonInMyContactsGroup(resolver, values);
        for (String number : numbers) {
            values.clear();
            values.put("type", Contacts.PhonesColumns.TYPE_MOBILE);
            values.put("number", number);
            resolver.insert(Uri.withAppendedPath(person, Contacts.People.Phones.CONTENT_DIRECTORY),
                    values);
        }
        return person;
    }

    static long count(ContentResolver resolver, Uri uri) {
        android.database.Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    static Uri person(long id) {
        return ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id);
    }
}
