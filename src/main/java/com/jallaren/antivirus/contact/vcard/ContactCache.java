/*
 * Shared static state for the vCard import: column lists for the contact queries, and maps that
 * hold a candidate contact's data while ContactStruct compares it with an incoming card. Nothing
 * in this class clears the maps, so entries stay until the code that fills them removes them. The
 * maps are plain HashMap and LinkedHashMap, so only one thread may use them at a time.
 */
package com.jallaren.antivirus.contact.vcard;

import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The projections that ContactDataReader's loaders read by column index, and the per-candidate
 * caches that ContactStruct fills while it looks for a stored contact of the same name. Each
 * cache is keyed by the candidate's rawId.
 */
public final class ContactCache {
    public static final Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;

    /**
     * Loaders read these columns by position, so reordering an entry in any projection must go
     * together with the indexes those loaders use.
     */
    public static final String[] DATA_PROJECTION = {
            "_id", "kind", "data", "type", "label", "isprimary", "aux_data" };

    public static final String[] PHONE_PROJECTION = { "_id", "name", "number", "type", "label" };

    public static final String[] ORGANIZATION_PROJECTION = {
            "_id", "type", "label", "company", "title" };

    public static final String[] DISPLAY_NAME_PROJECTION = { "_id", "name" };

    public static final String[] NOTE_PROJECTION = { "_id", "notes", "name" };

    /** In _id order, so the first candidate left is the oldest contact. */
    public static final Map<String, ContactRecord> contactsByName =
            new LinkedHashMap<String, ContactRecord>();

    /**
     * The outer key is the candidate's rawId, and the inner map holds that contact's entries.
     */
    public static final Map<String, Map<String, PhoneEntry>> phoneNumbers =
            new HashMap<String, Map<String, PhoneEntry>>();

    public static final Map<String, Map<String, ContactMethod>> postalAddresses =
            new HashMap<String, Map<String, ContactMethod>>();

    public static final Map<String, Map<String, ContactMethod>> emails =
            new HashMap<String, Map<String, ContactMethod>>();

    public static final Map<String, Map<String, ContactMethod>> ims =
            new HashMap<String, Map<String, ContactMethod>>();

    public static final Map<String, Map<String, OrganizationEntry>> organizations =
            new HashMap<String, Map<String, OrganizationEntry>>();

    public static final Map<String, Map<String, ContactNoteEntry>> notes =
            new HashMap<String, Map<String, ContactNoteEntry>>();

    /**
     * Values are typed as Object, so readers must cast them to whatever type the filler stored.
     */
    public static final Map<String, Object> displayNames = new HashMap<String, Object>();

    public static final Map<String, Object> photos = new HashMap<String, Object>();

    public static final Map<String, Object> urls = new HashMap<String, Object>();

    public static final Map<String, Object> sortStrings = new HashMap<String, Object>();

    public static final Map<String, Object> birthdays = new HashMap<String, Object>();

    private ContactCache() {
    }
}
