package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One store request: a list, a page of it or a search by name. The request XML goes to the store
 * service; the answer fills the result list and its total goes to the callback. The done flag is
 * raised when the request has ended, answered or failed.
 */
final class StoreRequest extends HttpRequest {
    private final int pageNumber;
    private final String method;
    private final String artistId;
    private final String albumId;
    private final String genreId;
    private final String playlistId;
    private final String search;
    private final int category;
    private final ResultList resultList;
    private final Callback callback;
    private final boolean[] doneFlag;

    StoreRequest(int pageNumber, String method, String artistId, String albumId,
            String genreId, String playlistId, String search, int category,
            ResultList resultList, Callback callback, boolean[] doneFlag) {
        // Posts to Server.storeUrl without URL parameters; the request travels in the body.
        super(Server.storeUrl, null, null, true);
        this.pageNumber = pageNumber;
        this.method = method;
        this.artistId = artistId;
        this.albumId = albumId;
        this.genreId = genreId;
        this.playlistId = playlistId;
        this.search = search;
        this.category = category;
        this.resultList = resultList;
        this.callback = callback;
        this.doneFlag = doneFlag;
        // Called last, once every field is set.
        setReady();
    }


    public void writeBody(DataOutputStream dos) throws IOException {
        awaitReady();
        String xml = Server.getInstance().buildRequestXml(method, artistId, albumId, genreId,
                playlistId, search, pageNumber);
        dos.write(xml.getBytes("UTF-8"));
        dos.flush();
    }

    public void readBody(DataInputStream dis) throws IOException {
        awaitReady();
        try {
            // pageNumber tells the parser which page of results this answer holds.
            Server.getInstance().parseSearchResponse(pageNumber, dis, category, resultList,
                    callback);
        } finally {
            // A redirect or a retry reads the answer without onFinished following.
            finish();
        }
    }

    public void onFinished() {
        finish();
    }

    public void onError() {
        finish();
    }

    /**
     * finish may run more than once: from readBody and again from onFinished or onError.
     */
    private void finish() {
        awaitReady();
        if (resultList instanceof MediaResult) {
            ((MediaResult) resultList).setDone();
        }
        // doneFlag is a one-element array shared with the caller. It is null when none was given.
        if (doneFlag != null) {
            doneFlag[0] = true;
        }
    }
}
