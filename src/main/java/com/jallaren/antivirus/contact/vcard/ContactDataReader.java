/*
 * Loads contact data from the Android contacts provider through one ContentResolver into maps the
 * caller owns, then compares those maps pairwise. Each load method runs one query or opens one
 * photo stream, fills a bucket stored under the caller's key in an outer map, and returns a count.
 * It logs the elapsed time from a finally block. The checkSame methods take two buckets that were
 * already loaded and append a raw id to a caller's list when the first bucket holds an entry the
 * second lacks, so both buckets must be loaded before a comparison runs. The class keeps no state
 * between calls except the resolver.
 */
package com.jallaren.antivirus.contact.vcard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.Contacts;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no caches of its own: every result goes into a map or list passed in by the caller, so the
 * same instance can serve several callers as long as they supply their own maps.
 */
public class ContactDataReader {
    
    /**
     * Used only by the load methods for queries and photo streams; the checkSame methods work
     * purely on the maps they are given.
     */
    private final ContentResolver resolver;
    
    public ContactDataReader(ContentResolver cr) {
        // The resolver is stored as given and is not checked for null, so a null here only fails
        // later, at the first query.
        resolver = cr;
    }
    
    /**
     * Stores at most one ContentValues, holding the photo bytes under "photo", in the list under
     * key and returns 1 when it stores one, otherwise 0. The list's earlier contents are replaced
     * only when the stream reports available bytes.
     */
    public int loadPhotos(
            Map<String,List<ContentValues>> items,
            String key, Uri uri) {

        int sum = 0;
        long tick = System.currentTimeMillis();
        try {
            Log.d("vcardcontact", "queryContactItemsPhoto: uri=" + uri);
            // A null stream means there is nothing to store, and the list under key is left
            // exactly as it was.
            InputStream photoInputStream = Contacts.People.openContactPhotoInputStream(resolver, uri);
            if (null != photoInputStream) {
                int avail = photoInputStream.available();
                // With zero available bytes the existing list under key is neither cleared nor
                // created, so a photo from an earlier call stays in place.
                if (avail > 0) {
                    List<ContentValues> valuesList = items.get(key);
                    if (null != valuesList) {
                        // Clearing reuses the caller's list object rather than replacing it, so
                        // anyone holding that list sees the new contents.
                        valuesList.clear();
                    } else {
                        valuesList = new ArrayList<ContentValues>();
                        items.put(key, valuesList);
                    }
                    // The buffer is sized from available() and filled by one read call; the whole
                    // array is what gets stored, whatever count read returns.
                    byte[] photo = new byte[avail];
                    int byteSize = photoInputStream.read(photo);
                    // When read returns 0 or -1, the list has already been cleared or created and
                    // stays in the map empty, and the method returns 0.
                    if (byteSize > 0) {
                        ContentValues values = new ContentValues();
                        values.put("photo", photo);
                        valuesList.add(values);
                        
                        Log.d("vcardcontact", "photo -> bytesize=" + byteSize);
                        
                        // sum can only reach 1 here, because the method reads one stream once.
                        sum++;
                    }
                }
                photoInputStream.close();
            }
        } catch(IOException e) {
            // An IOException from available, read or close is logged and swallowed, so the caller
            // sees only the returned count, which is still 0 if the failure came before the add.
            Log.d("vcardcontact", "IOException:" + e.getMessage());
        } catch (OutOfMemoryError e) {
        	// An OutOfMemoryError, for example while allocating a large photo buffer, is also
        	// swallowed, and sum keeps whatever value it had reached.
        	Log.d("vcardcontact", "OutOfMemory Error occured at queryContactItemsPhoto");
        } finally {
            // Runs on every exit path, including after a caught error, so each call logs its
            // elapsed milliseconds exactly once.
            Log.d("vcardcontact", "queryContactItemsPhoto finally time("
                    + (System.currentTimeMillis()-tick)
                    + "ms) sum=" + sum);
        }
        
        return sum;
    }

    /**
     * Fills a map of ContactMethod entries under key from the rows of uri, filtered by where and
     * selectionArgs. Rows with equal cm.key overwrite each other, so the returned sum can exceed
     * the map size. For example, three rows where two share a key give sum 3 and two map entries.
     */
    public int loadPostalAddresses(
            Map<String,Map<String,ContactMethod>> postalAddrsMap,
            String key,
            Uri uri, String where, String[] selectionArgs) {

        int sum = 0;
        long tick = System.currentTimeMillis();
        Cursor postalCursor = null;
        try {
            Log.d("vcardcontact", "queryContactPostal: uri=" + uri);
            // Rows come back ordered by the first column of DATA_PROJECTION, so when keys collide,
            // the row that sorts last wins.
            postalCursor = resolver.query(uri,
                    ContactCache.DATA_PROJECTION, where, selectionArgs, ContactCache.DATA_PROJECTION[0]);
            if (null != postalCursor) {
                int numPostals = postalCursor.getCount();
                // With zero rows the bucket under key is left as it was, so data from an earlier
                // load for the same key survives an empty result.
                if (numPostals > 0) {
                    postalCursor.moveToFirst();
                    Map<String,ContactMethod> mapPostal = 
                        postalAddrsMap.get(key);
                    if (null != mapPostal) {
                        mapPostal.clear();
                    } else {
                        mapPostal = new HashMap<String,ContactMethod>();
                        postalAddrsMap.put(key, mapPostal);
                    }
                    for (int i = 0; i < numPostals; i++, postalCursor.moveToNext()) {
                        // Columns 0, 3, 4, 2 and 6 feed the constructor in that order, and the
                        // fifth argument is the constant false. Column 5, logged as isprimary, and
                        // column 1, logged as Kind, are read only for the log line.
                        ContactMethod cm = new ContactMethod(
                                postalCursor.getInt(0),
                                postalCursor.getInt(3),
                                postalCursor.getString(4),
                                postalCursor.getString(2),
                                false,
                                postalCursor.getString(6));
                        Log.d("vcardcontact", "r:"+ i 
                                + " -> id=" + cm.id
                                + " Kind=" + postalCursor.getString(1)
                                + " : type=" + cm.type
                                + " : label=" +cm.label
                                + " : data=" + cm.data
                                + " : aux=" + cm.auxData
                                + " : isprimary=" + postalCursor.getString(5)
                            );
                        // The map key comes from the entry itself, not from the row position, so
                        // duplicate keys keep only the last row.
                        mapPostal.put(cm.key, cm);
                        sum++;
                    }
                }
                postalCursor.close();
            }
        } catch (OutOfMemoryError e) {
        	// Only OutOfMemoryError is caught here; any other runtime exception from the query or
        	// cursor propagates to the caller after the finally block logs.
        	Log.d("vcardcontact", "Out Of Memory Error occured at queryContactPostal");
        } finally {
            Log.d("vcardcontact", "queryContactPostal finally time("
                    + (System.currentTimeMillis()-tick)
                    + "ms) sum=" + sum);
        }

        return sum;
    }

    /**
     * Generic function to loadContactItems
     */
    public int loadContactItems(
            Map<String,List<ContentValues>> items,
            String key,
            Uri uri,
            String[] projection,
            String where, String[] selectionArgs) {
        
        // Copies every row of the query into a list of ContentValues, one per row, and returns the
        // row count.
        int sum = 0;
        long tick = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            Log.d("vcardcontact", "queryContactItems: uri=" + uri);
            // A null sort order leaves the row order, and so the list order, to the provider.
            cursor = resolver.query(uri,
                    projection, where, selectionArgs, null);
            if (null != cursor) {    
                int count = cursor.getCount();
                if (count > 0) {
                    // The list under key is cleared or created only when the query returns rows;
                    // an empty result keeps the earlier list.
                    List<ContentValues> valuesList = items.get(key);
                    if (null != valuesList) {
                        valuesList.clear();
                    } else {
                        valuesList = new ArrayList<ContentValues>();
                        items.put(key, valuesList);
                    }
                    cursor.moveToFirst();
                    for (int i=0; i < count; i++, cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        // Each value is read as a string and stored under the caller's projection
                        // name, not the cursor's column name, which is only logged. For example,
                        // projection {"_id","name"} yields {_id="12", name="Ann"} for a row whose
                        // id column holds 12. The loop assumes the cursor has at least
                        // projection.length columns, in projection order.
                        for (int j=0; j < projection.length; j++) {
                            String colstr = cursor.getColumnName(j);
                            String valstr = cursor.getString(j);
                            values.put(projection[j], valstr);
                            Log.d("vcardcontact", "" + i + ":" + j
                                    + " -> " + colstr + "=" + valstr);
                        }
                        // Each row gets a fresh ContentValues, so entries in the list never share
                        // state.
                        valuesList.add(values);
                        
                        sum++;
                    }
                }
                cursor.close();
            }
        } catch (OutOfMemoryError e) {
        	// As in the other loaders, only out-of-memory is swallowed; sum then reports the rows
        	// added before the failure.
        	Log.d("vcardcontact", "OutOfMemory Error occured at queryContactItems");
        } finally {
            Log.d("vcardcontact", "queryContactItems finally time("
                    + (System.currentTimeMillis()-tick)
                    + "ms) sum=" + sum);
        }

        return sum;
    }

    /**
     * Always queries the People content URI and relies on where and selectionArgs to narrow it to
     * the wanted contacts; the result fills the note map under key.
     */
    public int loadNotes(
            Map<String,Map<String,ContactNoteEntry>> notesMap,
            String key, String where, String[] selectionArgs) {

        int sum = 0;
        long tick = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            Log.d("vcardcontact", "queryContactNote: uri=" + Contacts.People.CONTENT_URI);
            // The sort is on the first column of NOTE_PROJECTION; that column is also read as the
            // entry id below.
            cursor = resolver.query(Contacts.People.CONTENT_URI,
                    ContactCache.NOTE_PROJECTION, where, selectionArgs, ContactCache.NOTE_PROJECTION[0]);
            if (null != cursor) {    
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    Map<String,ContactNoteEntry> mapNotes = 
                        notesMap.get(key);
                    if (null != mapNotes) {
                        mapNotes.clear();
                    } else {
                        mapNotes = new HashMap<String,ContactNoteEntry>();
                        notesMap.put(key, mapNotes);
                    }
                    // Every row counts toward sum, even one whose entry is not stored. For
                    // example, four rows with one empty key give sum 4 and at most three map
                    // entries.
                    for (int j=0; j < count; j++, cursor.moveToNext()) {
                        ContactNoteEntry cne =
                            new ContactNoteEntry(cursor.getInt(0),
                                    cursor.getString(1),
                                    cursor.getString(2));
                        Log.d("vcardcontact", "r:" + j
                                + " -> id=" + cne.id 
                                + " : DisplayName=" + cne.displayName
                                + " : Note=" + cne.note
                            );
                        // Entries with an empty key are never stored, so a later comparison of
                        // note maps cannot be triggered by them.
                        if (!TextUtils.isEmpty(cne.key)) {
                            mapNotes.put(cne.key, cne);
                        }
                        sum++;
                    }
                }
                cursor.close();
            }
        } catch (SQLException sqle) {
            // A SQLException is caught only in this loader; it is printed and the method returns
            // whatever sum had reached.
            sqle.printStackTrace();
        } catch (OutOfMemoryError e) {
        	Log.d("vcardcontact", "Out Of Memory Error occured at queryContactNote");
        } finally {
            Log.d("vcardcontact", "queryContactNote finally time("
                    + (System.currentTimeMillis()-tick)
                    + "ms) sum=" + sum);
        }

        return sum;
    }

    /**
     * Fills two maps from the phone rows of uri: the bucket under key in phoneNumbersMap, and
     * phoneNumbersCutMap, which is shared and never cleared here. Both maps are keyed by the
     * shortened number, and loads for different keys all add to the same shared map, where a later
     * entry replaces an earlier one with an equal key.
     */
    public int loadPhoneNumbers(
            Map<String,Map<String,PhoneEntry>> phoneNumbersMap,
            String key,
            Map<String,PhoneEntry> phoneNumbersCutMap,
            Uri uri) {

        int sum = 0;
        long tick = System.currentTimeMillis();
        Cursor phoneCursor = null;
        try {
            Log.d("vcardcontact", "queryContactPhone: uri=" + uri);
            // No where clause is passed, so uri alone decides which phone rows are read.
            phoneCursor = resolver.query(uri,
                    ContactCache.PHONE_PROJECTION, null, null, ContactCache.PHONE_PROJECTION[0]);
            if (null != phoneCursor) {
                int count = phoneCursor.getCount();
                // As in the other loaders, an empty result leaves the bucket under key untouched.
                if (count > 0) {
                    phoneCursor.moveToFirst();
                    Map<String,PhoneEntry> mapNumbers = 
                        phoneNumbersMap.get(key);
                    if (null != mapNumbers) {
                        mapNumbers.clear();
                    } else {
                        mapNumbers =
                            new HashMap<String,PhoneEntry>();
                        phoneNumbersMap.put(key, mapNumbers);
                    }
                    for (int i=0; i < count; i++, phoneCursor.moveToNext()) {
                        String strPhoneNumber = phoneCursor.getString(2);
                        // Rows with an empty number are skipped but still counted in sum, because
                        // the increment sits outside this check.
                        if (!TextUtils.isEmpty(strPhoneNumber)) {
                            int id = phoneCursor.getInt(0);
                            int type = phoneCursor.getInt(3);
                            String label = phoneCursor.getString(4);
                            PhoneEntry pe =
                                new PhoneEntry(id,
                                        type,
                                        label,
                                        strPhoneNumber);
                            Log.d("vcardcontact", "r:" + i
                                    + " -> id=" + id
                                    + " : DisplayName=" + phoneCursor.getString(1)
                                    + " : type=" + type
                                    + " : label=" + label
                                    + " : number=" + strPhoneNumber
                                );
                            // numbers are compared by their last 8 characters
                            String strPhoneNumberCut = pe.number;
							// Worked example: "0123456789" has length 10, so substring(2) keeps
							// "23456789"; a number of eight or fewer characters is used whole.
							int nLength = pe.number.length();
							if (nLength > 8) {
								strPhoneNumberCut = pe.number.substring(nLength - 8);
							}
                            // A separate PhoneEntry is built for each map, so the shared map and
                            // the per-key map never hold the same instance.
                            PhoneEntry peCut =
                            	new PhoneEntry(id, type, label, strPhoneNumberCut);
                            phoneNumbersCutMap.put(peCut.number, peCut);

                            // Keying by the shortened number means a later row with an equal key
                            // replaces the earlier one in this bucket as well.
                            PhoneEntry peCutMap =
                            new PhoneEntry(id, type, label, strPhoneNumberCut);
                            mapNumbers.put(peCutMap.number, peCutMap);
                        }
                        sum++;
                    }
                }
                phoneCursor.close();
            }
        } catch (OutOfMemoryError e) {
        	Log.d("vcardcontact", "Out Of Memory Error occured at queryContactPhone");
        } finally {
            Log.d("vcardcontact", "queryContactPhone finally time("
                    + (System.currentTimeMillis()-tick)
                    + "ms) sum=" + sum);
        }

        return sum;
    }

    /**
     * Rebuilds items from scratch with one ContactRecord per row of the People content URI, keyed
     * by rawId, and returns the row count.
     */
    public int loadDisplayNames(Map<String,ContactRecord> items,
                                String where,
                                String[] selectionArgs) {
        int sum = 0;
        long tick = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            Log.d("vcardcontact", "queryContactDisplayName: uri=" + Contacts.People.CONTENT_URI);
            // The map is cleared before the query runs, unlike the other loaders, so an empty or
            // failed query leaves it empty rather than stale.
            items.clear();
            cursor = resolver.query(Contacts.People.CONTENT_URI,
                    ContactCache.DISPLAY_NAME_PROJECTION, where, selectionArgs, ContactCache.DISPLAY_NAME_PROJECTION[0]);
            if (null != cursor) {
                int numContacts = cursor.getCount();
                if (numContacts > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < numContacts; i++, cursor.moveToNext()) {
                        // Column 0 is read once as an int and twice as a string for the first
                        // three constructor arguments, and column 1 supplies the display name.
                        ContactRecord cr = new ContactRecord(cursor.getInt(0),
                                                             cursor.getString(0),
                                                             cursor.getString(0),
                                                             cursor.getString(1)       
                                                            );
                        // Keyed by cr.rawId, so rows with equal raw ids keep only the last one.
                        items.put(cr.rawId, cr);
                        Log.d("vcardcontact", "r:" + i
                                + "  -> Id=" + cr.id
                                + " : RawId=" + cr.rawId
                                + " : ContactId=" + cr.contactId
                                + " : DisplayName=" + cr.displayName
                            );
                        sum++;
                    }
                }
                cursor.close();
            }
        } catch (OutOfMemoryError e) {
        	Log.d("vcardcontact", "Out Of Memory Error occured at queryContactDisplayName");
        } finally {
            Log.d("vcardcontact", "queryContactDisplayName finally time("
                    + (System.currentTimeMillis()-tick)
                    + "ms) sum=" + sum);
        }
        
        return sum;
    }
    
    /**
     * Adds rawId to items at most once, when minMap holds a cut number that maxMap lacks or has
     * more entries than maxMap.
     */
    public void checkSamePhone(String rawId,
            List<String> items,
            Map<String,PhoneEntry> minMap, 
            Map<String,PhoneEntry> maxMap) {
        // numChecked counts keys examined in the loop and is logged as sum; it stays 0 when the
        // size check alone decides.
        int numChecked = 0;
        long tick = System.currentTimeMillis();
        Log.d("vcardcontact", "checkSamePhone: rawId=" + rawId);
  
        try {
            // This checks minMap against maxMap in one direction only. Keys found only in maxMap
            // are never looked at, so minMap {a,b} against maxMap {a,b,c} adds nothing. Two empty
            // maps add nothing either.
            if (minMap.size() > maxMap.size()) {
                // Size alone decides here and no keys are compared. For example, minMap with 3
                // entries against maxMap with 2 adds rawId at once.
                items.add(rawId);
                Log.d("vcardcontact", "minMap(" + minMap.size() + ")"
                        + " > maxMap(" + maxMap.size() + ")");
            } else {
                Iterator<Map.Entry<String, PhoneEntry>> minIte = minMap.entrySet().iterator();
                while (minIte.hasNext()) {
                    numChecked++;
                    // When the maps come from loadPhoneNumbers, these keys are the shortened
                    // numbers, so two numbers with equal last eight characters count as the same.
                    String cutPhoneNumber = minIte.next().getKey();
                    if (!maxMap.containsKey(cutPhoneNumber)) {
                        items.add(rawId);
                        Log.d("vcardcontact", "DIFF: cutPhoneNumber=" + cutPhoneNumber);
                        // Stopping at the first missing key keeps the list free of repeated rawIds
                        // from this call; the caller's list may still already hold rawId from
                        // other checks.
                        break;
                    }
                }
            }
        } finally {
            Log.d("vcardcontact", "checkSamePhone: time("
                    + (System.currentTimeMillis()-tick)
                    + "ms) sum=" + numChecked);
        }
    }

    /**
     * Fills the organization map under key from every row of uri, with no extra filter, and
     * returns the row count.
     */
    public int loadOrganizations(
            Map<String,Map<String,OrganizationEntry>> organizationsMap,
            String key,
            Uri uri) {

        int sum = 0;
        long tick = System.currentTimeMillis();
        Cursor organizationCursor = null;
        try {
            Log.d("vcardcontact", "queryContactOrganization: uri=" + uri);
            // The rows are sorted by the first column of ORGANIZATION_PROJECTION, so when oe.key
            // values collide, the row that sorts last is kept.
            organizationCursor = resolver.query(uri,
                    ContactCache.ORGANIZATION_PROJECTION, null, null, ContactCache.ORGANIZATION_PROJECTION[0]);
            if (null != organizationCursor) {
                int count = organizationCursor.getCount();
                if (count > 0) {
                    organizationCursor.moveToFirst();
                    Map<String,OrganizationEntry> mapOrganization = 
                        organizationsMap.get(key);
                    if (null != mapOrganization) {
                        mapOrganization.clear();
                    } else {
                        mapOrganization =
                            new HashMap<String,OrganizationEntry>();
                        organizationsMap.put(key, mapOrganization);
                    }
                    for (int i=0; i < count; i++, organizationCursor.moveToNext()) {
                        // Columns 0 and 1 are read as ints and 2 to 4 as strings, in the order the
                        // log line labels id, type, label, company and title.
                        OrganizationEntry oe =
                            new OrganizationEntry(organizationCursor.getInt(0),
                                    organizationCursor.getInt(1),
                                    organizationCursor.getString(2),
                                    organizationCursor.getString(3),
                                    organizationCursor.getString(4));
                        Log.d("vcardcontact", "r:" + i
                                + " -> id=" + oe.id
                                + " : type=" + oe.type
                                + " : label=" + oe.label
                                + " : company=" + oe.company
                                + " : title=" + oe.title
                            );
                        // As with the other buckets, an equal key replaces the earlier entry, so
                        // sum counts rows, not distinct entries.
                        mapOrganization.put(oe.key, oe);
                        sum++;
                    }
                }
                organizationCursor.close();
            }
        } catch (OutOfMemoryError e) {
        	Log.d("vcardcontact", "Out Of Memory Error occured at queryContactOrganization");
        } finally {
            Log.d("vcardcontact", "queryContactOrganization finally time("
                    + (System.currentTimeMillis()-tick)
                    + "ms) sum=" + sum);
        }

        return sum;
    }
    
    /**
     * Same shape as loadPostalAddresses, with the same DATA_PROJECTION, column mapping and
     * overwrite rule; only uri, where and selectionArgs decide that these rows are emails.
     */
    public int loadEmails(
            Map<String,Map<String,ContactMethod>> contactMethodsMap,
            String key,
            Uri uri, String where, String[] selectionArgs) {

        int sum = 0;
        long tick = System.currentTimeMillis();
        Cursor contactMethodCursor = null;
        try {
            Log.d("vcardcontact", "queryContactEmail: uri=" + uri);
            contactMethodCursor = resolver.query(uri,
                    ContactCache.DATA_PROJECTION, where, selectionArgs, ContactCache.DATA_PROJECTION[0]);
            if (null != contactMethodCursor) {    
                int numContactMethods = contactMethodCursor.getCount();
                if (numContactMethods > 0) {
                    // The cursor is positioned before the bucket is touched, but the bucket is
                    // still cleared or created only when the query returned rows.
                    contactMethodCursor.moveToFirst();
                    Map<String,ContactMethod> mapEmails = 
                        contactMethodsMap.get(key);
                    if (null != mapEmails) {
                        mapEmails.clear();
                    } else {
                        mapEmails = new HashMap<String,ContactMethod>();
                        contactMethodsMap.put(key, mapEmails);
                    }
                    for (int i = 0; i < numContactMethods; i++, contactMethodCursor.moveToNext()) {
                        ContactMethod cm = new ContactMethod(
                                contactMethodCursor.getInt(0),
                                contactMethodCursor.getInt(3),
                                contactMethodCursor.getString(4),
                                contactMethodCursor.getString(2),
                                false,
                                contactMethodCursor.getString(6));
                        Log.d("vcardcontact", "r:"+ i 
                                + " -> id=" + cm.id
                                + " Kind=" + contactMethodCursor.getString(1)
                                + " : type=" + cm.type
                                + " : label=" +cm.label
                                + " : data=" + cm.data
                                + " : aux=" + cm.auxData
                                + " : isprimary=" + contactMethodCursor.getString(5)
                            );
                        // Entries with an equal cm.key replace earlier ones, so two rows that
                        // produce the same key leave one entry.
                        mapEmails.put(cm.key, cm);
                        sum++;
                    }
                }
                contactMethodCursor.close();
            }
        } catch (OutOfMemoryError e) {
        	Log.d("vcardcontact", "Out Of Memory Error occured at queryContactEmail");
        } finally {
            Log.d("vcardcontact", "queryContactEmail finally time("
                    + (System.currentTimeMillis()-tick)
                    + "ms) sum=" + sum);
        }

        return sum;
    }
    
    /**
     * This follows the same rule as checkSamePhone, applied to ContactMethod keys. rawId is added
     * once at most, and keys only in maxMap are ignored.
     */
    public void checkSamePostal(String rawId,
            List<String> items,
            Map<String,ContactMethod> minMap, 
            Map<String,ContactMethod> maxMap) {
        // Results depend on argument order. For example, minMap {a} against maxMap {a,b} adds
        // nothing, while the same maps swapped add rawId, because the first map is larger.
        int numChecked = 0;
        long tick = System.currentTimeMillis();
        Log.d("vcardcontact", "checkSamePostal: rawId=" + rawId);
  
        try {
            if (minMap.size() > maxMap.size()) {
                items.add(rawId);
                Log.d("vcardcontact", "minMap(" + minMap.size() + ")"
                        + " > maxMap(" + maxMap.size() + ")");
            } else {
            	Iterator<Map.Entry<String, ContactMethod>> minIte = minMap.entrySet().iterator();
                while (minIte.hasNext()) {
                    numChecked++;
                    String type_label_content = minIte.next().getKey();
                    if (!maxMap.containsKey(type_label_content)) {
                        items.add(rawId);
                        Log.d("vcardcontact", "DIFF: type_label_content=" + type_label_content);
                        break;
                    }
                }
            }
        } finally {
            Log.d("vcardcontact", "checkSamePostal: time("
                    + (System.currentTimeMillis()-tick)
                    + "ms) sum=" + numChecked);
        }
    }
    
    /**
     * Like loadEmails, except that the last constructor argument is derived from column 6 instead
     * of being copied.
     */
    public int loadIms(
            Map<String,Map<String,ContactMethod>> contactMethodsMap,
            String key,
            Uri uri, String where, String[] selectionArgs) {

        int sum = 0;
        long tick = System.currentTimeMillis();
        Cursor contactMethodCursor = null;
        try {
            Log.d("vcardcontact", "queryContactIm: uri=" + uri);
            contactMethodCursor = resolver.query(uri,
                    ContactCache.DATA_PROJECTION, where, selectionArgs, ContactCache.DATA_PROJECTION[0]);
            if (null != contactMethodCursor) {    
                int numContactMethods = contactMethodCursor.getCount();
                if (numContactMethods > 0) {
                    contactMethodCursor.moveToFirst();
                    Map<String,ContactMethod> mapIm = 
                        contactMethodsMap.get(key);
                    if (null != mapIm) {
                        mapIm.clear();
                    } else {
                        mapIm = new HashMap<String,ContactMethod>();
                        contactMethodsMap.put(key, mapIm);
                    }
                    for (int i = 0; i < numContactMethods; i++, contactMethodCursor.moveToNext()) {
                        // only a predefined (numeric) protocol is kept as aux
                        String data = "";
                        // The decoded protocol's decimal string becomes the value, so a decoded 5
                        // gives "5". A result that is not a Number, or an empty column, leaves
                        // data as "", so such rows differ only in the other fields.
                        String protocolData = contactMethodCursor.getString(6);
                        if (!TextUtils.isEmpty(protocolData)) {
                            Object protocol = Contacts.ContactMethods.decodeImProtocol(protocolData);
                            if (protocol instanceof Number) {
                                data = protocol.toString();
                            }
                        }
                        ContactMethod cm = new ContactMethod(
                                contactMethodCursor.getInt(0),
                                contactMethodCursor.getInt(3),
                                contactMethodCursor.getString(4),
                                contactMethodCursor.getString(2),
                                false,
                                data
                                );

                        Log.d("vcardcontact", "r:"+ i 
                                + " -> id=" + cm.id
                                + " Kind=" + contactMethodCursor.getString(1)
                                + " : type=" + cm.type
                                + " : label=" +cm.label
                                + " : data=" + cm.data
                                + " : aux=" + cm.auxData
                                + " : isprimary=" + contactMethodCursor.getString(5)
                            );

                        // Because custom protocols collapse to "", two IM rows that differ only in
                        // their custom protocol may produce equal keys and keep just one entry.
                        mapIm.put(cm.key, cm);
                        sum++;
                    }
                }
                contactMethodCursor.close();
            }
        } catch (OutOfMemoryError e) {
        	Log.d("vcardcontact", "Out Of Memory Error occured at queryContactIm");
        } finally {
            Log.d("vcardcontact", "queryContactIm finally time("
                    + (System.currentTimeMillis()-tick)
                    + "ms) sum=" + sum);
        }

        return sum;
    }

    /**
     * Appends rawId once at most when minMap is larger than maxMap or has a key maxMap lacks; keys
     * that exist only in maxMap are never examined.
     */
    public void checkSameEmail(String rawId,
            List<String> items,
            Map<String,ContactMethod> minMap, 
            Map<String,ContactMethod> maxMap) {
        int numChecked = 0;
        long tick = System.currentTimeMillis();
        Log.d("vcardcontact", "checkSameEmail: rawId=" + rawId);
  
        try {
            // An empty minMap never adds rawId, because 0 is never greater than any size and the
            // loop has nothing to check.
            if (minMap.size() > maxMap.size()) {
                items.add(rawId);
                Log.d("vcardcontact", "minMap(" + minMap.size() + ")"
                        + " > maxMap(" + maxMap.size() + ")");
            } else {
                Iterator<Map.Entry<String, ContactMethod>> minIte = minMap.entrySet().iterator();
                while (minIte.hasNext()) {
                    numChecked++;
                    String type_label_email = minIte.next().getKey();
                    if (!maxMap.containsKey(type_label_email)) {
                        items.add(rawId);
                        Log.d("vcardcontact", "DIFF: type_label_email=" + type_label_email);
                        break;
                    }
                }
            }
        } finally {
            Log.d("vcardcontact", "checkSameEmail: time("
                    + (System.currentTimeMillis()-tick)
                    + "ms) sum=" + numChecked);
        }
    }

    /**
     * Same test as checkSameEmail, applied to IM buckets, whose keys depend on the reduced
     * protocol value built by loadIms.
     */
    public void checkSameIm(String rawId,
            List<String> items,
            Map<String,ContactMethod> minMap, 
            Map<String,ContactMethod> maxMap) {
        int numChecked = 0;
        long tick = System.currentTimeMillis();
        Log.d("vcardcontact", "checkSameIm: rawId=" + rawId);
  
        try {
            // A larger first map is enough to flag rawId without looking at keys.
            if (minMap.size() > maxMap.size()) {
                items.add(rawId);
                Log.d("vcardcontact", "minMap(" + minMap.size() + ")"
                        + " > maxMap(" + maxMap.size() + ")");
            } else {
            	Iterator<Map.Entry<String, ContactMethod>> minIte = minMap.entrySet().iterator();
                while (minIte.hasNext()) {
                    numChecked++;
                    String type_label_content = minIte.next().getKey();
                    if (!maxMap.containsKey(type_label_content)) {
                        items.add(rawId);
                        Log.d("vcardcontact", "DIFF: type_label_content=" + type_label_content);
                        break;
                    }
                }
            }
        } finally {
            Log.d("vcardcontact", "checkSameIm: time("
                    + (System.currentTimeMillis()-tick)
                    + "ms) sum=" + numChecked);
        }
    }

    /**
     * Same one-directional test for organization buckets, keyed by oe.key as stored by
     * loadOrganizations.
     */
    public void checkSameOrganization(String rawId,
            List<String> items,
            Map<String,OrganizationEntry> minMap, 
            Map<String,OrganizationEntry> maxMap) {
        int numChecked = 0;
        long tick = System.currentTimeMillis();
        Log.d("vcardcontact", "checkSameOrganization: rawId=" + rawId);
  
        try {
            // Equal sizes fall through to the key loop, so two maps with the same count but
            // different keys still flag rawId.
            if (minMap.size() > maxMap.size()) {
                items.add(rawId);
                Log.d("vcardcontact", "minMap(" + minMap.size() + ")"
                        + " > maxMap(" + maxMap.size() + ")");
            } else {
            	Iterator<Map.Entry<String, OrganizationEntry>> minIte = minMap.entrySet().iterator();
                while (minIte.hasNext()) {
                    numChecked++;
                    String type_label_content = minIte.next().getKey();
                    if (!maxMap.containsKey(type_label_content)) {
                        items.add(rawId);
                        Log.d("vcardcontact", "DIFF: type_label_content=" + type_label_content);
                        break;
                    }
                }
            }
        } finally {
            Log.d("vcardcontact", "checkSameOrganization: time("
                    + (System.currentTimeMillis()-tick)
                    + "ms) sum=" + numChecked);
        }
    }
    
    /**
     * Same test for note buckets; since loadNotes drops entries with empty keys, only non-empty
     * note keys can trigger a difference.
     */
    public void checkSameNote(String rawId,
            List<String> items,
            Map<String,ContactNoteEntry> minMap, 
            Map<String,ContactNoteEntry> maxMap) {
        // Declared outside the loop, it holds the last key examined; it is read only inside the
        // loop, for the lookup and the DIFF log line.
        String typeContent = "";
        int numChecked = 0;
        long tick = System.currentTimeMillis();
        Log.d("vcardcontact", "checkSameNote: rawId=" + rawId);
  
        try {
            if (minMap.size() > maxMap.size()) {
                items.add(rawId);
                Log.d("vcardcontact", "minMap(" + minMap.size() + ")"
                        + " > maxMap(" + maxMap.size() + ")");
            } else {
                Iterator<Map.Entry<String, ContactNoteEntry>> minIte = minMap.entrySet().iterator();
                while (minIte.hasNext()) {
                    numChecked++;
                    // Keys are compared only by presence; two entries with equal keys but
                    // different contents count as the same.
                    typeContent = minIte.next().getKey();
                    if (!maxMap.containsKey(typeContent)) {
                        items.add(rawId);
                        Log.d("vcardcontact", "DIFF: typeContent=" + typeContent);
                        break;
                    } 
                }
            }
        } finally {
            Log.d("vcardcontact", "checkSameNote: time("
                    + (System.currentTimeMillis()-tick)
                    + "ms) sum=" + numChecked);
        }
    }
}
