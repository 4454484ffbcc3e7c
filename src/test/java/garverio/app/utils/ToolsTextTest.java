/*
 * Tests Tools helpers that need no stored state: relative German time labels, string cutting,
 * bitmap sample sizes and e-mail checks. For that reason it runs under the plain
 * RobolectricTestRunner.
 */
package garverio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTextTest {

    /**
     * Builds a date the given number of seconds before now. The second argument is the text
     * timeSince returns for dates too old to name. Most cases below sit several seconds away from
     * a unit boundary, so a slow run cannot push them across it.
     */
    private static String ago(long seconds) {
        return Tools.timeSince(new Date(new Date().getTime() - seconds * 1000), "1. Mai 2024");
    }

    @Test
    public void timeSinceNamesTheLargestUnitAndKeepsOldDates() {
        assertEquals("0 Sekunden", ago(0));
        assertEquals("1 Sekunde", ago(1));
        assertEquals("45 Sekunden", ago(45));
        // At 65 seconds the label switches to minutes and gains the vor prefix. Labels under a
        // minute have no prefix.
        assertEquals("vor 1 Minute", ago(65));
        assertEquals("vor 5 Minuten", ago(5 * 60 + 10));
        assertEquals("vor 59 Minuten", ago(3599 - 5));
        assertEquals("vor 1 Stunde", ago(3600 + 10));
        assertEquals("vor 23 Stunden", ago(24 * 3600 - 10));
        assertEquals("vor 1 Tag", ago(24 * 3600 + 10));
        assertEquals("vor 29 Tagen", ago(30L * 24 * 3600 - 10));
        // Just past 30 days the fallback string comes back unchanged, and it stays that way at 400
        // days.
        assertEquals("1. Mai 2024", ago(30L * 24 * 3600 + 10));
        assertEquals("1. Mai 2024", ago(400L * 24 * 3600));
    }

    @Test
    public void partOfStringCutsOnlyLongerText() {
        assertEquals("abc", Tools.getPartOfString("abcdef", 3));
        assertEquals("abc", Tools.getPartOfString("abc", 3));
        assertEquals("ab", Tools.getPartOfString("ab", 5));
        assertEquals("", Tools.getPartOfString("abc", 0));
        // A null input passes through as null instead of throwing.
        assertNull(Tools.getPartOfString(null, 3));
    }

    @Test
    public void inSampleSizeTakesTheSmallerRoundedRatio() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 4000;
        o.outHeight = 3000;
        // For 4000x3000 scaled to 1000x1000, the width ratio is 4 and the height ratio is 3. The
        // smaller value, 3, is returned as is, not rounded to a power of two.
        assertEquals(3, Tools.calculateInSampleSize(o, 1000, 1000));
        // Scaling to 1000x750 gives ratios of 4 and 4, so the result is 4.
        assertEquals(4, Tools.calculateInSampleSize(o, 1000, 750));
        assertEquals(1, Tools.calculateInSampleSize(o, 4000, 3000));
        // Targets at or above the source size give 1, never less.
        assertEquals(1, Tools.calculateInSampleSize(o, 5000, 5000));
        o.outWidth = 3000;
        o.outHeight = 1000;
        // For 3000x1000 scaled to 1000x500, the ratios are 3 and 2, and the smaller one, 2, wins.
        assertEquals(2, Tools.calculateInSampleSize(o, 1000, 500));
    }

    @Test
    public void emailNeedsNameDomainAndTopLevelDomain() {
        assertTrue(Tools.isEmailValid("anna.berger@example.org"));
        assertTrue(Tools.isEmailValid("Martin_Huber+news@mail.example.IT"));
        // A top-level domain of one letter fails, as does a missing one. Uppercase letters and a
        // plus in the name pass.
        assertFalse(Tools.isEmailValid("anna.berger@example"));
        assertFalse(Tools.isEmailValid("anna.berger@example.o"));
        assertFalse(Tools.isEmailValid("@example.org"));
        assertFalse(Tools.isEmailValid("anna berger@example.org"));
        assertFalse(Tools.isEmailValid("anna.berger.example.org"));
        assertFalse(Tools.isEmailValid(""));
    }
}
