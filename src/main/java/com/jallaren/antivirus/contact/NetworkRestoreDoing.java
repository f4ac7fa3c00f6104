/*
 * Downloads the account's backup text with SyncManager and hands it to ContactDoing.restore, which
 * imports it and answers the result text.
 */
package com.jallaren.antivirus.contact;

import com.jallaren.antivirus.net.sync.SyncManager;

import java.io.IOException;
import java.io.StringReader;

/**
 * Restores the logged-in account's last backup from the server.
 */
public class NetworkRestoreDoing extends ContactDoing {
    public static boolean shouldStart = false;

    boolean takeStart() {
        boolean start = shouldStart;
        shouldStart = false;
        return start;
    }

    String work() throws IOException {
        return restore(new StringReader(SyncManager.getInstance(this).downloadBackup()));
    }
}
