package components;

import unnamed.Image;

/**
 * An entry shown in a list: its name, the icon index it was created with, and an optional
 * picture (a cover, for store entries) shown beside it.
 */
public class ListItem {
    private final String name;
    private final int iconIndex;
    private Image image;

    public ListItem(String name, int iconIndex) {
        this.name = name;
        this.iconIndex = iconIndex;
    }

    public final String getName() {
        return name;
    }

    public final int getIconIndex() {
        return iconIndex;
    }

    /** The picture shown with the entry, or null when it has none (yet). */
    public final Image getImage() {
        return image;
    }

    /** Sets the cover received for this entry as its picture. */
    public final void setCover(Image cover) {
        this.image = cover;
    }

    /** The text a list shows for the entry. */
    public String getDisplayText() {
        return toString();
    }

    public String toString() {
        return name;
    }
}
