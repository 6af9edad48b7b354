/*
 * Holds precompiled regular expressions for checking user input: letter runs with digits, personal
 * names, email, grouped card numbers and Latin identifiers. The letter classes accept both Latin
 * and Cyrillic letters.
 */
package com.uz.bookinguz.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

public class ValidationPatterns {
    /**
     * With matches(), exactly two letters followed by any digits or spaces, e.g. "AB 123".
     */
    public static final Pattern TEXT_WITH_DIGITS_PATTERN = Pattern
            .compile("[a-zA-Z\u0410-\u042f\u0430-\u044f\u0401\u0451\u0404\u0454\u0406\u0456\u0407\u0457\u0490\u0491]{2}[0-9 ]*");
    public static final Pattern NAME_PATTERN = Pattern
            .compile("^[a-zA-Z\u0410-\u042f\u0430-\u044f\u0401\u0451\u0404\u0454\u0406\u0456\u0407\u0457\u0490\u0491][a-zA-Z\u0410-\u042f\u0430-\u044f\u0401\u0451\u0404\u0454\u0406\u0456\u0407\u0457\u0490\u0491 \\-'`.]+$");
    public static final Pattern EMAIL_PATTERN = Patterns.EMAIL_ADDRESS;
    /**
     * Four groups of four digits separated by single spaces.
     */
    public static final Pattern CARD_NUMBER_PATTERN = Pattern.compile("[0-9]{4}[ ][0-9]{4}[ ][0-9]{4}[ ][0-9]{4}");
    public static final Pattern ALPHANUMERIC_PATTERN = Pattern.compile("^([a-zA-Z0-9_\\-]+)$");
    /**
     * Lookaheads require at least one digit and one Latin letter.
     */
    public static final Pattern ALPHANUMERIC_DIGIT_PATTERN = Pattern.compile("^(?=.*[0-9])(?=.*[a-zA-Z])([a-zA-Z0-9_\\-]+)$");
}
