package unnamed;

/**
 * Tells a search's callback the total number of results; the source is that count as an Integer.
 */
public final class ResultEvent extends ActionEvent {
    public ResultEvent(Integer total) {
        super(total);
    }
}
