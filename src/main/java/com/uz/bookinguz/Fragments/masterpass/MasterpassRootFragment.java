/*
 * Drives the Masterpass payment flow by swapping one child screen at a time in
 * masterpass_fragments_container and calling PaymentApi. startMasterpassPayment calls
 * requestMasterpassStart, which stores the PayResponse in masterpassResult and in the session
 * value "StoreMasterPassStartPage", then broadcasts the outcome. Later steps read the client id
 * and msisdn out of masterpassResult, so they depend on a successful start having been stored.
 * handleStartPageResponse picks the next screen from the wallet status code. requestLogin
 * broadcasts OTP, SMS or check results that the login screen listens for. Two name fields, set by
 * showWarning and showSuccess, label back-stack entries and steer popToLastFragment and
 * isBackHandled.
 */
package com.uz.bookinguz.Fragments.masterpass;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.a.model.PaymentSession;
import com.uz.api.client.PaymentApi;
import com.uz.api.request.CheckRequest;
import com.uz.api.request.CookieRequest;
import com.uz.api.response.ResultResponse;
import com.uz.api.response.params.PayResponse;
import com.uz.bookinguz.Fragments.ActionBarFragment;
import com.uz.bookinguz.Fragments.PaymentErrorBaseFragment;
import com.uz.bookinguz.Fragments.PaymentErrorFragmentInjected;
import com.uz.bookinguz.Fragments.PaymentSelectTypeFragment;
import com.uz.bookinguz.Fragments.callbacks.IndexCallback;
import com.uz.bookinguz.callbacks.BackPressHandler;
import com.uz.bookinguz.fragment.callbacks.CardFormCallbacks;
import com.uz.bookinguz.fragment.callbacks.ContactFormCallbacks;
import com.uz.bookinguz.fragment.callbacks.LoginCallbacks;
import com.uz.bookinguz.fragment.callbacks.MasterpassSelectCardCallbacks;
import com.uz.bookinguz.fragment.callbacks.NoArgCallbacks;
import com.uz.bookinguz.fragment.callbacks.SelectCardCallbacks;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.Implementations.ExceptionManagerInstance;
import com.uz.bookinguz.exceptions.LocalizedException;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.services.ViewNavigator;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.MasterpassStatusCode;

public class MasterpassRootFragment extends ActionBarFragment implements ViewNavigator, BackPressHandler {

    protected FrameLayout fragmentContainer;

    /**
     * Set only by openScreenWithParams, to the select-card screen it creates.
     */
    protected BaseMasterPassFragment currentCardFragment;
    private PaymentSelectTypeFragment.PaymentTypeListener callbacks;
    private IndexCallback stepListener;
    /**
     * Written by showSuccess. Each addFragment call gets this value as its back-stack entry name,
     * and popToLastFragment searches the stack for it.
     */
    private String lastFragmentName;
    /**
     * Written by showWarning and compared with the shown child's tag in isBackHandled.
     */
    private String currentFragmentName;

    /**
     * Supplied by setCallbacks, where sessionId receives the token argument. Both are passed on to
     * the child screens that need them.
     */
    private String merchantId, sessionId;

    private ErrorHandler errorHandler = ExceptionManagerInstance.getInstance(this.getContext());


    /**
     * Stays null until requestMasterpassStart succeeds or gets fault 5001 or 5008. While it is
     * non-null, startMasterpassPayment does nothing.
     */
    private PayResponse masterpassResult;

    private PaymentSession pendingStartInfo;


    /**
     * Uses replace, so the container holds a single child. The entry's stack name is the caller's
     * getLastFragmentName(), that is, the screen recorded before this one. For example, after the
     * login screen is shown, openScreen adds the sign-in screen under the entry name
     * "MasterpassLoginFragment".
     */
    private void addFragment(ActionBarFragment fragment, String tag, String stackName) {
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.replace(R.id.masterpass_fragments_container, fragment, tag);
        transaction.addToBackStack(stackName);
        transaction.commit();

    }

    // Pops the back stack down to the fragment that was shown last
    private void popToLastFragment() {
        FragmentManager fm = getFragmentManager();
        Log.d("MasterpassRootFragment", "BackStackEntry count: " + fm.getBackStackEntryCount());
        if (!TextUtils.isEmpty(lastFragmentName)) {
            // Finds the first entry whose name equals lastFragmentName and pops it with everything
            // above it. For example, with entries "X", "MasterpassLoginFragment", "Y" and that
            // name as last, i=1 matches, and popping leaves only "X". The special name
            // "MasterpassRootFragment" pops from entry 0 and clears the whole stack, but only when
            // at least one entry exists, because the check sits inside the loop.
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                if (lastFragmentName.equals("MasterpassRootFragment")) {
                    fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                }
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
                Log.d("MasterpassRootFragment", "EntryFragment name: " + entry.getName());
                if (lastFragmentName.equals(entry.getName())) {
                    Log.d("MasterpassRootFragment", "LastFragment name: " + lastFragmentName);
                    fm.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                }
            }
        }
    }

    /**
     * Resets the flow to the login screen and reports step index 0 to the listener, if one is set.
     */
    @Override
    public void goBack() {
        showLoginFragment();
        if (stepListener != null) {
            stepListener.onIndexChanged(0);
        }
    }


    /**
     * Clears the stored start page and begins a new start request, showing progress meanwhile. A
     * null session shows the generic error toast and makes no request.
     */
    public void startMasterpassPayment(final PaymentSession info) {

        if (masterpassResult == null) {
            UtilHelper.putSessionValue("StoreMasterPassStartPage", null);
            if(info != null) {
                pendingStartInfo = info;
                UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                requestMasterpassStart(info.getMerchantId(), info.getSessionId());
            }
            else{
                UtilHelper.showToastRes(R.string.someError);
            }
        }
    }

    protected void handleStartPageResponse(ResultResponse response) {
        UtilHelper.clearHostState();
        // A null response or an empty account clears the host state and opens nothing.
        if (response != null && !TextUtils.isEmpty(response.getData().getAccount())) {
            // The first six characters carry the wallet status code
            MasterpassStatusCode code = MasterpassStatusCode.fromStatusString(response.getData().getAccount().substring(0, 6));
            // For each of the three handled codes, the current and last names are set to the
            // target screen before it opens, so its entry is labelled with its own name. Any other
            // code opens nothing. The linked and not-linked cases read the client id from
            // masterpassResult.
            switch (code) {
                case USER_HAVE_LINKED_MASTERPASS_WALLET:
                    this.showWarning("MasterpassSelectCardFragment");
                    this.showSuccess("MasterpassSelectCardFragment");
                    openScreenWithParams(masterpassResult.getData().getF().getTypesParams().getEntry().getMpParams().getClientId(), null, null);
                    break;
                case USER_HAVENT_MASTERPASS_WALLET:
                    this.showWarning("MasterpassAddCardFragment");
                    this.showSuccess("MasterpassAddCardFragment");
                    finish();
                    break;
                case USER_HAVE_NOT_LINKED_MASTERPASS_WALLET:
                    this.showWarning("MasterpassLinkWalletFragment");
                    this.showSuccess("MasterpassLinkWalletFragment");
                    showLinkWalletFragment(masterpassResult.getData().getF().getTypesParams().getEntry().getMpParams().getClientId());
                    break;
            }
        }

    }

    public void setStepListener(IndexCallback stepListener) {
        this.stepListener = stepListener;
    }

    public void setCallbacks(PaymentSelectTypeFragment.PaymentTypeListener callbacks, String merchantId, String token) {
        this.callbacks = callbacks;
        this.merchantId = merchantId;
        this.sessionId = token;
    }

    /**
     * Picks a screen first, then a toast. A start-page error that is neither a
     * NetworkErrorException nor a "Timeout" message opens the error screen; every other case
     * returns to login. For example, masterpassCheck with a NetworkErrorException shows login plus
     * the network-retry toast. A LocalizedException's own message always wins for the toast.
     */
    protected void handleException(ErrorHandler.RequestType method, Exception e) {
        UtilHelper.logMessage("MasterpassRootFragment", "onException");

        UtilHelper.clearHostState();
        if (errorHandler != null) {
            errorHandler.clearError(method);
        }

        if (method == ErrorHandler.RequestType.masterpassStartPage && !(e instanceof NetworkErrorException) && !"Timeout".equals(e.getMessage())) {
            showPaymentErrorFragment();
        } else {
            showWarning("MasterpassLoginFragment");
            showSuccess("MasterpassLoginFragment");
            this.showLoginFragment();
        }

        if (e instanceof LocalizedException) {
            UtilHelper.showToast(e.getMessage());
        } else if (e instanceof NetworkErrorException || "Timeout".equals(e.getMessage())) {
            UtilHelper.showToastRes(R.string.networkErrorTryAgain);
        } else {
            UtilHelper.showToastRes(R.string.someError);
        }

    }

    @Override
    public void openScreen(String fragmentTag, String data) {
        // The instance check stops a second code screen from being stacked on the one already
        // shown. Unlike the select-card and login paths, this one does not pop first.
        if (!(getFragmentManager().findFragmentById(R.id.masterpass_fragments_container) instanceof MasterPassVcodeFragment)) {
            MasterPassVcodeFragment currentFragment = MasterPassSignInFragment.builder().build();
            currentFragment.initialize(new LoginCallbacks(this), fragmentTag, data, merchantId);
            addFragment(currentFragment, "MasterpassSignInFragment", getLastFragmentName());
            showSuccess("MasterpassSignInFragment");
        }
    }

    @Override
    public void openScreenWithParams(final String vcode, String phone, String icon) {
        // Pops back to the last recorded entry before adding, so the select-card screen replaces
        // the intermediate screens above it.
        if (!(getFragmentManager().findFragmentById(R.id.masterpass_fragments_container) instanceof MasterPassSelectCardFragment)) {
            MasterPassSelectCardFragment currentFragment = MasterPassSelectCardFragment2.builder().build();
            currentCardFragment = currentFragment;
            currentFragment.configure(new NoArgCallbacks(this), vcode, phone, icon, merchantId, sessionId);
            popToLastFragment();
            addFragment(currentFragment, "MasterpassSelectCardFragment", getLastFragmentName());
            showSuccess("MasterpassSelectCardFragment");
        }
    }

    @Override
    public void setTitle(String vcode) {
        // Requires masterpassResult, because showSignInWithCode reads the client id from it.
        showSignInWithCode(vcode);
    }

    protected void returnToRootFragment() {
        // Locks the activity to portrait and records the root as current. The back stack is left
        // untouched.
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        showWarning("MasterpassRootFragment");
    }

    @Override
    public void showError(String vcode) {
        // Opens the confirm screen with the given code; like setTitle, this needs
        // masterpassResult.
        showConfirmWithPassword(vcode);
    }

    @Override
    public void showInfo(String vcode) {
        // Forwards the value to the payment-type listener, so setCallbacks must have been called
        // first.
        callbacks.onUrlReady(vcode);
    }

    /**
     * Shows progress and broadcasts the profile state. Progress is cleared and the error screen
     * shown only when the mpParams are null or any link before them is null; otherwise progress
     * stays up.
     */
    protected void checkProfileUpdate() {
        UtilHelper.showProgress(getString(R.string.pleaseWaitString));
        sendProfileUpdateBroadcast();

        try {
            if (masterpassResult.getData().getF().getTypesParams().getEntry().getMpParams() == null) {
                UtilHelper.clearHostState();
                showPaymentErrorFragment();
            }
        } catch (NullPointerException ex) {
            UtilHelper.clearHostState();
            showPaymentErrorFragment();
        }
    }

    @Override
    public boolean isBackHandled() {
        // Back is not handled when the container is empty or the fragment's getTag() is empty. It is
        // handled here when getTag() equals currentFragmentName; otherwise a BackPressHandler child
        // decides.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.masterpass_fragments_container);
        // For example, with the current name "MasterpassLoginFragment" and the login screen on
        // top, back is handled here.
        if (fragment != null) {
            if (TextUtils.isEmpty(fragment.getTag())) {
                return false;
            }
            if (fragment.getTag().equals(getCurrentFragmentName())) {
                return true;
            }
            if (fragment instanceof BackPressHandler) {
                return ((BackPressHandler) fragment).isBackHandled();
            }
        }
        return false;
    }

    protected void sendProfileUpdateBroadcast() {
        ApplicationController applicationManager = AppComponent.getInstance(this.getContext()).getSessionService();
        // Sends "OnUserProfileUpdatedRoot" only when the user is logged in and settings exist.
        // Otherwise it sends "OnUserProfileUpdatedRootFailed".
        if (applicationManager.isLoggedIn() && applicationManager.getSettings() != null) {
            Intent onUserProfileUpdated = new Intent("OnUserProfileUpdatedRoot");
            LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(onUserProfileUpdated);
        } else {
            Intent onUserProfileUpdated = new Intent("OnUserProfileUpdatedRootFailed");
            LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(onUserProfileUpdated);
        }
    }

    protected void checkLoginStatus() {
        try {
            // Requests login with the client id unless msisdn is exactly the string "false". For
            // example, "false" opens the login form, while any other value, including an empty
            // string, starts the check. A null anywhere in the chain, including a null msisdn,
            // lands in the catch and opens the error screen.
            if (!masterpassResult.getData().getF().getTypesParams().getEntry().getMpParams().getMsisdn().equals(Boolean.FALSE.toString())) {
                requestLogin(masterpassResult.getData().getF().getTypesParams().getEntry().getMpParams().getClientId());
            } else {
                UtilHelper.clearHostState();
                showWarning("MasterpassLoginFragment");
                showSuccess("MasterpassLoginFragment");
                showLoginFragment();
            }
        } catch (NullPointerException e) {
            UtilHelper.clearHostState();
            showPaymentErrorFragment();
        }
    }

    /**
     * Follows the same steps and outcomes as checkLoginStatus.
     */
    protected void checkLoginStatusAgain() {
        try {
            if (!masterpassResult.getData().getF().getTypesParams().getEntry().getMpParams().getMsisdn().equals(Boolean.FALSE.toString())) {
                requestLogin(masterpassResult.getData().getF().getTypesParams().getEntry().getMpParams().getClientId());
            } else {
                UtilHelper.clearHostState();
                showWarning("MasterpassLoginFragment");
                showSuccess("MasterpassLoginFragment");
                showLoginFragment();
            }
        } catch (NullPointerException e) {
            UtilHelper.clearHostState();
            showPaymentErrorFragment();
        }
    }

    public void showLoginFragment() {
        // The check uses the base login type, so any login screen already on top blocks a
        // duplicate. A new one is built through the subclass builder, given select-card callbacks,
        // and added after popping to the last entry.
        if (!(getFragmentManager().findFragmentById(R.id.masterpass_fragments_container) instanceof MasterPassLoginFragment)) {
            MasterPassLoginFragment currentFragment = MasterpassLoginFragment.createBuilder().build();
            currentFragment.setListener(new SelectCardCallbacks(this));
            popToLastFragment();
            addFragment(currentFragment, "MasterpassLoginFragment", getLastFragmentName());
            showSuccess("MasterpassLoginFragment");
        }
    }

    public void showPaymentErrorFragment() {
        // Records the error screen as current even when it is already shown; only the add and the
        // last-name update are skipped then.
        showWarning("PaymentErrorFragment");
        if (!(getFragmentManager().findFragmentById(R.id.masterpass_fragments_container) instanceof PaymentErrorBaseFragment)) {
            PaymentErrorBaseFragment currentFragment = PaymentErrorFragmentInjected.builder().build();
            addFragment(currentFragment, "PaymentErrorFragment", getLastFragmentName());
            showSuccess("PaymentErrorFragment");
        }
    }

    public String getCurrentFragmentName() {
        return currentFragmentName;
    }

    public String getLastFragmentName() {
        return lastFragmentName;
    }

    @Override
    public void finish() {
        // Opens the add-card screen with the merchant id. The flow and this fragment stay open.
        if (!(getFragmentManager().findFragmentById(R.id.masterpass_fragments_container) instanceof BaseAddCardFragment)) {
            BaseAddCardFragment currentFragment = AddMasterPassCardFragment.newBuilder().build();
            currentFragment.setListener(new CardFormCallbacks(this), merchantId);
            addFragment(currentFragment, "MasterpassAddCardFragment", getLastFragmentName());
            showSuccess("MasterpassAddCardFragment");
        }
    }

    /**
     * Callers pass the client id as passcode and the entered code as vcode. These are forwarded in
     * that order.
     */
    public void showConfirmFragment(final String passcode, final String vcode) {
        if (!(getFragmentManager().findFragmentById(R.id.masterpass_fragments_container) instanceof ConfirmMasterPassCodeFragment)) {
            ConfirmMasterPassCodeFragment currentFragment = MasterPassConfirmFragment.builder().build();
            currentFragment.setupListener(new ContactFormCallbacks(this), passcode, vcode);
            addFragment(currentFragment, "MasterpassConfirmFragment", getLastFragmentName());
            showSuccess("MasterpassConfirmFragment");
        }
    }

    @Override
    public void showWarning(String currentFragment) {
        // Records only the current name, which isBackHandled compares against.
        currentFragmentName = currentFragment;
    }

    @Override
    public void showSuccess(String setLastFragment) {
        // Records the name that the next addFragment uses as its stack entry and that
        // popToLastFragment searches for.
        lastFragmentName = setLastFragment;
        UtilHelper.logMessage("MasterpassRootFragment", "onSetLastFragment: " + setLastFragment);
    }

    protected void requestMasterpassStart(final String merchantId, final String sessionId) {
        PaymentApi api = AppComponent.getInstance(this.getContext()).getPaymentApi();
        ErrorHandler errorHandler = ExceptionManagerInstance.getInstance(this.getContext());

        try {
            // Any exception from this call or from the response chains below, including a
            // NullPointerException, is reported as a masterpassStartPage error.
            PayResponse apiResult = api.initSession(new CookieRequest(merchantId, sessionId));


            // A null response is reported as a NetworkErrorException.
            if (apiResult == null) {
                UtilHelper.clearHostState();
                errorHandler.reportError(ErrorHandler.RequestType.masterpassStartPage, new NetworkErrorException("Network fail"));
            } else {
                UtilHelper.clearHostState();
                Intent intent = new Intent();
                // This counts as success when the error is 0, in which case data is not read at
                // all, or when no fault is present. Fault 5001 broadcasts "OnNeedSmsCode_Root" and
                // fault 5008 broadcasts "OnNeedOTP_Root", both carrying the response token. Each
                // of these three branches stores the response in masterpassResult and in the
                // session value. Other faults are reported with the fault's message.
                if (apiResult.getError() == 0 || apiResult.getData().getFault() == null) {
                    UtilHelper.putSessionValue("StoreMasterPassStartPage", null);
                    masterpassResult = apiResult;
                    UtilHelper.putSessionValue("StoreMasterPassStartPage", apiResult);
                    intent.setAction("KeySuccessMasterPassStartPage");
                } else if (apiResult.getData().getFault().getCode().equals("5001")) {
                    masterpassResult = apiResult;
                    UtilHelper.putSessionValue("StoreMasterPassStartPage", apiResult);
                    intent.setAction("OnNeedSmsCode_Root");
                    intent.putExtra("KeyReceivedToken", apiResult.getData().getF().getVars().getToken());
                } else if (apiResult.getData().getFault().getCode().equals("5008")) {
                    masterpassResult = apiResult;
                    UtilHelper.putSessionValue("StoreMasterPassStartPage", apiResult);
                    intent.setAction("OnNeedOTP_Root");
                    intent.putExtra("KeyReceivedToken", apiResult.getData().getF().getVars().getToken());
                } else {
                    errorHandler.reportError(ErrorHandler.RequestType.masterpassStartPage, new LocalizedException(apiResult.getData().getFault().getMessage()));
                }
                LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
            }
        } catch (Exception e) {
            UtilHelper.clearHostState();
            errorHandler.reportError(ErrorHandler.RequestType.masterpassStartPage, e);
        }

    }

    /**
     * Posts a result only when the response is non-null. A null response sends nothing and reports
     * nothing.
     */
    protected void requestLogin(final String token) {
        PaymentApi apiManager = AppComponent.getInstance(this.getContext()).getPaymentApi();
        ErrorHandler errorHandler = ExceptionManagerInstance.getInstance(this.getContext());

        try {
            CheckRequest request = new CheckRequest(token);
            // The check request carries the PaymentApi's current session token in addition to the
            // given client token.
            request.setSessionToken(apiManager.getSessionToken());

            ResultResponse apiResult = apiManager.check(request);
            if (apiResult != null) {
                Intent wallet = new Intent();
                // Fault 5001 sends "OnLoginOTP" and fault 5008 sends "OnLoginSmsCode", both
                // carrying the data token under the key the login screen reads. Other faults are
                // reported as masterpassCheck errors with their code. With no fault, the whole
                // response is sent under "MasterPassCheckKey".
                if(apiResult.getData().getFault() != null) {
                    UtilHelper.clearHostState();
                    if (apiResult.getData().getFault().getCode().equals("5001")) {
                        wallet.setAction("OnLoginOTP");
                        wallet.putExtra("MasterPassLoginOTPSmsKey", apiResult.getData().getToken());
                    } else if (apiResult.getData().getFault().getCode().equals("5008")) {
                        wallet.setAction("OnLoginSmsCode");
                        wallet.putExtra("MasterPassLoginOTPSmsKey", apiResult.getData().getToken());
                    } else {
                        LocalizedException ex = new LocalizedException(apiResult.getData().getFault().getMessage(), apiResult.getData().getFault().getCode());
                        errorHandler.reportError(ErrorHandler.RequestType.masterpassCheck, ex);
                    }
                }
                else{
                    wallet.setAction("OnCheckMasterPassReceiver");
                    wallet.putExtra("MasterPassCheckKey", apiResult);
                }
                LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(wallet);
            }
        } catch (Exception e) {
            errorHandler.reportError(ErrorHandler.RequestType.masterpassCheck, e);
        }
    }

    protected void showSignInWithCode(final String code) {
        openScreen(masterpassResult.getData().getF().getTypesParams().getEntry().getMpParams().getClientId(), code);
    }

    protected void showConfirmWithPassword(final String password) {
        showConfirmFragment(masterpassResult.getData().getF().getTypesParams().getEntry().getMpParams().getClientId(), password);
    }

    public void showLinkWalletFragment(final String data) {
        // In handleStartPageResponse the data passed here is the client id. It is forwarded to the
        // link-wallet screen with select-card callbacks.
        if (!(getFragmentManager().findFragmentById(R.id.masterpass_fragments_container) instanceof MasterPassFragment)) {
            MasterPassFragment currentFragment = MasterPassLinkWalletFragment.builder().build();
            currentFragment.configure(new MasterpassSelectCardCallbacks(this), data);
            addFragment(currentFragment, "MasterpassLinkWalletFragment", getLastFragmentName());
            showSuccess("MasterpassLinkWalletFragment");
        }
    }

    @Override
    public void onDestroy() {
        // Drops the stored start-page response before handing over to super.onDestroy().
        UtilHelper.putSessionValue("StoreMasterPassStartPage", null);
        super.onDestroy();
    }
}
