/*
 * Pairs a note with its row id and the contact's display name. The key is fixed in the
 * constructor, and a null note gives the key "", the same key as an empty note.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * A contact's note; its key is the note itself.
 */
public class ContactNoteEntry {
    public int id;

    public String note;

    public String displayName;

    public final String key;

    public ContactNoteEntry(int id, String note, String displayName) {
        this.id = id;
        this.note = note;
        this.displayName = displayName;
        this.key = ContactMethod.orEmpty(note);
    }
}
