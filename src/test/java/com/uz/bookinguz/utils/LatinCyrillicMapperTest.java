/*
 * Robolectric test of LatinCyrillicMapper.normalizeScript. The script of the first letter decides
 * which look-alike letters are swapped, surrounding spaces are trimmed, and blank or null input
 * gives an empty string.
 */
package com.uz.bookinguz.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LatinCyrillicMapperTest {

    @Test
    public void firstLetterDecidesTheScript() {
        // Cyrillic first: Latin look-alikes become Cyrillic, others stay.
        assertEquals("\u041a\u0456\u0435v", LatinCyrillicMapper.normalizeScript("  \u041aiev "));
        // Latin first: Cyrillic look-alikes become Latin.
        assertEquals("Kiev", LatinCyrillicMapper.normalizeScript("K\u0456\u0435v"));
        assertEquals("", LatinCyrillicMapper.normalizeScript("   "));
        assertEquals("", LatinCyrillicMapper.normalizeScript(null));
    }
}
