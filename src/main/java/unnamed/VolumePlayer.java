/*
 * Plays an MP3 from a CacheEntry at a given volume. When playback ends it releases the player and
 * stream, then passes the endOfMedia event on to the supplied listener. The constructor starts
 * playback right away. release can be called more than once, since it clears each field after
 * closing it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class VolumePlayer implements PlayerListener {
    private Player player;
    private PlayerListener listener = null;
    private VolumeControl volumeControl = null;
    private ByteArrayInputStream dataStream = null;

    public VolumePlayer(PlayerListener listener, CacheEntry sound, int volume)
        throws MediaException, IOException {
        // The stream keeps its own reference to the array, taken before releaseData is called on
        // the entry.
        this.dataStream = new ByteArrayInputStream(sound.data, 0, sound.size);
        sound.releaseData();
        this.player = Manager.createPlayer(this.dataStream, "audio/mpeg");
        this.listener = listener;
        this.player.addPlayerListener(this);
        try {
            // The player is realized first because its controls are only available once it is
            // realized. Without a volume control, volumeControl stays null and setVolume does
            // nothing.
            this.player.realize();
            this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
            if(this.volumeControl != null) {
                this.volumeControl.setLevel(volume);
            }

            this.player.start();
        } catch(MediaException e) {
            // A MediaException during start-up frees the player and the stream before it is thrown
            // on to the caller.
            this.release();
            throw e;
        }
    }

    public final void release() {
        this.volumeControl = null;
        if(this.player != null) {
            this.player.removePlayerListener(this);
            this.player.close();
            this.player = null;
        }

        if(this.dataStream != null) {
            try {
                this.dataStream.close();
            } catch(Exception e) {
            }

            this.dataStream = null;
        }
    }

    public final void setVolume(int volume) {
        if(this.volumeControl != null) {
            this.volumeControl.setLevel(volume);
        }
    }

    public final void playerUpdate(Player player, String event, Object data) {
        if("endOfMedia".equals(event)) {
            // Resources are freed before the listener is told, so the player passed on is already
            // closed.
            this.release();
            this.listener.playerUpdate(player, event, data);
        }
    }
}
