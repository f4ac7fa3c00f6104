/*
 * Lets the user choose where to back up contacts, to the server or to the SD card, from a list
 * whose item ids onItemClick matches against the option titles. The server path goes through
 * account setup or login first when needed. Each path sets the target screen's shouldStart flag
 * before launching it.
 */
package com.jallaren.antivirus.contact;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mymobileprotection15.R;
import com.jallaren.antivirus.common.CommonUtils;

import java.io.File;

public class ContactBackupGuide extends Activity implements
        AdapterView.OnItemClickListener {
    private BackupGuideAdapter adapter;

    /**
     * Parallel to optionIcons by index: position 0 is the server option, 1 the card option.
     */
    final int[] optionTitles = { R.string.text_backup_to_server,
            R.string.text_bckup_to_card };

    final int[] optionIcons = { R.drawable.backup_to_network,
            R.drawable.backup_to_card };

    /**
     * Holds the most recently created instance; assigned in onCreate.
     */
    public static Activity activeInstance = null;

    /**
     * Three outcomes. With no stored username the user goes to ContactUserGuide. With a stored
     * username but no current login the user goes to ContactAccountLogin. With an active login the
     * user goes straight to NetworkBackupDoing. The first two carry session 1. shouldStart is set
     * before branching, and this screen finishes in every case.
     */
    private void backupToServer() {
        NetworkBackupDoing.shouldStart = true;

        String lastUsername =
                getSharedPreferences("contact", MODE_PRIVATE).getString("user",
                        "");

        if (TextUtils.isEmpty(lastUsername)) {
            Intent i = new Intent(this, ContactUserGuide.class);

            i.putExtra("session", 1);
            startActivity(i);
        } else {
            if (TextUtils.isEmpty(ContactHelper.loggedInUser)) {
                Intent i = new Intent(this, ContactAccountLogin.class);

                i.putExtra("session", 1);
                startActivity(i);
            } else {
                Intent intent =
                        new Intent(this, NetworkBackupDoing.class);
                startActivity(intent);
            }
        }

        finish();
    }

    /**
     * The card path needs /sdcard to exist, be a directory and be readable. Otherwise a message
     * dialog appears, shouldStart is left unchanged and this screen stays open for another choice.
     */
    private void backupToCard() {
        File root = new File("/sdcard");

        if (root.exists() && root.isDirectory() && root.canRead()) {
            CardBackupDoing.shouldStart = true;

            Intent intent = new Intent(this, CardBackupDoing.class);

            startActivity(intent);
            finish();
        } else {
            CommonUtils.showMessageDialog(this, R.string.text_because_nosdcard, R.string.label_tip);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_backup_guide);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activeInstance = this;
        adapter = new BackupGuideAdapter(this, this);

        ListView listView =
                (ListView) findViewById(R.id.contact_backup_guide_listview);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    // list item ids are the option title string ids
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (view.getId()) {
        case R.string.text_backup_to_server:

            backupToServer();
            break;

        case R.string.text_bckup_to_card:

            backupToCard();
            break;
        }
    }
}
