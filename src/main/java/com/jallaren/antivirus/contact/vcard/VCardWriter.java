/*
 * Reads the people table through ContactDataReader. For each person it loads the phones, contact
 * methods, organizations and photo, then writes one VCARD in a fixed order: N and FN, TEL,
 * EMAIL/ADR/IM, ORG and TITLE, NOTE, PHOTO. Types go out in the forms that
 * ContactUtils.getTypeFromCollection and the ADR list constructor of ContactMethod read back, such
 * as X- for custom labels and the whole address in one ADR component. All rows of one person go
 * into one map, keyed by the kind of row.
 */
package com.jallaren.antivirus.contact.vcard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.Contacts;
import android.text.TextUtils;
import android.util.Base64;

import com.github.mangstadt.vinnie.SyntaxStyle;
import com.github.mangstadt.vinnie.VObjectParameters;
import com.github.mangstadt.vinnie.io.VObjectPropertyValues;
import com.github.mangstadt.vinnie.io.VObjectWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the contacts of the provider as vCard 3.0 text that VCardReader reads back into the same
 * contacts.
 */
public final class VCardWriter {
    /** IM property names by protocol code, as ContactStruct reads them. */
    private static final String[] IM_PROPERTIES = { "X-AIM", "X-MSN", "X-YAHOO",
            "X-SKYPE-USERNAME", "X-QQ", "X-GOOGLE-TALK", "X-ICQ", "X-JABBER" };

    /** ADR and EMAIL types by contact method type. */
    private static final String[] METHOD_TYPES = { null, "HOME", "WORK", null };

    private VCardWriter() {
    }

    /**
     * Writes every contact; returns how many were written.
     */
    public static int writeContacts(ContentResolver resolver, Writer out) throws IOException {
        ContactDataReader reader = new ContactDataReader(resolver);
        Map<String, List<ContentValues>> people = new HashMap<String, List<ContentValues>>();
        reader.loadContactItems(people, "people", Contacts.People.CONTENT_URI,
                new String[] { "_id", "name", "notes" }, null, null);
        // No key means the query gave no rows. Then the writer is never created, nothing is
        // written and 0 is returned.
        if (!people.containsKey("people")) {
            return 0;
        }
        // SyntaxStyle.NEW is the vCard 3.0 syntax, which matches the VERSION written below.
        VObjectWriter writer = new VObjectWriter(out, SyntaxStyle.NEW);
        for (ContentValues person : people.get("people")) {
            Uri uri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, person.getAsString("_id"));
            // A fresh map for each person, so one contact's rows never show up in the next card.
            Map<String, List<ContentValues>> items = new HashMap<String, List<ContentValues>>();
            reader.loadContactItems(items, "phones",
                    Uri.withAppendedPath(uri, Contacts.People.Phones.CONTENT_DIRECTORY),
                    new String[] { "type", "label", "number" }, null, null);
            reader.loadContactItems(items, "methods",
                    Uri.withAppendedPath(uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY),
                    new String[] { "kind", "type", "label", "data", "aux_data" }, null, null);
            reader.loadContactItems(items, "organizations",
                    Uri.withAppendedPath(uri, "organizations"),
                    new String[] { "type", "label", "company", "title" }, null, null);
            reader.loadPhotos(items, "photo", uri);

            writer.writeBeginComponent("VCARD");
            writer.writeVersion("3.0");
            String name = person.getAsString("name");
            if (!TextUtils.isEmpty(name)) {
                // The whole stored name goes into the given-name component with the other
                // components empty, e.g. N:;Jo Lee;;; and FN:Jo Lee. Nothing is written for an
                // empty or null name.
                writer.writeProperty("N", VObjectPropertyValues.writeSemiStructured(
                        Arrays.asList("", name, "", "", ""), false, true));
                writer.writeProperty("FN", VObjectPropertyValues.escape(name));
            }
            for (ContentValues phone : list(items, "phones")) {
                // getTypeNames turns a work fax (type 4) into two TYPE parameters, WORK and FAX,
                // and a custom type into X- plus its label.
                write(writer, "TEL", ContactUtils.getTypeNames(phone.getAsInteger("type"),
                        phone.getAsString("label")), phone.getAsString("number"));
            }
            for (ContentValues method : list(items, "methods")) {
                writeMethod(writer, method);
            }
            for (ContentValues organization : list(items, "organizations")) {
                // ORG is written for every organization row, even one with no company, as an empty
                // value through write; TITLE is written only when it is non-empty.
                write(writer, "ORG", Collections.<String>emptyList(),
                        organization.getAsString("company"));
                if (!TextUtils.isEmpty(organization.getAsString("title"))) {
                    write(writer, "TITLE", Collections.<String>emptyList(),
                            organization.getAsString("title"));
                }
            }
            if (!TextUtils.isEmpty(person.getAsString("notes"))) {
                write(writer, "NOTE", Collections.<String>emptyList(), person.getAsString("notes"));
            }
            for (ContentValues photo : list(items, "photo")) {
                VObjectParameters params = new VObjectParameters();
                params.put("ENCODING", "b");
                // The image bytes go out as base64 with NO_WRAP, so the value holds no line breaks
                // of its own.
                writer.writeProperty(null, "PHOTO", params,
                        Base64.encodeToString(photo.getAsByteArray("photo"), Base64.NO_WRAP));
            }
            writer.writeEndComponent("VCARD");
        }
        writer.flush();
        // Counts every person row, including one whose card holds nothing but VERSION.
        return people.get("people").size();
    }

    /**
     * Picks TYPE values from the method's type and label, then writes by kind: EMAIL, ADR or an IM
     * property. Any other kind writes nothing.
     */
    private static void writeMethod(VObjectWriter writer, ContentValues method)
            throws IOException {
        int type = method.getAsInteger("type");
        String label = method.getAsString("label");
        List<String> types = new ArrayList<String>();
        // A custom label "Cabin" becomes X-Cabin, and home (1) becomes HOME. A custom type with an
        // empty label, and TYPE_OTHER (3, a null slot), get no TYPE.
        if (type == Contacts.ContactMethodsColumns.TYPE_CUSTOM && !TextUtils.isEmpty(label)) {
            types.add("X-" + label);
        } else if (type > 0 && type < METHOD_TYPES.length && METHOD_TYPES[type] != null) {
            types.add(METHOD_TYPES[type]);
        }
        String data = method.getAsString("data");
        switch (method.getAsInteger("kind")) {
        case Contacts.KIND_EMAIL:
            // An e-mail of TYPE_OTHER gets TYPE=INTERNET instead, since METHOD_TYPES has no name
            // for it.
            if (type == Contacts.ContactMethodsColumns.TYPE_OTHER) {
                types.add("INTERNET");
            }
            write(writer, "EMAIL", types, data);
            break;
        case Contacts.KIND_POSTAL:
            // The whole data string goes into the third (street) of the seven ADR components, so
            // "1 Main St" writes as ;;1 Main St;;;; and reads back as that same single string.
            writer.writeProperty(null, "ADR", typeParams(types),
                    VObjectPropertyValues.writeSemiStructured(
                            Arrays.asList("", "", data, "", "", "", ""), false, true));
            break;
        case Contacts.KIND_IM:
            // decodeImProtocol gives an Integer for a predefined protocol and a String for a
            // custom one. Only codes 0 to 7 have a property name, so custom protocols and other
            // codes write no IM line.
            Object protocol = Contacts.ContactMethods.decodeImProtocol(method.getAsString("aux_data"));
            if (protocol instanceof Integer && (Integer) protocol >= 0
                    && (Integer) protocol < IM_PROPERTIES.length) {
                write(writer, IM_PROPERTIES[(Integer) protocol], Collections.<String>emptyList(),
                        data);
            }
            break;
        }
    }

    private static void write(VObjectWriter writer, String name, List<String> types, String value)
            throws IOException {
        // A null value is written as empty, so an organization with no company still gives an ORG
        // line.
        writer.writeProperty(null, name, typeParams(types),
                VObjectPropertyValues.escape(value == null ? "" : value));
    }

    private static VObjectParameters typeParams(List<String> types) {
        VObjectParameters params = new VObjectParameters();
        // One TYPE entry is added per name, and an empty list gives no parameters at all.
        for (String type : types) {
            params.put("TYPE", type);
        }
        return params;
    }

    private static List<ContentValues> list(Map<String, List<ContentValues>> items, String key) {
        // A missing kind reads as an empty list, so the loops in writeContacts skip it.
        return items.containsKey(key) ? items.get(key) : Collections.<ContentValues>emptyList();
    }
}
