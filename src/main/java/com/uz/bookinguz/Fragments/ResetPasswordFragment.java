/*
 * Reset-password fragment built on PasswordResetFragment that binds its views and takes in results
 * by local broadcast. onCreate registers this fragment as view listener and adds a receiver for
 * "ResetPasswordReceiveFilter". onViewCreated then triggers onViewChanged, which looks up the
 * email fields, wires the reset button to requestReset and calls initView. sendResetRequest runs
 * the superclass request on BackgroundExecutor, and the answer arrives as a broadcast whose
 * IsResetKey flag goes to onResetResult. onDestroyView drops view references and onDestroy
 * unregisters the receiver.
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
import android.widget.EditText;

import com.uz.bookinguz.res.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResetPasswordFragment
    extends PasswordResetFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root returned by onCreateView; internalFindViewById searches only this view.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the superclass wins; the layout is inflated only when it returns null.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_reset_password, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap brackets initFilters and super.onCreate, so the listener registration lands
        // on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // resetFilter and resetReceiver are instance fields set at construction, so they exist
        // here although they are declared at the end of the class.
        initFilters(savedInstanceState);
        // The receiver registration that follows uses getActivity(), so the fragment must already
        // be attached in onCreate.
        super.onCreate(savedInstanceState);
        // The result receiver stays registered until onDestroy().
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resetReceiver, resetFilter);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void initFilters(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        resetFilter.addAction("ResetPasswordReceiveFilter");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the view tree exists when onViewChanged binds fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ResetPasswordFragment.ResetPasswordFragmentBuilder newBuilder() {
        return new ResetPasswordFragment.ResetPasswordFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either field stays null if its id is absent from the layout.
        emailLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.emailTextInputLayout));
        emailEditText = ((EditText) hasViews.internalFindViewById(R.id.emailEditText));
        View view_resetButton = hasViews.internalFindViewById(R.id.resetButton);
        // A layout without resetButton just gets no click handler.
        if (view_resetButton != null) {
            view_resetButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ResetPasswordFragment.this.requestReset();
                }

            }
            );
        }
        // Called after the lookups, so initView sees the bound email fields.
        initView();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void sendResetRequest(final String email) {
        // The request runs off the calling thread. A throwable goes to the default
        // uncaught-exception handler, not back to the fragment.
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                @SuppressWarnings("unchecked")
                public void execute() {
                    try {
                        ResetPasswordFragment.super.sendResetRequest(email);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null once onDestroyView() has cleared rootView.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped after super.onDestroyView(), so no field outlives the layout.
        rootView = null;
        emailLayout = null;
        emailEditText = null;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, while getActivity() still returns the host.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resetReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver resetReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras give an empty Bundle, so getBoolean yields false and
            // onResetResult(false) runs.
            Bundle b = ((intent.getExtras()!= null)?intent.getExtras():new Bundle());
            boolean result = b.getBoolean("IsResetKey");
            onResetResult(result);
        }

    }
;
    private final IntentFilter resetFilter = new IntentFilter();

    public static class ResetPasswordFragmentBuilder
        extends FragmentBuilder<ResetPasswordFragment.ResetPasswordFragmentBuilder, PasswordResetFragment>
    {


        /**
         * Returns the concrete fragment typed as PasswordResetFragment, with the builder's args
         * attached.
         */
        public PasswordResetFragment build() {
            ResetPasswordFragment fragment = new ResetPasswordFragment();
            fragment.setArguments(args);
            return fragment;
        }

    }

}
