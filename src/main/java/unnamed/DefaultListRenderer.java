package unnamed;

/**
 * The plain list renderer: one label, reused for every row, showing the item's text, drawn with
 * the selected style on the focused row. A second label under the style id "ListRendererFocus"
 * is the focus highlight painted under the selected row.
 */
public class DefaultListRenderer extends Label implements ListCellRenderer {
    private final Label focus = new Label();

    public DefaultListRenderer() {
        setName("ListRenderer");
        setFocusable(true);
        focus.setName("ListRendererFocus");
        // Always focused, so it draws with the focused style.
        focus.setFocus(true);
    }

    /** Shows value's text (empty for null) with the focused look when selected is true. */
    public Component getCellComponent(MediaPanel list, Object value, int index, boolean selected) {
        // The same label is returned for every row, so each cell must be painted before the next
        // one is asked for.
        setText(value == null ? "" : value.toString());
        setFocus(selected);
        return this;
    }

    public Component getFocusComponent(MediaPanel list) {
        return focus;
    }
}
