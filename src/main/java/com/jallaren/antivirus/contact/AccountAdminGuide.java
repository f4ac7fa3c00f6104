/*
 * Shows two account options in a list and acts on the tapped one. The first row is login or
 * logoff, depending on whether ContactHelper.loggedInUser is set, and the second row switches
 * account. Every tap ends with finish(), so the screen closes whether it started another screen or
 * logged off in place.
 */
package com.jallaren.antivirus.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallaren.antivirus.net.sync.SyncManager;
import com.mymobileprotection15.R;

/**
 * Account admin: log in when logged out, or log off when logged in, and switch account.
 */
public class AccountAdminGuide extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Both rows use the same icon; the array must be at least as long as the titles, because
     * GuideAdapter indexes both arrays by row.
     */
    final int[] optionIcons = { R.drawable.account_admin, R.drawable.account_admin };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_admin_guide);

        int[] optionTitles = { TextUtils.isEmpty(ContactHelper.loggedInUser)
                ? R.string.text_login : R.string.text_logoff, R.string.text_switch_account };

        ListView listView = (ListView) findViewById(R.id.account_admin_guide_listview);

        listView.setAdapter(new GuideAdapter(this, optionTitles, optionIcons));
        listView.setOnItemClickListener(this);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Works because GuideAdapter sets each row's id to its title string id, so the case labels
        // are string ids, not layout ids.
        switch (view.getId()) {
        case R.string.text_login:
            startActivity(new Intent(this, ContactAccountLogin.class));
            break;

        case R.string.text_logoff:
            SyncManager.getInstance(this).logoff();
            // Cleared after SyncManager's logoff, so the next time this screen opens it offers
            // login.
            ContactHelper.loggedInUser = null;
            break;

        case R.string.text_switch_account:
            startActivity(new Intent(this, ContactAccountSwitch.class));
            break;
        }
        finish();
    }
}
