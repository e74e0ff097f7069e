/*
 * Part of the stand-in server (see StandIn.java): the chat server. It takes the app's WebSocket at
 * ws://<standin.ip>:<standin.ws.port>/im/socket (the JDK has no WebSocket server, so the small
 * framing it needs is written here), knows the user by the session token sent with the handshake,
 * relays messages between connected users, acknowledges each to its sender, keeps them for the
 * history and keeps those of users not connected for the offline request. Its HTTP routes serve
 * the contact lists (from the stored teachers, classes and students), the history and the offline
 * messages.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Chat {
    static final int PAGE = 20;
    static final int PORT = Integer.getInteger("standin.ws.port", 8090);

    private final JsonObject seed;
    private final School school;
    /** Every message, one row a recipient, oldest first. */
    private final List<JsonObject> history = new ArrayList<>();
    /** The rows not yet delivered, by recipient. */
    private final Map<String, List<JsonObject>> offline = new HashMap<>();
    /** The open connections, by user imid. */
    private final Map<String, List<Connection>> online = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    Chat(StandIn server, JsonObject seed, School school) {
        this.seed = seed;
        this.school = school;
        server.route("/im/getteacherchatlist", request -> StandIn.Reply.data(teachers(school.user(request))));
        server.route("/im/getstudentchatlist", request -> StandIn.Reply.data(classes(school.user(request))));
        server.route("/im/offline", this::offline);
        server.route("/im/history", this::history);
    }

    /** The teachers of the user's school, ordered by the initial and pinyin of their names. */
    private JsonArray teachers(JsonObject user) {
        Map<String, JsonObject> sorted = new TreeMap<>();
        for (JsonElement row : seed.getAsJsonArray("teachers")) {
            JsonObject teacher = row.getAsJsonObject();
            if (!teacher.get("schoolid").equals(user.get("schoolid"))) {
                continue;
            }
            JsonElement spelled = seed.getAsJsonObject("pinyin").get(teacher.get("userid").getAsString());
            String pinyin = spelled == null ? "#" : spelled.getAsString();
            String initial = pinyin.substring(0, 1).toUpperCase();
            JsonObject item = new JsonObject();
            item.add("teacher_id", teacher.get("userid"));
            item.add("im_teacher_id", teacher.get("imid"));
            item.add("teacher_name", teacher.get("tch_name"));
            item.add("teacher_photo", teacher.get("u_avatar"));
            item.add("teacher_phone", teacher.get("u_phone"));
            item.add("teacher_sex", teacher.get("u_sex"));
            JsonObject course = school.find("courses", "teacher_id", teacher.get("userid").getAsString());
            if (course != null) {
                item.add("class_id", course.get("class_id"));
                item.add("class_name", school.find("classes", "class_id", course.get("class_id").getAsString()).get("class_name"));
                item.add("course_code", course.get("course_code"));
                item.add("course_name", course.get("course_name"));
            }
            item.addProperty("fristPinyin", initial.matches("[A-Z]") ? initial : "#");
            item.addProperty("pinyin", pinyin);
            sorted.put(item.get("fristPinyin").getAsString() + pinyin + teacher.get("userid").getAsString(), item);
        }
        JsonArray list = new JsonArray();
        sorted.values().forEach(list::add);
        return list;
    }

    /** The classes the user teaches, each {"classid": [its students]}. */
    private JsonArray classes(JsonObject user) {
        Map<String, JsonArray> classes = new LinkedHashMap<>();
        for (JsonElement row : seed.getAsJsonArray("courses")) {
            JsonObject course = row.getAsJsonObject();
            if (course.get("teacher_id").equals(user.get("userid"))) {
                classes.putIfAbsent(course.get("class_id").getAsString(), new JsonArray());
            }
        }
        for (JsonElement row : seed.getAsJsonArray("students")) {
            JsonObject student = row.getAsJsonObject();
            JsonArray members = classes.get(student.get("class_id").getAsString());
            if (members == null) {
                continue;
            }
            JsonElement className = school.find("classes", "class_id", student.get("class_id").getAsString()).get("class_name");
            JsonObject item = new JsonObject();
            item.add("student_id", student.get("student_id"));
            item.add("im_student_id", student.get("student_id"));
            item.add("student_name", student.get("student_name"));
            item.add("student_class", className);
            item.add("class_name", className);
            item.addProperty("student_photo", "");
            item.add("student_phone", student.get("student_phone"));
            item.add("student_sex", student.get("student_sex"));
            members.add(item);
        }
        JsonArray list = new JsonArray();
        for (JsonArray members : classes.values()) {
            if (members.size() > 0) {
                JsonObject item = new JsonObject();
                item.add("classid", members);
                list.add(item);
            }
        }
        return list;
    }

    /** The messages kept for the user, by sender, newest first; each is handed out once. */
    private synchronized StandIn.Reply offline(Request request) {
        String me = school.user(request).get("imid").getAsString();
        List<JsonObject> rows = offline.remove(me);
        if (rows == null || rows.isEmpty()) {
            return StandIn.Reply.empty();
        }
        Map<String, JsonArray> bySender = new LinkedHashMap<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i);
            bySender.computeIfAbsent(row.get("sendid").getAsString(), k -> new JsonArray()).add(record(row));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> entry : bySender.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("sendid", entry.getKey());
            item.addProperty("sendtype", 1);
            item.addProperty("tid", me);
            item.addProperty("ptype", 0);
            item.add("record", entry.getValue());
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return StandIn.Reply.data(data);
    }

    private static JsonObject record(JsonObject row) {
        JsonObject record = new JsonObject();
        for (String field : new String[]{"msgid", "type", "data", "created"}) {
            record.add(field, row.get(field));
        }
        record.addProperty("voice_length", row.get("voice_length").getAsInt());
        return record;
    }

    /** A page of the messages between the user and sendid, newest first; offset counts back from the newest. */
    private synchronized StandIn.Reply history(Request request) {
        String me = school.user(request).get("imid").getAsString();
        String other = request.param("sendid");
        int offset = Integer.parseInt(request.param("offset"));
        List<JsonObject> chat = new ArrayList<>();
        for (int i = history.size() - 1; i >= 0; i--) {
            JsonObject row = history.get(i);
            String from = row.get("sendid").getAsString();
            String to = row.get("recid").getAsString();
            if (from.equals(me) && to.equals(other) || from.equals(other) && to.equals(me)) {
                chat.add(row);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = Math.max(offset, 0); i < Math.min(offset + PAGE, chat.size()); i++) {
            JsonObject item = record(chat.get(i));
            item.add("sendid", chat.get(i).get("sendid"));
            item.addProperty("voice_length", String.valueOf(chat.get(i).get("voice_length").getAsInt()));
            item.addProperty("ptype", 0);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("offset", offset < 0 || offset + PAGE >= chat.size() ? "-1" : String.valueOf(offset + PAGE));
        data.add("list", list);
        return StandIn.Reply.data(data);
    }

    void start() throws IOException {
        ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName(System.getProperty("standin.ip", "127.0.0.1")));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> new Connection(socket).run()).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** A message from user: kept, relayed to each recipient or kept for them, acknowledged. */
    private synchronized void message(Connection from, JsonObject frame) {
        String msgid = frame.get("msgid").getAsString();
        for (String to : frame.get("recid").getAsString().split(",")) {
            JsonObject row = new JsonObject();
            row.addProperty("msgid", msgid);
            row.addProperty("sendid", from.user);
            row.addProperty("recid", to);
            row.addProperty("type", frame.get("type").getAsString());
            row.addProperty("data", frame.get("data").getAsString());
            row.addProperty("created", String.valueOf(System.currentTimeMillis()));
            row.addProperty("voice_length", frame.has("voice_length") ? frame.get("voice_length").getAsInt() : 0);
            history.add(row);
            List<Connection> receivers = online.get(to);
            if (receivers == null || receivers.isEmpty()) {
                offline.computeIfAbsent(to, k -> new ArrayList<>()).add(row);
            } else {
                for (Connection connection : receivers) {
                    connection.send(fromMsg(row, 1));
                }
            }
            for (Connection connection : online.get(from.user)) {
                if (connection != from) {
                    connection.send(fromMsg(row, 2));
                }
            }
        }
        JsonObject ack = new JsonObject();
        ack.addProperty("cmd", "sendStatus");
        ack.addProperty("msgid", msgid);
        ack.addProperty("status", 1);
        from.send(ack);
    }

    private static JsonObject fromMsg(JsonObject row, int sendtype) {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "fromMsg");
        frame.addProperty("sendtype", sendtype);
        frame.add("sendid", row.get("sendid"));
        frame.add("tid", row.get("recid"));
        for (String field : new String[]{"msgid", "type", "data", "voice_length"}) {
            frame.add(field, row.get(field));
        }
        frame.addProperty("ptype", 0);
        return frame;
    }

    /** One WebSocket: the handshake, then text frames in and out. */
    private class Connection {
        final Socket socket;
        String user;
        OutputStream out;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                out = s.getOutputStream();
                Map<String, String> headers = new HashMap<>();
                String first = line(in);
                for (String line = line(in); !line.isEmpty(); line = line(in)) {
                    int colon = line.indexOf(':');
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
                JsonObject teacher = school.session(headers.get("token"));
                if (!first.startsWith("GET /im/socket") || teacher == null || !headers.containsKey("sec-websocket-key")) {
                    out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                        (headers.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                        + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                user = teacher.get("imid").getAsString();
                synchronized (Chat.this) {
                    online.computeIfAbsent(user, k -> new ArrayList<>()).add(this);
                }
                JsonObject init = new JsonObject();
                init.addProperty("cmd", "init");
                init.addProperty("client_id", "c" + ids.incrementAndGet());
                send(init);
                read(in);
            } catch (Exception e) {
                // the connection is gone
            } finally {
                synchronized (Chat.this) {
                    if (user != null) {
                        online.get(user).remove(this);
                    }
                }
            }
        }

        private void read(DataInputStream in) throws IOException {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            while (true) {
                int head = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                long length = second & 0x7f;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int opcode = head & 0x0f;
                if (opcode == 8) {
                    frame(0x88, payload);
                    return;
                } else if (opcode == 9) {
                    frame(0x8a, payload);
                } else if (opcode == 1 || opcode == 0) {
                    text.write(payload);
                    if ((head & 0x80) != 0) {
                        JsonObject frame = new JsonParser().parse(new String(text.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
                        text.reset();
                        if (frame.has("cmd") && "message".equals(frame.get("cmd").getAsString())) {
                            message(this, frame);
                        }
                    }
                }
            }
        }

        void send(JsonObject frame) {
            try {
                frame(0x81, StandIn.GSON.toJson(frame).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // the reader ends this connection
            }
        }

        private synchronized void frame(int head, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(head);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length);
            } else {
                frame.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    frame.write((int) ((long) payload.length >> shift));
                }
            }
            frame.write(payload);
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
