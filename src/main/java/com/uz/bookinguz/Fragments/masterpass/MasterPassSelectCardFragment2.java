/*
 * Connects the MasterPass card-selection screen to its layout and to local broadcasts. onCreate
 * adds an action to each of the seven filters and registers this fragment with its own view
 * notifier. onCreateView keeps the root view, and onViewCreated then triggers onViewChanged, which
 * looks up the views and calls initViews. Each receiver unpacks its intent extras and hands them
 * to a superclass method. deleteCard and loadCards move the superclass work onto
 * BackgroundExecutor, and the nested builder creates this subclass with the supplied arguments.
 */
package com.uz.bookinguz.Fragments.masterpass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uz.api.response.ResultResponse;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.services.ErrorHandler;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MasterPassSelectCardFragment2 extends MasterPassSelectCardFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier during onCreate;
     * onViewCreated notifies them once per created view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned from onCreateView; internalFindViewById searches only inside it, and
     * onDestroyView sets it back to null.
     */
    private View contentView_;

    private final IntentFilter loginOTPFilter = new IntentFilter();
    private final BroadcastReceiver loginOTPReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras are replaced by an empty Bundle, so getString returns null instead of
            // throwing, and dispatchOtp can receive null.
            String codeSms = (intent.getExtras() != null ? intent.getExtras() : new Bundle())
                    .getString("MasterPassLoginOTPSmsKey");
            MasterPassSelectCardFragment2.this.dispatchOtp(codeSms);
        }
    };
    /**
     * Reads the same extra key as the OTP receiver but is bound to the OnLoginSmsCode action and
     * routes the value to dispatchSmsCode.
     */
    private final IntentFilter loginSmsCodeFilter = new IntentFilter();
    private final BroadcastReceiver loginSmsCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String codeSms = (intent.getExtras() != null ? intent.getExtras() : new Bundle())
                    .getString("MasterPassLoginOTPSmsKey");
            MasterPassSelectCardFragment2.this.dispatchSmsCode(codeSms);
        }
    };
    private final IntentFilter errorFilter = new IntentFilter();
    private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras;
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            // When a key is absent both values are null, and handleError receives nulls. A stored
            // object of another Serializable type would make the cast throw ClassCastException.
            ErrorHandler.RequestType method = (ErrorHandler.RequestType) extras.getSerializable("method");
            Exception exception = (Exception) extras.getSerializable("exception");
            MasterPassSelectCardFragment2.this.handleError(method, exception);
        }
    };
    private final IntentFilter profileFilter = new IntentFilter();
    /**
     * The extras are ignored, so any OnUserProfileUpdated broadcast marks the session expired.
     */
    private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MasterPassSelectCardFragment2.this.markSessionExpired();
        }
    };
    private final IntentFilter deleteCardFilter = new IntentFilter();
    /**
     * Reacts to any OnDeleteMasterPassReceived broadcast by removing the selected card; the intent
     * carries no card id.
     */
    private final BroadcastReceiver deleteCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MasterPassSelectCardFragment2.this.removeSelectedCard();
        }
    };
    private final IntentFilter cardsReceivedFilter = new IntentFilter();
    /**
     * Fires on OnCardsReceived and redraws the cards from state the superclass already holds, not
     * from the intent.
     */
    private final BroadcastReceiver cardsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MasterPassSelectCardFragment2.this.showCards();
        }
    };
    private final IntentFilter cardsCheckReceivedFilter = new IntentFilter();
    private final BroadcastReceiver cardsCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Result of the MasterPass check, stored under "MasterPassCheckKeyCards"; it is null
            // when the extra or the extras are missing.
            ResultResponse cards = (ResultResponse) (intent.getExtras() != null ? intent.getExtras()
                    : new Bundle()).getSerializable("MasterPassCheckKeyCards");
            MasterPassSelectCardFragment2.this.handleMasterPassCheck(cards);
        }
    };

    public static MasterPassSelectCardFragmentBuilder builder() {
        return new MasterPassSelectCardFragmentBuilder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is used when it is non-null. Only a null result inflates the layout,
        // with attachToRoot false so the container attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_masterpass_select_card, container, false);
        }
        return contentView_;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ current and returns the previous notifier.
        // registerReceivers must run while it is current, and the previous notifier is restored
        // after super.onCreate so later registrations are not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerReceivers(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass hook and calls onViewChanged with this fragment as HasViews,
        // so every lookup goes through internalFindViewById against contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    protected void deleteCard(final String cardId, final String token) {
        // The superclass delete runs on a BackgroundExecutor thread with an empty id and serial
        // and a 0 delay, so this method returns at once without a result.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MasterPassSelectCardFragment2.super.deleteCard(cardId, token);
                } catch (Throwable e) {
                    // Any Throwable from the superclass call goes to the default
                    // uncaught-exception handler rather than back to the caller, which has already
                    // returned.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void loadCards(final String clientId, final String token, final String pushId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // Same background pattern as deleteCard: the superclass load runs off the
                    // calling thread, and its failures go to the default handler.
                    MasterPassSelectCardFragment2.super.loadCards(clientId, token, pushId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the layout lacks that id. initViews runs only after all six
        // fields are assigned, so it can rely on them.
        totalCostText = hasViews.internalFindViewById(R.id.costTextView);
        cardsRecycler = hasViews.internalFindViewById(R.id.cardsMasterpassRecycleView);
        payButton = hasViews.internalFindViewById(R.id.confirmMasterpassButton);
        contentLayout = hasViews.internalFindViewById(R.id.card_content);
        masterpassLayout = hasViews.internalFindViewById(R.id.addCardLayout);
        webPaymentContainer = hasViews.internalFindViewById(R.id.web_payment_container);
        initViews();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and again after onDestroyView() clears it.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    /**
     * This only adds actions to the filters and registers the view listener. The receivers
     * themselves are registered in onStart() and removed in onStop().
     */
    private void registerReceivers(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which is onViewChangedNotifier_ when
        // called from onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loginOTPFilter.addAction("OnLoginOTP");
        loginSmsCodeFilter.addAction("OnLoginSmsCode");
        errorFilter.addAction("clientManagerException");
        profileFilter.addAction("OnUserProfileUpdated");
        deleteCardFilter.addAction("OnDeleteMasterPassReceived");
        cardsReceivedFilter.addAction("OnCardsReceived");
        cardsCheckReceivedFilter.addAction("OnCheckMasterPassReceiverCards");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration happens after super.onStart(). onStop() unregisters before super.onStop(), so the
        // receivers are active only between the two calls. Each receiver is tied to its own filter and
        // action.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginOTPReceiver, loginOTPFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginSmsCodeReceiver, loginSmsCodeFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(errorReceiver, errorFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileReceiver, profileFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteCardReceiver, deleteCardFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cardsReceiver, cardsReceivedFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cardsCheckReceiver, cardsCheckReceivedFilter);
    }

    @Override
    public void onStop() {
        // Removes exactly the seven receivers added in onStart.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginOTPReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginSmsCodeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(errorReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteCardReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cardsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cardsCheckReceiver);
        // The superclass stop runs only after every receiver is gone, so no broadcast reaches a
        // stopping fragment.
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and view fields after super.onDestroyView lets the view tree be
        // released; until the next onCreateView, lookups return null.
        contentView_ = null;
        totalCostText = null;
        cardsRecycler = null;
        payButton = null;
        contentLayout = null;
        masterpassLayout = null;
        webPaymentContainer = null;
    }

    public static class MasterPassSelectCardFragmentBuilder
            extends FragmentBuilder<MasterPassSelectCardFragmentBuilder, MasterPassSelectCardFragment> {


        /**
         * Returns the subclass typed as the base fragment and sets the arguments collected by
         * FragmentBuilder, so onCreate and onStart here take effect.
         */
        public MasterPassSelectCardFragment build() {
            MasterPassSelectCardFragment fragment = new MasterPassSelectCardFragment2();
            fragment.setArguments(args);
            return fragment;
        }

    }
}
