/*
 * Handles password reset by email: initView locks the screen to portrait and sets the title, and
 * requestReset checks the email field before calling the session service. The outcome is broadcast
 * under "ResetPasswordReceiveFilter" with the "IsResetKey" flag instead of being returned, and
 * onResetResult turns that flag into navigation and a toast.
 */
package com.uz.bookinguz.Fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.WindowManager;
import android.widget.EditText;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

public class PasswordResetFragment extends ActionBarFragment {
    /**
     * requestReset dereferences both fields, so they must be bound before it runs.
     */
    protected EditText emailEditText;
    protected TextInputLayout emailLayout;

    protected void initView() {
        // Locks portrait, and the resize input mode lets the layout shrink so the email field
        // stays visible above the keyboard.
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setTitleRes(R.string.resetPasswordString);
    }

    protected void onResetResult(boolean isReset) {
        UtilHelper.clearHostState();
        // On success the back stack is popped, leaving this screen, and on failure the user stays
        // to retry.
        if (isReset){
            getFragmentManager().popBackStack();
            UtilHelper.showToastRes(R.string.checkYouEmailString);
        } else {
            UtilHelper.showToastRes(R.string.resetPasswordErrorMessageString);
        }
    }

    protected void requestReset(){
        // Clears any earlier error so only the current check's message shows.
        emailLayout.setError("");
        if(TextUtils.isEmpty(emailEditText.getText())){
            emailLayout.setError(getString(R.string.emailIsEmptyString));
        }else if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches()) {
            emailLayout.setError(getString(R.string.emailIsIncorrectString));
        } else {
            //Send request to reset password
            UtilHelper.showProgress(getString(R.string.pleaseWaitString));
            sendResetRequest(emailEditText.getText().toString());
        }
    }

    /**
     * Calls resetPassword on the calling thread, then broadcasts the boolean so a receiver for
     * that action can handle it on the main thread.
     */
    protected void sendResetRequest (String emailString){
        AppComponent appComponent = AppComponent.getInstance(getContext());
        ApplicationController sessionService = appComponent.getSessionService();
        boolean isReset = sessionService.resetPassword(emailString);
        Intent intent = new Intent("ResetPasswordReceiveFilter");
        intent.putExtra("IsResetKey", isReset);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
