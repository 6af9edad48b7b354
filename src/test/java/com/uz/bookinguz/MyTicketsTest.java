package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.uz.bookinguz.Fragments.MyTicketsFragment;
import com.uz.bookinguz.Fragments.ReturnTicketFragment2;
import com.uz.bookinguz.Fragments.SearchTrainFragment;
import com.uz.bookinguz.res.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** My tickets: the New, Actual and History tabs, a ticket's PDF, the empty state. */
public class MyTicketsTest extends AppTest {

    /** Logs the seeded user in through the drawer's cabinet item. */
    static void login(final MainActivity_ main) {
        // At the start the app asked to see the device's accounts; the user allows it.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        drawer(main, R.id.nav_cabinet);
        ((EditText) main.findViewById(R.id.loginEditText)).setText("test@example.com");
        ((EditText) main.findViewById(R.id.passwordEditText)).setText("Test1234");
        click(main.findViewById(R.id.loginButton));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.loginButton) == null;
            }
        });
    }

    static void drawer(MainActivity_ main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Opens My tickets from the drawer and selects a tab; returns that tab's page. */
    static View tab(final MainActivity_ main, int index) {
        if (!(shown(main) instanceof MyTicketsFragment)) {
            drawer(main, R.id.nav_my_tickets);
        }
        ((TabLayout) main.findViewById(R.id.myTicketsTabLayout)).getTabAt(index).select();
        idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.myTicketsViewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Waits for a tab's count of cards and returns their texts, scrolling through them. */
    static List<String> cards(View page, final int count) {
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.passengerTicketsRecyclerView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            list.scrollToPosition(i);
            idle();
            out.addAll(texts(list.getLayoutManager().findViewByPosition(i)));
        }
        list.scrollToPosition(0);
        idle();
        return out;
    }

    static Callable<Boolean> shows(final View root, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return texts(root).contains(text);
            }
        };
    }

    @Test
    public void seededTicketsShowInTheirTabsAfterLogin() {
        MainActivity_ main = startApp();
        login(main);
        View actual = tab(main, 1);
        // The coming trips, the next one first.
        assertEquals("[Travel document, Order 10000002, UID 10002000-30004000-4002, Travel document, "
                + "Order 10000001, UID 10002000-30004000-4001]", cards(actual, 2).toString());
        // The card shows the ticket's barcode (a QR code for a paid one) from the server.
        ImageView barcode = (ImageView) actual.findViewById(R.id.barcodeImageView);
        assertTrue(barcode.isShown() && ((BitmapDrawable) barcode.getDrawable()).getBitmap() != null);
        // The returned ticket shows as its return document, then the travelled one.
        List<String> past = cards(tab(main, 2), 2);
        assertEquals(past.toString(), main.getString(R.string.returningDocument), past.get(0));
        assertEquals(past.toString(), "UID 10002000-30004000-4003", past.get(5));
        // None was bought on this device.
        assertEquals("[No tickets yet, Buy tickets]", texts(tab(main, 0)).toString());
    }

    @Test
    public void ticketPdfIsFetchedAndHandedToAViewer() throws Exception {
        final MainActivity_ main = startApp();
        login(main);
        final View actual = tab(main, 1);
        waitFor(shows(actual, "UID 10002000-30004000-4002"));
        click(actual.findViewById(R.id.openLayout));
        // As on a device, the public Documents folder lies in the shared storage; the user has
        // allowed the app to keep files there.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(withText(actual, main.getString(R.string.downloadPdfString)));
        final Button pdf = (Button) actual.findViewById(R.id.downloadPDFButton);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pdf.getText().toString().equals(main.getString(R.string.openPDF));
            }
        });
        click(actual.findViewById(R.id.openLayout));
        click(pdf);
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer reads the saved PDF through the app's file provider.
        byte[] head = new byte[4];
        new DataInputStream(main.getContentResolver().openInputStream(viewer.getData())).readFully(head);
        assertEquals("%PDF", new String(head, StandardCharsets.US_ASCII));
    }

    @Test
    public void aGuestSeesTheEmptyStateAndGoesBackToOrdering() {
        final MainActivity_ main = startApp();
        View actual = tab(main, 1);
        assertEquals("[No tickets yet, Buy tickets]", texts(actual).toString());
        click(withText(actual, main.getString(R.string.orderTicketsString)));
        assertTrue(shown(main) instanceof SearchTrainFragment);
    }

    @Test
    public void turnedToLandscapeTheAppShowsTheQuickTicketsList() {
        ActivityController<MainActivity_> app = startAppController(new Intent(Intent.ACTION_MAIN));
        login(app.get());
        cards(tab(app.get(), 1), 2);
        // The user turns the phone.
        RuntimeEnvironment.setQualifiers("+land");
        app.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle();
        final MainActivity_ main = app.get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.quickTicketsRecyclerView);
        // One full-width card at a time, the next trip first.
        assertTrue(texts(list).toString(), texts(list).contains("UID 10002000-30004000-4002"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.emptyTicketsLayout).getVisibility());
        // Turned back, My tickets shows again.
        RuntimeEnvironment.setQualifiers("+port");
        app.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle();
        assertTrue(screenText(main), screenText(main).contains("UID 10002000-30004000-4002"));
    }

    @Test
    @Config(qualifiers = "land")
    public void aGuestStartingInLandscapeSeesNoQuickTickets() {
        MainActivity_ main = startApp();
        assertEquals(main.getString(R.string.noTicketsString), screenText(main));
    }

    @Test
    public void anActualTicketLeadsToItsReturn() {
        MainActivity_ main = startApp();
        login(main);
        openReturnOfTheNextTrip(main);
        // The confirm-return screen of the earliest trip's ticket.
        assertTrue(screenText(main), screenText(main).contains("743Д"));
    }

    /** From My tickets/Actual, asks to return the next trip's ticket (train 743Д). */
    static void openReturnOfTheNextTrip(final MainActivity_ main) {
        View actual = tab(main, 1);
        waitFor(shows(actual, "UID 10002000-30004000-4002"));
        click(actual.findViewById(R.id.openLayout));
        click(withText(actual, main.getString(R.string.returnTicketsString)));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(main) instanceof ReturnTicketFragment2;
            }
        });
        idle();
    }
}
