/*
 * Writes a two-card vCard file into the card folder, restores it through the restore chooser, and
 * checks that a card whose name matches an existing person is merged into that person while a new
 * name becomes a new person. Running the same restore a second time must add no people and no
 * rows.
 */
package com.jallaren.antivirus.contact;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Contacts;

import com.mymobileprotection15.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Restore from the card, chosen on the restore chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class CardRestoreTest {
    /**
     * Two cards in different vCard versions: the first has the name and mobile number of a person
     * already present and adds a work number and an email; the second is new and has a note with
     * an escaped comma, which the restore must unescape.
     */
    private static final String CARDS = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:;Ann;;;\r\n"
            + "TEL;CELL:650-555-0100\r\nTEL;WORK;VOICE:650-555-0199\r\n"
            + "EMAIL;INTERNET:ann@example.org\r\nEND:VCARD\r\n"
            + "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Diaz;Carl;;;\r\nTEL;TYPE=HOME:650-555-0177\r\n"
            + "NOTE:met at the fair\\, 2019\r\nEND:VCARD\r\n";

    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        resolver = Screens.setUp();
    }

    /**
     * Goes through the chooser to the restore screen and waits for the done text with the count 2,
     * the number of cards in the file; answers that text.
     */
    private String restoreFromCard() throws Exception {
        Activity chooser = Screens.start(ContactRestoreGuide.class);
        Screens.click(chooser, R.id.contact_restore_guide_listview,
                R.string.text_restore_from_card);
        final Activity doing = Screens.next(chooser);
        final String done = doing.getString(R.string.text_restore_done, 2);
        Screens.waitFor(() -> Screens.text(doing, R.id.contact_doing_text).equals(done));
        return Screens.text(doing, R.id.contact_doing_text);
    }

    @Test
    public void restoreInsertsNewCardsAndMergesTheSameName() throws Exception {
        // This person exists before the restore, with the same mobile number as the first card.
        Uri ann = Screens.addContact(resolver, "Ann", "650-555-0100");
        Screens.addContact(resolver, "Bob", "650-555-0111");
        new File(ContactHelper.CARD_FOLDER).mkdirs();
        FileOutputStream out = new FileOutputStream(ContactHelper.CARD_FOLDER + "/contacts_x.vcf");
        out.write(CARDS.getBytes(StandardCharsets.UTF_8));
        out.close();

        restoreFromCard();

        // The existing person keeps its uri and no second person of that name appears; the shared
        // number is kept once and the card's work number is added after it.
        assertEquals(Arrays.asList(ann), Screens.people(resolver, "Ann"));
        assertEquals(Arrays.asList("650-555-0100", "650-555-0199"),
                Screens.numbers(resolver, ann));
        assertEquals(Arrays.asList("ann@example.org"),
                Screens.methods(resolver, ann, Contacts.KIND_EMAIL, "data"));
        Uri carl = Screens.people(resolver, "Carl").get(0);
        assertEquals(Arrays.asList("650-555-0177"), Screens.numbers(resolver, carl));
        assertEquals(Arrays.asList("met at the fair, 2019"),
                Screens.column(resolver, carl, "notes", null));

        // A second restore of the same file: still three people in all, and no phone or email row
        // is repeated.
        restoreFromCard();

        assertEquals(3, Screens.column(resolver, Contacts.People.CONTENT_URI, "_id", null).size());
        assertEquals(2, Screens.numbers(resolver, ann).size());
        assertEquals(1, Screens.methods(resolver, ann, Contacts.KIND_EMAIL, "data").size());
        assertEquals(1, Screens.numbers(resolver, carl).size());
    }
}
