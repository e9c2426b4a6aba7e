/*
 * Reads one number from a DataInputStream in the width and signedness chosen by format, so callers
 * can read data stored in varying encodings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Represents utility for reading primitive
 * data from {@link DataInputStream}
 * in a selected format.
 **/
public final class DataReader {

    private DataReader() {}

    public static final int readValue(

        final DataInputStream in,
        final int format )

        throws IOException {

        // 0 and 1 are unsigned byte and short; 2 to 4 are signed byte, short and int.
        switch ( format ) {
            case 0:
                return in.readUnsignedByte( );
            case 1:
                return in.readUnsignedShort( );
            case 2:
                return in.readByte( );
            case 3:
                return in.readShort( );
            case 4:
                return in.readInt( );
            // Formats outside 0–4 consume nothing and return 0.
            default:
                return 0;
        }
    }
}
