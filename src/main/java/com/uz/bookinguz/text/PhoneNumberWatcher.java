/*
 * Keeps a phone-number field prefixed with "+" and capped at twelve digits. beforeTextChanged
 * saves the text while it has at most twelve digits, and afterTextChanged puts that saved text
 * back when a change pushes the count past twelve, then adds the leading plus.
 */
package com.uz.bookinguz.text;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

public class PhoneNumberWatcher implements TextWatcher {

    /**
     * Last pre-change text with at most twelve digits, used as the rollback value.
     */
    private String previousText;
    private boolean editing;

    /**
     * Counts digits anywhere in the text, ignoring "+" and spaces, and reports true above twelve;
     * for example "+998 90 123 45 67" has twelve digits and gives false.
     */
    private boolean containsEnoughDigits(final String value) {
        int digitCount = 0;
        for (final char ch : value.toCharArray()) {
            if (Character.isDigit(ch)) {
                digitCount++;
            }
        }
        return digitCount > 12;
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        // Only texts within the limit are remembered, so a rollback restores a value that fits.
        if (!containsEnoughDigits(s.toString())) {
            previousText = s.toString();
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {

        if (!editing) {
            editing = true;

            // An empty field is left alone, so clearing it does not bring back a "+", and text
            // equal to the saved version needs no rework.
            if (TextUtils.isEmpty(s) || s.toString().equals(previousText)) {
                editing = false;
                return;
            }

            final String value = s.toString();

            if (TextUtils.isEmpty(value)) {
                editing = false;
                return;
            }

            // Too many digits: restore the text from before the change
            if (containsEnoughDigits(value)) {
                s.replace(0, s.length(), previousText);
            }

            // This checks the text after any rollback. For example, "998" becomes "+998".
            if (s.length() > 0 && s.charAt(0) != '+') {
                s.insert(0, "+");
            }

            editing = false;
        }
    }
}
