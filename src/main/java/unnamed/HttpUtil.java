/*
 * Static helpers for simple HTTP handling: collecting response headers, parsing raw header lines
 * and space-separated words from a stream, splitting a URL into parts, and accepting only status
 * 200 or 302. parseHeaders and readWords both read through readLine, which consumes the stream one
 * byte at a time.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class HttpUtil {

    public HttpUtil() {
    }

    public static Hashtable readHeaders(HttpConnection httpconnection) throws IOException {
        Hashtable hashtable = new Hashtable();

        int i = 0;
        // Walks header indexes from 0 until a key or value is null; a repeated name keeps the last
        // value.
        do {
            String key = httpconnection.getHeaderFieldKey(i);
            String value = httpconnection.getHeaderField(i);
            if (key == null || value == null) {
                return hashtable;
            }
            hashtable.put(key, value);
            i++;
        } while (true);
    }

    /**
     * Reads lines up to the first empty one, which is also returned at end of stream. Names are
     * trimmed and lowercased, and values are trimmed. A line without a colon is skipped.
     */
    public static Hashtable parseHeaders(InputStream inputstream) throws IOException {
        Hashtable hashtable = new Hashtable(10);
        for (String line = readLine(inputstream); !"".equals(line); line = readLine(inputstream)) {
            int colon = line.indexOf(':');
            if (colon != -1) {
                hashtable.put(line.substring(0, colon).trim().toLowerCase(),
                        line.substring(colon + 1).trim());
            }
        }

        return hashtable;
    }

    /**
     * A line ends only at a LF that follows a CR, or at end of stream; the CR is dropped and a
     * bare LF is kept as text. E.g. the bytes Host: a, CR, LF give Host: a.
     */
    private static String readLine(InputStream inputstream) throws IOException {
        StringBuffer stringbuffer = new StringBuffer();
        char lineEnd = '\r';
        int i;
        while ((i = inputstream.read()) != -1) {
            if ('\r' == (char) i) {
                lineEnd = '\n';
            } else if (lineEnd == (char) i) {
                break;
            } else {
                stringbuffer.append((char) i);
            }
        }

        return stringbuffer.toString();
    }

    public static Vector readWords(InputStream inputstream) throws IOException {
        Vector vector = new Vector();
        String line = readLine(inputstream);
        int start = 0;
        // Only words followed by a space are collected, so HTTP/1.1 200 OK yields HTTP/1.1 and
        // 200; double spaces give empty words.
        for (int space = line.indexOf(' '); space != -1; space = line.indexOf(' ', start)) {
            vector.addElement(line.substring(start, space));
            start = space + 1;
        }

        return vector;
    }

    public static String[] parseUrl(String s) throws IllegalArgumentException {
        // parts holds protocol, host, port and path, each empty when absent.
        String parts[] = new String[4];
        for (int i = 0; i < 4; i++) {
            parts[i] = "";
        }

        int j = 0;
        int k;
        if ((k = s.indexOf(":")) > 0) {
            parts[0] = s.substring(0, k);
            // Skips the colon and the two slashes after it.
            j = k + 3;
        } else if (k == 0) {
            throw new IllegalArgumentException("protocol missing");
        }
        if ((k = s.indexOf(":", j)) > 0) {
            parts[1] = s.substring(j, k);
            j = k + 1;
            if ((k = s.indexOf("/", j)) > 0) {
                parts[2] = s.substring(j, k);
                j = k + 1;
                parts[3] = s.substring(j);
            } else {
                parts[2] = s.substring(j);
            }
        } else if ((k = s.indexOf("/", j)) > 0) {
            parts[1] = s.substring(j, k);
            j = k + 1;
            parts[3] = s.substring(j);
        } else {
            parts[1] = s.substring(j);
        }
        return parts;
    }

    public static void checkResponseCode(int code) throws IOException {
        if (code != 200 && code != 302) {
            throw new IOException(new StringBuffer().append("server response: ").append(code).toString());
        } else {
            return;
        }
    }

    public static void checkResponseCodeText(String code) throws IOException {
        // A non-numeric code throws NumberFormatException rather than IOException.
        checkResponseCode(Integer.parseInt(code));
    }
}
