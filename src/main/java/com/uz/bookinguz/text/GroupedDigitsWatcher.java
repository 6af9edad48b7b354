/*
 * Formats a field in groups split by spaces after the second and fourth characters, so "123456"
 * shows as "12 34 56". After each change afterTextChanged strips every space, compares the
 * stripped length with the previous stripped text to tell deletions from insertions, puts the
 * separators back and restores the cursor.
 */
package com.uz.bookinguz.text;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

public class GroupedDigitsWatcher implements TextWatcher {

    /**
     * Space-free text from the previous pass; when it is longer than the current stripped text,
     * the change is treated as a deletion.
     */
    private String previousText = "";

    /**
     * Guards against re-entry, since the clear and insert calls below trigger this watcher again.
     */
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

            editing = true;

            // A cursor at the end is marked -1 and is not restored afterwards; any other position
            // is put back once the text has been rebuilt.
            int selection = Selection.getSelectionStart(s);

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

            boolean deleteAction = false;
            if (previousText.length() > s.length()) {
                deleteAction = true;
            }

            previousText = s.toString();

            // Insert separators after the 2nd and 4th characters, moving the cursor past them when typing
            if (s.length() > 2 && (s.toString().charAt(2) != ' ')) {
                s.insert(2, " ");

                // When inserting, a cursor at index 3 is moved one further to step past the space
                // just added before it; on deletion the position is left unchanged.
                if (selection == 3 && !deleteAction) {
                    selection += 1;
                }
            }

            if (s.length() > 5 && (s.toString().charAt(5) != ' ')) {
                s.insert(5, " ");

                // Same adjustment for the second separator, now at index 5, which shifts a cursor
                // at 6 while typing.
                if (selection == 6 && !deleteAction) {
                    selection += 1;
                }
            }

            if (selection != -1) {
                Selection.setSelection(s, selection);
            }

            editing = false;
        }
    }
}
