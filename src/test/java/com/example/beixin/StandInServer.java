package com.example.beixin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-in server (stubs/server, built into target/standin) as its own program once for
 * the whole test run, unless one already listens on its HTTPS port.
 */
public final class StandInServer {
    /** The loopback address it listens on; the hosts file given to the tests maps the server names to it. */
    private static final String IP = System.getProperty("standin.ip", "127.0.0.1");

    private StandInServer() {
    }

    public static synchronized void start() throws Exception {
        if (listening()) {
            return;
        }
        String standin = new File("target/standin").getAbsolutePath();
        final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", standin, "-Dstandin.keystore=" + standin + "/standin.p12", "-Dstandin.files=" + standin + "/files",
                "-Dstandin.ip=" + IP, "-Dstandin.parent=" + ProcessHandle.current().pid(),
                "standin.StandIn")
                // Its output goes to a file, so that no pipe of the test JVM stays open after that JVM ends.
                .redirectErrorStream(true).redirectOutput(new File("target/standin.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(IP, 443), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
