/*
 * Checks the cycle scores of ZodiacScores, their levels, and isEvenPosition at chosen positions.
 */
package app.horoscope.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ZodiacScoresTest {

    private static ZodiacScores at(double position) {
        return new ZodiacScores("", false, position);
    }

    @Test
    public void scoresClampedTo1To99AtCyclePeaksWithLevels3And1() {
        // 5.75, 7 and 8.25 are a quarter of 23, 28 and 33, where a sine of that period peaks; the
        // three-quarter points are its troughs.
        ZodiacScores[] p = {at(5.75), at(17.25)}, e = {at(7), at(21)}, w = {at(8.25), at(24.75)};
        int[] score = {99, 1}, level = {3, 1};
        for (int i = 0; i < 2; i++) {
            assertEquals(score[i], p[i].physicalScore());
            assertEquals(level[i], p[i].physicalLevel());
            assertEquals(score[i], e[i].emotionalScore());
            assertEquals(level[i], e[i].emotionalLevel());
            assertEquals(score[i], w[i].intellectualScore());
            assertEquals(level[i], w[i].intellectualLevel());
        }
    }

    @Test
    public void intuitionUnclampedAndEvenPositionOnlyForWholeEvenPositions() {
        // Unlike the three scores above, intuition is not clamped: at 9.5 it reaches 100.
        assertEquals(100, at(9.5).intuitionScore(), 1e-9);
        assertEquals(1, at(4).isEvenPosition());
        assertEquals(0, at(5).isEvenPosition());
        assertEquals(0, at(4.5).isEvenPosition());
    }
}
