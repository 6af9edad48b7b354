package com.uz.bookinguz.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups a ticket UID as "XXXXXXXX-XXXXXXXX-XXXX" while it is typed: every dash is removed, then
 * dashes are put before the 9th and 17th character, the grouping UtilHelper.createBookingRecord
 * sends (it drops the dashes again before it checks the length).
 */
public class FormattingTextWatcher implements TextWatcher {

    private boolean editing;

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {

        if (!editing) {

            // Replacing the text below fires afterTextChanged again, and this flag stops that
            // nested call.
            editing = true;

            final String plain = s.toString().replace("-", "");
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < plain.length(); i++) {
                if (i == 8 || i == 16) {
                    builder.append('-');
                }
                builder.append(plain.charAt(i));
            }

            if (!builder.toString().equals(s.toString())) {
                s.replace(0, s.length(), builder.toString());
            }

            editing = false;
        }
    }
}
