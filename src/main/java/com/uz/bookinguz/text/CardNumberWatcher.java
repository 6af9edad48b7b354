package com.uz.bookinguz.text;

/**
 * Reformats a card number as "1234 5678 9012 3456": spaces before the 5th, 9th and 13th digit, so
 * sixteen digits give the 19 characters that ValidationPatterns.CARD_NUMBER_PATTERN expects.
 */
public class CardNumberWatcher extends FormattingTextWatcher {

    public CardNumberWatcher() {
        super(' ', 4, 8, 12);
    }
}
