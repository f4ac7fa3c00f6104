/*
 * Writes every phone contact to a new time-stamped .vcf file under ContactHelper.CARD_FOLDER, then
 * records the count and the file path. The path saved under "bpfile_card" is the file that
 * CardRestoreDoing restores by default.
 */
package com.jallaren.antivirus.contact;

import com.jallaren.antivirus.contact.vcard.VCardWriter;
import com.mymobileprotection15.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Backs up every phone contact as a vCard file on the card.
 */
public class CardBackupDoing extends ContactDoing {
    public static boolean shouldStart = false;

    /**
     * Clears the flag as it reads it, so one request gives one backup even if the screen is
     * created again.
     */
    boolean takeStart() {
        boolean start = shouldStart;
        shouldStart = false;
        return start;
    }

    String work() throws IOException {
        show(getString(R.string.text_backup_doing), false);

        Date date = new Date();
        File folder = new File(ContactHelper.CARD_FOLDER);
        // If the folder still does not exist, opening the stream below throws, and ContactDoing
        // shows the failure text.
        folder.mkdirs();
        // The stamp has fixed-width fields from year down to second, so the file names sort in
        // time order; findCardBackupFile relies on this.
        File file = new File(folder, "contacts_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date) + ".vcf");
        Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
        int count;
        try {
            count = VCardWriter.writeContacts(getContentResolver(), out);
        } finally {
            out.close();
        }

        getSharedPreferences("contact", MODE_PRIVATE).edit()
                .putString("bpfile_card", file.getPath()).commit();
        saveBackup("contacts_storagecard", count, date);
        return getString(R.string.text_backup_card_done, count, file.getPath());
    }
}
