/*
 * Queues HTTP requests for a background network thread and runs them over MIDP HttpConnection,
 * with subclasses supplying the body and callbacks through writeBody, readBody, onFinished and
 * onError. Constructing a request queues it unless the server reports offline, and notifies on
 * queueLock. The GET path, performRequest, builds the query string, follows 301/302 redirects and
 * can wrap the response in an inflating stream; runPost sends a body first. Static state is shared
 * across all requests: one session cookie, the APN id, the network thread and the exit flag.
 * Package-level accessors expose the queue, its lock and the retryable flag to other classes in
 * the package.
 */
package unnamed;

import components.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import ixnevex.Main;

public class HttpRequest {
    private String   url;
    private String[] paramNames;
    private String[] paramValues;
    /**
     * Set only by the four-argument constructor; the three-argument one leaves it false.
     */
    private boolean  retryable;

    private static Vector pendingRequests = new Vector();
    private static final Object queueLock = new Object();
    /**
     * Stays -1 until a 200 response is read, and stays -1 if the server sends no length.
     */
    private int contentLength = -1;
    private static int apnId = -1;
    private static Thread networkThread;
    private static String   cookie;
    private static boolean  exited;
    /**
     * Volatile so that the awaitReady spin loop, running on another thread, sees the write made by
     * setReady.
     */
    private volatile boolean ready;

    /**
     * Takes effect on the next connection opened; a negative value turns the APN suffix off.
     */
    static void setApnId(int i) {
        apnId = i;
    }

    static {
        try {
            Class.forName("ci").newInstance();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The thread is created once, when the class is first used, so every request shares it.
        networkThread = new NetworkThread("Network Thread");
        networkThread.start();
    }

    public static boolean isNetworkThread() {
        return Thread.currentThread() == networkThread;
    }

    protected HttpRequest(String url, String[] paramNames,
            String[] paramValues, boolean retryable) {
        this.url = url;
        this.paramNames = paramNames;
        this.paramValues = paramValues;
        this.retryable = retryable;
        // Queuing here means the request can be picked up before a subclass constructor has run.
        enqueue();
    }

    protected HttpRequest(String url, String[] paramNames, String[] paramValues) {
        this.url = url;
        this.paramNames = paramNames;
        this.paramValues = paramValues;
        enqueue();
    }

    /**
     * Marks a subclass's fields set. The constructor above queues the request, so the network
     * thread may reach it before the subclass constructor has finished; awaitReady waits for this.
     */
    protected final void setReady() {
        ready = true;
    }

    protected final void awaitReady() {
        while (!ready) {
            Thread.yield();
        }
    }

    /** True once the network thread has ended: queued requests will not run any more. */
    public static boolean isStopped() {
        return !networkThread.isAlive();
    }

    public static int getPendingCount() {
        return pendingRequests.size();
    }

    /**
     * When the server is offline the request is dropped, and none of its callbacks are called from
     * here.
     */
    private void enqueue() {
        if (!Server.getInstance().isOffline()) {
            synchronized (queueLock) {
                pendingRequests.addElement(this);
                // Wakes one thread waiting on queueLock, which is expected to take the new
                // element.
                queueLock.notify();
            }
        }
    }

    protected boolean canRetry() {
        return false;
    }

    protected boolean useTimeouts() {
        return false;
    }

    private void handleError(HttpConnection conn, DataInputStream dis,
            boolean retry) {
        if (retry) {
            Util.close(dis);
            Util.close(conn);
            performRequest();
        } else {
            onError();
        }
    }

    /**
     * A non-negative apnId adds a Nokia connection parameter; with apnId 3 the name becomes url +
     * ";nokia_apnid=3". The last argument asks Connector for timeout exceptions only when
     * useTimeouts is true.
     */
    private Connection openConnection(String url, int mode) throws IOException {
        if (apnId >= 0) {
            return Connector.open(url + ";nokia_apnid=" + apnId, mode,
                    useTimeouts());
        }
        return Connector.open(url, mode, useTimeouts());
    }

    /**
     * When true, performRequest reads the response through InflatingInputStream; runPost does not
     * check it.
     */
    protected boolean isCompressed() {
        return true;
    }
    
    
    protected void readContentLength(HttpConnection conn)
    {
        // getLength is a long, and it gives -1 when the length is unknown.
        contentLength = (int)conn.getLength();
    }

    /**
     * The GET path. It calls readBody on success and onError on a declined failure, but never
     * onFinished.
     */
    private void performRequest() {
        HttpConnection conn = null;
        DataInputStream dis = null;

        try {
            // A URL that already has a query string is used as given, and the parameter arrays are
            // ignored.
            if (url.indexOf('?') >= 0) {
                conn = (HttpConnection) openConnection(url, Connector.READ);
            } else {
                String allparams = null;
                if (paramNames != null && paramNames.length != 0) {
                    StringBuffer sb = new StringBuffer();
                    // For names {"a","b"} this builds "a=" plus the encoded first value, then
                    // "&b=" plus the encoded second. Each name needs a value at the same index.
                    for (int i = 0; i < paramNames.length; ++i) {
                        sb.append(paramNames[i]).append('=').append(Util.urlEncode(paramValues[i]));
                        if (i < paramValues.length - 1) {
                            sb.append('&');
                        }
                    }
                    allparams = sb.toString();
                }
                if (allparams == null) {
                    conn = (HttpConnection) openConnection(url, Connector.READ);
                } else {
                    conn = (HttpConnection) openConnection(url + '?'
                            + allparams, Connector.READ);
                }
            }
            setRequestHeaders(conn);
            int status = conn.getResponseCode();
            if (status == HttpConnection.HTTP_OK) {
                readContentLength(conn);
                saveCookie(conn);
                if (isCompressed()) {
                    dis = new DataInputStream(
                            new InflatingInputStream(conn.openInputStream()));
                } else {
                    dis = conn.openDataInputStream();
                }
                readBody(dis);
            } else if (status == 301 || status == 302) {
                String location = conn.getHeaderField("location");
                // Following the Location header re-runs the whole request through recursion. The
                // connection is closed and nulled first, so the finally block has nothing left to
                // close.
                url = location;
                Util.close(null);
                Util.close(conn);

                dis = null;
                conn = null;

                performRequest();
            } else {
                // Any other status asks the user, and a retry recurses through handleError.
                boolean retry = askRetryForStatus(status);
                handleError(conn, null, retry);
                return;
            }
        } catch (SecurityException se) {
            // exitApp always returns false, so a security failure ends in onError.
            boolean retry = exitApp();
            handleError(conn, dis, retry);
            return;

        } catch (IOException e) {
            boolean retry = askRetry(e);
            handleError(conn, dis, retry);
            return;
        } finally {
            Util.close(dis);
            Util.close(conn);
        }
    }

    // Exits the application once; never asks for a retry.
    private static boolean exitApp() {
        if (exited == false) {
            Application.exit();
            exited = true;
        }
        return false;
    }

    private void handlePostError(HttpConnection conn, DataInputStream dis,
            DataOutputStream dos, boolean retry) {
        if (retry) {
            Util.close(dis);
            Util.close(conn);
            Util.close(dos);
            runPost(this);
        } else {
            onError();
        }
    }

    /**
     * With no parameters the method is POST and otherwise GET, even on the performRequest path,
     * which opens the connection read-only.
     */
    protected String getHttpMethod() {
        if (paramNames == null || paramNames.length == 0) {
            return HttpConnection.POST;
        } else {
            return HttpConnection.GET;
        }
    }

    private void setRequestHeaders(HttpConnection conn) throws IOException {
        conn.setRequestMethod(getHttpMethod());
        conn
                .setRequestProperty(
                        "User-Agent",
                        "Mozilla/5.0 (SymbianOS/9.2; U; Series60/3.1 Nokia6120c/6.01; Profile/MIDP-2.0 Configuration/CLDC-1.1 )");
        conn.setRequestProperty("Accept_Language", "en-US");
        conn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded; charset=UTF-8");
        // Sends only the name=value pair kept by saveCookie, the same for every request.
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
    }

    /**
     * Only the part before the first ';' is kept. "sid=abc; Path=/" becomes "sid=abc", and it
     * replaces any earlier cookie.
     */
    private static void saveCookie(HttpConnection conn) throws IOException {
        String rawCookie = conn.getHeaderField("Set-cookie");
        if (rawCookie != null) {
            int end = rawCookie.indexOf(';');
            cookie = end >= 0 ? rawCookie.substring(0, end) : rawCookie;
        }
    }

    public final int getContentLength() {
        return this.contentLength;
    }

    /**
     * Logs the exception and returns the user's choice from the confirmation dialog, true meaning
     * retry.
     */
    protected boolean askRetry(IOException e) {
        e.printStackTrace();
        String csa1 = Localizer.getInstance().getString("m.httpError", "m.httpError");
        Main main = ((Main) Application.getInstance());
        boolean res = main.showConfirmationDialog(csa1, "dialog_icon_2.png",
                "m.Retry", "cancel");
        return res;
    }

    protected boolean askRetryForStatus(int status) {
        String csa = Localizer.getInstance().getString("m.httpError", "m.httpError");
        Main main = ((Main) Application.getInstance());
        // The status is appended directly to the localized message; a 404 shows the text followed
        // by "404".
        boolean res = main.showConfirmationDialog(csa + status, "dialog_icon_2.png",
                "m.Retry", "cancel");
        return res;
    }

    /**
     * The hooks below do nothing by default. writeBody runs only in runPost, before the response
     * code is read.
     */
    public void writeBody(DataOutputStream dos) throws IOException {
    }

    public void readBody(DataInputStream dis) throws IOException {
    }

    public void onFinished() {
    }

    public void onError() {
    }

    static Vector getPendingRequests() {
        return pendingRequests;
    }

    static Object getQueueLock() {
        return queueLock;
    }

    static boolean isRetryable(HttpRequest req) {
        return req.retryable;
    }

    /**
     * This runs on the caller's thread. Every path that does not return early falls through to
     * onFinished, including error paths where the user declined a retry, so onFinished may follow
     * onError; a retry runs runPost again, which calls onFinished itself.
     */
    static void runPost(HttpRequest req) {
        HttpConnection conn = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;

        try {
            // Opened read-write because the body is written to the output stream before
            // getResponseCode is called.
            conn = (HttpConnection) req.openConnection(req.url,
                    Connector.READ_WRITE);
            req.setRequestHeaders(conn);
            dos = conn.openDataOutputStream();
            req.writeBody(dos);

            int status = conn.getResponseCode();
            if (status == HttpConnection.HTTP_OK) {

                // Sets the field directly, so an override of readContentLength has no effect on
                // this path.
                req.contentLength = (int) conn.getLength();
                saveCookie(conn);

                dis = conn.openDataInputStream();
                req.readBody(dis);
            } else if (status == 302 || status == 301) {
                // A redirected POST continues as a GET through performRequest and returns here
                // without onFinished, and the body is not sent again.
                String location = conn.getHeaderField("location");
                req.url = location;
                Util.close(null);
                Util.close(conn);

                dis = null;
                conn = null;

                req.performRequest();
                return;
            } else {
                // On a non-200 status this returns before onFinished. The retry runs runPost again,
                // body and all, which ends with its own onFinished.
                boolean retry = req.askRetryForStatus(status);
                req.handlePostError(conn, null, dos, retry);
                return;
            }
        } catch (SecurityException se) {
            boolean retry = exitApp();
            req.handlePostError(conn, dis, dos, retry);
        } catch (IOException e) {
            boolean retry = req.askRetry(e);
            req.handlePostError(conn, dis, dos, retry);
            // After a retry the nested runPost has already called onFinished, so returning here
            // stops it from being called twice.
            if (retry) return;
        } catch (Throwable e) {
            e.printStackTrace();
            String csa = Localizer.getInstance().getString("m.httpError", "m.httpError");
            Main main = ((Main) Application.getInstance());
            boolean retry = main.showConfirmationDialog(csa,
                    "dialog_icon_2.png", "m.Retry", "cancel");
            req.handlePostError(conn, dis, dos, retry);
            if (retry) return;
        } finally {
            Util.close(dis);
            Util.close(dos);
            Util.close(conn);
        }
        req.onFinished();
    }

    /**
     * Runs on the caller's thread, like runPost; any redirects and retries all happen inside this
     * one call.
     */
    static void runGet(HttpRequest req) {
        req.performRequest();
    }
}
