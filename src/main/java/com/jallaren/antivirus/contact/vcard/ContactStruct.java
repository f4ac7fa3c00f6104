/*
 * Collects the properties of one parsed vCard contact and writes them to the legacy Contacts
 * provider, either as a new person or as additions to a stored person that appears to be the same
 * one. Callers feed properties through parseProperty, call finishParsing to settle the display
 * name and primary flags, and then call pushIntoContentResolver. That method runs
 * findExistingContact and then either insertIntoContentResolver or an update that adds only the
 * entries the stored person lacks. Matching uses static state shared by every instance:
 * matchStates, conflictKeys, the ContactCache maps and the runMark cancel flag, so each push
 * clears and refills them before it compares anything. completedCount counts every contact that
 * reaches the insert step or the update decision.
 */
package com.jallaren.antivirus.contact.vcard;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.jallaren.antivirus.common.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One contact parsed from a vCard, able to insert itself into the contacts provider
 * or to merge into an existing contact with the same name.
 */
public class ContactStruct {
    /**
     * Name parts start as empty strings, not null. setName, setPhoneticName and the X-PHONETIC
     * properties overwrite them, and a part the vCard never supplies keeps this empty value, which
     * buildDisplayName and findExistingContact then skip.
     */
    private String familyName = "";
    private String givenName = "";
    private String middleName = "";
    private String prefix = "";
    private String suffix = "";
    private String fullName = "";
    private String phoneticLastName = "";
    private String phoneticFirstName = "";
    private String phoneticMiddleName = "";

    /**
     * Raw SORT-STRING value, trimmed once in finishParsing.
     */
    private String sortString = "";
    /**
     * Each list stays null until its first entry is added by the matching add method, so every
     * reader checks for null before iterating. phones holds PhoneEntry objects, emails, postals
     * and ims hold ContactMethod objects, organizations holds OrganizationEntry objects, photos
     * holds PhotoEntry objects and nicknames holds plain strings.
     */
    private List phones;
    private List emails;
    private List postals;
    private List organizations;
    private List ims;
    private List photos;
    private List nicknames;

    /**
     * Filled by buildDisplayName; getDisplayName rebuilds it whenever it is null or empty.
     */
    private String displayName;

    /** Set to true when "PREF" is available. */
    private boolean prefPhoneSeen;

    /** Set to true when "PREF" is available. */
    private boolean prefAddressSeen;

    /** Set to true when "PREF" is available. */
    private boolean prefEmailSeen;

    /** Set to true when "PREF" is available. */
    private boolean prefOrgSeen;

    /**
     * URL values are appended in vCard order; BDAY keeps the raw text, and a later BDAY replaces
     * an earlier one.
     */
    private List urls;
    private String birthday;

    /**
     * Plain note strings, one per NOTE property, in vCard order.
     */
    private List notes;

    /**
     * Set once at construction and passed to ContactConfig.getNameOrder and
     * ContactUtils.formatDisplayName, so it decides the order of name parts in the display name
     * for the object's whole lifetime.
     */
    private final int formatFlags;

    /**
     * Maps exact vCard property names to provider IM protocol codes. parseProperty consults it
     * only after all fixed property names fail to match, and the lookup is case-sensitive.
     */
    private static final Map imProtocols = new HashMap();

    /**
     * Shared by all instances: maps a stored candidate's key to state 1 (this contact has fewer
     * entries of a kind), 2 (this contact has more) or 3 (equal). It is cleared at the start of
     * each findExistingContact, and pushIntoContentResolver reads it afterwards to decide whether
     * to update.
     */
    private static final Map matchStates = new HashMap();

    /**
     * Keys of stored candidates that conflict in the current comparison phase. removeConflicts
     * drops them from the caches, and the list is cleared before each phase and at the start of
     * each push.
     */
    private static final List conflictKeys = new ArrayList();

    /**
     * Count of contacts that reached the insert step or the update decision since the last
     * resetCompletedCount; a cancelled push does not raise it.
     */
    private static int completedCount = 0;

    /**
     * Set to this contact's display name at the start of each push and emptied by
     * resetLastDisplayName.
     */
    private static String lastDisplayName = "";
    /**
     * Cancel flag shared by all instances. When false, the candidate loops in findExistingContact
     * stop before their next candidate, later phases are skipped, and pushIntoContentResolver
     * writes nothing.
     */
    private static boolean runMark = true;

    // vCard IM property name -> provider IM protocol code
    static
    {
        imProtocols.put("X-AIM", Integer.valueOf(Contacts.ContactMethods.PROTOCOL_AIM));
        imProtocols.put("X-MSN", Integer.valueOf(Contacts.ContactMethods.PROTOCOL_MSN));
        imProtocols.put("X-YAHOO", Integer.valueOf(Contacts.ContactMethods.PROTOCOL_YAHOO));
        imProtocols.put("X-SKYPE-USERNAME", Integer.valueOf(Contacts.ContactMethods.PROTOCOL_SKYPE));
        imProtocols.put("X-QQ", Integer.valueOf(Contacts.ContactMethods.PROTOCOL_QQ));
        imProtocols.put("X-GOOGLE-TALK", Integer.valueOf(Contacts.ContactMethods.PROTOCOL_GOOGLE_TALK));
        imProtocols.put("X-ICQ", Integer.valueOf(Contacts.ContactMethods.PROTOCOL_ICQ));
        imProtocols.put("X-JABBER", Integer.valueOf(Contacts.ContactMethods.PROTOCOL_JABBER));

        // A second spelling with a space instead of the hyphen maps to the same Google Talk
        // protocol, so both property names are stored as the same IM protocol.
        imProtocols.put("X-GOOGLE TALK", Integer.valueOf(Contacts.ContactMethods.PROTOCOL_GOOGLE_TALK));
    }

    public ContactStruct() {
        // The no-argument form passes a fixed flag value on to the main constructor.
        this(-805306368);
    }

    public ContactStruct(int flags) {
        this.formatFlags = flags;
    }

    /**
     * Records how the number of entries of this contact compares with a stored contact:
     * 1 = fewer, 2 = more, 3 = equal. A key whose earlier state was 1 or 2 and now
     * changes to the other is marked as a conflict.
     */
    private void setMatchState(int localCount, int storedCount, String key) {
        // For example, 2 local phones against 3 stored gives state 1 (this has fewer), and 3
        // against 2 gives state 2 (this has more).
        int oldState = 0;
        // A key not yet in matchStates reads as state 0, the same as a candidate that has never
        // been compared.
        if (matchStates.size() > 0) {
            Integer value = (Integer) matchStates.get(key);
            if (value != null) {
                oldState = value.intValue();
            }
        }

        int state = 3;

        if (localCount > storedCount) {
            state = 2;
        } else if (localCount < storedCount) {
            state = 1;
        }

        // When the earlier state is 0 or 3, the new state simply replaces it. For example, phones
        // gave 3 (equal) and postal addresses now give 1, so the key becomes 1.
        if (oldState != 1 && oldState != 2) {
            matchStates.put(key, Integer.valueOf(state));
            return;
        }

        // An earlier 1 or 2 is kept as it is: a repeat of the same state changes nothing, a later
        // 3 is ignored, and only a flip between 1 and 2 adds the key to conflictKeys. For example,
        // phones give 1 and emails then give 2, so the candidate is flagged.
        if (oldState != state) {
            if (state == 1 || state == 2) {
                conflictKeys.add(key);
            }
        }
    }

    /**
     * Same rule as setMatchState, but with the state given directly. Callers pass 1 when only the
     * stored contact has entries of a kind and 2 when only this contact has them.
     */
    private void setMatchFlag(int flag, String key) {
        int oldFlag = 0;
        if (matchStates.size() > 0) {
            Integer value = (Integer) matchStates.get(key);
            if (value != null) {
                oldFlag = value.intValue();
            }
        }
        if (oldFlag != 1 && oldFlag != 2) {
            matchStates.put(key, Integer.valueOf(flag));
            return;
        }
        if (oldFlag != flag) {
            if (flag == 1 || flag == 2) {
                conflictKeys.add(key);
            }
        }
    }

    /**
     * Keeps only digits and a '+' in the first position of the trimmed input before formatting.
     * For example, " +1 (650) 555-1234" becomes "+16505551234" and is then laid out by
     * PhoneNumberUtils.formatNumber. Spaces, dashes, letters and a '+' anywhere else are dropped,
     * and an input with no digits gives an empty number.
     */
    private void addPhone(int type, String data, String label, boolean isPrimary) {
        if (phones == null) {
            phones = new ArrayList();
        }
        StringBuilder tmpBuilder = new StringBuilder();
        String phoneNumber = data.trim();
        int length = phoneNumber.length();
        for (int i = 0; i < length; i++) {
            char ch = phoneNumber.charAt(i);
            if (('0' <= ch && ch <= '9') || (i == 0 && ch == '+')) {
                tmpBuilder.append(ch);
            }
        }

        // The stored number is the formatted form. findExistingContact and the update path key
        // phones by the last eight characters of this formatted string, not of the raw vCard text.
        PhoneEntry entry = new PhoneEntry(type,
                PhoneNumberUtils.formatNumber(tmpBuilder.toString()), label, isPrimary);
        phones.add(entry);
    }

    /*
     * For kind Email.
     */
    private void addEmail(int type, String data, String label, boolean isPrimary) {
        if (emails == null) {
            emails = new ArrayList();
        }
        // Email entries carry an empty auxiliary value in the last position, where IM entries
        // carry their protocol code.
        emails.add(new ContactMethod(-1, type, label, data, isPrimary, ""));
    }

    /*
     * For kind PostalAddress.
     */
    private void addPostal(int type, List values, String label, boolean isPrimary) {
        if (postals == null) {
            postals = new ArrayList();
        }
        postals.add(new ContactMethod(type, values, label, isPrimary));
    }

    /*
     * For kind IM.
     */
    private void addIm(int type, String label, String data, boolean isPrimary, int protocol) {
        if (ims == null) {
            ims = new ArrayList();
        }
        // The protocol is kept as a decimal string; both insert paths parse it back with
        // Integer.valueOf and encode it with encodePredefinedImProtocol before writing aux_data.
        ims.add(new ContactMethod(-1, type, label, data, isPrimary,
                String.valueOf(protocol)));
    }

    private void addOrganization(int type, String company, String title, boolean isPrimary) {
        if (organizations == null) {
            organizations = new ArrayList();
        }
        organizations.add(new OrganizationEntry(type, company, title, isPrimary));
    }

    /**
     * TITLE and ROLE attach to the most recently added organization. If none exists yet, an
     * organization of type 3 with an empty company is created first so the title has an entry to
     * sit on. A later TITLE or ROLE overwrites the earlier title on the same entry, so TITLE
     * followed by ROLE keeps only the ROLE text.
     */
    private void setOrganizationTitle(String title) {
        if (organizations == null) {
            organizations = new ArrayList();
        }
        int size = organizations.size();
        if (size == 0) {
            addOrganization(3, "", null, false);
            size = 1;
        }
        OrganizationEntry entry = (OrganizationEntry) organizations.get(size - 1);
        entry.title = title;
    }

    private void addPhoto(String type, byte[] data) {
        if (photos == null) {
            photos = new ArrayList(1);
        }
        // The image type is the first TYPE parameter of the property and may be null.
        PhotoEntry entry = new PhotoEntry(0, type, data);
        photos.add(entry);
    }

    private void addNickname(String nickname) {
        if (nicknames == null) {
            nicknames = new ArrayList();
        }
        nicknames.add(nickname);
    }

    private void addNote(String note) {
        if (notes == null) {
            notes = new ArrayList(1);
        }
        notes.add(note);
    }

    /**
     * N components map in order to family, given, middle, prefix and suffix. The switch falls
     * through from the highest index present downward, so every component up to the count is set.
     * For example, ["Doe","John"] sets family Doe and given John and leaves middle, prefix and
     * suffix as they were; components past the fifth are ignored.
     */
    private void setName(List values) {
        if (values == null) {
            return;
        }
        int size = values.size();
        if (size < 1) {
            return;
        }
        if (5 < size) {
            size = 5;
        }
        switch (size) {
            case 5:
                suffix = (String) values.get(4);
            case 4:
                prefix = (String) values.get(3);
            case 3:
                middleName = (String) values.get(2);
            case 2:
                givenName = (String) values.get(1);
            case 1:
                familyName = (String) values.get(0);
        }
    }

    /**
     * Same fall-through pattern as setName, taking the phonetic last, first and middle parts in
     * that order from a SOUND value.
     */
    private void setPhoneticName(List values) {
        if (values == null) {
            return;
        }
        int size = values.size();
        if (size < 1) {
            return;
        }
        if (3 < size) {
            // Inputs after the third part are ignored.
            size = 3;
        }
        switch (size) {
            case 3:
                phoneticMiddleName = (String) values.get(2);
            case 2:
                phoneticFirstName = (String) values.get(1);
            case 1:
                phoneticLastName = (String) values.get(0);
        }
    }

    /**
     * Joins components with ';' and no trailing separator, so ["a","b","c"] gives "a;b;c", a
     * single value is returned unchanged and an empty list gives "". parseProperty trims the
     * result to build propValue.
     */
    private String joinValues(List values) {
        int size = values.size();
        if (size > 1) {
            StringBuilder tmpBuilder = new StringBuilder();
            Iterator iter = values.iterator();
            int index = 0;
            while (iter.hasNext()) {
                tmpBuilder.append((String) iter.next());
                if (index < size - 1) {
                    tmpBuilder.append(";");
                }
                index++;
            }
            return tmpBuilder.toString();
        } else if (size == 1) {
            return (String) values.get(0);
        } else {
            return "";
        }
    }

    /**
     * Static, so it affects every instance at once. It is read before each comparison phase,
     * before each candidate inside a phase and once more before pushIntoContentResolver writes,
     * never in the middle of a provider call.
     */
    public static void setRunMark(boolean mark) {
        runMark = mark;
        LogUtil.debug("jallaren", "setRunMark : " + runMark);
    }

    public static void resetLastDisplayName() {
        lastDisplayName = "";
    }

    /**
     * Lets a new batch count from zero; only this method lowers the counter.
     */
    public static void resetCompletedCount() {
        completedCount = 0;
    }

    public static int getCompletedCount() {
        return completedCount;
    }

    /**
     * Handles a stored candidate that has entries of a kind this contact lacks. If the key already
     * holds 2 (this contact had more of an earlier kind), it becomes a conflict; if it holds 1,
     * nothing changes. Otherwise the key is set to 1 through setMatchFlag, so a key with no state
     * or with 3 becomes 1.
     */
    private void markNewMatch(String name) {
        Integer state = (Integer) matchStates.get(name);
        if (state != null && state.intValue() != 0 && state.intValue() != 3) {
            if (state.intValue() == 2) {
                conflictKeys.add(name);
            }
        } else {
            setMatchFlag(1, name);
        }
    }

    /**
     * Picks the first source that has data: structured name parts, then fullName, then phonetic
     * parts, then the data of the first email, phone or postal entry. displayName is not cleared
     * first, so when no source has data it keeps any earlier value, and a null result becomes "".
     */
    private void buildDisplayName() {
        if (!TextUtils.isEmpty(familyName) || !TextUtils.isEmpty(givenName)) {
            StringBuilder builder = new StringBuilder();
            final List<String> nameList;
            // Order 4 puts middle before given. Order 8 puts the given name first only when both
            // family and given names are ASCII and the family name first otherwise. Any other
            // order gives prefix, given, middle, family, suffix.
            switch (ContactConfig.getNameOrder(formatFlags)) {
                case 4:
                    nameList = Arrays.asList(prefix, middleName, givenName, familyName, suffix);
                    break;
                case 8:
                    if (ContactUtils.isAsciiString(familyName) && ContactUtils.isAsciiString(givenName)) {
                        nameList = Arrays.asList(prefix, givenName, middleName, familyName, suffix);
                    } else {
                        nameList = Arrays.asList(prefix, familyName, middleName, givenName, suffix);
                    }
                    break;
                default:
                    nameList = Arrays.asList(prefix, givenName, middleName, familyName, suffix);
                    break;
            }
            // Empty parts are skipped and a single space is placed only between present parts. For
            // example, prefix "Dr", given "John" and family "Doe" with empty middle and suffix
            // give "Dr John Doe" in the default order.
            boolean first = true;
            for (String namePart : nameList) {
                if (!TextUtils.isEmpty(namePart)) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append(' ');
                    }
                    builder.append(namePart);
                }
            }
            displayName = builder.toString();
        } else if (!TextUtils.isEmpty(fullName)) {
            displayName = fullName;
        } else if (!TextUtils.isEmpty(phoneticLastName) || !TextUtils.isEmpty(phoneticFirstName)) {
            // Reached only when family, given and full names are all empty; a phonetic middle name
            // alone does not select this branch.
            displayName = ContactUtils.formatDisplayName(formatFlags, phoneticLastName,
                    phoneticMiddleName, phoneticFirstName);
        } else {
            if (emails != null && emails.size() > 0) {
                displayName = ((ContactMethod) emails.get(0)).data;
            } else if (phones != null && phones.size() > 0) {
                displayName = ((PhoneEntry) phones.get(0)).number;
            } else if (postals != null && postals.size() > 0) {
                displayName = ((ContactMethod) postals.get(0)).data;
            }
        }
        if (displayName == null) {
            displayName = "";
        }
    }

    /**
     * Looks up stored contacts with the same name and narrows them down by comparing
     * phones, postal addresses, e-mails, IMs, organizations and notes.
     */
    private ContactRecord findExistingContact(ContentResolver resolver) {
        long ttime = System.currentTimeMillis();

        ContactDataReader reader = new ContactDataReader(resolver);
        // Cleared here so that states left from the previous contact cannot decide this one;
        // conflictKeys is cleared before each phase below.
        matchStates.clear();
        long time = System.currentTimeMillis();
        ContactRecord dupContact = null;
        boolean isEmpty;
        String searchKey = "";
        // When every name part, phonetic ones included, is empty, no lookup runs and the method
        // returns null, which makes the caller insert a new person.
        isEmpty = TextUtils.isEmpty(givenName) && TextUtils.isEmpty(familyName)
                && TextUtils.isEmpty(middleName) && TextUtils.isEmpty(prefix)
                && TextUtils.isEmpty(suffix) && TextUtils.isEmpty(phoneticFirstName)
                && TextUtils.isEmpty(phoneticLastName) && TextUtils.isEmpty(phoneticMiddleName);
        String name = "";
        // The search uses a single name part: the given name first, then family, then middle, and
        // only as a last resort the display name, which then comes from prefix, suffix, phonetic
        // parts or contact data.
        if (!isEmpty) {
            if (!TextUtils.isEmpty(givenName)) {
                name = givenName;
            } else if (!TextUtils.isEmpty(familyName)) {
                name = familyName;
            } else if (!TextUtils.isEmpty(middleName)) {
                name = middleName;
            } else {
                name = getDisplayName();
            }

            // Single quotes are doubled because the name is embedded in an SQL string literal, so
            // O'Brien becomes name='O''Brien'.
            if (name.indexOf("'") >= 0) {
                name = name.replace("'", "''");
            }
            searchKey = "name" + '=' + '\'' + name + '\'';

            // Fills ContactCache.contactsByName with the candidates for this selection. The keys
            // of that map identify a candidate in every later phase, in matchStates and in
            // removeConflicts.
            int displayNameCount = reader.loadDisplayNames(ContactCache.contactsByName, searchKey,
                    null);
            // No candidate found is treated like an empty name, so the comparison phases are
            // skipped and the method returns null.
            if (displayNameCount <= 0) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
        }

        long now = System.currentTimeMillis();
        LogUtil.debug("contactstruct_getsame", "NAME : " + "Count("
                + ContactCache.contactsByName.size() + ") : " + "TTime(" + (now - ttime)
                + " ms) : " + "Time(" + (now - time) + " ms) " + "**************************");

        LogUtil.debug("contactstruct_getsame", "Name : " + "SELECTION=" + searchKey);
        // Each phase below compares one kind of data against every remaining candidate, then
        // removeConflicts drops the candidates that were flagged, so later phases see fewer
        // candidates. The order is phones, postal addresses, emails, IMs, organizations and notes,
        // and matchStates carries each candidate's state from phase to phase.
        if (!isEmpty) {
            conflictKeys.clear();
            time = System.currentTimeMillis();
            if (runMark) {
                if (ContactCache.contactsByName.size() > 0) {
                    Map loopDatas = new HashMap();
                    // Local phones are keyed by the last eight characters of the formatted number;
                    // for example, "0123456789" is keyed as "23456789". Two phones with the same
                    // ending collapse to one entry, the later one winning.
                    if (this.phones != null) {
                        Iterator iter = this.phones.iterator();
                        while (iter.hasNext()) {
                            PhoneEntry entry = (PhoneEntry) iter.next();
                            String number = entry.number;
                            int size = number.length();
                            loopDatas.put(size > 8 ? number.substring(size - 8) : number, entry);
                        }
                    }

                    // Created once before the candidate loop and handed to loadPhoneNumbers for
                    // each candidate; its size is taken as the stored phone count in
                    // setMatchState.
                    Map inputDatas = new HashMap();

                    Iterator phoneIter2 = ContactCache.contactsByName.entrySet().iterator();
                    // runMark is checked before every candidate, so a cancel takes effect after
                    // the current candidate's comparison.
                    while (runMark && phoneIter2.hasNext()) {
                        Map.Entry entry = (Map.Entry) phoneIter2.next();
                        String key = (String) entry.getKey();
                        ContactRecord myContact = (ContactRecord) entry.getValue();
                        Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI,
                                myContact.contactId);
                        Uri phoneUri = Uri.withAppendedPath(uri, Contacts.People.Phones.CONTENT_DIRECTORY);
                        int phoneNumberCount = reader.loadPhoneNumbers(ContactCache.phoneNumbers, key,
                                inputDatas, phoneUri);
                        // Four outcomes: both sides have phones and are compared, only the stored
                        // side has phones and markNewMatch runs, only this contact has phones and
                        // the key is set to 2, or neither has phones and the state is left
                        // unchanged.
                        if (phoneNumberCount > 0) {
                            if (loopDatas.size() > 0) {
                                setMatchState(loopDatas.size(), inputDatas.size(), key);
                                Map largeDatas;
                                Map smallDatas;
                                // The key is always present here because setMatchState has just
                                // written or kept it. The smaller side is passed first and the
                                // larger second: state 1 passes local then stored, state 2 passes
                                // stored then local, and state 3 passes local then stored. For
                                // example, 2 local phones against 5 stored give state 1.
                                switch (((Integer) matchStates.get(key)).intValue()) {
                                    case 1:
                                        largeDatas = inputDatas;
                                        smallDatas = loopDatas;
                                        break;
                                    case 2:
                                        largeDatas = loopDatas;
                                        smallDatas = inputDatas;
                                        break;
                                    default:
                                        largeDatas = inputDatas;
                                        smallDatas = loopDatas;
                                        break;
                                }
                                // conflictKeys is passed into the comparison; whatever it holds
                                // after the loop is removed by removeConflicts, outside the loop
                                // that iterates the same map.
                                reader.checkSamePhone(key, conflictKeys, smallDatas, largeDatas);
                            } else {
                                markNewMatch(key);
                            }
                        } else if (loopDatas.size() > 0) {
                            setMatchFlag(2, key);
                        }
                    }
                }
            }

            // Runs only after the loop finishes, so the candidate map is never changed under its
            // own iterator.
            removeConflicts();
            now = System.currentTimeMillis();
            LogUtil.debug("contactstruct_getsame", "Phone : " + "TTime(" + (now - ttime)
                    + " ms) : " + "Time(" + (now - time) + " ms)");

            conflictKeys.clear();

            time = System.currentTimeMillis();
            if (runMark) {
                if (ContactCache.contactsByName.size() > 0) {
                    Map postalLoopDatas = new HashMap();
                    if (this.postals != null) {
                        Iterator postalIter = this.postals.iterator();
                        while (postalIter.hasNext()) {
                            ContactMethod entry = (ContactMethod) postalIter.next();
                            // Postal, email and IM entries are keyed by the ContactMethod key
                            // field; local entries with equal keys collapse to one, the later one
                            // winning.
                            postalLoopDatas.put(entry.key, entry);
                        }
                    }

                    Iterator postalIter2 = ContactCache.contactsByName.entrySet().iterator();
                    while (runMark && postalIter2.hasNext()) {
                        Map.Entry postalEntry = (Map.Entry) postalIter2.next();
                        String postalKey = (String) postalEntry.getKey();

                        ContactRecord myContact = (ContactRecord) postalEntry.getValue();
                        Uri postalUri = ContentUris.withAppendedId(
                                Contacts.People.CONTENT_URI, myContact.contactId);
                        postalUri = Uri.withAppendedPath(postalUri,
                                Contacts.People.ContactMethods.CONTENT_DIRECTORY);

                        // The contact-methods sub-directory holds several kinds of rows, so this
                        // filter limits the load to postal rows.
                        String selection = "kind=?";
                        String[] selectionArgs = {
                                String.valueOf(Contacts.KIND_POSTAL)
                        };
                        int postalAddressCount = reader.loadPostalAddresses(
                                ContactCache.postalAddresses, postalKey,
                                postalUri, selection, selectionArgs);
                        if (postalAddressCount > 0) {
                            // The candidate's stored postal map, read back from the cache after
                            // the load; its size is the stored count.
                            Map tmp = ContactCache.postalAddresses.get(postalKey);
                            if (postalLoopDatas.size() > 0) {
                                setMatchState(postalLoopDatas.size(), tmp.size(), postalKey);
                                Map postalTmpDatas;
                                // Same pairing as for phones: after the switch the third argument
                                // of checkSamePostal is the smaller side and the fourth the
                                // larger, with the local map first when the counts are equal.
                                switch (((Integer) matchStates.get(postalKey)).intValue()) {
                                    case 1:
                                        postalTmpDatas = tmp;
                                        tmp = postalLoopDatas;
                                        break;
                                    case 2:
                                        postalTmpDatas = postalLoopDatas;
                                        break;
                                    default:
                                        postalTmpDatas = tmp;
                                        tmp = postalLoopDatas;
                                        break;
                                }
                                reader.checkSamePostal(postalKey, conflictKeys, tmp,
                                        postalTmpDatas);
                            } else {
                                markNewMatch(postalKey);
                            }
                        } else if (postalLoopDatas.size() > 0) {
                            setMatchFlag(2, postalKey);
                        }
                    }
                }
            }

            removeConflicts();
            now = System.currentTimeMillis();
            LogUtil.debug("contactstruct_getsame", "Postal : " + "TTime(" + (now - ttime)
                    + " ms) : " + "Time(" + (now - time) + " ms)");

            conflictKeys.clear();

            time = System.currentTimeMillis();
            if (runMark) {
                if (ContactCache.contactsByName.size() > 0) {
                    Map emailLoopDatas = new HashMap();
                    if (this.emails != null) {
                        Iterator emailIter = this.emails.iterator();
                        while (emailIter.hasNext()) {
                            ContactMethod entry = (ContactMethod) emailIter.next();
                            emailLoopDatas.put(entry.key, entry);
                        }
                    }

                    Iterator emailIter2 = ContactCache.contactsByName.entrySet().iterator();
                    while (runMark && emailIter2.hasNext()) {
                        Map.Entry emailEntry = (Map.Entry) emailIter2.next();
                        String emailKey = (String) emailEntry.getKey();

                        ContactRecord myContact = (ContactRecord) emailEntry.getValue();
                        Uri emailUri = ContentUris.withAppendedId(
                                Contacts.People.CONTENT_URI, myContact.contactId);
                        emailUri = Uri.withAppendedPath(emailUri,
                                Contacts.People.ContactMethods.CONTENT_DIRECTORY);

                        // Same kind filter as the postal phase, here selecting email rows.
                        String selection = "kind=?";
                        String[] selectionArgs = {
                                String.valueOf(Contacts.KIND_EMAIL)
                        };
                        int emailCount = reader.loadEmails(ContactCache.emails, emailKey,
                                emailUri, selection, selectionArgs);
                        if (emailCount > 0) {
                            Map tmp = ContactCache.emails.get(emailKey);
                            if (emailLoopDatas.size() > 0) {
                                setMatchState(emailLoopDatas.size(), tmp.size(), emailKey);
                                Map emailTmpDatas;
                                switch (((Integer) matchStates.get(emailKey)).intValue()) {
                                    case 1:
                                        emailTmpDatas = tmp;
                                        tmp = emailLoopDatas;
                                        break;
                                    case 2:
                                        emailTmpDatas = emailLoopDatas;
                                        break;
                                    default:
                                        emailTmpDatas = tmp;
                                        tmp = emailLoopDatas;
                                        break;
                                }
                                reader.checkSameEmail(emailKey, conflictKeys, tmp, emailTmpDatas);
                            } else {
                                markNewMatch(emailKey);
                            }
                        } else if (emailLoopDatas.size() > 0) {
                            setMatchFlag(2, emailKey);
                        }
                    }
                }
            }

            removeConflicts();
            now = System.currentTimeMillis();
            LogUtil.debug("contactstruct_getsame", "Email : " + "TTime(" + (now - ttime)
                    + " ms) : " + "Time(" + (now - time) + " ms)");

            conflictKeys.clear();

            time = System.currentTimeMillis();
            if (runMark) {
                if (ContactCache.contactsByName.size() > 0) {
                    Map imLoopDatas = new HashMap();
                    if (this.ims != null) {
                        Iterator imIter = this.ims.iterator();
                        while (imIter.hasNext()) {
                            ContactMethod entry = (ContactMethod) imIter.next();
                            imLoopDatas.put(entry.key, entry);
                        }
                    }

                    Iterator imIter2 = ContactCache.contactsByName.entrySet().iterator();
                    while (runMark && imIter2.hasNext()) {
                        Map.Entry imEntry = (Map.Entry) imIter2.next();
                        String imKey = (String) imEntry.getKey();

                        ContactRecord myContact = (ContactRecord) imEntry.getValue();
                        Uri imUri = ContentUris.withAppendedId(
                                Contacts.People.CONTENT_URI, myContact.contactId);
                        imUri = Uri.withAppendedPath(imUri,
                                Contacts.People.ContactMethods.CONTENT_DIRECTORY);

                        // Same kind filter, here selecting IM rows, whose stored data includes the
                        // protocol.
                        String selection = "kind=?";
                        String[] selectionArgs = {
                                String.valueOf(Contacts.KIND_IM)
                        };
                        int imCount = reader.loadIms(ContactCache.ims, imKey, imUri,
                                selection, selectionArgs);
                        if (imCount > 0) {
                            Map tmp = ContactCache.ims.get(imKey);
                            if (imLoopDatas.size() > 0) {
                                setMatchState(imLoopDatas.size(), tmp.size(), imKey);
                                Map imTmpDatas;
                                switch (((Integer) matchStates.get(imKey)).intValue()) {
                                    case 1:
                                        imTmpDatas = tmp;
                                        tmp = imLoopDatas;
                                        break;
                                    case 2:
                                        imTmpDatas = imLoopDatas;
                                        break;
                                    default:
                                        imTmpDatas = tmp;
                                        tmp = imLoopDatas;
                                        break;
                                }
                                reader.checkSameIm(imKey, conflictKeys, tmp, imTmpDatas);
                            } else {
                                markNewMatch(imKey);
                            }
                        } else if (imLoopDatas.size() > 0) {
                            setMatchFlag(2, imKey);
                        }
                    }
                }
            }

            removeConflicts();
            now = System.currentTimeMillis();
            LogUtil.debug("contactstruct_getsame", "Im : " + "TTime(" + (now - ttime)
                    + " ms) : " + "Time(" + (now - time) + " ms)");

            conflictKeys.clear();

            time = System.currentTimeMillis();
            if (runMark) {
                if (ContactCache.contactsByName.size() > 0) {
                    Map organizationLoopDatas = new HashMap();
                    if (this.organizations != null) {
                        Iterator organizationIter = this.organizations.iterator();
                        while (organizationIter.hasNext()) {
                            OrganizationEntry entry = (OrganizationEntry) organizationIter.next();
                            // Each organization is copied with the five-argument constructor and
                            // keyed by the copy's key. The update path builds the same copy, so
                            // its containsKey test uses keys made the same way as here.
                            OrganizationEntry mOrganization = new OrganizationEntry(
                                    -1,
                                    entry.type,
                                    entry.label,
                                    entry.company,
                                    entry.title);
                            organizationLoopDatas.put(mOrganization.key, mOrganization);
                        }

                    }

                    Iterator organizationIter2 = ContactCache.contactsByName.entrySet().iterator();
                    while (runMark && organizationIter2.hasNext()) {
                        Map.Entry organizationEntry = (Map.Entry) organizationIter2.next();
                        String organizationKey = (String) organizationEntry.getKey();

                        ContactRecord myContact = (ContactRecord) organizationEntry.getValue();
                        Uri organizationUri = ContentUris.withAppendedId(
                                Contacts.People.CONTENT_URI, myContact.contactId);
                        organizationUri = Uri.withAppendedPath(organizationUri,
                                Contacts.Organizations.CONTENT_DIRECTORY);

                        // Organizations come from the person's organizations sub-directory, with
                        // no kind filter.
                        int organizationCount = reader.loadOrganizations(ContactCache.organizations,
                                organizationKey, organizationUri);
                        if (organizationCount > 0) {
                            Map tmp = ContactCache.organizations.get(organizationKey);
                            if (organizationLoopDatas.size() > 0) {
                                setMatchState(organizationLoopDatas.size(), tmp.size(), organizationKey);
                                Map organizationTmpDatas;
                                switch (((Integer) matchStates.get(organizationKey)).intValue()) {
                                    case 1:
                                        organizationTmpDatas = tmp;
                                        tmp = organizationLoopDatas;
                                        break;
                                    case 2:
                                        organizationTmpDatas = organizationLoopDatas;
                                        break;
                                    default:
                                        organizationTmpDatas = tmp;
                                        tmp = organizationLoopDatas;
                                        break;
                                }
                                reader.checkSameOrganization(organizationKey, conflictKeys, tmp,
                                        organizationTmpDatas);
                            } else {
                                markNewMatch(organizationKey);
                            }
                        } else if (organizationLoopDatas.size() > 0) {
                            setMatchFlag(2, organizationKey);
                        }
                    }
                }
            }

            removeConflicts();
            now = System.currentTimeMillis();
            LogUtil.debug("contactstruct_getsame", "Organization : " + "TTime("
                    + (now - ttime) + " ms) : " + "Time(" + (now - time)
                    + " ms)");

            conflictKeys.clear();

            time = System.currentTimeMillis();
            if (runMark) {
                if (ContactCache.contactsByName.size() > 0) {
                    Map noteLoopDatas = new HashMap();
                    if (this.notes != null) {
                        Iterator noteIter = this.notes.iterator();
                        while (noteIter.hasNext()) {
                            // Each note is wrapped in a ContactNoteEntry with -1 and an empty
                            // third argument and keyed by its key; the update path wraps notes the
                            // same way.
                            ContactNoteEntry mNote = new ContactNoteEntry(
                                    -1,
                                    (String) noteIter.next(),
                                    "");
                            noteLoopDatas.put(mNote.key, mNote);
                        }
                    }

                    Iterator noteIter2 = ContactCache.contactsByName.entrySet().iterator();
                    while (runMark && noteIter2.hasNext()) {
                        Map.Entry noteEntry = (Map.Entry) noteIter2.next();
                        String noteKey = (String) noteEntry.getKey();

                        ContactRecord myContact = (ContactRecord) noteEntry.getValue();

                        // Notes are selected by the candidate's peopleId rather than through a
                        // sub-directory URI.
                        String noteSelection = "people._id=" + myContact.peopleId;
                        int noteCount = reader.loadNotes(ContactCache.notes, noteKey,
                                noteSelection, null);
                        if (noteCount > 0) {
                            Map tmp = ContactCache.notes.get(noteKey);
                            // Unlike the other phases, a note load that reports rows but leaves an
                            // empty map makes no state change for the candidate.
                            if (tmp.size() > 0) {
                                if (noteLoopDatas.size() > 0) {
                                    setMatchState(noteLoopDatas.size(), tmp.size(), noteKey);
                                    Map noteTmpDatas;
                                    switch (((Integer) matchStates.get(noteKey)).intValue()) {
                                        case 1:
                                            noteTmpDatas = tmp;
                                            tmp = noteLoopDatas;
                                            break;
                                        case 2:
                                            noteTmpDatas = noteLoopDatas;
                                            break;
                                        default:
                                            noteTmpDatas = tmp;
                                            tmp = noteLoopDatas;
                                            break;
                                    }
                                    reader.checkSameNote(noteKey, conflictKeys, tmp, noteTmpDatas);
                                } else {
                                    markNewMatch(noteKey);
                                }
                            }
                        } else if (noteLoopDatas.size() > 0) {
                            setMatchFlag(2, noteKey);
                        }
                    }
                }
            }

            removeConflicts();
            now = System.currentTimeMillis();
            LogUtil.debug("contactstruct_getsame", "Note : " + "TTime(" + (now - ttime)
                    + " ms) : " + "Time(" + (now - time) + " ms)");

            // The first candidate left after all phases, in the map's iteration order, is
            // returned; if every candidate was removed, the result is null and the caller inserts.
            if (ContactCache.contactsByName.size() > 0) {
                Iterator iterator = ContactCache.contactsByName.entrySet().iterator();
                Map.Entry entry = (Map.Entry) iterator.next();
                dupContact = (ContactRecord) entry.getValue();
            }
        }
        return dupContact;
    }

    public void pushIntoContentResolver(ContentResolver resolver) {
        // Counts the entries added during an update; photos are written only when it is non-zero.
        int op = 0;
        long ttime = System.currentTimeMillis();

        LogUtil.debug("contactstruct_update",
                "pushIntoContentResolver: Begin +++++++++++++++++++++++++++++++++++++++++++++++");

        // These caches and the conflict list are static and still hold the previous contact's
        // results, so they are emptied before matching.
        conflictKeys.clear();
        ContactCache.contactsByName.clear();
        ContactCache.displayNames.clear();
        ContactCache.photos.clear();
        ContactCache.urls.clear();

        ContactCache.postalAddresses.clear();

        ContactCache.emails.clear();

        ContactCache.ims.clear();

        ContactCache.sortStrings.clear();

        ContactCache.birthdays.clear();

        ContactCache.notes.clear();

        // Computing the display name here also fills displayName before findExistingContact may
        // fall back on it as a search name.
        lastDisplayName = getDisplayName();
        ContactRecord dupContact = findExistingContact(resolver);

        // Cancellation is checked after matching: a cancelled push neither inserts nor updates and
        // does not raise completedCount.
        if (!runMark) {
            LogUtil.debug("jallaren", "pushIntoContentResolver : " + "Cancel");
        } else if (dupContact == null) {
            LogUtil.debug("contactstruct_update", "pushIntoContentResolver: " + " New"
                    + "(" + "begin INSERT)" + ": TTime(" + (System.currentTimeMillis() - ttime)
                    + "ms)==============================");
            insertIntoContentResolver(resolver);
        } else {
            LogUtil.debug("contactstruct_update", "pushIntoContentResolver: " + " Exist"
                    + "(" + "begin UPDATE)" + ": TTime(" + (System.currentTimeMillis() - ttime)
                    + "ms) ///////////////////////////////");
            // The state recorded for the matched person's name, or 0 if none was recorded. A 1
            // (this contact has fewer entries of some kind) or 3 (equal) leaves the stored person
            // as it is; 0 or 2 lead to adding entries.
            int matchState = 0;

            if (matchStates.size() > 0) {
                Integer value = (Integer) matchStates.get(dupContact.name);
                if (value != null) {
                    matchState = value.intValue();
                }
            }

            if (matchState != 1 && matchState != 3) {
                ContentValues values = new ContentValues();
                Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI,
                        dupContact.contactId);
                long time = System.currentTimeMillis();
                long now;
                Uri itemUri;
                // A local phone is skipped when its last-eight-character key is already among the
                // match's cached phones, the same key used in findExistingContact. For example,
                // "0123456789" is skipped when "23456789" is stored.
                Map phoneDataLoop = ContactCache.phoneNumbers.get(dupContact.name);
                if (this.phones != null && this.phones.size() > 0) {
                    itemUri = Uri.withAppendedPath(uri, Contacts.People.Phones.CONTENT_DIRECTORY);
                    Iterator phoneIter = this.phones.iterator();
                    while (phoneIter.hasNext()) {
                        boolean phoneOp = true;
                        PhoneEntry entry = (PhoneEntry) phoneIter.next();
                        if (phoneDataLoop != null) {
                            if (phoneDataLoop.size() > 0) {
                                String compareNumber = entry.number;
                                int compareNumberLen = compareNumber.length();
                                compareNumber = compareNumberLen > 8 ? compareNumber.substring(compareNumberLen - 8) : compareNumber;
                                if (phoneDataLoop.containsKey(compareNumber)) {
                                    phoneOp = false;
                                }
                            }
                        }
                        if (phoneOp) {
                            values.clear();
                            values.put("type", Integer.valueOf(entry.type));
                            if (!TextUtils.isEmpty(entry.label)) {
                                values.put("label", entry.label);
                            }
                            values.put("number", entry.number);
                            resolver.insert(itemUri, values);
                            now = System.currentTimeMillis();
                            LogUtil.debug("contactstruct_update", "pushIntoContentResolver: "
                                    + "Update(new Phone): "
                                    + "TTime(" + (now - ttime) + " ms) " + ": Time("
                                    + (now - time) + " ms)");
                            op++;
                        }
                    }
                }

                time = System.currentTimeMillis();
                // Postal, email, IM, organization and note entries are likewise skipped when their
                // key is already in the match's cached map for that kind; a null or empty cached
                // map means every local entry of that kind is added.
                Map postalDataLoop = ContactCache.postalAddresses.get(dupContact.name);

                if (this.postals != null && this.postals.size() > 0) {
                    itemUri = Uri.withAppendedPath(uri,
                            Contacts.People.ContactMethods.CONTENT_DIRECTORY);
                    Iterator postalIter = this.postals.iterator();
                    while (postalIter.hasNext()) {
                        boolean postalOp = true;
                        ContactMethod entry = (ContactMethod) postalIter.next();
                        if (postalDataLoop != null) {
                            if (postalDataLoop.size() > 0) {
                                if (postalDataLoop.containsKey(entry.key)) {
                                    postalOp = false;
                                }
                            }
                        }
                        if (postalOp) {
                            values.clear();
                            values.put("type", Integer.valueOf(entry.type));
                            if (!TextUtils.isEmpty(entry.label)) {
                                values.put("label", entry.label);
                            }
                            values.put("kind", Integer.valueOf(Contacts.KIND_POSTAL));
                            if (!TextUtils.isEmpty(entry.data)) {
                                values.put("data", entry.data);
                            }
                            resolver.insert(itemUri, values);
                            now = System.currentTimeMillis();
                            LogUtil.debug("contactstruct_update", "pushIntoContentResolver: "
                                    + "Update(new Postal): "
                                    + "TTime(" + (now - ttime) + " ms) " + ": Time("
                                    + (now - time) + " ms)");
                            op++;
                        }
                    }
                }

                time = System.currentTimeMillis();
                Map emailDataLoop = ContactCache.emails.get(dupContact.name);

                if (this.emails != null && this.emails.size() > 0) {
                    itemUri = Uri.withAppendedPath(uri,
                            Contacts.People.ContactMethods.CONTENT_DIRECTORY);
                    Iterator emailIter = this.emails.iterator();
                    while (emailIter.hasNext()) {
                        boolean emailOp = true;
                        ContactMethod entry = (ContactMethod) emailIter.next();
                        if (emailDataLoop != null) {
                            if (emailDataLoop.size() > 0) {
                                if (emailDataLoop.containsKey(entry.key)) {
                                    emailOp = false;
                                }
                            }
                        }
                        if (emailOp) {
                            values.clear();
                            values.put("type", Integer.valueOf(entry.type));
                            if (!TextUtils.isEmpty(entry.label)) {
                                values.put("label", entry.label);
                            }
                            values.put("kind", Integer.valueOf(Contacts.KIND_EMAIL));
                            if (!TextUtils.isEmpty(entry.data)) {
                                values.put("data", entry.data);
                            }
                            resolver.insert(itemUri, values);
                            now = System.currentTimeMillis();
                            LogUtil.debug("contactstruct_update", "pushIntoContentResolver: "
                                    + "Update(new Email): "
                                    + "TTime(" + (now - ttime) + " ms) " + ": Time("
                                    + (now - time) + " ms)");
                            op++;
                        }
                    }
                }

                time = System.currentTimeMillis();
                Map imDataLoop = ContactCache.ims.get(dupContact.name);

                if (this.ims != null && this.ims.size() > 0) {
                    itemUri = Uri.withAppendedPath(uri,
                            Contacts.People.ContactMethods.CONTENT_DIRECTORY);
                    Iterator imIter = this.ims.iterator();
                    while (imIter.hasNext()) {
                        boolean imOp = true;
                        ContactMethod entry = (ContactMethod) imIter.next();
                        if (imDataLoop != null) {
                            if (imDataLoop.size() > 0) {
                                if (imDataLoop.containsKey(entry.key)) {
                                    imOp = false;
                                }
                            }
                        }
                        if (imOp) {
                            values.clear();
                            values.put("type", Integer.valueOf(entry.type));
                            if (!TextUtils.isEmpty(entry.label)) {
                                values.put("label", entry.label);
                            }
                            values.put("kind", Integer.valueOf(Contacts.KIND_IM));
                            if (!TextUtils.isEmpty(entry.data)) {
                                values.put("data", entry.data);
                            }
                            // auxData holds the protocol as a decimal string from addIm; it is
                            // parsed back and encoded in the provider's predefined protocol
                            // format.
                            if (!TextUtils.isEmpty(entry.auxData)) {
                                values.put("aux_data",
                                        Contacts.ContactMethods.encodePredefinedImProtocol(
                                                Integer.valueOf(entry.auxData).intValue()));
                            }
                            resolver.insert(itemUri, values);
                            now = System.currentTimeMillis();
                            LogUtil.debug("contactstruct_update", "pushIntoContentResolver: "
                                    + "Update(new Im): "
                                    + "TTime(" + (now - ttime) + " ms) " + ": Time("
                                    + (now - time) + " ms)");
                            op++;
                        }
                    }
                }

                time = System.currentTimeMillis();

                Map organizationDataLoop = ContactCache.organizations.get(dupContact.name);

                if (this.organizations != null && this.organizations.size() > 0) {
                    itemUri = Uri.withAppendedPath(uri, Contacts.Organizations.CONTENT_DIRECTORY);
                    Iterator organizationIter = this.organizations.iterator();
                    while (organizationIter.hasNext()) {
                        boolean organizationOp = true;
                        OrganizationEntry entry = (OrganizationEntry) organizationIter.next();
                        // The copy is built exactly as in findExistingContact so its key matches
                        // that phase's keys; the written values come from the copy, while the
                        // emptiness tests look at the original entry.
                        OrganizationEntry mOrganization = new OrganizationEntry(
                                -1,
                                entry.type,
                                entry.label,
                                entry.company,
                                entry.title);
                        if (organizationDataLoop != null) {
                            if (organizationDataLoop.size() > 0) {
                                if (organizationDataLoop.containsKey(mOrganization.key)) {
                                    organizationOp = false;
                                }
                            }
                        }
                        if (organizationOp) {
                            values.clear();
                            values.put("type", Integer.valueOf(mOrganization.type));
                            if (!TextUtils.isEmpty(entry.label)) {
                                values.put("label", mOrganization.label);
                            }
                            if (!TextUtils.isEmpty(entry.company)) {
                                values.put("company", mOrganization.company);
                            }
                            if (!TextUtils.isEmpty(entry.title)) {
                                values.put("title", mOrganization.title);
                            }
                            resolver.insert(itemUri, values);
                            now = System.currentTimeMillis();
                            LogUtil.debug("contactstruct_update", "pushIntoContentResolver: "
                                    + "Update(new Organization): "
                                    + "TTime(" + (now - ttime) + " ms) "
                                    + ": Time(" + (now - time) + " ms)");
                            op++;
                        }
                    }
                }

                time = System.currentTimeMillis();

                Map noteDataLoop = ContactCache.notes.get(dupContact.name);

                if (this.notes != null && this.notes.size() > 0) {
                    Iterator noteIter = this.notes.iterator();
                    while (noteIter.hasNext()) {
                        boolean noteOp = true;
                        ContactNoteEntry mNote = new ContactNoteEntry(
                                -1,
                                (String) noteIter.next(),
                                "");
                        if (noteDataLoop != null) {
                            if (noteDataLoop.size() > 0) {
                                if (noteDataLoop.containsKey(mNote.key)) {
                                    noteOp = false;
                                }
                            }
                        }
                        // Notes are written to the person row's notes column rather than inserted
                        // as child rows; with several new notes each update writes over the
                        // previous value, so the last one written is the one kept.
                        if (noteOp) {
                            values.clear();
                            values.put("notes", mNote.note);
                            resolver.update(uri, values, null, null);
                            now = System.currentTimeMillis();
                            LogUtil.debug("contactstruct_update", "pushIntoContentResolver: "
                                    + "Update(new Note): "
                                    + "TTime(" + (now - ttime) + " ms) " + ": Time("
                                    + (now - time) + " ms)");
                            op++;
                        }
                    }
                }

                time = System.currentTimeMillis();
                // Photos are only written when something else was added.
                if (op != 0) {
                    if (this.photos != null && this.photos.size() > 0) {
                        Iterator photoIter = this.photos.iterator();
                        while (photoIter.hasNext()) {
                            PhotoEntry entry = (PhotoEntry) photoIter.next();
                            Contacts.People.setPhotoData(resolver, uri, entry.data);
                            now = System.currentTimeMillis();
                            LogUtil.debug("contactstruct_update", "pushIntoContentResolver: "
                                    + "Update(new Photo): "
                                    + "TTime(" + (now - ttime) + " ms) " + ": Time("
                                    + (now - time) + " ms)");
                        }
                    }
                }
                time = System.currentTimeMillis();
                completedCount++;
                now = System.currentTimeMillis();
                LogUtil.debug("contactstruct_update", "pushIntoContentResolver: " + "End"
                        + ": TTime(" + (now - ttime) + " ms) " + ": Time("
                        + (now - time) + " ms) " + "+ Completed("
                        + completedCount + ")");
            } else {
                // A skipped update is still counted, so completedCount tracks contacts handled,
                // not contacts written.
                completedCount++;
                LogUtil.debug("contactstruct_update", "pushIntoContentResolver: "
                        + "######## MIN OR EQU: No Update: "
                        + matchState + "(" + completedCount + ")");
            }
        }
    }

    /**
     * Removes each conflicting key from the candidate map and the per-kind caches, so later phases
     * and the final pick in findExistingContact no longer see that candidate. Removing a key that
     * is already gone has no effect, so a key listed twice causes no change.
     */
    private void removeConflicts() {
        if (conflictKeys != null) {
            String removeKey = "";
            Iterator iter = conflictKeys.iterator();
            while (iter.hasNext()) {
                removeKey = (String) iter.next();
                ContactCache.contactsByName.remove(removeKey);
                ContactCache.displayNames.remove(removeKey);
                ContactCache.photos.remove(removeKey);
                ContactCache.urls.remove(removeKey);
                ContactCache.postalAddresses.remove(removeKey);
                ContactCache.emails.remove(removeKey);
                ContactCache.ims.remove(removeKey);
                ContactCache.sortStrings.remove(removeKey);
                ContactCache.birthdays.remove(removeKey);
                ContactCache.organizations.remove(removeKey);
                ContactCache.notes.remove(removeKey);
            }
        }
    }

    /**
     * Stores one vCard property into this contact.
     */
    public void parseProperty(VCardProperty property) {
        String name = property.name;
        Map paramMap = property.params;

        List values = property.values;
        byte[] data = property.data;

        // A property with no values is ignored entirely, even when its payload sits in data, as
        // for PHOTO.
        if (values.size() == 0) {
            return;
        }
        // propValue is the ';'-joined, trimmed value used by single-valued properties; N, SOUND,
        // ADR and ORG work from the component list instead.
        String propValue = joinValues(values).trim();

        // Property names are compared case-sensitively, and the first matching branch wins.
        if (name.equals("VERSION")) {
            // vCard version. Ignore this.
        } else if (name.equals("FN")) {
            fullName = propValue;
        } else if (name.equals("NAME") && TextUtils.isEmpty(fullName)) {
            fullName = propValue;
        } else if (name.equals("N")) {
            setName(values);
        } else if (name.equals("SORT-STRING")) {
            sortString = propValue;
        } else if (name.equals("NICKNAME") || name.equals("X-NICKNAME")) {
            addNickname(propValue);
        } else if (name.equals("SOUND")) {
            // SOUND is stored only as a phonetic name, and only when its TYPE parameters include
            // X-IRMC-N.
            Collection typeCollection = (Collection) paramMap.get("TYPE");
            if (typeCollection != null && typeCollection.contains("X-IRMC-N")) {
                setPhoneticName(values);
            }
        } else if (name.equals("ADR")) {
            // An ADR whose components are all empty strings adds no address.
            boolean valuesAreAllEmpty = true;
            for (Iterator iter = values.iterator(); iter.hasNext(); ) {
                if (((String) iter.next()).length() > 0) {
                    valuesAreAllEmpty = false;
                    break;
                }
            }
            if (valuesAreAllEmpty) {
                return;
            }

            int type = -1;
            String label = "";
            boolean isPrimary = false;
            Collection typeCollection = (Collection) paramMap.get("TYPE");
            if (typeCollection != null) {
                // Type parameters are scanned in order and the last recognised one sets the type,
                // so TYPE=HOME,WORK gives work. PREF marks an address primary only for the first
                // address in this contact that carries it. An X- type becomes a custom type
                // labelled with the rest of the original-case text, so "X-Summer" gives "Summer";
                // PARCEL, DOM and INTL leave the type unchanged.
                for (Iterator iter = typeCollection.iterator(); iter.hasNext();) {
                    final String typeString = (String) iter.next();
                    final String typeValue = typeString.toUpperCase();
                    if (typeValue.equals("PREF") && !prefAddressSeen) {
                        prefAddressSeen = true;
                        isPrimary = true;
                    } else if (typeValue.equals("HOME")) {
                        type = Contacts.ContactMethodsColumns.TYPE_HOME;
                        label = "";
                    } else if (typeValue.equals("WORK") || typeValue.equalsIgnoreCase("COMPANY")) {
                        type = Contacts.ContactMethodsColumns.TYPE_WORK;
                        label = "";
                    } else if (typeValue.equals("PARCEL") ||
                            typeValue.equals("DOM") || typeValue.equals("INTL")) {
                        // These types are ignored.
                    } else if (typeValue.startsWith("X-")) {
                        type = Contacts.ContactMethodsColumns.TYPE_CUSTOM;
                        label = typeString.substring(2);
                    } else {
                        type = Contacts.ContactMethodsColumns.TYPE_OTHER;
                        label = "";
                    }
                }
            }
            // An address with no recognised type falls back to TYPE_OTHER with an empty label.
            addPostal(type >= 0 ? type : Contacts.ContactMethodsColumns.TYPE_OTHER, values, label, isPrimary);
        } else if (name.equals("EMAIL")) {
            int type = -1;
            String label = null;
            boolean isPrimary = false;
            Collection typeCollection = (Collection) paramMap.get("TYPE");
            if (typeCollection != null) {
                // HOME, WORK and INTERNET set fixed types; any other parameter makes a custom type
                // labelled with that parameter. Its X- prefix is removed only while no earlier
                // parameter has set a type, so TYPE=X-Mobile gives "Mobile" but TYPE=HOME,X-Mobile
                // gives "X-Mobile".
                for (Iterator iter = typeCollection.iterator(); iter.hasNext();) {
                    String typeString = (String) iter.next();
                    final String typeValue = typeString.toUpperCase();
                    if (typeValue.equals("PREF") && !prefEmailSeen) {
                        prefEmailSeen = true;
                        isPrimary = true;
                    } else if (typeValue.equals("HOME")) {
                        type = Contacts.ContactMethodsColumns.TYPE_HOME;
                    } else if (typeValue.equals("WORK")) {
                        type = Contacts.ContactMethodsColumns.TYPE_WORK;
                    } else if (typeValue.equals("INTERNET")) {
                        type = Contacts.ContactMethodsColumns.TYPE_OTHER;
                    } else {
                        if (typeValue.startsWith("X-") && type < 0) {
                            typeString = typeString.substring(2);
                        }
                        type = Contacts.ContactMethodsColumns.TYPE_CUSTOM;
                        label = typeString;
                    }
                }
            }
            // With no type parameters the email becomes TYPE_OTHER and keeps a null label.
            if (type < 0) {
                type = Contacts.ContactMethodsColumns.TYPE_OTHER;
            }
            addEmail(type, propValue, label, isPrimary);
        } else if (name.equals("ORG")) {
            boolean isPrimary = false;
            // Organizations always get the work type; PREF is compared here without case folding,
            // unlike in ADR and EMAIL.
            int type = Contacts.OrganizationColumns.TYPE_WORK;
            Collection typeCollection = (Collection) paramMap.get("TYPE");
            if (typeCollection != null) {
                for (Iterator iter = typeCollection.iterator(); iter.hasNext();) {
                    final String typeValue = (String) iter.next();
                    if (typeValue.equals("PREF") && !prefOrgSeen) {
                        prefOrgSeen = true;
                        isPrimary = true;
                    }
                }
            }

            // ORG components are joined with single spaces, not ';', so ["Acme","Sales"] gives
            // "Acme Sales"; the title is left empty for a later TITLE or ROLE to fill.
            StringBuilder builder = new StringBuilder();
            boolean first = true;
            for (Iterator iter = values.iterator(); iter.hasNext();) {
                if (first) {
                    first = false;
                } else {
                    builder.append(' ');
                }
                builder.append((String) iter.next());
            }
            addOrganization(type, builder.toString(), "", isPrimary);
        } else if (name.equals("TITLE")) {
            setOrganizationTitle(propValue);
        } else if (name.equals("ROLE")) {
            setOrganizationTitle(propValue);
        } else if (name.equals("PHOTO") || name.equals("LOGO")) {
            Collection typeCollection = (Collection) paramMap.get("TYPE");
            String type = null;
            if (typeCollection != null) {
                type = (String) typeCollection.iterator().next();
            }
            // A photo whose VALUE parameter contains URL is not stored; otherwise the raw bytes of
            // the property are kept.
            Collection valueCollection = (Collection) paramMap.get("VALUE");
            // Photos given as URL are not supported.
            if (valueCollection == null || !valueCollection.contains("URL")) {
                addPhoto(type, data);
            }
        } else if (name.equals("TEL")) {
            Collection typeCollection = (Collection) paramMap.get("TYPE");
            // ContactUtils.getTypeFromCollection yields either an Integer, used as the provider
            // phone type, or another object, whose text becomes the label of a custom type.
            Object typeObject = ContactUtils.getTypeFromCollection(typeCollection);
            int type;
            String label;
            if (typeObject instanceof Integer) {
                type = ((Integer) typeObject).intValue();
                label = null;
            } else {
                type = Contacts.PhonesColumns.TYPE_CUSTOM;
                label = typeObject.toString();
            }
            boolean isPrimary;
            // Only the first TEL whose TYPE parameters contain exactly "PREF" becomes primary;
            // later preferred phones are stored as non-primary.
            if (!prefPhoneSeen && typeCollection != null && typeCollection.contains("PREF")) {
                prefPhoneSeen = true;
                isPrimary = true;
            } else {
                isPrimary = false;
            }
            addPhone(type, propValue, label, isPrimary);
        } else if (name.equals("X-SKYPE-PSTNNUMBER")) {
            // Not stored.
        } else if (imProtocols.containsKey(name)) {
            int protocol = ((Integer) imProtocols.get(name)).intValue();
            // Unlike phones, addresses, emails and organizations, every IM whose TYPE includes
            // PREF is marked primary, with no first-only rule.
            boolean isPrimary = false;
            Collection typeCollection = (Collection) paramMap.get("TYPE");
            if (typeCollection != null) {
                for (Iterator iter = typeCollection.iterator(); iter.hasNext();) {
                    String typeValue = (String) iter.next();
                    // Note: the _parameter_ name is "TYPE", while
                    // the field name is "X-JABBER", "X-SKYPE", etc.
                    if (typeValue.equals("PREF")) {
                        isPrimary = true;
                    }
                }
            }
            // IMs are always stored with TYPE_OTHER and an empty label; the protocol goes into the
            // auxiliary value.
            addIm(Contacts.ContactMethodsColumns.TYPE_OTHER, "", propValue, isPrimary, protocol);
        } else if (name.startsWith("X-IM-")) {
            // Not stored.
        } else if (name.equals("NOTE")) {
            addNote(propValue);
        } else if (name.equals("URL")) {
            if (urls == null) {
                urls = new ArrayList(1);
            }
            urls.add(propValue);
        } else if (name.equals("X-PHONETIC-FIRST-NAME")) {
            phoneticFirstName = propValue;
        } else if (name.equals("X-PHONETIC-MIDDLE-NAME")) {
            phoneticMiddleName = propValue;
        } else if (name.equals("X-PHONETIC-LAST-NAME")) {
            phoneticLastName = propValue;
        } else if (name.equals("BDAY")) {
            birthday = propValue;
        }
    }

    /**
     * Called when the object finished its parsing.
     */
    public void finishParsing() {
        // Builds the display name once every property is in, so later getDisplayName calls return
        // it without rebuilding.
        buildDisplayName();
        if (sortString != null) {
            sortString = sortString.trim();
        }

        // When no entry of a kind was marked PREF, its first entry becomes primary, so phones,
        // addresses, emails and organizations each end with one primary entry whenever the list is
        // non-empty.
        if (!prefPhoneSeen && phones != null && phones.size() > 0) {
            PhoneEntry entry = (PhoneEntry) phones.get(0);
            entry.primary = true;
        }
        if (!prefAddressSeen && postals != null && postals.size() > 0) {
            ContactMethod entry = (ContactMethod) postals.get(0);
            entry.primary = true;
        }
        if (!prefEmailSeen && emails != null && emails.size() > 0) {
            ContactMethod entry = (ContactMethod) emails.get(0);
            entry.primary = true;
        }
        if (!prefOrgSeen && organizations != null && organizations.size() > 0) {
            OrganizationEntry entry = (OrganizationEntry) organizations.get(0);
            entry.primary = true;
        }
    }

    /**
     * Rebuilt whenever empty, so a call before finishParsing gives a name from the properties seen
     * so far, and a contact with no usable data rebuilds on every call.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(displayName)) {
            buildDisplayName();
        }
        return displayName;
    }

    /**
     * Insert one contact row to Android database
     */
    public void insertIntoContentResolver(ContentResolver resolver) {
        // Creates a new person and writes every phone, organization, email, postal address and IM
        // as child rows, then writes notes and photos on the person row. No duplicate checks are
        // made here, and completedCount rises by one at the end.
        long ttime = System.currentTimeMillis();

        LogUtil.debug("contactstruct_insert", "pushIntoContentResolverForInsert: " + "Begin");
        ContentValues values = new ContentValues();

        long time = System.currentTimeMillis();
        long now;

        String name = "";
        if (!TextUtils.isEmpty(givenName)) {
            name = givenName;
        } else if (!TextUtils.isEmpty(familyName)) {
            name = familyName;
        } else if (!TextUtils.isEmpty(middleName)) {
            name = middleName;
        }
        // The person's name is the first present of given, family and middle name; with none of
        // them the person is created without a name value, with no display-name fallback.
        if (!TextUtils.isEmpty(name)) {
            values.put("name", name);
        }
        // The returned person URI is the base for every sub-directory URI below and for the note
        // and photo writes.
        Uri uri = Contacts.People.createPersonInMyContactsGroup(resolver, values);
        ContentUris.parseId(uri);

        now = System.currentTimeMillis();
        LogUtil.debug("contactstruct_insert", "pushIntoContentResolverForInsert: " + "Account"
                + ": TTime(" + (now - ttime) + " ms) " + ": Time("
                + (now - time) + " ms)");

        time = System.currentTimeMillis();
        Uri itemUri;

        if (this.phones != null) {
            itemUri = Uri.withAppendedPath(uri, Contacts.People.Phones.CONTENT_DIRECTORY);
            Iterator phoneIter = this.phones.iterator();
            while (phoneIter.hasNext()) {
                PhoneEntry entry = (PhoneEntry) phoneIter.next();
                values.clear();
                values.put("type", Integer.valueOf(entry.type));
                if (!TextUtils.isEmpty(entry.label)) {
                    values.put("label", entry.label);
                }
                values.put("number", entry.number);
                resolver.insert(itemUri, values);
            }

            now = System.currentTimeMillis();
            LogUtil.debug("contactstruct_insert", "pushIntoContentResolverForInsert: "
                    + "Phone" + ": TTime(" + (now - ttime) + " ms) "
                    + ": Time(" + (now - time) + " ms)");
        }

        time = System.currentTimeMillis();

        if (this.organizations != null) {
            itemUri = Uri.withAppendedPath(uri, Contacts.Organizations.CONTENT_DIRECTORY);
            Iterator organizationIter = this.organizations.iterator();
            while (organizationIter.hasNext()) {
                OrganizationEntry entry = (OrganizationEntry) organizationIter.next();
                values.clear();
                values.put("type", Integer.valueOf(entry.type));
                if (!TextUtils.isEmpty(entry.label)) {
                    values.put("label", entry.label);
                }
                if (!TextUtils.isEmpty(entry.company)) {
                    values.put("company", entry.company);
                }
                if (!TextUtils.isEmpty(entry.title)) {
                    values.put("title", entry.title);
                }
                resolver.insert(itemUri, values);
            }

            now = System.currentTimeMillis();
            LogUtil.debug("contactstruct_insert", "pushIntoContentResolverForInsert: "
                    + "Organization" + ": TTime(" + (now - ttime)
                    + " ms) " + ": Time(" + (now - time) + " ms)");
        }

        time = System.currentTimeMillis();
        if (this.emails != null) {
            itemUri = Uri.withAppendedPath(uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
            Iterator emailIter = this.emails.iterator();
            while (emailIter.hasNext()) {
                ContactMethod entry = (ContactMethod) emailIter.next();
                values.clear();
                values.put("type", Integer.valueOf(entry.type));
                if (!TextUtils.isEmpty(entry.label)) {
                    values.put("label", entry.label);
                }
                values.put("kind", Integer.valueOf(Contacts.KIND_EMAIL));
                if (!TextUtils.isEmpty(entry.data)) {
                    values.put("data", entry.data);
                }
                resolver.insert(itemUri, values);
            }

            now = System.currentTimeMillis();
            LogUtil.debug("contactstruct_insert", "pushIntoContentResolverForInsert: "
                    + "Email" + ": TTime(" + (now - ttime) + " ms) "
                    + ": Time(" + (now - time) + " ms)");
        }

        time = System.currentTimeMillis();
        if (this.postals != null) {
            itemUri = Uri.withAppendedPath(uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
            Iterator postalIter = this.postals.iterator();
            while (postalIter.hasNext()) {
                ContactMethod entry = (ContactMethod) postalIter.next();
                values.clear();
                values.put("type", Integer.valueOf(entry.type));
                if (!TextUtils.isEmpty(entry.label)) {
                    values.put("label", entry.label);
                }
                values.put("kind", Integer.valueOf(Contacts.KIND_POSTAL));
                if (!TextUtils.isEmpty(entry.data)) {
                    values.put("data", entry.data);
                }
                resolver.insert(itemUri, values);
            }

            now = System.currentTimeMillis();
            LogUtil.debug("contactstruct_insert", "pushIntoContentResolverForInsert: "
                    + "Postal" + ": TTime(" + (now - ttime) + " ms) "
                    + ": Time(" + (now - time) + " ms)");
        }

        time = System.currentTimeMillis();
        if (this.ims != null) {
            itemUri = Uri.withAppendedPath(uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
            Iterator imIter = this.ims.iterator();
            while (imIter.hasNext()) {
                ContactMethod entry = (ContactMethod) imIter.next();
                values.clear();
                values.put("type", Integer.valueOf(entry.type));
                if (!TextUtils.isEmpty(entry.label)) {
                    values.put("label", entry.label);
                }
                values.put("kind", Integer.valueOf(Contacts.KIND_IM));
                if (!TextUtils.isEmpty(entry.data)) {
                    values.put("data", entry.data);
                }
                if (!TextUtils.isEmpty(entry.auxData)) {
                    values.put("aux_data",
                            Contacts.ContactMethods.encodePredefinedImProtocol(
                                    Integer.valueOf(entry.auxData).intValue()));
                }
                resolver.insert(itemUri, values);
            }

            now = System.currentTimeMillis();
            LogUtil.debug("contactstruct_insert", "pushIntoContentResolverForInsert: "
                    + "Im" + ": TTime(" + (now - ttime) + " ms) " + ": Time("
                    + (now - time) + " ms)");
        }

        time = System.currentTimeMillis();
        // Each note is written in turn to the person's notes column, so with several notes the
        // last one written is the value kept.
        if (this.notes != null) {
            Iterator noteIter = this.notes.iterator();
            while (noteIter.hasNext()) {
                values.clear();
                values.put("notes", (String) noteIter.next());
                resolver.update(uri, values, null, null);
            }

            now = System.currentTimeMillis();
            LogUtil.debug("contactstruct_insert", "pushIntoContentResolverForInsert: "
                    + "Note" + ": TTime(" + (now - ttime) + " ms) " + ": Time("
                    + (now - time) + " ms)");
        }

        time = System.currentTimeMillis();
        if (this.photos != null) {
            Iterator photoIter = this.photos.iterator();
            while (photoIter.hasNext()) {
                PhotoEntry entry = (PhotoEntry) photoIter.next();
                Contacts.People.setPhotoData(resolver, uri, entry.data);
            }

            now = System.currentTimeMillis();
            LogUtil.debug("contactstruct_insert", "pushIntoContentResolverForInsert: "
                    + "Photo" + ": TTime(" + (now - ttime) + " ms) " + ": Time("
                    + (now - time) + " ms)");
        }

        now = System.currentTimeMillis();
        // Counted only after every kind has been written.
        completedCount++;
        LogUtil.debug("contactstruct_insert", "pushIntoContentResolverForInsert: " + "End"
                + ": TTime(" + (now - ttime) + " ms) " + ": Time("
                + (now - time) + " ms) " + ": Completed("
                + completedCount + ")");
    }
}
