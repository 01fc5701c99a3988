/*
 * Runs the account scenarios end to end through the app's profile tab, on top of JobTestBase:
 * password login, a login lost to a rotation, registration, password reset, social logins, changes
 * of name, e-mail and password, logout and an expired session, and the input checks with the
 * server's refusals. Each test begins and ends with no social identity, because the same
 * signOutSocial runs both before and after. Results are checked in three places: the app's stored
 * preferences through pref, the fragment shown in tab 1, and the server's own record through
 * serverMe, which reads it with the app token. failureMessages reaches BaseFragment.onFail through
 * reflection and checks its return value and its toast or dialog for each kind of message.
 */
package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.plus.Plus;
import com.pelleza.android.fragments.LoginFragment;
import com.pelleza.android.fragments.ProfileFragment;
import com.pelleza.android.fragments.RegisterFragment;
import com.pelleza.android.model.FacebookAccountSignIn;
import com.pelleza.android.model.GoogleAccountSignIn;
import com.pelleza.android.utils.SessionStore;
import com.tenda.android.R;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AccountJobsTest extends JobTestBase {

    @Before
    public void noSocialIdentity() {
        // The after-test method is reused here so the first test of a run also starts with no
        // identity, whatever ran before it.
        signOutSocial();
    }

    @After
    public void signOutSocial() {
        // All five arguments null: no id, e-mail, names or token, so a tap on the button finds no
        // identity.
        FacebookSdk.setTestIdentity(null, null, null, null, null);
        Plus.setTestIdentity(null, null, null, null, null);
        GoogleAccountSignIn.newInstance(activity).signOut();
        FacebookAccountSignIn.newInstance(activity).signOut();
        AccessToken.setCurrentAccessToken(null);
    }

    private String pref(String key) {
        // Tests assert null here for keys the app must not keep or has cleared.
        return SessionStore.getPreferenceValue(activity, key);
    }

    /** The signed-in user as the server now has it (me.json), read as another client would. */
    private JsonObject serverMe() throws Exception {
        // Each call sends a fresh GET, so two calls in a row make two requests and see the latest
        // saved values.
        return api("GET", "me.json", "", appToken());
    }

    private String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails with a message both when no dialog was ever shown and when the latest one has been
        // dismissed.
        assertTrue("no dialog showing", d != null && d.isShowing());
        // The texts of every view in the dialog are joined into one string, so contains matches
        // any label or message in it.
        return texts(d.getWindow().getDecorView()).toString();
    }

    /** J4 */
    @Test
    public void logInWithUsernameAndPassword() throws Exception {
        logInFromProfileTab("demo", "demo123");
        // Tab index 1 is the profile tab; a successful login replaces the login screen there with
        // the profile.
        assertTrue(fragmentInTab(1) instanceof ProfileFragment);
        assertTrue(loggedIn());
        assertEquals("Dana", pref("firstName"));
        assertEquals("demo@example.com", pref("email"));
        assertEquals("demo", serverMe().get("username").getAsString());
        // Only the session data is stored after a login, never the header built from the typed
        // credentials.
        assertNull("the credentials are not kept", pref("authHeader"));
    }

    /** J4: a login answered after the screen was rotated is dropped; the user signs in again. */
    @Test
    public void logInAnsweredAfterARotation() throws Exception {
        tapTab(R.id.tab_profile);
        type(R.id.editText1, "demo");
        type(R.id.editText2, "demo123");
        // The sign-in request is sent, then the activity is rebuilt before the answer is
        // processed.
        view(R.id.loginSingInBtn).performClick();
        // The activity field is replaced so that later helpers act on the new instance, not the
        // destroyed one.
        activity = controller.recreate().get();
        settle();
        // The answer arrived for the old activity, so no session is stored and the new screen
        // still shows the login.
        assertFalse(loggedIn());
        logInFromProfileTab("demo", "demo123");
        assertTrue(loggedIn());
    }

    /** J5 */
    @Test
    public void register() throws Exception {
        tapTab(R.id.tab_profile);
        tap(R.id.loginBtnRegister);
        type(R.id.registerUsername, "newbie");
        type(R.id.registerEmail, "newbie@example.com");
        // Four characters, the shortest password the register screen accepts.
        type(R.id.registerPassword, "abcd");
        type(R.id.registerFirstName, "Nina");
        type(R.id.registerLastName, "New");
        type(R.id.registerAddress, "1 Main St");
        type(R.id.registerZipCode, "94105");
        type(R.id.registerPhone, "415-555-0199");
        ((android.widget.CheckBox) view(R.id.checkBox1)).setChecked(true);
        tap(R.id.registerBtnRegister);
        assertTrue(fragmentInTab(1) instanceof ProfileFragment);
        assertEquals("newbie", pref("username"));
        // Read from the server, not the preferences, to show the account was created there.
        assertEquals("newbie@example.com", serverMe().get("email").getAsString());
        assertEquals("Nina", serverMe().get("first_name").getAsString());
    }

    /** J6 */
    @Test
    public void resetPassword() {
        tapTab(R.id.tab_profile);
        tap(R.id.loginBtnForgotPassword);
        type(R.id.forgotPassEmail, "demo@example.com");
        tap(R.id.actionbar_right_btn);
        assertEquals("Instructions to reset your password have been sent to demo@example.com", lastToast());
        // After the request succeeds the screen unwinds to the login screen.
        assertTrue(fragmentInTab(1) instanceof LoginFragment);
    }

    /** J7: no account has the Facebook e-mail, so the user links an existing one; later Facebook logs straight in. */
    @Test
    public void logInWithFacebook() throws Exception {
        // An identity whose e-mail belongs to no account, so the app must ask how to continue.
        FacebookSdk.setTestIdentity("fb-77", "dana.fb@example.com", "Dana", "Demo", "fbtoken77");
        tapTab(R.id.tab_profile);
        tap(R.id.login_button);
        // The tap alone signs no one in; a choice dialog is shown instead.
        assertFalse(loggedIn());
        assertTrue(dialogText().contains(activity.getString(R.string.choose_login_no_account_facebook)));
        // Choosing an existing account leads to a normal login, which links the identity to that
        // account.
        tap(R.id.existing_account);
        logInFromProfileTab("demo", "demo123");
        assertTrue(dialogText().contains("successfully linked with your Facebook Account"));
        // The dialog is dismissed so it cannot be mistaken for a later one.
        ShadowDialog.getLatestDialog().dismiss();

        // On the profile screen the right action-bar button logs out.
        tap(R.id.actionbar_right_btn);
        assertFalse(loggedIn());
        tap(R.id.login_button);
        // The identity is linked now, so the same tap logs straight in to that account with no
        // dialog.
        assertTrue(loggedIn());
        assertTrue(fragmentInTab(1) instanceof ProfileFragment);
        assertEquals("demo", pref("username"));
    }

    /** J8: no account has the Google e-mail, so the user registers one (prefilled); later Google logs straight in. */
    @Test
    public void logInWithGoogle() throws Exception {
        Plus.setTestIdentity("g-88", "gina@example.com", "Gina", "Gee", "gtoken88");
        tapTab(R.id.tab_profile);
        tap(R.id.sign_in_button);
        assertFalse(loggedIn());
        assertTrue(dialogText().contains(activity.getString(R.string.choose_login_no_account_google)));
        // Choosing a new account opens the register form with the e-mail and names taken from the
        // identity.
        tap(R.id.new_account);
        assertTrue(fragmentInTab(1) instanceof RegisterFragment);
        assertEquals("gina@example.com", text(R.id.registerEmail));
        assertEquals("Gina", text(R.id.registerFirstName));
        assertEquals("Gee", text(R.id.registerLastName));
        // Only the fields the identity cannot supply are typed.
        type(R.id.registerUsername, "gina");
        type(R.id.registerPassword, "secret1");
        type(R.id.registerAddress, "2 Main St");
        type(R.id.registerZipCode, "94105");
        type(R.id.registerPhone, "415-555-0188");
        ((android.widget.CheckBox) view(R.id.checkBox1)).setChecked(true);
        tap(R.id.registerBtnRegister);
        assertTrue(fragmentInTab(1) instanceof ProfileFragment);
        assertEquals("gina", pref("username"));

        tap(R.id.actionbar_right_btn);
        assertFalse(loggedIn());
        // The new account is linked to the identity, so the sign-in button now logs straight in.
        tap(R.id.sign_in_button);
        assertTrue(loggedIn());
        assertEquals("gina", pref("username"));
    }

    /** J9 */
    @Test
    public void changeName() throws Exception {
        logInFromProfileTab("demo", "demo123");
        tap(R.id.profileBtnEditName);
        // The edit-name screen opens with the current first name filled in.
        assertEquals("Dana", text(R.id.changeNameName));
        type(R.id.changeNameName, "Daria");
        type(R.id.changeNameLastName, "Doe");
        tap(R.id.actionbar_right_btn);
        // The toast is compared word for word, so a change to its text fails the test.
        assertEquals("Your name was succesufully changed", lastToast());
        assertTrue(fragmentInTab(1) instanceof ProfileFragment);
        assertEquals("Daria", serverMe().get("first_name").getAsString());
        assertEquals("Doe", serverMe().get("last_name").getAsString());
    }

    /** J10 */
    @Test
    public void changeEmail() throws Exception {
        logInFromProfileTab("demo", "demo123");
        tap(R.id.profileBtnChangeEmail);
        // The change-email screen reuses the forgot-password field, filled in with the current
        // e-mail.
        assertEquals("demo@example.com", text(R.id.forgotPassEmail));
        type(R.id.forgotPassEmail, "dana@example.org");
        tap(R.id.actionbar_right_btn);
        assertEquals("Your email address has been updated", lastToast());
        assertTrue(fragmentInTab(1) instanceof ProfileFragment);
        // The new e-mail must reach both the stored preferences and the server.
        assertEquals("dana@example.org", pref("email"));
        assertEquals("dana@example.org", serverMe().get("email").getAsString());
    }

    /** J11 */
    @Test
    public void changePassword() {
        logInFromProfileTab("demo", "demo123");
        // From the profile this button opens the change-password screen.
        tap(R.id.addressBtnAdd);
        type(R.id.forgotPassOldPassword, "demo123");
        type(R.id.registerPassword, "newpass9");
        type(R.id.registerPasswordConfirm, "newpass9");
        tap(R.id.actionbar_right_btn);
        assertEquals("Your password was succesfully changed", lastToast());
        // The save leaves the profile on screen, so this second tap logs out.
        tap(R.id.actionbar_right_btn);
        logInFromProfileTab("demo", "demo123");
        // The old password is refused now, so this login leaves the user logged out.
        assertFalse(loggedIn());
        logInFromProfileTab("demo", "newpass9");
        assertTrue(loggedIn());
    }

    /** J12: Logout clears the session and unwinds to the login screen; so does an expired session. */
    @Test
    public void logOut() {
        logInFromProfileTab("demo", "demo123");
        tap(R.id.actionbar_right_btn);
        assertFalse(loggedIn());
        // Logout removes the stored user id, not only the token.
        assertNull(pref("userId"));
        assertTrue(fragmentInTab(1) instanceof LoginFragment);
        assertTrue(screen().findViewById(R.id.loginSingInBtn) != null);

        logInFromProfileTab("demo", "demo123");
        // The stored token is replaced with one the server refuses, so the next authorised request
        // fails.
        SessionStore.savePreferenceValue(activity, "accessToken", "expired0token");
        tap(R.id.profileBtnEditName);
        // Saving the name sends that request; the refusal leads to the toast, a cleared session
        // and the login screen.
        tap(R.id.actionbar_right_btn);
        assertEquals("Your session has expired.  Please log in again.", lastToast());
        assertFalse(loggedIn());
        assertTrue(fragmentInTab(1) instanceof LoginFragment);
    }

    /** The app's "Error: " toast with the server's message (the HTTP library may put the status before it). */
    private void assertServerError(String message) {
        // The full toast is passed as the assertion message; the prefix and suffix are checked
        // apart, so a status code between them still passes.
        assertTrue(lastToast(), lastToast().startsWith("Error: ") && lastToast().endsWith(message));
    }

    /** The checks of the logged-out screens, with their messages, and the server's refusals that rest on them. */
    @Test
    public void loggedOutInputChecks() {
        tapTab(R.id.tab_profile);
        // Both fields empty gives the combined message; the next steps fill one field at a time
        // and expect the message for the other.
        tap(R.id.loginSingInBtn);
        assertEquals("Please enter both username and password", lastToast());
        type(R.id.editText2, "x");
        tap(R.id.loginSingInBtn);
        assertEquals("Please enter your username", lastToast());
        type(R.id.editText1, "demo");
        // Clearing the password brings back the message for a missing password alone.
        type(R.id.editText2, "");
        tap(R.id.loginSingInBtn);
        assertEquals("Please enter your password", lastToast());
        // Only with both fields filled does the request reach the server, which refuses the wrong
        // password.
        type(R.id.editText2, "wrong");
        tap(R.id.loginSingInBtn);
        assertEquals("You have entered incorrect login credentials. Please check your entries and try again.", lastToast());
        assertFalse(loggedIn());

        tap(R.id.loginBtnForgotPassword);
        // An empty e-mail is caught on the field itself, before any request.
        tap(R.id.actionbar_right_btn);
        assertEquals("Please insert a valid email address", error(R.id.forgotPassEmail));
        type(R.id.forgotPassEmail, "nobody@example.com");
        tap(R.id.actionbar_right_btn);
        // A well-formed e-mail with no account is refused by the server, shown as its error toast.
        assertServerError("We couldn't find an account with that e-mail address");
        back();

        tap(R.id.loginBtnRegister);
        // An empty form marks every required field at once and stays on the register screen.
        tap(R.id.registerBtnRegister);
        assertEquals("Please enter a valid username", error(R.id.registerUsername));
        assertEquals("Please enter a valid email address", error(R.id.registerEmail));
        assertEquals("Your password must be at least 4 characters long", error(R.id.registerPassword));
        assertEquals("Please enter your first name", error(R.id.registerFirstName));
        assertEquals("Please enter your last name", error(R.id.registerLastName));
        assertEquals("Please enter your address", error(R.id.registerAddress));
        assertEquals("Please enter your postal code", error(R.id.registerZipCode));
        assertEquals("Please enter your phone number", error(R.id.registerPhone));
        assertTrue(fragmentInTab(1) instanceof RegisterFragment);

        // With confirmation required, a valid registration ends with a dialog and the login
        // screen, not a session.
        server.setEmailConfirmationRequired(true);
        type(R.id.registerUsername, "later");
        type(R.id.registerEmail, "later@example.com");
        type(R.id.registerPassword, "secret1");
        type(R.id.registerFirstName, "Lee");
        type(R.id.registerLastName, "Later");
        type(R.id.registerAddress, "3 Main St");
        type(R.id.registerZipCode, "94105");
        type(R.id.registerPhone, "415-555-0177");
        ((android.widget.CheckBox) view(R.id.checkBox1)).setChecked(true);
        tap(R.id.registerBtnRegister);
        assertTrue(dialogText().contains("you need to confirm your e-mail address"));
        assertFalse(loggedIn());
        assertTrue(fragmentInTab(1) instanceof LoginFragment);

        tapTab(R.id.tab_home);
        tap(R.id.homeBtnSettings);
        // An empty server URL is refused on the field, and the stored URL keeps the test server's
        // address.
        type(R.id.settingsServerUrl, "");
        tap(R.id.actionbar_right_btn);
        assertEquals("Please insert a valid server url", error(R.id.settingsServerUrl));
        assertEquals(server.getBaseUrl(), pref(SessionStore.SERVER_URL));
    }

    /** The checks of the profile screens, with their messages, and the server's refusals that rest on them. */
    @Test
    public void profileInputChecks() {
        logInFromProfileTab("demo", "demo123");
        tap(R.id.profileBtnEditName);
        // Both names emptied; each field gets its own error.
        type(R.id.changeNameName, "");
        type(R.id.changeNameLastName, "");
        tap(R.id.actionbar_right_btn);
        assertEquals("Please insert your first name", error(R.id.changeNameName));
        assertEquals("Please insert your last name", error(R.id.changeNameLastName));
        back();

        tap(R.id.profileBtnChangeEmail);
        type(R.id.forgotPassEmail, "");
        tap(R.id.actionbar_right_btn);
        assertEquals("Please insert your email address", error(R.id.forgotPassEmail));
        // This address is already in use on the server, so the change is refused and the stored
        // e-mail stays as it was.
        type(R.id.forgotPassEmail, "team@example.com");
        tap(R.id.actionbar_right_btn);
        assertServerError("Email has already been taken");
        assertEquals("demo@example.com", pref("email"));
        back();

        tap(R.id.addressBtnAdd);
        // An empty form marks the current and the new password.
        tap(R.id.actionbar_right_btn);
        assertEquals("Please insert your current password", error(R.id.forgotPassOldPassword));
        assertEquals("Please insert your new password", error(R.id.registerPassword));
        type(R.id.forgotPassOldPassword, "demo123");
        type(R.id.registerPassword, "newpass9");
        // The confirmation differs from the new password, so the screen catches it locally and
        // stays on Change Password.
        type(R.id.registerPasswordConfirm, "newpass8");
        tap(R.id.actionbar_right_btn);
        assertEquals("The new passwords do not match", error(R.id.registerPasswordConfirm));
        assertTrue(shownText().contains("Change Password"));
        // With matching new passwords the request goes out, and the server refuses the wrong
        // current password.
        type(R.id.forgotPassOldPassword, "wrong");
        type(R.id.registerPasswordConfirm, "newpass9");
        tap(R.id.actionbar_right_btn);
        assertServerError("Current password is incorrect");
    }

    /** LoginFragment's reactions to the server's social-login answers and to an incomplete or absent identity. */
    @Test
    public void socialLoginAnswers() {
        tapTab(R.id.tab_profile);
        // With no identity set, both buttons leave the user logged out and show no dialog.
        tap(R.id.login_button);
        tap(R.id.sign_in_button);
        assertFalse(loggedIn());
        assertNull(ShadowDialog.getLatestDialog());

        // An identity without an e-mail ends in a plain error toast.
        FacebookSdk.setTestIdentity("fb-1", null, "No", "Mail", "fbtoken1");
        tap(R.id.login_button);
        assertEquals("Login error", lastToast());

        // This e-mail is shared by more than one account, so a dialog about multiple accounts is
        // shown.
        FacebookSdk.setTestIdentity("fb-2", "team@example.com", "Val", "Office", "fbtoken2");
        tap(R.id.login_button);
        assertTrue(dialogText().contains(activity.getString(R.string.choose_login_multiple_facebook)));
        ShadowDialog.getLatestDialog().dismiss();
        // The Facebook session is cleared before the Google steps so it cannot answer in their
        // place.
        signOutSocial();

        Plus.setTestIdentity("g-2", "team@example.com", "Cam", "Office", "gtoken2");
        tap(R.id.sign_in_button);
        assertTrue(dialogText().contains(activity.getString(R.string.choose_login_multiple_google)));
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(loggedIn());

        // This e-mail matches a single existing account; the user is logged in as that account
        // after the second tap.
        Plus.setTestIdentity("g-3", "demo@example.com", "Dana", "Demo", "gtoken3");
        tap(R.id.sign_in_button);
        tap(R.id.sign_in_button);
        assertTrue(loggedIn());
        assertEquals("demo", pref("username"));
    }

    /** BaseFragment.onFail: which server messages lead to which reaction. */
    @Test
    public void failureMessages() throws Exception {
        tapTab(R.id.tab_profile);
        tap(R.id.loginBtnForgotPassword);
        // Tab 1 now shows the forgot-password screen; onFail is called on that fragment.
        Fragment f = fragmentInTab(1);
        // Looked up on BaseFragment, where it is declared, and made accessible because it is not
        // public.
        java.lang.reflect.Method onFail = com.pelleza.android.fragments.base.BaseFragment.class
                .getDeclaredMethod("onFail", android.content.Context.class, Throwable.class);
        onFail.setAccessible(true);

        // A message about authorization returns true and shows the generic server-error toast.
        assertEquals(true, onFail.invoke(f, activity, new Exception("Authorization Required: please log in")));
        assertTrue(lastToast().startsWith("The server encountered an error processing this request."));
        // Any other message returns false and is shown as the error toast with the message after
        // the prefix.
        assertEquals(false, onFail.invoke(f, activity, new Exception("Email is invalid")));
        assertEquals("Error: Email is invalid", lastToast());
        // A null message also returns false.
        assertEquals(false, onFail.invoke(f, activity, new Exception((String) null)));

        // A message with a semicolon shows an alert with only the part before it.
        assertEquals(false, onFail.invoke(f, activity, new Exception("Restaurant not available;closed now")));
        // The alert appears only after queued work has run.
        settle();
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Restaurant not available"));
        assertFalse(dialogText().contains("closed now"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // An unresolved host returns true and puts the no-internet screen in tab 1.
        assertEquals(true, onFail.invoke(f, activity, new Exception("Unable to resolve host \"api.example\": No address associated with hostname")));
        settle();
        assertTrue(fragmentInTab(1) instanceof com.pelleza.android.fragments.NoInternetFragment);
    }
}
