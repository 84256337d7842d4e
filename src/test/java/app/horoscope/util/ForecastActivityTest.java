/*
 * Checks that ForecastActivity.getDays returns eleven consecutive days with today at index 6,
 * whose position is the number of days since the stored birth date. It also checks when today is
 * flagged.
 */
package app.horoscope.util;

import static org.junit.Assert.*;

import com.prileria.AppTest;
import java.util.List;
import org.junit.Test;

public class ForecastActivityTest extends AppTest {

    @Test
    public void elevenDaysAroundTodayWithTodayFlaggedOnOddCount() {
        storeUser("Ann", 15); // today's levels = tomorrow's; 3 matches over entries 0..7
        List<ZodiacScores> days = new ForecastActivity().getDays();
        assertEquals(11, days.size());
        assertEquals(AppUtils.formatDate(0), days.get(6).getText());
        assertEquals(15, days.get(6).position, 0);
        for (int i = 0; i < 11; i++) {
            // Positions rise by exactly one per entry, so with 15 days since birth the list runs
            // from 9 to 19.
            assertEquals(days.get(0).position + i, days.get(i).position, 0);
            assertEquals(i == 6, days.get(i).isFlagged());
        }
    }

    @Test
    public void todayNotFlaggedOnEvenCountOrWhenTomorrowDiffers() {
        storeUser("Ann", 10); // 2 matches
        assertFalse(new ForecastActivity().getDays().get(6).isFlagged());
        storeUser("Ann", 59); // tomorrow's levels differ
        assertFalse(new ForecastActivity().getDays().get(6).isFlagged());
    }

    @Test
    public void unparseableBirthDateStartsAtZero() {
        AppUtils.setBirthDate("not a date");
        List<ZodiacScores> days = new ForecastActivity().getDays();
        // An unparseable birth date puts position 0 at the first entry, not at today.
        assertEquals(0, days.get(0).position, 0);
        assertEquals(6, days.get(6).position, 0);
    }
}
