/*
 * Tests returning a ticket through the drawer's return form. A guest sees only a login button. A
 * logged-in user submits the UID, fiscal number and names, and the server's answer leads either to
 * the ReturnTicketFragment2 confirmation or to field errors and toasts. A card in My tickets
 * reaches the same confirmation. openForm sets main, which every helper reads, so each test starts
 * with openForm, directly or through loggedInForm.
 */
package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.uz.bookinguz.Fragments.CabinetFragment;
import com.uz.bookinguz.Fragments.LoginFragment;
import com.uz.bookinguz.Fragments.MyTicketsFragment;
import com.uz.bookinguz.Fragments.ReturnTicketFormFragment;
import com.uz.bookinguz.Fragments.ReturnTicketFragment2;
import com.uz.bookinguz.Sqlite.UzContract;
import com.uz.bookinguz.res.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Return a ticket: the drawer's form (logged-in users), the confirmation, and the form's refusals. */
public class ReturnTest extends AppTest {

    /**
     * Activity under test. It is set only in openForm.
     */
    private MainActivity_ main;

    @Before
    public void grantAccounts() throws Exception {
        // The user allows the app's accounts request, as the login form needs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    @Test
    public void guestIsOfferedTheLoginButton() {
        // A guest's form hides the UID field.
        openForm(startApp());
        assertFalse(shown(main).getView().findViewById(R.id.uidEditText).isShown());
        click(withText(shown(main).getView(), main.getString(R.string.loginButtonString)));
        assertTrue(shown(main) instanceof LoginFragment);
    }

    @Test
    public void seededTicketIsReturnedThroughTheFormAndTheConfirmation() {
        loggedInForm();
        // The UID is typed without separators.
        submit("10002000300040004002", "1234567", "Тарас", "Коваленко");
        waitShown(main, ReturnTicketFragment2.class);
        String screen = screenText(main);
        // The confirmation names the ticket's train and its wagon 2, seat 21 text.
        assertTrue(screen, screen.contains("743Д") && screen.contains(seat(2, 21)));
        click(withText(shown(main).getView(), main.getString(R.string.confirmReturnTicketString)));
        waitShown(main, MyTicketsFragment.class);
        assertEquals(main.getString(R.string.successRevertTicketString), ShadowToast.getTextOfLatestToast());
        // The refund document is kept in place of the bought ticket.
        Cursor stored = main.getContentResolver().query(UzContract.TicketColumns.CONTENT_URI, null,
                "is_returned = 1 AND IsLocal = 1", null, null);
        // At least one local, returned row must exist. The first row's JSON holds the UID in its
        // grouped form.
        assertTrue(stored.moveToFirst());
        assertTrue(stored.getString(stored.getColumnIndex("Data")).contains("\"uid\":\"10002000-30004000-4002\""));
        stored.close();
        // The server now refuses a second return of the same ticket.
        openForm(main);
        submit("10002000300040004002", "1234567", "Тарас", "Коваленко");
        // The refusal comes after a network answer, so the test polls the latest toast.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getString(R.string.canNotReturnTicketString).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The number was typed plain and shown grouped as on the ticket.
        assertEquals("10002000-30004000-4002", ((EditText) shown(main).getView().findViewById(R.id.uidEditText)).getText().toString());
    }

    @Test
    public void wrongUidAndWrongNameAreRefusedWithTheirMessages() {
        loggedInForm();
        // An unknown UID puts the error on the UID layout.
        submit("99999999-99999999-9999", "1234567", "Тарас", "Коваленко");
        waitForError(R.id.uidTextInputLayout, R.string.incorrectUidString);
        // A known UID with a different first name puts the error on the name field instead.
        submit("10002000-30004000-4001", "1234567", "Іван", "Коваленко");
        waitForError(R.id.firstNameTextInputLayout, R.string.wrongFirstLastNameString);
        // The UID error left by the previous submit is cleared.
        assertNull(error(R.id.uidTextInputLayout));
        assertTrue(shown(main) instanceof ReturnTicketFormFragment);
    }

    @Test
    public void emptyFiscalNumberIsRefusedBeforeAnyRequest() {
        loggedInForm();
        // Clears earlier toasts, so the please-wait check below sees only this submit's.
        ShadowToast.reset();
        // An unknown UID: a request would have marked the UID field too.
        submit("99999999-99999999-9999", "", "Тарас", "Коваленко");
        // Runs pending tasks only. The assertions then show no request was made: the UID is not
        // marked and no wait toast appeared.
        idle();
        assertEquals(main.getString(R.string.emptyFiscalString), error(R.id.fiscalTextInputLayout));
        assertNull(error(R.id.uidTextInputLayout));
        assertFalse(main.getString(R.string.pleaseWaitString).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ticketCardInMyTicketsLeadsToTheSameConfirmation() {
        loggedInForm();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_tickets, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return withText(shown(main).getView(), "UID 10002000-30004000-4001") != null;
            }
        });
        View card = withText(shown(main).getView(), "UID 10002000-30004000-4001");
        // Climbs from the UID text to the card that holds a return button.
        while (card.findViewById(R.id.returnTicketButton) == null) {
            card = (View) card.getParent();
        }
        click(card.findViewById(R.id.returnTicketButton));
        // Confirms the return question in the alert.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitShown(main, ReturnTicketFragment2.class);
        String screen = screenText(main);
        assertTrue(screen, screen.contains("091К") && screen.contains(seat(2, 13)));
        // Cancel on the confirmation goes back to My tickets.
        click(withText(shown(main).getView(), main.getString(R.string.cancelString)));
        assertTrue(shown(main) instanceof MyTicketsFragment);
    }

    private void openForm(MainActivity_ activity) {
        main = activity;
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        // Opens the return form through the drawer's menu item. idle runs pending tasks, so the
        // fragment is shown before the assertion.
        drawer.getMenu().performIdentifierAction(R.id.nav_return_tickets, 0);
        idle();
        assertTrue(shown(main) instanceof ReturnTicketFormFragment);
    }

    /** Logs in through the guest's login button and comes back to the form. */
    private void loggedInForm() {
        openForm(startApp());
        click(withText(shown(main).getView(), main.getString(R.string.loginButtonString)));
        type(R.id.loginEditText, "test@example.com");
        type(R.id.passwordEditText, "Test1234");
        click(shown(main).getView().findViewById(R.id.loginButton));
        // The cabinet shows once login succeeds. The form is then reopened, now with its fields.
        waitShown(main, CabinetFragment.class);
        openForm(main);
        assertTrue(shown(main).getView().findViewById(R.id.uidEditText).isShown());
    }

    private void submit(String uid, String fiscal, String firstName, String lastName) {
        type(R.id.uidEditText, uid);
        type(R.id.fiscalEditText, fiscal);
        type(R.id.firstNameEditText, firstName);
        type(R.id.lastNameEditText, lastName);
        click(shown(main).getView().findViewById(R.id.returnTicketButton));
    }

    private String seat(int wagon, int place) {
        // Uses the app's own wagon/place format, with the place passed as a String, so the text
        // matches the screen.
        return String.format(main.getString(R.string.wagonPlaceNumberFormatString), wagon, String.valueOf(place));
    }

    private void type(int id, String text) {
        EditText field = (EditText) shown(main).getView().findViewById(id);
        // Empties the field before appending, so no earlier submit's value remains.
        field.setText("");
        field.append(text);
    }

    private String error(int layoutId) {
        CharSequence error = ((TextInputLayout) shown(main).getView().findViewById(layoutId)).getError();
        // An empty error counts as none, so null means the layout shows no error.
        return error == null || error.length() == 0 ? null : error.toString();
    }

    private void waitForError(final int layoutId, final int message) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getString never gives null, so comparing with a null error is simply false.
                return main.getString(message).equals(error(layoutId));
            }
        });
    }
}
