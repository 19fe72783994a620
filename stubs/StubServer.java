/*
 * Stand-in for the carrier's config server and for the radio stations, which cannot be had here.
 *
 * Run from the repo root:  java stubs/StubServer.java PORT [--version V]
 * It listens on 127.0.0.1:PORT and is reached two ways:
 *  - as an HTTP proxy: the MIDlet's JVM runs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT,
 *    so every HttpConnection (config, banner, playlists, port-80 streams) arrives here as
 *    "GET http://host/path HTTP/1.1" and is answered with an HTTP/1.0 reply;
 *  - directly, as a raw ICY socket (socket://127.0.0.1:PORT), for stream URLs whose port is not 80;
 *    streams are answered with "ICY 200 OK", the redirect with "HTTP/1.0 302 Found".
 * Routes, by path whatever the host: *config.xml.compressed (gzipped stubs/config.xml),
 * *config.xml (plain), /player/banner.bin?w=N (banner animation), /moved (302 to /live),
 * *.pls (playlist), /gone (404), /stub/version?v=X (sets the served config version),
 * anything else: an endless silent MP3 stream (with ICY metadata when asked for).
 */

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

public class StubServer {
    // MPEG-1 Layer III frame header: FF FB = sync 0xFFE, version 11 (MPEG-1), layer 01 (III),
    // protection 1 (no CRC); 18 = bitrate index 0001 (32 kbit/s), rate index 10 (32000 Hz),
    // no padding; C4 = mono, original. 144 * 32000 / 32000 = 144 bytes a frame; zeros = silence.
    static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x18, (byte) 0xC4};
    static final int FRAME = 144, RATE = 4000, BURST = 20 * RATE, METAINT = 8192;

    static int port;
    static volatile String version = "1.5";

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/StubServer.java PORT [--version V]");
            System.exit(2);
        }
        port = Integer.parseInt(args[0]);
        for (int i = 1; i + 1 < args.length; i++) {
            if (args[i].equals("--version")) version = args[++i];
        }
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        log("stub server on 127.0.0.1:" + port + ", config version " + version);
        while (true) {
            Socket s = server.accept();
            Thread t = new Thread(() -> handle(s));
            t.setDaemon(true);
            t.start();
        }
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static void handle(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String request = readLine(in);
            if (request == null || request.isEmpty()) return;
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int c = h.indexOf(':');
                if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
            }
            String[] words = request.split(" ");
            String method = words[0], uri = words.length > 1 ? words[1] : "/";
            boolean proxy = uri.contains("://");
            if (proxy) {
                int slash = uri.indexOf('/', uri.indexOf("://") + 3);
                uri = slash < 0 ? "/" : uri.substring(slash);
            }
            int q = uri.indexOf('?');
            String path = q < 0 ? uri : uri.substring(0, q), query = q < 0 ? "" : uri.substring(q + 1);
            String what = method + " " + uri + (proxy ? " (proxy)" : " (direct)") + " -> ";
            String status = route(out, what, path, query, proxy, "1".equals(headers.get("icy-metadata")));
            if (status != null) log(what + status);
            out.flush();
            // Graceful close: the direct request ends with an extra CRLF that nobody reads;
            // closing with it unread would reset the connection under the client's feet.
            s.shutdownOutput();
            s.setSoTimeout(1000);
            while (in.read() != -1) { }
        } catch (IOException e) {
            // client went away: end quietly
        }
    }

    /** Writes the reply and returns the status for the log line (null: a stream, logged itself). */
    static String route(OutputStream out, String what, String path, String query, boolean proxy, boolean meta)
            throws IOException {
        if (path.equals("/stub/version")) {
            String v = param(query, "v");
            if (v != null && !v.isEmpty()) version = v;
            return reply(out, "200 OK", "text/plain", bytes("ok"), "") + " (version " + version + ")";
        } else if (path.endsWith("config.xml.compressed")) {
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
                z.write(config());
            }
            return reply(out, "200 OK", "application/octet-stream", gz.toByteArray(), "");
        } else if (path.endsWith("config.xml")) {
            return reply(out, "200 OK", "text/xml; charset=UTF-8", config(), "");
        } else if (path.endsWith("banner.bin")) {
            return reply(out, "200 OK", "application/octet-stream", banner(param(query, "w")), "");
        } else if (path.equals("/moved")) {
            return reply(out, "302 Found", null, null, "Location: http://127.0.0.1:" + port + "/live\r\n");
        } else if (path.endsWith(".pls")) {
            String pls = "[playlist]\r\nNumberOfEntries=1\r\nFile1=http://127.0.0.1:" + port
                    + "/live\r\nTitle1=Stub\r\nLength1=-1\r\nVersion=2\r\n";
            return reply(out, "200 OK", "audio/x-scpls", bytes(pls), "");
        } else if (path.equals("/gone")) {
            return reply(out, "404 Not Found", "text/plain", bytes("not found\n"), "");
        }
        log(what + (proxy ? "200" : "ICY 200") + " (stream" + (meta ? ", metadata every " + METAINT : "") + ")");
        stream(out, proxy, meta);
        return null;
    }

    static String reply(OutputStream out, String status, String type, byte[] body, String extra)
            throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.0 ").append(status).append("\r\n");
        if (type != null) h.append("Content-Type: ").append(type).append("\r\n");
        h.append("Content-Length: ").append(body == null ? 0 : body.length).append("\r\n");
        h.append(extra).append("Connection: close\r\n\r\n");
        out.write(bytes(h.toString()));
        if (body != null) out.write(body);
        return status.substring(0, 3);
    }

    /** An endless stream of silent frames: 20 s at once, then 4000 bytes/s. */
    static void stream(OutputStream out, boolean proxy, boolean meta) throws IOException {
        String h = (proxy ? "HTTP/1.0 200 OK" : "ICY 200 OK") + "\r\n"
                + "icy-name: Stub Radio\r\nicy-br: 32\r\ncontent-type: audio/mpeg\r\n"
                + (meta ? "icy-metaint: " + METAINT + "\r\n" : "") + "\r\n";
        out.write(bytes(h));
        out.flush();
        long sent = 0, start = System.currentTimeMillis();
        byte[] buf = new byte[RATE];
        try {
            while (true) {
                long allowed = BURST + (System.currentTimeMillis() - start) * RATE / 1000;
                if (sent >= allowed) {
                    out.flush();
                    Thread.sleep(50);
                    continue;
                }
                int n = (int) Math.min(allowed - sent, buf.length);
                if (meta) n = (int) Math.min(n, METAINT - sent % METAINT);
                for (int i = 0; i < n; i++) {
                    int k = (int) ((sent + i) % FRAME);
                    buf[i] = k < 4 ? FRAME_HEADER[k] : 0;
                }
                out.write(buf, 0, n);
                sent += n;
                if (meta && sent % METAINT == 0) out.write(metadata(sent / METAINT));
            }
        } catch (IOException | InterruptedException e) {
            // the client closed the connection
        }
    }

    /** Block number b (1, 2, ...): the song changes every 5 blocks (about 10 s at real rate). */
    static byte[] metadata(long b) {
        byte[] text = ("StreamTitle='Stub Artist - Song " + (1 + (b - 1) / 5) + "';")
                .getBytes(StandardCharsets.UTF_8);
        int l = (text.length + 15) / 16;
        byte[] block = new byte[1 + l * 16];
        block[0] = (byte) l;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    /** stubs/config.xml, read anew at each request, with ${PORT} and ${VERSION} filled in. */
    static byte[] config() throws IOException {
        String xml = new String(Files.readAllBytes(configFile()), StandardCharsets.UTF_8);
        return bytes(xml.replace("${PORT}", String.valueOf(port)).replace("${VERSION}", version));
    }

    static Path configFile() {
        List<Path> tries = new ArrayList<>();
        try {
            // Under the source launcher the code source is this .java file.
            tries.add(Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                    .getParent().resolve("config.xml"));
        } catch (Exception e) {
            // no code source: fall back to the working directory
        }
        tries.add(Paths.get("stubs", "config.xml"));
        tries.add(Paths.get("config.xml"));
        for (Path p : tries) if (Files.isRegularFile(p)) return p;
        return tries.get(tries.size() - 1);
    }

    /** Banner animation: int frame count, then per frame an int length and a PNG. */
    static byte[] banner(String w) throws IOException {
        int width = 176;
        try {
            width = Math.max(16, Math.min(1024, Integer.parseInt(w)));
        } catch (Exception e) {
            // missing or bad: default width
        }
        Color[] colors = {new Color(0x2060C0), new Color(0x20A040), new Color(0xC04020)};
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(all);
        data.writeInt(colors.length);
        for (int i = 0; i < colors.length; i++) {
            BufferedImage img = new BufferedImage(width, 24, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(colors[i]);
            g.fillRect(0, 0, width, 24);
            g.setColor(Color.WHITE);
            g.fillRect((i + 1) * width / 4 - 4, 4, 8, 16); // the mark moves right frame by frame
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            data.writeInt(png.size());
            png.writeTo(data);
        }
        data.flush();
        return all.toByteArray();
    }

    static String param(String query, String name) {
        for (String kv : query.split("&")) {
            if (kv.startsWith(name + "=")) return URLDecoder.decode(kv.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** A request line: bytes up to LF, CR dropped; null at end of stream. */
    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') sb.append((char) c);
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }
}
