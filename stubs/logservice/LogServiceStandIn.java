/*
 * STAND-IN for the log service's PutLogs endpoint that AliLogReporter and AliLog2Reporter post to
 * (the real service cannot be had here). It is a small local HTTPS server on 127.0.0.1 that takes
 *   POST /logstores/{store}/shards/lb
 * and does what the service does with it: checks Content-MD5 against the body, checks the
 * hmac-sha1 signature in Authorization against the key pair it was started with, inflates the
 * body (x-log-compresstype deflate, x-log-bodyrawsize), parses the LogGroup (unnamed.Logs) and
 * keeps and prints each log's contents and the group's tags. Faults are answered as the service
 * answers them: a status code and {"errorCode": ..., "errorMessage": ...}.
 *
 * Its certificate is self-signed and made at start with the JDK's keytool into <workDir>
 * (server.p12, and trust.p12 holding only the certificate, password "changeit"), for every name
 * in the hosts file, unless they are there already.
 *
 * Start (after the project is compiled):
 *   java -cp <classes>:<protobuf-javalite.jar> logservice.LogServiceStandIn \
 *       <accessKeyId> <accessKeySecret> [port=443] [hostsFile=stubs/logservice/hosts] [workDir=target/logservice]
 * The app reaches it by settings only: the region/project of its config asset name a host that
 * the hosts file maps to 127.0.0.1, and its JVM runs with
 *   -Djdk.net.hosts.file=<hostsFile> -Djavax.net.ssl.trustStore=<workDir>/trust.p12
 *   -Djavax.net.ssl.trustStorePassword=changeit
 */
package logservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import unnamed.Logs;

public final class LogServiceStandIn {

    public static final String STORE_PASSWORD = "changeit";

    private static final Pattern PUT_LOGS = Pattern.compile("/logstores/([^/]+)/shards/lb");

    /** One log as the service stored it. */
    public static final class ReceivedLog {
        public final String project;
        public final String store;
        public final String topic;
        public final String source;
        public final Map<String, String> tags;
        public final int time;
        public final Map<String, String> contents;

        ReceivedLog(String project, String store, String topic, String source, Map<String, String> tags,
                    int time, Map<String, String> contents) {
            this.project = project;
            this.store = store;
            this.topic = topic;
            this.source = source;
            this.tags = tags;
            this.time = time;
            this.contents = contents;
        }

        @Override
        public String toString() {
            return "project=" + project + " store=" + store + " topic=" + topic + " source=" + source
                    + " tags=" + tags + " time=" + time + " contents=" + contents;
        }
    }

    /** What the service answered to one request: status and error code ("" on success). */
    public static final class Answer {
        public final int status;
        public final String errorCode;

        Answer(int status, String errorCode) {
            this.status = status;
            this.errorCode = errorCode;
        }

        @Override
        public String toString() {
            return status + (errorCode.isEmpty() ? "" : " " + errorCode);
        }
    }

    private static final class ServiceError extends Exception {
        final int status;
        final String code;

        ServiceError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final String accessKeyId;
    private final String accessKeySecret;
    private final HttpsServer server;
    /**
     * Logs are kept only in memory, for a test to read through received(), and are gone when the
     * process stops. The service instead stores them in the store's shards, where they can be
     * queried.
     */
    private final List<ReceivedLog> received = new CopyOnWriteArrayList<>();
    private final List<Answer> answers = new CopyOnWriteArrayList<>();

    private LogServiceStandIn(String accessKeyId, String accessKeySecret, int port, File keyStore) throws Exception {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    /**
     * Makes the key stores in workDir when missing and starts the server on 127.0.0.1:port
     * (0 picks a free port).
     */
    public static LogServiceStandIn start(String accessKeyId, String accessKeySecret, int port, File hostsFile,
                                          File workDir) throws Exception {
        File keyStore = createKeyStores(hostsFile, workDir);
        LogServiceStandIn standIn = new LogServiceStandIn(accessKeyId, accessKeySecret, port, keyStore);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Every log kept so far, in arrival order. */
    public List<ReceivedLog> received() {
        return Collections.unmodifiableList(received);
    }

    /** The answer to every request so far, in arrival order. */
    public List<Answer> answers() {
        return Collections.unmodifiableList(answers);
    }

    public static File trustStore(File workDir) {
        return new File(workDir, "trust.p12");
    }

    /**
     * Makes server.p12 (a self-signed key pair for every host name in the hosts file) and
     * trust.p12 (its certificate alone) with keytool, unless both exist. Returns server.p12.
     */
    static File createKeyStores(File hostsFile, File workDir) throws IOException, InterruptedException {
        File keyStore = new File(workDir, "server.p12");
        File trustStore = trustStore(workDir);
        if (keyStore.isFile() && trustStore.isFile()) {
            return keyStore;
        }
        Files.createDirectories(workDir.toPath());
        keyStore.delete();
        trustStore.delete();
        Set<String> names = new LinkedHashSet<>();
        for (String line : Files.readAllLines(hostsFile.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < fields.length; i++) {
                names.add("dns:" + fields[i]);
            }
        }
        File certificate = new File(workDir, "server.pem");
        keytool("-genkeypair", "-alias", "logservice", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=log service stand-in", "-ext", "SAN=" + String.join(",", names),
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "logservice", "-keystore", keyStore.getPath(),
                "-storepass", STORE_PASSWORD, "-file", certificate.getPath());
        keytool("-importcert", "-noprompt", "-alias", "logservice", "-file", certificate.getPath(),
                "-keystore", trustStore.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        return keyStore;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        Collections.addAll(command, args);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + output);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
        exchange.getResponseHeaders().add("x-log-requestid", requestId);
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            int count = putLogs(exchange, body);
            answers.add(new Answer(200, ""));
            System.out.println("[logservice] 200 " + exchange.getRequestURI() + " logs=" + count);
            exchange.sendResponseHeaders(200, -1);
        } catch (ServiceError e) {
            answers.add(new Answer(e.status, e.code));
            System.out.println("[logservice] " + e.status + " " + e.code + ": " + e.getMessage());
            byte[] error = ("{\"errorCode\":\"" + e.code + "\",\"errorMessage\":\""
                    + e.getMessage().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(e.status, error.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(error);
            }
        } finally {
            exchange.close();
        }
    }

    private int putLogs(HttpExchange exchange, byte[] body) throws ServiceError {
        String path = exchange.getRequestURI().getRawPath();
        Matcher matcher = PUT_LOGS.matcher(path);
        if (!"POST".equals(exchange.getRequestMethod()) || !matcher.matches()) {
            throw new ServiceError(404, "RequestNotSupported",
                    exchange.getRequestMethod() + " " + path + " is not supported.");
        }
        String store = matcher.group(1);
        String host = header(exchange, "Host");
        if (host == null) {
            throw new ServiceError(400, "MissingHost", "Host does not exist in http header.");
        }
        // Takes the project from the first label of Host and accepts any project or store name.
        // The service answers a project or store it does not have with ProjectNotExist or
        // LogStoreNotExist, which this never sends.
        String project = host.contains(".") ? host.substring(0, host.indexOf('.')) : host;
        // Only checks that Date is present. The service also rejects a Date too far from its own
        // clock with RequestTimeTooSkewed, which this never does.
        if (header(exchange, "Date") == null) {
            throw new ServiceError(400, "MissingDate", "Date does not exist in http header.");
        }
        if (!"0.6.0".equals(header(exchange, "x-log-apiversion"))) {
            throw new ServiceError(400, "InvalidAPIVersion",
                    "x-log-apiversion " + header(exchange, "x-log-apiversion") + " is unsupported.");
        }
        String contentType = header(exchange, "Content-Type");
        if (!"application/x-protobuf".equals(contentType)) {
            throw new ServiceError(415, "InvalidContentType", "Content-Type " + contentType + " is unsupported.");
        }
        checkSignature(exchange);
        String md5 = header(exchange, "Content-MD5");
        if (md5 == null || !md5.equals(md5Hex(body))) {
            throw new ServiceError(400, "InvalidContentMD5", "Content-MD5 " + md5 + " does not match the body.");
        }
        byte[] raw = inflate(exchange, body);
        Logs.LogGroup group;
        try {
            group = Logs.LogGroup.parseFrom(raw);
        } catch (Exception e) {
            throw new ServiceError(400, "PostBodyInvalid", "The log group cannot be parsed: " + e.getMessage());
        }
        Map<String, String> tags = new LinkedHashMap<>();
        for (Logs.LogTag tag : group.getTagList()) {
            tags.put(tag.getKey(), tag.getValue());
        }
        for (Logs.Log log : group.getLogList()) {
            Map<String, String> contents = new LinkedHashMap<>();
            for (Logs.Log.Content content : log.getContentList()) {
                contents.put(content.getKey(), content.getValue());
            }
            ReceivedLog receivedLog = new ReceivedLog(project, store, group.getTopic(), group.getSource(),
                    Collections.unmodifiableMap(tags), log.getTime(), Collections.unmodifiableMap(contents));
            received.add(receivedLog);
            System.out.println("[logservice] log " + receivedLog);
        }
        return group.getLogCount();
    }

    private void checkSignature(HttpExchange exchange) throws ServiceError {
        String authorization = header(exchange, "Authorization");
        if (authorization == null || !authorization.startsWith("LOG ") || authorization.indexOf(':') < 0) {
            throw new ServiceError(401, "Unauthorized", "Authorization " + authorization + " is invalid.");
        }
        String keyId = authorization.substring(4, authorization.lastIndexOf(':'));
        String signature = authorization.substring(authorization.lastIndexOf(':') + 1);
        if (!keyId.equals(accessKeyId)) {
            throw new ServiceError(401, "Unauthorized", "AccessKeyId " + keyId + " is not authorized.");
        }
        if (!signature.equals(sign(exchange))) {
            throw new ServiceError(401, "SignatureNotMatch", "Signature " + signature + " not matched.");
        }
    }

    /** hmac-sha1 over the request as the service canonicalizes it, base64-encoded. */
    private String sign(HttpExchange exchange) throws ServiceError {
        StringBuilder text = new StringBuilder();
        text.append(exchange.getRequestMethod()).append('\n');
        text.append(nonNull(header(exchange, "Content-MD5"))).append('\n');
        text.append(nonNull(header(exchange, "Content-Type"))).append('\n');
        text.append(nonNull(header(exchange, "Date"))).append('\n');
        Map<String, String> logHeaders = new TreeMap<>();
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            String name = entry.getKey().toLowerCase(Locale.US);
            if (name.startsWith("x-log-") || name.startsWith("x-acs-")) {
                logHeaders.put(name, entry.getValue().get(0));
            }
        }
        for (Map.Entry<String, String> entry : logHeaders.entrySet()) {
            text.append(entry.getKey()).append(':').append(entry.getValue()).append('\n');
        }
        text.append(exchange.getRequestURI().getRawPath());
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null && !query.isEmpty()) {
            List<String> params = new ArrayList<>(List.of(query.split("&")));
            Collections.sort(params);
            text.append('?').append(String.join("&", params));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new ServiceError(500, "InternalServerError", e.toString());
        }
    }

    private static byte[] inflate(HttpExchange exchange, byte[] body) throws ServiceError {
        String rawSizeHeader = header(exchange, "x-log-bodyrawsize");
        if (rawSizeHeader == null) {
            throw new ServiceError(400, "MissingBodyRawSize", "x-log-bodyrawsize does not exist in header when it is necessary.");
        }
        int rawSize;
        try {
            rawSize = Integer.parseInt(rawSizeHeader);
        } catch (NumberFormatException e) {
            throw new ServiceError(400, "InvalidBodyRawSize", "x-log-bodyrawsize is invalid.");
        }
        String compressType = header(exchange, "x-log-compresstype");
        byte[] raw;
        if (compressType == null) {
            raw = body;
        } else if ("deflate".equals(compressType)) {
            Inflater inflater = new Inflater();
            inflater.setInput(body);
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(rawSize, 16));
            byte[] buffer = new byte[8192];
            try {
                while (!inflater.finished()) {
                    int n = inflater.inflate(buffer);
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        throw new DataFormatException("truncated deflate stream");
                    }
                    out.write(buffer, 0, n);
                }
            } catch (DataFormatException e) {
                throw new ServiceError(400, "PostBodyUncompressError", "The body cannot be inflated: " + e.getMessage());
            } finally {
                inflater.end();
            }
            raw = out.toByteArray();
        } else {
            throw new ServiceError(400, "InvalidCompressType", "x-log-compresstype " + compressType + " is unsupported.");
        }
        if (raw.length != rawSize) {
            throw new ServiceError(400, "InvalidBodyRawSize", "x-log-bodyrawsize is invalid.");
        }
        return raw;
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: LogServiceStandIn <accessKeyId> <accessKeySecret> [port=443]"
                    + " [hostsFile=stubs/logservice/hosts] [workDir=target/logservice]");
            System.exit(2);
        }
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        File hostsFile = new File(args.length > 3 ? args[3] : "stubs/logservice/hosts");
        File workDir = new File(args.length > 4 ? args[4] : "target/logservice");
        LogServiceStandIn standIn = start(args[0], args[1], port, hostsFile, workDir);
        System.out.println("[logservice] listening on https://127.0.0.1:" + standIn.getPort()
                + " for key " + args[0] + "; client JVM settings: -Djdk.net.hosts.file="
                + hostsFile.getAbsolutePath() + " -Djavax.net.ssl.trustStore="
                + trustStore(workDir).getAbsolutePath() + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD);
    }
}
