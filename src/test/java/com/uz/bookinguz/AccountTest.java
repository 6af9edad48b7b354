/*
 * Robolectric tests of the account features. Each test starts the app, moves through it by
 * clicking real views and typing into the shown fragment, and polls with waitFor until the
 * expected fragment, text, field error or toast appears. Some tests also check the test server's
 * log of served requests, whose entries read like "user_bonus -> 30033", a request name and its
 * result code. Other tests set server behaviour, such as required captchas or expired sessions,
 * and read the device's AccountManager. The shared helpers sit at the end of the class and all act
 * on whatever fragment shown(main) returns.
 */
package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.uz.bookinguz.Activities.SplashScreenActivity_;
import com.uz.bookinguz.Fragments.BonusFragment;
import com.uz.bookinguz.Fragments.CabinetFragment;
import com.uz.bookinguz.Fragments.ChangePasswordFragment;
import com.uz.bookinguz.Fragments.LoginFragment;
import com.uz.bookinguz.Fragments.PasswordResetFragment;
import com.uz.bookinguz.Fragments.RegistrationFragment;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.utils.AppComponent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Account: login, device account, registration, passwords, cabinet, bonus. */
public class AccountTest extends AppTest {

    @Before
    public void grantAccounts() throws Exception {
        // Every test starts with GET_ACCOUNTS granted, so the device account can be read and
        // written. A test that needs the permission absent revokes it itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    @Test
    public void registersANewUserThenLogsIn() {
        // registered ends on the cabinet while logged in, so logging out and back in checks that
        // the server kept the new credentials.
        MainActivity_ main = registered("new@example.com", "Secret123");
        click(main.findViewById(R.id.logoutButton));
        waitShown(main, LoginFragment.class);
        login(main, "new@example.com", "Secret123");
        waitShown(main, CabinetFragment.class);
        waitForText(main, "new@example.com");
    }

    @Test
    public void refusesAWrongPasswordAndAnUnknownEmail() {
        MainActivity_ main = startApp();
        openCabinet(main);
        login(main, "test@example.com", "Wrong1234");
        // A wrong password is reported on the password field, while an unknown email is reported
        // on the login field.
        waitForError(main, R.id.password, main.getString(R.string.incorrectPassword));
        login(main, "nobody@example.com", "Test1234");
        waitForError(main, R.id.login, main.getString(R.string.incorrectEmail));
        waitShown(main, LoginFragment.class);
    }

    @Test
    public void withoutTheAccountsPermissionTheLoginScreenSaysWhy() {
        // Denying the permission here overrides the grant from grantAccounts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        MainActivity_ main = startApp();
        openCabinet(main);
        waitShown(main, LoginFragment.class);
        List<String> shown = texts(shown(main).getView());
        // The comparison is against a one-element list, so the login screen must show that message
        // and no other text.
        assertEquals(Arrays.asList(main.getString(R.string.accountsPermissionNeededString)), shown);
    }

    @Test
    public void refusesMismatchedPasswordsBeforeAnyRequestAndAKnownEmail() {
        MainActivity_ main = startApp();
        openCabinet(main);
        click(main.findViewById(R.id.registrationButton));
        // The log size is taken before the form is filled, so only requests made from this point
        // on are checked.
        int before = server.served().size();
        type(main, R.id.emailEditText, "other@example.com");
        type(main, R.id.passwordEditText, "Secret123");
        type(main, R.id.confirmPasswordEditText, "Secret124");
        click(main.findViewById(R.id.acceptContract));
        click(main.findViewById(R.id.registrationButton));
        assertEquals(main.getString(R.string.notSamePasswords), error(main, R.id.confirmPassword));
        // No registration request was sent, which shows the mismatch is caught on the device.
        assertFalse(server.served().subList(before, server.served().size()).toString().contains("user_registration"));
        // With the passwords now equal, the email already in use is refused by the server and
        // reported on the email field.
        type(main, R.id.emailEditText, "test@example.com");
        type(main, R.id.confirmPasswordEditText, "Secret123");
        click(main.findViewById(R.id.registrationButton));
        waitForError(main, R.id.email, main.getString(R.string.userExists));
        waitShown(main, RegistrationFragment.class);
    }

    @Test
    public void theDeviceAccountLogsInByItselfOnTheNextStart() throws Exception {
        MainActivity_ main = startApp();
        openCabinet(main);
        login(main, "test@example.com", "Test1234");
        waitShown(main, CabinetFragment.class);
        // A successful login adds a device account named after the email.
        assertEquals("test@example.com", deviceAccounts(main)[0].name);
        newProcess();
        MainActivity_ next = startApp();
        final TextView drawerEmail = (TextView) next.findViewById(R.id.emailTextView);
        // On the new start the drawer fills in the email without a login, from the stored device
        // account.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "test@example.com".equals(drawerEmail.getText().toString());
            }
        });
        openCabinet(next);
        waitShown(next, CabinetFragment.class);
        waitForText(next, "test@example.com");
    }

    @Test
    public void addingAnAccountFromTheSystemSettingsOpensTheApp() throws Exception {
        // The authenticator service is bound with the authenticator intent, and its binder is
        // driven through the AIDL interface as the system settings would drive it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        IBinder authenticator = Robolectric.buildService(AuthenticatorService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        // The callback writes into a one-slot array because an anonymous class can only capture a
        // final local.
        final Bundle[] result = new Bundle[1];
        IAccountAuthenticator.Stub.asInterface(authenticator).addAccount(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle bundle) {
                result[0] = bundle;
            }

            public void onRequestContinued() {
            }

            public void onError(int code, String message) {
            }
        }, RuntimeEnvironment.getApplication().getString(R.string.accountType), null, null, new Bundle());
        // addAccount answers with an intent instead of an account. That intent must open the
        // splash screen, and the app then offers the login screen.
        Intent open = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(SplashScreenActivity_.class.getName(), open.getComponent().getClassName());
        MainActivity_ main = startApp(open);
        openCabinet(main);
        waitShown(main, LoginFragment.class);
    }

    @Test
    public void changesThePasswordThenLogsInWithTheNewOne() {
        MainActivity_ main = registered("pass@example.com", "Secret123");
        click(main.findViewById(R.id.changePasswordButton));
        waitShown(main, ChangePasswordFragment.class);
        type(main, R.id.oldPasswordEditText, "Secret123");
        type(main, R.id.newPasswordStringEditText, "Better456");
        type(main, R.id.confirmPasswordEditText, "Better456");
        click(main.findViewById(R.id.changePasswordButton));
        // A successful change shows the toast and returns to the cabinet, after which only the new
        // password logs in.
        waitForToast(main.getString(R.string.passwordChangedSuccessString));
        waitShown(main, CabinetFragment.class);
        click(main.findViewById(R.id.logoutButton));
        login(main, "pass@example.com", "Better456");
        waitShown(main, CabinetFragment.class);
    }

    @Test
    public void requestsAPasswordResetForAKnownEmailOnly() {
        MainActivity_ main = startApp();
        openCabinet(main);
        click(main.findViewById(R.id.forgotPasswordButton));
        waitShown(main, PasswordResetFragment.class);
        type(main, R.id.emailEditText, "nobody@example.com");
        click(main.findViewById(R.id.resetButton));
        // An unknown email gives the error toast and keeps the reset screen, while a known one
        // gives the check-your-email toast and goes back to the login screen.
        waitForToast(main.getString(R.string.resetPasswordErrorMessageString));
        waitShown(main, PasswordResetFragment.class);
        type(main, R.id.emailEditText, "test@example.com");
        click(main.findViewById(R.id.resetButton));
        waitForToast(main.getString(R.string.checkYouEmailString));
        waitShown(main, LoginFragment.class);
    }

    @Test
    public void savesTheProfileAfterTheAskedCaptchaAndShowsItAgain() {
        final MainActivity_ main = registered("profile@example.com", "Secret123");
        type(main, R.id.phoneEditText, "+380671112233");
        // Captcha is turned off again in finally, even when a wait inside fails.
        server.setCaptchaRequired(true);
        try {
            click(main.findViewById(R.id.saveButton));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The captcha dialog is a child fragment of the shown fragment, found by the
                    // tag "CaptchaDialog".
                    return shown(main).getChildFragmentManager().findFragmentByTag("CaptchaDialog") != null;
                }
            });
            Dialog captcha = ((DialogFragment) shown(main).getChildFragmentManager()
                    .findFragmentByTag("CaptchaDialog")).getDialog();
            ((EditText) captcha.findViewById(R.id.captchaEditText)).setText(server.lastCaptchaAnswer());
            click(captcha.findViewById(R.id.sendCaptchaButton));
            waitForToast(main.getString(R.string.cabinetUpdatedSuccessString));
        } finally {
            server.setCaptchaRequired(false);
        }
        click(main.findViewById(R.id.logoutButton));
        login(main, "profile@example.com", "Secret123");
        // The phone number is shown again after a fresh login, so it was stored by the server and
        // not only kept on screen.
        waitForText(main, "+380671112233");
    }

    @Test
    public void renewsAnExpiredTokenSilently() {
        MainActivity_ main = startApp();
        openCabinet(main);
        login(main, "test@example.com", "Test1234");
        waitForText(main, "test@example.com");
        // After this call the next authorised request is refused, so opening the bonus screen has
        // to log in again before the bonus numbers appear.
        server.expireSessions();
        click(main.findViewById(R.id.bonusButton));
        waitShown(main, BonusFragment.class);
        waitForText(main, "9900000001");
        List<String> served = server.served();
        int refused = served.lastIndexOf("user_bonus -> 30033");
        // Take a log such as [user_login -> 0, user_bonus -> 30033, user_login -> 0, user_bonus ->
        // 0]. The last refusal is at index 1, an earlier login is at 0, and a successful login and
        // bonus call both follow the refusal.
        assertTrue(served.toString(), refused >= 0 && served.indexOf("user_login -> 0") < refused
                && served.subList(refused, served.size()).containsAll(Arrays.asList("user_login -> 0", "user_bonus -> 0")));
    }

    @Test
    public void showsTheBonusTotalsAndHistoryOfTheSeededUser() {
        MainActivity_ main = startApp();
        openCabinet(main);
        login(main, "test@example.com", "Test1234");
        click(main.findViewById(R.id.bonusButton));
        waitShown(main, BonusFragment.class);
        waitForText(main, "9900000001");
        // earned 60 + 38 + 38, 20 of them spent on the travelled ticket; the returned one earns nothing
        List<String> shown = texts(shown(main).getView());
        // Joining the texts with "|" and searching for one joined run also checks that each label
        // sits directly before its number and that the three pairs come in this order.
        assertTrue(shown.toString(), String.join("|", shown).contains(String.join("|",
                main.getString(R.string.bonusAddedString), "136", main.getString(R.string.useBonusString), "116",
                main.getString(R.string.bonusUsedString), "20")));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "10002000-30004000-4001", "10002000-30004000-4002", "10002000-30004000-4003")));
        // The returned ticket is missing from the bonus history, in line with its earning nothing.
        assertFalse(shown.contains("10002000-30004000-4004"));
    }

    @Test
    public void logoutForgetsTheSession() {
        MainActivity_ main = startApp();
        openCabinet(main);
        login(main, "test@example.com", "Test1234");
        waitShown(main, CabinetFragment.class);
        click(main.findViewById(R.id.logoutButton));
        waitShown(main, LoginFragment.class);
        // Logout clears the session and removes the device account, so no automatic login can
        // bring it back.
        assertFalse(AppComponent.getInstance(main).getSessionService().isLoggedIn());
        assertEquals(0, deviceAccounts(main).length);
        // After going back and reopening the cabinet, the login screen still shows.
        main.onBackPressed();
        idle();
        openCabinet(main);
        waitShown(main, LoginFragment.class);
    }

    // ---- helpers ----

    /** As a new process: no singletons, no receivers of earlier activities (LocalBroadcastManager is one too). */
    private void newProcess() throws Exception {
        chooseLocalServer();
    }

    /** Started, registered through the login screen's link, and shown the cabinet. */
    private MainActivity_ registered(String email, String password) {
        // The contract checkbox must be ticked, or the registration button does not get as far as
        // the cabinet.
        MainActivity_ main = startApp();
        openCabinet(main);
        click(main.findViewById(R.id.registrationButton));
        waitShown(main, RegistrationFragment.class);
        type(main, R.id.emailEditText, email);
        type(main, R.id.passwordEditText, password);
        type(main, R.id.confirmPasswordEditText, password);
        click(main.findViewById(R.id.acceptContract));
        click(main.findViewById(R.id.registrationButton));
        waitShown(main, CabinetFragment.class);
        waitForText(main, email);
        return main;
    }

    private static Account[] deviceAccounts(MainActivity_ main) {
        // Only accounts of the app's own account type are counted.
        return AccountManager.get(main).getAccountsByType(main.getString(R.string.accountType));
    }

    private static void login(MainActivity_ main, String email, String password) {
        type(main, R.id.loginEditText, email);
        type(main, R.id.passwordEditText, password);
        click(main.findViewById(R.id.loginButton));
    }

    private static void openCabinet(MainActivity_ main) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // The menu item is triggered as if tapped. idle then runs the posted fragment transaction
        // so the new screen is in place.
        nav.getMenu().performIdentifierAction(R.id.nav_cabinet, 0);
        idle();
    }

    private static void type(MainActivity_ main, int id, String text) {
        ((EditText) shown(main).getView().findViewById(id)).setText(text);
    }

    private static String error(MainActivity_ main, int layout) {
        CharSequence e = ((TextInputLayout) shown(main).getView().findViewById(layout)).getError();
        // A field without an error gives "", so waitForError can compare without a null check.
        return e == null ? "" : e.toString();
    }

    /**
     * Only texts inside the shown fragment's view count; a text in the drawer or the toolbar does
     * not match.
     */
    private static void waitForText(final MainActivity_ main, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(shown(main).getView()).contains(text);
            }
        });
    }

    private static void waitForError(final MainActivity_ main, final int layout, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(error(main, layout));
            }
        });
    }

    private static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // showedToast matches any toast with this text shown earlier, including one shown
                // before the action being waited on.
                return ShadowToast.showedToast(text);
            }
        });
    }
}
