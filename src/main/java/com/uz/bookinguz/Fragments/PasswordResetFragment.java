package com.uz.bookinguz.Fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import com.uz.bookinguz.resources.AppStrings;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

public class PasswordResetFragment extends ActionBarFragment {
    protected EditText emailEditText;
    protected TextInputLayout emailLayout;

    protected void initView() {
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        l().getWindow().setSoftInputMode(16);
        setTitleRes(AppStrings.StringIds.resetPasswordString);
    }

    protected void onResetResult(boolean isReset) {
        UtilHelper.clearHostState();
        if (isReset){
            n().c();
            UtilHelper.showToastRes(AppStrings.StringIds.checkYouEmailString);
        } else {
            UtilHelper.showToastRes(AppStrings.StringIds.resetPasswordErrorMessageString);
        }
    }

    protected void requestReset(){
        emailLayout.setError("");
        if(TextUtils.isEmpty(emailEditText.getText())){
            emailLayout.setError(a(AppStrings.StringIds.emailIsEmptyString));
        }else if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches()) {
            emailLayout.setError(a(AppStrings.StringIds.emailIsIncorrectString));
        } else {
            //Send request to reset password
            UtilHelper.showToast(a(AppStrings.StringIds.pleaseWaitString));
            sendResetRequest(emailEditText.getText().toString());
        }
    }

    protected void sendResetRequest (String emailString){
        AppComponent appComponent = AppComponent.getInstance(k());
        ApplicationController sessionService = appComponent.getSessionService();
        boolean isReset = sessionService.resetPassword(emailString);
        Intent intent = new Intent("ResetPasswordReceiveFilter");
        intent.putExtra("IsResetKey", isReset);
        LocalBroadcastManager.getInstance(k()).a(intent);
    }
}
