/*
 * Gives MasterPass fragments their shared behaviour: portrait orientation, one listener for OTP
 * and SMS-code events, toast messages for reported errors, and a session-expired flag. Subclass
 * receivers call the protected methods here, and subclasses pass their typed listener in through
 * setListener.
 */
package com.uz.bookinguz.Fragments.masterpass;

import android.accounts.NetworkErrorException;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uz.bookinguz.Fragments.ActionBarFragment;
import com.uz.bookinguz.Implementations.ExceptionManagerInstance;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.exceptions.LocalizedException;
import com.uz.bookinguz.services.ErrorHandler.RequestType;

import static com.uz.bookinguz.res.R.string.*;

/**
 * Contains some fields and dispatcher methods for use from derivative fragments
 */
public abstract class BaseMasterPassFragment extends ActionBarFragment {

    /**
     * Package-private; both subclass listener interfaces extend it.
     */
    interface MasterPassListener{
        void onOtpRequired(String smsKey);
        void onSmsCodeRequired(String smsKey);
    }

    private MasterPassListener listener;
    protected boolean sessionExpired = false;
    /**
     * Static, so one value is shared by every instance of every subclass.
     */
    protected static boolean isProcessing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the view is built so the screen is in portrait while it shows.
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setListener(MasterPassListener listener){
        this.listener = listener;
    }

    protected void handleError(RequestType method, Exception exception) {
        UtilHelper.clearHostState();
        ExceptionManagerInstance.getInstance(getContext()).
                clearError(method);
        if (exception instanceof LocalizedException) {
            // Details code 1419 gets a fixed resource message, and other localized faults show
            // their own message text.
            if (((LocalizedException) exception).getDetails().equals("1419")) {
                UtilHelper.showToastRes(checkAndTryAgain);
            } else {
                UtilHelper.showToast(exception.getMessage());
            }
        } else if (exception instanceof NetworkErrorException) {
            UtilHelper.showToastRes(networkErrorTryAgain);
        }else {
            // Reached for any other exception and for null.
            UtilHelper.showToastRes(someError);
        }
    }

    protected void markSessionExpired() {
        UtilHelper.clearHostState();
        // Only sets the flag; subclasses decide what an expired session means.
        sessionExpired = true;
    }

    protected void dispatchOtp(String smsKey) {
        // The event is dropped unless isAdded() returns true and a listener has been set.
        if (isAdded() && listener != null) {
            UtilHelper.clearHostState();
            listener.onOtpRequired(smsKey);
        }
    }

    /**
     * Uses the same gate as dispatchOtp. ConfirmMasterPassCodeFragment overrides this to clear its
     * input instead.
     */
    protected void dispatchSmsCode(String smsKey) {
        if (isAdded() && listener != null) {
            UtilHelper.clearHostState();
            listener.onSmsCodeRequired(smsKey);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
