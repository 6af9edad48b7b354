/*
 * Binds the MasterPass card form's widgets, moves the card registration call onto a background
 * thread, and turns the local broadcasts that call produces back into calls on the base classes.
 * onCreate fills the intent filters and attaches this fragment to its own view notifier.
 * onViewCreated then triggers onViewChanged, which looks up every widget and calls setupViews. The
 * five receivers are registered in onStart and removed in onStop, so only broadcasts sent while
 * the fragment is started reach dispatchOtp, dispatchSmsCode, handleError, markSessionExpired or
 * onCardResponse. Widget fields and the root view are cleared in onDestroyView and bound again the
 * next time the view is created.
 */
package com.uz.bookinguz.Fragments.masterpass;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uz.api.response.WrappedResponse;
import com.uz.bookinguz.services.ErrorHandler.RequestType;
import com.uz.bookinguz.res.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Final, so the only way shown to get an instance is Builder.build, which returns it typed as
 * BaseAddCardFragment.
 */
public final class AddMasterPassCardFragment extends BaseAddCardFragment implements HasViews, OnViewChangedListener {

    // Runs the request off the main thread
    @Override
    protected void submitNewCard(final String token, final String title, final String cardNumber, final String
            expireMonth, final String
                                         expireYear, final String cvv) {
        // The override returns at once, and the outcome comes back only through the broadcasts the
        // superclass sends, which the receivers below pick up on the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // This super call is qualified because an unqualified submitNewCard here would
                    // reach this override again and keep queuing tasks.
                    AddMasterPassCardFragment.super.submitNewCard(token, title, cardNumber, expireMonth, expireYear, cvv);
                } catch (final Throwable e) {
                    // Anything the superclass does not catch itself goes to the process-wide
                    // default handler instead of vanishing with the worker task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    // <editor-fold desc="Receivers">
    private final IntentFilter otpFilter = new IntentFilter();
    /**
     * Forwards the token stored under MasterPassLoginOTPSmsKey for the OnLoginOTP action; a
     * broadcast without extras gives a null token rather than a crash.
     */
    private final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            String smss = extras.getString("MasterPassLoginOTPSmsKey");
            dispatchOtp(smss);
        }
    };

    private final IntentFilter smsCodeFilter = new IntentFilter();
    /**
     * Uses the same key as the OTP receiver, but for the OnLoginSmsCode action, so the token goes
     * to dispatchSmsCode instead.
     */
    private final BroadcastReceiver smsCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            String smsKey = extras.getString("MasterPassLoginOTPSmsKey");
            dispatchSmsCode(smsKey);
        }
    };

    private final IntentFilter exceptionFilter = new IntentFilter();
    /**
     * Both casts expect the sender to have stored a RequestType and an Exception. If either key is
     * absent it reads null, and a null exception makes handleError show the generic error toast.
     */
    private final BroadcastReceiver exceptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            RequestType method = (RequestType) extras.getSerializable("method");
            Exception exception = (Exception) extras.getSerializable("exception");
            handleError(method, exception);
        }
    };

    private final IntentFilter profileFilter = new IntentFilter();
    /**
     * Ignores the intent's contents: any OnUserProfileUpdated broadcast marks the session expired.
     */
    private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            markSessionExpired();
        }
    };

    private final IntentFilter addCardFilter = new IntentFilter();
    private final BroadcastReceiver addCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            // onCardResponse ignores a null response.
            // submitNewCard puts the response under "addNewCard".
            WrappedResponse response = (WrappedResponse) extras.getSerializable("addNewCard");
            onCardResponse(response);
        }
    };
    // </editor-fold>


    // <editor-fold desc="CodeGeneration">
    public static Builder newBuilder() {
        return new Builder();
    }

    private void initReceivers(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, so it relies on onCreate having swapped in
        // viewBinder first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        // Each filter holds one action, and these strings must match the actions the senders set,
        // such as those in BaseAddCardFragment.submitNewCard.
        otpFilter.addAction("OnLoginOTP");
        smsCodeFilter.addAction("OnLoginSmsCode");
        exceptionFilter.addAction("clientManagerException");

        profileFilter.addAction("OnUserProfileUpdated");

        addCardFilter.addAction("OnAddCardReceiver");

    }

    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in viewBinder around initReceivers and super.onCreate ties this fragment's
        // registration to viewBinder alone. The previous notifier is put back afterwards so other
        // components keep theirs.
        OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        initReceivers(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The base chain may already supply a view, and the card form is inflated only when it
        // returns null. The form is not attached, because the fragment manager adds it to the
        // container. The result is kept for internalFindViewById.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_masterpass_add_card, container, false);
        }
        return rootView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so that rootView_ is already set; this is the call that leads to
        // onViewChanged below.
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cardNameLayout = hasViews.internalFindViewById(R.id.masterpassCardNameTextInputLayout);
        cardNameEdit = hasViews.internalFindViewById(R.id.masterpassCardNameEditText);
        cardNumberLayout = hasViews.internalFindViewById(R.id.masterpassCardNumberTextInputLayout);
        cardNumberEdit = hasViews.internalFindViewById(R.id.masterpassCardNumberEditText);
        expDateLayout = hasViews.internalFindViewById(R.id.masterpassExpDateTextInputLayout);
        expDateEdit = hasViews.internalFindViewById(R.id.masterpassExpDateEditText);
        cvvLayout = hasViews.internalFindViewById(R.id.masterpassCvvTextInputLayout);
        cvvEditText = hasViews.internalFindViewById(R.id.masterpassCvvEditText);
        saveCardToggle = hasViews.internalFindViewById(R.id.saveCardToggleButton);
        payButton = hasViews.internalFindViewById(R.id.masterpassPayButton);
        // setupViews dereferences the widget fields, so it has to come after every lookup above.
        setupViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view hierarchy be collected while the fragment
        // itself lives on; onViewChanged fills them again.
        rootView_ = null;
        cardNameLayout = null;
        cardNameEdit = null;
        cardNumberLayout = null;
        cardNumberEdit = null;
        expDateLayout = null;
        expDateEdit = null;
        cvvLayout = null;
        cvvEditText = null;
        saveCardToggle = null;
        payButton = null;
    }

    private View rootView_;

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView. Because the cast is unchecked,
        // the caller's expected type must match the widget with that id.
        return (rootView_ == null) ? null : (T) rootView_.findViewById(id);
    }

    public static class Builder extends FragmentBuilder<Builder, BaseAddCardFragment> {

        public BaseAddCardFragment build() {
            AddMasterPassCardFragment fragment_ = new AddMasterPassCardFragment();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    // </editor-fold>


    // <editor-fold desc="Lifecycle">
    @Override
    public void onStart() {
        super.onStart();
        // Receivers are registered after super.onStart and removed before super.onStop, so a
        // registration result that arrives while the fragment is stopped does not reach them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(otpReceiver, otpFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(smsCodeReceiver, smsCodeFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(exceptionReceiver, exceptionFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileReceiver, profileFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(addCardReceiver, addCardFilter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(otpReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(smsCodeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(exceptionReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(addCardReceiver);
        super.onStop();
    }
    // </editor-fold>

}
