package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A resource file: the theme (images and a table of style settings) or the locale (translated
 * texts by language). It is read whole from a stream, big-endian as DataInputStream reads it,
 * strings in writeUTF form:
 * <pre>
 * int entryCount, then for each entry: byte kind, UTF name, and by kind
 *   1 image:        int length, the image file's bytes (PNG)
 *   2 table:        int count, then count times: UTF key, byte type, value by type:
 *                   's' UTF string, 'b' a byte (kept as Byte), 'i' UTF name of an image entry
 *   3 localization: int languageCount, then for each language: UTF language code ("en", "iw"),
 *                   int count, then count times: UTF key, UTF text
 * </pre>
 */
public final class ResourceFile {
    private static final byte IMAGE = 1, TABLE = 2, LOCALIZATION = 3;

    /** Image bytes by name. */
    private final Hashtable images = new Hashtable();
    /** Tables by name; an image value is held as an ImageRef until the table is asked for. */
    private final Hashtable tables = new Hashtable();
    private final Vector tableNames = new Vector();
    /** Localizations by name, each a Hashtable of language code to texts. */
    private final Hashtable localizations = new Hashtable();
    /** The first language of each localization, used when a language is missing. */
    private final Hashtable firstLanguages = new Hashtable();

    private ResourceFile() {
    }

    /** Reads a resource file from the stream, which the caller closes. */
    public static ResourceFile open(InputStream input) throws IOException {
        ResourceFile rf = new ResourceFile();
        DataInputStream in = new DataInputStream(input);
        int entries = in.readInt();
        for (int i = 0; i < entries; i++) {
            byte kind = in.readByte();
            String name = in.readUTF();
            switch (kind) {
                case IMAGE:
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    rf.images.put(name, data);
                    break;
                case TABLE:
                    rf.tables.put(name, readTable(in));
                    rf.tableNames.addElement(name);
                    break;
                case LOCALIZATION:
                    Hashtable languages = new Hashtable();
                    int count = in.readInt();
                    for (int l = 0; l < count; l++) {
                        String lang = in.readUTF();
                        if (l == 0) {
                            rf.firstLanguages.put(name, lang);
                        }
                        languages.put(lang, readTexts(in));
                    }
                    rf.localizations.put(name, languages);
                    break;
                default:
                    throw new IOException("Unknown resource kind " + kind + " for " + name);
            }
        }
        return rf;
    }

    /** Reads a resource file bundled with the application, by its path ("/name.res"). */
    public static ResourceFile load(String path) throws IOException {
        InputStream input = ResourceFile.class.getResourceAsStream(path);
        if (input == null) {
            throw new IOException("Resource not found: " + path);
        }
        try {
            return open(input);
        } finally {
            input.close();
        }
    }

    /** The names of the tables, in file order. */
    public String[] getTableNames() {
        String[] names = new String[tableNames.size()];
        tableNames.copyInto(names);
        return names;
    }

    /**
     * A new Hashtable holding the table's entries (String, Byte or Image values), so the caller
     * may change it; null when there is no such table.
     */
    public Hashtable getTable(String name) {
        Hashtable stored = (Hashtable) tables.get(name);
        if (stored == null) {
            return null;
        }
        Hashtable table = new Hashtable();
        for (Enumeration keys = stored.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            Object value = stored.get(key);
            if (value instanceof ImageRef) {
                value = getImage(((ImageRef) value).name);
                if (value == null) {
                    continue;
                }
            }
            table.put(key, value);
        }
        return table;
    }

    /** Decodes the named image; null when there is none. */
    public Image getImage(String name) {
        byte[] data = (byte[]) images.get(name);
        return (data == null) ? null : Image.decode(data, 0, data.length);
    }

    /**
     * The texts of the named localization in the language given; the first language of the file
     * when that one is missing, null when there is no such localization.
     */
    public Hashtable getLocalization(String name, String language) throws IOException {
        Hashtable languages = (Hashtable) localizations.get(name);
        if (languages == null) {
            return null;
        }
        Hashtable texts = (language == null) ? null : (Hashtable) languages.get(language);
        Object first = firstLanguages.get(name);
        if (texts == null && first != null) {
            texts = (Hashtable) languages.get(first);
        }
        return texts;
    }

    private static Hashtable readTable(DataInputStream in) throws IOException {
        Hashtable table = new Hashtable();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            byte type = in.readByte();
            switch (type) {
                case 's':
                    table.put(key, in.readUTF());
                    break;
                case 'b':
                    table.put(key, new Byte(in.readByte()));
                    break;
                case 'i':
                    table.put(key, new ImageRef(in.readUTF()));
                    break;
                default:
                    throw new IOException("Unknown value type " + type + " for " + key);
            }
        }
        return table;
    }

    private static Hashtable readTexts(DataInputStream in) throws IOException {
        Hashtable texts = new Hashtable();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            texts.put(key, in.readUTF());
        }
        return texts;
    }

    /** A table value naming an image entry of the same file. */
    private static final class ImageRef {
        final String name;

        ImageRef(String name) {
            this.name = name;
        }
    }
}
