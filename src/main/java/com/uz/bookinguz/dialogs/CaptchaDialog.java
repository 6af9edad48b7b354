/*
 * Shows a captcha image taken from a TrainOption, collects the typed answer and reports the
 * outcome to a CaptchaListener. newInstance stores the option and listener in plain fields, not in
 * the arguments bundle. onCreateDialog builds the views and loads the image. onStart, which runs
 * after the dialog is shown, wires cancellation and the send button and hides the builder's own
 * button. The refresh area only asks the listener for a new captcha; the caller then passes it in
 * through setCaptcha while the dialog stays open.
 */
package com.uz.bookinguz.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uz.bookinguz.Models.TrainOption;
import com.uz.bookinguz.resources.R;

public class CaptchaDialog extends DialogFragment{
    private ImageView captchaImageView;
    private EditText captchaEditText;
    private TextInputLayout captchaInputLayout;
    private LinearLayout refreshLayout;
    private TextView wrongCaptchaTextView;
    private Button sendCaptchaButton;
    /**
     * Its station string carries the Base64 image. isSelected() true means the wrong-answer notice
     * is shown.
     */
    private TrainOption captcha;
    private CaptchaListener listener;
    public static CaptchaDialog newInstance(TrainOption captcha, CaptchaListener listener){
        CaptchaDialog captchaDialog = new CaptchaDialog();
        captchaDialog.captcha = captcha;
        captchaDialog.setListener(listener);
        return captchaDialog;
    }
    private void setListener(CaptchaListener captchaListener){
        listener = captchaListener;
    }
    /**
     * Treats the station string as a Base64-encoded image and needs the views built in onCreateDialog(Bundle).
     * Nothing happens when captcha or its string is null or empty. Undecodable bytes give a null
     * bitmap, which leaves the image view empty.
     */
    private void loadCaptcha(){
        if(captcha!=null&& !TextUtils.isEmpty(captcha.getStation())){
            byte [] encodeByte=Base64.decode(captcha.getStation(),Base64.DEFAULT);
            Bitmap bitmap=BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            captchaImageView.setImageBitmap(bitmap);
            // The notice is only ever made visible here and never hidden again, so once it appears
            // it stays for the life of the dialog.
            if(captcha.isSelected()){
                wrongCaptchaTextView.setVisibility(View.VISIBLE);
            }
        }
    }
    private void hideKeyboard(){
        View view = getView();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Replaces the image in place, for example after onCaptchaRefresh. Must not be called before
     * onCreateDialog(Bundle) has built the views.
     */
    public void setCaptcha(TrainOption captcha) {
        this.captcha = captcha;
        loadCaptcha();
    }

    ///////////////////////////////
    /////////////////////////////// OVERRIDES
    ///////////////////////////////
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View captchaView = inflater.inflate(R.layout.captcha_layout,null);
        captchaImageView = (ImageView)captchaView.findViewById(R.id.captchaImageView);
        captchaEditText = (EditText)captchaView.findViewById(R.id.captchaEditText);
        captchaInputLayout = (TextInputLayout)captchaView.findViewById(R.id.captcha);
        refreshLayout = (LinearLayout)captchaView.findViewById(R.id.refreshLinearLayout);
        // Focus together with the visible soft input mode set in onActivityCreated() opens the keyboard on the
        // answer field.
        captchaEditText.requestFocus();
        wrongCaptchaTextView = (TextView)captchaView.findViewById(R.id.wrongCaptchaTextView);
        sendCaptchaButton = (Button)captchaView.findViewById(R.id.sendCaptchaButton);
        loadCaptcha();
        // This button does nothing and is hidden in onStart(). Sending goes through sendCaptchaButton,
        // so the dialog stays open while the answer is empty.
        builder.setView(captchaView)
                .setPositiveButton(R.string.sendCaptchaString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // Only notifies the listener. The image itself changes when the caller responds with
        // setCaptcha.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onCaptchaRefresh();
                }
            }
        });
        return builder.create();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        if(getDialog().getWindow()!=null){
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // The cast holds because onCreateDialog returns the dialog from AlertDialog.Builder.
        final AlertDialog alertDialog = (AlertDialog)getDialog();
        if (alertDialog!=null) {
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            // Back or an outside touch goes through this listener. dismiss() after sending does
            // not, so a send reaches the listener only as onCaptchaEntered.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if(listener!=null){
                        listener.onCaptchaCancelled();
                    }
                }
            });

            sendCaptchaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the previous error before checking again. TextUtils.isEmpty only
                    // tests for zero length, so a blank of spaces is sent as typed.
                    captchaInputLayout.setError("");
                    if(TextUtils.isEmpty(captchaEditText.getText())){
                        captchaInputLayout.setError(getString(R.string.emptyCaptchaString));
                    }
                    else{
                        if(listener!=null){
                            listener.onCaptchaEntered(captchaEditText.getText().toString());
                        }
                        alertDialog.dismiss();
                    }
                }
            });
            // super.onStart() has already shown the dialog, so the button exists by now and can be
            // hidden.
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard that onActivityCreated() asked to show. Skipped when there is no view.
        hideKeyboard();
    }

    /**
     * Each dialog ends in exactly one of onCaptchaCancelled or onCaptchaEntered; onCaptchaRefresh
     * can fire any number of times before that.
     */
    public interface CaptchaListener{
        void onCaptchaCancelled();
        void onCaptchaRefresh();
        void onCaptchaEntered(String captchaSolution);
    }
}
