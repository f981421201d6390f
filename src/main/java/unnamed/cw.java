package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An id and name pair, such as a genre, artist or album id and its name, or a logged id and its
 * value. Kept in the record store by {@link Storage}; the class is looked up by name.
 */
public final class cw implements Persistable {
    private String key;
    private String value;

    /** For Storage, which creates the entry and then reads it. */
    public cw() {
    }

    public cw(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final String getKey() {
        return key;
    }

    public final String getValue() {
        return value;
    }

    /**
     * Stored with each record and passed back to read, which reads both fields whatever the
     * version.
     */
    public final int getVersion() {
        return 1;
    }

    public final void write(DataOutputStream out) throws IOException {
        Storage.writeString(key, out);
        Storage.writeString(value, out);
    }

    /**
     * Same order as write: key first, then value.
     */
    public final void read(int version, DataInputStream in) throws IOException {
        key = Storage.readString(in);
        value = Storage.readString(in);
    }
}
