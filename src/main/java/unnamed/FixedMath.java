/*
 * Provides 12-bit fixed-point arithmetic, where 4096 stands for 1.0, plus polynomial sine and
 * cosine. Both trig functions reduce the angle to one turn with reduceAngle, fold it into the
 * first quadrant while tracking the sign, and evaluate the polynomial with mulFixed.
 */
package unnamed;

public abstract class FixedMath {
    private static final int FIXED_SHIFT = 12;
    // Angles in radians, 12-bit fixed point
    private static final int HALF_PI = 6433;
    private static final int PI = 12867;
    private static final int THREE_HALF_PI = 19300;
    private static final int TWO_PI = 25734;

    /**
     * Widens to long before multiplying so the 24-bit fraction cannot overflow: 8192 (2.0) times
     * 6144 (1.5) gives 12288 (3.0).
     */
    public static int mulFixed(int a, int b) {
        return (int) (((long) a * (long) b) >> FIXED_SHIFT);
    }

    /**
     * The net effect is (a << 12) / b, done in long; a zero b throws ArithmeticException.
     */
    public static int divFixed(int a, int b) {
        return (int) (((long) a << FIXED_SHIFT << FIXED_SHIFT) / b >> FIXED_SHIFT);
    }

    private static int reduceAngle(int angle, int period) {
        // The two shifts floor the turn count, so 30000 becomes 4266 and -1000 becomes 24734.
        return angle - mulFixed((divFixed(angle, TWO_PI) >> FIXED_SHIFT) << FIXED_SHIFT, TWO_PI);
    }

    public static int sin(int angle) {
        int modAngle = reduceAngle(angle, TWO_PI);
        int sign = 1;
        if ((modAngle > HALF_PI) && (modAngle <= PI)) {
            modAngle = PI - modAngle;
        } else if (modAngle > PI && modAngle <= THREE_HALF_PI) {
            modAngle -= PI;
            sign = -1;
        } else if (modAngle > THREE_HALF_PI) {
            modAngle = TWO_PI - modAngle;
            sign = -1;
        }
        int sq = mulFixed(modAngle, modAngle);
        int b = mulFixed(31, sq);
        b -= 680;
        b = mulFixed(b, sq);
        b += 4096;
        return sign * mulFixed(b, modAngle);
    }

    public static int cos(int angle) {
        int modAngle = reduceAngle(angle, TWO_PI);
        int sign = 1;
        if (modAngle > HALF_PI && modAngle <= PI) {
            modAngle = PI - modAngle;
            sign = -1;
        } else if (modAngle > HALF_PI && modAngle <= THREE_HALF_PI) {
            modAngle -= PI;
            sign = -1;
        } else if (modAngle > THREE_HALF_PI) {
            modAngle = TWO_PI - modAngle;
        }
        int sq = mulFixed(modAngle, modAngle);
        int b = mulFixed(145, sq);
        b -= 2034;
        b = mulFixed(b, sq);
        b += 4096;
        return sign * b;
    }
}
