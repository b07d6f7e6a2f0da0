/*
 * Stands for the servers the app calls (data update, number marks, yellow page, feedback, app
 * update and statistics hosts), as one small HTTP server on this machine. It answers from the data
 * files under stubs/serverdata and keeps what clients send it. The app reaches it when the system
 * property dxbb.server holds its base URL (see com.baidu.diting.constant.ApiConstants.redirect).
 */
package com.daldato.dxbb.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * <pre>
 * StubServer server = new StubServer(0);   // 0: any free port
 * server.start();
 * System.setProperty("dxbb.server", server.getBaseUrl());
 * ...
 * server.stop();
 * System.clearProperty("dxbb.server");
 * </pre>
 * The data directory is stubs/serverdata under the working directory, or the system property
 * dxbb.server.data, or the one given to the constructor.
 */
public class StubServer {

    /** Where the app's requests are pointed: the server's base URL. */
    public static final String SERVER_PROPERTY = "dxbb.server";

    private final int requestedPort;
    private final File dataDir;
    private HttpServer server;
    private ExecutorService executor;

    /** path -> file served under /data/ (built data files, zips, the update package) */
    private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());

    /** Statistics beacons and log uploads received, each as its parameters. */
    private final List<Map<String, String>> statsLogs =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private DataUpdateService dataUpdate;
    private NumberMarkService numberMarks;
    private YellowPageService yellowPage;
    private FeedbackService feedback;
    private AppUpdateService appUpdate;
    private final TimelineService timeline = new TimelineService();

    public StubServer(int port) {
        this(port, new File(System.getProperty("dxbb.server.data", "stubs/serverdata")));
    }

    public StubServer(int port, File dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir;
    }

    /**
     * Reads the data files and starts listening on localhost.
     */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        try {
            yellowPage = new YellowPageService(this, dataDir);
            numberMarks = new NumberMarkService(this, dataDir);
            dataUpdate = new DataUpdateService(this, dataDir);
            feedback = new FeedbackService(this, dataDir);
            appUpdate = new AppUpdateService(this, dataDir);
            route("/pushmsg", new PushMessageService(dataDir));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad server data in " + dataDir, e);
        }

        // Data update check and numbers
        route("/2.0/cu", dataUpdate);
        route("/dianhua_api/4.0/report/query", numberMarks);
        route("/dxbb/5.0/report/query", numberMarks);
        route("/dxbb/reportType/query/list", numberMarks);
        // Yellow page
        route("/update/indexconfigv2", yellowPage);
        route("/app/download", yellowPage);
        route("/roi/dianping", yellowPage);
        route("/suggest", yellowPage);
        route("/searchv3/poi", yellowPage);
        route("/geocoder", yellowPage);
        // Feedback
        route("/feedback/setdefault", feedback);
        route("/feedback/getdefault", feedback);
        route("/json/feedbackService/feedback", feedback);
        route("/json/feedbackService/getFeedbackReply", feedback);
        // App update
        route("/2.0/update", appUpdate);
        // Timeline sync
        route("/timeline/unlike", timeline);
        route("/timeline/calls", timeline);
        // Statistics
        route("/app.gif", new Handler() {
            @Override
            public void handle(Request request) throws Exception {
                statsLogs.add(request.params);
                request.reply(200, "image/gif", new byte[0]);
            }
        });
        route("/asynLog/filelog", new Handler() {
            @Override
            public void handle(Request request) throws Exception {
                Map<String, String> log = new LinkedHashMap<String, String>(request.params);
                log.putAll(parseQuery(request.bodyText()));
                statsLogs.add(log);
                request.replyJson(new JSONObject().put("status", 0));
            }
        });
        // Files handed out in replies
        server.createContext("/data/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] content = files.get(exchange.getRequestURI().getPath());
                if (content == null) {
                    new Request(exchange).reply(404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    new Request(exchange).reply(200, "application/octet-stream", content);
                }
            }
        });

        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The port listened on; with port 0 the one the system gave. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the value for the system property dxbb.server. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public DataUpdateService getDataUpdateService() {
        return dataUpdate;
    }

    public NumberMarkService getNumberMarkService() {
        return numberMarks;
    }

    public YellowPageService getYellowPageService() {
        return yellowPage;
    }

    public FeedbackService getFeedbackService() {
        return feedback;
    }

    public AppUpdateService getAppUpdateService() {
        return appUpdate;
    }

    public TimelineService getTimelineService() {
        return timeline;
    }

    /** The statistics beacons and log uploads received so far, oldest first. */
    public List<Map<String, String>> getStatsLogs() {
        synchronized (statsLogs) {
            return new ArrayList<Map<String, String>>(statsLogs);
        }
    }

    /**
     * Serves content at /data/{name} and returns its full URL.
     */
    String publish(String name, byte[] content) {
        String path = "/data/" + name;
        files.put(path, content);
        return getBaseUrl() + path;
    }

    private void route(String path, final Handler handler) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Request request = new Request(exchange);
                try {
                    handler.handle(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    request.reply(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                }
            }
        });
    }

    /**
     * One endpoint (or a group of them told apart by Request.path).
     */
    interface Handler {
        void handle(Request request) throws Exception;
    }

    /**
     * A received request: its path, query parameters and body, and the reply.
     */
    static class Request {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> params;
        private byte[] body;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.params = parseQuery(exchange.getRequestURI().getRawQuery());
        }

        /** The body, ungzipped when it was sent with Content-Encoding gzip. */
        byte[] body() throws IOException {
            if (body == null) {
                InputStream in = exchange.getRequestBody();
                String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
                if (encoding != null && encoding.contains("gzip")) {
                    in = new GZIPInputStream(in);
                }
                body = readAll(in);
            }
            return body;
        }

        String bodyText() throws IOException {
            return new String(body(), "UTF-8");
        }

        /** Query parameters and, for a form post, the form's fields. */
        Map<String, String> formAndQuery() throws IOException {
            Map<String, String> all = new LinkedHashMap<String, String>(params);
            if ("POST".equalsIgnoreCase(method)) {
                all.putAll(parseQuery(bodyText()));
            }
            return all;
        }

        void replyJson(JSONObject json) throws IOException {
            reply(200, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
        }

        void replyText(String contentType, String text) throws IOException {
            reply(200, contentType, text.getBytes("UTF-8"));
        }

        void reply(int status, String contentType, byte[] content) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
            OutputStream out = exchange.getResponseBody();
            out.write(content);
            out.close();
        }
    }

    /**
     * Parses k=v&k=v (URL-encoded, empty pieces skipped, as the app's signed URLs start with
     * "?&").
     */
    static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new TreeMap<String, String>();
        if (query == null) {
            return result;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                result.put(key, value);
            }
        }
        return result;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static byte[] readFile(File file) throws IOException {
        return readAll(new FileInputStream(file));
    }

    static String readText(File file) throws IOException {
        return new String(readFile(file), "UTF-8");
    }

    /** The lines of a text data file, without blank lines and # comments, split at TABs. */
    static List<String[]> readRecords(File file) throws IOException {
        List<String[]> records = new ArrayList<String[]>();
        for (String line : readText(file).split("\r?\n")) {
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            records.add(line.split("\t"));
        }
        return records;
    }

    static String md5(byte[] content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Zips the files under dir (names relative to it, in name order), each folder as an entry of
     * its own ahead of its files.
     */
    static byte[] zipDirectory(File dir) throws IOException {
        TreeMap<String, File> entries = new TreeMap<String, File>();
        collect(dir, "", entries);
        Map<String, byte[]> contents = new LinkedHashMap<String, byte[]>();
        for (Map.Entry<String, File> e : entries.entrySet()) {
            contents.put(e.getKey(), e.getValue().isDirectory() ? new byte[0] : readFile(e.getValue()));
        }
        return zip(contents);
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            ZipEntry entry = new ZipEntry(e.getKey());
            entry.setTime(0L);
            zip.putNextEntry(entry);
            zip.write(e.getValue());
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static void collect(File dir, String prefix, Map<String, File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                out.put(prefix + child.getName() + "/", child);
                collect(child, prefix + child.getName() + "/", out);
            } else {
                out.put(prefix + child.getName(), child);
            }
        }
    }

    /** Size in KB, rounded up, as the app's data check reads it. */
    static int sizeInKb(byte[] content) {
        return (content.length + 1023) / 1024;
    }
}
