/*
 * GZIPInputStream's constructor reads the gzip header, throwing IOException when it is missing or
 * bad.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Gunzips a downloaded body.
 */
public final class GzipStream extends GZIPInputStream {

    public GzipStream(InputStream in) throws IOException {
        super(in);
    }
}
