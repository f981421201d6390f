package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A resource file: the theme (images and a table of style settings) or the locale (translated
 * texts by language). It is UTF-8 text, one entry a line; blank lines and lines starting with
 * '#' are skipped. Sections:
 * <pre>
 * [table NAME]               key = value; the value "b:12" is a Byte, "i:NAME" the image entry
 *                            NAME, "f:FACE,STYLE,SIZE" a font (lcdui Font constants, as a
 *                            {@link Font}); any other value is a String
 * [images DIR]               NAME or NAME = FILE: the image NAME is the PNG resource DIR + FILE
 *                            (FILE is NAME when left out; a FILE starting with '/' is absolute)
 * [localization NAME LANG]   key = text of the localization NAME in language LANG ("en", "iw")
 * </pre>
 * Keys and values are trimmed; in values "\n" is a line break, "\\" a backslash and a "\ " at
 * the end keeps a trailing space.
 */
public final class ResourceFile {
    /** Image resource paths by name. */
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
        if (input == null) {
            throw new IOException("No resource stream");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[2048];
        // Reading stops at the first read that returns 0 or -1.
        for (int n; (n = input.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        ResourceFile rf = new ResourceFile();
        rf.parse(new String(bytes.toByteArray(), "UTF-8"));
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

    private void parse(String text) throws IOException {
        Hashtable section = null;   // the table or texts lines go into
        String imageDir = null;     // set while in an images section
        boolean inTable = false;    // whether section is a table (else a localization's texts)
        int lineNo = 0;
        // A leading byte-order mark is skipped so the first line parses.
        int pos = (text.length() > 0 && text.charAt(0) == '\uFEFF') ? 1 : 0;
        while (pos < text.length()) {
            int end = text.indexOf('\n', pos);
            if (end < 0) {
                end = text.length();
            }
            // The custom trim also strips a '\r', so CRLF files parse, and it keeps an escaped
            // trailing space.
            String line = trim(text.substring(pos, end));
            pos = end + 1;
            lineNo++;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            if (line.charAt(0) == '[') {
                // The closing ']' is optional.
                String[] words = words(line.substring(1, line.endsWith("]") ? line.length() - 1 : line.length()));
                // Each header ends the previous section; from here on, lines belong to the new
                // one.
                imageDir = null;
                section = null;
                inTable = words.length == 2 && words[0].equals("table");
                if (inTable) {
                    section = new Hashtable();
                    // A repeated table name replaces the earlier table but is listed twice in
                    // tableNames.
                    tables.put(words[1], section);
                    tableNames.addElement(words[1]);
                } else if (words.length >= 1 && words.length <= 2 && words[0].equals("images")) {
                    // "[images]" with no directory puts files at the resource root.
                    imageDir = (words.length == 2) ? words[1] : "/";
                    if (!imageDir.endsWith("/")) {
                        imageDir += "/";
                    }
                } else if (words.length == 3 && words[0].equals("localization")) {
                    Hashtable languages = (Hashtable) localizations.get(words[1]);
                    if (languages == null) {
                        languages = new Hashtable();
                        localizations.put(words[1], languages);
                        // Only the first language seen for a localization is recorded as its
                        // fallback.
                        firstLanguages.put(words[1], words[2]);
                    }
                    // Repeated headers for the same localization and language add to the same
                    // texts.
                    section = (Hashtable) languages.get(words[2]);
                    if (section == null) {
                        section = new Hashtable();
                        languages.put(words[2], section);
                    }
                } else {
                    throw new IOException("Line " + lineNo + ": unknown section " + line);
                }
                continue;
            }
            int eq = line.indexOf('=');
            // Keys use String.trim; the escaped-space rule applies only to values.
            String key = (eq < 0) ? line : line.substring(0, eq).trim();
            String value = (eq < 0) ? null : unescape(trim(line.substring(eq + 1)));
            if (imageDir != null) {
                // "NAME" and "NAME =" both take the file name from the key.
                String file = (value == null || value.length() == 0) ? key : value;
                images.put(key, file.startsWith("/") ? file : imageDir + file);
            } else if (section == null || value == null) {
                // A line without '=' is valid only in an images section.
                throw new IOException("Line " + lineNo + ": entry outside a section or without '='");
            } else if (inTable) {
                section.put(key, tableValue(value));
            } else {
                section.put(key, value);
            }
        }
    }

    /** A table value by its prefix: Byte, ImageRef, Font or the String itself. */
    private static Object tableValue(String value) throws IOException {
        if (value.length() < 2 || value.charAt(1) != ':') {
            return value;
        }
        String rest = value.substring(2).trim();
        try {
            switch (value.charAt(0)) {
                case 'b':
                    // The value is cast to byte, so it wraps: "b:300" gives 44.
                    return new Byte((byte) Integer.parseInt(rest));
                case 'i':
                    return new ImageRef(rest);
                case 'f':
                    String[] p = words(rest.replace(',', ' '));
                    // The font needs at least three numbers; fewer throws an index error, and that
                    // becomes the IOException below.
                    return Font.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                default:
                    return value;
            }
        } catch (RuntimeException e) {
            throw new IOException("Bad value " + value);
        }
    }

    /** The words of s, split at spaces. */
    private static String[] words(String s) {
        Vector v = new Vector();
        int i = 0;
        while (i < s.length()) {
            while (i < s.length() && s.charAt(i) == ' ') {
                i++;
            }
            int start = i;
            while (i < s.length() && s.charAt(i) != ' ') {
                i++;
            }
            if (i > start) {
                v.addElement(s.substring(start, i));
            }
        }
        String[] w = new String[v.size()];
        v.copyInto(w);
        return w;
    }

    /** s without the blanks around it; a blank right after a backslash is kept. */
    private static String trim(String s) {
        int start = 0;
        int end = s.length();
        while (start < end && s.charAt(start) <= ' ') {
            start++;
        }
        // A blank right after a backslash is kept: "a\ " keeps its space, and unescape then turns
        // "\ " into " ".
        while (end > start && s.charAt(end - 1) <= ' ' && !(end - 2 >= start && s.charAt(end - 2) == '\\')) {
            end--;
        }
        return s.substring(start, end);
    }

    private static String unescape(String s) {
        if (s.indexOf('\\') < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash at the very end is kept as it stands.
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                // Apart from "\n", an escape gives the next character itself, so "\\" gives one
                // backslash.
                sb.append(c == 'n' ? '\n' : c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The names of the tables, in file order. */
    public String[] getTableNames() {
        String[] names = new String[tableNames.size()];
        tableNames.copyInto(names);
        return names;
    }

    /**
     * A new Hashtable holding the table's entries (String, Byte, Font or Image values), so the
     * caller may change it; null when there is no such table.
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
                // Images are decoded again on every call. A missing or unreadable image drops its
                // key from the returned table.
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
        String path = (String) images.get(name);
        if (path == null) {
            return null;
        }
        InputStream in = ResourceFile.class.getResourceAsStream(path);
        if (in == null) {
            System.out.println("Image file not found: " + path + " (" + name + ")");
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            for (int n; (n = in.read(buf)) > 0;) {
                bytes.write(buf, 0, n);
            }
            byte[] data = bytes.toByteArray();
            return Image.decode(data, 0, data.length);
        } catch (IOException e) {
            System.out.println("Image file not read: " + path + " " + e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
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
        // A null language falls back to the first language.
        Hashtable texts = (language == null) ? null : (Hashtable) languages.get(language);
        Object first = firstLanguages.get(name);
        if (texts == null && first != null) {
            texts = (Hashtable) languages.get(first);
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
