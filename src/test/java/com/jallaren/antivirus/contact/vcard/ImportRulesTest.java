/*
 * Checks the rules that ContactStruct applies when VCardReader imports vCards into the contacts
 * provider. These cover how a card is matched against stored people of the same name, how phone
 * numbers are compared, how TYPE parameters become provider types and labels, that a cleared run
 * mark writes nothing, and how the display name and name column are built. setUp gives each test a
 * fresh ContactsProviderStub, a set run mark and a zero completed count. Cards are built by
 * importCard, and results are read back through the Screens query helpers.
 */
package com.jallaren.antivirus.contact.vcard;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Contacts;

import com.jallaren.antivirus.contact.Screens;
import com.jallaren.antivirus.stubs.ContactsProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

/**
 * The rules that the restore rests on, each through ContactStruct as VCardReader drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportRulesTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        ContactsProviderStub.register();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // These are static calls, so the mark and the count outlast a test; resetting both here
        // keeps a test that clears the mark from leaving later tests importing nothing.
        ContactStruct.setRunMark(true);
        ContactStruct.resetCompletedCount();
    }

    private void importCard(String... lines) throws Exception {
        // Each card gets the vCard 3.0 header and CRLF line ends, so callers pass only property
        // lines; importCard("N:;Eve;;;") yields the lines BEGIN, VERSION, N and END.
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        for (String line : lines) {
            card.append(line).append("\r\n");
        }
        VCardReader.importCards(new StringReader(card.append("END:VCARD\r\n").toString()),
                resolver, () -> { });
    }

    private Uri add(String name, String... numbers) {
        return Screens.addContact(resolver, name, numbers);
    }

    private List<Uri> people(String name) {
        return Screens.people(resolver, name);
    }

    private List<String> numbers(Uri person) {
        return Screens.numbers(resolver, person);
    }

    private List<String> methods(Uri person, int kind, String column) {
        return Screens.methods(resolver, person, kind, column);
    }

    @Test
    public void sameNamedCandidatesThatConflictArePassedOver() throws Exception {
        Uri eve1 = add("Eve", "650-555-0101");
        Screens.addEmail(resolver, eve1, "eve@example.org");
        Uri eve2 = add("Eve", "650-555-0101");

        // more phones than both; fewer e-mails than the first, which goes both ways
        importCard("N:;Eve;;;", "TEL:650-555-0101", "TEL:650-555-0102");

        // The first Eve is left as it was, while the second, which the card only adds to, takes
        // the new number. Because a match was found, no third Eve is made, and the one card counts
        // as one completed.
        assertEquals(Arrays.asList("650-555-0101"), numbers(eve1));
        assertEquals(Arrays.asList("650-555-0101", "650-555-0102"), numbers(eve2));
        assertEquals(2, people("Eve").size());
        assertEquals(1, ContactStruct.getCompletedCount());
    }

    @Test
    public void fewerEntriesLeaveTheStoredContactAndMixedCountsInsertANewOne() throws Exception {
        Uri fay = add("Fay", "650-555-0201", "650-555-0202");

        // A card holding only a subset of Fay's stored phones matches her without writing
        // anything: she keeps both numbers and no second Fay appears, yet the card still counts as
        // completed.
        importCard("N:;Fay;;;", "TEL:650-555-0201");
        assertEquals(Arrays.asList(fay), people("Fay"));
        assertEquals(2, numbers(fay).size());
        assertEquals(1, ContactStruct.getCompletedCount());

        // Here the card has fewer phones (1 against 2) but more e-mails (1 against 0), so it is
        // not merged: a new Fay is inserted and the stored one gets no e-mail.
        importCard("N:;Fay;;;", "TEL:650-555-0201", "EMAIL:fay@example.org");
        assertEquals(2, people("Fay").size());
        assertEquals(0, methods(fay, Contacts.KIND_EMAIL, "data").size());
    }

    @Test
    public void phonesAreComparedByTheirLastEightCharacters() throws Exception {
        Uri gus = add("Gus", "650-555-0301");

        // As written, the stored number ends in 555-0301 and the card's in 555 0301, so for this
        // test to pass the comparison must look past separators and the +1 prefix; only 0302 is
        // then added.
        importCard("N:;Gus;;;", "TEL:+1 650 555 0301", "TEL:(650) 555-0302");

        assertEquals(Arrays.asList("650-555-0301", "650-555-0302"), numbers(gus));
    }

    @Test
    public void typesAndPrefBecomeProviderTypesAndLabels() throws Exception {
        importCard("N:;Hal;;;", "TEL;TYPE=WORK,PREF:650-555-0401", "TEL;TYPE=HOME;TYPE=FAX:650-555-0402",
                "TEL;TYPE=X-Boat:650-555-0403", "EMAIL;TYPE=PREF:hal@example.org",
                "EMAIL;TYPE=X-Club:hal@club.example", "ADR;TYPE=WORK:;;1 Main St;Springfield;;;",
                "X-GOOGLE-TALK;TYPE=PREF:hal@talk.example");
        Uri hal = people("Hal").get(0);
        Uri phones = Uri.withAppendedPath(hal, Contacts.People.Phones.CONTENT_DIRECTORY);

        // The expected values are the legacy Contacts.Phones types. WORK,PREF gives TYPE_WORK (3),
        // and HOME with FAX gives TYPE_FAX_HOME (5). An X- type gives TYPE_CUSTOM (0), with the
        // rest of its name, Boat, as the label. PREF never changes the type.
        assertEquals(Arrays.asList("3", "5", "0"),
                Screens.column(resolver, phones, "type", null));
        assertEquals(Arrays.asList(null, null, "Boat"),
                Screens.column(resolver, phones, "label", null));
        // For e-mail, a type that is only PREF gives TYPE_OTHER (3), and X-Club gives TYPE_CUSTOM
        // (0) with the label Club.
        assertEquals(Arrays.asList("3", "0"), methods(hal, Contacts.KIND_EMAIL, "type"));
        assertEquals(Arrays.asList(null, "Club"), methods(hal, Contacts.KIND_EMAIL, "label"));
        // Only the address's non-empty parts are kept, street then city, joined by one space. WORK
        // gives the ContactMethods TYPE_WORK (2).
        assertEquals(Arrays.asList("1 Main St Springfield"),
                methods(hal, Contacts.KIND_POSTAL, "data"));
        assertEquals(Arrays.asList("2"), methods(hal, Contacts.KIND_POSTAL, "type"));
        // X-GOOGLE-TALK is stored as an IM row whose aux_data is the framework's
        // predefined-protocol form pre:5, where 5 is PROTOCOL_GOOGLE_TALK.
        assertEquals(Arrays.asList("pre:5"), methods(hal, Contacts.KIND_IM, "aux_data"));
    }

    @Test
    public void aCancelledRunWritesNothing() throws Exception {
        Uri ida = add("Ida", "650-555-0501");

        // With the run mark cleared, neither card may write: Ida keeps her one number, Jo is never
        // inserted, and nothing counts as completed.
        ContactStruct.setRunMark(false);
        importCard("N:;Ida;;;", "TEL:650-555-0502");
        importCard("N:;Jo;;;", "TEL:650-555-0503");

        assertEquals(1, numbers(ida).size());
        assertEquals(0, people("Jo").size());
        assertEquals(0, ContactStruct.getCompletedCount());
    }

    @Test
    public void displayNameFollowsTheNameOrder() {
        // Judged by the expected strings, the constructor's int chooses the name order. With none,
        // or with 8 and Latin names, the order is prefix, given, middle, family, suffix. With 4 it
        // is middle, given, family. With 8 and CJK names it is family, middle, given.
        assertEquals("Dr. John Q Smith Jr.", displayName(new ContactStruct(), "Smith", "John"));
        assertEquals("Dr. Q John Smith Jr.", displayName(new ContactStruct(4), "Smith", "John"));
        assertEquals("Dr. John Q Smith Jr.", displayName(new ContactStruct(8), "Smith", "John"));
        assertEquals("Dr. 山田 Q 太郎 Jr.", displayName(new ContactStruct(8), "山田", "太郎"));
    }

    private static String displayName(ContactStruct contact, String family, String given) {
        // The N property is built by hand, bypassing VCardReader; its values follow the vCard N
        // order of family, given, additional (middle), prefix, suffix.
        VCardProperty name = new VCardProperty();
        name.name = "N";
        name.values = Arrays.asList(family, given, "Q", "Dr.", "Jr.");
        contact.parseProperty(name);
        contact.finishParsing();
        return contact.getDisplayName();
    }

    @Test
    public void theNameColumnIsTheFirstOfGivenFamilyAndMiddleName() throws Exception {
        importCard("N:Smith;John;;;");
        importCard("N:Jones;;Lee;;");
        // John Smith is found under his given name. Jones, whose given name is empty, is found
        // under his family name rather than his middle name, Lee.
        assertEquals(1, people("John").size());
        assertEquals(1, people("Jones").size());
    }
}
