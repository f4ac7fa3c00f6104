/*
 * Holds a contact photo's row id, its type text and its image bytes.
 */
package com.jallaren.antivirus.contact.vcard;

public class PhotoEntry {
    public int id;

    public String type;

    public byte[] data;

    public PhotoEntry(int id, String type, byte[] data) {
        this.id = id;
        this.type = type;
        this.data = data;
    }
}
