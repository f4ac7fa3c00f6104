/*
 * Converts between vCard TEL types and provider phone types, and formats structured names.
 * PHONE_TYPES is indexed by the provider phone type constants: getTypeFromCollection reads types
 * through indexOf and getTypeNames writes them through get, so both depend on the list keeping
 * that order. isAsciiString decides whether the family-first order is used.
 */
package com.jallaren.antivirus.contact.vcard;

import android.provider.Contacts;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class ContactUtils {
    /**
     * vCard TEL types by provider phone type; the fax types add "FAX" to HOME or WORK.
     */
    private static final List<String> PHONE_TYPES = Arrays.asList(null, "HOME", "CELL", "WORK",
            "WORK", "HOME", "PAGER", "OTHER");

    private ContactUtils() {
    }

    /**
     * Null and empty text count as ASCII. Any char above 0x7F makes the result false, so "Müller"
     * is not ASCII.
     */
    public static boolean isAsciiString(String text) {
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) > 0x7f) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Joins the non-empty parts with spaces, in the order that ContactConfig.getNameOrder gives,
     * as ContactStruct orders a structured name.
     */
    public static String formatDisplayName(int flags, String lastName, String middleName,
            String firstName) {
        List<String> parts;
        // Only 4 and 8 choose other orders. Both 0 and 12 (both bits set) fall to the default
        // order of given, middle, family.
        switch (ContactConfig.getNameOrder(flags)) {
        case 4:
            parts = Arrays.asList(middleName, firstName, lastName);
            break;
        case 8:
            // Family-first is used only when the family name or the given name has a non-ASCII
            // char. With family "Lee" and given "Jo", both ASCII, the result is still "Jo Lee"; a
            // null name counts as ASCII.
            if (isAsciiString(lastName) && isAsciiString(firstName)) {
                parts = Arrays.asList(firstName, middleName, lastName);
            } else {
                parts = Arrays.asList(lastName, middleName, firstName);
            }
            break;
        default:
            parts = Arrays.asList(firstName, middleName, lastName);
            break;
        }
        // Null and empty parts are dropped so no double spaces appear; if every part is empty the
        // result is "".
        List<String> present = new ArrayList<String>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                present.add(part);
            }
        }
        return TextUtils.join(" ", present);
    }

    /**
     * The provider phone type (an Integer) for a TEL's TYPE values, or the label (a String) of a
     * custom type. "X-" is dropped from a custom label; no type at all is TYPE_HOME.
     */
    public static Object getTypeFromCollection(Collection types) {
        // type stays -1 until a known type is seen. A custom label is taken only while no known
        // type has been seen, so "WORK" wins over any X- label whatever their order. A later
        // unknown value replaces an earlier label.
        int type = -1;
        String label = null;
        boolean isFax = false;
        if (types != null) {
            for (Object value : types) {
                String typeString = (String) value;
                String typeValue = typeString.toUpperCase();
                if (typeValue.equals("FAX")) {
                    isFax = true;
                } else if (typeValue.equals("PREF") || typeValue.equals("VOICE")) {
                    // not a kind of phone
                } else if (PHONE_TYPES.contains(typeValue)) {
                    // indexOf finds the first match, so "HOME" gives 1 and "WORK" gives 3, never
                    // the fax slots 4 and 5; those come only through isFax below.
                    type = PHONE_TYPES.indexOf(typeValue);
                } else if (type < 0) {
                    // The prefix test uses the upper-cased value, but the label is cut from the
                    // original text, so "x-Car" yields "Car" and "Boat" stays "Boat".
                    label = typeValue.startsWith("X-") ? typeString.substring(2) : typeString;
                }
            }
        }
        if (type < 0) {
            if (label != null) {
                return label;
            }
            type = Contacts.PhonesColumns.TYPE_HOME;
        }
        // A fax keeps WORK as fax-work and turns everything else, including CELL or the default
        // home, into fax-home. {"WORK","FAX"} gives TYPE_FAX_WORK, and {"FAX"} alone gives
        // TYPE_FAX_HOME.
        if (isFax) {
            type = type == Contacts.PhonesColumns.TYPE_WORK ? Contacts.PhonesColumns.TYPE_FAX_WORK
                    : Contacts.PhonesColumns.TYPE_FAX_HOME;
        }
        return Integer.valueOf(type);
    }

    /**
     * The TEL types to write for a provider phone type, which getTypeFromCollection maps back.
     */
    public static List<String> getTypeNames(int type, String label) {
        List<String> names = new ArrayList<String>();
        // Type 0 (custom) and out-of-range types fall through to the label. Type 4 gives
        // ["WORK","FAX"], and type 0 with label "Car" gives ["X-Car"]. A custom type with an empty
        // label gives an empty list, which reads back as TYPE_HOME.
        if (type > 0 && type < PHONE_TYPES.size()) {
            names.add(PHONE_TYPES.get(type));
            if (type == Contacts.PhonesColumns.TYPE_FAX_WORK
                    || type == Contacts.PhonesColumns.TYPE_FAX_HOME) {
                names.add("FAX");
            }
        } else if (!TextUtils.isEmpty(label)) {
            names.add("X-" + label);
        }
        return names;
    }
}
