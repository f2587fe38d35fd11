/*
 * Subtype thrown by openRecordStore, with the store name as its message, when the file is missing
 * and creation was not requested.
 */
package javax.microedition.rms;

/** Thrown when a record store that does not exist is opened without createIfNecessary. */
public class RecordStoreNotFoundException extends RecordStoreException {
    public RecordStoreNotFoundException(String message) {
        super(message);
    }
}
