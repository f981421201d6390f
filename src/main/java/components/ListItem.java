package components;

import unnamed.Image;

/**
 * An entry shown in a list: its name, the form it opens when activated (the list runs it as a
 * navigation command), and an optional picture (a cover, for store entries) shown beside it.
 */
public class ListItem extends NavigationCommand {
    /**
     * Returned by toString, so getDisplayText and any list showing the entry use it unchanged.
     */
    private final String name;
    private final int formId;

    public ListItem(String name, int formId) {
        super(name, formId);
        this.name = name;
        this.formId = formId;
    }

    public final String getName() {
        return name;
    }

    /** Sets the cover received for this entry as its picture (getImage). */
    public final void setCover(Image cover) {
        setImage(cover);
    }

    /** The text a list shows for the entry. */
    public String getDisplayText() {
        // A subclass that overrides toString changes the displayed text as well.
        return toString();
    }

    public String toString() {
        return name;
    }
}
