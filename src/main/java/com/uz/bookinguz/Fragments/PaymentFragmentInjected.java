/*
 * Binds the payment screen's layout to PaymentFragment2. If the parent supplies no view, it
 * inflates fragment_payment. It looks up the form widgets into the parent's fields and wires the
 * pay button and the five card-scheme images to the parent's actions. onCreate registers this
 * fragment on its own temporarily installed notifier, and onViewCreated fires it, so onViewChanged
 * runs once for each new view while the widgets exist; initFields is called only after every field
 * is set. onDestroyView clears the root and every bound field, and the builder returns instances
 * of this class typed as PaymentFragment2.
 */
package com.uz.bookinguz.Fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uz.bookinguz.resources.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentFragmentInjected extends PaymentFragment2 implements
        HasViews,
        OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static PaymentFragmentBuilder builder() {
        return new PaymentFragmentBuilder();
    }

    /**
     * Registers on whichever notifier is current, which onCreate has just made this fragment's
     * own.
     */
    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_payment, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration attach to this fragment's notifier; restoring the
        // previous one leaves the global notifier unchanged afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        initInjection(savedInstanceState);
        // The parent retains the instance, so this registration happens once per instance, while
        // onViewChanged runs again for every recreated view.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notified after the base class has handled the view, so the widget lookups below see the
        // full hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the layout lacks the id, and the parent dereferences these
        // fields without checks, so the layout must contain each one.
        creditCardLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.creditCardLayout));
        cardNumberLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.cardNumberTextInputLayout));
        expDateLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.expDateTextInputLayout));
        cvvLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.cvvTextInputLayout));
        cardNumberEditText = ((EditText) hasViews.internalFindViewById(R.id.cardNumberEditText));
        expDateEditText = ((EditText) hasViews.internalFindViewById(R.id.expDateEditText));
        cvvEditText = ((EditText) hasViews.internalFindViewById(R.id.cvvEditText));
        costTextView = ((TextView) hasViews.internalFindViewById(R.id.costTextView));
        errorLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.errorLayout));
        errorTextView = ((TextView) hasViews.internalFindViewById(R.id.errorTextView));
        // The click targets are only held locally; each one gets a listener only if it exists in
        // the layout.
        View view_payButton = hasViews.internalFindViewById(R.id.payButton);
        View view_masterCardSecureImageView = hasViews.internalFindViewById(R.id.masterCardSecureImageView);
        View view_masterCardImageView = hasViews.internalFindViewById(R.id.masterCardImageView);
        View view_visaVerifiedImageView = hasViews.internalFindViewById(R.id.visaVerifiedImageView);
        View view_visaImageView = hasViews.internalFindViewById(R.id.visaImageView);
        View view_prostirImageView = hasViews.internalFindViewById(R.id.prostirImageView);

        if (view_payButton != null) {
            view_payButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PaymentFragmentInjected.this.onPayButtonClick();
                }
            });
        }

        // Both MasterCard images open the same site, and both Visa images below do the same.
        if (view_masterCardSecureImageView != null) {
            view_masterCardSecureImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PaymentFragmentInjected.this.openMasterCardSite();
                }
            });
        }

        if (view_masterCardImageView != null) {
            view_masterCardImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PaymentFragmentInjected.this.openMasterCardSite();
                }
            });
        }

        if (view_visaVerifiedImageView != null) {
            view_visaVerifiedImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PaymentFragmentInjected.this.openVisaSite();
                }
            });
        }

        if (view_visaImageView != null) {
            view_visaImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PaymentFragmentInjected.this.openVisaSite();
                }
            });
        }

        if (view_prostirImageView != null) {
            view_prostirImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PaymentFragmentInjected.this.openProstirSite();
                }
            });
        }
        // Called last because it attaches watchers to the edit text fields bound above.
        initFields();
    }

    /**
     * Returns null outside the view's lifetime; the cast is unchecked, so the caller must request
     * the right type.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(id);
    }

    /**
     * Clears every view reference so the retained instance does not keep the destroyed hierarchy
     * until the next onViewChanged.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        creditCardLayout = null;
        cardNumberLayout = null;
        expDateLayout = null;
        cvvLayout = null;
        cardNumberEditText = null;
        expDateEditText = null;
        cvvEditText = null;
        costTextView = null;
        errorLayout = null;
        errorTextView = null;
    }

    public static class PaymentFragmentBuilder extends FragmentBuilder<PaymentFragmentBuilder,
            PaymentFragment2> {


        /**
         * Creates this subclass, returns it as PaymentFragment2, and passes on the builder's
         * arguments.
         */
        public PaymentFragment2 build() {
            PaymentFragmentInjected fragment_ = new PaymentFragmentInjected();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
