package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that {@link Storage} can keep in the record store. Storage creates it by class (so the
 * class needs a public no-argument constructor), then calls read with the version that was current
 * when the object was written.
 */
public interface Persistable {
    /**
     * The version of the layout write produces. It must grow whenever that layout changes, so read
     * can still consume records written by older versions.
     */
    int getVersion();

    /** Writes the object's fields. */
    void write(DataOutputStream out) throws IOException;

    /** Reads the fields written by write under the given layout version. */
    void read(int version, DataInputStream in) throws IOException;
}
