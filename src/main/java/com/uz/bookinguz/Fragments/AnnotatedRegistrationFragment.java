/*
 * Adds view binding, background execution of registration and error forwarding on top of
 * RegistrationFragment. During onCreate it temporarily installs its own notifier, so the
 * view-change listener registered in addExceptionFilter attaches to this fragment, and it starts
 * listening for local "clientManagerException" broadcasts. Once the view exists, onViewCreated
 * fires onViewChanged, which looks up the layouts and toggle through rootView and then builds the
 * agreement text. onDestroyView drops every view reference, and onDestroy stops the broadcast
 * listening.
 */
package com.uz.bookinguz.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ErrorHandler;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnotatedRegistrationFragment extends RegistrationFragment implements HasViews, OnViewChangedListener {

    /**
     * Holds the view returned by the parent's onCreateView, and internalFindViewById returns null
     * whenever this is null, before creation and after onDestroyView.
     */
    private View rootView;
    /**
     * Listeners registered while this notifier is installed are called back from onViewCreated.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    private final IntentFilter intentFilter = new IntentFilter();

    /**
     * Registers this fragment with whichever notifier is currently installed, so it must run while
     * annotationHelper is swapped in, as onCreate arranges.
     */
    private void addExceptionFilter(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        intentFilter.addAction("clientManagerException");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier it displaced, which is kept here so it can be
        // put back once setup is done.
        OnViewChangedNotifier previousAnnotationHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        addExceptionFilter(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The filter already carries its action at this point, so exception broadcasts reach
        // broadcastReceiver from here until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
        // Puts back the displaced notifier so later registrations elsewhere do not land on this
        // fragment's helper.
        OnViewChangedNotifier.replaceNotifier(previousAnnotationHelper);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent call so rootView is set and onViewChanged can find the views.
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById and rootView, and initAgreementText comes
        // last because it dereferences acceptContractToggle and agreementText.
        acceptContractToggle = (ToggleButton) hasViews.internalFindViewById(R.id.acceptContract);
        passwordLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.password);
        emailLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.email);
        confirmPasswordLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.confirmPassword);
        agreementText = (TextView) hasViews.internalFindViewById(R.id.agreementTexts);
        initAgreementText();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void registerUser() {
        // Moves the parent's registerUser, with its blocking canRefund call, off the UI thread,
        // and its result still comes back through the local broadcast.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AnnotatedRegistrationFragment.super.registerUser();
                } catch (Throwable e) {
                    // Any throwable goes to the default uncaught-exception handler instead of
                    // being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references after the parent teardown keeps the destroyed view hierarchy
        // from being held by the fragment.
        rootView = null;
        acceptContractToggle = null;
        passwordLayout = null;
        emailLayout = null;
        confirmPasswordLayout = null;
        agreementText = null;
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras become an empty bundle, so method and exception arrive as null, and
            // onClientManagerException then does nothing because it only acts on userRegistration.
            Bundle extras = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
            ErrorHandler.RequestType method = (ErrorHandler.RequestType) extras.getSerializable("method");
            Exception exception = (Exception) extras.getSerializable("exception");
            AnnotatedRegistrationFragment.this.onClientManagerException(method, exception);
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration made in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    public static class Builder extends FragmentBuilder<Builder, RegistrationFragment> {
        @Override
        public RegistrationFragment build() {
            // The builder's declared result type is RegistrationFragment, but it always creates
            // this subclass so the binding and background behaviour apply.
            AnnotatedRegistrationFragment fragment_ = new AnnotatedRegistrationFragment();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
