/*
 * Screen for a user with no stored account, offering to create one or log in. Both choices
 * register this screen in ContactUserComplete.backupActivity so it can be closed later. The login
 * choice forwards the session number this screen was opened with.
 */
package com.jallaren.antivirus.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.mymobileprotection15.R;

public class ContactUserGuide extends Activity {
	public static Activity activeInstance = null;
	/**
	 * From the "session" extra, default 0; ContactBackupGuide opens this screen with 1.
	 */
	private int session = 0;

    /**
     * This screen stays open behind ContactUserName; ContactUserComplete finishes it later through
     * backupActivity.
     */
    final void goToCreateUser() {
        ContactUserComplete.backupActivity = this;
        startActivity(new Intent(this, ContactUserName.class));
    }

    /**
     * Also registers as ContactAccountLogin.openerActivity, and passes its own session value on to
     * the login screen.
     */
    final void goToLogin() {
        ContactUserComplete.backupActivity = this;
        ContactAccountLogin.openerActivity = this;

        Intent i = new Intent(this, ContactAccountLogin.class);

        i.putExtra("session", session);
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_user_guide);
        activeInstance = this;
        session = this.getIntent().getIntExtra("session", 0);
        findViewById(R.id.contact_user_guide_create).setOnClickListener(
            new UserGuideCreateClickListener(this));
        findViewById(R.id.contact_user_guide_login).setOnClickListener(
            new UserGuideLoginClickListener(this));
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the destroyed screen is no longer referenced through activeInstance.
		activeInstance = null;
	}

  }
