/*
 * Drives the app's payment flow end to end through Robolectric. Each test first reaches the cart's
 * Pay through toSignIn, which also sets the booked field that later assertions read. toCardForm
 * can swap a PaymentManager subclass into the app's ServiceContainer by reflection before sign-in,
 * so the payment screens after it use that gateway. The helpers fill forms, tap buttons and poll
 * with waitFor until a screen, toast or dialog appears. The test server declines payments unless
 * setPaymentsApproved(true) is set, and its clock can be advanced to end the seat hold. payStatus
 * reads an order's result directly from the server, so a test can tell whether the order was
 * charged.
 */
package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.a.api.PaymentService;
import com.a.http.PaymentManager;
import com.a.model.CreditCardCvv;
import com.a.model.PaymentParams;
import com.a.model.PaymentSession;
import com.uz.bookinguz.Fragments.MyTicketsFragment;
import com.uz.bookinguz.Fragments.PaymentSelectTypeFragment;
import com.uz.bookinguz.Fragments.SignInFragment;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.ServiceContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Payment from the cart's Pay: e-mail sign-in, payment type, card form, web payment, payment
 * error, and the Masterpass tab, against the booking-server stand-in (which declines payments).
 */
public class PaymentTest extends AppTest {

    /**
     * Ticket bought in toSignIn. Its order id feeds payStatus, and its ticket code is looked for
     * in My tickets. It stays null until toSignIn runs, so every test that reads it goes through
     * toSignIn first.
     */
    private TicketModel booked;

    /** From the start: a seat picked and bought on the passenger screen, the cart's Pay, the e-mail sign-in screen. */
    private MainActivity_ toSignIn() throws Exception {
        final MainActivity_ main = openCompartments();
        // pickSeats(main, 1) chooses one seat for the named passenger. cart(main) then lists the
        // booked ticket first.
        buy(main, pickSeats(main, 1), "Ivan", "Petrenko");
        booked = cart(main).get(0);
        assertNotNull(booked);
        // The visible cart menu item confirms the booking reached the cart before Pay is tapped.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_cart).isVisible());
        click(main.findViewById(R.id.paymentButton));
        // The sign-in screen arrives asynchronously after Pay, so the test polls for
        // SignInFragment instead of asserting at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(main) instanceof SignInFragment;
            }
        });
        return main;
    }

    /**
     * A click always flips a ToggleButton, so the switch is clicked only when its state differs
     * from agree. The caller checks which screen follows Continue.
     */
    private static void signIn(MainActivity_ main, String email, boolean agree) {
        ((EditText) main.findViewById(R.id.emailEditText)).setText(email);
        ToggleButton agreement = (ToggleButton) main.findViewById(R.id.agreementSwitch);
        if (agreement.isChecked() != agree) {
            click(agreement);
        }
        click(main.findViewById(R.id.continueButton));
    }

    @Test
    public void emailRefusedWhenMalformedOrAgreementNotTicked() throws Exception {
        MainActivity_ main = toSignIn();
        // "buyer@" has no domain, so the sign-in screen stays and the e-mail layout carries the
        // error.
        signIn(main, "buyer@", true);
        assertTrue(shown(main) instanceof SignInFragment);
        assertEquals(main.getString(R.string.emailIsIncorrectString),
                String.valueOf(((TextInputLayout) main.findViewById(R.id.email)).getError()));
        // A valid address is still refused while the agreement is off, and this time the error
        // sits on the switch.
        signIn(main, "buyer@example.com", false);
        assertTrue(shown(main) instanceof SignInFragment);
        assertEquals(main.getString(R.string.youShouldAcceptContract),
                String.valueOf(((ToggleButton) main.findViewById(R.id.agreementSwitch)).getError()));
        // Only a valid e-mail together with the ticked agreement moves on to the payment type
        // screen.
        signIn(main, "buyer@example.com", true);
        assertTrue(shown(main) instanceof PaymentSelectTypeFragment);
    }

    /** From the start to the card form of a cart order, the e-mail given and the agreement ticked. */
    private MainActivity_ toCardForm(PaymentService gateway) throws Exception {
        final MainActivity_ main = toSignIn();
        // A null gateway keeps the app's own service. Otherwise the private networkService field
        // of the app's ServiceContainer is replaced. This happens before sign-in, so the screens
        // reached afterwards use the test gateway.
        if (gateway != null) {
            Field service = ServiceContainer.class.getDeclaredField("networkService");
            service.setAccessible(true);
            service.set(AppComponent.getInstance(main), gateway);
        }
        signIn(main, "buyer@example.com", true);
        // The Pay button showing means the card form is on screen.
        waitShown(main, R.id.payButton);
        return main;
    }

    /**
     * Fills a card whose number, expiry and CVV lengths pass the form's checks, then taps Pay. The
     * refusals of cardFormRefuses... each break one of these fields.
     */
    private static void payByCard(MainActivity_ main) {
        ((EditText) main.findViewById(R.id.cardNumberEditText)).setText("4111111111111111");
        ((EditText) main.findViewById(R.id.expDateEditText)).setText("1230");
        ((EditText) main.findViewById(R.id.cvvEditText)).setText("123");
        click(main.findViewById(R.id.payButton));
    }

    @Test
    public void cardPaymentDeclinedShowsThePaymentErrorWithTheOrderKept() throws Exception {
        // With the app's own service, the server declines the payment.
        final MainActivity_ main = toCardForm(null);
        payByCard(main);
        // The decline appears as the error layout with the server-unavailable text, while the card
        // form remains shown.
        waitShown(main, R.id.errorLayout);
        assertEquals(main.getString(R.string.serverUnavalaible),
                ((TextView) main.findViewById(R.id.errorTextView)).getText().toString());
        assertTrue(main.findViewById(R.id.creditCardLayout).isShown());
        // The order is still unpaid on the server after the decline.
        assertEquals(30022, payStatus(booked.getOrderId()));
    }

    @Test
    public void cardFormRefusesAShortNumberAMonth13Or00AndATwoDigitCvv() throws Exception {
        MainActivity_ main = toCardForm(null);
        // Each row holds the card number, expiry, CVV and expected message. The rows break one
        // rule each: 12 digits instead of 16, month 13, month 00, and a two-digit CVV. The other
        // fields of a row stay valid, so only that one message is expected.
        String[][] cases = {{"411111111111", "1230", "123", main.getString(R.string.creditCardWrongLengthString)},
                {"4111111111111111", "1330", "123", main.getString(R.string.expMonthIncorrectString)},
                {"4111111111111111", "0030", "123", main.getString(R.string.expMonthIncorrectString)},
                {"4111111111111111", "1230", "12", main.getString(R.string.cvvWrongLengthString)}};
        // Each pass overwrites all three fields, so no value carries over from the previous row.
        for (String[] c : cases) {
            ((EditText) main.findViewById(R.id.cardNumberEditText)).setText(c[0]);
            ((EditText) main.findViewById(R.id.expDateEditText)).setText(c[1]);
            ((EditText) main.findViewById(R.id.cvvEditText)).setText(c[2]);
            click(main.findViewById(R.id.payButton));
            // The form stays (it is hidden while a card is sent) and shows the rule broken.
            assertTrue(screenText(main), texts(main.findViewById(R.id.creditCardLayout)).contains(c[3]));
        }
    }

    /** A paying gateway, written among the tests: its 3-D Secure page, once done, charges the order on the stand-in gateway. */
    static class PayingGateway extends PaymentManager {
        /**
         * Post URL taken from the session's params. handleReceipt sends the card data there, and
         * payThroughTheBankPage finishes the web page on it.
         */
        private String payUrl;

        PayingGateway() {
            super(null, false);
        }

        /**
         * Keeps the post URL, then lets PaymentManager build the session unchanged.
         */
        @Override
        public PaymentSession createSession(PaymentParams params) {
            payUrl = params.getPostUrl();
            return super.createSession(params);
        }

        @Override
        public void handleReceipt(PaymentSession session, CreditCardCvv card, PaymentCallback callback) {
            // Answers at once with onData, without contacting a bank. The data is the captured URL
            // and a "pan=" body with the card number, which leads the app to its payment web view.
            callback.onData(payUrl, ("pan=" + card.getCardNumber()).getBytes());
        }

        @Override
        public void sendError(PaymentSession session, String url, PaymentCallback callback) {
            // POSTs to the given url, which charges the order only while the server approves
            // payments. Then it reports url + "/status" through onMessage for the app's status
            // check.
            try {
                HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
                post.setRequestMethod("POST");
                // getResponseCode sends the request and waits for the answer. The code it returns
                // is not inspected.
                post.getResponseCode();
            } catch (Exception e) {
                // An I/O failure is rethrown as an AssertionError rather than passed on through
                // the callback.
                throw new AssertionError(e);
            }
            callback.onMessage(url + "/status");
        }
    }

    /** From the start: pays by card through a PayingGateway and lets its bank page finish. */
    private MainActivity_ payThroughTheBankPage() throws Exception {
        PayingGateway gateway = new PayingGateway();
        final MainActivity_ main = toCardForm(gateway);
        payByCard(main);
        // onData from handleReceipt brings up the payment web view.
        waitShown(main, R.id.paymentWebView);
        WebView page = (WebView) main.findViewById(R.id.paymentWebView);
        // The shadow WebView does not load pages, so the page-finished event is fired by hand on
        // the app's WebViewClient with the captured URL. This is what moves the app past the bank
        // page.
        shadowOf(page).getWebViewClient().onPageFinished(page, gateway.payUrl);
        return main;
    }

    @Test
    public void orderPaidWhenTheGatewayPaysItsTicketsInMyTicketsNew() throws Exception {
        // Lets this payment go through. declineAgain switches it back after the test.
        server.setPaymentsApproved(true);
        final MainActivity_ main = payThroughTheBankPage();
        // A successful payment ends on My tickets.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(main) instanceof MyTicketsFragment;
            }
        });
        ViewPager tabs = (ViewPager) main.findViewById(R.id.myTicketsViewPager);
        // The first tab, the new tickets, is selected.
        assertEquals(0, tabs.getCurrentItem());
        // Page 0's view holds the new tickets. Its cards may come after the list loads, hence the
        // wait for the UID line.
        final View newTab = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(newTab).contains("UID " + booked.getTicketCode());
            }
        });
        // Result 0: the order is now paid on the server.
        assertEquals(0, payStatus(booked.getOrderId()));
        // The card shows the ticket's own services only: linens, no coffee.
        click(newTab.findViewById(R.id.openLayout));
        assertTrue(newTab.findViewById(R.id.linearImageView).isShown());
        assertFalse(newTab.findViewById(R.id.coffeeImageView).isShown());
    }

    @Test
    public void bankPageDoneButTheGatewayDeclinesTheStatusCheckRefusesThePayment() throws Exception {
        // Payments are not approved here. The POST in sendError charges nothing, and the app's
        // status check ends on the payment-not-valid error with the order still unpaid.
        final MainActivity_ main = payThroughTheBankPage();
        waitShown(main, R.id.errorLayout);
        assertEquals(main.getString(R.string.paymentNotValidString),
                ((TextView) main.findViewById(R.id.errorTextView)).getText().toString());
        assertEquals(30022, payStatus(booked.getOrderId()));
    }

    /** The bank asks for the CVV, then for an SMS code; the stand-in then declines as always. */
    static class AskingGateway extends PaymentManager {
        AskingGateway() {
            super(null, false);
        }

        @Override
        public void handleReceipt(PaymentSession session, CreditCardCvv card, PaymentCallback callback) {
            // onReady without data makes the app ask for the CVV in a dialog.
            callback.onReady();
        }

        @Override
        public void sendData(PaymentSession session, String cvv, PaymentCallback callback) {
            // Once the CVV is sent, onUrl passes a message that the app shows verbatim in its
            // SMS-code dialog.
            callback.onUrl("Code sent to +380 50 *** 4567");
        }
    }

    @Test
    public void bankAsksForCvvAndSmsCodeThenDeclines() throws Exception {
        final MainActivity_ main = toCardForm(new AskingGateway());
        payByCard(main);
        // With no earlier dialog, any dialog that is showing counts; here it is the CVV prompt.
        final Dialog cvv = latestDialog(null);
        ((EditText) cvv.findViewById(R.id.cvvEditText)).setText("12");
        click(cvv.findViewById(R.id.sendCvvButton));
        // A two-digit CVV is refused inside the dialog, which stays open.
        assertTrue(texts(cvv.getWindow().getDecorView()).contains(main.getString(R.string.cvvWrongLengthString)));
        ((EditText) cvv.findViewById(R.id.cvvEditText)).setText("123");
        click(cvv.findViewById(R.id.sendCvvButton));
        // Waits for a dialog other than the CVV one: the SMS prompt with the gateway's message.
        Dialog sms = latestDialog(cvv);
        assertTrue(texts(sms.getWindow().getDecorView()).contains("Code sent to +380 50 *** 4567"));
        click(sms.findViewById(R.id.sendSmsButton));
        // An empty code is refused within the dialog.
        assertTrue(texts(sms.getWindow().getDecorView()).contains(main.getString(R.string.smsCodeIsEmpty)));
        ((EditText) sms.findViewById(R.id.smsCodeEditText)).setText("1234");
        click(sms.findViewById(R.id.sendSmsButton));
        // The four-digit code is sent and the server declines. The app shows its error layout and
        // closes the SMS dialog.
        waitShown(main, R.id.errorLayout);
        assertFalse(sms.isShowing());
    }

    @Test
    public void holdRanOutBeforeThePaymentStartsOnlyTheCardFormWithoutASession() throws Exception {
        final MainActivity_ main = toSignIn();
        // Advancing the server clock by 20 before sign-in ends the hold before any payment session
        // starts.
        server.advanceClock(20);
        signIn(main, "buyer@example.com", true);
        waitShown(main, R.id.payButton);
        // The failed start is reported by a toast, yet the card form still shows.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.plategkaInitializeFailMessage)));
        // A single tab: without a session the card form is the only choice.
        assertEquals(1, ((TabLayout) main.findViewById(R.id.placeTypeTabs)).getTabCount());
        payByCard(main);
        // Paying without a session gives the generic error toast.
        assertEquals(main.getString(R.string.someError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportsPaymentTestOpensTheCardFormOnTheTestHostsForm() throws Exception {
        final MainActivity_ main = startApp();
        // Opens Support by calling the activity's drawer handler directly with the menu item.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_support));
        idle();
        // Tapping the version opens a dialog whose payment-test button starts a test payment.
        click(main.findViewById(R.id.applicationVersion));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.plategkaTestButton));
        waitShown(main, R.id.payButton);
        // The expected cost is 1.0 put through the app's cost format string in the default locale,
        // as the app writes it.
        assertEquals(String.format(Locale.getDefault(), main.getString(R.string.registrationTicketCostString), 1.0F),
                ((TextView) main.findViewById(R.id.costTextView)).getText().toString());
    }

    @Test
    public void walletStartFailsOnceTheHoldRanOutEndingOnThePaymentErrorScreen() throws Exception {
        final MainActivity_ main = toCardForm(null);
        // Here the hold ends after the card form and its session are up, so starting the wallet
        // payment fails.
        server.advanceClock(20);
        // Button 0 means no wallet screen is awaited; the test waits for the error text instead.
        openWalletTab(main, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return withText(main.findViewById(R.id.masterpass_fragments_container),
                        main.getString(R.string.paymentErrorString)) != null;
            }
        });
        // The server's refusal text also reaches the user as a toast.
        assertTrue(ShadowToast.showedToast("The order is not payable"));
    }

    /** Taps the payment screen's wallet tab and waits for the wallet screen with the given button (0: none). */
    private static void openWalletTab(final MainActivity_ main, final int button) {
        // The tab strip may fill in later, so the test waits until a "Wallet" label exists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return withText(main.findViewById(R.id.placeTypeTabs), "Wallet") != null;
            }
        });
        View tab = withText(main.findViewById(R.id.placeTypeTabs), "Wallet");
        // The label is a text view inside the tab. Climbing parents reaches the first clickable
        // ancestor, which takes the tap.
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        click(tab);
        if (button != 0) {
            waitShown(main, button);
        }
    }

    /** Lets the app run until the view with this id is on screen. */
    private static void waitShown(final MainActivity_ main, final int id) {
        // findViewById can return null while the screen is being built. isShown also needs every
        // ancestor to be visible.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View view = main.findViewById(id);
                return view != null && view.isShown();
            }
        });
    }

    /** Waits for a shown dialog other than the given one. */
    private static Dialog latestDialog(final Dialog before) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The dialog must differ from before, so the same dialog still showing is not
                // returned. A null before accepts any showing dialog.
                return d != null && d != before && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Logs in on the wallet's login screen; with the right password its one-time code screen follows. */
    private static void walletLogin(MainActivity_ main, String phone, String password, boolean right) {
        // The login button showing means the wallet login screen is up.
        waitShown(main, R.id.loginMasterpassButton);
        ((EditText) main.findViewById(R.id.loginMasterPassEditText)).setText(phone);
        ((EditText) main.findViewById(R.id.passwordMasterpassEditText)).setText(password);
        click(main.findViewById(R.id.loginMasterpassButton));
        // With a wrong password no code screen follows, so the caller waits for the refusal toast
        // instead.
        if (right) {
            waitShown(main, R.id.vcodeEditText);
        }
    }

    private static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Checks every toast shown so far in the test, not only the latest.
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Types a code into the wallet's code field and confirms it. */
    private static void enterCode(MainActivity_ main, int field, String code) {
        ((EditText) main.findViewById(field)).setText(code);
        click(main.findViewById(R.id.confirmButton));
    }

    /** Waits for the wallet's card list to show a card of this name and returns the list. */
    private static View walletCards(final MainActivity_ main, final String card) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list fills after the wallet answers, so it must be shown and contain the
                // card's name.
                View list = main.findViewById(R.id.cardsMasterpassRecycleView);
                return list != null && list.isShown() && texts(list).contains(card);
            }
        });
        return main.findViewById(R.id.cardsMasterpassRecycleView);
    }

    @Test
    public void walletLoginWithAOneTimeCodeListsTheWalletsCardWithTheOrdersTotalAndItsPaymentIsDeclined() throws Exception {
        final MainActivity_ main = toCardForm(null);
        // The card form's total, compared later with the total on the wallet screen.
        String total = ((TextView) main.findViewById(R.id.costTextView)).getText().toString();
        openWalletTab(main, 0);
        // A wrong password, so walletLogin does not wait for the code screen.
        walletLogin(main, "+380501234567", "Wallet0000", false);
        waitForToast("Wrong wallet password");
        walletLogin(main, "+380501234567", "Wallet123", true);
        String code = server.lastWalletCode();
        // A code certain to differ from the one issued: "000000", or "111111" when the issued code
        // is "000000".
        enterCode(main, R.id.vcodeEditText, code.equals("000000") ? "111111" : "000000");
        waitForToast("Wrong code");
        // walletLogin waits for the login button again, so the app is back on login after the
        // wrong code. Signing in again issues a new code, which is read afterwards.
        walletLogin(main, "+380501234567", "Wallet123", true);
        enterCode(main, R.id.vcodeEditText, server.lastWalletCode());
        View cards = walletCards(main, "Salary card");
        // The wallet lists the card masked, in groups of four.
        assertTrue(texts(cards).contains("5168  75**  ****  5678"));
        View wallet = main.findViewById(R.id.masterpass_fragments_container);
        assertEquals(total, ((TextView) wallet.findViewById(R.id.costTextView)).getText().toString());
        // Pays from the wallet. The server declines, the confirm button stays for another try, and
        // the order stays unpaid.
        click(main.findViewById(R.id.confirmMasterpassButton));
        waitForToast(main.getString(R.string.serverUnavalaible));
        assertTrue(main.findViewById(R.id.confirmMasterpassButton).isShown());
        assertEquals(30022, payStatus(booked.getOrderId()));
    }

    @Test
    public void buyerWithoutAWalletAddsACardBySmsCodeSeesItListedAndDeletesIt() throws Exception {
        final MainActivity_ main = toSignIn();
        // This buyer has no wallet, so the wallet tab opens on the add-card form with its Pay
        // button.
        signIn(main, "olena@example.com", true);
        openWalletTab(main, R.id.masterpassPayButton);
        ((EditText) main.findViewById(R.id.masterpassCardNameEditText)).setText("Olena");
        ((EditText) main.findViewById(R.id.masterpassCardNumberEditText)).setText("4111111111111111");
        ((EditText) main.findViewById(R.id.masterpassExpDateEditText)).setText("1230");
        ((EditText) main.findViewById(R.id.masterpassCvvEditText)).setText("123");
        // Turns on saving the card to a new wallet.
        click(main.findViewById(R.id.saveCardToggleButton));
        click(main.findViewById(R.id.masterpassPayButton));
        waitShown(main, R.id.smsCodeEditText);
        // The issued code is read once and entered twice: first as the SMS code, then on the
        // one-time code screen.
        String code = server.lastWalletCode();
        enterCode(main, R.id.smsCodeEditText, code);
        // The app then asks for the one-time code of the same token.
        waitShown(main, R.id.vcodeEditText);
        enterCode(main, R.id.vcodeEditText, code);
        View cards = walletCards(main, "Olena");
        assertTrue(texts(cards).contains("4111  11**  ****  1111"));
        click(cards.findViewById(R.id.deleteCard));
        // button1 is the confirmation dialog's positive button.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        // The wallet's last card gone, the app goes back to the wallet login; signed in again, no card is left.
        walletLogin(main, "+380671234567", "Olena-pass", true);
        enterCode(main, R.id.vcodeEditText, server.lastWalletCode());
        waitForToast(main.getString(R.string.noCardsMasterpass));
    }

    @Test
    public void buyerWhoseWalletIsNotLinkedLinksItWithAOneTimeCodeAndReachesItsCards() throws Exception {
        final MainActivity_ main = toSignIn();
        // This account's wallet is not linked yet, so the wallet tab opens on a confirm screen.
        signIn(main, "test@example.com", true);
        openWalletTab(main, R.id.confirmButton);
        click(main.findViewById(R.id.confirmButton));
        waitShown(main, R.id.vcodeEditText);
        enterCode(main, R.id.vcodeEditText, server.lastWalletCode());
        // Once linked, the wallet's card list shows its card.
        walletCards(main, "Salary card");
    }

    /** The stand-in gateway's answer about an order: 0 paid, 30022 not paid. */
    private static int payStatus(String orderId) throws Exception {
        // Asks the server over HTTP on its own port, bypassing the app.
        URL status = new URL("http://127.0.0.1:" + server.port() + "/pay/" + orderId + "/status");
        // The "\A" delimiter makes the Scanner return the whole body as one token.
        String body = new java.util.Scanner(status.openStream(), "UTF-8").useDelimiter("\\A").next();
        // Returns the result_code field of the JSON object. A body without that field makes this
        // line throw.
        return new com.google.gson.JsonParser().parse(body).getAsJsonObject().get("result_code").getAsInt();
    }

    @Before
    public void freshAppState() {
        // Static state that a new process would start without (AppTest resets the rest): the chosen payment tab.
        PaymentSelectTypeFragment.currentPage = 0;
    }

    @After
    public void declineAgain() {
        // The server outlives a test, so an approval left on would let later tests' payments
        // succeed.
        server.setPaymentsApproved(false);
    }
}
