/*
 * Drives the contact guide through the card backup option, then checks the vCard file it writes,
 * the figures the guide shows afterwards, and a full round trip through the card restore. Before
 * each test, Screens.setUp registers the contacts provider, clears the card folder and resets the
 * static flags, so backups from one test are not seen by the next. The round trip records one
 * person's rows with describe before the backup, deletes every person, restores, and compares the
 * recorded rows with the restored ones.
 */
package com.jallaren.antivirus.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import com.mymobileprotection15.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Backup to the card from the guide, and the card restore reading it back.
 */
@RunWith(RobolectricTestRunner.class)
public class CardBackupTest {
    /**
     * Photo bytes set on one person before the backup; the restore test compares the restored blob
     * with them byte for byte.
     */
    private static final byte[] PHOTO = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff };

    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        resolver = Screens.setUp();
    }

    @Test
    public void backupWritesEveryContactToTheCard() throws Exception {
        // Three people, one with no phone number, so the count of three includes a person the card
        // holds by name alone.
        Screens.addContact(resolver, "Ann", "650-555-0100");
        Screens.addContact(resolver, "Bob", "650-555-0111");
        Screens.addContact(resolver, "Cy");
        ActivityController<ContactGuide> guide = Robolectric.buildActivity(ContactGuide.class)
                .setup();

        // backUp goes from the guide to the chooser to the backup screen, waits for the result
        // text, then pauses and resumes the guide so that the figures checked below are current.
        String shown = Screens.backUp(guide, R.string.text_bckup_to_card);

        // The backup records its file path under bpfile_card in the contact preferences; the empty
        // default would fail the next check.
        String file = guide.get().getSharedPreferences("contact", Context.MODE_PRIVATE)
                .getString("bpfile_card", "");
        assertTrue(file.startsWith(ContactHelper.CARD_FOLDER + "/"));
        assertEquals("3 contacts were written to " + file, shown);
        String cards = new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
        // Splitting on the begin marker gives one more piece than there are cards, because any
        // text before the first marker is its own piece: three cards give four pieces.
        assertEquals(3, cards.split("BEGIN:VCARD").length - 1);
        assertEquals("3", Screens.text(guide.get(), R.id.contact_guide_contact_storage_card));
        // The last backup time shows the run's own date in year-month-day form, so it is compared
        // with today formatted the same way.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
                Screens.text(guide.get(), R.id.contact_guide_last_backup_time));
    }

    @Test
    public void theCardRestoreBringsTheBackupBackUnchanged() throws Exception {
        // One person carries every kind of row the card must keep: a phone with a custom label and
        // a phone of another type, contact methods of several kinds with labels, aux_data and a
        // two-line address containing a semicolon, an organization, notes and a photo.
        Uri ann = Screens.addContact(resolver, "Ann Lee", "650-555-0100");
        add(ann, "phones", "type", 0, "label", "Boat", "number", "650-555-0101");
        add(ann, "phones", "type", 4, "number", "650-555-0102");
        add(ann, "contact_methods", "kind", 1, "type", 2, "data", "ann@work.example");
        add(ann, "contact_methods", "kind", 1, "type", 0, "label", "Club", "data", "ann@club.example");
        add(ann, "contact_methods", "kind", 2, "type", 1, "data", "1 Main St; Flat 2\nSpringfield");
        add(ann, "contact_methods", "kind", 3, "type", 3, "data", "ann@talk.example",
                "aux_data", "pre:5");
        add(ann, "organizations", "type", 1, "company", "Acme", "title", "Boss");
        // Notes are a column of the person row itself, so they are set by an update on the
        // person's uri rather than by an insert.
        ContentValues values = new ContentValues();
        values.put("notes", "likes tea, not coffee");
        resolver.update(ann, values, null, null);
        Contacts.People.setPhotoData(resolver, ann, PHOTO);
        Screens.addContact(resolver, "Bob", "650-555-0111");
        Screens.addContact(resolver, "Cy");
        // Taken before the backup and compared after the restore with the rows of the newly made
        // person of the same name.
        List<List<String>> before = describe("Ann Lee");

        Screens.backUp(Robolectric.buildActivity(ContactGuide.class).setup(),
                R.string.text_bckup_to_card);
        // Deletes every person, so whatever exists after the restore comes from the card file.
        resolver.delete(Contacts.People.CONTENT_URI, null, null);
        Activity chooser = Screens.start(ContactRestoreGuide.class);
        Screens.click(chooser, R.id.contact_restore_guide_listview,
                R.string.text_restore_from_card);
        final Activity doing = Screens.next(chooser);
        // The done text carries the count 3, the number of people written to the card.
        Screens.waitFor(() -> Screens.text(doing, R.id.contact_doing_text)
                .equals(doing.getString(R.string.text_restore_done, 3)));

        // Equal lists mean every row matches and that each table's rows come back in the same _id
        // order.
        assertEquals(before, describe("Ann Lee"));
        assertEquals(Arrays.asList("650-555-0111"),
                Screens.numbers(resolver, Screens.people(resolver, "Bob").get(0)));
        assertEquals(1, Screens.people(resolver, "Cy").size());
        // The photo is read back from the photo path under the restored person, in its data
        // column.
        Cursor photo = resolver.query(Uri.withAppendedPath(Screens.people(resolver, "Ann Lee")
                .get(0), "photo"), new String[] { "data" }, null, null, null);
        photo.moveToFirst();
        assertArrayEquals(PHOTO, photo.getBlob(0));
        photo.close();
    }

    /**
     * Inserts one row into the named table under the person from name/value pairs, every value
     * stored as its String.valueOf: ("type", 0, "number", "x") gives type "0" and number "x". An
     * odd-length list throws ArrayIndexOutOfBoundsException on the last name.
     */
    private void add(Uri person, String table, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        resolver.insert(Uri.withAppendedPath(person, table), values);
    }

    /** A person's rows, without ids, in a comparable form. */
    private List<List<String>> describe(String name) {
        // Uses the first person with this name. Each table becomes one string per row by SQL
        // concatenation with slashes, with ifnull turning a null label or aux_data into an empty
        // one, and ids, which change on restore, are left out.
        Uri person = Screens.people(resolver, name).get(0);
        return Arrays.asList(
                Screens.column(resolver, person, "notes", null),
                Screens.column(resolver, Uri.withAppendedPath(person, "phones"),
                        "type || '/' || ifnull(label, '') || '/' || number", null),
                Screens.column(resolver, Uri.withAppendedPath(person, "contact_methods"),
                        "kind || '/' || type || '/' || ifnull(label, '') || '/' || data"
                                + " || '/' || ifnull(aux_data, '')", null),
                Screens.column(resolver, Uri.withAppendedPath(person, "organizations"),
                        "type || '/' || company || '/' || title", null));
    }
}
