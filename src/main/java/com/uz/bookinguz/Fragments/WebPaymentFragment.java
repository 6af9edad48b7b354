/*
 * Runs a card payment inside a WebView and reports the outcome through PaymentListener. The send
 * methods hand a PaymentSession to PaymentService with a new PaymentCallback, and that callback
 * turns each service event (CVV request, SMS code request, 3-D Secure page, error) into a local
 * broadcast. The protected handlers take the same payloads and update paymentState, open the CVV
 * or SMS dialog, or load the bank page. PaymentWebViewClient sorts finished pages by host: the
 * expected host ends 3-D Secure, and the merchant host starts checkPayStatus polling, whose result
 * is broadcast as booking success or error. Every step acts only while paymentType equals
 * PaymentSelectTypeFragment.currentPage, and setPaymentParams must run before setupWebView and the
 * send calls.
 */
package com.uz.bookinguz.Fragments;

import android.accounts.NetworkErrorException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.a.api.PaymentService;
import com.a.model.Confirmation;
import com.a.model.CreditCardCvv;
import com.a.model.PaymentSession;
import com.uz.bookinguz.booking.model.PaymentResultCode;
import com.uz.bookinguz.booking.model.PaymentState;
import com.uz.bookinguz.callbacks.BackPressHandler;
import com.uz.bookinguz.dialogs.CvvRequestDialog;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.Implementations.JsonSerializer;
import com.uz.bookinguz.Implementations.WebClient;
import com.uz.bookinguz.Models.Json.MessageResultModel;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.services.StringCodec;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment для загрузки Url Представляет собой WebView
 */
public class WebPaymentFragment extends ActionBarFragment implements BackPressHandler
{
    protected WebView webView;
    /**
     * Stays -1 until setPaymentParams runs. Each handler compares it with
     * PaymentSelectTypeFragment.currentPage, so only the instance whose type matches the page on
     * screen reacts to events.
     */
    protected int paymentType = -1;
    /**
     * Holds at most one pending status poll, because both checkPayStatus and onDestroy cancel it
     * while holding the fragment's lock.
     */
    private Timer statusTimer;
    protected PaymentState paymentState;
    /**
     * Marks that the SMS dialog should be on screen, so onResume() can show it again after onPause() has
     * dismissed it.
     */
    protected boolean smsDialogShown = false;
    /**
     * Built once by showSmsCodeDialog and then reused. showSmsCodeRequest and onResume call show()
     * on the same object again.
     */
    protected AlertDialog smsCodeDialog;
    /**
     * Kept so onResume can build the dialog with the same title if it does not exist yet.
     */
    protected String smsCodeTitle;
    protected String merchantUrl;
    /**
     * Host of the page that ends 3-D Secure. PaymentWebViewClient compares each finished page's
     * host with it, ignoring case.
     */
    protected String expectedHost;
    protected String pageUrl;
    /**
     * Request body of the last 3-D Secure POST. A reload in onResume() reposts it instead of falling back
     * to a GET.
     */
    protected byte[] postData;
    /**
     * Only its emptiness is read, in getMerchantHost together with merchantUrl.
     */
    private String paymentToken;
    private PaymentListener listener;
    /**
     * The session passed to sendCvv, sendSmsCode and send3DSecureFinish. It is set only through
     * setPaymentParams.
     */
    private PaymentSession card;
    /**
     * Set in onPause() from the host's progress state and consumed in onResume(), which reloads pageUrl only
     * when this is true.
     */
    private boolean needsReload;

    /**
     * Builds the dialog and stores it in smsCodeDialog without showing it, so every caller calls
     * show() right afterward. Sending a code shows progress, sets InPayProgress and dismisses the
     * dialog. Cancelling it reports an empty error to the listener.
     */
    private void showSmsCodeDialog(String smsCodeTitle, AlertDialog currentDialog)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(UtilHelper
                .getCurrentActivity());
        View smsLayout = UtilHelper.getCurrentActivity().getLayoutInflater().inflate(R
                .layout.sms_code_request_layout, null);
        TextView smsCodeText = (TextView) smsLayout.findViewById(R.id.smsCodeStringTitle);
        if(!TextUtils.isEmpty(smsCodeTitle))
            smsCodeText.setText(smsCodeTitle);

        final EditText smsCodeEditText = (EditText) smsLayout.findViewById(R.id.smsCodeEditText);
        final TextInputLayout smsTextInputLayout = (TextInputLayout) smsLayout.findViewById(R.id.smsTextInputLayout);
        Button sendSmsButton = (Button) smsLayout.findViewById(R.id.sendSmsButton);
        sendSmsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clears the previous error so an old "empty code" message does not stay under a
                // code that is now filled in.
                smsTextInputLayout.setError("");
                if(TextUtils.isEmpty(smsCodeEditText.getText().toString()))
                {
                    smsTextInputLayout.setError(getString(R.string.smsCodeIsEmpty));
                }
                else
                {
                    // On a fragment that is not the current page the code is not sent and the
                    // dialog stays open, but smsDialogShown is still cleared below.
                    if(paymentType == PaymentSelectTypeFragment.currentPage)
                    {
                        UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                        paymentState = PaymentState.InPayProgress;
                        String smsCode = smsCodeEditText.getText().toString();
                        sendSmsCode(smsCode);
                        // The dialog object is reused by showSmsCodeRequest and onResume(), so the field
                        // is emptied before it can reappear.
                        smsCodeEditText.setText("");
                        if(smsCodeDialog != null)
                            smsCodeDialog.dismiss();
                    }
                    smsDialogShown = false;
                }
            }
        });
        builder.setView(smsLayout);
        smsCodeDialog = builder.create();
        // Cancelling by back or by a touch outside goes through the cancel listener, which reports
        // "" to listener.onPaymentError and clears smsDialogShown.
        smsCodeDialog.setCancelable(true);
        smsCodeDialog.setCanceledOnTouchOutside(true);
        smsCodeDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                paymentState = PaymentState.InPayProgress;
                smsDialogShown = false;
                listener.onPaymentError("");
            }
        });
    }

    /**
     * Picks the test base URL only when both merchantUrl and paymentToken are empty. For example,
     * merchantUrl "" and a null token select WebClient.testBaseUrl, while any non-empty value of
     * either selects WebClient.baseUrl. onPageFinished parses the result as a URL and compares its
     * host with the finished page's host.
     */
    private String getMerchantHost()
    {
        return (TextUtils.isEmpty(merchantUrl) && TextUtils.isEmpty(paymentToken)) ?
                WebClient.testBaseUrl :
                WebClient.baseUrl;
    }

    /**
     * PaymentWebViewClient copies this at construction and reads it again through here when its
     * own copy is still null.
     */
    private String getExpectedHost()
    {
        return expectedHost;
    }

    /**
     * Hides the bank page, shows progress and sends the return URL to the payment service, whose
     * callback then drives the next step.
     */
    private void handle3DSecureFinish(String url)
    {
        if (paymentType == PaymentSelectTypeFragment.currentPage)
        {
            UtilHelper.logMessage("WebPaymentFragment", "on3DSecureFinish: " + url);
            webView.setVisibility(View.GONE);
            UtilHelper.showProgress(getString(R.string.pleaseWaitString));
            paymentState = PaymentState.InPayProgress;
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_ADJUST_RESIZE);

            send3DSecureFinish(card, url);
        }
    }

    /**
     * Rebroadcasts the merchant return URL under "PlategkaSuccessReceiveFilter". It does this only
     * while the fragment's view is visible and belongs to the current page, which keeps hidden
     * instances from starting a duplicate status check.
     */
    private void handlePlategkaSuccess(String url)
    {
        if (getView() != null && getView().getVisibility() == View.VISIBLE && paymentType == PaymentSelectTypeFragment.currentPage)
        {
            UtilHelper.logMessage("WebPaymentFragment", "onPlategkaSuccess: " + url);
            paymentState = PaymentState.InPayProgress;
            Intent intent = new Intent("PlategkaSuccessReceiveFilter");
            intent.putExtra("UrlKey", url);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * The client receives expectedHost now, so setPaymentParams should run first. If it has not,
     * the client falls back to the fragment field when a page finishes.
     */
    protected void setupWebView()
    {
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Указываем, что хотим получать уведомления при рендеринге страницы
        webView.setWebViewClient(new PaymentWebViewClient(expectedHost));

        //Включаем поддержку Javascript
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the pages loaded here.
        webSettings.setJavaScriptEnabled(true);

        setTitleRes(R.string.paymentActionBarTitle);
        setHasOptionsMenu(false);
    }

    /**
     * Restores WebView history from the bundle written by onSaveInstanceState.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && webView != null)
            webView.restoreState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A retained instance keeps pageUrl, postData, the dialog and the timer across
        // configuration changes, and onPause and onResume rely on those fields.
        setRetainInstance(true);
        if (savedInstanceState != null && pageUrl != null && webView != null)
        {
            webView.restoreState(savedInstanceState);
        }

    }

    @Override
    public void onDestroy()
    {
        // Uses the same lock as checkPayStatus, so a poll being scheduled at this moment cannot
        // leave a live timer behind.
        synchronized (this)
        {
            if (statusTimer != null)
            {
                statusTimer.cancel();
                statusTimer = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (webView != null && outState != null)
            webView.saveState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resize mode lets the keyboard shrink the window so form fields in the bank page stay
        // visible. onPause switches back to pan mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        webView.onResume();
        // Reopens the SMS dialog that onPause dismissed. If the dialog was never built, it is
        // built first with the saved title.
        if (smsDialogShown && paymentType == PaymentSelectTypeFragment.currentPage)
        {
            if (smsCodeDialog == null)
            {
                showSmsCodeDialog(smsCodeTitle, smsCodeDialog);
                smsCodeDialog.show();
            } else
            {

                smsCodeDialog.show();
            }
        } else
        {
            // needsReload is true only when onPause found the host in the foreground, which means
            // a load or request was in progress when the fragment paused.
            if (needsReload)
                UtilHelper.showProgress(getString(R.string.pleaseWaitString));
            if (!TextUtils.isEmpty(pageUrl) && needsReload)
            {
                UtilHelper.clearHostState();
                if (webView != null)
                {
                    // A page first opened by POST is posted again with the same body, so the bank
                    // receives the same form fields and not a bare GET.
                    if (postData != null)
                        webView.postUrl(pageUrl, postData);
                    else
                        webView.loadUrl(pageUrl);
                    // Cleared so later resumes do not reload the page again unless another pause
                    // sets it.
                    needsReload = false;
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // With no host, needsReload keeps its earlier value.
        if (UtilHelper.getHost() != null)
            needsReload = UtilHelper.getHost().isInForeground();
        UtilHelper.clearHostState();
        if (webView != null)
        {
            webView.onPause();
        }
        // Dismissed here but flagged as shown, so onResume() reopens it.
        if (paymentType == PaymentSelectTypeFragment.currentPage && smsCodeDialog != null && smsCodeDialog.isShowing())
        {
            smsDialogShown = true;
            smsCodeDialog.dismiss();
        }
    }

    /**
     * Starts a card payment. Every later event for it arrives through the new PaymentCallback.
     */
    public void sendCreditCard(PaymentSession paymentSession, CreditCardCvv creditCardCvv)
    {
        UtilHelper.logMessage("WebPaymentFragment", "onSendCreditCard");
        PaymentService plategkaManager = AppComponent.getInstance(getContext()).getNetworkService();
        UtilHelper.logMessage("WebPaymentFragment", "plategkaManager.sendCreditCard");
        plategkaManager.handleReceipt(paymentSession, creditCardCvv, new PaymentCallback());
        UtilHelper.logMessage("WebPaymentFragment", "onSendCreditCard ended");
    }

    /**
     * Same path as sendCreditCard, but passes a Confirmation to handleConfirmation.
     */
    public void sendMasterPassCard(PaymentSession paymentSession, Confirmation confirmation)
    {
        UtilHelper.logMessage("WebPaymentFragment", "onSendMasterPassCard");
        PaymentService plategkaManager = AppComponent.getInstance(getContext()).getNetworkService();
        UtilHelper.logMessage("WebPaymentFragment", "plategkaManager.sendMasterPassCard");
        plategkaManager.handleConfirmation(paymentSession, confirmation, new PaymentCallback());
        UtilHelper.logMessage("WebPaymentFragment", "onSendMasterPassCard ended");
    }

    /**
     * Hands the finished 3-D Secure URL to the service through sendError. Nothing is sent unless
     * this is the current page.
     */
    protected void send3DSecureFinish(PaymentSession paymentSession, String url)
    {
        UtilHelper.logMessage("WebPaymentFragment", "onSend3DSecureFinish: " + url);
        PaymentService plategkaManager = AppComponent.getInstance(getContext()).getNetworkService();
        if (paymentType == PaymentSelectTypeFragment.currentPage)
        {
            plategkaManager.sendError(paymentSession, url, new PaymentCallback());
        }
    }

    /**
     * A toast appears only for a NetworkErrorException during payStart. Every other pair is just
     * logged.
     */
    protected void handlePaymentException(ErrorHandler.RequestType requestType, Exception e)
    {
        UtilHelper.logMessage("WebPaymentFragment", "onException: " + requestType + " " + e.getMessage());
        if (requestType == ErrorHandler.RequestType.payStart)
        {
            if (e instanceof NetworkErrorException)
                UtilHelper.showToastRes(R.string.networkErrorTryAgain);
        }

    }

    @Override
    public boolean isBackHandled()
    {
        // Returning false leaves back presses to the host.
        return false;
    }

    /**
     * Must be called before setupWebView and before any send method. Otherwise the WebView client,
     * card and listener are missing, and paymentType stays -1 so events are ignored.
     */
    public void setPaymentParams(String paymentToken, String merchantUrl, PaymentListener listener, PaymentState paymentState, String expectedHost, PaymentSession paymentSession, int paymentType)
    {
        this.paymentToken = paymentToken;
        this.merchantUrl = merchantUrl;
        this.paymentState = paymentState;
        this.listener = listener;
        this.expectedHost = expectedHost;
        card = paymentSession;
        this.paymentType = paymentType;
    }

    /**
     * A non-null body loads the page with POST and keeps the body for reloads. A null body loads
     * with GET and clears the stored body. Either way pageUrl is updated and the WebView is shown.
     */
    protected void on3DSecureReceived(String url, byte[] postDataBuffer)
    {
        if (paymentType == PaymentSelectTypeFragment.currentPage)
        {
            UtilHelper.logMessage("WebPaymentFragment", "on3DSecureReceiver: " + url);
            webView.clearFormData();
            if (postDataBuffer != null)
            {
                webView.postUrl(url, postDataBuffer);
                // postData holds the body of this page; a GET load clears it below.
                postData = postDataBuffer;
            } else
            {
                webView.loadUrl(url);
                postData = null;
            }
            // Stored so onResume() can reload this page after onPause() recorded an active progress indicator.
            pageUrl = url;
            webView.setVisibility(View.VISIBLE);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_ADJUST_RESIZE);
            UtilHelper.logMessage("WebPaymentFragment", "on3DSecureReceiver ended");
        }
    }


    /**
     * Both outcomes set paymentState to InPayProgress, but only an entered CVV is sent on through
     * sendCvv.
     */
    protected void onCvvRequestReceived()
    {
        UtilHelper.logMessage("WebPaymentFragment", "onCvvRequestReceiver");
        CvvRequestDialog.newInstance(new CvvRequestDialog.CvvListener()
        {
            @Override
            public void onCvvEntered(String cvv)
            {
                paymentState = PaymentState.InPayProgress;
                sendCvv(cvv);
            }

            @Override
            public void onCvvCancelled()
            {
                paymentState = PaymentState.InPayProgress;
            }
        }).show(getChildFragmentManager(), "CvvRequestDialog");
    }

    /**
     * Gives the payment service a fresh callback tied to this fragment.
     */
    public void onBookingSuccessListener()
    {
        PaymentService plategkaManager = AppComponent.getInstance(getContext()).getNetworkService();
        plategkaManager.setCallback(new PaymentCallback());
    }


    /**
     * Reports success only from the visible current-page instance, so a booking is not reported
     * twice by hidden fragments.
     */
    protected void notifyBookingSuccess()
    {
        if (getView() != null && getView().getVisibility() == View.VISIBLE && paymentType == PaymentSelectTypeFragment.currentPage)
        {
            paymentState = PaymentState.PaySuccess;
            UtilHelper.logMessage("WebPaymentFragment" + hashCode(), "onBookingSuccessReceiver");
            listener.onBookingSuccess();
        }
    }

    /**
     * An empty URL is ignored, so no status check starts.
     */
    protected void onPlategkaSuccessReceived(String url)
    {
        if (getView() != null && getView().getVisibility() == View.VISIBLE && paymentType == PaymentSelectTypeFragment.currentPage)
        {
            UtilHelper.logMessage("WebPaymentFragment", "onPlategkaSuccessReceiver: " + url);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            if (!TextUtils.isEmpty(url))
                checkPayStatus(url);
        }
    }

    /**
     * Fetches the status JSON and maps resultCode through PaymentResultCode.fromCode. Success
     * becomes "BookingSuccessReceiveFilter". Error becomes "BookingErrorReceiveFilter" with the
     * server's message, and BookingError the same action with a local string. PlategkaError
     * becomes "PlategkaErrorReceiveFilter", and InProgress schedules this method again in two
     * seconds without broadcasting. A parse failure, or a null code that makes the switch throw,
     * falls into the catch and is sent as "unknown error".
     */
    protected void checkPayStatus(final String url)
    {

        UtilHelper.logMessage("WebPaymentFragment" + hashCode(), "onGetPayStatus: " + url);
        final String oldBaseUrl = WebClient.baseUrl;
        StringCodec statusClient = new WebClient();

        WebClient.setBaseUrl(oldBaseUrl);
        String statusJson = statusClient.get(url);
        JsonSerializer jsonSerializer = new JsonSerializer();
        // If the status page comes back empty, nothing is broadcast and no polling is scheduled.
        if (!TextUtils.isEmpty(statusJson))
        {
            Intent intent;

            try
            {
                UtilHelper.logMessage("WebPaymentFragment", "onGetPayStatus payStatusJsonModel try parse");
                MessageResultModel payStatusJsonModel = jsonSerializer.fromJson(statusJson, MessageResultModel.class);
                UtilHelper.logMessage("WebPaymentFragment", "onGetPayStatus payStatusJsonModel ResultCode: " +
                        payStatusJsonModel.resultCode);
                PaymentResultCode code = PaymentResultCode.fromCode(payStatusJsonModel.resultCode);
                switch (code)
                {
                    case Success:
                        intent = new Intent("BookingSuccessReceiveFilter");
                        break;
                    case Error:
                        intent = new Intent("BookingErrorReceiveFilter");
                        intent.putExtra("ErrorMessageKey", payStatusJsonModel.message);
                        break;
                    case BookingError:
                        intent = new Intent("BookingErrorReceiveFilter");
                        intent.putExtra("ErrorMessageKey", getString(R
                                .string.paymentNotValidString));
                        break;
                    case PlategkaError:
                        intent = new Intent("PlategkaErrorReceiveFilter");
                        intent.putExtra("ErrorMessageKey", payStatusJsonModel.message);
                        break;
                    case InProgress:

                        // Locks on the fragment, the same lock onDestroy takes, so cancelling the
                        // old timer and creating the new one happen together.
                        synchronized (this)
                        {
                            if (statusTimer != null)
                            {
                                statusTimer.cancel();
                                statusTimer = null;
                            }
                            statusTimer = new Timer();
                            // Poll the payment status again after two seconds
                            statusTimer.schedule(new TimerTask()
                            {
                                @Override
                                public void run()
                                {
                                    // The poll runs on the Timer's own thread and stops once the
                                    // fragment has no activity. Each repeat calls checkPayStatus
                                    // again until the status is no longer InProgress.
                                    if (getActivity() != null)
                                        checkPayStatus(url);
                                }
                            }, 2 * 1000);
                        }
                        // Returns before the broadcast, because only a final status is reported.
                        return;
                    default:
                        intent = new Intent("BookingErrorReceiveFilter");
                        intent.putExtra("ErrorMessageKey", "unknown error");
                        break;
                }
            } catch (Exception e)
            {
                UtilHelper.logException("WebPaymentFragment", "onGetPayStatus exception", e);
                intent = new Intent("BookingErrorReceiveFilter");
                intent.putExtra("ErrorMessageKey", "unknown error");
            }
            // Reached for every final status and for parse failures, each with an intent already
            // built above.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            UtilHelper.logMessage("WebPaymentFragment", "onGetPayStatus ended");
        }
    }

    /**
     * An empty message is replaced with the local server-unavailable text before it reaches
     * listener.onPaymentError. The SMS dialog is dismissed first so it does not stay over the
     * error.
     */
    protected void handlePlategkaError(String message)
    {
        if (getView() != null && getView().getVisibility() == View.VISIBLE && paymentType == PaymentSelectTypeFragment.currentPage)
        {
            // Clears smsDialogShown so onResume() does not reopen the dialog after the failure.
            if (smsCodeDialog != null)
            {
                smsCodeDialog.dismiss();
                smsDialogShown = false;
            }
            UtilHelper.clearHostState();
            UtilHelper.logMessage("WebPaymentFragment", "onPlategkaErrorReceiver: " + message);
            paymentState = PaymentState.PayFailed;
            if (TextUtils.isEmpty(message))
            {
                listener.onPaymentError(getString(R.string.serverUnavalaible));
            } else
            {
                listener.onPaymentError(message);
            }
        }
    }

    /**
     * Unlike handlePlategkaError, this reports through onPaymentFailed and leaves the SMS dialog
     * as it is.
     */
    protected void handleBookingError(String message)
    {
        if (getView() != null && getView().getVisibility() == View.VISIBLE && paymentType == PaymentSelectTypeFragment.currentPage)
        {
            UtilHelper.logMessage("WebPaymentFragment", "onBookingErrorReceiver: " + message);
            paymentState = PaymentState.PayFailed;
            UtilHelper.clearHostState();
            listener.onPaymentFailed(message);
        }
    }

    /**
     * The title is stored only when the dialog is built for the first time. Later requests show
     * the existing dialog with its first title.
     */
    protected void showSmsCodeRequest(String smsCodeTitle)
    {

        if (paymentType == PaymentSelectTypeFragment.currentPage)
        {
            UtilHelper.logMessage("WebPaymentFragment", "onSmsCodeRequestReceiver");
            UtilHelper.clearHostState();
            if (smsCodeDialog == null)
            {
                smsDialogShown = true;
                this.smsCodeTitle = smsCodeTitle;
                showSmsCodeDialog(smsCodeTitle, smsCodeDialog);
                smsCodeDialog.show();
            } else
            {
                smsDialogShown = true;
                smsCodeDialog.show();
            }
        }
    }

    /**
     * Sends the CVV for the stored session through sendData.
     */
    protected void sendCvv(String cvv)
    {
        UtilHelper.logMessage("WebPaymentFragment", "onSendCvv");
        PaymentService plategkaManager = AppComponent.getInstance(getContext()).getNetworkService();
        plategkaManager.sendData(card, cvv, new PaymentCallback());
    }

    /**
     * Sends the SMS code for the stored session through sendRedirect.
     */
    protected void sendSmsCode(String code)
    {
        UtilHelper.logMessage("WebPaymentFragment", "onSendSmsCode");
        PaymentService plategkaManager = AppComponent.getInstance(getContext()).getNetworkService();
        plategkaManager.sendRedirect(card, code, new PaymentCallback());
    }

    /**
     * onBookingSuccess comes from notifyBookingSuccess, onPaymentFailed from handleBookingError,
     * and onPaymentError from handlePlategkaError and from a cancelled SMS dialog.
     */
    public interface PaymentListener
    {
        void onBookingSuccess();

        void onPaymentFailed(String message);

        void onPaymentError(String message);
    }

    /**
     * Keeps its own copy of expectedHost, which onPageFinished fills from the fragment when it is
     * null.
     */
    private class PaymentWebViewClient extends WebViewClient
    {
        private String expectedHost;

        private PaymentWebViewClient(String expectedHost)
        {
            this.expectedHost = expectedHost;
        }

        /**
         * Each load hides the WebView behind a progress message. The isAdded check is needed
         * because getString works only while the fragment is attached.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            UtilHelper.logMessage("WebPaymentFragment", "CustomWebViewClient onPageStarted started");
            super.onPageStarted(view, url, favicon);
            if (paymentType == PaymentSelectTypeFragment.currentPage)
            {
                if(isAdded())
                {
                    UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                    webView.setVisibility(View.GONE);
                }
                UtilHelper.logMessage("WebPaymentFragment", "CustomWebViewClient onPageStarted url:" + url);
            }
        }

        /**
         * Sorts each finished page by host, ignoring case. The expected host is checked first and
         * starts the 3-D Secure finish, and the merchant base host starts the success path. Any
         * other host is a bank page, which is shown to the user with the state set to In3dSecure.
         * If both hosts are the same, the 3-D Secure branch wins.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            if (paymentType == PaymentSelectTypeFragment.currentPage)
            {
                UtilHelper.logMessage("WebPaymentFragment", "onPageFinished: " + url);
                if(isAdded())
                {
                    UtilHelper.clearHostState();
                    try
                    {
                        URL pageUrl = new URL(url);
                        URL baseUrl = new URL(getMerchantHost());
                        if(expectedHost == null)
                            expectedHost = getExpectedHost();
                        UtilHelper.logMessage("WebPaymentFragment", "Host: " + pageUrl.getHost());
                        UtilHelper.logMessage("WebPaymentFragment", "Path: " + pageUrl.getPath());
                        if (expectedHost.toLowerCase().equals(pageUrl.getHost().toLowerCase()))
                        {
                            webView.setVisibility(View.GONE);
                            UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                            handle3DSecureFinish(url);
                        }
                        else if (baseUrl.getHost().toLowerCase().equals(pageUrl.getHost().toLowerCase()))
                        {
                            webView.setVisibility(View.GONE);
                            handlePlategkaSuccess(url);
                        } else
                        {
                            webView.setVisibility(View.VISIBLE);
                            paymentState = PaymentState.In3dSecure;
                        }
                    } catch (MalformedURLException e)
                    {
                        UtilHelper.logMessage("WebPaymentFragment", "CustomWebViewClient onPageFinished exception");
                        UtilHelper.logMessage("WebPaymentFragment", e.getMessage());
                    }
                }
                UtilHelper.logMessage("WebPaymentFragment", "CustomWebViewClient onPageFinished ended");
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
        {
            UtilHelper.logMessage("WebPaymentFragment", "CustomWebViewClient onReceivedHttpError started");
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * Loading errors are only logged, and only on Android M and later. No UI change follows.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                UtilHelper.logMessage("WebPaymentFragment", "Error: " + error.getDescription());
            }
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error)
        {
            // The load is cancelled before the dialog appears, so the dialog only informs the
            // user. Pressing cancel hides the WebView.
            handler.cancel();
            if (paymentType == PaymentSelectTypeFragment.currentPage)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                String message = "SSL Certificate warning.";
                // Error codes not listed here keep the generic warning text.
                switch (error.getPrimaryError())
                {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        view.setVisibility(View.GONE);
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Each service event is turned into a local broadcast, and only by the current-page instance.
     * onMessage is the exception: it calls handlePlategkaSuccess, which does its own broadcast.
     */
    public class PaymentCallback implements PaymentService.PaymentCallback
    {
        @Override
        public void onReady()
        {
            if (paymentType == PaymentSelectTypeFragment.currentPage)
            {
                UtilHelper.logMessage("WebPaymentFragment", "onSetCVV");
                Intent intent = new Intent("CvvRequestReceiveFilter");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }

        @Override
        public void onUrl(String message)
        {
            if (paymentType == PaymentSelectTypeFragment.currentPage)
            {
                UtilHelper.logMessage("WebPaymentFragment", "onSetSmsCode");
                Intent intent = new Intent("SmsCodeRequestReceiveFilter");
                intent.putExtra("onSetSmsCode", message);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }

        @Override
        public void onData(String url, byte[] postData)
        {
            if (paymentType == PaymentSelectTypeFragment.currentPage)
            {
                UtilHelper.logMessage("WebPaymentFragment", "on3DSecure: " + url);
                Intent intent = new Intent("3DSecureReceiveFilter");
                intent.putExtra("UrlKey", url);
                // The body may be null, in which case on3DSecureReceived loads the page with GET.
                intent.putExtra("PostDataBufferKey", postData);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }

        @Override
        public void onClose()
        {
            if (paymentType == PaymentSelectTypeFragment.currentPage)
            {
                UtilHelper.logMessage("WebPaymentFragment", "onError");
                Intent intent = new Intent("PlategkaErrorReceiveFilter");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }

        @Override
        public void onError(String message)
        {
            if (paymentType == PaymentSelectTypeFragment.currentPage)
            {
                UtilHelper.logMessage("WebPaymentFragment", "onError");
                Intent intent = new Intent("PlategkaErrorReceiveFilter");
                // One particular message text is replaced with the local check-and-try-again
                // string. Every other message is passed on as it is.
                if (message.equals("FUCK!"))
                {
                    intent.putExtra("ErrorMessageKey", getString(R.string.checkAndTryAgain));
                } else
                {
                    intent.putExtra("ErrorMessageKey", message);
                }
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }

        @Override
        public void onMessage(String url)
        {
            if (paymentType == PaymentSelectTypeFragment.currentPage)
            {
                UtilHelper.logMessage("WebPaymentFragment", "PlategkaResultListener onSuccess");
                handlePlategkaSuccess(url);
            }
        }
    }
}
