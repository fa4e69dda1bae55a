/*
 * Launches a backend server as a separate JVM and lets tests wait for the request records it
 * writes. start builds the command from system properties, waits for the first output line to be
 * "listening" and registers a shutdown hook; stop kills the process so a later start launches a
 * fresh one. slowNetwork replaces Robolectric's AsyncTask executor so each task runs on its own
 * thread five seconds late, and awaitSlowNetwork joins those threads and drains the main looper.
 * All state is static and shared by every test class in the JVM.
 */
package idn.dewa.wlb2c.unogg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts stubs/server/BackendServer.java in its own JVM (unless -Dtest.external.server=true) and reads its records. */
public final class Backend {

    private static Process process;
    /**
     * The records file is deleted on each start, so awaitRecord never matches lines left by an
     * earlier run.
     */
    private static Path records = Paths.get(System.getProperty("java.io.tmpdir"), "backend-records.log");
    private static final List<Thread> slowCalls = new ArrayList<>();

    private Backend() {
    }

    public static synchronized void start() throws Exception {
        // Boolean.getBoolean is true only for the property value "true", ignoring case. With an
        // external server nothing is launched here, and stop finds no process.
        if (Boolean.getBoolean("test.external.server") || (process != null && process.isAlive())) {
            return;
        }
        Files.deleteIfExists(records);
        // The java launcher runs the given source file directly; merging stderr means a start-up
        // error becomes the first line read and appears in the exception.
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                System.getProperty("test.server.source"), System.getProperty("test.server.keystore"),
                System.getProperty("test.server.data"), records.toString()).redirectErrorStream(true).start();
        // Kills the child if the JVM exits without stop being called.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the server prints its first line; end of stream gives null, which fails the
        // check.
        String line = out.readLine();
        if (!"listening".equals(line)) {
            throw new IllegalStateException("backend stand-in did not start: " + line);
        }
    }

    public static synchronized void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            // The waitFor result is ignored; clearing the field lets the next start launch a new
            // process.
            process.waitFor(10, TimeUnit.SECONDS);
            process = null;
        }
    }

    /** Runs the app's background tasks as over a slow network: each on its own thread, five seconds late. */
    public static void slowNetwork() {
        // Each task sleeps 5000 ms on its own thread before running. Its result reaches the paused
        // main looper only when awaitSlowNetwork idles it.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread call = new Thread(() -> {
                try {
                    Thread.sleep(5000);
                    task.run();
                } catch (InterruptedException ignored) {
                }
            });
            // The list is plain, not synchronized, so slowNetwork and awaitSlowNetwork must be
            // called from the test thread.
            slowCalls.add(call);
            call.start();
        });
    }

    /** Waits for the slow calls, then hands their answers to the main thread. */
    public static void awaitSlowNetwork() throws InterruptedException {
        for (Thread call : slowCalls) {
            call.join();
        }
        // Cleared so a later call doesn't join threads that have already finished.
        slowCalls.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to ten seconds for a record line holding every part, and returns it. */
    public static String awaitRecord(String... parts) throws Exception {
        // Polls 100 times at 100 ms, about ten seconds in all, rereading the whole file each time.
        // With no parts, any first line matches.
        for (int i = 0; i < 100; i++) {
            if (Files.exists(records)) {
                for (String line : Files.readAllLines(records, StandardCharsets.UTF_8)) {
                    boolean all = true;
                    for (String part : parts) {
                        // Each part must appear somewhere in the same line, as a substring in any
                        // order.
                        all &= line.contains(part);
                    }
                    if (all) {
                        return line;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no record with " + String.join(", ", parts));
    }
}
