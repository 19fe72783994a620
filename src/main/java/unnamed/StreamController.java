/*
 * Loads channel configuration and streams audio for a host screen, reporting everything through
 * listener events. start() fetches the configuration as XML over HTTP or from a bundled resource,
 * and may then load a banner animation. After that, a channel change or reconnect() starts a
 * producer thread that follows 302 redirects and PLS playlists, reads ICY headers and cuts the
 * stream into chunks ending on MP3 frame boundaries. The runningFlag gates every worker loop. A
 * stop goes through signalStop and then cleanupAll, which waits on the producer, consumer and
 * player done flags and wakes blocked take() calls with null markers. The listener must be set
 * before start(), since most paths call it without a null check.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Listener event codes used here: 0 log text, 1 new player, 2 stopped, 3 config loaded, 4 playback
 * starting, 5 error text, 6 producer started, 7 data totals, 8 banner animation. When the host's
 * two-player flag is set, chunks flow bufferQueue → consumer → playerQueue → player thread →
 * closeQueue; otherwise one VolumePlayer is chained through endOfMedia events.
 */
public final class StreamController implements PlayerListener {
    /**
     * When true, the socket request asks for ICY metadata and the audio stream is wrapped in
     * IcyMetadataStream whenever the server sends an interval.
     */
    private static boolean icyMetadataEnabled = true;
    /**
     * Filled by parseUrl. Index 1 is used as the host, index 2 as the port (set to "80" when
     * empty) and index 3 as the request path after "/".
     */
    private String[] urlParts = null;
    private Hashtable headers = null;
    private String currentUrl = null;
    /**
     * Selects what runHttpSession does with a response: 1 parses the configuration XML, 2 loads
     * banner data.
     */
    private int mode = 0;
    /**
     * Makes connectHttp open a raw socket even on port 80, except for playlist URLs.
     */
    public boolean forceSocket = false;
    /**
     * Stream bytes since the last resetCounters; the session keeps its own running total.
     */
    private long bytesRead = 0;
    public int volume = 50;
    /**
     * Holds CacheEntry chunks from the producer. With one player, playerUpdate takes from it. With
     * two players, consumerLoop takes from it.
     */
    private BlockingQueue bufferQueue = new BlockingQueue("buffer");
    /**
     * PlayerItems prepared by consumerLoop and waiting for runPlayerLoop to start them.
     */
    private BlockingQueue playerQueue = new BlockingQueue("player");
    private VolumePlayer currentPlayer = null;
    /**
     * Started PlayerItems, oldest first; each stays here until its endOfMedia event or until
     * cleanupAll closes it.
     */
    private BlockingQueue closeQueue = new BlockingQueue("ply2close");
    /**
     * Bits per second, taken from icy-br or the first MP3 frame. It also sets how often
     * addBytesRead reports progress.
     */
    private int bitrate = 0;
    /**
     * Always bitrate / 8, except for the 4096 fallback. It sizes chunks, single read calls and the
     * carry buffer.
     */
    private int bytesPerSecond;
    /**
     * -1 means the server sent no icy-metaint. startPlayback resets it for each stream.
     */
    private int metaInterval = -1;
    /**
     * Bytes already in the chunk being filled, counted toward getTotalBuffered until the chunk is
     * queued.
     */
    private int pendingBytes = 0;
    /**
     * Set from a started item's startBytes and lowered by the bytes of each waited interval, so it
     * estimates buffered audio not yet played.
     */
    private int playedBytes = 0;
    private ChannelData config = new ChannelData();
    private Session session;
    public EventListener listener = null;
    /**
     * True from startPlayback until a stop; every worker loop keeps running only while it is set.
     */
    private SignalFlag runningFlag = new SignalFlag(false);
    /**
     * True from signalStop until cleanupAll finishes; reconnect refuses to start while it is set.
     */
    private SignalFlag stopRequested = new SignalFlag(false);
    /**
     * Each done flag is cleared by signalStop and signaled by its thread on exit; cleanupAll
     * blocks on them.
     */
    private SignalFlag producerDone = new SignalFlag(false);
    private SignalFlag consumerDone = new SignalFlag(false);
    private SignalFlag playerDone = new SignalFlag(false);
    /**
     * Set once configuration loading ends, even if parsing failed. Until then getConfig and
     * getSession throw.
     */
    public boolean initialized = false;
    private String url;
    private AppScreen host;

    /**
     * The session starts at once, so counters and player count exist before start().
     */
    public StreamController(AppScreen appScreen, String configUrl) {
        this.host = appScreen;
        this.url = configUrl;
        this.session = new Session();
        this.session.open();
    }

    /**
     * Waits for the worker threads when a stream is running, then closes the session.
     */
    public final void stop() {
        shutdownThreads();
        this.session.close();
    }

    public final ChannelData getConfig() {
        if (this.initialized) {
            return this.config;
        }
        throw new RuntimeException("VR engine not initialized");
    }

    public final Session getSession() {
        if (this.initialized) {
            return this.session;
        }
        throw new RuntimeException("VR engine not initialized");
    }

    /**
     * Clears the per-session and session byte counts, then sends the zeroed totals as a
     * data-totals event.
     */
    public final void resetCounters() {
        this.bytesRead = 0;
        this.session.resetBytes();
        this.listener.onEvent(this, 7, new StringBuffer().append("Данные:").append(formatBytes(this.bytesRead)).append("(Сессия) /").append(formatBytes(this.session.totalBytes)).append("(Всего)").toString());
    }

    public final void start() {
        // Must run first: it sets the host's two-player flag, which decides how many threads
        // startPlayback creates. URLs with other schemes start nothing.
        detectSupport();
        if (this.url.startsWith("http://")) {
            // Step 1 makes runHttpSession fetch and parse the configuration XML from this URL.
            startHttpThread(1);
        } else if (this.url.startsWith("file://")) {
            // The file path is read as a class resource on a background thread.
            startFileThread();
        }
    }

    /**
     * Rebuilds the session's current item from the selected channel only when the session reports
     * it empty.
     */
    public final void ensureCurrentItem() {
        if (this.session.current.isEmpty()) {
            updateSessionInfo();
        }
    }

    /**
     * Does nothing while streaming or while a stop is still being cleaned up. The current item's
     * url is the stream URL.
     */
    public final void reconnect() {
        String streamUrl;
        if (this.runningFlag.isSignaled() || this.stopRequested.isSignaled()) {
            return;
        }
        ItemRecord currentItem = this.session.current;
        // Nothing starts when there is no current item or its URL is null or empty.
        if (currentItem != null && (streamUrl = currentItem.url) != null && streamUrl.length() > 0) {
            startPlayback(streamUrl);
        }
    }

    /**
     * PlayerListener callback for every player this controller creates; it logs each event before
     * acting on endOfMedia.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        Log.enterContext("S");
        logStatus(new StringBuffer().append("ev=").append(event).append(" ").append(data).toString());
        // Without the two-player flag, a finished player is replaced by the next buffered chunk.
        // take() blocks until the producer queues one or a null marker arrives, and null leaves no
        // current player.
        if ("endOfMedia".equals(event)) {
            if (this.host.twoPlayers) {
                // Drops closeQueue entries that a PlayerItem for this player matches.
                this.closeQueue.removeMatching(new PlayerItem(player));
                return;
            }
            CacheEntry cacheEntry = (CacheEntry) this.bufferQueue.take();
            if (cacheEntry != null) {
                try {
                    this.currentPlayer = new VolumePlayer(this, cacheEntry, this.volume);
                    logStatus("New player");
                    this.listener.onEvent(this, 1, null);
                    return;
                } catch (Exception e) {
                    logError("playerUpdate", e);
                    return;
                }
            }
            this.currentPlayer = null;
        }
    }

    /**
     * Restarts streaming only when Session.setCurrent accepts the new item, that is when
     * updateSessionInfo returns true.
     */
    public final void selectChannel(int index) {
        this.config.selectChannel(index);
        if (updateSessionInfo()) {
            // shutdownThreads returns only after cleanup has cleared runningFlag and
            // stopRequested; without that, reconnect would return at once.
            shutdownThreads();
            reconnect();
        }
    }

    public final void selectGroupAndChannel(int groupIndex, int channelIndex) {
        this.config.selectGroupAndChannel(groupIndex, channelIndex);
        if (updateSessionInfo()) {
            shutdownThreads();
            reconnect();
        }
    }

    /**
     * The new value is stored first, so players created afterwards pick it up through this.volume.
     */
    public final void setVolume(int volume) {
        log(new StringBuffer().append("volume: ").append(volume).toString());
        this.volume = volume;
        // With the two-player flag, only the oldest started player, at the head of closeQueue, is
        // adjusted. Players started later read this.volume in runPlayerLoop.
        if (this.host.twoPlayers) {
            // With no stream running there is no started player to adjust.
            if (this.runningFlag.isSignaled()) {
                PlayerItem playerItem = (PlayerItem) this.closeQueue.peek();
                if (playerItem != null) {
                    playerItem.setVolume(volume);
                    return;
                }
                return;
            }
            return;
        }
        // With one player, the current VolumePlayer is adjusted directly, if one exists.
        if (this.currentPlayer != null) {
            this.currentPlayer.setVolume(volume);
        }
    }

    /**
     * Runs cleanupAll on the calling thread, so it blocks until every worker has ended. If nothing
     * is running, it does nothing.
     */
    public final void shutdownThreads() {
        if (this.runningFlag.isSignaled()) {
            signalStop();
            cleanupAll();
        }
    }

    /**
     * Only ${WIDTH} is substituted; any other ${name} is dropped. Example: "a${WIDTH}b" becomes
     * "a", then the screen width, then "b".
     */
    private String replaceMacros(String text) {
        int segmentStart;
        StringBuffer stringBuffer = new StringBuffer();
        int cursor = 0;
        while (true) {
            // segmentStart marks where the copied-but-not-yet-appended text begins; after a closed
            // macro it is just past the '}'.
            segmentStart = cursor;
            int macroStart = text.indexOf("${", cursor);
            if (macroStart == -1) {
                break;
            }
            stringBuffer.append(text.substring(segmentStart, macroStart));
            cursor = text.indexOf("}", macroStart);
            if (cursor == -1) {
                // An unclosed macro is kept as it is.
                segmentStart = macroStart;
                break;
            }
            if ("WIDTH".equals(text.substring(macroStart + 2, cursor))) {
                stringBuffer.append(this.host.getStyle().getValue(200));
            }
            // Moves past the '}' so the next plain segment starts after the macro.
            cursor++;
        }
        // Appends the text after the last macro, or from an unclosed "${" to the end.
        stringBuffer.append(text.substring(segmentStart));
        System.err.println(new StringBuffer().append("replaceMacros: ").append(stringBuffer.toString()).toString());
        return stringBuffer.toString();
    }

    /**
     * Consumer thread with the two-player flag. It turns each queued chunk into a PlayerItem ahead
     * of its start time. It ends on the null marker from cleanupAll or when runningFlag is
     * cleared, then signals consumerDone. A failure to build a player stops the whole stream.
     */
    private void consumerLoop() {
        Log.enterContext("C");
        while (this.runningFlag.isSignaled()) {
            CacheEntry cacheEntry = (CacheEntry) this.bufferQueue.take();
            if (cacheEntry == null) {
                break;
            }
            try {
                this.playerQueue.enqueue(new PlayerItem(this, cacheEntry, this.bitrate, this.volume));
                logStatus("created player");
            } catch (Exception e) {
                handleError("creating player", e);
            }
        }
        log("consumer thread ended");
        SignalFlag.signal(this.consumerDone);
    }

    /**
     * step is stored as mode before the thread starts, so runHttpSession sees it on its first
     * pass.
     */
    private void startHttpThread(int step) {
        Log.enterContext("UI");
        this.mode = step;
        Thread httpThread = new Thread() {
            public final void run() {
                runHttpSession();
            }
        };
        httpThread.start();
    }

    private void startFileThread() {
        Log.enterContext("UI");
        Thread fileThread = new Thread() {
            public final void run() {
                loadFromResource();
            }
        };
        fileThread.start();
    }

    private void loadFromResource() {
        InputStream stream = getClass().getResourceAsStream(new StringBuffer().append("/").append(this.url.substring(7)).toString());
        parseStream(stream);
        closeAll(null, null, stream, null);
        this.initialized = true;
        if (this.listener != null) {
            this.listener.onEvent(this, 3, null);
        }
    }

    /**
     * The stop runs through stopWithCleanup because the caller is usually a worker thread that
     * cleanupAll waits for; a synchronous cleanup would wait on its own done flag.
     */
    private void handleError(String context, Exception e) {
        logError(context, e);
        stopWithCleanup();
    }

    /**
     * Closes each non-null argument in turn and ignores close errors, so one failure does not
     * leave the later ones open.
     */
    private static void closeAll(StreamConnection streamConnection, HttpConnection httpConnection, InputStream inputStream, OutputStream outputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e2) {
            }
        }
        if (streamConnection != null) {
            try {
                streamConnection.close();
            } catch (Exception e3) {
            }
        }
        if (httpConnection != null) {
            try {
                httpConnection.close();
            } catch (Exception e4) {
            }
        }
    }

    /**
     * An empty port becomes "80", and that value makes connectHttp use HttpConnection instead of a
     * raw socket.
     */
    private void parseUrl(String url) {
        this.urlParts = HttpUtil.parseUrl(url);
        if ("".equals(this.urlParts[2])) {
            this.urlParts[2] = "80";
        }
    }

    /**
     * Loader thread for the configuration. In mode 1 it fetches the configured URL and parses the
     * XML. If the configuration names a banner image, it switches to mode 2 with the
     * macro-expanded URL and loops once more to load the banner. After the last step it sets
     * initialized and fires event 3. A non-200 response skips parsing but still counts as loaded;
     * an exception ends the thread without event 3.
     */
    private void runHttpSession() {
        Log.enterContext("D");
        while (true) {
            switch (this.mode) {
                // In mode 2, currentUrl already holds the banner URL set at the end of the
                // previous pass.
                case 1:
                    this.currentUrl = this.url;
                    break;
            }
            HttpConnection httpConnection = null;
            InputStream stream = null;
            try {
                parseUrl(this.currentUrl);
                log(new StringBuffer().append("opening HTTP for ").append(this.currentUrl).toString());
                httpConnection = (HttpConnection) Connector.open(this.currentUrl);
                int responseCode = httpConnection.getResponseCode();
                if (responseCode == 200) {
                    stream = httpConnection.openInputStream();
                    // Responses from URLs ending in ".gz" or ".compressed" are decompressed
                    // through GzipStream before parsing.
                    if (this.currentUrl.endsWith(".gz") || this.currentUrl.endsWith(".compressed")) {
                        stream = new GzipStream(stream);
                    }
                    switch (this.mode) {
                        case 1:
                            parseStream(stream);
                            break;
                        case 2:
                            loadData(stream);
                            break;
                    }
                }
                log("Загружен");
            } catch (Exception e) {
                logError("Ошибка загрузки", e);
                return;
            } finally {
                closeAll(null, httpConnection, stream, null);
            }
            Log.checkNotNull(this.listener, "fListener");
            Log.checkNotNull(this.listener, "fBootManager");
            switch (this.mode) {
                case 1:
                    if (this.config.bannerImageUrl == null) {
                        this.initialized = true;
                        if (this.listener != null) {
                            this.listener.onEvent(this, 3, null);
                        }
                        return;
                    } else {
                        this.mode = 2;
                        this.currentUrl = replaceMacros(this.config.bannerImageUrl);
                        break;
                    }
                case 2:
                    this.initialized = true;
                    if (this.listener != null) {
                        this.listener.onEvent(this, 3, null);
                    }
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * icy-br is read as kilobits per second: "128" gives 128000 bits/s and 16000 bytes/s. A
     * missing or out-of-range value falls back to 32000 bits/s and 4096 bytes/s. A value that is
     * not a number throws, which connectHttp's catch turns into a stop.
     */
    private void readIcyHeaders() {
        String bitrateHeader = (String) this.headers.get("icy-br");
        int kbps = bitrateHeader != null ? Integer.parseInt(bitrateHeader) : 0;
        if (bitrateHeader != null && isValidBitrate(1000L * kbps)) {
            this.bitrate = 1000 * kbps;
            this.bytesPerSecond = this.bitrate / 8;
        } else {
            this.bitrate = 32000;
            this.bytesPerSecond = 4096;
        }
        String metaIntHeader = (String) this.headers.get("icy-metaint");
        // Without icy-metaint, metaInterval keeps the -1 set by startPlayback, so no metadata
        // stripping happens.
        if (metaIntHeader != null) {
            this.metaInterval = Integer.parseInt(metaIntHeader);
        }
    }

    /**
     * Accepts from 8 bits/s up to 524288 bytes/s, that is up to 4194304 bits/s.
     */
    private static boolean isValidBitrate(long bitsPerSecond) {
        return bitsPerSecond >= 8 && bitsPerSecond / 8 <= 524288;
    }

    /**
     * Producer entry point: it splits the current URL and streams it as audio, which is step 0 of
     * connectHttp.
     */
    private void startStream() {
        Log.enterContext("N");
        parseUrl(this.currentUrl);
        // URLs ending in ".txt" stop without opening a connection; producerDone is signaled for
        // cleanupAll as on an error.
        if (this.currentUrl.endsWith(".txt")) {
            stopWithCleanup();
            SignalFlag.signal(this.producerDone);
            return;
        }
        connectHttp(0);
    }

    // Returns the File1 entry of a PLS playlist, or an empty string when the stream ends first.
    private static String readPlsFile(InputStream inputStream) {
        // States: 0 at line start, 1 reading a key, 2 reading a value. CR and LF end lines and '='
        // separates key from value. Lines without a separator are ignored. A File1 line with no
        // line break before the stream ends yields "". Read errors count as end of stream.
        int state = 0;
        StringBuffer key = null;
        StringBuffer value = null;
        while (true) {
            int read;
            try {
                read = inputStream.read();
            } catch (Exception e) {
                read = -1;
            }
            if (read == -1) {
                return "";
            }
            switch (state) {
                case 0:
                    if (read != '\r' && read != '\n') {
                        key = new StringBuffer();
                        key.append((char) read);
                        state = 1;
                    }
                    break;
                case 1:
                    if (read == '\r' || read == '\n') {
                        state = 0;
                    } else if (read == '=') {
                        state = 2;
                        value = new StringBuffer();
                    } else {
                        key.append((char) read);
                    }
                    break;
                case 2:
                    if (read != '\r' && read != '\n') {
                        value.append((char) read);
                        break;
                    } else if (key.toString().equals("File1")) {
                        return value.toString();
                    } else {
                        state = 0;
                    }
            }
        }
    }

    /**
     * Producer loop. Each chunk is filled with fixed-size reads and cut after the last whole MP3
     * frame that Mp3Frame.parse reports. The tail beyond the frames is carried into the front of
     * the next chunk. The loop ends when runningFlag drops, then it drops unplayed chunks and
     * signals producerDone.
     */
    private void readAudioStream(InputStream inputStream) {
        long lastChunkTime = System.currentTimeMillis();
        // Chunks start at 12 s of audio (16 s with the two-player flag) and grow to at most 40 s (90
        // s), capped at 524288 bytes. At 16000 bytes/s: 192000 to start, 640000 capped to 524288.
        int chunkSize = Math.min((this.host.twoPlayers ? 16 : 12) * this.bytesPerSecond, 524288);
        int maxChunkSize = Math.min((this.host.twoPlayers ? 90 : 40) * this.bytesPerSecond, 524288);
        // The carry buffer is one second long and holds the partial frame left after each cut.
        byte[] carry = new byte[this.bytesPerSecond];
        boolean bitrateChecked = false;
        int carryLength = 0;
        while (this.runningFlag.isSignaled()) {
            byte[] chunk = new byte[chunkSize];
            if (carryLength > 0) {
                System.arraycopy(carry, 0, chunk, 0, carryLength);
            }
            int remaining = chunkSize - carryLength;
            this.pendingBytes = carryLength;
            // A carry as long as the whole chunk leaves nothing to read for this pass.
            boolean filled = remaining == 0;
            while (this.runningFlag.isSignaled() && !filled) {
                try {
                    // Each read asks for at most one second of data, so pendingBytes and the byte
                    // counters update often during a long fill.
                    int read = inputStream.read(chunk, chunkSize - remaining, Math.min(this.bytesPerSecond, remaining));
                    if (read == -1) {
                        // End of stream is raised as an error so handleError stops playback. Its
                        // signalStop clears runningFlag, which ends this loop and the outer one.
                        throw new IOException("EOF reached");
                    }
                    addBytesRead(read);
                    remaining -= read;
                    this.pendingBytes += read;
                    filled = remaining == 0;
                } catch (Exception e) {
                    handleError("reading buffer", e);
                }
            }
            if (!this.runningFlag.isSignaled()) {
                break;
            }
            Mp3Frame frame = Mp3Frame.parse(chunk);
            int frameBytes = frame.length;
            carryLength = chunkSize - frameBytes;
            System.arraycopy(chunk, frameBytes, carry, 0, carryLength);
            // Only the first parsed frame can correct the bitrate from the headers. Chunk limits
            // already computed are not recalculated.
            if (!bitrateChecked) {
                if (this.bitrate != frame.bitrate && isValidBitrate(frame.bitrate)) {
                    this.bitrate = frame.bitrate;
                    this.bytesPerSecond = this.bitrate / 8;
                }
                bitrateChecked = true;
            }
            long now = System.currentTimeMillis();
            // The +1 keeps the bits-per-second log from dividing by zero when two chunks finish in
            // the same millisecond.
            long elapsed = (now - lastChunkTime) + 1;
            log(new StringBuffer().append("buf=").append(frameBytes).append(" t=").append(elapsed).append(" bps=").append((frameBytes * 8000L) / elapsed).toString());
            log(new StringBuffer().append("mp3=").append(frame.toString()).toString());
            lastChunkTime = now;
            // The first chunk goes straight into a player. Later chunks, or every chunk with the
            // two-player flag, are queued.
            if (this.host.twoPlayers || this.currentPlayer != null) {
                this.bufferQueue.enqueue(new CacheEntry(chunk, frameBytes));
                this.pendingBytes = 0;
                int totalBuffered = getTotalBuffered();
                // Chunks only grow, toward three quarters of all buffered audio. For example,
                // 400000 buffered bytes gives 300000, which replaces a 192000-byte chunk size as
                // long as maxChunkSize allows it.
                int grownSize = Math.min(maxChunkSize, (3 * totalBuffered) / 4);
                if (grownSize > chunkSize) {
                    chunkSize = grownSize;
                }
                logStatus(new StringBuffer().append("created buffer (tot=").append(totalBuffered).append(")").toString());
                Runtime runtime = Runtime.getRuntime();
                // Collecting garbage before reading memory use makes the logged figure reflect
                // live chunks.
                System.gc();
                logStatus(new StringBuffer().append("used mem (").append(runtime.totalMemory() - runtime.freeMemory()).append("/").append(runtime.totalMemory()).append(")").toString());
            } else {
                try {
                    if (this.runningFlag.isSignaled()) {
                        this.currentPlayer = new VolumePlayer(this, new CacheEntry(chunk, frameBytes), this.volume);
                        this.listener.onEvent(this, 1, null);
                    }
                } catch (Exception e2) {
                    // A failed first player clears runningFlag, which ends this loop without
                    // running cleanupAll.
                    this.runningFlag.setSignaled(false);
                    this.currentPlayer = null;
                    logError("create splayer", e2);
                }
            }
        }
        // Chunks no player took are dropped before producerDone lets cleanupAll continue.
        this.bufferQueue.clear();
        log("producer thread ended");
        SignalFlag.signal(this.producerDone);
    }

    /**
     * Fills config from the XML stream. Parse errors are logged and swallowed, so callers continue
     * as if loading succeeded.
     */
    private void parseStream(InputStream inputStream) {
        XmlParser xmlParser = new XmlParser(this.config);
        try {
            xmlParser.parse(inputStream);
        } catch (Exception e) {
            logError("parsing", e);
        }
    }

    /**
     * Loads the banner frames and hands them, with the configured banner link, to the listener as
     * event 8.
     */
    private void loadData(InputStream inputStream) {
        BinaryParser binaryParser = new BinaryParser();
        binaryParser.load(inputStream);
        AnimationPlayer animationPlayer = new AnimationPlayer();
        animationPlayer.frames = binaryParser;
        animationPlayer.link = this.config.bannerUrl;
        this.listener.onEvent(this, 8, animationPlayer);
    }

    /**
     * Opens currentUrl one hop at a time. A raw socket with a hand-written GET is used when the
     * URL is not a playlist and either forceSocket is set or the port is not 80; otherwise
     * HttpConnection is used. A 302 with a Location, or a path containing ".pls", sets a new URL
     * and loops. Any other response is read as audio for step 0 or as configuration XML for step
     * 1. On an exception, the stream is stopped, resources are closed and producerDone is
     * signaled.
     */
    private void connectHttp(int step) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        StreamConnection streamConnection = null;
        HttpConnection httpConnection = null;
        boolean isPlaylist = false;
        boolean isRedirect = false;
        try {
            do {
                String location;
                isPlaylist = this.urlParts[3].indexOf(".pls") != -1;
                if (!isPlaylist && (this.forceSocket || !"80".equals(this.urlParts[2]))) {
                    String socketUrl = new StringBuffer().append("socket://").append(this.urlParts[1]).append(":").append(this.urlParts[2]).toString();
                    log(new StringBuffer().append("opening ").append(socketUrl).toString());
                    streamConnection = (StreamConnection) Connector.open(socketUrl);
                    outputStream = streamConnection.openOutputStream();
                    String request = new StringBuffer().append("GET /").append(this.urlParts[3]).append(" HTTP/1.1\r\n").append("Host: ").append(this.urlParts[1]).append("\r\n").append("User-Agent: vrj/0.2\r\n").append(icyMetadataEnabled ? "Icy-MetaData: 1\r\n" : "").append("\r\n").append("\r\n").toString();
                    log(new StringBuffer().append("request: ").append(request).toString());
                    outputStream.write(request.getBytes());
                    outputStream.flush();
                    inputStream = streamConnection.openInputStream();
                    // The second word of the status line is the code, as in "ICY 200 OK" or
                    // "HTTP/1.0 200 OK", which both give "200".
                    Vector statusLine = HttpUtil.readWords(inputStream);
                    this.headers = HttpUtil.parseHeaders(inputStream);
                    log(new StringBuffer().append("headers: ").append(this.headers).toString());
                    log(new StringBuffer().append("response: ").append(statusLine).toString());
                    String statusCode = (String) statusLine.elementAt(1);
                    HttpUtil.checkResponseCodeText(statusCode);
                    location = (String) this.headers.get("location");
                    // Only a 302 that carries a Location counts as a redirect; other codes go
                    // through the response check above.
                    isRedirect = statusCode.equals("302") && location != null;
                } else {
                    log(new StringBuffer().append("opening ").append(this.currentUrl).toString());
                    httpConnection = (HttpConnection) Connector.open(this.currentUrl);
                    int responseCode = httpConnection.getResponseCode();
                    HttpUtil.checkResponseCode(responseCode);
                    location = httpConnection.getHeaderField("location");
                    isRedirect = responseCode == 302 && location != null;
                    this.headers = HttpUtil.readHeaders(httpConnection);
                    log(new StringBuffer().append("headers: ").append(this.headers).toString());
                    log(new StringBuffer().append("response: ").append(responseCode).toString());
                    inputStream = httpConnection.openInputStream();
                }
                if (isRedirect) {
                    this.currentUrl = location;
                    parseUrl(this.currentUrl);
                } else if (isPlaylist) {
                    // readPlsFile returns an empty string when no File1 entry ends with a line
                    // break, and that is rejected below.
                    this.currentUrl = readPlsFile(inputStream);
                    if (this.currentUrl == null || this.currentUrl.length() == 0) {
                        throw new IOException("Invalid PLS file");
                    }
                    parseUrl(this.currentUrl);
                } else {
                    switch (step) {
                        case 0:
                            readIcyHeaders();
                            if (icyMetadataEnabled && this.metaInterval != -1) {
                                inputStream = new IcyMetadataStream(this.listener, inputStream, this.metaInterval);
                            }
                            readAudioStream(inputStream);
                            break;
                        case 1:
                            parseStream(inputStream);
                            break;
                    }
                }
                // Each hop's connection and streams are closed before the loop opens the next URL.
                closeAll(streamConnection, httpConnection, inputStream, outputStream);
            } while (isRedirect || isPlaylist);
        } catch (Exception e) {
            handleError("http session", e);
            closeAll(streamConnection, httpConnection, inputStream, outputStream);
            SignalFlag.signal(this.producerDone);
        }
    }

    /**
     * Sends the formatted text as a log event when a listener exists and always echoes it to
     * standard error.
     */
    private void log(String message) {
        String formatted = Log.formatMessage(message);
        if (this.listener != null) {
            this.listener.onEvent(this, 0, formatted);
        }
        System.err.println(formatted);
    }

    /**
     * Prints the stack trace and reports the context with the exception text as an error event.
     */
    private void logError(String context, Exception e) {
        e.printStackTrace();
        String message = new StringBuffer().append(context).append(": ").append(e.toString()).append(" (").append(e.getMessage()).append(")").toString();
        if (this.listener != null) {
            this.listener.onEvent(this, 5, message);
        }
    }

    /**
     * Appends the sizes of the buffer, player and close queues as b, p and d for each status line.
     */
    private void logStatus(String label) {
        StringBuffer status = new StringBuffer();
        status.append(label);
        status.append(new StringBuffer().append(", b=").append(this.bufferQueue.size()).toString());
        status.append(new StringBuffer().append(", p=").append(this.playerQueue.size()).toString());
        status.append(new StringBuffer().append(", d=").append(this.closeQueue.size()).toString());
        log(status.toString());
    }

    /**
     * Resets counters, queues and metaInterval, then starts the producer. runningFlag is set first
     * because every worker loop exits as soon as it finds the flag clear.
     */
    private void startPlayback(String url) {
        Log.enterContext("UI");
        this.runningFlag.setSignaled(true);
        this.listener.onEvent(this, 4, null);
        this.pendingBytes = 0;
        this.playedBytes = 0;
        this.bufferQueue.clear();
        this.playerQueue.clear();
        this.closeQueue.clear();
        this.metaInterval = -1;
        this.currentUrl = url;
        Thread producerThread = new Thread() {
            public final void run() {
                try {
                    listener.onEvent(StreamController.this, 6, null);
                    startStream();
                } catch (Exception e) {
                    logError("producer thread", e);
                }
            }
        };
        producerThread.start();
        // The consumer and player threads exist only with the two-player flag; signalStop and
        // cleanupAll rely on the same condition.
        if (this.host.twoPlayers) {
            Thread consumerThread = new Thread() {
                public final void run() {
                    try {
                        consumerLoop();
                    } catch (Exception e) {
                        logError("consumer thread", e);
                    }
                }
            };
            consumerThread.start();
            Thread playerThread = new Thread() {
                public final void run() {
                    try {
                        runPlayerLoop();
                    } catch (Exception e) {
                        logError("player thread", e);
                    }
                }
            };
            playerThread.start();
        }
    }

    /**
     * Player thread with the two-player flag. After a 6-second head start for the consumer, it
     * starts each prepared player when the previous one's duration has elapsed. The next start
     * time is the first start plus the sum of all durations. It ends on the null marker or when
     * runningFlag is cleared.
     */
    private void runPlayerLoop() {
        Log.enterContext("P");
        long nextStartTime = -1;
        try {
            Thread.sleep(6000);
        } catch (Exception e) {
        }
        while (this.runningFlag.isSignaled()) {
            PlayerItem playerItem = (PlayerItem) this.playerQueue.take();
            if (playerItem == null) {
                break;
            }
            this.playedBytes = playerItem.startBytes;
            if (!this.runningFlag.isSignaled()) {
                playerItem.close();
                break;
            }
            // The first player anchors the schedule to the current time.
            if (nextStartTime == -1) {
                nextStartTime = System.currentTimeMillis();
            }
            nextStartTime += playerItem.durationMs;
            try {
                playerItem.start();
                playerItem.setVolume(this.volume);
                this.listener.onEvent(this, 1, null);
                logStatus("started player");
                // Started players wait in closeQueue until endOfMedia or cleanupAll removes them.
                this.closeQueue.enqueue(playerItem);
            } catch (Exception e2) {
                // A player that fails to start is closed, and the whole stream is stopped in the
                // background.
                playerItem.close();
                handleError("starting player", e2);
            }
            boolean shouldStop = false;
            while (this.runningFlag.isSignaled() && !shouldStop) {
                // Sleeps in steps of at most one second and moves on once fewer than 20 ms remain.
                // For example, a 10000 ms item is followed after about ten one-second sleeps.
                long waitTime = Math.min(1000, nextStartTime - System.currentTimeMillis());
                if (waitTime < 20) {
                    shouldStop = true;
                } else {
                    try {
                        Thread.sleep(waitTime);
                    } catch (Exception e3) {
                    }
                    // One waited second at 16000 bytes/s lowers the estimate by 16000 bytes.
                    this.playedBytes = (int) (this.playedBytes - ((waitTime * this.bytesPerSecond) / 1000));
                }
            }
        }
        log("player thread ended");
        SignalFlag.signal(this.playerDone);
    }

    /**
     * Signals the stop at once but runs cleanupAll on its own thread, because callers are workers
     * whose done flags cleanupAll waits for.
     */
    private void stopWithCleanup() {
        signalStop();
        Thread cleanupThread = new Thread() {
            public final void run() {
                cleanupAll();
            }
        };
        cleanupThread.start();
    }

    /**
     * The done flags are cleared before runningFlag drops, so a thread that sees the stop and
     * signals its flag is not undone by this method.
     */
    private void signalStop() {
        this.producerDone.setSignaled(false);
        if (this.host.twoPlayers) {
            this.consumerDone.setSignaled(false);
            this.playerDone.setSignaled(false);
        }
        this.runningFlag.setSignaled(false);
        this.stopRequested.setSignaled(true);
    }

    /**
     * Waits for the producer to end first. With two players, a null marker wakes the consumer's
     * take() and another wakes the player thread, each waited for in turn; then every PlayerItem
     * still queued is closed. With one player, the current player is released. Finally the running
     * and stop flags are cleared and event 2 is sent.
     */
    private void cleanupAll() {
        Object item;
        SignalFlag.awaitSignal(this.producerDone);
        if (this.host.twoPlayers) {
            this.bufferQueue.enqueue(null);
            SignalFlag.awaitSignal(this.consumerDone);
            // Chunks the consumer never turned into players are dropped once it has ended.
            this.bufferQueue.clear();
            this.playerQueue.enqueue(null);
            SignalFlag.awaitSignal(this.playerDone);
            while (true) {
                item = this.playerQueue.tryTake();
                if (item == null) {
                    break;
                }
                ((PlayerItem) item).close();
            }
            while (true) {
                item = this.closeQueue.tryTake();
                if (item == null) {
                    break;
                }
                ((PlayerItem) item).close();
            }
        } else if (this.currentPlayer != null) {
            this.currentPlayer.release();
            this.currentPlayer = null;
            // Wakes a take() in playerUpdate that still waits for this stream's next chunk.
            this.bufferQueue.enqueue(null);
        }
        this.stopRequested.setSignaled(false);
        this.runningFlag.setSignaled(false);
        this.listener.onEvent(this, 2, null);
    }

    /**
     * Estimates buffered audio in bytes: the unplayed part of the running player, the chunk being
     * filled and every queued chunk and player.
     */
    private int getTotalBuffered() {
        return this.playedBytes + this.pendingBytes + this.bufferQueue.totalSize() + this.playerQueue.totalSize();
    }

    /**
     * Builds the session's current item from the selected group's title and the channel's text and
     * URL. It returns whatever Session.setCurrent decides.
     */
    private boolean updateSessionInfo() {
        // A config without groups or channels has no current channel to keep.
        if (this.config.getCurrentChannel() == null) {
            return false;
        }
        String groupTitle = this.config.getCurrentGroup().title;
        String channelName = this.config.getCurrentChannel().text;
        String streamUrl = this.config.getCurrentChannel().url;
        ItemRecord itemRecord = new ItemRecord(channelName, streamUrl, groupTitle, 0);
        return this.session.setCurrent(itemRecord);
    }

    /**
     * Reports totals only when bytesRead crosses a multiple of bitrate. That is about every 8
     * seconds of audio, since bitrate bytes last bitrate / (bitrate / 8) seconds. At 128000
     * bits/s, going from 127000 to 129000 bytes sends one event.
     */
    private void addBytesRead(long numBytes) {
        long stepsBefore = this.bytesRead / this.bitrate;
        this.bytesRead += numBytes;
        long stepsAfter = this.bytesRead / this.bitrate;
        this.session.addBytes(numBytes);
        if (stepsBefore != stepsAfter) {
            this.listener.onEvent(this, 7, new StringBuffer().append("Данные:").append(formatBytes(this.bytesRead)).append("(Сессия) /").append(formatBytes(this.session.totalBytes)).append("(Всего)").toString());
        }
    }

    /**
     * Shows whole megabytes with one digit from kb / 103. For example, 3500000 bytes gives 3 MB
     * plus 345 kb, that is "3.3mb". Under one megabyte, 1000 kb or more shows as "1.0mb" and
     * smaller amounts as "Nkb".
     */
    private static String formatBytes(long totalBytes) {
        long mb = totalBytes >> 20;
        long remainder = totalBytes - (mb << 20);
        long kb = remainder >> 10;
        if (mb == 0 && kb >= 1000) {
            mb = 1;
            kb = 0;
        }
        if (mb == 0) {
            return new StringBuffer().append(kb).append("kb").toString();
        }
        long fraction = kb / 103;
        return new StringBuffer().append(mb).append(".").append(fraction).append("mb").toString();
    }

    private void detectSupport() {
        // The probe runs only while the stored count is 0. After that, the two-player flag is true
        // exactly when the count is 1.
        if (this.session.mode == 0) {
            byte[] resource = (byte[]) this.host.getProperty("main.mp3_test_data");
            // Probes once whether two players can run at the same time
            Mp3Player mp3Player = new Mp3Player(resource);
            // waitForEnd blocks start() until the probe playback has finished.
            mp3Player.waitForEnd();
            // Storing 1 or 2 keeps the probe from running again for later starts on this session.
            this.session.setMode(mp3Player.supportsTwoPlayers ? 1 : 2);
        }
        this.host.twoPlayers = this.session.mode == 1;
        log(this.host.twoPlayers ? "supports two players" : "supports one player");
    }
}
