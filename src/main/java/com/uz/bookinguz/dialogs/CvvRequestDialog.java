/*
 * Asks for a card security code in a dialog and hands the result to a CvvListener. onCreateDialog
 * inflates the layout and adds a placeholder OK button. onStart runs after the dialog is shown: it
 * hides that button, makes cancelling report onCvvCancelled, and makes sendButton validate the
 * input before reporting onCvvEntered and closing.
 */
package com.uz.bookinguz.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.uz.bookinguz.resources.R;

public class CvvRequestDialog extends DialogFragment{
    private EditText cvvEditText;
    private TextInputLayout cvvInputLayout;
    private Button sendButton;
    private CvvListener listener;
    /**
     * The listener lives only in a field. After the system recreates the fragment, setListener is
     * the way to attach it again.
     */
    public static CvvRequestDialog newInstance(CvvListener listener){
        CvvRequestDialog cvvRequestDialog = new CvvRequestDialog();
        cvvRequestDialog.setListener(listener);
        return cvvRequestDialog;
    }

    public void setListener(CvvListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View captchaView = inflater.inflate(R.layout.cvv_request_layout, null);
        cvvEditText = (EditText)captchaView.findViewById(R.id.cvvEditText);
        cvvInputLayout = (TextInputLayout)captchaView.findViewById(R.id.cvvTextInputLayout);
        sendButton = (Button)captchaView.findViewById(R.id.sendCvvButton);
        // This OK button does nothing and is hidden in onStart(). sendButton closes the dialog only
        // after the input passes validation.
        builder.setView(captchaView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog alertDialog = (AlertDialog)getDialog();
        if(alertDialog!=null){
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            // Cancelling is the only path that reaches onCvvCancelled; dismiss() after a valid
            // entry does not trigger it.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(listener!=null){
                        listener.onCvvCancelled();
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cvvInputLayout.setError("");
                    // Empty input gets one message and any length other than three gets another.
                    // Both keep the dialog open.
                    if(TextUtils.isEmpty(cvvEditText.getText())){
                        cvvInputLayout.setError(getString(R.string.cvvIsEmptyString));
                    }
                    else {
                        // Counts characters, not digits: "12" shows the wrong-length error, while
                        // "123" or any other three characters is passed on and closes the dialog.
                        if(cvvEditText.getText().length()!=3){
                            cvvInputLayout.setError(getString(R.string.cvvWrongLengthString));
                        }
                        else {
                            if (listener != null) {
                                listener.onCvvEntered(cvvEditText.getText().toString());
                            }
                            alertDialog.dismiss();
                        }
                    }
                }
            });
            // super.onStart() has already shown the dialog, so getButton finds the OK button to
            // hide.
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setVisibility(View.GONE);
        }
    }

    public interface CvvListener{
        void onCvvCancelled();
        void onCvvEntered(String cvvCode);
    }
}
