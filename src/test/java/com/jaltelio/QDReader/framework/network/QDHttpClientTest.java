/*
 * Before each test this starts a JDK HttpServer on a free local port with five handlers and drives
 * QDHttpClient against it. /echo records the method, body and Cache-Control of each request and
 * answers {"Result":0}. /file honours a Range start, /whole ignores Range, /chunked sends no
 * length, and /missing answers 404. Synchronous calls run on a worker through offMain.
 * Asynchronous ones are pumped on the main looper by waitOnMain or by a sleep-and-idle loop. The
 * server is stopped after each test.
 */
package com.jaltelio.QDReader.framework.network;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's HTTP client against a server on 127.0.0.1: requests as built, responses and error
 * codes as parsed, and results handed to listeners on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QDHttpClientTest {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Ten known bytes, so a resumed download can be checked by comparing the final file with this
     * string.
     */
    private static final String FILE = "0123456789";

    private HttpServer server;
    private String base;
    /**
     * These references are written on the server's pool threads and read on the test thread after
     * the request has returned.
     */
    private final AtomicReference<String> lastMethod = new AtomicReference<>();
    private final AtomicReference<String> lastBody = new AtomicReference<>();
    private final AtomicReference<String> lastCacheControl = new AtomicReference<>();
    /**
     * When set, /echo waits on this latch for at most 5 s before answering, which keeps a request
     * in flight while the test cancels it. It is volatile so that the server threads see a newly
     * set latch.
     */
    private volatile CountDownLatch release;

    @Before
    public void setUp() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a held /echo request wait without blocking other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                if (release != null) {
                    try {
                        release.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
                lastMethod.set(exchange.getRequestMethod());
                lastCacheControl.set(exchange.getRequestHeaders().getFirst("Cache-Control"));
                // The body is read before the reply is sent. For a GET, read gives the empty
                // string.
                lastBody.set(read(exchange.getRequestBody()));
                reply(exchange, 200, "{\"Result\":0}");
            }
        });
        server.createContext("/file", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range == null) {
                    reply(exchange, 200, FILE);
                } else {
                    // Only the open form "bytes=N-" is handled. Removing "bytes=" and "-" leaves
                    // N, so "bytes=4-" gets a 206 reply with "456789".
                    int from = Integer.parseInt(range.replace("bytes=", "").replace("-", ""));
                    reply(exchange, 206, FILE.substring(from));
                }
            }
        });
        // /whole answers 200 with the full file even when a Range was sent, as a server without
        // range support would.
        server.createContext("/whole", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                reply(exchange, 200, FILE);
            }
        });
        server.createContext("/chunked", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // A length of 0 tells HttpServer to use chunked encoding, so the client sees no
                // Content-Length.
                exchange.sendResponseHeaders(200, 0);
                OutputStream out = exchange.getResponseBody();
                out.write(FILE.getBytes(UTF8));
                out.close();
            }
        });
        server.createContext("/missing", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // An empty body makes reply pass -1, so the 404 carries no body at all.
                reply(exchange, 404, "");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void syncPostSendsTheFormAndReturnsTheBody() throws Exception {
        final ContentValues values = new ContentValues();
        values.put("bookid", "42");
        QDHttpResp resp = offMain(new Callable<QDHttpResp>() {
            @Override
            public QDHttpResp call() {
                // ContentValues is sent form-encoded, so bookid 42 arrives as bookid=42.
                return new QDHttpClient.Builder().build().executePost(base + "/echo", values);
            }
        });

        assertEquals("POST", lastMethod.get());
        assertEquals("bookid=42", lastBody.get());
        // The success flag, the status code and the body parsed by toJson all come from the one
        // response.
        assertTrue(resp.isSuccess());
        assertEquals(200, resp.getCode());
        assertEquals(0, resp.toJson().optInt("Result", -1));
    }

    @Test
    public void builderSwitchesSetTheGetRequestCacheControl() throws Exception {
        offMain(new Callable<QDHttpResp>() {
            @Override
            public QDHttpResp call() {
                // setFlagB(false) on a GET gives a Cache-Control that contains no-cache.
                return new QDHttpClient.Builder().setFlagB(false).build().executeRequest(base + "/echo");
            }
        });
        assertTrue(lastCacheControl.get().contains("no-cache"));

        offMain(new Callable<QDHttpResp>() {
            @Override
            public QDHttpResp call() {
                // setForceRefresh(true) gives no-store instead, without no-cache alongside it.
                return new QDHttpClient.Builder().setForceRefresh(true).build().executeRequest(base + "/echo");
            }
        });
        assertTrue(lastCacheControl.get().contains("no-store"));
        assertFalse(lastCacheControl.get().contains("no-cache"));
    }

    @Test
    public void failuresBecomeErrorCodes() throws Exception {
        QDHttpResp notFound = offMain(new Callable<QDHttpResp>() {
            @Override
            public QDHttpResp call() {
                return new QDHttpClient.Builder().build().executeRequest(base + "/missing");
            }
        });
        assertFalse(notFound.isSuccess());
        // An HTTP error status is kept as the response code, 404 here, and is not turned into a
        // negative code.
        assertEquals(404, notFound.getCode());

        // freePort returns a port that has just been closed, so a connection to it is refused.
        // While a network is active this gives -20056.
        final String closed = "http://127.0.0.1:" + freePort() + "/echo";
        QDHttpResp refused = offMain(new Callable<QDHttpResp>() {
            @Override
            public QDHttpResp call() {
                return new QDHttpClient.Builder().build().executeRequest(closed);
            }
        });
        assertFalse(refused.isSuccess());
        assertEquals(-20056, refused.getCode());

        // with no active network every transport failure reads as "no network"
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network info set to null, the same refused request reads -10004 instead.
        shadowOf(manager).setActiveNetworkInfo(null);
        QDHttpResp offline = offMain(new Callable<QDHttpResp>() {
            @Override
            public QDHttpResp call() {
                return new QDHttpClient.Builder().build().executeRequest(closed);
            }
        });
        assertEquals(-10004, offline.getCode());
    }

    @Test
    public void asyncGetDeliversOnTheMainThreadUnlessItsContextIsCancelled() throws Exception {
        final AtomicReference<QDHttpResp> success = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp rs) {
                thread.set(Thread.currentThread());
                success.set(rs);
            }

            @Override
            public void onFailure(QDHttpResp rs) {
                success.set(rs);
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        // The first argument is the context's string, and cancelByContext(context) further down
        // drops a request enqueued this way.
        new QDHttpClient.Builder().build().enqueueGet(context.toString(), base + "/echo", listener);
        // Delivery is posted to the main looper, so waitOnMain idles the looper until the listener
        // has set the reference.
        waitOnMain(success);
        assertTrue(success.get().isSuccess());
        assertEquals(Looper.getMainLooper().getThread(), thread.get());

        success.set(null);
        // The latch holds back the server's reply until after the cancel, so the request is still
        // in flight when it is cancelled.
        release = new CountDownLatch(1);
        new QDHttpClient.Builder().build().enqueueGet(context.toString(), base + "/echo", listener);
        QDHttpClient.cancelByContext(context);
        release.countDown();
        // About one second of sleeping and idling the main looper gives a late delivery time to
        // arrive. success staying null shows that neither listener method ran.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(success.get());
    }

    @Test
    public void downloadResumesFromThePartialFileAndRenamesItWhenComplete() throws Exception {
        final File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "book.txt");
        final QDHttpClient client = new QDHttpClient.Builder().build();
        QDHttpResp resp = offMain(new Callable<QDHttpResp>() {
            @Override
            public QDHttpResp call() {
                // Without resume the whole file is fetched. The data goes to a .temp file that is
                // renamed to the target when complete, which is why no .temp is left afterwards.
                return client.downloadSync(base + "/file", target.getPath(), false);
            }
        });
        assertTrue(resp.isSuccess());
        assertEquals(FILE, contentOf(target));
        assertFalse(new File(target.getPath() + ".temp").exists());

        File partial = new File(target.getPath() + ".temp");
        OutputStream out = new java.io.FileOutputStream(partial);
        // A four-byte partial file with the target deleted sets up a resume. The client asks from
        // byte 4, /file replies 206 with 456789, and the two parts join into the full string.
        out.write("0123".getBytes(UTF8));
        out.close();
        target.delete();
        resp = offMain(new Callable<QDHttpResp>() {
            @Override
            public QDHttpResp call() {
                return client.downloadSync(base + "/file", target.getPath(), true);
            }
        });
        assertTrue(resp.isSuccess());
        assertEquals(FILE, contentOf(target));
    }

    @Test
    public void aResumeAnsweredWithTheWholeFileReplacesThePartialFile() throws Exception {
        final File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "whole.txt");
        // The .temp holds 0123 but /whole replies 200 with all ten bytes. Appending would give
        // fourteen bytes, so the result equals FILE only if the client writes the 200 body over
        // the partial data rather than after it.
        OutputStream out = new java.io.FileOutputStream(target.getPath() + ".temp");
        out.write("0123".getBytes(UTF8));
        out.close();
        QDHttpResp resp = offMain(new Callable<QDHttpResp>() {
            @Override
            public QDHttpResp call() {
                return new QDHttpClient.Builder().build().downloadSync(base + "/whole", target.getPath(), true);
            }
        });
        assertTrue(resp.isSuccess());
        assertEquals(FILE, contentOf(target));
    }

    @Test
    public void aDownloadWithoutAKnownLengthReadsToTheEnd() throws Exception {
        final File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chunked.txt");
        QDHttpResp resp = offMain(new Callable<QDHttpResp>() {
            @Override
            public QDHttpResp call() {
                // /chunked sends no Content-Length, so the download reads until the stream ends.
                return new QDHttpClient.Builder().build().downloadSync(base + "/chunked", target.getPath(), false);
            }
        });
        assertTrue(resp.isSuccess());
        assertEquals(FILE, contentOf(target));
    }

    private static String contentOf(File file) throws java.io.IOException {
        // The \A delimiter makes next() return the whole file as one token; an empty file would
        // make next() throw NoSuchElementException.
        return new Scanner(file, "UTF-8").useDelimiter("\\A").next();
    }

    /** the parsers refuse to read bodies on the main thread, as the app's callers never do */
    private static QDHttpResp offMain(final Callable<QDHttpResp> call) throws Exception {
        // Results and errors cross from the worker thread to the caller through these references.
        final AtomicReference<QDHttpResp> result = new AtomicReference<>();
        final AtomicReference<Exception> error = new AtomicReference<>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result.set(call.call());
                } catch (Exception e) {
                    error.set(e);
                }
            }
        });
        worker.start();
        // Waits at most 30 s. A call still running after that leaves result null, and the
        // assertion below fails.
        worker.join(30000);
        if (error.get() != null) {
            // An exception from the call is rethrown on the test thread, so the test fails with
            // its real cause.
            throw error.get();
        }
        assertNotNull(result.get());
        return result.get();
    }

    private static void waitOnMain(AtomicReference<?> ref) throws InterruptedException {
        // Polls up to 200 times with 25 ms sleeps, about five seconds, and idles the main looper
        // each time so that posted callbacks run. It returns quietly when time runs out and leaves
        // the check to the caller.
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int freePort() throws java.io.IOException {
        // Port 0 picks a free port, and the socket is closed again before returning, so nothing is
        // listening there when the test connects.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    private static String read(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        // An empty body, such as a GET's, has no token, so hasNext guards next and the method
        // gives "".
        return scanner.hasNext() ? scanner.next() : "";
    }

    private static void reply(HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(UTF8);
        // HttpServer takes -1 as no body and 0 as chunked, so an empty body must be sent as -1 to
        // get a fixed zero length.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
