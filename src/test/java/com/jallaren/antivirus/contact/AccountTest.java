/*
 * Drives the account screens under Robolectric against a local AccountServer. The server's address
 * is stored as the contact server preference, which SyncManager reads on every request. The
 * helpers fill and submit the user name and password forms, then wait until the screen finishes or
 * an alert reports a failure. ContactHelper.loggedInUser is the shared login state: tests set it
 * to null to be logged off after creating an account, and check it after logging in.
 */
package com.jallaren.antivirus.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.jallaren.antivirus.common.CommonUtils;
import com.jallaren.antivirus.stubs.AccountServer;
import com.mymobileprotection15.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Log in, switch account, create account and account admin, against the account server's
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private AccountServer server;

    private Context context;

    @Before
    public void setUp() throws Exception {
        Screens.setUp();
        server = new AccountServer(0);
        context = RuntimeEnvironment.getApplication();
        // commit writes the preference at once, so the test's first request already goes to this
        // server.
        context.getSharedPreferences("contact", Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).commit();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the server is stopped either way.
        server.stop();
    }

    /**
     * Types straight into two text fields by id, so the same helper serves the user name, login
     * and switch screens.
     */
    static void fill(Activity screen, int userId, int passwordId, String user, String password) {
        ((EditText) screen.findViewById(userId)).setText(user);
        ((EditText) screen.findViewById(passwordId)).setText(password);
    }

    /** Creates the account from a user guide; answers the screen that it opened. */
    static Activity createAccount(Activity userGuide, String user, String password)
            throws Exception {
        userGuide.findViewById(R.id.contact_user_guide_create).performClick();
        final Activity userName = Screens.next(userGuide);
        fill(userName, R.id.contact_user_name_user, R.id.contact_user_name_pwd, user, password);
        userName.findViewById(R.id.contact_user_name_ok).performClick();
        // Creation finishes asynchronously, so the test waits for the user name screen to finish
        // before it takes the screen that screen opened.
        Screens.waitFor(() -> userName.isFinishing());
        return Screens.next(userName);
    }

    /** Logs in on a login or switch screen; waits until it closes or says why it didn't. */
    static void logIn(final Activity screen, int userId, int passwordId, int okId, String user,
            String password) throws Exception {
        fill(screen, userId, passwordId, user, password);
        screen.findViewById(okId).performClick();
        // Stops waiting on either outcome, so the failure tests can go on and check the message.
        Screens.waitFor(() -> screen.isFinishing() || failure() != null);
    }

    static String failure() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A ProgressDialog is also an AlertDialog, so it is skipped; otherwise the progress box
        // shown during a request would read as a failure. A dialog that is no longer showing also
        // counts as no failure.
        return dialog == null || !dialog.isShowing() || dialog instanceof android.app.ProgressDialog
                ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void createdAccountIsLoggedInAndLogOffKeepsItsName() throws Exception {
        ActivityController<ContactGuide> guide = Robolectric.buildActivity(ContactGuide.class)
                .setup();
        Activity userGuide = Screens.start(ContactUserGuide.class);

        // Creating an account also logs in to it and leads to the completion screen.
        Activity complete = createAccount(userGuide, "ann@example.org", "secret");
        assertTrue(complete instanceof ContactUserComplete);
        complete.findViewById(R.id.contact_user_complete_complete).performClick();
        assertTrue(userGuide.isFinishing());
        // Pause and resume make the guide show the current login state before its status line is
        // read.
        guide.pause().resume();
        assertEquals("ann@example.org [logged in]",
                Screens.text(guide.get(), R.id.contact_guide_main_valid));

        // Logging off from account admin must keep the user name and change only the state shown.
        Screens.click(guide.get(), R.id.contact_guide_listview, R.string.text_account_admin_login);
        Activity admin = Screens.next(guide.get());
        Screens.click(admin, R.id.account_admin_guide_listview, R.string.text_logoff);
        guide.pause().resume();
        assertEquals("ann@example.org [not logged in]",
                Screens.text(guide.get(), R.id.contact_guide_main_valid));
    }

    @Test
    public void loginRemembersThePasswordAndPrefillsTheNextLogin() throws Exception {
        createAccount(Screens.start(ContactUserGuide.class), "ann@example.org", "secret");
        // Clearing the logged-in user leaves the test logged off, with the created account's name
        // still stored.
        ContactHelper.loggedInUser = null;

        Activity login = Screens.start(ContactAccountLogin.class);
        assertEquals("ann@example.org",
                Screens.text(login, R.id.contact_account_login_user));
        // With only the stored user name shown, OK starts disabled.
        assertFalse(login.findViewById(R.id.contact_account_login_ok).isEnabled());
        // The check control is set before submitting. The password is then expected in the
        // protected preference and, prefilled, in the next login screen.
        login.findViewById(R.id.contact_account_login_check).performClick();
        logIn(login, R.id.contact_account_login_user, R.id.contact_account_login_pwd,
                R.id.contact_account_login_ok, "ann@example.org", "secret");

        assertTrue(login.isFinishing());
        assertEquals("ann@example.org", ContactHelper.loggedInUser);
        assertEquals("secret", CommonUtils.getProtectedPref(context, "contact", "password"));
        Activity next = Screens.start(ContactAccountLogin.class);
        assertEquals("secret", Screens.text(next, R.id.contact_account_login_pwd));
        assertTrue(next.findViewById(R.id.contact_account_login_ok).isEnabled());
    }

    @Test
    public void loginFailuresSayWhyAndTheScreenStays() throws Exception {
        createAccount(Screens.start(ContactUserGuide.class), "ann@example.org", "secret");
        ContactHelper.loggedInUser = null;

        Activity login = Screens.start(ContactAccountLogin.class);
        logIn(login, R.id.contact_account_login_user, R.id.contact_account_login_pwd,
                R.id.contact_account_login_ok, "ann@example.org", "wrong");
        // Each failure shows its own message and leaves the screen open.
        assertEquals(context.getString(R.string.text_wrong_password), failure());
        assertFalse(login.isFinishing());

        // Dismissing the last dialog first keeps failure() from matching the previous message.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        logIn(login, R.id.contact_account_login_user, R.id.contact_account_login_pwd,
                R.id.contact_account_login_ok, "nobody@example.org", "secret");
        assertEquals(context.getString(R.string.text_unknown_account), failure());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // With the server stopped the request cannot connect. That must show the no-connection
        // message and leave no user logged in.
        server.stop();
        logIn(login, R.id.contact_account_login_user, R.id.contact_account_login_pwd,
                R.id.contact_account_login_ok, "ann@example.org", "secret");
        assertEquals(context.getString(R.string.text_no_connection), failure());
        assertFalse(login.isFinishing());
        assertNull(ContactHelper.loggedInUser);
    }

    @Test
    public void switchAccountLogsInAsAnotherAccount() throws Exception {
        // The account created second is the logged-in one, so switching to the first is a real
        // change of user.
        createAccount(Screens.start(ContactUserGuide.class), "bob@example.org", "pw2");
        createAccount(Screens.start(ContactUserGuide.class), "ann@example.org", "secret");

        Activity guide = Screens.start(ContactGuide.class);
        Screens.click(guide, R.id.contact_guide_listview, R.string.text_account_admin_login);
        Activity admin = Screens.next(guide);
        Screens.click(admin, R.id.account_admin_guide_listview, R.string.text_switch_account);
        Activity switcher = Screens.next(admin);

        fill(switcher, R.id.contact_account_switch_user, R.id.contact_account_switch_pwd,
                "bob@example.org", "  ");
        assertFalse(switcher.findViewById(R.id.contact_account_switch_ok).isEnabled());
        logIn(switcher, R.id.contact_account_switch_user, R.id.contact_account_switch_pwd,
                R.id.contact_account_switch_ok, "bob@example.org", "pw2");

        assertTrue(switcher.isFinishing());
        assertEquals("bob@example.org", ContactHelper.loggedInUser);
        // The switched user is also stored as the contact user preference.
        assertEquals("bob@example.org", CommonUtils.getStringPref(context, "contact", "user", ""));
    }

    @Test
    public void loginScreenLinksOpenAccountCreationAndTheResetPageOverHttps() {
        Activity login = Robolectric.buildActivity(ContactAccountLogin.class).setup().get();
        login.findViewById(R.id.contact_account_login_find).performClick();
        // The reset link must open a VIEW intent over https; the switch screen's link is checked
        // the same way.
        Intent reset = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reset.getAction());
        assertTrue(reset.getDataString().contains("goResetPassAndroid"));
        assertEquals("https", reset.getData().getScheme());
        Activity switcher = Screens.start(ContactAccountSwitch.class);
        switcher.findViewById(R.id.contact_account_switch_find).performClick();
        assertEquals("https", shadowOf(switcher).getNextStartedActivity().getData().getScheme());

        shadowOf(login).clickMenuItem(R.id.contact_account_login_menuitem_create);
        assertEquals("ContactUserName", Screens.nextScreen(login));

        // Started with createaccount set to false, the login screen hides its create control, and
        // cancel just closes it.
        Activity restoreLogin = Robolectric.buildActivity(ContactAccountLogin.class,
                new Intent().putExtra("createaccount", false)).setup().get();
        assertEquals(android.view.View.INVISIBLE,
                restoreLogin.findViewById(R.id.contact_account_login_create).getVisibility());
        restoreLogin.findViewById(R.id.contact_account_login_cancel).performClick();
        assertTrue(restoreLogin.isFinishing());
    }

    @Test
    public void loginFromTheBackupChooserGoesOnToTheServerBackup() throws Exception {
        createAccount(Screens.start(ContactUserGuide.class), "ann@example.org", "secret");
        ContactHelper.loggedInUser = null;
        // A user guide started with the session extra 1; logging in from it closes the guide and
        // goes on to NetworkBackupDoing.
        Activity userGuide = Robolectric.buildActivity(ContactUserGuide.class,
                new Intent().putExtra("session", 1)).setup().get();
        userGuide.findViewById(R.id.contact_user_guide_login).performClick();
        Activity login = Screens.next(userGuide);

        logIn(login, R.id.contact_account_login_user, R.id.contact_account_login_pwd,
                R.id.contact_account_login_ok, "ann@example.org", "secret");

        assertTrue(userGuide.isFinishing());
        assertEquals("NetworkBackupDoing", Screens.nextScreen(login));
    }
}
