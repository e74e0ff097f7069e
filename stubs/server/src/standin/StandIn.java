/*
 * The stand-in server: one program in place of the school server, its object store and its
 * chat server, none of which can be had. It keeps its data in memory, loaded at start from
 * seed.json, and does the real work of each route. It listens on 127.0.0.1 (or standin.ip), HTTP on port 80 and
 * HTTPS on 443 (standin.http.port and standin.https.port change them), with the key in the
 * PKCS12 file named by standin.keystore. The pictures in the folder named by standin.files are
 * served from the object store. Runs point the app's host names at it with
 * -Djdk.net.hosts.file=stubs/hosts.
 *
 * Answers follow the app's rules: success is 200 with {"data": ...}, "nothing" is 220, an error is
 * a 4xx status with {"msg": "..."}; a request without a valid "token" header where one is needed
 * gets 401. Paths are matched with repeated slashes folded into one; on the HTTP and HTTPS ports a
 * small front does that before the JDK's HttpServer, which newer JDKs make refuse a path starting "//".
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** What a route answers. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply data(Object data) {
            JsonObject envelope = new JsonObject();
            envelope.add("data", GSON.toJsonTree(data));
            return json(200, envelope);
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json;charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Reply empty() {
            return json(220, new JsonObject());
        }

        static Reply html(String html) {
            return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A refusal with its status and message. */
    public static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<>();

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A route for every path under prefix. */
    public void routeUnder(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    Reply dispatch(Request request) throws Exception {
        Route route = routes.get(request.path);
        if (route == null) {
            for (Map.Entry<String, Route> entry : prefixRoutes.entrySet()) {
                if (request.path.startsWith(entry.getKey())) {
                    route = entry.getValue();
                }
            }
        }
        if (route == null) {
            throw new Failure(404, "没有这个接口: " + request.path);
        }
        return route.handle(request);
    }

    private final HttpHandler handler = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) {
            Reply reply;
            try {
                reply = dispatch(new Request(exchange));
            } catch (Failure failure) {
                reply = message(failure.status, failure.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                reply = message(500, String.valueOf(e));
            }
            try (OutputStream out = exchange.getResponseBody()) {
                if (reply.type != null) {
                    exchange.getResponseHeaders().set("Content-Type", reply.type);
                }
                exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                out.write(reply.body);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    static Reply message(int status, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("msg", msg);
        return Reply.json(status, body);
    }

    static JsonObject loadSeed() throws Exception {
        try (InputStream in = StandIn.class.getResourceAsStream("/seed.json")) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public void start() throws Exception {
        InetSocketAddress http = new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), Integer.getInteger("standin.http.port", 80));
        HttpServer server = HttpServer.create(new InetSocketAddress(http.getAddress(), 0), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        front(new ServerSocket(), http, server.getAddress().getPort());

        String keystore = System.getProperty("standin.keystore");
        if (keystore != null) {
            char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            front(ssl.getServerSocketFactory().createServerSocket(), new InetSocketAddress(http.getAddress(), Integer.getInteger("standin.https.port", 443)), server.getAddress().getPort());
        }
    }

    /**
     * The HTTP and HTTPS ports are small fronts for the HTTP server (the HTTPS one ends the TLS):
     * newer JDKs' HttpServer refuses a request path that starts with "//", which the app's update
     * check sends. The front folds those slashes and passes each request on, one a connection.
     */
    private static void front(ServerSocket listener, InetSocketAddress address, int backPort) throws IOException {
        listener.bind(address);
        new Thread(() -> {
            while (true) {
                try {
                    Socket client = listener.accept();
                    new Thread(() -> relay(client, address.getAddress(), backPort)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    private static void relay(Socket client, InetAddress host, int port) {
        try (Socket front = client; Socket back = new Socket(host, port)) {
            InputStream in = front.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
                last = last << 8 | b;
            }
            String[] lines = head.toString("ISO-8859-1").split("\r\n");
            StringBuilder request = new StringBuilder(lines[0].replaceFirst(" //+", " /")).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].regionMatches(true, 0, "Connection:", 0, 11)) {
                    request.append(lines[i]).append("\r\n");
                }
            }
            OutputStream toBack = back.getOutputStream();
            toBack.write(request.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            toBack.flush();
            new Thread(() -> {
                try {
                    in.transferTo(toBack);
                } catch (IOException ignored) {
                    // the exchange ended
                }
            }).start();
            back.getInputStream().transferTo(front.getOutputStream());
        } catch (IOException ignored) {
            // the client or the server closed the connection
        }
    }

    public static void main(String[] args) throws Exception {
        JsonObject seed = loadSeed();
        StandIn server = new StandIn();
        ObjectStore store = new ObjectStore(server, Paths.get(System.getProperty("standin.files", "files")));
        School school = new School(server, seed, store);
        new Marking(server, seed, school);
        new StuTask(server, seed, school);
        new Account(server, seed, school);
        new Chat(server, seed, school).start();
        new Attendance(server, seed, school);
        new Tasks(server, seed, school);
        new Start(server, seed, school);
        new Finder(server, seed, school);
        new Timeline(server, seed, school);
        server.start();
        System.out.println("stand-in server ready");
        // Started for a test run: ends with the test JVM, even when that one dies without its shutdown hooks.
        Long parent = Long.getLong("standin.parent");
        if (parent != null) {
            ProcessHandle.of(parent).ifPresentOrElse(p -> p.onExit().thenRun(() -> System.exit(0)), () -> System.exit(0));
        }
    }
}
