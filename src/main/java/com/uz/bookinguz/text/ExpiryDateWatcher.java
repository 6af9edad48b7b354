/*
 * Keeps an expiry-date field in a slash-separated form by rebuilding the whole text after every
 * change; only afterTextChanged does any work.
 */
package com.uz.bookinguz.text;

import android.text.Editable;
import android.text.TextWatcher;

public class ExpiryDateWatcher implements TextWatcher {

    /**
     * Set while the text is being rewritten, because the clear and insert calls below fire this
     * watcher again and would otherwise recurse.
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

            // Every slash is removed first so a slash typed or deleted anywhere is rebuilt in one
            // place; for example "12/3" becomes "123".
            final String[] split = s.toString().split("/");

            s.clear();

            final StringBuilder builder = new StringBuilder();

            for (final String sp : split) {
                builder.append(sp);
            }
            s.insert(0, builder.toString());

            // A slash is put back only after the second character, so "123" becomes "12/3" while
            // "12" stays without one.
            if (s.toString().length() > 2 && (s.toString().charAt(2) != '/')) {
                s.insert(2, "/");
            }

            editing = false;
        }
    }
}
