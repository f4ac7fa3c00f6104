/*
 * A plain holder for one log row that LogDatabaseAdapter writes and reads; TYPE_CONTACT is the
 * type value that getLastContactLog filters on.
 */
package com.jallaren.antivirus.log;

/**
 * One row of the log: its kind, when ("yyyy-MM-dd HH:mm:ss") and what happened.
 */
public class LogEntry {
    public static final String TYPE_CONTACT = "contact";

    public String type;

    public String time;

    public String content;

    public LogEntry(String type, String time, String content) {
        this.type = type;
        this.time = time;
        this.content = content;
    }
}
