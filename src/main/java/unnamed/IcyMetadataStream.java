package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes the audio bytes of an ICY stream through and takes out the metadata block that follows
 * every metaInterval audio bytes. A block with a StreamTitle sets artist and title and sends
 * event 0 with null to the listener.
 */
public final class IcyMetadataStream extends InputStream {
    public String artist = "";
    public String title = "";
    private EventListener listener;
    private InputStream in;
    private int metaInterval;
    private int audioLeft;

    public IcyMetadataStream(EventListener listener, InputStream in, int metaInterval) {
        this.listener = listener;
        this.in = in;
        this.metaInterval = metaInterval;
        this.audioLeft = metaInterval;
    }

    public final int read() throws IOException {
        if (this.audioLeft == 0) {
            this.readMetadata();
        }
        int b = this.in.read();
        if (b != -1) {
            this.audioLeft--;
        }
        return b;
    }

    /**
     * Never reads past the next metadata point. A read that starts there handles the block first
     * and then returns audio bytes.
     */
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (this.audioLeft == 0) {
            this.readMetadata();
        }
        int n = this.in.read(buffer, offset, Math.min(length, this.audioLeft));
        if (n > 0) {
            this.audioLeft -= n;
        }
        return n;
    }

    public final void close() throws IOException {
        this.in.close();
    }

    /**
     * The length byte times 16 gives the block size, which may be 0. At end of stream the block
     * is dropped and the next audio read returns -1.
     */
    private void readMetadata() throws IOException {
        this.audioLeft = this.metaInterval;
        int size = this.in.read() * 16;
        if (size <= 0) {
            return;
        }
        byte[] block = new byte[size];
        int done = 0;
        while (done < size) {
            int n = this.in.read(block, done, size - done);
            if (n <= 0) {
                return;
            }
            done += n;
        }
        // The text is padded with zero bytes up to the block size.
        int textLength = 0;
        while (textLength < size && block[textLength] != 0) {
            textLength++;
        }
        String text;
        try {
            text = new String(block, 0, textLength, "UTF-8");
        } catch (Exception e) {
            text = new String(block, 0, textLength);
        }
        int start = text.indexOf("StreamTitle='");
        if (start == -1) {
            return;
        }
        start += 13;
        int end = text.indexOf("';", start);
        if (end == -1) {
            end = text.length();
        }
        String streamTitle = text.substring(start, end);
        // "Artist - Title" is split at the first " - "; without one the whole text is the title.
        int dash = streamTitle.indexOf(" - ");
        if (dash == -1) {
            this.artist = "";
            this.title = streamTitle;
        } else {
            this.artist = streamTitle.substring(0, dash);
            this.title = streamTitle.substring(dash + 3);
        }
        if (this.listener != null) {
            this.listener.onEvent(this, 0, null);
        }
    }
}
