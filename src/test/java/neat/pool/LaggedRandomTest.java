/*
 * Checks LaggedRandom as a seeded generator: two pooled instances given the same seed yield
 * identical nextInt series, and values stay in [0, bound) for both a small and a large bound; each
 * instance is deleted when done.
 */
package neat.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class LaggedRandomTest {

    @Test
    public void sameSeedGivesTheSameSeries() {
        LaggedRandom first = LaggedRandom.obtain();
        LaggedRandom second = LaggedRandom.obtain();
        // Both get the same seed, so each of the 1000 draws must match.
        first.setSeed(1234);
        second.setSeed(1234);
        for (int i = 0; i < 1000; i++) {
            int value = first.nextInt(100);
            assertEquals(value, second.nextInt(100));
            assertTrue(value >= 0 && value < 100);
        }
        first.delete();
        second.delete();
    }

    @Test
    public void wideRangesStayInRange() {
        LaggedRandom random = LaggedRandom.obtain();
        random.setSeed(99);
        for (int i = 0; i < 1000; i++) {
            int value = random.nextInt(100000);
            assertTrue(value >= 0 && value < 100000, "" + value);
        }
        random.delete();
    }
}
