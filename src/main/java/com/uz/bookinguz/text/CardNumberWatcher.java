package com.uz.bookinguz.text;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * Reformats a card number as "1234 5678 9012 3456" by removing every space and then inserting a
 * space after each group of four digits, so sixteen digits give the 19 characters that
 * ValidationPatterns.CARD_NUMBER_PATTERN expects.
 */
public class CardNumberWatcher implements TextWatcher {

    private String previousText = "";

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

            // Editing the Editable below fires afterTextChanged again, and this flag stops that
            // nested call.
            editing = true;

            int selection = Selection.getSelectionStart(s);

            // A cursor at the end is marked -1, so it is not restored afterwards.
            if (selection == s.length()) {
                selection = -1;
            }

            final String[] split = s.toString().split(" ");

            s.clear();

            final StringBuilder builder = new StringBuilder();

            for (final String sp : split) {
                builder.append(sp);
            }
            s.insert(0, builder.toString());

            // If the text with spaces removed is shorter than before, this was a deletion, and the
            // cursor is not moved past a new space.
            final boolean deleteAction = previousText.length() > s.length();

            previousText = s.toString();

            // A space goes before the 5th, 9th and 13th digit, that is at index 4, 9 and 14 once
            // the spaces already inserted are counted.
            for (int i = 4; i < s.length(); i += 5) {
                if (s.charAt(i) != ' ') {
                    s.insert(i, " ");

                    if (selection == i + 1 && !deleteAction) {
                        selection += 1;
                    }
                }
            }

            if (selection != -1) {
                Selection.setSelection(s, Math.min(selection, s.length()));
            }

            editing = false;
        }
    }
}
