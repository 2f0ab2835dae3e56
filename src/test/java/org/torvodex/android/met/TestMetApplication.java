package org.torvodex.android.met;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import com.lorretor.android.netparser.RequestCallback2;

import org.robolectric.shadows.ShadowNetworkInfo;

import contentstub.ContentServer;

/**
 * The tests' application: every test starts like a new process, against its own copy of the
 * content stand-in (stubs/content) served on this machine. Subclasses change that copy first.
 */
public class TestMetApplication extends Application {
    public static ContentServer server;
    public static File content;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        endPreviousProcess();
        try {
            if (server != null) server.stop();
            content = Files.createTempDirectory("content").toFile();
            copy(new File("stubs/content").toPath(), content.toPath());
            prepareContent(new File(content, "resources/metapp/xml/v2/production"));
            server = new ContentServer(content, 0);
            server.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.setProperty("met.content.url", server.getUrl() + "/resources/metapp/xml/v2/production/");
        System.setProperty("met.version.url", server.getUrl() + "/resources/app/android_force_update.json");
        resetProcessState();
        setConnected(base, true);
    }

    /** Android creates the manifest's providers as the process starts; Robolectric on first use. */
    @Override
    public void onCreate() {
        super.onCreate();
        getContentResolver().acquireContentProviderClient("org.torvodex.android.met.uimessages").release();
        getContentResolver().acquireContentProviderClient("org.torvodex.android.met.content").release();
    }

    /** The app counts only networks named WIFI or MOBILE; Robolectric's default ones have no name. */
    public static void setConnected(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", connected);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, (NetworkInfo.State) null);
        try {
            field(NetworkInfo.class, "mTypeName").set(info, name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        shadowOf(info).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        return info;
    }

    /** Replaces text in a content document, as an edit on the content server would. */
    public static void replaceIn(File document, String target, String replacement) throws IOException {
        String text = new String(Files.readAllBytes(document.toPath()), StandardCharsets.UTF_8);
        Files.write(document.toPath(), text.replace(target, replacement).getBytes(StandardCharsets.UTF_8));
    }

    /** Called with the folder of the content documents before the server starts. */
    protected void prepareContent(File documents) throws IOException {
    }

    /**
     * Ends the previous test's requests as the end of its process would: callbacks still waiting
     * for an answer are cancelled, and answers already being parsed finish against the previous
     * state (bounded).
     */
    private static void endPreviousProcess() {
        RequestCallback2.cancelAll();
        try {
            ThreadPoolExecutor parsing = (ThreadPoolExecutor) field(
                    Class.forName("com.lorretor.android.netparser.AbsRequestCallback2"), "PARSE_SERVICE").get(null);
            long deadline = System.currentTimeMillis() + 10000;
            do {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            } while ((parsing.getActiveCount() > 0 || !parsing.getQueue().isEmpty())
                    && System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Static state that a new process would not have: singletons, listeners and caches. */
    private static void resetProcessState() {
        String met = "org.torvodex.android.met.";
        set(met + "content.MetPreferences", "sInstance", null);
        set(met + "data.DbManager", "sInstance", null);
        set(met + "content.UITextRetrieve", "sInstance", null);
        set(met + "v2.navigate.LinkResolver", "sInstance", null);
        set(met + "version.VersionControl", "sCheckedThisSession", false);
        set(met + "content.MetContentProvider", "sPrimaryUri", null);
        set(met + "widget.NetworkImageCache", "sInstance", null);
        set(met + "widget.URINetworkImageView", "sImageLoader", null);
        clear(met + "view.MeasurementCache", "CACHED_DIMENSIONS");
        clear(met + "content.UIContentProvider", "listeners");
        clear(met + "content.ConnectionReceiver", "sConnectionListeners");
        clear(met + "content.ConnectionReceiver", "sWaitingForConnection");
        clear(met + "content.MetCachingPolicy", "CACHE");
        clear(met + "content.MetCachingPolicy", "CACHE_INTERVAL_MAP");
        try {
            Class<?> executor = Class.forName("com.lorretor.android.volley.VolleyExecutor");
            field(executor, "mQueue").set(executor.getField("DEFAULT_EXECUTOR").get(null), null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void set(String className, String name, Object value) {
        try {
            field(Class.forName(className), name).set(null, value);
        } catch (ClassNotFoundException e) {
            // that part of the app is not in the build
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void clear(String className, String name) {
        try {
            Object o = field(Class.forName(className), name).get(null);
            if (o instanceof Map) ((Map<?, ?>) o).clear();
            else ((Collection<?>) o).clear();
        } catch (ClassNotFoundException e) {
            // that part of the app is not in the build
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Runs the main looper, its clock keeping step with real time so that delayed posts (such as
     * the image loader's batched deliveries) run, until the condition holds; fails after 20 seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
