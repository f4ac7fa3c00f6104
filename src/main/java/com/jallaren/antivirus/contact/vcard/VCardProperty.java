/*
 * A plain holder that VCardReader.toProperty fills and ContactStruct reads. Repeated parameters of
 * one name are merged into one collection in params; values starts empty, and data stays null
 * unless ENCODING is b or BASE64.
 */
package com.jallaren.antivirus.contact.vcard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One vCard property as ContactStruct.parseProperty takes it: the name, each parameter's values
 * (bare vCard 2.1 values under "TYPE"), the ';' components of the value, and the decoded bytes of
 * a base64 value.
 */
public class VCardProperty {
    public String name;

    public final Map<String, Collection<String>> params = new HashMap<String, Collection<String>>();

    public List<String> values = new ArrayList<String>();

    public byte[] data;
}
