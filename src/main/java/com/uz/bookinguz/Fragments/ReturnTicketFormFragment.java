/*
 * Ticket-return form that validates the UID, first name, last name and fiscal number and turns
 * them into a RouteSegment. It resolves that segment to a TrainInfo and broadcasts it on
 * "ReturnTicketReceiveFilter". Field errors come from two sources: ValidationException codes
 * thrown by UtilHelper.createBookingRecord and ServerErrorException codes passed to
 * onRequestError. Each known code marks one TextInputLayout. Results and cancellation go to an
 * optional ReturnTicketListener. The view fields are never assigned here, so they must be bound
 * before setupViews, onRequestError or validateAndSubmit run.
 */
package com.uz.bookinguz.Fragments;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.uz.bookinguz.Models.RouteSegment;
import com.uz.bookinguz.Models.TrainInfo;
import com.uz.bookinguz.exceptions.ServerErrorException;
import com.uz.bookinguz.exceptions.ValidationException;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.text.FormattingTextWatcher;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

public class ReturnTicketFormFragment extends ActionBarFragment {

    /**
     * Optional; while it is null, results and cancellations are dropped.
     */
    private ReturnTicketListener listener;

    protected EditText firstNameEditText;
    protected EditText lastNameEditText;
    protected EditText uidEditText;
    protected EditText fiscalEditText;

    protected TextInputLayout firstNameLayout;
    protected TextInputLayout lastNameLayout;
    protected TextInputLayout uidLayout;
    protected TextInputLayout fiscalLayout;

    protected LinearLayout guestContainer;
    protected LinearLayout userContainer;

    /**
     * Needs the view fields bound first; the UID field gets another FormattingTextWatcher each
     * time this runs.
     */
    protected void setupViews() {
        uidEditText.addTextChangedListener(new FormattingTextWatcher());
        // Logged-in users see userContainer and guests see guestContainer; the other container is
        // GONE.
        if (AppComponent.getInstance(getContext()).getTicketManager().isLoggedIn()) {
            guestContainer.setVisibility(View.GONE);
            userContainer.setVisibility(View.VISIBLE);
        }
        else {
            guestContainer.setVisibility(View.VISIBLE);
            userContainer.setVisibility(View.GONE);
        }
        setTitleRes(R.string.returnTicketsString);
        setHasOptionsMenu(false);
    }

    public void setListener(ReturnTicketListener listener) {
        this.listener = listener;
    }

    protected void onDocumentReturned(TrainInfo trainInfo) {
        // Host state is cleared even when no callback follows; a null listener or trainInfo only
        // skips onReturned.
        UtilHelper.clearHostState();
        if (listener != null && trainInfo != null) {
            listener.onReturned(trainInfo);
        }
    }

    protected void requestReturnDocument(RouteSegment routeSegment) {
        TrainInfo trainInfo = AppComponent.getInstance(getContext()).getTicketManager().resolveRoute(routeSegment);
        // If resolveRoute returns null, nothing is broadcast.
        if (trainInfo != null) {
            Intent request = new Intent("ReturnTicketReceiveFilter");
            request.putExtra("RevertDocumentKey", trainInfo);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(request);
        }
    }

    protected void onRequestError(ErrorHandler.RequestType type, Exception e) {
        // Other request types are ignored and host state is left as it is.
        if (type == ErrorHandler.RequestType.getReturnDocument) {
            if (e instanceof NetworkErrorException) {
                UtilHelper.showToastRes(R.string.networkErrorTryAgain);
            }
            else if (e instanceof ServerErrorException) {
                int errorCode = ((ServerErrorException)e).getCode();
                // With no context no message is shown, yet host state is still cleared below.
                if (UtilHelper.getContext() != null) {
                    switch (errorCode) {
                        default:
                            UtilHelper.showToastRes(R.string.canNotReturnTicketString);
                            break;
                        // Example: 4082 marks the UID field with incorrectUidString and 3350 marks
                        // both name fields. An unlisted code such as 1 only shows the
                        // canNotReturnTicketString toast.
                        case 3307:
                        case 4082:
                            uidLayout.setError(getString(R.string.incorrectUidString));
                            break;
                        case 3350:
                            firstNameLayout.setError(getString(R.string.wrongFirstLastNameString));
                            lastNameLayout.setError(getString(R.string.wrongFirstLastNameString));
                            break;
                        case 3419:
                            fiscalLayout.setError(getString(R.string.emptyFiscalString));
                            break;
                    }
                }
            }
            // Runs for every getReturnDocument error, including exception types that are neither
            // network nor server errors.
            UtilHelper.clearHostState();
        }
    }

    protected void validateAndSubmit() {
        try {
            // Errors from the last attempt are cleared before validation.
            uidLayout.setError("");
            fiscalLayout.setError("");
            firstNameLayout.setError("");
            lastNameLayout.setError("");
            // Throws ValidationException on bad input, so progress is shown and the request sent
            // only for input that passes.
            RouteSegment filledSegment = UtilHelper.createBookingRecord(uidEditText.getText().toString(),
                    firstNameEditText.getText().toString(), lastNameEditText.getText().toString(), fiscalEditText.getText().toString());
            UtilHelper.showProgress(getString(R.string.pleaseWaitString));
            requestReturnDocument(filledSegment);
        }
        catch (ValidationException e) {
            // Only codes 2, 4, 7 and 8 mark a field; any other code just clears host state.
            // createBookingRecord reports an empty 3rd argument (the last name) as 8 and an empty 4th (the
            // fiscal number) as 7; they used to be shown on the first- and last-name fields.
            switch (e.getCode()) {
                case 2:
                    uidLayout.setError(getString(R.string.wrongUidLengthString));
                    break;
                case 4:
                    uidLayout.setError(getString(R.string.emptyUidString));
                    break;
                case 7:
                    fiscalLayout.setError(getString(R.string.emptyFiscalString));
                    break;
                case 8:
                    lastNameLayout.setError(getString(R.string.emptyLastNameMessageString));
                    break;
                default:
                    UtilHelper.clearHostState();
                    break;
            }
        }
    }

    protected void notifyCancelled() {
        if (listener != null) {
            listener.onCancelled();
        }
    }

    /**
     * onReturned receives a non-null TrainInfo; onCancelled comes through notifyCancelled.
     */
    public interface ReturnTicketListener{
        void onReturned(TrainInfo trainInfo);
        void onCancelled();
    }

}
