package unnamed;

/**
 * Hands a cover that arrived with a store response to the event thread, where it is put on the
 * matching items of the result list.
 */
final class CoverCallback implements Runnable {
    private final Server server;
    private final String id;
    private final CoverImage cover;
    private final ResultList resultList;

    CoverCallback(Server server, String id, CoverImage cover, ResultList resultList) {
        this.server = server;
        this.id = id;
        this.cover = cover;
        this.resultList = resultList;
    }

    /**
     * Runs on the event thread. Server.deliverCover does the work, so the fields only carry its
     * arguments from the loading thread.
     */
    public void run() {
        Server.deliverCover(server, id, cover, resultList);
    }
}
