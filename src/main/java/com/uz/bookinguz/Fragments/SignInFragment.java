/*
 * Collects and checks an email address before continuing, alongside an agreement switch that must
 * be on and a tappable link in the agreement text. The view fields are filled from outside this
 * class before setupAgreementText runs, and each onResume refills the email from the session
 * service. The continue and login actions lead to validateAndContinue and requestLogin, which
 * report to the SignInListener set through setListener, if there is one.
 */
package com.uz.bookinguz.Fragments;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.uz.bookinguz.res.R;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

import java.util.regex.Matcher;

public class SignInFragment extends ActionBarFragment {

	protected EditText emailField;
	protected ToggleButton agreementToggle;
	protected TextInputLayout emailLayout;
	protected Button loginButton;
	protected TextView agreementText;

	/**
	 * Runs on every resume, so any typed text is replaced. Logged in, the field gets
	 * getUsername() and the login button is hidden; otherwise the field is cleared and the
	 * button shown.
	 */
	private void loadSavedEmail() {
		final ApplicationController applicationController = AppComponent
				.getInstance(getContext()).getSessionService();
		if (applicationController.isLoggedIn()) {
			final String username = applicationController.getUsername();
			emailField.setText(username);
			loginButton.setVisibility(View.GONE);
		} else {
			emailField.setText("");
			loginButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs agreementToggle and agreementText bound. It builds HTML of the form "start <a
	 * href=link>description</a> end" from four string resources, and LinkMovementMethod makes the
	 * link tappable.
	 */
	protected void setupAgreementText() {
		getActivity()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final String agreementTextStart = getString(R.string.agreementTextStringStart);
		final String agreementTextLink = getString(R.string.agreementTextStringLink);
		final String agreementTextLinkDescription = getString(R.string.agreementTextStringLinkDescription);
		final String agreementTextEnd = getString(R.string.agreementTextStringEnd);
		agreementToggle.setClickable(true);
		// Tapping the switch clears the error left by a failed validation.
		agreementToggle.setOnClickListener(new View.OnClickListener()

										   {
											   @Override
											   public void onClick(View view) {
												   agreementToggle.setError(null);
											   }
										   }

		);
		final String sourceString =
				String.format("%s <a href=%s>%s</a> %s",
						agreementTextStart,
						agreementTextLink,
						agreementTextLinkDescription,
						agreementTextEnd);
		agreementText.setText(
				Html.fromHtml(sourceString));
		agreementText.setClickable(true);
		agreementToggle.setLinksClickable(true);
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		setTitleText("");
		setHasOptionsMenu(false);
	}

	private SignInListener listener;

	public void setListener(SignInListener listener) {
		this.listener = listener;
	}

	/**
	 * onEmailValid receives the address only after every check in validateAndContinue passes.
	 */
	public interface SignInListener {
		void onEmailValid(String email);

		void onLoginRequested();
	}

	protected void requestLogin() {
		// Without a listener the tap does nothing.
		if (listener != null) {
			listener.onLoginRequested();
		}
	}

	/**
	 * Checks run in order and stop at the first failure, so one message shows at a time: no
	 * network, then empty email, then malformed email, then unchecked agreement.
	 */
	protected void validateAndContinue() {
		final boolean networkAvailable = UtilHelper.isNetworkAvailable();
		if (!networkAvailable) {
			UtilHelper.showToastRes(R.string.networkErrorTryAgain);
			return;
		}
		final String email = emailField.getText().toString();
		if (TextUtils.isEmpty(email)) {
			emailLayout.setError(getString(R.string.emailIsEmptyString));
			return;
		}
		// matches() requires Patterns.EMAIL_ADDRESS to cover the whole string, not just part of
		// it.
		final Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email);
		if (!matcher.matches()) {
			emailLayout.setError(getString(R.string.emailIsIncorrectString));
			return;
		}
		if (!agreementToggle.isChecked()) {
			agreementToggle.setError(getString(R.string.youShouldAcceptContract));
			// The agreement error clears itself after 3000 ms if the fragment is still added by
			// then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						agreementToggle.setError(null);
					}
				}
			}, 3000);
			return;
		}
		// Clears errors from earlier attempts before reporting success.
		emailLayout.setError(null);
		agreementToggle.setError(null);
		if (listener != null) {
			listener.onEmailValid(email);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onViewCreated, so emailField and loginButton are already bound.
		loadSavedEmail();
	}
}
