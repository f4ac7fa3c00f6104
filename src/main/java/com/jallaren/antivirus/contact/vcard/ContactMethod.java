/*
 * Holds one contact method with its row id and a match key that is computed once in the
 * constructor, so assigning the public fields later never changes the key. The list constructor
 * turns the components of an ADR into one data string, with id -1 and an empty auxData.
 */
package com.jallaren.antivirus.contact.vcard;

import java.util.List;

/**
 * An e-mail, postal address or IM. Its key is built from type, label, data and auxData, so a
 * parsed entry and the same stored entry have equal keys.
 */
public class ContactMethod {
    public int id;

    public int type;

    public String label;

    public String data;

    public String auxData;

    public boolean primary;

    public final String key;

    public ContactMethod(int id, int type, String label, String data, boolean isPrimary,
            String auxData) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.data = data;
        this.primary = isPrimary;
        this.auxData = auxData;
        // Null parts count as empty, so type 1 with label null, data "a" and auxData null gives
        // the key "1||a|".
        this.key = type + "|" + orEmpty(label) + "|" + orEmpty(data) + "|" + orEmpty(auxData);
    }

    /**
     * A postal address from the parts of a vCard ADR: the non-empty parts joined with a space,
     * so an address that the backup wrote as one part reads back unchanged.
     */
    public ContactMethod(int type, List values, String label, boolean isPrimary) {
        this(-1, type, label, joinParts(values), isPrimary, "");
    }

    /**
     * Each part must be a non-null String. Empty parts are skipped without leaving extra spaces,
     * so ["", "", "1 Main St", "", "Town"] gives "1 Main St Town", and all-empty parts give "".
     */
    private static String joinParts(List values) {
        StringBuilder builder = new StringBuilder();
        for (Object part : values) {
            if (((String) part).length() > 0) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append((String) part);
            }
        }
        return builder.toString();
    }

    static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
