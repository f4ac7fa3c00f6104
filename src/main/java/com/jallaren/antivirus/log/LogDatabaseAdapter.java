/*
 * Wraps one SQLite file, log.db, that holds a single log table. open must be called before addLog
 * or getLastContactLog, and close after them, since db is null until open runs. Each row stores
 * LogEntry's type, time and content as text under an autoincrement _id.
 */
package com.jallaren.antivirus.log;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The log, an SQLite database in the folder given to open().
 */
public class LogDatabaseAdapter {
    private SQLiteDatabase db;

    public void open(String folder) {
        // The table is created only if it is missing, so opening the same folder again keeps
        // earlier rows.
        db = SQLiteDatabase.openOrCreateDatabase(new File(folder, "log.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS log (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " type TEXT, time TEXT, content TEXT)");
    }

    public void close() {
        db.close();
    }

    public long addLog(LogEntry entry) {
        ContentValues values = new ContentValues();
        values.put("type", entry.type);
        values.put("time", entry.time);
        values.put("content", entry.content);
        // Returns the new row's _id, or -1 when SQLite cannot insert the row.
        return db.insert("log", null, values);
    }

    /**
     * The newest contact entry, or null when there is none.
     */
    public LogEntry getLastContactLog() {
        // The newest row is the one with the highest _id, i.e. the last inserted, not the latest
        // time text. The limit "1" returns at most that row.
        Cursor cursor = db.query("log", new String[] { "type", "time", "content" }, "type=?",
                new String[] { LogEntry.TYPE_CONTACT }, null, null, "_id DESC", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new LogEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2));
        } finally {
            // Closed in finally, including when null is returned.
            cursor.close();
        }
    }
}
