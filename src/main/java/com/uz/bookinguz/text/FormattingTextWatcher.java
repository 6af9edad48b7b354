package com.uz.bookinguz.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups a ticket UID as "XXXXXXXX-XXXXXXXX-XXXX" while it is typed: every dash is removed, then
 * dashes are put before the 9th and 17th character, the grouping UtilHelper.createBookingRecord
 * sends (it drops the dashes again before it checks the length).
 */
public class FormattingTextWatcher implements TextWatcher {

    private final char separator;
    private final int[] groupStarts;

    private boolean editing;

    public FormattingTextWatcher() {
        this('-', 8, 16);
    }

    /**
     * Puts the separator before each of the given 0-based positions of the text without separators.
     */
    protected FormattingTextWatcher(char separator, int... groupStarts) {
        this.separator = separator;
        this.groupStarts = groupStarts;
    }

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

            final String plain = s.toString().replace(String.valueOf(separator), "");
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < plain.length(); i++) {
                for (int groupStart : groupStarts) {
                    if (i == groupStart) {
                        builder.append(separator);
                    }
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
