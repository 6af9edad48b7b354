/*
 * Supplies the payment-error screen's layout and a builder. If the parent's onCreateView returns
 * no view, it inflates fragment_payment_error without attaching it and keeps the view until
 * onDestroyView. onCreate temporarily installs this fragment's own view-changed notifier around
 * the base onCreate and then restores the previous one. onViewCreated fires that notifier after
 * the base class has handled the view. internalFindViewById searches the kept view and returns
 * null outside the span between onCreateView and onDestroyView.
 */
package com.uz.bookinguz.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uz.bookinguz.resources.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentErrorFragmentInjected extends PaymentErrorBaseFragment implements HasViews {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static PaymentErrorFragmentBuilder builder() {
        return new PaymentErrorFragmentBuilder();
    }

    /**
     * Has no body, so this class itself registers nothing on the notifier installed in onCreate.
     */
    private void initInjection(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_payment_error, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap-and-restore leaves the globally current notifier as it was once onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns null when no view is held; the cast is unchecked, so the caller must request the
     * right view type.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the destroyed view so later lookups return null instead of searching it.
        rootView = null;
    }

    /**
     * Builds the injected subclass, returns it as the base type, and passes on the builder's
     * arguments.
     */
    public static class PaymentErrorFragmentBuilder extends FragmentBuilder<PaymentErrorFragmentBuilder, PaymentErrorBaseFragment> {


        public PaymentErrorBaseFragment build() {
            PaymentErrorFragmentInjected fragment_ = new PaymentErrorFragmentInjected();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
