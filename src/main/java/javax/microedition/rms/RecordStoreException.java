/*
 * Checked exception with a message, used for every record store failure, including read and write
 * errors.
 */
package javax.microedition.rms;

/** MIDP record store failure. */
public class RecordStoreException extends Exception {
    public RecordStoreException(String message) {
        super(message);
    }
}
