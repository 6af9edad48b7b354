/*
 * Runs the login form. It validates the email and password fields, stores the login and a hashed
 * password in credentials, and asks the session service whether the login succeeds, reporting the
 * answer as a "LoginReceiveFilter" local broadcast. onLoginResult and onApiError handle that
 * broadcast and API errors. A successful login is written to AccountManager, and every other
 * account of the app's account type is removed. A subclass supplies the view fields, button wiring
 * and receivers, and must bind the fields before setupViews runs. The LoginListener decides what
 * follows a login, registration or password-reset request.
 */
package com.uz.bookinguz.Fragments;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uz.bookinguz.Models.StringPair;
import com.uz.bookinguz.services.ErrorHandler.RequestType;
import com.uz.bookinguz.exceptions.ErrorCodeException;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.utils.ValidationPatterns;

public class LoginFragment extends ActionBarFragment {

	/**
	 * Bound by a subclass. This class only reads and updates them.
	 */
	protected TextInputLayout loginInputLayout;
	protected TextInputLayout passwordInputLayout;
	protected EditText loginEditText;
	protected EditText passwordEditText;
	protected LinearLayout mainLayout;
	protected TextView rightText;

	/**
	 * Created in setupViews and filled by attemptLogin. onLoginResult saves whatever it holds when
	 * the login succeeds.
	 */
	private com.uz.bookinguz.Models.StringPair credentials;

	private void saveAccount(StringPair details) {
		Context context = UtilHelper.getContext();
		if (context != null) {
			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.accountType));
			boolean userRegistered = false;
			for (Account existing : accounts) {
				if (existing.name.equals(details.getKey())) {
					accountManager.setPassword(existing, details.getValue());
					userRegistered = true;
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					accountManager.removeAccountExplicitly(existing);
				} else {
					accountManager.removeAccount(existing, null, null);
				}
			}

			// create email and password account
			if (!userRegistered) {
				Account account = new Account(details.getKey(), getString(R.string.accountType));
				// addAccountExplicitly returns false when the account can't be added, in which
				// case the success toast is not shown.
				userRegistered = accountManager.addAccountExplicitly(account, details.getValue(), null);
			}

			if (userRegistered) {
				UtilHelper.showToast(getString(R.string.loginSuccess));
			}
		}
	}

	protected void setupViews() {
		UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		credentials = new StringPair();

		// Without the GET_ACCOUNTS permission, the form is hidden and rightText is shown in its
		// place.
		if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			mainLayout.setVisibility(View.GONE);
			rightText.setVisibility(View.VISIBLE);
		} else {
			mainLayout.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.GONE);
		}

		setTitleRes(R.string.loginString);
		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Both a hardware Enter key and the keyboard's done action submit the form.
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs.
				if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (id == EditorInfo.IME_ACTION_DONE)) {
					attemptLogin();
				}
				return false;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private LoginListener listener;

	public void setListener(LoginListener listener) {
		this.listener = listener;
	}

	protected void requestLogin(StringPair credentials) {
		// Runs on whichever thread calls it; the subclass calls it from a background task. The
		// result is only broadcast, never returned, so it reaches onLoginResult through a
		// receiver.
		boolean isLoginSuccess = (AppComponent.getInstance(getContext()).getSessionService()).canBook(credentials);

		Intent intent = new Intent("LoginReceiveFilter");
		intent.putExtra("IsLoginKey", isLoginSuccess);
		LocalBroadcastManager.getInstance(UtilHelper.getContext()).sendBroadcast(intent);
	}

	protected void onApiError(RequestType requestType, Exception e) {

		// Only errors from the userLogin request are handled. A null requestType or exception
		// falls through without effect.
		if (requestType == RequestType.userLogin) {
			if (e instanceof NetworkErrorException) {
				UtilHelper.showToastRes(R.string.networkErrorTryAgain);
			} else if (e instanceof ErrorCodeException) {
				final ErrorCodeException error = ((ErrorCodeException) e);
				Context context = UtilHelper.getContext();
				if (context != null) {
					// Each listed code sets an error on the field named in its case or shows a
					// toast. Unlisted codes are ignored.
					switch (error.getCode()) {
						case 30026:
							loginInputLayout.setError(context.getString(R.string.incorrectEmail));
							break;
						case 30027:
							passwordInputLayout.setError(context.getString(R.string.incorrectPassword));
							break;
						case 30030:
							passwordInputLayout.setError(context.getString(R.string.loginFailed));
							loginInputLayout.setError(context.getString(R.string.loginFailed));
							break;
						case 30031:
							loginInputLayout.setError(context.getString(R.string.accountIsNotActivated));
							break;
						case 30017:
						case 30058:
						case 30059:
							UtilHelper.showToast("Facebook login fail. Error code: " + error.getCode());
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * The listener is told and the account saved only when the login succeeded and a listener is
	 * set. clearHostState runs for success and failure alike.
	 */
	protected void onLoginResult(boolean isLoginSuccess) {
		if (isLoginSuccess & (listener != null)) {
			listener.onLoginSuccess();
			saveAccount(credentials);
		}
		UtilHelper.clearHostState();
	}

	protected void onRegisterClicked() {
		if (listener != null) {
			listener.onRegister();
		}
	}

	protected void onForgotPasswordClicked() {
		if (listener != null) {
			listener.onForgotPassword();
		}
	}

	protected void attemptLogin() {
		// Clears errors from the previous attempt first, so only the current attempt's error is
		// shown.
		loginInputLayout.setError("");
		passwordInputLayout.setError("");

		// Without a listener, the attempt is ignored entirely.
		if (listener != null) {
			loginEditText.setText(loginEditText.getText().toString().trim());
			// Checks stop at the first failure, in this order: empty login, then email pattern,
			// then empty password.
			if (TextUtils.isEmpty(loginEditText.getText())) {
				loginInputLayout.setError(getString(R.string.errorEmptyEmail));
			} else if (!ValidationPatterns.EMAIL_PATTERN.matcher(loginEditText.getText()).matches()) {
				loginInputLayout.setError(getString(R.string.emailIsIncorrectString));
			} else if (TextUtils.isEmpty(passwordEditText.getText())) {
				passwordInputLayout.setError(getString(R.string.errorEmptyPassword));
			} else {
				credentials.setKey(loginEditText.getText().toString());
				// Only the md5Hex result of the password is kept in credentials. showProgress runs
				// before the request, and onLoginResult later calls clearHostState.
				credentials.setValue(UtilHelper.md5Hex(passwordEditText.getText().toString()));
				UtilHelper.showProgress(getString(R.string.pleaseWaitString));
				requestLogin(credentials);
			}
		}
	}

	public interface LoginListener {

		void onLoginSuccess();

		void onRegister();

		void onForgotPassword();
	}
}
