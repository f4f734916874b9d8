package ro.lorrerio.hotnewsro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import ro.lorrerio.hotnewsro.stubs.StandInServer;

/**
 * Starts the stand-in server of stubs/ as the JVM's HTTP proxy, serving the files a test writes.
 */
public abstract class TestSupport {
    @Rule
    public TemporaryFolder sites = new TemporaryFolder();
    protected StandInServer server;

    /** AsyncTasks run one at a time on this worker, counted so that tests can wait for them. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final AtomicInteger PENDING = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            PENDING.incrementAndGet();
            WORKER.execute(() -> {
                try {
                    task.run();
                } finally {
                    PENDING.decrementAndGet();
                }
            });
        });
        server = new StandInServer(sites.getRoot(), 0);
        server.start();
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Writes the answer of a news site's URL.
     */
    protected void serve(String url, String body) throws Exception {
        java.net.URI uri = java.net.URI.create(url);
        String path = uri.getPath().endsWith("/") ? uri.getPath() + "index.html" : uri.getPath();
        File f = new File(new File(sites.getRoot(), uri.getHost()), path + (uri.getQuery() != null ? "?" + uri.getQuery() : ""));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper until no AsyncTask is left running or queued.
     */
    protected static void waitForTasks() throws InterruptedException {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return PENDING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /**
     * Waits until no AsyncTask is left running or queued, without running the main looper.
     */
    protected static void waitForBackground() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (PENDING.get() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper until the condition holds (background tasks post to it).
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
