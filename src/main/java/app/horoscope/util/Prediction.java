/*
 * Turns a ZodiacScores reading into two short predictions, each a bold factor name for love,
 * health or work followed by a string resource. The constructor stores the score and context and
 * runs buildTexts at once, which picks a prediction number from the score, calls rankFactors to
 * choose the two heaviest factors and their intensity, then looks up the matching resource keys.
 * Results stay in public fields read through the getters.
 */
package app.horoscope.util;

import android.content.Context;

import com.prileria.R;

public class Prediction {
    public static final String PREFIX = "p_";
    public ZodiacScores zodiac;
    public double scoreValue = 0d;
    public String firstText;
    public String secondText;
    public String firstPrediction = "";
    public String secondPrediction = "";
    public int primaryIndex = 0;
    public int secondaryIndex = 0;
    public int primaryValue = 0;
    public int secondaryValue = 0;
    public Context c;

    public Prediction(ZodiacScores zodiac, Context context) {
        this.zodiac = zodiac;
        scoreValue = this.zodiac.getPosition();
        this.c = context;
        buildTexts();
    }

    private void buildTexts() {
        // Find the index of the prediction
        int numOfPredictions = Integer.parseInt(c.getResources().getString(R.string.prediction_size));
        // Keeps at most the last three digits of the score's integer part before taking the
        // remainder by prediction_size. Example: 12345.7 becomes "12345", then "345"; with 100
        // predictions the index is 45.
        String value = String.valueOf((int)scoreValue);
        if (value != null && value.length() >= 3) {
            value = value.substring(value.length() - 3);
        }
        int index = Integer.parseInt(value);
        index = index % numOfPredictions;

        rankFactors();

        String intensity[] = {"1_", "2_", "3_"};

        String factor[] = {"l_", "h_", "w_"};

        // Keys are prefix, factor letter, intensity and index: primaryIndex 1 with primaryValue 2
        // and index 45 gives "p_h_3_45".
        String key1 = new StringBuilder(PREFIX).append(factor[primaryIndex]).append(intensity[primaryValue]).append(index).toString();
        String key2 = new StringBuilder(PREFIX).append(factor[secondaryIndex]).append(intensity[secondaryValue]).append(index).toString();

        // Get the prediction from the resources
        int resId = c.getResources().getIdentifier(key1, "string", c.getPackageName());
        // A key with no string resource makes getIdentifier return 0 and getString then throws
        // Resources.NotFoundException, so every factor, intensity and index combination below
        // prediction_size must exist.
        firstPrediction = c.getString(resId);

        resId = c.getResources().getIdentifier(key2, "string", c.getPackageName());
        secondPrediction = c.getString(resId);

        // Get the factor name from the resources
        int factorId[] = {c.getResources().getIdentifier("prediction_love_factor", "string", c.getPackageName()),
                c.getResources().getIdentifier("prediction_health_factor", "string", c.getPackageName()),
                c.getResources().getIdentifier("prediction_work_factor", "string", c.getPackageName())};
        String factorName1 = c.getString(factorId[primaryIndex]);
        String factorName2 = c.getString(factorId[secondaryIndex]);

        // The factor names are wrapped in HTML bold tags with a trailing space, so firstText and
        // secondText hold markup, not plain text.
        factorName1 = new StringBuilder("<b>").append(factorName1).append("</b> ").toString();
        factorName2 = new StringBuilder("<b>").append(factorName2).append("</b> ").toString();

        firstText = new StringBuilder(factorName1).append(firstPrediction).toString();
        secondText = new StringBuilder(factorName2).append(secondPrediction).toString();
    }

    private void rankFactors() {
        // Get the value of each factor
        int vl, vh, vw;
        vl = zodiac.emotionalLevel();
        vh = zodiac.physicalLevel();
        vw = zodiac.intellectualLevel();

        // Get overall value
        int overall = zodiac.isEvenPosition();

        // Balance the overall and the factor values
        int vl_eq = (vl + overall) / 2 + 1;
        // Each balanced value is the halved sum plus one: a level of 3 with an overall of 1 gives
        // (3 + 1) / 2 + 1 = 3, and 2 with 1 gives 2.
        int vh_eq = (vh + overall) / 2 + 1;
        int vw_eq = (overall + vw) / 2 + 1;

        // Get the weight of each factor
        int gl, gh, gw;
        gl = zodiac.emotionalScore();
        gh = zodiac.physicalScore();
        gw = zodiac.intellectualScore();



        // factors keeps the original factor positions (1 love, 2 health, 3 work) while the
        // weights are reordered.
        int weights[] = {gl, gh, gw};
        String factors[] = {"1", "2", "3"};

        // For flagged readings, levels differing from their balanced values are all replaced; when
        // all match, all three are shifted by an amount chosen from the love level and halved
        // again, so love 2 becomes 3, love 1 becomes 2 and love 3 becomes 2.
        if (zodiac.isFlagged()) {
            if (vl != vl_eq || vh != vh_eq || vw != vw_eq) {
                vl = vl_eq;
                vh = vh_eq;
                vw = vw_eq;
            } else {
                // The values are already balanced: shift them by the love value
                switch (vl) {
                    case 3: {
                        vl += 0;
                        vl = vl / 2 + 1;
                        vh += 0;
                        vh = vh / 2 + 1;
                        vw += 0;
                        vw = vw / 2 + 1;
                        break;
                    }
                    case 2: {
                        vl += 2;
                        vl = vl / 2 + 1;
                        vh += 2;
                        vh = vh / 2 + 1;
                        vw += 2;
                        vw = vw / 2 + 1;
                        break;
                    }
                    case 1: {
                        vl += 1;
                        vl = vl / 2 + 1;
                        vh += 1;
                        vh = vh / 2 + 1;
                        vw += 1;
                        vw = vw / 2 + 1;
                        break;
                    }

                }
            }
        }

        // Levels keep the love, health, work order and are looked up by factor number after
        // ranking; each must lie between 1 and 3, since one is subtracted to index the intensity
        // prefixes.
        int values[] = {vl, vh, vw};

        // Sort the factors by weight, highest first
        for (int i = 0; i < weights.length - 1; i++) {
            // Adjacent swaps sort weights highest first, carrying the factor labels along; setting
            // i to -1 restarts the scan after each swap. Ties never swap, so equal weights keep
            // their original order. Example: weights 2, 5, 3 end as 5, 3, 2 with factors health,
            // work, love.
            if (weights[i] < weights[i + 1]) {
                if (weights[i] <= weights[i + 1]) {
                    int temp = weights[i];
                    weights[i] = weights[i + 1];
                    weights[i + 1] = temp;
                    String tempx = factors[i];
                    factors[i] = factors[i + 1];
                    factors[i + 1] = tempx;

                    i = -1;
                }
            }        }

        primaryIndex = Integer.parseInt(factors[0]) - 1;
        primaryValue = values[Integer.parseInt(factors[0]) - 1] - 1;
        secondaryIndex = Integer.parseInt(factors[1]) - 1;
        secondaryValue = values[Integer.parseInt(factors[1]) - 1] - 1;
    }

    public String getFirstText() {
        return firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public int getPrimaryValue() {
        return primaryValue;
    }

    public int getSecondaryValue() {
        return secondaryValue;
    }
}
