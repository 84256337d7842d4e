/*
 * Keeps one day's label, flag and position, and derives everything else from the position on
 * demand: three sine-based scores rounded to ints, an unrounded intuition score, and levels from 1
 * to 3 cut from the scores.
 */
package app.horoscope.util;

public class ZodiacScores {

    public double position;
    public boolean flagged;
    public String text;

    public ZodiacScores(String text, boolean flagged, double position) {
        this.text = text;
        this.flagged = flagged;
        this.position = position;
    }

    public void setFlagged(boolean isFlagged) {
         this.flagged=isFlagged;
     }

    public boolean isFlagged() {
        return flagged;
    }

    public String getText() {
        return this.text;
    }

    /* Algorithms */
    public int physicalScore() {

        // Both branches below apply the same mapping, 50·x + 50, split only by the sign of x.
        double sine = Math.sin(getPosition() * 0.2731819698773733);

        double physical = Math.asin(sine) * 0.6366197723675814;
        physical = physical < 0 ? (physical + 1) * 50 : physical * 50 + 50;
        // A value rounding to 0 becomes 1 and one rounding to 100 or more becomes 99, so 0 and
        // anything above 99 are never returned.
        physical = Math.round(physical) == 0 ? 1 : physical;
        physical = Math.round(physical) >= 100 ? 99 : physical;
        return (int) Math.round(physical);
    }

    public double intuitionScore() {
        // Repeats every 38 positions and is neither rounded nor capped: 50·sine + 50 spans 0 to
        // 100, with an exact 0 replaced by 1.
        double intuition = Math.sin(2 * Math.PI * getPosition() / 38);
        intuition = intuition < 0 ? (intuition + 1) * 50 : intuition * 50 + 50;
        return Math.abs(intuition) == 0 ? 1 : intuition;
    }

    public int emotionalScore() {
        double sine = Math.sin(getPosition() * 0.2243994752564138);

        double emotional = Math.asin(sine) * 0.6366197723675814;
        emotional = emotional < 0 ? (emotional + 1) * 50 : emotional * 50 + 50;
        emotional = Math.round(emotional) == 0 ? 1 : emotional;
        emotional = Math.round(emotional) >= 100 ? 99 : emotional;
        return (int) Math.round(emotional);
    }

    public double getPosition() {
        return this.position;
    }

    public int physicalLevel() {
        // Example: score 50 gives floor(2.5) = 2, score 1 gives 1, and score 99 gives floor(3.97)
        // = 3.
        return (int) Math.floor(physicalScore() / 100d * 3 + 1);
    }

    public int emotionalLevel() {
        return (int) Math.floor(emotionalScore()/ 100d * 3 + 1);
    }

    public int intellectualLevel() {
        return (int) Math.floor(intellectualScore()/ 100d * 3 + 1);
    }

    public int isEvenPosition() {
        // Uses the double remainder: 4.0 gives 1, while 3.0 and 4.5 give 0.
        return getPosition() % 2 == 0 ? 1 : 0;
    }

    public int intellectualScore() {
        double sine = Math.sin(getPosition() * 0.19039955476301776);

        double intellectual = Math.asin(sine) * 0.6366197723675814;
        intellectual = intellectual < 0 ? (intellectual + 1) * 50 : intellectual * 50 + 50;
        intellectual = Math.round(intellectual) == 0 ? 1 : intellectual;
        intellectual = Math.round(intellectual) >= 100 ? 99 : intellectual;
        return (int) Math.round(intellectual);
    }

}
