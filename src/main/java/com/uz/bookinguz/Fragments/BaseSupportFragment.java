package com.uz.bookinguz.Fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.TextView;

import com.uz.bookinguz.Models.settings.AppSettings;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.dialogs.ServerSelectDialog;
import com.uz.bookinguz.resources.AppStrings;

import java.util.Locale;

/**
 * Support screen actions: dialing, mail, Skype and agreement links. Subclasses must bind
 * versionTextView before calling setupViews, because setupViews dereferences it.
 */
public class BaseSupportFragment extends BaseFragment
{
    private ServerSelectDialog.TestListener callback;

    protected TextView versionTextView;

    private int selectedOption = 0;
    private AppSettings contact = null;

    protected void setupViews()
    {
        UtilHelper.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        // The format string gets the app version name as its only argument, formatted with the
        // device locale.
        versionTextView.setText
                (
                        String.format
                                (
                                        Locale.getDefault(),
                                        getString(AppStrings.StringIds.releaseAppVersionFormatString),
                                        UtilHelper.getAppVersionName()
                                )
                );

        setTitleRes(AppStrings.StringIds.supportString);
        setHomeVisible(false);
    }

    public void setCallback(ServerSelectDialog.TestListener callback)
    {
        this.callback = callback;
    }

    /**
     * Empty hook. Subclasses override it to react to taps on the version label.
     */
    protected  void onTechSupportClick(){}

    protected void dialPrimaryPhone()
    {
        // The user service is fetched again on every tap, so the current phone number is used.
        contact = AppComponent.getInstance(getContext()).getServiceContainer().getUserService();
        // ACTION_DIAL only fills in the dialer, and the user still places the call. fromParts
        // encodes the number, so characters like '#' are kept.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel", contact.getInfoSupportPhone(), null));
        // Launch only when canHandleIntent reports a handler, because starting an activity that
        // has no handler throws.
        if (UtilHelper.canHandleIntent(intent))
            launchIntent(intent);
    }

    protected void dialSecondaryPhone()
    {
        contact = AppComponent.getInstance(getContext()).getServiceContainer().getUserService();
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel", contact.getTechSupportPhone(), null));
        if (UtilHelper.canHandleIntent(intent))
            launchIntent(intent);
    }

    protected void sendSupportEmail()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{getString(AppStrings.StringIds.supportEmailString)});
        intent.setType("message/rfc822"); // Email app
        if (UtilHelper.canHandleIntent(intent))
            launchIntent(intent);
    }

    protected void openSkype()
    {
        contact = AppComponent.getInstance(getContext()).getServiceContainer().getUserService();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Builds "skype:<id>?chat" from the support account.
        intent.setData(Uri.parse("skype:" + contact.getSupportSkype() + "?chat"));
        if (UtilHelper.canHandleIntent(intent))
            launchIntent(intent);
    }

    protected void openBonusAgreement()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(
                        AppStrings.StringIds.bonusAgreementUriString)));
        if(UtilHelper.canHandleIntent(intent))
            launchIntent(intent);
    }

    protected void openAgreement()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(
                        AppStrings.StringIds.agreementUriString)));
        if(UtilHelper.canHandleIntent(intent))
            launchIntent(intent);
    }
}
