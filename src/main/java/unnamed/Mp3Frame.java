package unnamed;

/**
 * Walks the MPEG audio frames of a chunk. length is where the last whole frame ends; bitrate and
 * toString describe the first frame.
 */
public final class Mp3Frame {
    // kbit/s by bitrate index: MPEG-1 Layer I, II, III, then MPEG-2/2.5 Layer I and Layer II/III.
    private static final int[][] BITRATES = {
        { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
        { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
        { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
        { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
        { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 }
    };
    // MPEG-1 rates; MPEG-2 halves them and MPEG-2.5 quarters them.
    private static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };
    private static final String[] VERSIONS = { "MPEG-1", "MPEG-2", "MPEG-2.5" };
    private static final String[] LAYERS = { "I", "II", "III" };
    private static final String[] CHANNEL_MODES = { "stereo", "joint stereo", "dual channel", "mono" };

    /**
     * Bytes from the chunk's start to the end of its last whole frame. The rest, always shorter
     * than one frame, is for the next chunk. It is the whole chunk when no frame is found or a
     * frame is followed by an invalid header.
     */
    public int length = 0;
    /**
     * bit/s of the first frame, 0 when none was found.
     */
    public int bitrate = 0;
    private int version = 0;
    private int layer = 0;
    private int sampleRate = 0;
    private int channelMode = 0;

    public static Mp3Frame parse(byte[] chunk) {
        Mp3Frame frame = new Mp3Frame();
        Mp3Frame next = new Mp3Frame();
        int pos = 0;
        int size;
        // A first header counts only if the header after its frame is valid too, or past the end.
        while (true) {
            if (pos + 4 > chunk.length) {
                Mp3Frame none = new Mp3Frame();
                none.length = chunk.length;
                return none;
            }
            size = frame.readHeader(chunk, pos);
            if (size > 0 && (pos + size + 4 > chunk.length || next.readHeader(chunk, pos + size) > 0)) {
                break;
            }
            pos++;
        }
        while (pos + size <= chunk.length) {
            pos += size;
            // A header cut off by the chunk's end is carried like a cut frame.
            if (pos + 4 > chunk.length) {
                break;
            }
            size = next.readHeader(chunk, pos);
            if (size == 0) {
                pos = chunk.length;
                break;
            }
        }
        frame.length = pos;
        return frame;
    }

    /**
     * Returns the length of the frame whose header starts at pos and stores the header's fields,
     * or returns 0 and keeps the fields when the header is not valid.
     */
    private int readHeader(byte[] data, int pos) {
        int b1 = data[pos + 1] & 0xFF;
        int b2 = data[pos + 2] & 0xFF;
        int versionBits = (b1 >> 3) & 3;
        int layerBits = (b1 >> 1) & 3;
        int bitrateIndex = b2 >> 4;
        int rateIndex = (b2 >> 2) & 3;
        if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || versionBits == 1 || layerBits == 0
                || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        // Version bits 3, 2 and 0 are MPEG-1, 2 and 2.5; layer bits 3, 2 and 1 are Layer I, II and III.
        this.version = versionBits == 3 ? 0 : (versionBits == 2 ? 1 : 2);
        this.layer = 4 - layerBits;
        this.bitrate = 1000 * BITRATES[this.version == 0 ? this.layer - 1 : (this.layer == 1 ? 3 : 4)][bitrateIndex];
        this.sampleRate = SAMPLE_RATES[rateIndex] >> this.version;
        this.channelMode = (data[pos + 3] & 0xFF) >> 6;
        int padding = (b2 >> 1) & 1;
        if (this.layer == 1) {
            return (12 * this.bitrate / this.sampleRate + padding) * 4;
        }
        if (this.layer == 3 && this.version != 0) {
            return 72 * this.bitrate / this.sampleRate + padding;
        }
        return 144 * this.bitrate / this.sampleRate + padding;
    }

    /**
     * For example "MPEG-1 Layer III 128000 bit/s 44100 Hz stereo".
     */
    public final String toString() {
        if (this.bitrate == 0) {
            return "no frame";
        }
        return new StringBuffer().append(VERSIONS[this.version]).append(" Layer ").append(LAYERS[this.layer - 1]).append(" ").append(this.bitrate).append(" bit/s ").append(this.sampleRate).append(" Hz ").append(CHANNEL_MODES[this.channelMode]).toString();
    }
}
