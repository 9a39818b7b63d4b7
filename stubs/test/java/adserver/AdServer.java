// Test stand-in, not part of the app: the ad server that the bundled SDK jp.maru.mrd talks to is a service
// that is not rebuilt here. This plain HTTP server answers that protocol on
// 127.0.0.1 at a free port: session keys, the banner list XML built from the ads and images it holds, the
// images with their content types, the click redirect, the second click and the jump redirect. It keeps the
// state a real server keeps: the keys it issued and, per (session, idx), the ad it served. Its images are
// solid colours it makes itself (PNG for one colour, an endless animated GIF for several).
// Point the SDK at it with System.setProperty("jp.maru.mrd.baseURL", server.baseURL()).
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class AdServer {
    /** Keys stay unique across servers: the SDK caches content by key for the whole process. */
    private static final AtomicInteger NEXT_KEY = new AtomicInteger(1);

    /** One ad: a title, a spot image and optionally a 300x250 dialog image, and its landing page. */
    public class Ad {
        public final String key = "ad" + NEXT_KEY.getAndIncrement();
        public final String title;
        String spotImage, dialogImage;
        boolean paperRollup;

        Ad(String title) { this.title = title; }

        /** The 114x114 spot image: one colour gives a PNG, several an animated GIF at 200 ms a frame. */
        public Ad spotImage(int... colors) { spotImage = putImage(key + "_114", 114, 114, colors); return this; }

        public Ad dialogImage(int... colors) { dialogImage = putImage(key + "_300x250", 300, 250, colors); return this; }

        /** Asks the SDK to draw the spot as a rolled-up paper with its title. */
        public Ad paperRollup() { paperRollup = true; return this; }

        public String landingURL() { return baseURL() + "lp/" + key; }
    }

    private final HttpServer http;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final List<Ad> ads = new CopyOnWriteArrayList<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, Ad> served = new ConcurrentHashMap<>();   // "ucd/idx" -> ad
    private final AtomicInteger rotation = new AtomicInteger();
    /** Every request as "path?query", in arrival order. */
    public final List<String> log = new CopyOnWriteArrayList<>();

    public AdServer() throws IOException { this(0); }

    /** Serves on the given port of 127.0.0.1 (0 picks a free one). */
    public AdServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseURL() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    public Ad addAd(String title) { Ad ad = new Ad(title); ads.add(ad); return ad; }

    /** How many logged requests contain the text. */
    public int count(String text) { return (int) log.stream().filter(r -> r.contains(text)).count(); }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        log.add(path + "?" + query);
        Map<String, List<String>> q = parseQuery(query);
        String[] part = path.substring(1).split("/", 2);
        String page = part.length > 1 ? part[1] : "";
        try {
            if (path.equals("/getsess/g") && (q.containsKey("idfa") || q.containsKey("na"))) {
                String key = "s" + Long.toHexString(System.nanoTime());
                sessions.add(key);
                send(ex, 200, "text/plain", key.getBytes(StandardCharsets.US_ASCII));
            } else if (part[0].equals("img") && images.containsKey(page)) {
                send(ex, 200, page.endsWith(".gif") ? "image/gif" : "image/png", images.get(page));
            } else if (part[0].equals("lp")) {
                send(ex, 200, "text/html", ("<html><body>Landing page of " + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (page.equals("mbget.cgi") && q.containsKey("ucd")) {
                send(ex, 200, "text/xml; charset=UTF-8", bannerList(first(q, "ucd"), q.getOrDefault("idx", List.of())));
            } else if (page.equals("click.cgi") && served.containsKey(first(q, "ucd") + "/" + first(q, "idx"))) {
                redirect(ex, served.get(first(q, "ucd") + "/" + first(q, "idx")).landingURL());
            } else if (page.equals("click2nd.cgi") && ads.stream().anyMatch(a -> a.key.equals(first(q, "key")))) {
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.US_ASCII));
            } else if (page.equals("jump.cgi") && q.containsKey("url")) {
                redirect(ex, first(q, "url"));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            }
        } finally {
            ex.close();
        }
    }

    /** One content per requested idx, the ads taken in turn; the served ad is kept per (ucd, idx). */
    private byte[] bannerList(String ucd, List<String> idxs) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<banners>\n");
        x.append("<imgbase href=\"").append(baseURL()).append("img/\"/>\n");
        for (String idx : idxs) {
            if (ads.isEmpty()) break;
            Ad ad = ads.get(Math.floorMod(rotation.getAndIncrement(), ads.size()));
            served.put(ucd + "/" + idx, ad);
            x.append("<content idx=\"").append(Integer.parseInt(idx)).append("\" key=\"").append(ad.key).append("\">");
            x.append("<text name=\"title\">").append(escape(ad.title)).append("</text>");
            x.append("<text name=\"alt\">").append(escape(ad.title)).append(" - loading</text>");
            if (ad.spotImage != null) x.append("<path name=\"imgSmall\">").append(ad.spotImage).append("</path>");
            if (ad.dialogImage != null) x.append("<path name=\"r300x250\">").append(ad.dialogImage).append("</path>");
            if (ad.paperRollup) x.append("<effect class=\"paper_rollup\" for=\"spot\"/>");
            x.append("</content>\n");
        }
        return x.append("</banners>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private String putImage(String name, int w, int h, int... colors) {
        name += colors.length == 1 ? ".png" : ".gif";
        images.put(name, colors.length == 1 ? png(w, h, colors[0]) : gif(w, h, 20, colors));
        return name;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain", "moved".getBytes(StandardCharsets.US_ASCII));
    }

    private static Map<String, List<String>> parseQuery(String query) {
        Map<String, List<String>> q = new ConcurrentHashMap<>();
        if (query == null) return q;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
        }
        return q;
    }

    private static String first(Map<String, List<String>> q, String name) {
        List<String> v = q.get(name);
        return v == null ? null : v.get(0);
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String escape(String s) { return s.replace("&", "&amp;").replace("<", "&lt;"); }

    // ---- images ----

    /** A solid w x h PNG (8-bit RGBA). */
    public static byte[] png(int w, int h, int argb) {
        byte[] raw = new byte[h * (1 + 4 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (argb >> 16); raw[i++] = (byte) (argb >> 8);
                raw[i++] = (byte) argb; raw[i++] = (byte) (argb >>> 24);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 6, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /**
     * An endlessly looping GIF89a of up to four solid frames, delayCs hundredths of a second each. The LZW
     * data sends a clear code before every two pixels, so every code stays 3 bits wide.
     */
    public static byte[] gif(int w, int h, int delayCs, int... colors) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("GIF89a".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new byte[]{(byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), (byte) 0x81, 0, 0});
        for (int i = 0; i < 4; i++) {
            int c = colors[Math.min(i, colors.length - 1)];
            out.writeBytes(new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c});
        }
        out.writeBytes(new byte[]{0x21, (byte) 0xFF, 11});
        out.writeBytes("NETSCAPE2.0".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new byte[]{3, 1, 0, 0, 0});
        for (int f = 0; f < colors.length; f++) {
            out.writeBytes(new byte[]{0x21, (byte) 0xF9, 4, 0, (byte) delayCs, (byte) (delayCs >> 8), 0, 0});
            out.writeBytes(new byte[]{0x2C, 0, 0, 0, 0, (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), 0, 2});
            ByteArrayOutputStream codes = new ByteArrayOutputStream();
            int bits = 0, nbits = 0;
            int npix = w * h;
            for (int p = 0; p <= npix; p++) {
                int code = p == npix ? 5 : (p % 2 == 0 ? 4 : -1); // clear before every two pixels, then end
                for (int k = 0; k < 2; k++) {
                    int emit = k == 0 ? code : (p < npix ? f : -1);
                    if (emit < 0) continue;
                    bits |= emit << nbits;
                    nbits += 3;
                    while (nbits >= 8) { codes.write(bits & 0xFF); bits >>= 8; nbits -= 8; }
                }
            }
            if (nbits > 0) codes.write(bits & 0xFF);
            byte[] data = codes.toByteArray();
            for (int i = 0; i < data.length; i += 255) {
                int n = Math.min(255, data.length - i);
                out.write(n);
                out.write(data, i, n);
            }
            out.write(0);
        }
        out.write(0x3B);
        return out.toByteArray();
    }
}
