/*
 * Saves subclass state into RMS record stores: save writes the bytes from writeState to store "a"
 * and saveExtra writes those from writeExtra to store "b", each only when its flag is set.
 * writeRecord replaces a store's content and readRecord returns a store's record 1, so the
 * subclass read methods decode what its write methods produced.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Abstract extended {@link ResizableCanvas} with
 * state saving (to RMS).
 * getting and setting states is managed by subclasses.
 **/
public abstract class SaveableCanvas
    extends ResizableCanvas {

    // flags
    public boolean canSave;
    public boolean canSaveExtra;

    protected SaveableCanvas() {}

    // save state to RMS
    public final boolean save( final int slot )
    {
        // slot is only range-checked; the store name does not depend on it.
        if ( slot > 3 )
            return false;
        if ( ! canSave )
            return false;
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream( byteStream );
        try
        {
            // When writeState returns false, nothing is stored and save returns false.
            if ( writeState( out ) )
            {
                // flush [ new slot ]
                out.flush( );
                // save data
                return writeRecord( byteStream.toByteArray( ) , "a" );
            }
        } catch ( final Exception ignored) {
        } finally {
            try { out.close( ); } catch ( final Exception ignored ) { }
        }
        return false;
    }

    // save extra data to RMS
    public final boolean saveExtra( final int slot )
    {
        if (slot>3)
            return false;

        if ( ! canSaveExtra )
            return false;
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream( byteStream );
        try
        {
            // Unlike in save, the return value of writeExtra is not checked.
            writeExtra( out );
            // flush [ new slot ]
            out.flush( );
            // save data
            return writeRecord( byteStream.toByteArray( ) , "b" );
        } catch ( final Exception ignored ) {
        } finally {
            try { out.close( ); } catch ( final Exception ignored ) { }
        }
        return false;
    }

    // methods to be implemented data to store
    public abstract void readState( final DataInputStream in );
    public abstract boolean writeState( final DataOutputStream out );
    public abstract void readExtra( final DataInputStream in );
    public abstract boolean writeExtra( final DataOutputStream out );

    // store to RMS / Load from RMS
    private static boolean writeRecord(final byte[] data, final String name )
    {
        try{
            RecordStore db = null;
            try
            {
                // Deleting first leaves the reopened store empty, so addRecord normally runs and
                // gets record ID 1, the one readRecord reads; a failed delete, such as for a
                // missing store, is ignored.
                RecordStore.deleteRecordStore( name );
            } catch ( final Exception ignored ) {
            } db = RecordStore.openRecordStore( name , true ); try { // check if record exists
                if ( db.getNumRecords( ) == 0 ) {
                    db.addRecord( data , 0 , data.length );
                } else {
                    db.setRecord( 1 , data , 0 , data.length );
                } } finally { db.closeRecordStore( ); } } catch ( final Exception ignored )
        { return false; } return true; }

    /**
     * Returns null when the store does not exist or record 1 cannot be read.
     */
    public static byte[ ] readRecord( final String recordStore )
    {
        byte[ ] data;
        try
        {
            final RecordStore db = RecordStore.openRecordStore( recordStore , false );
            try
            {
                data = db.getRecord(1);
            } finally {
                db.closeRecordStore( );
            }
        } catch(Exception ignored){
            data = null;
        }
        return data;
    }
}
