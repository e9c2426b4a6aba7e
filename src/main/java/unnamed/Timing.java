package unnamed;

/**
 * Millisecond timers by number: each counts from its
 * last reset, stands still while it is stopped, and
 * leaves out the time the game spends hidden
 * (GameScreen.update moves both arrays on).
 **/
public final class Timing {

    // the moment each timer counts from
    public static final long[] startedAt = new long[ 7 ];
    // the moment each timer was stopped, 0 while it runs
    public static final long[] stoppedAt = new long[ 7 ];

    private Timing() {}

    public static void reset( final int timer ) {
        // A stopped timer resets to its stop moment, so it reads 0 until started again.
        startedAt[ timer ] = stoppedAt[ timer ] != 0L ? stoppedAt[ timer ] : System.currentTimeMillis( );
    }

    public static long getTime( final int timer ) {
        // While stopped, the reading stays frozen.
        return ( stoppedAt[ timer ] != 0L ? stoppedAt[ timer ] : System.currentTimeMillis( ) ) - startedAt[ timer ];
    }

    public static void stopTimer( final int timer ) {
        // Stopping twice keeps the first moment.
        if ( stoppedAt[ timer ] == 0L )
            stoppedAt[ timer ] = System.currentTimeMillis( );
    }

    public static void startTimer( final int timer ) {
        if ( stoppedAt[ timer ] != 0L ) {
            // Moves the origin on by the time spent stopped. For example, after a 3000 ms stop the
            // timer reads as it did at the stop.
            startedAt[ timer ] += System.currentTimeMillis( ) - stoppedAt[ timer ];
            stoppedAt[ timer ] = 0L;
        }
    }
}
