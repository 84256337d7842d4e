/*
 * Fills days, during construction, with eleven ZodiacScores dated from six days before now to four
 * days after, each labelled in long date style for the first system locale. Positions climb by one
 * per day from the value AppUtils.getDaysSinceBirthDate returns, which makes index 6 today and
 * index 7 tomorrow. The last step may set the flag on today's entry.
 */
package app.horoscope.util;

import android.app.Activity;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ForecastActivity extends Activity {

    public ArrayList<ZodiacScores> days = new ArrayList<>();
    /**
     * Default constructor.
     */
    public ForecastActivity() {
        computeDays();
    }

    public ArrayList<ZodiacScores> getDays() {
        return days;
    }

    private void computeDays() {
        double position;
        double DAYS_SINCE_BIRTH_DATE;

        try {
            DAYS_SINCE_BIRTH_DATE = AppUtils.getDaysSinceBirthDate();
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure falls back to position 0 instead of leaving the list empty.
            DAYS_SINCE_BIRTH_DATE = 0;
        }
        position = DAYS_SINCE_BIRTH_DATE;
        Long DAYS_MILLISECONDS_GAP = 3600L * 1000L * 24L * 6; /*from 6 days before*/

        final Long DAY_TIME_IN_MILLISECONDS = System.currentTimeMillis() - DAYS_MILLISECONDS_GAP;
        final Long ONE_DAY_IN_MILLISECONDS = 3600L * 1000L * 24L;
        final long INITIAL_POS_1_DAY = 1L;

        LocaleListCompat sysLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        String currentDate;
        DateFormat DEFAULT_DATE_FORMAT = DateFormat.getDateInstance(DateFormat.LONG, sysLocale.get(0));

        // i runs from 0 to 10 inclusive; with the six-day offset, i = 6 lands on the current time.
        for (int i = 0; i <= 10; i++) {
            currentDate = DEFAULT_DATE_FORMAT.format(new Date(DAY_TIME_IN_MILLISECONDS + (INITIAL_POS_1_DAY * i * ONE_DAY_IN_MILLISECONDS)));
            days.add(new ZodiacScores(currentDate, false, position));
            position += 1;
        }

        int emotionalLevel = days.get(6).emotionalLevel();
        int physicalLevel = days.get(6).physicalLevel();
        int intellectualLevel = days.get(6).intellectualLevel();

        int emotionalLevelNext = days.get(7).emotionalLevel();
        int physicalLevelNext = days.get(7).physicalLevel();
        int intellectualLevelNext = days.get(7).intellectualLevel();

        int [] levels_Today = {emotionalLevel, physicalLevel, intellectualLevel};
        int [] levels_Tomorrow = {emotionalLevelNext, physicalLevelNext, intellectualLevelNext};

        boolean flagged;

        // This happens only when today and tomorrow share all three levels; otherwise today keeps
        // the false flag it was built with.
        if(Arrays.equals(levels_Today, levels_Tomorrow)) {

            int sum = 0;
            // Counts indices 0 to 7 whose levels equal today's, so today and tomorrow alone give
            // at least 2. Example: one more match makes 3, which is odd and flags today; no other
            // match leaves 2 and no flag.
            for (int i = 7; i >= 0; i--) { /*7 - position of tomorrow*/

                int[] next = {days.get(i).emotionalLevel(), days.get(i).physicalLevel(), days.get(i).intellectualLevel()};

                if (Arrays.equals(levels_Today, next)) {
                    sum++;
                }

            }

            flagged = (sum & 1) != 0; /*Check if sum is an odd number*/
            days.get(6).setFlagged(flagged);
        }

    }
}
