package unnamed;

/**
 * Draws the cells of a MediaPanel. One component is usually reused for every row: the panel asks
 * for it with the row's item, places it and paints it, then asks for the next row.
 */
public interface ListCellRenderer {
    /** The component that draws value at index; selected is true for the focused row. */
    Component getCellComponent(MediaPanel list, Object value, int index, boolean selected);

    /** The component painted under the selected row (the focus highlight), or null for none. */
    Component getFocusComponent(MediaPanel list);
}
