package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * A prefetched player for one chunk, kept in StreamController's queues when two players run at
 * once. An item made from a player alone only serves as a filter for removeMatching.
 */
public final class PlayerItem implements Ranked {
    public int startBytes = 0;
    public long durationMs = 0;
    private Player player;
    private PlayerListener listener = null;
    private VolumeControl volumeControl = null;

    public PlayerItem(Player player) {
        this.player = player;
    }

    /**
     * The duration comes from the chunk size and bitrate, with 32000 bit/s when bitrate is 0. The
     * entry's data is released; the player keeps its own stream over it.
     */
    public PlayerItem(StreamController controller, CacheEntry entry, int bitrate, int volume)
        throws MediaException, IOException {
        this.startBytes = entry.size;
        this.durationMs = entry.size * 8000L / (bitrate > 0 ? bitrate : 32000);
        this.player = Manager.createPlayer(new ByteArrayInputStream(entry.data, 0, entry.size), "audio/mpeg");
        entry.releaseData();
        this.listener = controller;
        this.player.addPlayerListener(controller);
        try {
            this.player.prefetch();
        } catch (MediaException e) {
            this.close();
            throw e;
        }
        // If the device gives no VolumeControl, volume changes are ignored.
        this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
        this.setVolume(volume);
    }

    public final void start() throws MediaException {
        this.player.start();
    }

    public final void setVolume(int level) {
        if (this.volumeControl != null) {
            this.volumeControl.setLevel(level);
        }
    }

    /**
     * Can be called more than once. The listener is removed before close, so no later events reach
     * the controller.
     */
    public final void close() {
        this.volumeControl = null;
        if (this.player != null) {
            this.player.removePlayerListener(this.listener);
            this.player.close();
            this.player = null;
        }
    }

    public final int getRank() {
        return this.startBytes;
    }

    /**
     * True when other is an item of the same player.
     */
    public final boolean matches(Ranked other) {
        return other instanceof PlayerItem && this.player != null && ((PlayerItem) other).player == this.player;
    }
}
