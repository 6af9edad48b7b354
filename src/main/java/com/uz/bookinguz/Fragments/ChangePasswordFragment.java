/*
 * Lets the user change the account password. validateAndChangePassword checks the three fields in
 * order, stops at the first problem and marks it on a TextInputLayout. Only when every check
 * passes are the current and new passwords hashed with md5Hex and passed to changePassword. That
 * method sends the session service's boolean result as a local broadcast, and onPasswordChanged
 * turns the result into a toast and, on success, closes the screen.
 */
package com.uz.bookinguz.Fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

public class ChangePasswordFragment extends ActionBarFragment {


    protected EditText currentPasswordEdit;
    protected TextInputLayout newPasswordLayout;
    protected EditText passwordEdit;
    protected TextInputLayout passwordLayout;
    protected EditText confirmPasswordEdit;
    protected TextInputLayout confirmPasswordLayout;

    /**
     * Locks portrait, sets the title and drops the options menu.
     */
    protected void setupView() {
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitleRes(R.string.changePasswordString);
        setHasOptionsMenu(false);
    }

    protected void changePassword(String currentPassword, String newPassword) {
        boolean isChanged = AppComponent.getInstance(getContext()).getSessionService().changePassword(currentPassword, newPassword);
        // The result goes out as a local broadcast under IsPasswordChangedKey rather than being
        // returned.
        Intent intent = new Intent("ChangePasswordReceiveFilter");
        intent.putExtra("IsPasswordChangedKey", isChanged);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    protected void onPasswordChanged(boolean isChanged) {
        if (isChanged) {
            UtilHelper.showToastRes(R.string.passwordChangedSuccessString);
            // On success the screen closes by popping the back stack.
            getFragmentManager().popBackStack();
        } else {
            UtilHelper.showToastRes(R.string.passwordChangedFailString);
        }
    }

    protected void validateAndChangePassword() {
        // Errors from a previous attempt are cleared first, so only the current problem shows.
        newPasswordLayout.setError("");
        passwordLayout.setError("");
        confirmPasswordLayout.setError("");

        if (TextUtils.isEmpty(currentPasswordEdit.getText())) {
            newPasswordLayout.setError(getString(R.string.errorEmptyPassword));
        } else if (TextUtils.isEmpty(passwordEdit.getText())) {
            passwordLayout.setError(getString(R.string.errorEmptyPassword));
        } else if (TextUtils.isEmpty(confirmPasswordEdit.getText())) {
            confirmPasswordLayout.setError(getString(R.string.errorEmptyPassword));
        } else if (!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            passwordLayout.setError(getString(R.string.passwordsNotSameString));
            confirmPasswordLayout.setError(getString(R.string.passwordsNotSameString));
        } else if (passwordEdit.getText().length() < 8) {
            passwordLayout.setError(getString(R.string.passwordLengthErrorString));
        } else {
            // Both passwords are hashed the same way before they leave this fragment; the
            // confirmation copy is not sent.
            String hashedCurrentPassword = UtilHelper.md5Hex(currentPasswordEdit.getText().toString());
            String hashedPassword = UtilHelper.md5Hex(passwordEdit.getText().toString());

            changePassword(hashedCurrentPassword, hashedPassword);
        }
    }
}
