/*
 * Normalizes strings that mix Latin and Cyrillic look-alike letters to one script, chosen by the
 * first character after trimming. A fixed table maps each listed Latin letter to its Cyrillic
 * look-alike; conversion toward Cyrillic is a table lookup, and conversion toward Latin scans the
 * same table backwards. Letters without an entry, digits and punctuation pass through unchanged.
 */
package com.uz.bookinguz.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class LatinCyrillicMapper {
    /**
     * Filled once in the static block; only 19 letters have entries, and several lowercase ones
     * such as 't' or 'p' have none.
     */
    private static final HashMap<Character, Character> latinToCyrillicMap =
            new HashMap<Character, Character>();

    static {
        latinToCyrillicMap.put('e', '\u0435');
        latinToCyrillicMap.put('E', '\u0415');
        latinToCyrillicMap.put('i', '\u0456');
        latinToCyrillicMap.put('I', '\u0406');
        latinToCyrillicMap.put('o', '\u043e');
        latinToCyrillicMap.put('O', '\u041e');
        latinToCyrillicMap.put('a', '\u0430');
        latinToCyrillicMap.put('A', '\u0410');
        latinToCyrillicMap.put('k', '\u043a');
        latinToCyrillicMap.put('K', '\u041a');
        latinToCyrillicMap.put('x', '\u0445');
        latinToCyrillicMap.put('X', '\u0425');
        latinToCyrillicMap.put('c', '\u0441');
        latinToCyrillicMap.put('C', '\u0421');
        latinToCyrillicMap.put('T', '\u0422');
        latinToCyrillicMap.put('M', '\u041c');
        latinToCyrillicMap.put('B', '\u0412');
        latinToCyrillicMap.put('P', '\u0420');
        latinToCyrillicMap.put('H', '\u041d');
    }

    public static char toCyrillicChar(char latinCharacter)
    {
        Character cyrillicChar = latinToCyrillicMap.get(latinCharacter);
        if (cyrillicChar == null) {
            // Characters without an entry come back unchanged.
            return latinCharacter;
        }

        return cyrillicChar;
    }


    /**
     * Converts look-alike letters to the script of the first character.
     * If the trimmed string starts with a cyrillic letter, mapped latin letters become cyrillic;
     * otherwise mapped cyrillic letters become latin.
     * @param stringToNormalize string to normalize
     * @return the trimmed string with the converted letters, or an empty string
     */
    public static String normalizeScript(String stringToNormalize) {
        if (TextUtils.isEmpty(stringToNormalize)) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        stringToNormalize = stringToNormalize.trim();
        if (TextUtils.isEmpty(stringToNormalize)) {
            return "";
        }

        // The script of the first trimmed character decides the direction for the whole string.
        boolean isCyrillicString = isCyrillic(stringToNormalize.charAt(0));
        for (char currentChar : stringToNormalize.toCharArray()) {
            if (isCyrillicString) {
                // In a Cyrillic-led string, Latin "a" and "e" turn into their Cyrillic look-alikes
                // while "d" and "s", having no entry, stay Latin.
                if (!isCyrillic(currentChar)) {
                    currentChar = toCyrillicChar(currentChar);
                }
            } else {
                if (isCyrillic(currentChar)) {
                    currentChar = toLatinChar(currentChar);
                }
            }
            result.append(currentChar);
        }

        return result.toString();
    }

    private static boolean isCyrillic(char character) {
        Character.UnicodeBlock characterLocale = Character.UnicodeBlock.of(character);
        // Both Cyrillic blocks count, so letters from the supplementary block also decide the
        // direction.
        return characterLocale.equals(Character.UnicodeBlock.CYRILLIC)
                || characterLocale.equals(Character.UnicodeBlock.CYRILLIC_SUPPLEMENTARY);
    }

    private static char toLatinChar(char cyrillicCharacter) {
        // Linear scan of the table's values; a Cyrillic letter with no Latin counterpart is
        // returned as is.
        for (Map.Entry<Character, Character> entry : latinToCyrillicMap.entrySet()) {
            if (cyrillicCharacter == entry.getValue()) {
                return entry.getKey();
            }
        }
        return cyrillicCharacter;
    }
}
