/*
 * Shows the cart: its tickets, their total cost, an optional return-trip row and a transportation
 * notice, and turns the user's taps into calls on the CartListener host. loadCart reads the cart
 * from the user service, subscribes a CartUpdateListener and starts a one-second Timer that
 * redraws the list; onDestroyView undoes both. Cancelling goes from TicketCancelListener's
 * confirmation dialog to revokeTicket, which sends local broadcasts naming the revoked tickets and
 * then asks the repository to act. The protected handlers (removeTickets, onTicketCancelled,
 * onRequestError, updateReturnVisibility) and the view fields are left for a subclass to call and
 * bind before loadCart runs.
 */
package com.uz.bookinguz.Fragments;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uz.bookinguz.Models.CartModel;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.dialogs.BoundedDatePickerDialog;
import com.uz.bookinguz.exceptions.NoTrainsException;
import com.uz.bookinguz.callbacks.DateSelectionListener;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.BookingRepository;
import com.uz.bookinguz.services.DateRangeSelector;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.services.LocalDatabase;
import com.uz.bookinguz.utils.ActivityHelper;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.CartState;
import com.uz.bookinguz.utils.UtilHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CartFragment extends ActionBarFragment {


    /**
     * Host callbacks, null until setListener; the click handlers do nothing while it is null.
     */
    private CartListener listener;

    protected LinearLayout cardLayout;
    protected TextView emptyCartView;
    protected RecyclerView cartRecyclerView;
    protected TextView totalCostView;
    protected LinearLayout returnTicketLayout;
    protected Button addTransportationButton;
    protected TextView transportationInfoView;

    /**
     * Assigned in loadCart; the other methods here read it and expect it to be set.
     */
    private CartModel cart;
    /**
     * Created on each non-empty load and cancelled in onDestroyView.
     */
    private Timer refreshTimer;
    /**
     * Built on the first non-empty load and reused by later loadCart calls.
     */
    private com.uz.bookinguz.adapters.CartAdapter cartAdapter;
    /**
     * Kept so onDestroyView can unsubscribe the same instance that loadCart added.
     */
    private CartUpdateListener cartUpdateListener;

    /**
     * True as soon as one ticket is not refundable; an empty cart gives false.
     */
    private boolean hasUnreturnableTickets() {
        for (TicketModel ticket : cart.getTickets()) {
            if (!ticket.isRefundable())
                return true;
        }

        return false;
    }

    /**
     * True only when the cart holds at most four tickets that all share one departure code and one
     * arrival code. For example, three A→B tickets give true, while adding an A→C ticket or a
     * fifth A→B ticket gives false. An empty cart gives true.
     */
    private boolean isSingleTripGroup() {


        if (cart.getTickets().size() > 4) {
            return false;
        }

        // Empty means "not yet seen", so the first ticket's codes become the reference that every
        // later ticket must match.
        String departureStation = "";
        String arrivalStation = "";
        for (TicketModel ticket : cart.getTickets()) {
            if (TextUtils.isEmpty(departureStation))
                departureStation = ticket.getDepartureCode();
            else if (!departureStation.equals(ticket.getDepartureCode()))
                return false;

            if (TextUtils.isEmpty(arrivalStation))
                arrivalStation = ticket.getArrivalCode();
            else if (!arrivalStation.equals(ticket.getArrivalCode()))
                return false;
        }

        return true;
    }

    /**
     * Sums the ticket costs, held in kopecks, and shows them as a decimal amount: for example
     * 12050 + 8000 = 20050 kopecks, formatted as 200.5. An empty cart returns early and leaves the
     * previous text in place.
     */
    private void updateTotalCost() {
        if (cart.getTickets().size() == 0)
            return;
        int totalKopecks = 0;

        for (TicketModel ticket : cart.getTickets()) {
            totalKopecks += ticket.getCost();
        }

        final int finalTotalKopecks = totalKopecks;
        // Posting to the main looper keeps the TextView update on the UI thread whichever thread
        // calls this. The view and the context are checked again when the post runs, because the
        // view may be gone by then.
        new Handler(Looper.getMainLooper()).post(new TimerTask() {
            @Override
            public void run() {
                if (totalCostView != null) {
                    Context con = UtilHelper.getContext();
                    if (con != null) {
                        totalCostView.setText(String.format(con.getString(R.string.registrationTicketCostString),
                                finalTotalKopecks / 100.0F));
                    }
                }
            }
        });
    }

    /**
     * Builds the screen from the current cart and needs the view fields bound first. Each call
     * subscribes a fresh CartUpdateListener and, for a non-empty cart, starts a refresh timer;
     * onDestroyView releases the ones stored in the fields.
     */
    protected void loadCart() {
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CartState.reset();
        cart = AppComponent.getInstance(getContext()).getUserService().getCart();
        cartUpdateListener = new CartUpdateListener();
        cart.addListener(cartUpdateListener);

        if (cart.getTickets().size() > 0) {
            cardLayout.setVisibility(View.VISIBLE);
            emptyCartView.setVisibility(View.GONE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            cartRecyclerView.setLayoutManager(layoutManager);
            cartRecyclerView.setNestedScrollingEnabled(false);
            if (cartAdapter == null) {
                cartAdapter = new com.uz.bookinguz.adapters.CartAdapter(cart.getTickets(), new TicketCancelListener());
            }
            cartRecyclerView.setAdapter(cartAdapter);
            updateTotalCost();

            if (isSingleTripGroup())
                returnTicketLayout.setVisibility(View.VISIBLE);
            else
                returnTicketLayout.setVisibility(View.GONE);

            boolean hasUnreturnableTickets = hasUnreturnableTickets();
            // The add-transportation button shows only when some ticket is non-refundable.
            // Otherwise the info text uses a plural resource chosen by cart.countUnassigned().
            addTransportationButton.setVisibility(!hasUnreturnableTickets ? View.GONE : View.VISIBLE);
            transportationInfoView.setText(hasUnreturnableTickets ?
                    getString(R.string.cartTransportationInfoString) :
                    getContext().getResources().getQuantityString(R.plurals.cartTransportationNotAllowedInfoString, cart.countUnassigned()));

            refreshTimer = new Timer();
            // Redraws the list at once and then every 1000 ms until onDestroyView cancels the
            // timer.
            refreshTimer.schedule(new CartRefreshTask(), 0, 1000);
        } else {
            cardLayout.setVisibility(View.GONE);
            emptyCartView.setVisibility(View.VISIBLE);
        }

        // The menu is rebuilt for both the empty and the non-empty state.
        getActivity().invalidateOptionsMenu();
        setTitleRes(R.string.cartString);
    }

    public void setListener(CartListener onPaymentRequestedListener) {
        this.listener = onPaymentRequestedListener;
    }

    /**
     * A ticket without a ticket code is ignored. Otherwise the related tickets are broadcast as a
     * list and the ticket itself by route name. Only after both broadcasts is the repository
     * asked, first for the related tickets and then for the ticket.
     */
    protected void revokeTicket(TicketModel ticket) {
        if (!TextUtils.isEmpty(ticket.getTicketCode())) {
            ArrayList<TicketModel> ticketIds = cart.findRelatedTickets(ticket.getTicketCode());

            if (ticketIds.size() > 0) {
                Intent intent = new Intent("RevocationTicketsReceiveFilter");
                intent.putParcelableArrayListExtra("RevocationTicketsIdsKey", ticketIds);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }

            Intent intent = new Intent("RevocationTicketReceiveFilter");
            // The route name travels under the id key; removeTickets and onTicketCancelled both
            // remove cart entries by this value.
            intent.putExtra("RevocationTicketIdKey", ticket.getRouteName());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

            BookingRepository repo = AppComponent.getInstance(getContext()).getUserService();

            if (ticketIds.size() > 0) {
                repo.getTicketIds(ticketIds);
            }
            repo.getTicketId(ticket);
        }
    }

    /**
     * Clears host state only while attached. It shows a network or no-trains toast for revocation
     * failures and a network toast for wagon requests; other request types or exception classes
     * show nothing. If the cart has become empty, the fragment is then reloaded.
     */
    protected void onRequestError(ErrorHandler.RequestType requestType, Exception e) {
        if (isAdded())
            UtilHelper.clearHostState();
        if (requestType == ErrorHandler.RequestType.revocationTickets) {
            if (e instanceof NetworkErrorException)
                UtilHelper.showToastRes(R.string.networkErrorTryAgain);
            else if (e instanceof NoTrainsException) {
                UtilHelper.showToastRes(R.string.noTrains);
            }
        }
        if (requestType == ErrorHandler.RequestType.getWagons && e instanceof NetworkErrorException)
            UtilHelper.showToastRes(R.string.networkErrorTryAgain);

        // Any failure while re-reading the cart or refreshing is swallowed, so error handling
        // cannot itself throw.
        try {
            if (AppComponent.getInstance(UtilHelper.getContext()).getUserService().getCart().getTickets().size() == 0) {
                UtilHelper.refreshFragment(this);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A null list is ignored, and entries with empty route names are skipped, because removal is
     * keyed by route name.
     */
    protected void removeTickets(ArrayList<TicketModel> ticketIds) {
        if (ticketIds != null) {
            for (TicketModel ticketId : ticketIds) {
                if (!TextUtils.isEmpty(ticketId.getRouteName()))
                    cart.removeTicketByCode(ticketId.getRouteName());
            }
        }
    }

    /**
     * Nothing happens while throttled or with no listener. Otherwise it shows at most one
     * unpaid-ticket notice and at most one notice about a paid ticket whose arrival code starts
     * with "20". It then saves one booking record per ticket and calls the host. AlertDialog.show
     * does not block, so payment is requested while the notices are still on screen.
     */
    protected void onPaymentClick() {
        if (!UtilHelper.isThrottled()) {
            if (!UtilHelper.isNetworkAvailable()) {
                UtilHelper.showToastRes(R.string.networkErrorTryAgain);
            } else if (listener != null) {
                for (TicketModel t : cart.getTickets()) {
                    if (!t.isPaid()) {
                        new android.support.v7.app.AlertDialog.Builder(getContext())
                                .setMessage(R.string.nonEPDMessageString)
                                .setPositiveButton(R.string.gotITString, null)
                                .show();
                        // The break keeps it to one dialog even when several tickets are unpaid.
                        break;
                    }
                }

                // The CIS notice follows the messageForCisTicketsOn setting (a stray ';' ended this if).
                if (AppComponent.getInstance(getContext()).getCartService().getSearchParams().isMessageForCisTicketsOn())

                for (TicketModel t : cart.getTickets()) {
                    // The break likewise caps this notice at one dialog.
                    if (t.getArrivalCode().startsWith("20") && t.isPaid()) {
                        new android.support.v7.app.AlertDialog.Builder(getContext())
                                .setMessage(R.string.cisTicketString)
                                .setPositiveButton(R.string.gotITString, null)
                                .show();
                        break;
                    }
                }

                LocalDatabase db = AppComponent.getInstance(UtilHelper.getContext()).getRepository();

                if (!cart.getTickets().isEmpty()) {
                    for (TicketModel t : cart.getTickets()) {
                        // Each tariff stores a different fourth value: notes for Child, the
                        // departure label for Stud, and null for Full and Preferential. Tickets of
                        // any other tariff type are not saved.
                        if (t.getTariffType() == com.uz.bookinguz.booking.model.PassengerType.Child) {
                            db.saveBooking(t.getTrainName(), t.getTrainType(), t.getTariffType().getCode(), t.getNotes());
                        } else if (t.getTariffType() == com.uz.bookinguz.booking.model.PassengerType.Stud) {
                            db.saveBooking(t.getTrainName(), t.getTrainType(), t.getTariffType().getCode(), t.getDepartureLabel());
                        } else if (t.getTariffType() == com.uz.bookinguz.booking.model.PassengerType.Full) {
                            db.saveBooking(t.getTrainName(), t.getTrainType(), t.getTariffType().getCode(), null);
                        } else if (t.getTariffType() == com.uz.bookinguz.booking.model.PassengerType.Preferential) {
                            db.saveBooking(t.getTrainName(), t.getTrainType(), t.getTariffType().getCode(), null);
                        }
                    }
                }

                listener.onPaymentRequested();
            }
        }
    }

    /**
     * Only forwards to the host, subject to the same throttle as the other buttons.
     */
    protected void onAddTransportationClick() {
        if (!UtilHelper.isThrottled()) {
            if (listener != null) {
                listener.onAddTransportationRequested();
            }
        }
    }

    /**
     * The picker opens on the base ticket's departure day, which is also the earliest selectable
     * day. The latest day is today plus getMaxCalendarDate days, so a limit of 60 ends the range
     * 60 days from now whatever the departure date. No dialog opens when every ticket has a fare
     * rule.
     */
    protected void onSelectReturnClick() {
        if (!UtilHelper.isThrottled()) {
            if (listener != null && isSingleTripGroup()) {
                // The last ticket without a fare rule is used as the base for the return trip
                TicketModel ticket = null;
                for (TicketModel t : cart.getTickets()) {
                    if (t.getFareRule() == null) {
                        ticket = t;
                    }
                }

                if (ticket != null) {
                    Calendar departureCalendar = new GregorianCalendar();
                    departureCalendar.setTime(ticket.getDepartureTime());
                    final DateRangeSelector dateRangeSelector = AppComponent.getInstance(UtilHelper.getContext()).getCartService();
                    Calendar maxDayCalendar = new GregorianCalendar();
                    maxDayCalendar.add(Calendar.DAY_OF_YEAR, dateRangeSelector.getSearchParams().getMaxCalendarDate());
                    final Date maxDate = maxDayCalendar.getTime();
                    final Date minDate = departureCalendar.getTime();

                    final String departureStation = ticket.getDepartureCode();
                    final String arrivalStation = ticket.getArrivalCode();

                    // The chosen date and the base ticket's two station codes go straight to the
                    // host.
                    DateSelectionListener.DateSelectedCallback callback = new DateSelectionListener.DateSelectedCallback() {
                        @Override
                        public void onDateSelected(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            listener.onReturnDateSelected(year, monthOfYear, dayOfMonth, arrivalStation, departureStation);
                        }
                    };
                    BoundedDatePickerDialog dlg = new BoundedDatePickerDialog(getContext(),
                            ActivityHelper.isHuaweiNougat() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                                    android.R.style.Theme_Holo_Light_Dialog_MinWidth
                                    : R.style.DialogTheme,
                            new DateSelectionListener(callback), departureCalendar.get(Calendar.YEAR),
                            departureCalendar.get(Calendar.MONTH), departureCalendar.get(Calendar.DAY_OF_MONTH));
                    dlg.setMaxDay(maxDate);
                    dlg.setMinDay(minDate);
                    dlg.show();
                    // getButton is called after show(), when an AlertDialog's buttons exist.
                    Button b = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setTextColor(getResources().getColor(R.color.buttonBackgroundColor));
                }
            }
        }
    }

    /**
     * Recomputes the return-trip row and does nothing while the fragment is not attached.
     */
    protected void updateReturnVisibility() {
        if (isAdded()) {
            if (isSingleTripGroup())
                returnTicketLayout.setVisibility(View.VISIBLE);
            else
                returnTicketLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An empty code counts as a failed cancellation, and the toast tells a lost connection apart
     * from any other refusal. A successful removal that empties the cart leaves the screen by
     * popping the back stack.
     */
    protected void onTicketCancelled(String ticketCode) {
        if (!TextUtils.isEmpty(ticketCode)) {
            cart.removeTicketByCode(ticketCode);
            if (cart.getTickets().size() == 0)
                getFragmentManager().popBackStack();

            cartAdapter.notifyDataSetChanged();
            UtilHelper.showToastRes(R.string.successCancelTicketMessageString);
        } else {
            if (!UtilHelper.isNetworkAvailable()) {
                UtilHelper.showToastRes(R.string.networkErrorTryAgain);
            } else {
                UtilHelper.showToastRes(R.string.canNotCancelTicketMessageString);
            }
        }

        // Runs on both outcomes.
        UtilHelper.clearHostState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing and cancelling the timer stop cart callbacks and the timer thread's
        // adapter refreshes from reaching a view that is gone.
        cart.removeListener(cartUpdateListener);
        if (refreshTimer != null)
            refreshTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cart can empty while the fragment is paused, so the empty state is applied again
        // here; a non-empty cart keeps its current layout.
        if (cart.getTickets().size() == 0) {
            cardLayout.setVisibility(View.GONE);
            emptyCartView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host; onCartEmpty fires from CartUpdateListener when the cart has no
     * tickets left.
     */
    public interface CartListener {
        void onPaymentRequested();

        void onReturnDateSelected(int year, int month, int day, String arrivalStation, String departureStation);

        void onAddTransportationRequested();

        void onCartEmpty();
    }

    /**
     * A ticket with no main code gets a plain confirmation. Otherwise the ticket whose ticket code
     * equals that main code is looked up (the last match wins), and one dialog names both trips;
     * if no match is found, only a log line is written.
     */
    private class TicketCancelListener implements com.uz.bookinguz.adapters.CartAdapter.CartActionListener {
        @Override
        public void onTicketCancel(final TicketModel ticket) {
            if (TextUtils.isEmpty(ticket.getMainCode())) {
                new android.support.v7.app.AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.cancelCartTicketMessageString))
                        .setPositiveButton(R.string.yesString, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The cart may have changed while the dialog was open, so the
                                // ticket must still be in it before the progress indicator and
                                // revocation start.
                                if (cart != null && cart.containsTicket(ticket)) {
                                    UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                                    revokeTicket(ticket);
                                }
                            }
                        })
                        .setNegativeButton(R.string.noString, null)
                        .show();
            } else {
                TicketModel relatedTicket = null;
                for (TicketModel t : cart.getTickets()) {
                    if (!TextUtils.isEmpty(t.getTicketCode()) && t.getTicketCode().equals(ticket.getMainCode()))
                        relatedTicket = t;
                }

                if (relatedTicket != null) {
                    new android.support.v7.app.AlertDialog.Builder(getContext())
                            .setMessage(String.format(Locale.getDefault(), getString(R.string.cancelCartRelationTicketsMessageString),
                                    ticket.getFullName(), ticket.getDuration(), ticket.getTrainNumber(),
                                    relatedTicket.getFullName(), relatedTicket.getDuration(), relatedTicket.getTrainNumber()))
                            .setPositiveButton(R.string.revocateOrdersString, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    if (cart != null && cart.containsTicket(ticket)) {
                                        UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                                        revokeTicket(ticket);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancelString, null)
                            .show();
                } else
                    UtilHelper.logMessage("OnCancelTicketListener", "RelatedTicket is null!");
            }
        }
    }

    /**
     * An empty cart is reported to the host. Otherwise a CartUpdatedReceiveFilter broadcast goes
     * out and the total is recalculated.
     */
    private class CartUpdateListener implements CartModel.CartListener {
        @Override
        public void onUpdate() {
            if (cart.getTickets().size() == 0) {
                if (listener != null)
                    listener.onCartEmpty();
            } else {
                Intent intent = new Intent("CartUpdatedReceiveFilter");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                updateTotalCost();
            }
        }
    }

    /**
     * Runs on the Timer's own thread, so the adapter refresh is posted to the main looper.
     */
    private class CartRefreshTask extends TimerTask {
        @Override
        public void run() {
            if (cartAdapter != null)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cartAdapter.notifyDataSetChanged();
                    }
                });
        }
    }
}
