/*
 * Picks the card backup file, either the one CardBackupDoing last recorded or else the newest .vcf
 * that ContactHelper finds. It then feeds that file as UTF-8 to ContactDoing.restore.
 */
package com.jallaren.antivirus.contact;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Restores the contacts of the card backup: the file in "bpfile_card", or the newest one found.
 */
public class CardRestoreDoing extends ContactDoing {
    public static boolean shouldStart = false;

    boolean takeStart() {
        boolean start = shouldStart;
        shouldStart = false;
        return start;
    }

    String work() throws IOException {
        String path = getSharedPreferences("contact", MODE_PRIVATE).getString("bpfile_card", "");
        if (TextUtils.isEmpty(path)) {
            // Gives "" when no file is found; the open below then throws, and the screen shows the
            // failure text.
            path = ContactHelper.findCardBackupFile(this);
        }

        Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8);
        try {
            return restore(in);
        } finally {
            in.close();
        }
    }
}
