package unnamed;

import java.util.Hashtable;

/**
 * The theme and the language of the toolkit. Styles come from two theme tables, the defaults
 * and the overrides layered on top, whose keys are "&lt;id&gt;.&lt;attribute&gt;",
 * "&lt;id&gt;.sel#&lt;attribute&gt;" (the focused style) or a bare attribute for every id.
 * Attributes: fgColor, bgColor (hex strings or Integers), transparency, font (a {@link Font}),
 * bgImage (an {@link Image}), bgType, bgAlign (Bytes), padding and margin ("top,bottom,left,right").
 * Texts come from the resource bundle of the chosen language.
 */
public final class Localizer {
    /**
     * The one instance, made when the class loads; every caller shares its tables.
     */
    private static final Localizer instance = new Localizer();

    private Hashtable defaults = new Hashtable();
    private Hashtable overrides = new Hashtable();
    /** Built or replaced styles by id; focused ones under "sel#" + id. */
    private final Hashtable styles = new Hashtable();
    private Hashtable bundle;
    /** The look and feel: a plain one until the theme installs its own. */
    private LookAndFeel lookAndFeel = new LookAndFeel();

    private Localizer() {
    }

    public static Localizer getInstance() {
        return instance;
    }

    /** The texts of the chosen language, key to text. */
    public void setResourceBundle(Hashtable bundle) {
        this.bundle = bundle;
    }

    /** The localized text of the key, or defaultText when the language has none. */
    public String getString(String key, String defaultText) {
        if (bundle != null && key != null) {
            Object v = bundle.get(key);
            if (v != null) {
                return v.toString();
            }
        }
        return defaultText;
    }

    /** The theme table beneath the overrides; the built styles are dropped. */
    public void setDefaults(Hashtable table) {
        // A null table stands as an empty one, so a lookup never meets null.
        defaults = table != null ? table : new Hashtable();
        // Styles built from the old table would keep old values. Styles set by replaceStyle are
        // dropped as well.
        styles.clear();
    }

    /** The theme table on top of the defaults; the built styles are dropped. */
    public void setOverrides(Hashtable table) {
        overrides = table != null ? table : new Hashtable();
        styles.clear();
    }

    /** A theme value, the override first, or null. */
    public Object getThemeValue(String key) {
        Object v = overrides.get(key);
        return v != null ? v : defaults.get(key);
    }

    /** Installs the look and feel, which paints scroll bars and holds the layout direction. */
    public void setLookAndFeel(LookAndFeel lookAndFeel) {
        this.lookAndFeel = lookAndFeel;
    }

    public LookAndFeel getLookAndFeel() {
        return lookAndFeel;
    }

    /** A copy of the unfocused style of the id; each component gets its own copy. */
    public Style getComponentStyle(String id) {
        // A copy, so a component that changes its style changes neither the cache nor any other
        // component.
        return new Style(findStyle(id, false));
    }

    /** A copy of the focused style of the id. */
    public Style getComponentSelectedStyle(String id) {
        return new Style(findStyle(id, true));
    }

    /** Makes the style the one the id's components get from now on. */
    public void replaceStyle(String id, Style style) {
        // A copy, so later changes the caller makes to style do not reach the cached one.
        styles.put(id, new Style(style));
    }

    private Style findStyle(String id, boolean selected) {
        // "sel#" keeps the focused and unfocused styles of one id apart in the same table.
        String key = selected ? "sel#" + id : id;
        Style s = (Style) styles.get(key);
        if (s == null) {
            s = buildStyle(id, selected);
            styles.put(key, s);
        }
        return s;
    }

    /**
     * The focused style is built on a copy, so its settings never write into the cached unfocused
     * style.
     */
    private Style buildStyle(String id, boolean selected) {
        // a focused style starts from the unfocused one of the same id
        Style s = selected ? new Style(findStyle(id, false)) : new Style();
        String prefix = selected ? "sel#" : "";
        Object v;
        if ((v = lookup(id, prefix, "fgColor")) != null) {
            s.setFgColor(toInt(v, 16));
        }
        if ((v = lookup(id, prefix, "bgColor")) != null) {
            s.setBgColor(toInt(v, 16));
        }
        if ((v = lookup(id, prefix, "transparency")) != null) {
            // Only the low 8 bits are kept, so "300" gives 44.
            s.setBgTransparency(toInt(v, 10) & 0xFF);
        }
        // A font or background image is taken only when the value has that type; a value of any
        // other type is ignored.
        if ((v = lookup(id, prefix, "font")) instanceof Font) {
            s.setFont((Font) v);
        }
        if ((v = lookup(id, prefix, "bgImage")) instanceof Image) {
            s.setBackground((Image) v);
        }
        if ((v = lookup(id, prefix, "bgType")) != null) {
            s.setAlpha((byte) toInt(v, 10));
        }
        if ((v = lookup(id, prefix, "bgAlign")) != null) {
            s.setBgAlignment((byte) toInt(v, 10));
        }
        int[] sides;
        if ((sides = toSides(lookup(id, prefix, "padding"))) != null) {
            s.setPadding(sides[0], sides[1], sides[2], sides[3]);
        }
        if ((sides = toSides(lookup(id, prefix, "margin"))) != null) {
            s.setMargin(sides[0], sides[1], sides[2], sides[3]);
        }
        return s;
    }

    /** The id's own value, else the value for every id; focused values only for focused styles. */
    private Object lookup(String id, String prefix, String attr) {
        Object v = null;
        // A null or empty id skips the id's own key and goes straight to the shared one.
        if (id != null && id.length() > 0) {
            v = getThemeValue(id + "." + prefix + attr);
        }
        // A focused lookup tries "id.sel#attr", then "sel#attr". It never falls back to the bare
        // attribute, because the focused style already starts from the unfocused one, which had
        // it.
        if (v == null && prefix.length() > 0) {
            v = getThemeValue(prefix + attr);
        }
        if (v == null && prefix.length() == 0) {
            v = getThemeValue(attr);
        }
        return v;
    }

    private static int toInt(Object v, int radix) {
        if (v instanceof Integer) {
            return ((Integer) v).intValue();
        }
        if (v instanceof Byte) {
            // A Byte is read signed: (byte) -1 gives -1.
            return ((Byte) v).byteValue();
        }
        // "#ff0000", "0xff0000" and "ff0000" all parse alike in radix 16. Parsing as a long then
        // narrowing lets "ffffffff" become -1 rather than fail.
        String s = v.toString().trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        } else if (s.startsWith("0x") || s.startsWith("0X")) {
            s = s.substring(2);
        }
        try {
            return (int) Long.parseLong(s, radix);
        } catch (NumberFormatException e) {
            // Text that does not parse gives 0 rather than an exception.
            return 0;
        }
    }

    /** "top,bottom,left,right" (or an int[4]) to top, bottom, left, right. */
    private static int[] toSides(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof int[]) {
            // An int[] is returned as it is, the same array the theme table holds.
            return (int[]) v;
        }
        int[] sides = new int[4];
        String s = v.toString();
        int start = 0;
        for (int i = 0; i < 4; i++) {
            int end = s.indexOf(',', start);
            // "2,4" gives 2, 4, 4, 4 and "5" gives 5 on every side. Values past the fourth are
            // ignored.
            String part = (end < 0 ? s.substring(start) : s.substring(start, end)).trim();
            try {
                sides[i] = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                // One part that is not a number drops the whole value, so the style keeps its
                // padding or margin.
                return null;
            }
            if (end < 0) {
                // fewer than four values: the last one repeats
                for (int j = i + 1; j < 4; j++) {
                    sides[j] = sides[i];
                }
                break;
            }
            start = end + 1;
        }
        return sides;
    }
}
