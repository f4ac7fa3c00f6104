/*
 * Runs one backup or restore per request on a worker thread and reports through a status text and
 * a cancel button. onCreate asks the subclass's takeStart whether a run was requested, then runs
 * work() and shows its answer, or for any exception the failure text with its message. Every
 * change to the views goes through show, which posts to the main looper, so work and restore can
 * call it from the worker thread. Restores share the import loop in restore, and backups record
 * their result through saveBackup.
 */
package com.jallaren.antivirus.contact;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jallaren.antivirus.contact.vcard.ContactStruct;
import com.jallaren.antivirus.contact.vcard.VCardReader;
import com.jallaren.antivirus.log.LogDatabaseAdapter;
import com.jallaren.antivirus.log.LogEntry;
import com.mymobileprotection15.R;

import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The screen that the backups and restores share. When it finds its shouldStart set, it clears
 * it and runs its work once, off the UI thread, showing the progress and then the result.
 */
abstract class ContactDoing extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TextView statusText;

    private View cancelButton;

    /**
     * volatile because the UI thread writes it and the worker thread reads it at the end of
     * restore.
     */
    private volatile boolean cancelled;

    /**
     * Reads and clears the screen's shouldStart.
     */
    abstract boolean takeStart();

    /**
     * Runs off the UI thread; answers the text that the screen shows at the end.
     */
    abstract String work() throws Exception;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_doing);
        statusText = (TextView) findViewById(R.id.contact_doing_text);
        cancelButton = findViewById(R.id.contact_doing_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clears ContactStruct's run mark as well as this flag; the flag itself only
                // selects which text restore answers.
                cancelled = true;
                ContactStruct.setRunMark(false);
            }
        });

        // takeStart clears the subclass flag, so a screen created again, for example after
        // rotation, does not start a second run.
        if (takeStart()) {
            new Thread(new Runnable() {
                public void run() {
                    String result;
                    try {
                        result = work();
                    } catch (Exception e) {
                        // Every exception from work ends here, so the worker still reaches show
                        // and the screen ends with a text.
                        result = getString(R.string.text_failed, e.getMessage());
                    }
                    show(result, false);
                }
            }).start();
        }
    }

    final void show(final String text, final boolean cancellable) {
        handler.post(new Runnable() {
            public void run() {
                statusText.setText(text);
                cancelButton.setVisibility(cancellable ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Saves a backup's count under countKey, its time as "backup_time", and a contact log entry.
     */
    final void saveBackup(String countKey, int count, Date date) {
        // The same formatted time goes to the preference and to the log entry, so the two match.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);

        getSharedPreferences("contact", MODE_PRIVATE).edit()
                .putString(countKey, String.valueOf(count)).putString("backup_time", time)
                .commit();

        LogDatabaseAdapter log = new LogDatabaseAdapter();
        log.open(getFilesDir().getPath());
        // getTitle() is the activity label, so the log line reads as the screen's title followed
        // by the count.
        log.addLog(new LogEntry(LogEntry.TYPE_CONTACT, time, getTitle() + ": " + count));
        log.close();
    }

    /**
     * Imports the vCard text card by card, showing the count done and a cancel; answers the
     * result.
     */
    final String restore(Reader text) throws IOException {
        // Resetting the flag, the completed count and the run mark first keeps an earlier
        // cancelled run from carrying over into this one.
        cancelled = false;
        ContactStruct.resetCompletedCount();
        ContactStruct.setRunMark(true);
        show(getString(R.string.text_restore_doing, 0), true);
        // The callback posts the count so far through show; the progress text and the final answer
        // both take their number from ContactStruct.getCompletedCount().
        VCardReader.importCards(text, getContentResolver(), new Runnable() {
            public void run() {
                show(getString(R.string.text_restore_doing, ContactStruct.getCompletedCount()),
                        true);
            }
        });
        return getString(cancelled ? R.string.text_restore_cancelled : R.string.text_restore_done,
                ContactStruct.getCompletedCount());
    }
}
