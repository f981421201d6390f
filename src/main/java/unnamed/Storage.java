package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The phone's record store (MIDP RMS). Every key is a record store holding one record: the number
 * of objects, then for each object its layout version, the length of its data and the data its
 * {@link Persistable#write} produced. Files kept in storage (a theme "theme-name", the "res" and
 * "locale" resource files) are record stores whose record is the file's bytes.
 */
public final class Storage {
    /**
     * One instance, so every caller shares the one lock.
     */
    private static final Storage instance = new Storage();

    /** Guards the record stores; objects are parsed outside it, so a read may load another key. */
    private final Object lock = new Object();

    private Storage() {
    }

    public static Storage getInstance() {
        return instance;
    }

    /**
     * Returns the objects stored under key, each created from type and read back; an empty Vector
     * when nothing is stored. An object that cannot be read is left out.
     */
    public Vector load(String key, Class type) {
        Vector result = new Vector();
        byte[] data = readRecord(key);
        if (data == null) {
            return result;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Each object is stored as its version, its body length, then its body. A cut record
            // ends the loop with an IOException, and the objects already read are kept.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                int version = in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                // Each object reads from its own copy of its body. One that reads too little or
                // too much therefore cannot shift where the next object starts.
                try {
                    // type needs a public no-argument constructor. Without one the failure is
                    // reported and only that object is skipped.
                    Persistable p = (Persistable) type.newInstance();
                    p.read(version, new DataInputStream(new ByteArrayInputStream(body)));
                    result.addElement(p);
                } catch (Exception e) {
                    report("cannot read " + type.getName() + " from " + key, e);
                }
            }
        } catch (IOException e) {
            report("damaged store " + key, e);
        }
        return result;
    }

    /** Replaces what is stored under key with the Persistable objects of v, in order. */
    public void save(String key, Vector v) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        ByteArrayOutputStream item = new ByteArrayOutputStream();
        DataOutputStream itemOut = new DataOutputStream(item);
        try {
            // A null Vector stores a count of 0, which loads back as an empty Vector.
            int count = (v == null) ? 0 : v.size();
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                // Every element must be a Persistable.
                Persistable p = (Persistable) v.elementAt(i);
                // One scratch buffer serves all objects. It is reset first so that each body holds
                // only its own object's bytes.
                item.reset();
                p.write(itemOut);
                // Flushed before toByteArray, so body.length covers everything written.
                itemOut.flush();
                byte[] body = item.toByteArray();
                out.writeInt(p.getVersion());
                // The length goes before the body, so load can find the next object whatever read
                // does.
                out.writeInt(body.length);
                out.write(body);
            }
            out.flush();
        } catch (IOException e) {
            // On a write failure nothing is stored, and the earlier record stays as it was.
            report("cannot write " + key, e);
            return;
        }
        writeRecord(key, bytes.toByteArray());
    }

    /** Deletes everything stored under key. */
    public void remove(String key) {
        synchronized (lock) {
            try {
                RecordStore.deleteRecordStore(key);
            } catch (RecordStoreNotFoundException e) {
                // nothing stored
            } catch (RecordStoreException e) {
                report("cannot remove " + key, e);
            }
        }
    }

    /** Opens a file kept in storage; an IOException when there is none. */
    public InputStream openInputStream(String name) throws IOException {
        byte[] data = readRecord(name);
        if (data == null) {
            throw new IOException("Not in storage: " + name);
        }
        return new ByteArrayInputStream(data);
    }

    /** Writes a string that may be null; {@link #readString} reads it back. */
    public static void writeString(String s, DataOutputStream out) throws IOException {
        // The boolean tells readString whether text follows, so null comes back as null.
        out.writeBoolean(s != null);
        if (s != null) {
            // writeUTF throws UTFDataFormatException for text whose encoding exceeds 65535 bytes.
            out.writeUTF(s);
        }
    }

    public static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    /** The first record of the store name, or null when there is none. */
    private byte[] readRecord(String name) {
        synchronized (lock) {
            RecordStore rs = null;
            try {
                // false: reading never creates a store, and a missing store means nothing is
                // stored.
                rs = RecordStore.openRecordStore(name, false);
                RecordEnumeration e = rs.enumerateRecords(null, null, false);
                try {
                    // Only the first record counts, and writeRecord keeps each store at one
                    // record.
                    return e.hasNextElement() ? rs.getRecord(e.nextRecordId()) : null;
                } finally {
                    e.destroy();
                }
            } catch (RecordStoreNotFoundException e) {
                return null;
            } catch (Exception e) {
                report("cannot open " + name, e);
                return null;
            } finally {
                // Runs on every return path, including the early null returns.
                close(rs);
            }
        }
    }

    /** Makes data the one record of the store name, creating the store when needed. */
    private void writeRecord(String name, byte[] data) {
        synchronized (lock) {
            RecordStore rs = null;
            try {
                // true: the first save creates the store.
                rs = RecordStore.openRecordStore(name, true);
                RecordEnumeration e = rs.enumerateRecords(null, null, false);
                try {
                    if (e.hasNextElement()) {
                        // The existing record is overwritten in place, so the store keeps a single
                        // record.
                        rs.setRecord(e.nextRecordId(), data, 0, data.length);
                    } else {
                        rs.addRecord(data, 0, data.length);
                    }
                } finally {
                    e.destroy();
                }
            } catch (Exception e) {
                report("cannot save " + name, e);
            } finally {
                close(rs);
            }
        }
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
                // already closed
            }
        }
    }

    private static void report(String what, Exception e) {
        System.out.println("Storage: " + what + ": " + e);
    }
}
