package unnamed;

/** A section of a container: an optional heading and its content. */
public class Part {
    /**
     * title may be null when the section has no heading.
     */
    private final String title;
    private final Component content;

    public Part(String title, Component content) {
        this.title = title;
        this.content = content;
    }

    public final String getTitle() {
        return title;
    }

    public final Component getContent() {
        return content;
    }
}
