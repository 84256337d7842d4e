/*
 * Checks which two factor texts Prediction picks from a ZodiacScores, flagged or not. Each text is
 * the bold factor name followed by the prediction string chosen by that factor's level and a
 * remainder mod 3.
 */
package app.horoscope.util;

import static org.junit.Assert.*;

import com.prileria.AppTest;
import com.prileria.R;
import org.junit.Test;

public class PredictionTest extends AppTest {

    private String text(int factor, int prediction) {
        // Builds the expected HTML from the resources, so the strings' wording can change without
        // breaking these checks.
        return "<b>" + context.getString(factor) + "</b> " + context.getString(prediction);
    }

    @Test
    public void unflaggedTakesTwoWeightiestByLevelAndLastThreeDigits() {
        // 1059: love 14 (level 1), health 59 (2), work 68 (3); "059" % 3 = 2
        Prediction p = new Prediction(new ZodiacScores("d", false, 1059), context);
        assertEquals(text(R.string.prediction_work_factor, R.string.p_w_3_2), p.getFirstText());
        assertEquals(text(R.string.prediction_health_factor, R.string.p_h_2_2), p.getSecondText());
    }

    @Test
    public void flaggedBalancesLevelsWithEvenPosition() {
        // 62: love 93 (3), health 11 (1), work 26 (1), even; balanced: 3, 2, 2; 62 % 3 = 2
        Prediction p = new Prediction(new ZodiacScores("d", true, 62), context);
        assertEquals(text(R.string.prediction_love_factor, R.string.p_l_3_2), p.getFirstText());
        assertEquals(text(R.string.prediction_work_factor, R.string.p_w_2_2), p.getSecondText());
    }
}
