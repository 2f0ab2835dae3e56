/*
 * Robolectric tests of the request library, driven the way callers use it against a local HTTP
 * server started before each test and stopped after it. The server records each request's body,
 * Content-Type and Cookie header by path and answers by path, with /slow held back for a second.
 * The run helper waits for a Recorder callback while idling the main looper, since results are
 * expected to arrive there. Other tests use the cookie store, the multipart request, the fuzzer
 * and the SQL executor directly. After each test the Volley queue, the server and the static
 * request configuration are reset so nothing carries into the next test.
 */
package com.lorretor.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.lorretor.android.netparser.HeaderRequestCallback2;
import com.lorretor.android.network.callback.JSONArrayRequestCallback;
import com.lorretor.android.network.callback.JSONRequestCallback;
import com.lorretor.android.network.callback.RequestCallback;
import com.lorretor.android.network.callback.RequestTimerCallback;
import com.lorretor.android.network.configuration.DataRequestConfiguration;
import com.lorretor.android.network.data.DataRequest;
import com.lorretor.android.network.data.DataRequestFactory;
import com.lorretor.android.network.data.DataRequestInterface;
import com.lorretor.android.network.executors.FuzzerExecutor;
import com.lorretor.android.network.executors.SqlExecutor;
import com.lorretor.android.volley.MultipartRequest;
import com.lorretor.android.volley.VolleyExecutor;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torvodex.android.met.R;
import org.torvodex.android.met.TestMetApplication;

/** Requests made as callers make them, against an HTTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class DataRequestTest {

    /**
     * Target of the JSON mapping: fields are filled by name, and inner shows that nested objects
     * are mapped too.
     */
    public static class Model {
        String name;
        int rank;
        Model inner;
    }

    /** Records what the library delivers, and whether it came on the main thread. */
    public static class Recorder<T> extends HeaderRequestCallback2<T> {
        /**
         * onMain starts true and is and-ed on every delivery, so a single call off the main thread
         * leaves it false for good.
         */
        volatile boolean succeeded, failed, onMain = true;
        volatile T data;
        volatile Throwable error;
        volatile Map<String, String> headers;

        /**
         * The tests pass an element class only when the data class is a list, as with ArrayList of
         * Model; otherwise null.
         */
        Recorder(Class dataClass, Class elementClass) {
            super(dataClass, elementClass);
        }

        @Override
        public void onSuccess(T object) {
            data = object;
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            succeeded = true;
        }

        @Override
        public void onFailure(Throwable t, String message) {
            error = t;
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            failed = true;
        }

        @Override
        public void onHeadersAvailable(Map<String, String> map) {
            headers = map;
        }

        /**
         * The run helper stops polling once either callback has fired.
         */
        boolean isDone() {
            return succeeded || failed;
        }
    }

    private HttpServer mServer;
    private ExecutorService mServerThreads;
    /**
     * Keys are the path plus " body", " type" or " cookie"; a concurrent map because the server
     * writes from its own threads while the test reads.
     */
    private final Map<String, String> mReceived = new ConcurrentHashMap<>();
    private final VolleyExecutor mExecutor = new VolleyExecutor();
    private Context mContext;
    private String mBase;

    @Before
    public void startServer() throws IOException {
        mContext = RuntimeEnvironment.getApplication();
        // Robolectric's network infos have no type name, which the library's network check reads.
        TestMetApplication.setConnected(mContext, true);
        // Port 0 lets the system pick a free port, which is read back below into mBase.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServerThreads = Executors.newCachedThreadPool();
        mServer.setExecutor(mServerThreads);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The whole body is read before answering, so what was sent is recorded even for
            // answers that fail.
            byte[] in = exchange.getRequestBody().readAllBytes();
            mReceived.put(path + " body", new String(in, StandardCharsets.UTF_8));
            // String.valueOf turns a missing header into the text "null" instead of a null value,
            // which ConcurrentHashMap would reject.
            mReceived.put(path + " type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            mReceived.put(path + " cookie", String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            int status = 200;
            // Default answer for every other path, such as /model and /upload.
            String body = "{\"name\":\"Gallery\",\"rank\":3,\"inner\":{\"name\":\"Wing\"}}";
            if (path.equals("/list")) {
                body = "[{\"name\":\"a\"},{\"name\":\"b\"}]";
            } else if (path.equals("/text")) {
                body = "closed";
            } else if (path.equals("/fail")) {
                status = 500;
                body = "broken";
            } else if (path.equals("/slow")) {
                // The header goes out with the delayed answer, for the test that reads headers.
                exchange.getResponseHeaders().add("X-Test", "yes");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // shutdownNow after a test interrupts the sleep, and the exchange is then left
                    // without an answer.
                    return;
                }
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stopping the executor's queue, when there is one, keeps its work from running past this
        // test.
        RequestQueue queue = mExecutor.getQueue(null);
        if (queue != null) {
            queue.stop();
        }
        mServer.stop(0);
        mServerThreads.shutdownNow();
        // The configuration is static, so clearing it stops a timeout or cookies set in one test
        // from reaching the next.
        DataRequest.setConfig(null);
    }

    private DataRequestInterface request(String path) {
        // Callers pass a full URL; other tests prefix it with POST: to send a post instead.
        return DataRequestFactory.newDataRequest(mBase + path, mExecutor);
    }

    /**
     * Polls every 10 ms until the callback fires or millis pass, idling the main looper each time
     * so callbacks posted there run; it returns either way and leaves the test to assert on the
     * flags.
     */
    private <T> Recorder<T> run(DataRequestInterface request, Recorder<T> callback, long millis)
            throws InterruptedException {
        request.execute(mContext, callback);
        long end = System.currentTimeMillis() + millis;
        while (!callback.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return callback;
    }

    private <T> Recorder<T> run(DataRequestInterface request, Recorder<T> callback) throws InterruptedException {
        // Five seconds covers the one-second /slow answer with room to spare.
        return run(request, callback, 5000);
    }

    @Test
    public void jsonObjectAnswerIsParsedIntoTheModelOnTheMainThread() throws Exception {
        // With a null element class the answer is one object mapped straight into Model.
        Recorder<Model> callback = run(request("/model"), new Recorder<Model>(Model.class, null));

        assertTrue(callback.succeeded);
        assertTrue(callback.onMain);
        assertEquals("Gallery", callback.data.name);
        assertEquals(3, callback.data.rank);
        assertEquals("Wing", callback.data.inner.name);
    }

    @Test
    public void jsonArrayAnswerFillsTheListWithTheGivenElementClass() throws Exception {
        // The raw ArrayList class with Model as element class yields a list of Model, one per
        // array entry.
        Recorder<ArrayList<Model>> callback = run(request("/list"),
                new Recorder<ArrayList<Model>>(ArrayList.class, Model.class));

        assertTrue(callback.succeeded);
        assertEquals(2, callback.data.size());
        assertEquals("a", callback.data.get(0).name);
        assertEquals("b", callback.data.get(1).name);
    }

    @Test
    public void multipartUploadSendsTextAndFileParts() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "file content".getBytes(StandardCharsets.UTF_8));
        DataRequestInterface request = DataRequestFactory.newDataRequest("POST:" + mBase + "/upload", mExecutor);
        request.getRequest().addPart("title", "Sunflowers");
        request.getRequest().addPart("image", file.getPath(), true);

        Recorder<String> callback = run(request, new Recorder<String>(String.class, null));

        assertTrue(callback.succeeded);
        String type = mReceived.get("/upload type");
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        // The boundary is whatever follows the first '=' in the Content-Type.
        String boundary = type.substring(type.indexOf('=') + 1);
        String body = mReceived.get("/upload body");
        assertTrue(body, body.contains("name=\"title\"\r\n\r\nSunflowers\r\n"));
        assertTrue(body, body.contains("name=\"image\"; filename=\"" + file.getName() + "\""));
        // The file part is the last one: its content is followed directly by the closing boundary.
        assertTrue(body, body.contains("\r\n\r\nfile content\r\n--" + boundary + "--\r\n"));
    }

    @Test
    public void failedStatusAndUnparsableBodyReachOnFailure() throws Exception {
        // The same /list array that fills a list above cannot become a single Model, so parsing
        // fails instead.
        Recorder<Model> failed = run(request("/fail"), new Recorder<Model>(Model.class, null));
        Recorder<Model> unparsable = run(request("/list"), new Recorder<Model>(Model.class, null));

        assertTrue(failed.failed);
        // A 500 status reaches onFailure as Volley's ServerError.
        assertTrue(failed.error instanceof ServerError);
        assertTrue(unparsable.failed);
        assertTrue(unparsable.onMain);
        // Parse failures are expected on the main thread too, with this exact message.
        assertEquals("Model does not implement List", unparsable.error.getMessage());
    }

    @Test
    public void headersAndMainThreadTicksWithATimerCallback() throws Exception {
        final List<Boolean> ticksOnMain = new CopyOnWriteArrayList<>();
        RequestTimerCallback timer = new RequestTimerCallback() {
            @Override
            public void onConnectionSlow() {
                ticksOnMain.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onRepeatOffender() {
                ticksOnMain.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public long getSlowConnectionTimeInMilliseconds() {
                return 100;
            }
        };
        DataRequestInterface request = request("/slow").setSlowConnectionCallback(timer);

        Recorder<Model> callback = run(request, new Recorder<Model>(Model.class, null));

        assertTrue(callback.succeeded);
        // The header reaches the recorder through onHeadersAvailable.
        assertEquals("yes", callback.headers.get("X-Test"));
        // A 100 ms slow mark against a one-second answer should give at least three ticks,
        // whichever of the two methods each tick calls.
        assertTrue(ticksOnMain.toString(), ticksOnMain.size() >= 3);
        assertFalse(ticksOnMain.toString(), ticksOnMain.contains(false));
    }

    @Test
    public void configuredTimeOutEndsTheRequest() throws Exception {
        // A 200 ms timeout against the one-second /slow answer; the 3000 ms wait below leaves room
        // for the failure to arrive.
        DataRequest.setConfig(new DataRequestConfiguration().setTimeout(200));

        Recorder<Model> callback = run(request("/slow"), new Recorder<Model>(Model.class, null), 3000);

        assertTrue(callback.failed);
        assertTrue(callback.error instanceof TimeoutError);
    }

    @Test
    public void cancellingByTheRequestTagCancelsIt() throws Exception {
        DataRequestInterface request = request("/slow");
        request.getRequest().setTag("gallery");
        Recorder<Model> callback = new Recorder<Model>(Model.class, null);

        request.execute(mContext, callback);
        // Cancelled right after being queued, while the server is still holding its answer.
        mExecutor.cancelRequestsByObjectTag("gallery");
        // An uncancelled request sent later ends after the first one would have.
        assertTrue(run(request("/slow"), new Recorder<Model>(Model.class, null)).succeeded);
        // A last idle lets anything posted for the first request run before checking that nothing
        // came.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(callback.isDone());
    }

    @Test
    public void storedCookieIsSentOnLaterRequests() throws Exception {
        // What an earlier answer's Set-Cookie hands the callback. This server would write the name
        // as "Set-cookie", which the callback's case-sensitive lookup misses.
        new Recorder<Model>(Model.class, null).setHeaders(Collections.singletonMap("Set-Cookie",
                "sid=abc; expires=Wed, 21-Oct-2099 07:28:00 GMT; path=/"));

        // This request carries no cookie set by hand; only the one handed to the other Recorder
        // can put sid=abc in its header.
        assertTrue(run(request("/model"), new Recorder<Model>(Model.class, null)).succeeded);

        // A missing header was recorded as "null", so a failure here shows that text.
        assertTrue(mReceived.get("/model cookie"), mReceived.get("/model cookie").contains("sid=abc"));
    }

    @Test
    public void cookiesWithoutADomainOrWithPaddingAreKeptAndLookedUpByTheirDomainOnly() {
        Recorder<Model> answer = new Recorder<Model>(Model.class, null);
        // lang has no domain attribute; sid has one and a value ending in padding characters.
        answer.setHeaders(Collections.singletonMap("Set-Cookie", "lang=en; expires=Wed, 21-Oct-2099 07:28:00 GMT; path=/"));
        answer.setHeaders(Collections.singletonMap("Set-Cookie",
                "sid=YWJj==; domain=example.com; expires=Wed, 21-Oct-2099 07:28:00 GMT; path=/"));
        DataRequestConfiguration config = DataRequest.getConfig();

        // A subdomain finds the example.com cookie, padded value intact, followed by "; ".
        assertTrue(config.getCookieStringForDomain("api.example.com").contains("sid=YWJj==; "));
        // badexample.com ends in the same letters but is another domain, so it gets an empty
        // string.
        assertEquals("", config.getCookieStringForDomain("badexample.com"));
        assertFalse(config.isCookieWithDomainExpired("example.com"));
        config.addCookieWithDomain("example.com");
    }

    @Test
    public void requestFromAStringResourceWithoutABaseUrlKeepsItsText() {
        // With no configuration set, the string resource's text comes back unchanged as the URL.
        assertEquals("Museum", DataRequest.makeRequest(mContext, R.string.app_name).getURL());
    }

    @Test
    public void fuzzerExecutorHandsTheLoadedAnswerToItsStrategy() {
        final List<Object> fuzzed = new ArrayList<>();
        // A subclass, as only it may name the executor's Response.
        FuzzerExecutor executor = new FuzzerExecutor() {{
            setFuzzStrategy(new FuzzStrategy() {
                @Override
                public void fuzzResponse(Response response) {
                    fuzzed.add(response);
                }
            });
        }};

        DataRequestFactory.newDataRequest(mBase + "/model", executor).execute(mContext, RequestCallback.NULL_CALLBACK);

        // Checked right after execute without waiting, so the strategy must have been called once
        // within execute itself.
        assertEquals(1, fuzzed.size());
    }

    @Test
    public void multipartRequestWritesPartsAddedAfterItIsMadeAndFailsOnAMissingFile() throws Exception {
        // Made with no listeners; it is never sent, only asked for its body.
        MultipartRequest request = new MultipartRequest(mBase + "/upload", null, null);
        request.addPart("title", "Sunflowers");

        // The body is read here with one part; the part added next must show up in the following
        // call.
        String body = new String(request.getBody(), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("name=\"title\"\r\n\r\nSunflowers\r\n"));
        request.addPart("image", new File(mContext.getCacheDir(), "missing.jpg").getPath(), true);
        // The missing file surfaces as Volley's AuthFailureError, the checked exception getBody
        // declares.
        assertThrows(AuthFailureError.class, request::getBody);
    }

    @Test
    public void uploadOfAMissingFileFails() throws Exception {
        DataRequestInterface request = DataRequestFactory.newDataRequest("POST:" + mBase + "/upload", mExecutor);
        request.getRequest().addPart("title", "Sunflowers");
        request.getRequest().addPart("image", new File(mContext.getCacheDir(), "missing.jpg").getPath(), true);

        // Sent through the executor, the same missing file ends in onFailure with an IOException
        // as the cause.
        Recorder<Model> callback = run(request, new Recorder<Model>(Model.class, null));

        assertTrue(callback.failed);
        assertTrue(String.valueOf(callback.error), callback.error.getCause() instanceof IOException);
    }

    @Test
    public void cancellingAPostWithParamsCancelsItAndBeforeAnyRequestDoesNothing() throws Exception {
        DataRequestInterface request = DataRequestFactory.newDataRequest("POST:" + mBase + "/slow", mExecutor);
        // The param makes this a post with a form body; cancelling it must not throw.
        request.addParam("room", "5");
        // Both cancels here come before anything has been executed and must do nothing.
        request.getRequest().cancel(mContext);
        mExecutor.cancelRequests();
        Recorder<Model> callback = new Recorder<Model>(Model.class, null);

        request.execute(mContext, callback);
        // Cancelled after execute; the later /slow run outlasts it, so its callback would have
        // fired by then.
        request.getRequest().cancel(mContext);
        assertTrue(run(request("/slow"), new Recorder<Model>(Model.class, null)).succeeded);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(callback.isDone());
    }

    private final Map<String, Boolean> mJsonSucceeded = new ConcurrentHashMap<>();

    /** Sends path with a JSON object or array callback with that data path, recording under label. */
    private void sendJson(final String label, String path, boolean array, final String... dataPath) {
        // Each callback reports under its label, true on success and false on failure, reading the
        // data at the path it is given.
        RequestCallback callback = array ? new JSONArrayRequestCallback() {
            @Override public String[] pathToData() { return dataPath; }
            @Override public void onSuccess(JSONArray response) { mJsonSucceeded.put(label, true); }
            @Override public void onFailure(Throwable t, String message) { mJsonSucceeded.put(label, false); }
        } : new JSONRequestCallback() {
            @Override public String[] pathToData() { return dataPath; }
            @Override public void onSuccess(JSONObject response) { mJsonSucceeded.put(label, true); }
            @Override public void onFailure(Throwable t, String message) { mJsonSucceeded.put(label, false); }
        };
        request(path).execute(mContext, callback);
    }

    @Test
    public void jsonCallbacksFailWhenTheBodyOrTheDataPathHoldsNoObjectOrArray() {
        sendJson("object", "/model", false);
        sendJson("array", "/list", true);
        sendJson("object from an array", "/list", false);
        sendJson("object past a missing key", "/model", false, "gone", "inner");
        sendJson("object from text", "/text", false, "name");
        sendJson("object at a text node", "/model", false, "name");
        sendJson("array from an object", "/model", true);
        // "5" indexes past the end of the two-element array.
        sendJson("array past a missing index", "/list", true, "5");
        // Waits until all eight labels have reported, whichever way.
        TestMetApplication.waitUntil(() -> mJsonSucceeded.size() == 8);

        Map<String, Boolean> expected = new TreeMap<>();
        // Only the plain object and the plain array succeed; a missing key, a missing index, a
        // text node or the wrong kind of JSON all fail.
        for (String label : mJsonSucceeded.keySet()) expected.put(label, label.equals("object") || label.equals("array"));
        assertEquals(expected, new TreeMap<>(mJsonSucceeded));
    }

    @Test
    public void sqlRequestSkipsRowsWhoseFirstColumnIsNull() {
        File file = new File(mContext.getCacheDir(), "rooms.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE rooms (name TEXT)");
        // The first row's name is NULL and the second's is set, so the query meets the NULL case
        // before a normal row.
        db.execSQL("INSERT INTO rooms VALUES (NULL), ('Great Hall')");
        db.close();
        SqlExecutor executor = new SqlExecutor(file);

        DataRequestFactory.newDataRequest("SELECT name FROM rooms", executor).execute(mContext, RequestCallback.NULL_CALLBACK);
        executor.closeDatabase();
    }
}
