/*
 * Test stand-in for the portal's REST API that the app reaches through Tools.getApiURL() and
 * Tools.getSSLApiUrl(). It replaces the real hosts with a local HTTP server on 127.0.0.1, whose
 * answers are computed from news-data.json (beside this file) and from what clients posted since
 * start. Routes and state live in NewsApiData; this file holds the plain HTTP/1.1 handling.
 * Run alone: java stub.newsapi.NewsApiServer [port] (default 8089, 0 = any free port).
 *
 * It talks HTTP over a ServerSocket instead of com.sun.net.httpserver because that server
 * rewrites response header names to "X-postid", while the app looks up "X-PostID", "X-Type",
 * "X-Title" and "X-Subtitle" case-sensitively.
 *
 * Data summary (all URLs are http://127.0.0.1:<port>/...):
 * - 36 articles, ids 4136 (newest, 30 min before start) down to 4101, 7 hours apart, so every
 *   news-ticker day from "heute" to "vor-10-tagen" holds 3-4 of them. Home feed: brandheiss 4136
 *   "Großbrand in der Gewerbezone: Feuerwehren im Einsatz"; topthema "Thema: Landespolitik" = 4135
 *   "Landtag beschließt neues Wohnbaugesetz", 4129 "Gemeinderat streitet über Parkgebühren", 4115
 *   "Bürgermeisterwahl: Drei Kandidaten treten an"; teaser 4136, 4134 "Eishockey: Heimsieg nach
 *   Penaltyschießen"; videos 4133, 4119, 4105; prtipps 4124, 4102; umfrage 4125.
 * - Categories: lokal 2 (subs 11-18), italien 3, chronik 4, politik 5, wirtschaft 6, sport 7,
 *   unterhaltung 8 (subs kultur 19, leute 20, umfrage 21, wer_haette_das_gedacht 22, videos
 *   10000), pr-tipp 38. Pages hold 10 articles (lokal: 10, then 3, then empty).
 * - Users (id nickname email password token): 101 bergfex anna.berger@example.org Alpen2024
 *   tok-anna-7f3a (15 comments, Experte); 102 talwind martin.huber@example.org Wind4you
 *   tok-martin-2c9d, facebookToken fb-token-martin (8, Stammgast); 103 schlernblick
 *   lisa.mair@example.org Schlern99 tok-lisa-91be (5, Stammgast); 104 radler77
 *   thomas.gruber@example.org Radl2023 tok-thomas-55e0 (2, Neuling). Unregistered Facebook
 *   token fb-token-neu (Julia Pichler). New users get token "tok-<nickname>-<id>".
 * - Article 4128's detail carries a top and a bottom ad row ("ads" in its data entry).
 * - Comments 901-930: article 4136 has 13 (replies 905, 909, 913), 4135 has 6, 4134 has 4,
 *   4128 has 3, 4125 has 4; all others none. Comment pages hold 10.
 */
package stub.newsapi;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class NewsApiServer {

    private final ServerSocket socket;
    private final ExecutorService pool;
    final NewsApiData data;
    private final Map<String, byte[]> pngCache = new HashMap<>();

    private NewsApiServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        data = new NewsApiData(this, "http://127.0.0.1:" + socket.getLocalPort());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "news-api-stub");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    /** Starts a server with fresh data on 127.0.0.1; port 0 picks any free port. */
    public static NewsApiServer start(int port) {
        try {
            return new NewsApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** "http://127.0.0.1:<port>" without a trailing slash. */
    public String baseUrl() {
        return data.base;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
        }
        pool.shutdownNow();
    }

    /** Runs until the process is stopped (the server threads are daemons). */
    public static void main(String[] args) throws InterruptedException {
        NewsApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("News API stand-in listening on " + s.baseUrl() + "/");
        Thread.currentThread().join();
    }

    /** One parsed request: path without repeated slashes, query and form fields, uploaded files. */
    static class Request {
        String method;
        String path;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String param(String name) {
            return params.get(name);
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    static class Response {
        int status = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response json(int status, Object json) {
            return new Response(status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Response html(int status, String html) {
            return new Response(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            String[] parts = line.split(" ");
            Request q = new Request();
            q.method = parts[0].toUpperCase();
            String target = parts.length > 1 ? parts[1] : "/";
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int c = line.indexOf(':');
                if (c > 0) q.headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(q.headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, q.headers);

            if (target.startsWith("http://") || target.startsWith("https://")) {
                int p = target.indexOf('/', target.indexOf("//") + 2);
                target = p < 0 ? "/" : target.substring(p);
            }
            int qm = target.indexOf('?');
            String path = qm < 0 ? target : target.substring(0, qm);
            if (qm >= 0) parseUrlEncoded(target.substring(qm + 1), q.params);
            path = path.replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            q.path = path;
            String ctype = q.headers.getOrDefault("content-type", "");
            if (ctype.startsWith("multipart/form-data")) {
                parseMultipart(body, ctype, q);
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), q.params);
            }

            Response r;
            try {
                synchronized (data) {
                    r = data.handle(q);
                }
            } catch (Exception e) {
                e.printStackTrace();
                r = Response.json(500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
            }
            write(out, q.method.equals("HEAD"), r);
        } catch (IOException e) {
            // client went away
        }
    }

    private static void write(OutputStream out, boolean head, Response r) throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(r.status).append(' ').append(reason(r.status)).append("\r\n");
        h.append("Content-Type: ").append(r.type).append("\r\n");
        h.append("Content-Length: ").append(r.body.length).append("\r\n");
        for (Map.Entry<String, String> e : r.headers.entrySet()) {
            h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        h.append("Connection: close\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!head) out.write(r.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            default: return "Internal Server Error";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                b.write(in.readNBytes(size));
                readLine(in);
            }
            while (!readLine(in).isEmpty()) { }
            return b.toByteArray();
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len.trim()));
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = e < 0 ? pair : pair.substring(0, e);
            String v = e < 0 ? "" : pair.substring(e + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to params (UTF-8), parts with a filename to files. */
    private static void parseMultipart(byte[] body, String ctype, Request q) {
        String boundary = ctype.substring(ctype.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String[] chunks = all.split("--" + java.util.regex.Pattern.quote(boundary));
        for (String chunk : chunks) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = chunk.substring(0, split);
            String content = chunk.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                q.files.put(name.group(1), bytes);
            } else {
                q.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** A solid PNG whose colour comes from the path's hash; built once per path. */
    synchronized byte[] png(String path, int w, int h) {
        return pngCache.computeIfAbsent(path + "@" + w + "x" + h, k -> {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Color c = new Color(path.hashCode() & 0xffffff).brighter();
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, c.getRGB());
                }
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", b);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return b.toByteArray();
        });
    }
}
