/*
 * Runs a vinnie VObjectReader over the text and turns its events into contacts. A VCARD begin
 * creates a fresh ContactStruct, each property inside the card is converted by toProperty and
 * passed to parseProperty, and the VCARD end calls finishParsing, then pushIntoContentResolver,
 * and counts the card. Properties outside a card are ignored, because contact is null there.
 */
package com.jallaren.antivirus.contact.vcard;

import android.content.ContentResolver;
import android.util.Base64;

import com.github.mangstadt.vinnie.VObjectProperty;
import com.github.mangstadt.vinnie.io.Context;
import com.github.mangstadt.vinnie.io.SyntaxRules;
import com.github.mangstadt.vinnie.io.VObjectDataAdapter;
import com.github.mangstadt.vinnie.io.VObjectPropertyValues;
import com.github.mangstadt.vinnie.io.VObjectReader;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Reads vCard 2.1 and 3.0 text card by card into ContactStruct and pushes each card into the
 * contacts provider, inserted or merged into the stored contact of the same name.
 */
public final class VCardReader {
    private VCardReader() {
    }

    /**
     * Imports every card of the text; afterEachCard runs when a card has been pushed. Returns the
     * number of cards read.
     */
    public static int importCards(Reader text, final ContentResolver resolver,
            final Runnable afterEachCard) throws IOException {
        // A one-element array, so the anonymous adapter can increment the count that the method
        // returns.
        final int[] cards = { 0 };
        VObjectReader reader = new VObjectReader(text, SyntaxRules.vcard());
        try {
            reader.parse(new VObjectDataAdapter() {
                // The card being read; null between cards.
                private ContactStruct contact;

                @Override
                public void onComponentBegin(String name, Context context) {
                    if (name.equalsIgnoreCase("VCARD")) {
                        contact = new ContactStruct();
                    }
                }

                @Override
                public void onProperty(VObjectProperty property, Context context) {
                    if (contact != null) {
                        contact.parseProperty(toProperty(property));
                    }
                }

                @Override
                public void onComponentEnd(String name, Context context) {
                    if (name.equalsIgnoreCase("VCARD") && contact != null) {
                        contact.finishParsing();
                        contact.pushIntoContentResolver(resolver);
                        // Clearing it makes properties after END, and a repeated END, do nothing
                        // until the next BEGIN.
                        contact = null;
                        cards[0]++;
                        // Runs for every card without a null check, so callers must pass a
                        // Runnable. It runs on the parsing thread after the push.
                        afterEachCard.run();
                    }
                }
            });
        } finally {
            // Closed in finally, so the reader is also released when parse throws.
            reader.close();
        }
        return cards[0];
    }

    /**
     * Bare vCard 2.1 parameter values count as TYPE values, and a comma list as its values.
     */
    static VCardProperty toProperty(VObjectProperty property) {
        VCardProperty result = new VCardProperty();
        result.name = property.getName().toUpperCase();
        for (Map.Entry<String, List<String>> param : property.getParameters()) {
            // A null key comes from a vCard 2.1 bare parameter such as TEL;HOME;VOICE, so such
            // values land under TYPE. Names are upper-cased, but values keep their case.
            String paramName = param.getKey() == null ? "TYPE" : param.getKey().toUpperCase();
            Collection<String> values = result.params.get(paramName);
            if (values == null) {
                values = new ArrayList<String>();
                result.params.put(paramName, values);
            }
            for (String value : param.getValue()) {
                // TYPE=home,cell becomes two values, "home" and "cell", each trimmed of spaces.
                for (String part : value.split(",")) {
                    values.add(part.trim());
                }
            }
        }
        String value = property.getValue();
        // The ';' components of the raw value; for example ";;Street;Town;;;" becomes seven
        // strings.
        result.values = VObjectPropertyValues.parseSemiStructured(value);
        Collection<String> encoding = result.params.get("ENCODING");
        if (encoding != null) {
            for (String name : encoding) {
                if (name.equalsIgnoreCase("b") || name.equalsIgnoreCase("BASE64")) {
                    // Decoding uses the whole raw value, not values, so a ';' inside the text
                    // stays part of it. Invalid base64 makes Base64.decode throw
                    // IllegalArgumentException.
                    result.data = Base64.decode(value, Base64.DEFAULT);
                }
            }
        }
        return result;
    }
}
