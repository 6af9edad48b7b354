/*
 * Binds SignInFragment to its layout and wires its buttons. onCreate makes viewInjector the
 * current notifier while registering this object, so onViewCreated can call onViewChanged. That
 * method fills the five view fields, attaches click handlers and then runs setupAgreementText. The
 * fields are set before onResume, where the superclass fills the email field, and are cleared
 * again in onDestroyView.
 */
package com.uz.bookinguz.Fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.uz.bookinguz.res.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnotatedSignInFragment extends SignInFragment
		implements HasViews,
		OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public static SignInFragmentBuilder builder() {
        return new SignInFragmentBuilder();
    }

    private void initInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Falls back to inflating fragment_payment_sign_in when the superclass returns no
            // view; rootView backs internalFindViewById.
            rootView = inflater.inflate(R.layout.fragment_payment_sign_in, container, false);
        }
        return rootView;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The notifier is process-wide. viewInjector is made current while super.onCreate runs, so
        // the registration lands on it, and the previous notifier is then restored.
        OnViewChangedNotifier previousInjector =
                OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewInjector.notifyViewChanged(this);
    }

    @Override
	public void onViewChanged(HasViews finder) {
		this.emailField = ((EditText) finder.internalFindViewById(R.id.emailEditText));
		this.agreementToggle = ((ToggleButton) finder.internalFindViewById(R.id.agreementSwitch));
		this.emailLayout = ((TextInputLayout) finder.internalFindViewById(R.id.email));
		this.loginButton = ((Button) finder.internalFindViewById(R.id.loginButton));
		this.agreementText = ((TextView) finder.internalFindViewById(R.id.agreementTexts));
		// The continue button is not kept in a field; if the layout lacks it, no click handler is
		// attached.
		View view = finder.internalFindViewById(R.id.continueButton);
		if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    validateAndContinue();
                }
            });
        }
		// A missing login button is skipped rather than failing the binding.
		Button loginButton = this.loginButton;
		if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestLogin();
                }
            });
        }
        // Must come after the bindings above, since setupAgreementText dereferences
        // agreementToggle and agreementText.
        setupAgreementText();
    }

    @SuppressWarnings("unchecked")
	@Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return (rootView == null ? null : (T) rootView.findViewById(id));
    }

    @Override
	public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed views; the next onViewCreated rebinds them.
        rootView = null;
		emailField = null;
		agreementToggle = null;
		emailLayout = null;
		loginButton = null;
		agreementText = null;
    }

	public static class SignInFragmentBuilder
			extends FragmentBuilder<SignInFragmentBuilder, SignInFragment> {

		public SignInFragment build() {
            // Builds the subclass so the bindings apply, carrying over the builder's arguments.
            SignInFragment mFragment = new AnnotatedSignInFragment();
            mFragment.setArguments(args);
            return mFragment;
        }
    }
}
