/*
 * Holds a phone row: its id, provider phone type, custom label, number and primary flag. The
 * parsed-entry constructor takes the number before the label and sets id -1; unlike the other
 * entries, this one builds no key.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * A phone number; numbers are compared by their last 8 characters where they are matched.
 */
public class PhoneEntry {
    public int id;

    public int type;

    public String label;

    public String number;

    public boolean primary;

    public PhoneEntry(int id, int type, String label, String number) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.number = number;
    }

    public PhoneEntry(int type, String number, String label, boolean isPrimary) {
        this(-1, type, label, number);
        this.primary = isPrimary;
    }
}
