/*
 * Holds a company and title for a contact, with a match key in the same type|label|...|... form as
 * ContactMethod, null parts counting as empty. The four-argument constructor is for parsed
 * entries: it sets id -1 and no label, and sets primary after the key is built, since primary is
 * not part of the key.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * A company and title. Its key is built from type, label, company and title when it is made.
 */
public class OrganizationEntry {
    public int id;

    public int type;

    public String label;

    public String company;

    public String title;

    public boolean primary;

    public final String key;

    public OrganizationEntry(int id, int type, String label, String company, String title) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.company = company;
        this.title = title;
        this.key = type + "|" + ContactMethod.orEmpty(label) + "|"
                + ContactMethod.orEmpty(company) + "|" + ContactMethod.orEmpty(title);
    }

    public OrganizationEntry(int type, String company, String title, boolean isPrimary) {
        this(-1, type, null, company, title);
        this.primary = isPrimary;
    }
}
