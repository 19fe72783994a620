package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class HttpUtil {

    public HttpUtil() {
    }

    /**
     * Collects headers by index until the first missing key or value. A repeated key keeps only
     * the later value.
     */
    public static Hashtable readHeaders(HttpConnection httpconnection) throws IOException {
        Hashtable hashtable = new Hashtable();

        int i = 0;
        do {
            String s = httpconnection.getHeaderFieldKey(i);
            String s1 = httpconnection.getHeaderField(i);
            if (s == null || s1 == null) {
                return hashtable;
            }
            hashtable.put(s, s1);
            i++;
        } while (true);
    }

    /**
     * Reads lines up to the first empty one, which is also returned at end of stream. Names are
     * trimmed and lowercased, and values are trimmed. A line without a colon is skipped.
     */
    public static Hashtable parseHeaders(InputStream inputstream) throws IOException {
        Hashtable hashtable = new Hashtable(10);
        for (String s = readLine(inputstream); !"".equals(s); s = readLine(inputstream)) {
            int i = s.indexOf(':');
            if (i != -1) {
                hashtable.put(s.substring(0, i).trim().toLowerCase(),
                        s.substring(i + 1).trim());
            }
        }

        return hashtable;
    }

    /**
     * A line ends at LF only after a CR has been seen, and CR bytes are dropped. A bare LF before
     * any CR is kept as text.
     */
    private static String readLine(InputStream inputstream) throws IOException {
        StringBuffer stringbuffer = new StringBuffer();
        char c = '\r';
        int i;
        while ((i = inputstream.read()) != -1) {
            if ('\r' == (char) i) {
                c = '\n';
            } else if (c == (char) i) {
                break;
            } else {
                stringbuffer.append((char) i);
            }
        }

        return stringbuffer.toString();
    }

    /**
     * Only words followed by a space are returned. "HTTP/1.1 200 OK" gives "HTTP/1.1" and "200".
     */
    public static Vector readWords(InputStream inputstream) throws IOException {
        Vector vector = new Vector();
        String s = readLine(inputstream);
        int i = 0;
        for (int j = s.indexOf(' '); j != -1; j = s.indexOf(' ', i)) {
            vector.addElement(s.substring(i, j));
            i = j + 1;
        }

        return vector;
    }

    public static String[] parseUrl(String s) throws IllegalArgumentException {
        String parts[] = new String[4];
        for (int i = 0; i < 4; i++) {
            parts[i] = "";
        }

        int j = 0;
        int k;
        if ((k = s.indexOf(":")) > 0) {
            parts[0] = s.substring(0, k);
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

    public static void checkResponseCode(int i) throws IOException {
        // Only 200 and 302 pass.
        if (i != 200 && i != 302) {
            throw new IOException(new StringBuffer().append("server response: ").append(i).toString());
        } else {
            return;
        }
    }

    public static void checkResponseCodeText(String s) throws IOException {
        // Non-numeric text throws NumberFormatException.
        int i = Integer.parseInt(s);
        checkResponseCode(i);
    }
}
