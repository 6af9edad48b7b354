/*
 * Settings screen with three language buttons. It highlights the button for the language of the
 * default locale, and on a click applies the chosen locale through UtilHelper and tells the
 * LanguageChangeListener. The highlight is worked out only in setupViews.
 */
package com.uz.bookinguz.Fragments;

import android.content.pm.ActivityInfo;
import android.widget.Button;

import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.utils.UtilHelper;

import java.util.Locale;

public class SettingsFragment extends ActionBarFragment {
    protected Button ukButton;
    protected Button ruButton;
    protected Button enButton;

    private LanguageChangeListener languageListener;

    /**
     * Unlike the seat screen, this one frees the orientation lock.
     */
    protected void setupViews() {
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        updateButtonStyles();
        setTitleRes(R.string.settingsString);
        setHasOptionsMenu(false);
    }

    /**
     * The chosen button gets the blue selector and white text, the other two the white selector
     * and the button colour. A default language that is none of the three, such as "de", falls
     * back to highlighting Ukrainian.
     */
    private void updateButtonStyles() {
        String locale = Locale.getDefault().getLanguage();
        if (locale.equals("uk")) {
            ukButton.setBackgroundResource(R.drawable.blue_button_selector);
            ruButton.setBackgroundResource(R.drawable.white_button_selector);
            enButton.setBackgroundResource(R.drawable.white_button_selector);

            ukButton.setTextColor(getResources().getColor(R.color.colorPrimaryWhite));
            ruButton.setTextColor(getResources().getColor(R.color.buttonBackgroundColor));
            enButton.setTextColor(getResources().getColor(R.color.buttonBackgroundColor));
        } else if (locale.equals("ru")) {
            ukButton.setBackgroundResource(R.drawable.white_button_selector);
            ruButton.setBackgroundResource(R.drawable.blue_button_selector);
            enButton.setBackgroundResource(R.drawable.white_button_selector);

            ukButton.setTextColor(getResources().getColor(R.color.buttonBackgroundColor));
            ruButton.setTextColor(getResources().getColor(R.color.colorPrimaryWhite));
            enButton.setTextColor(getResources().getColor(R.color.buttonBackgroundColor));
        } else if (locale.equals("en")) {
            ukButton.setBackgroundResource(R.drawable.white_button_selector);
            ruButton.setBackgroundResource(R.drawable.white_button_selector);
            enButton.setBackgroundResource(R.drawable.blue_button_selector);

            ukButton.setTextColor(getResources().getColor(R.color.buttonBackgroundColor));
            ruButton.setTextColor(getResources().getColor(R.color.buttonBackgroundColor));
            enButton.setTextColor(getResources().getColor(R.color.colorPrimaryWhite));
        } else {
            ukButton.setBackgroundResource(R.drawable.blue_button_selector);
            ruButton.setBackgroundResource(R.drawable.white_button_selector);
            enButton.setBackgroundResource(R.drawable.white_button_selector);

            ukButton.setTextColor(getResources().getColor(R.color.colorPrimaryWhite));
            ruButton.setTextColor(getResources().getColor(R.color.buttonBackgroundColor));
            enButton.setTextColor(getResources().getColor(R.color.buttonBackgroundColor));
        }
    }

    /**
     * The locale is applied first, then a localized context is built from UtilHelper.getLocale().
     * The buttons are not restyled here, and with no listener set nothing else is told.
     */
    private void setLanguage(String language) {
        UtilHelper.applyLocale(new Locale(language));
        UtilHelper.createLocalizedContext(UtilHelper.getLocale());

        if (languageListener != null) {
            languageListener.onLanguageChanged();
        }
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns notification off.
     */
    public void setLanguageListener(LanguageChangeListener languageListener) {
        this.languageListener = languageListener;
    }

    /**
     * Each click hook passes its two-letter language code to setLanguage.
     */
    protected void onRussianClick() {
        setLanguage("ru");
    }

    protected void onEnglishClick() {
        setLanguage("en");
    }

    protected void onUkrainianClick() {
        setLanguage("uk");
    }

    /**
     * Called after the new locale is applied.
     */
    public interface LanguageChangeListener {
        void onLanguageChanged();
    }
}
