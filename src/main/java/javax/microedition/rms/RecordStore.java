/*
 * Keeps each record store entirely in memory as a list of byte arrays and mirrors it to a file:
 * the file is read once when the store is first opened and rewritten whole after each add or set.
 * A static map shares one open instance per name, counted by openCount, so every open must be
 * matched by a close before the instance is dropped. Opening needs MIDlet's application context,
 * because the file lives in its files directory.
 */
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.midlet.MIDlet;

/**
 * MIDP RecordStore. Records are numbered from 1. Each store is a file in the app's files dir,
 * rewritten on every change. Opening a store that is already open returns the same object.
 */
public class RecordStore {
    /**
     * Maps each name to its open instance, and also serves as the lock for opening and closing.
     */
    private static final HashMap<String, RecordStore> open = new HashMap<String, RecordStore>();

    private final String name;
    private final ArrayList<byte[]> records = new ArrayList<byte[]>();
    /**
     * Number of unmatched openRecordStore calls; the store leaves the map when this reaches zero.
     */
    private int openCount;

    private RecordStore(String name) {
        this.name = name;
    }

    private static File file(String name) {
        // The prefix keeps store files apart from other files in the directory, e.g. store "save"
        // is the file rms_save.
        return new File(MIDlet.getAppContext().getFilesDir(), "rms_" + name);
    }

    public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
        synchronized (open) {
            RecordStore store = open.get(name);
            if (store == null) {
                store = new RecordStore(name);
                File file = file(name);
                // An existing file is always loaded, whatever createIfNecessary says.
                if (file.exists()) {
                    store.load(file);
                } else if (createIfNecessary) {
                    // Writes a file holding a count of 0, so the store exists on disk before any
                    // record is added.
                    store.save();
                } else {
                    throw new RecordStoreNotFoundException(name);
                }
                // Registered only after loading or creating has succeeded, so a failed open leaves
                // nothing in the map.
                open.put(name, store);
            }
            store.openCount++;
            return store;
        }
    }

    public void closeRecordStore() throws RecordStoreException {
        synchronized (open) {
            // After the last matching close, the next open reads the file again; records already
            // saved are kept.
            if (--openCount == 0) {
                open.remove(name);
            }
        }
    }

    public synchronized int getNumRecords() throws RecordStoreException {
        return records.size();
    }

    /** Stores a copy of the bytes and returns the new record's id. */
    public synchronized int addRecord(byte[] data, int offset, int length) throws RecordStoreException {
        // The caller's bytes are copied, so later changes to their array do not alter the stored
        // record.
        records.add(copy(data, offset, length));
        // Memory changes first; if saving throws, the new record is in memory but not in the file.
        save();
        // Ids are list positions plus one, so the new id is the new size, e.g. the third record
        // added gets id 3; nothing is ever deleted, so ids stay stable.
        return records.size();
    }

    public synchronized byte[] getRecord(int recordId) throws RecordStoreException {
        byte[] data = records.get(index(recordId));
        // Returns a copy, so callers cannot change the stored bytes.
        return copy(data, 0, data.length);
    }

    public synchronized void setRecord(int recordId, byte[] data, int offset, int length) throws RecordStoreException {
        records.set(index(recordId), copy(data, offset, length));
        save();
    }

    private int index(int recordId) throws RecordStoreException {
        // Maps id 1 to index 0; ids outside 1..size throw, e.g. id 0 on any store or id 1 on an
        // empty one.
        if (recordId < 1 || recordId > records.size()) {
            throw new RecordStoreException("Invalid record id " + recordId);
        }
        return recordId - 1;
    }

    private static byte[] copy(byte[] data, int offset, int length) {
        byte[] result = new byte[length];
        System.arraycopy(data, offset, result, 0, length);
        return result;
    }

    // File layout: record count, then each record as its length and bytes.
    private void load(File file) throws RecordStoreException {
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                // The count and each length are big-endian ints, as DataOutputStream writes them;
                // a file cut short ends in EOFException, which is reported as
                // RecordStoreException.
                for (int count = in.readInt(); count > 0; count--) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    records.add(data);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RecordStoreException("Cannot read " + name + ": " + e);
        }
    }

    private void save() throws RecordStoreException {
        try {
            // FileOutputStream truncates the old file, so each save replaces the whole contents.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file(name)));
            try {
                out.writeInt(records.size());
                for (byte[] data : records) {
                    out.writeInt(data.length);
                    out.write(data);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RecordStoreException("Cannot write " + name + ": " + e);
        }
    }
}
