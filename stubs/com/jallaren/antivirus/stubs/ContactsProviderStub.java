/*
 * Stand-in for the phone's contacts provider (the legacy authority "contacts"), which Robolectric
 * does not have: an in-memory SQLite database of people, their phones, contact_methods,
 * organizations and photo, the groups (with the "My Contacts" group) and groupmembership. It
 * answers the columns that ContactCache's projections name and that the framework's
 * Contacts.People helpers use. The tests and the start register it.
 */
package com.jallaren.antivirus.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.List;

public class ContactsProviderStub extends ContentProvider {
    private static final String[] PERSON_TABLES = {
            "phones", "contact_methods", "organizations", "photo", "groupmembership" };

    private SQLiteDatabase db;

    /** Registers a new, empty provider under the authority "contacts". */
    public static ContactsProviderStub register() {
        return Robolectric.setupContentProvider(ContactsProviderStub.class, "contacts");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " notes TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, person INTEGER,"
                + " type INTEGER, number TEXT, label TEXT, isprimary INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE contact_methods (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " person INTEGER, kind INTEGER, data TEXT, aux_data TEXT, type INTEGER,"
                + " label TEXT, isprimary INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE organizations (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " person INTEGER, company TEXT, title TEXT, type INTEGER, label TEXT,"
                + " isprimary INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE photo (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " person INTEGER UNIQUE, data BLOB)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " system_id TEXT)");
        db.execSQL("CREATE TABLE groupmembership (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " person INTEGER, group_id INTEGER)");
        db.execSQL("INSERT INTO groups (name, system_id) VALUES ('My Contacts', 'Contacts')");
        // a phone row carries its person's name
        db.execSQL("CREATE VIEW phones_view AS SELECT phones.*, people.name AS name"
                + " FROM phones JOIN people ON people._id = phones.person");
        return true;
    }

    /** people, people/N, people/N/table, groups or groupmembership. */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() == 3 ? path.get(2) : path.get(0);
    }

    private static String where(Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 2) {
            return selection;
        }
        String row = (path.size() == 2 ? "_id=" : "person=") + Long.parseLong(path.get(1));
        return TextUtils.isEmpty(selection) ? row : row + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = table(uri);
        return db.query(table.equals("phones") ? "phones_view" : table, projection,
                where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (uri.getPathSegments().size() == 3) {
            row.put("person", Long.parseLong(uri.getPathSegments().get(1)));
        }
        long id = db.insertOrThrow(table(uri), null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (table(uri).equals("photo")) {
            ContentValues row = new ContentValues(values);
            row.put("person", Long.parseLong(uri.getPathSegments().get(1)));
            db.insertWithOnConflict("photo", null, row, SQLiteDatabase.CONFLICT_REPLACE);
            return 1;
        }
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    /** Deleting people, or one person, deletes their rows too. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        if (!table(uri).equals("people")) {
            return db.delete(table(uri), where, selectionArgs);
        }
        for (String table : PERSON_TABLES) {
            db.delete(table, "person IN (SELECT _id FROM people"
                    + (where == null ? "" : " WHERE " + where) + ")", selectionArgs);
        }
        return db.delete("people", where, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, unlike the platform contacts provider, which gives MIME types
        // such as Contacts.People.CONTENT_TYPE for its URIs.
        return null;
    }
}
