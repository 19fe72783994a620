/*
 * Checks whether the device can run two MP3 players at once by creating, prefetching and starting
 * two players over the same bytes. Any failure closes what was opened and sets finished; failures
 * involving the second player also clear supportsTwoPlayers. playerUpdate sets finished when
 * either player reaches its end, and waitForEnd polls that flag.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class Mp3Player implements PlayerListener {

    public boolean supportsTwoPlayers;
    public boolean finished;

    public Mp3Player(byte[] data) {
        this.supportsTwoPlayers = true;
        this.finished = false;

        // With no data, finished is set at once and supportsTwoPlayers stays true.
        if (data == null) {
            this.finished = true;
            return;
        }

        Player player1;
        ByteArrayInputStream stream1 = new ByteArrayInputStream(data, 0, data.length);
        try {
            player1 = Manager.createPlayer(stream1, "audio/mpeg");
        } catch (Exception e) {
            this.finished = true;
            return;
        }
        // The listener is added before prefetch, so an endOfMedia from this player reaches
        // playerUpdate.
        player1.addPlayerListener(this);
        try {
            player1.prefetch();
        } catch (Exception e) {
            player1.close();
            this.finished = true;
            return;
        }

        Player player2;
        // A second stream over the same array gives the second player its own read position.
        ByteArrayInputStream stream2 = new ByteArrayInputStream(data, 0, data.length);
        try {
            player2 = Manager.createPlayer(stream2, "audio/mpeg");
        } catch (Exception e) {
            this.supportsTwoPlayers = false;
            player1.close();
            this.finished = true;
            return;
        }
        player2.addPlayerListener(this);
        try {
            player2.prefetch();
            // Starting only after both players have prefetched means neither is started before the
            // other is ready.
            player1.start();
            player2.start();
        } catch (Exception e) {
            this.supportsTwoPlayers = false;
            player1.close();
            player2.close();
            this.finished = true;
        }
    }

    /**
     * Checks finished once a second, up to five times. If playback has not ended after about five
     * seconds, supportsTwoPlayers is cleared and the method returns anyway.
     */
    public final void waitForEnd() {
        for (int j = 0; j < 5; j++) {
            if (this.finished) return;
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
        }
        this.supportsTwoPlayers = false;
    }

    public final void playerUpdate(Player player, String event, Object data) {
        // Only the player that ended is closed, and the first endOfMedia from either player sets
        // finished.
        if ("endOfMedia".equals(event)) {
            player.close();
            this.finished = true;
        }
    }
}
