package unnamed;

/**
 * A command of a form's menu, soft buttons or buttons: its text (a localization key or plain
 * text), id and icon. Subclasses put the command's action in actionPerformed.
 */
public class Command implements Callback {
    private final String text;
    private final int id;
    private Image icon;

    public Command(String text) {
        // The id defaults to 0.
        this(text, 0);
    }

    public Command(String text, int id) {
        this.text = text;
        this.id = id;
    }

    public Command(String text, Image icon, int id) {
        this(text, id);
        // The icon is the only mutable part; text and id are fixed.
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Image getIcon() {
        return icon;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    /** Does nothing; subclasses act on the command here. */
    public void actionPerformed(ActionEvent evt) {
    }

    public String toString() {
        // Gives the text as stored, which may be a localization key.
        return text;
    }
}
