/*
 * Starts the script as a child process and blocks until its port accepts a connection, or stops
 * that process. Both methods are synchronized on the class, so a restart and a stop from different
 * threads never interleave on the process field.
 */
package com.vellaren.myindomaret;

import java.io.File;
import java.net.Socket;

/**
 * Starts stubs/server.py, the stand-in for the app's server and the verification service, on the
 * port HOME_URL names, with its seed data fresh.
 */
public final class StandInServer {

    public static final int PORT = 18080;
    /**
     * Holds the running server process, or null when none is running; only restart and stop write
     * it.
     */
    private static Process process;

    private StandInServer() {
    }

    public static synchronized void restart() throws Exception {
        // Stopping first frees the port for the new process. Otherwise the old server could still
        // answer the readiness probe below.
        stop();
        process = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(PORT))
                .directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stand-in-server.log"))
                .start();
        // Each restart adds another hook. Every hook only calls stop, which does nothing once
        // process is null.
        Runtime.getRuntime().addShutdownHook(new Thread(StandInServer::stop));
        // Probes up to 100 times at 100 ms, about ten seconds in all, and returns on the first
        // connect that succeeds.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("localhost", PORT)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stand-in server did not start");
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                // Waiting for the exit keeps a following restart from racing the old process for
                // the port.
                process.waitFor();
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }
}
