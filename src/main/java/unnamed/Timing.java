package unnamed;

/**
 * Millisecond timers by number: each counts from its
 * last reset, stands still while it is stopped, and
 * leaves out the time the game spends hidden
 * (GameScreen.update moves both arrays on).
 **/
public final class Timing {

    // the moment each timer counts from
    public static final long[] elapsed = new long[ 7 ];
    // the moment each timer was stopped, 0 while it runs
    public static final long[] startTimes = new long[ 7 ];

    private Timing() {}

    public static void reset( final int timer ) {
        elapsed[ timer ] = startTimes[ timer ] != 0L ? startTimes[ timer ] : System.currentTimeMillis( );
    }

    public static long getTime( final int timer ) {
        return ( startTimes[ timer ] != 0L ? startTimes[ timer ] : System.currentTimeMillis( ) ) - elapsed[ timer ];
    }

    public static void stopTimer( final int timer ) {
        if ( startTimes[ timer ] == 0L )
            startTimes[ timer ] = System.currentTimeMillis( );
    }

    public static void startTimer( final int timer ) {
        if ( startTimes[ timer ] != 0L ) {
            elapsed[ timer ] += System.currentTimeMillis( ) - startTimes[ timer ];
            startTimes[ timer ] = 0L;
        }
    }
}
