// Stand-in for the socket vendor's cloud web server (a server, not a library): HTTP on
// 127.0.0.1:80, reached as api.socket-vendor.example through stubs/hosts.
package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POST (or GET) /api.php/user/&lt;name&gt; with form fields (application/x-www-form-urlencoded body
 * and/or query string) is answered by {@link Cloud#handle} as JSON. GET /download/&lt;file&gt;
 * serves the update file that checkAppUpdate points at.
 */
public class CloudHttpServer {

    private static final String API = "/api.php/user/";
    private static final String DOWNLOAD = "/download/";

    private final Cloud cloud;
    private final HttpServer server;
    private final ExecutorService executor;

    public CloudHttpServer(Cloud cloud, int port) throws IOException {
        this.cloud = cloud;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "cloud-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext(API, this::api);
        server.createContext(DOWNLOAD, this::download);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void api(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(API.length());
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equals(ex.getRequestMethod())) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            JSONObject answer = cloud.handle(name, params);
            System.out.println("[cloud] " + name + " " + params + " -> " + (answer == null ? "404" : answer.toJSONString()));
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", Cloud.result(Cloud.FAIL).toJSONString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void download(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(DOWNLOAD.length());
        File file = cloud.updateFile();
        if (file == null || !file.getName().equals(name) || !file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        System.out.println("[cloud] download " + name + " (" + body.length + " bytes)");
        send(ex, 200, "application/vnd.android.package-archive", body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        if (!head) {
            out.write(body);
        }
        out.close();
    }

    /** Adds the fields of a urlencoded form; the first value of a repeated field wins. */
    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!into.containsKey(key)) {
                into.put(key, value);
            }
        }
    }
}
