package com.uz.bookinguz.Fragments;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.uz.bookinguz.Models.CartModel;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.adapters.TicketSpinnerAdapter;
import com.uz.bookinguz.services.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user attach cargo transportation (animal, equipment or baggage) to a ticket in the
 * cart. A subclass must assign ticketsSpinner and transportationRadioGroup before initViews runs.
 */
public class TransportationFragment extends ActionBarFragment {
    private TransportationListener listener;
    protected RadioGroup transportationRadioGroup;
    protected Spinner ticketsSpinner;
    private com.uz.bookinguz.booking.model.CargoType cargoType;
    private TicketModel selectedTicket;
    private com.uz.bookinguz.services.ErrorHandler apiClient;

    public interface TransportationListener {
        void onTicketAdded(TicketModel ticketModel);
    }

    protected void initViews() {
        // This screen forces portrait orientation.
        com.uz.bookinguz.utils.UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        com.uz.bookinguz.services.BookingRepository repository = com.uz.bookinguz.utils.AppComponent.getInstance(getContext()).getUserService();
        CartModel cartModel = repository.getCart();
        List<TicketModel> tickets = new ArrayList<>();
        // Only tickets without transportation attached can take a new one
        for (TicketModel t : cartModel.getTickets()) {
            // Tickets that already have a related ticket are excluded too.
            if (!t.isTransportation() && cartModel.findRelatedTickets(t.getTicketCode()).isEmpty()) {
                tickets.add(t);
            }
        }

        final TicketSpinnerAdapter adapter = new TicketSpinnerAdapter(getContext(), tickets);
        ticketsSpinner.setAdapter(adapter);
        ticketsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A non-TicketModel item leaves the previous selection in place. Until the first
                // selection, selectedTicket stays null.
                if (ticketsSpinner.getSelectedItem() instanceof TicketModel) {
                    selectedTicket = (TicketModel) ticketsSpinner.getSelectedItem();
                }

                adapter.setSelectedTicket(selectedTicket);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        transportationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unmatched id leaves cargoType unchanged.
                if (checkedId == com.uz.bookinguz.res.R.id.animalRadioButton) {
                    cargoType = com.uz.bookinguz.booking.model.CargoType.Animal;
                } else if (checkedId == com.uz.bookinguz.res.R.id.equipmentRadioButton) {
                    cargoType = com.uz.bookinguz.booking.model.CargoType.Equipment;
                } else if (checkedId == com.uz.bookinguz.res.R.id.baggageRadioButton) {
                    cargoType = com.uz.bookinguz.booking.model.CargoType.Baggage;
                }
            }
        });
        // This default is set without checking the animal button, so cargoType is Animal until the
        // group reports a change.
        cargoType = com.uz.bookinguz.booking.model.CargoType.Animal;
    }

    public void setListener(TransportationListener listener) {
        this.listener = listener;
    }

    /**
     * The session slot and any earlier error are cleared first, so onResume() cannot replay a result from
     * a previous attempt.
     */
    protected void addTransportation(TicketModel ticket, com.uz.bookinguz.booking.model.CargoType cargoType) {
        com.uz.bookinguz.services.BookingRepository repository = com.uz.bookinguz.utils.AppComponent.getInstance(getContext()).getUserService();
        com.uz.bookinguz.utils.UtilHelper.putSessionValue("transportation", (Object) null);
        apiClient.clearError(com.uz.bookinguz.services.ErrorHandler.RequestType.addTransportationToTicket);
        TicketModel newTicket = repository.updateTicket(ticket, cargoType);
        // If updateTicket returns null, nothing is stored and no broadcast is sent. The owner is
        // copied from the original ticket.
        if (newTicket != null) {
            // No setOwner: TicketModel.fromJson already links the bag ticket to its passenger ticket (bagCode = travel_uid).
            com.uz.bookinguz.utils.UtilHelper.putSessionValue("transportation", newTicket);
            // This action must match the filter in TicketTransportationFragment. If no receiver is
            // listening, onResume() picks the ticket up from the session.
            Intent intent = new Intent("GetTransportationTicketReceiveFilter");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }

    }

    /**
     * The stored error is cleared before the toast, so onResume() does not show it again. An
     * addTransportationToTicket failure that is neither a network nor an error-code exception,
     * including a null one, shows no toast.
     */
    protected void onApiError(com.uz.bookinguz.services.ErrorHandler.RequestType requestType, Exception e) {
        com.uz.bookinguz.utils.UtilHelper.clearHostState();

        apiClient.clearError(com.uz.bookinguz.services.ErrorHandler.RequestType.addTransportationToTicket);

        if (requestType == com.uz.bookinguz.services.ErrorHandler.RequestType.addTransportationToTicket) {
            if (e instanceof NetworkErrorException) {
                com.uz.bookinguz.utils.UtilHelper.showToastRes(com.uz.bookinguz.res.R.string.networkErrorTryAgain);
            } else if (e instanceof com.uz.bookinguz.exceptions.ErrorCodeException) {
                int errorCode = ((com.uz.bookinguz.exceptions.ErrorCodeException) e).getCode();
                switch (errorCode) {
                    // Code 13 maps to the baggage message, 526 to the dog message, and any other
                    // code to the generic error.
                    case 13:
                        com.uz.bookinguz.utils.UtilHelper.showToastRes(com.uz.bookinguz.res.R.string.baggageIsProhibitedString);
                        break;
                    case 526:
                        com.uz.bookinguz.utils.UtilHelper.showToastRes(com.uz.bookinguz.res.R.string.dogIsProhibited);
                        break;
                     default: {
                        com.uz.bookinguz.utils.UtilHelper.showToastRes(com.uz.bookinguz.res.R.string.someError);
                    }
                }

            }
        } else {
            com.uz.bookinguz.utils.UtilHelper.showToastRes(com.uz.bookinguz.res.R.string.canNotAddTransportationString);

        }

    }

    /**
     * The session value is read and then cleared, so a broadcast followed by onResume() notifies the
     * listener only once. The toast and clearHostState still run on every call.
     */
    protected void onTransportationAdded() {
        TicketModel ticketModel = (TicketModel) com.uz.bookinguz.utils.UtilHelper.getSessionValue("transportation");
        com.uz.bookinguz.utils.UtilHelper.putSessionValue("transportation", (Object) null);
        if (listener != null && ticketModel != null) {
            listener.onTicketAdded(ticketModel);
        }
        com.uz.bookinguz.utils.UtilHelper.showToastRes(com.uz.bookinguz.res.R.string.transportationAddedToCartString);
        com.uz.bookinguz.utils.UtilHelper.clearHostState();
    }

    /**
     * Does nothing while UtilHelper.isThrottled() reports true.
     */
    protected void proceedToPayment() {
        if (!com.uz.bookinguz.utils.UtilHelper.isThrottled()) {
            com.uz.bookinguz.services.BookingRepository repository = com.uz.bookinguz.utils.AppComponent.getInstance(com.uz.bookinguz.utils.UtilHelper.getContext()).getUserService();
            CartModel cartModel = repository.getCart();

            // A null or removed selection fails this check. It shows the expired-time message, and with an
            // empty cart it also calls getSupportFragmentManager().popBackStack() on the current activity.
            if (cartModel.containsTicket(selectedTicket)) {
                com.uz.bookinguz.utils.UtilHelper.showProgress(getString(com.uz.bookinguz.res.R.string.pleaseWaitString));
                addTransportation(selectedTicket, cargoType);
            } else {
                com.uz.bookinguz.utils.UtilHelper.showToastRes(com.uz.bookinguz.res.R.string.timeForPaymentIsExpiredString);
                if (cartModel.getTickets().size() == 0) {
                    com.uz.bookinguz.utils.UtilHelper.getCurrentActivity().getSupportFragmentManager().popBackStack();
                }

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // apiClient is first set here. onResume(), addTransportation and onApiError use it, so they must
        // not run before onActivityCreated().
        apiClient = com.uz.bookinguz.Implementations.ExceptionManagerInstance.getInstance(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleRes(com.uz.bookinguz.res.R.string.transportationDocumentString);
        setHasOptionsMenu(false);
        // A ticket stored while no receiver was registered is delivered here.
        if (com.uz.bookinguz.utils.UtilHelper.getSessionValue("transportation") != null) {
            onTransportationAdded();
        }
        // An error recorded for addTransportationToTicket while the screen was away is passed to
        // onFailure here.
        Exception ex = apiClient.createErrorFor(ErrorHandler.RequestType.addTransportationToTicket);
        if (ex != null)
            apiClient.onFailure(ErrorHandler.RequestType.addTransportationToTicket, ex);
    }
}
