/*
 * Unit tests for the input formatters used on text fields: expiry date, digit pairs, card number
 * and phone number. The type helper imitates one edit by calling beforeTextChanged with the old
 * text and afterTextChanged with an Editable holding the new text. It then returns what the
 * watcher left in that Editable, and onTextChanged is never called.
 */
package com.uz.bookinguz.text;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextWatchersTest {

    private static String type(TextWatcher watcher, String before, String after) {
        Editable text = new SpannableStringBuilder(after);
        watcher.beforeTextChanged(before, 0, before.length(), after.length());
        watcher.afterTextChanged(text);
        return text.toString();
    }

    @Test
    public void expiryDateGetsOneSlashAfterTheMonth() {
        ExpiryDateWatcher watcher = new ExpiryDateWatcher();
        assertEquals("12", type(watcher, "1", "12"));
        assertEquals("12/25", type(watcher, "122", "1225"));
        // A stray slash is dropped, so "1/2/25" still ends as "12/25".
        assertEquals("12/25", type(watcher, "12/2", "1/2/25"));
    }

    @Test
    public void digitsAreGroupedInPairs() {
        assertEquals("12 34 56", type(new GroupedDigitsWatcher(), "", "123456"));
        // Existing spaces are dropped before regrouping, so "1 23" becomes "12 3".
        assertEquals("12 3", type(new GroupedDigitsWatcher(), "", "1 23"));
    }

    @Test
    public void cardNumberIsGroupedInFours() {
        CardNumberWatcher watcher = new CardNumberWatcher();
        assertEquals("1234 5", type(watcher, "1234", "12345"));
        assertEquals("1234 5678 9012 3456", type(watcher, "", "1234 56789012 3456"));
    }

    @Test
    public void phoneGetsPlusAndRefusesAThirteenthDigit() {
        PhoneNumberWatcher watcher = new PhoneNumberWatcher();
        assertEquals("+380", type(watcher, "", "380"));
        assertEquals("+380501234567", type(watcher, "+38050123456", "+380501234567"));
        // A thirteenth digit is refused and the previous text is kept, with or without the leading
        // plus.
        assertEquals("+380501234567", type(watcher, "+380501234567", "+3805012345678"));
        assertEquals("+380501234567", type(watcher, "+380501234567", "3805012345678"));
    }
}
