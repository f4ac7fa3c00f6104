/*
 * Writes every phone contact as vCard text into memory and uploads that text with SyncManager. It
 * then records the count under "contacts_network" through saveBackup.
 */
package com.jallaren.antivirus.contact;

import com.jallaren.antivirus.contact.vcard.VCardWriter;
import com.jallaren.antivirus.net.sync.SyncManager;
import com.mymobileprotection15.R;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

/**
 * Backs up every phone contact as vCards to the logged-in account on the server.
 */
public class NetworkBackupDoing extends ContactDoing {
    public static boolean shouldStart = false;

    boolean takeStart() {
        boolean start = shouldStart;
        shouldStart = false;
        return start;
    }

    String work() throws IOException {
        show(getString(R.string.text_backup_doing), false);

        StringWriter text = new StringWriter();
        // The whole backup is held as one string, so memory use grows with the number of contacts.
        int count = VCardWriter.writeContacts(getContentResolver(), text);

        SyncManager.getInstance(this).uploadBackup(text.toString());
        // Recorded only after uploadBackup returns; an exception there skips the record, and the
        // screen shows the failure text.
        saveBackup("contacts_network", count, new Date());
        return getString(R.string.text_backup_server_done, count);
    }
}
