/*
 * Lets the user restore contacts from the server or from the SD card. Once the preconditions hold,
 * it launches the matching restore screen with its shouldStart flag set.
 */
package com.jallaren.antivirus.contact;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ContactRestoreGuide extends Activity implements
          AdapterView.OnItemClickListener {
  private RestoreGuideAdapter adapter;
  /**
   * Parallel to optionIcons by index: position 0 is the server option, 1 the card option.
   */
  final int[] optionTitles = { R.string.text_restore_from_server,
          R.string.text_restore_from_card };
  final int[] optionIcons = { R.drawable.restore_from_network,
          R.drawable.restore_from_card };

  /**
   * Latest instance, assigned in onCreate.
   */
  public static Activity activeInstance = null;

  /**
   * Without a login, ContactAccountLogin opens with session 2 and createaccount false, which hides
   * its create-account link. With a login, NetworkRestoreDoing opens directly. shouldStart is set
   * first, and this screen finishes either way.
   */
  private void restoreFromServer() {
    NetworkRestoreDoing.shouldStart = true;

    if (TextUtils.isEmpty(ContactHelper.loggedInUser)) {
          Intent intent = new Intent(this, ContactAccountLogin.class);
          intent.putExtra("session", 2);
          intent.putExtra("createaccount", false);
          startActivity(intent);
      } else {
          Intent intent = new Intent(this, NetworkRestoreDoing.class);
          startActivity(intent);
      }

    finish();
  }

  /**
   * Restoring from the card needs a readable /sdcard directory and a known backup file. That file
   * comes from the "bpfile_card" preference or, failing that, from
   * ContactHelper.findCardBackupFile, which is called only when the preference is empty. If both
   * are empty, a tip is shown and the method returns with shouldStart unset and the screen still
   * open.
   */
  private void restoreFromCard() {
    File root = new File("/sdcard");

    if (root.exists() && root.isDirectory() && root.canRead()) {
          SharedPreferences settings =
                  getSharedPreferences("contact", MODE_PRIVATE);
          String defaultFile = settings.getString("bpfile_card", "");

          if (TextUtils.isEmpty(defaultFile)
                  && TextUtils.isEmpty(ContactHelper.findCardBackupFile(this))) {
              CommonUtils.showMessageDialog(this, R.string.text_not_backup_to_card_tip,
                      R.string.label_tip);

              return;
          }

          CardRestoreDoing.shouldStart = true;

          Intent i = new Intent(this, CardRestoreDoing.class);

          startActivity(i);
          finish();
      } else {
          CommonUtils.showMessageDialog(this, R.string.text_because_nosdcard, R.string.label_tip);
      }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.contact_restore_guide);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    activeInstance = this;
    adapter = new RestoreGuideAdapter(this, this);

    ListView listView =
            (ListView) findViewById(R.id.contact_restore_guide_listview);

    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
  }

  public void onItemClick(AdapterView parent, View view, int position, long id) {
    switch (view.getId()) {
    case R.string.text_restore_from_server:

        restoreFromServer();
        break;

    case R.string.text_restore_from_card:

        restoreFromCard();
        break;
    }
  }
}
