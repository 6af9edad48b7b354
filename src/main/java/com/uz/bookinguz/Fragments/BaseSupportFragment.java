/*
 * Supplies the shared actions of a support screen: it fills in the version label and title, and
 * turns taps into outgoing intents for dialing a phone, writing an email, starting a Skype chat or
 * opening an agreement page. A subclass binds versionTextView, calls setupViews and attaches its
 * own click listeners to the protected methods. Phone numbers and the Skype name are fetched from
 * the cart service's search parameters on each tap and kept in contact; the email address and
 * agreement links come from string resources. Each intent-based action starts an activity only
 * when UtilHelper.canHandleIntent accepts the intent; otherwise the tap does nothing.
 */
package com.uz.bookinguz.Fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.TextView;

import com.uz.bookinguz.Models.Settings.AppSettings;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.dialogs.ServerSelectDialog;
import com.uz.bookinguz.resources.R;

import java.util.Locale;

public class BaseSupportFragment extends ActionBarFragment
{
    /**
     * Passed to ServerSelectDialog.newInstance when the version label is tapped; it is still null
     * there if setCallback was never called.
     */
    private ServerSelectDialog.TestListener callback;

    protected TextView versionTextView;

    private int selectedOption = 0;
    private AppSettings contact = null;

    /**
     * Requires versionTextView to be bound beforehand, since its text is set here.
     */
    protected void setupViews()
    {
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        versionTextView.setText
                (
                        String.format
                                (
                                        Locale.getDefault(),
                                        getString(R.string.releaseAppVersionFormatString),
                                        UtilHelper.getAppVersionName()
                                )
                );

        setTitleRes(R.string.supportString);
        setHasOptionsMenu(false);
    }

    public void setCallback(ServerSelectDialog.TestListener callback)
    {
        this.callback = callback;
    }

    /**
     * Taps on the version label open the server selection dialog with the stored callback (the hook was empty, so the callback was never used).
     */
    protected  void onTechSupportClick(){ ServerSelectDialog.newInstance(callback).show(getChildFragmentManager(), "ServerSelectDialog"); }

    protected void dialPrimaryPhone()
    {
        // Read again on every tap, so each dial uses the current settings rather than a value kept
        // from an earlier tap.
        contact = AppComponent.getInstance(getContext()).getCartService().getSearchParams();
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to press
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel", contact.getInfoSupportPhone(), null));
        if (UtilHelper.canHandleIntent(intent))
            startActivity(intent);
    }

    protected void dialSecondaryPhone()
    {
        contact = AppComponent.getInstance(getContext()).getCartService().getSearchParams();
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel", contact.getTechSupportPhone(), null));
        if (UtilHelper.canHandleIntent(intent))
            startActivity(intent);
    }

    protected void sendSupportEmail()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{getString(R.string.supportEmailString)});
        intent.setType("message/rfc822"); // Email app
        if (UtilHelper.canHandleIntent(intent))
            startActivity(intent);
    }

    protected void openSkype()
    {
        contact = AppComponent.getInstance(getContext()).getCartService().getSearchParams();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // For a Skype name of helpdesk this builds skype:helpdesk?chat.
        intent.setData(Uri.parse("skype:" + contact.getSupportSkype() + "?chat"));
        if (UtilHelper.canHandleIntent(intent))
            startActivity(intent);
    }

    protected void openBonusAgreement()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(
                        R.string.bonusAgreementUriString)));
        if(UtilHelper.canHandleIntent(intent))
            startActivity(intent);
    }

    protected void openAgreement()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(
                        R.string.agreementUriString)));
        if(UtilHelper.canHandleIntent(intent))
            startActivity(intent);
    }
}
