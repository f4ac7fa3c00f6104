/*
 * Main contact backup and restore screen. A list leads to the backup, restore and account admin
 * screens. A header shows the login state, the number of contacts on the phone and, once any
 * backup count is stored, the backup counts and the date of the last backup. onCreate builds the
 * list. onResume recomputes everything from ContactHelper.loggedInUser, the "contact" preferences,
 * the contacts provider and the log database, then refreshes the adapter, so returning from
 * another screen shows current values.
 */
package com.jallaren.antivirus.contact;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mymobileprotection15.R;
import com.jallaren.antivirus.common.CommonUtils;
import com.jallaren.antivirus.contact.vcard.ContactCache;
import com.jallaren.antivirus.log.LogDatabaseAdapter;
import com.jallaren.antivirus.log.LogEntry;

public class ContactGuide extends Activity implements
        AdapterView.OnItemClickListener {
    private ContactGuideAdapter adapter;

    /**
     * Points at one of the two option arrays below, chosen by whether ContactHelper.loggedInUser
     * is empty; it is recomputed in onCreate and in each onResume.
     */
    int[] visibleOptions = null;

    /**
     * Used when no user is logged in. It differs from loggedInOptions only in its third title, and
     * both third titles open AccountAdminGuide.
     */
    final int[] loggedOutOptions = { R.string.label_backup_contact,
            R.string.label_restore_contact, R.string.text_account_admin_logoff };

    private final int[] loggedInOptions = { R.string.label_backup_contact,
            R.string.label_restore_contact, R.string.text_account_admin_login };

    /**
     * Shared by both option arrays and matched to them by index.
     */
    final int[] optionIcons = { R.drawable.backup_contact,
            R.drawable.restore_contact, R.drawable.account_admin };

    private void openBackup() {
        startActivity(new Intent(this, ContactBackupGuide.class));
    }

    private void openRestore() {
        startActivity(new Intent(this, ContactRestoreGuide.class));
    }

    private void openAccountAdmin() {
        startActivity(new Intent(this, AccountAdminGuide.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_guide);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (TextUtils.isEmpty(ContactHelper.loggedInUser)) {
            visibleOptions = loggedOutOptions;
        } else {
            visibleOptions = loggedInOptions;
        }

        adapter = new ContactGuideAdapter(this, this);

        ListView listView = (ListView) findViewById(R.id.contact_guide_listview);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Both account titles map to the same admin screen, so the third row behaves the same
     * whichever array is visible.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (view.getId()) {
        case R.string.label_backup_contact:

            openBackup();
            break;

        case R.string.label_restore_contact:

            openRestore();
            break;

        case R.string.text_account_admin_logoff:
        case R.string.text_account_admin_login:

            openAccountAdmin();
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        TextView tvLabel =
                (TextView) this.findViewById(R.id.contact_guide_main_valid);

        // Header text shows the logged-in user with the logged-in label. Otherwise it shows the
        // last stored username with the not-logged-in label, or a generic title when no username
        // was ever stored.
        if (TextUtils.isEmpty(ContactHelper.loggedInUser)) {
            visibleOptions = loggedOutOptions;

            String lastUsername =
                    CommonUtils.getStringPref(this, "contact", "user", "");

            if (TextUtils.isEmpty(lastUsername)) {
                tvLabel.setText(R.string.text_contact_backuprestore);
            } else {
                tvLabel.setText(lastUsername + " ["
                        + getText(R.string.label_unlogin) + "]");
            }
        } else {
            visibleOptions = loggedInOptions;
            tvLabel.setText(ContactHelper.loggedInUser + " ["
                    + getText(R.string.label_logined) + "]");
        }

        TextView tvMobileContact =
                (TextView) this
                        .findViewById(R.id.contact_guide_contact_mobile);
        // Only the _id column is needed because just the row count is shown. If the ContactCache
        // URI yields no cursor, the older contacts provider URI is tried.
        String[] projection = new String[] { "_id" };
        Cursor items =
                this.getContentResolver().query(ContactCache.CONTACTS_URI, projection,
                        null, null, null);

        if (items == null) {

            Uri uri = Uri.parse("content://contacts/people");

            items = this.getContentResolver().query(uri, projection, null, null,
                            null);
        }

        // Starts at "0", so a missing cursor and an empty result both show zero; the cursor is
        // closed after counting.
        tvMobileContact.setText("0");

        if (items != null) {
            items.moveToFirst();

            Integer mobileContactCount = items.getCount();

            if (mobileContactCount > 0) {
                tvMobileContact.setText(mobileContactCount.toString());
            }

            items.close();
        }

        TextView tvNote = (TextView) this.findViewById(R.id.contact_guide_note);

        LinearLayout layout1 =
                (LinearLayout) this
                        .findViewById(R.id.contact_guide_layout1);
        LinearLayout layout2 =
                (LinearLayout) this
                        .findViewById(R.id.contact_guide_layout2);
        LinearLayout layout3 =
                (LinearLayout) this
                        .findViewById(R.id.contact_guide_layout3);
        LinearLayout layout4 =
                (LinearLayout) this
                        .findViewById(R.id.contact_guide_layout4);
        SharedPreferences settings =
                getSharedPreferences("contact", MODE_PRIVATE);
        // Both counts are stored as strings defaulting to "0". When both equal "0" (compared
        // ignoring case), the four detail rows are hidden and a note is shown instead.
        String backupToServer = settings.getString("contacts_network", "0");
        String backupToCard =
                settings.getString("contacts_storagecard", "0");

        if (backupToServer.equalsIgnoreCase("0")
                && backupToCard.equalsIgnoreCase("0")) {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.GONE);
            layout4.setVisibility(View.GONE);
            tvNote.setVisibility(View.VISIBLE);
        } else {
            tvNote.setVisibility(View.GONE);
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.VISIBLE);
            layout4.setVisibility(View.VISIBLE);

            TextView tvBackupServer =
                    (TextView) this
                            .findViewById(R.id.contact_guide_contact_network);

            tvBackupServer.setText(backupToServer);

            TextView tvBackupCard =
                    (TextView) this
                            .findViewById(R.id.contact_guide_contact_storage_card);

            tvBackupCard.setText(backupToCard);

            TextView tvBackupTime =
                    (TextView) this
                            .findViewById(R.id.contact_guide_last_backup_time);
            // The database is opened in the app files directory and closed right after the single
            // read, so it is not held while the screen is shown.
            LogDatabaseAdapter logDatabaseAdapter = new LogDatabaseAdapter();
            logDatabaseAdapter.open(getFilesDir().getPath());

            LogEntry contactLog = logDatabaseAdapter.getLastContactLog();

            logDatabaseAdapter.close();

            String lastBackupTime = "";

            if (contactLog != null) {
                if (!TextUtils.isEmpty(contactLog.time)) {
                    lastBackupTime = contactLog.time;
                }
            }

            // The last contact log entry's time wins; the "backup_time" preference is used only
            // when there is no entry or its time is empty.
            if (TextUtils.isEmpty(lastBackupTime)) {
                lastBackupTime = settings.getString("backup_time", "");
            }

            if (!TextUtils.isEmpty(lastBackupTime)) {
                // show only the date part
                int blank = lastBackupTime.indexOf(" ");

                // Everything from the first space on is dropped: "A B" shows "A". A string
                // beginning with a space gives index 0, fails this check and is shown whole.
                if (blank > 0) {
                    lastBackupTime = lastBackupTime.substring(0, blank);
                }

                tvBackupTime.setText(lastBackupTime);
            } else {
                tvBackupTime.setText(R.string.text_no_backup);
            }
        }

        // Refreshes the list so it reflects the visibleOptions chosen above.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
