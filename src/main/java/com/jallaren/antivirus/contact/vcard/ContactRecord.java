/*
 * Carries a stored contact's ids and display name; name and peopleId only mirror rawId and id.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * A stored contact that has the name being looked up.
 */
public class ContactRecord {
    public final int id;

    public final String rawId;

    public final long contactId;

    public final String displayName;

    /** The key of this contact in ContactCache's maps: its rawId. */
    public final String name;

    /** The _id of its people row. */
    public final int peopleId;

    public ContactRecord(int id, String rawId, String contactId, String displayName) {
        this.id = id;
        this.rawId = rawId;
        // Long.parseLong throws NumberFormatException when contactId is null or not a decimal
        // number, so no record is made with a bad id.
        this.contactId = Long.parseLong(contactId);
        this.displayName = displayName;
        this.name = rawId;
        this.peopleId = id;
    }
}
