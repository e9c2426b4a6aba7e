/*
 * Returns pseudo-random ints from 0 up to a given maximum, using a lazily created, time-seeded
 * generator.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil {
  private static Random random;

  private RandomUtil() {}

  public static final int randomUpTo(int maxInclusive) {
    if (random == null) random = new Random(System.currentTimeMillis());
    int bound = maxInclusive + 1;
    if (bound == 0) return 0;
    int v = random.nextInt() & 0x00FFFFFF;
    return v % bound;
  }
}
