/*
 * Part of the stand-in server (see StandIn.java): the object store. authorize() hands out a signed
 * upload policy for one school; POST /upload takes a form upload carrying that policy, its signature
 * and an object key under the school's folder, stores the file and answers 204; GET /files/<key>
 * serves a stored object back.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ObjectStore {
    private static final long POLICY_MILLIS = 15 * 60 * 1000;
    private final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    /** Serves the files under folder (the seed pictures) with their paths there as keys. */
    ObjectStore(StandIn server, Path folder) throws IOException {
        server.route("/upload", this::upload);
        server.routeUnder("/files/", this::download);
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                objects.put(folder.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
            }
        }
    }

    void put(String key, byte[] content) {
        objects.put(key, content);
    }

    /** The fields the app signs its upload with: credential, date, pol, sig and school_code. */
    JsonObject authorize(String schoolCode) throws Exception {
        Date now = new Date();
        String date = format("yyyyMMdd'T'HHmmss'Z'", now);
        String credential = "standin/" + date.substring(0, 8) + "/cn/s3/aws4_request";
        JsonObject policy = new JsonObject();
        policy.addProperty("expiration", format("yyyy-MM-dd'T'HH:mm:ss'Z'", new Date(now.getTime() + POLICY_MILLIS)));
        JsonArray keyRule = new JsonArray();
        keyRule.add("starts-with");
        keyRule.add("$key");
        keyRule.add(schoolCode + "/");
        JsonArray conditions = new JsonArray();
        conditions.add(keyRule);
        policy.add("conditions", conditions);
        String pol = Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));

        JsonObject answer = new JsonObject();
        answer.addProperty("credential", credential);
        answer.addProperty("date", date);
        answer.addProperty("pol", pol);
        answer.addProperty("sig", sign(pol));
        answer.addProperty("school_code", schoolCode);
        return answer;
    }

    private StandIn.Reply upload(Request request) throws Exception {
        if (!"POST".equals(request.method)) {
            throw new StandIn.Failure(405, "只接受 POST");
        }
        String pol = request.param("policy");
        if (!MessageDigest.isEqual(sign(pol).getBytes(StandardCharsets.UTF_8), request.param("signature").getBytes(StandardCharsets.UTF_8))) {
            throw new StandIn.Failure(403, "签名不符");
        }
        JsonObject policy = new JsonParser().parse(new String(Base64.getDecoder().decode(pol), StandardCharsets.UTF_8)).getAsJsonObject();
        SimpleDateFormat iso = utc("yyyy-MM-dd'T'HH:mm:ss'Z'");
        if (iso.parse(policy.get("expiration").getAsString()).before(new Date())) {
            throw new StandIn.Failure(403, "授权已过期");
        }
        String key = request.param("key");
        // Only the first condition of the policy is read, and only its third element, as a key
        // prefix. Amazon S3 instead checks the upload against every condition in the policy.
        String prefix = policy.getAsJsonArray("conditions").get(0).getAsJsonArray().get(2).getAsString();
        if (!key.startsWith(prefix) || key.contains("..")) {
            throw new StandIn.Failure(403, "不允许的对象名");
        }
        byte[] file = request.files.get("file");
        if (file == null) {
            throw new StandIn.Failure(400, "缺少文件");
        }
        objects.put(key, file);
        return new StandIn.Reply(204, null, new byte[0]);
    }

    private StandIn.Reply download(Request request) {
        String key = request.path.substring("/files/".length());
        byte[] content = objects.get(key);
        if (content == null) {
            throw new StandIn.Failure(404, "没有这个文件");
        }
        String lower = key.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new StandIn.Reply(200, type, content);
    }

    /**
     * This signs with HMAC-SHA256 keyed directly by the random per-instance secret and returns
     * lowercase hex. S3 Signature Version 4 instead signs with a key derived in turn from the
     * secret, the date, the region and the service.
     */
    private String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String format(String pattern, Date date) {
        return utc(pattern).format(date);
    }
}
