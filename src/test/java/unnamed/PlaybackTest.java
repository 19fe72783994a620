package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlaybackTest {

    @Test
    public void playsTheSocketStationWithIcyMetadataInTwoPlayerModeAndStops() throws Exception {
        Rig rig = Rig.start(true);
        try {
            assertTrue(rig.log().contains("supports two players"));
            rig.key('1');
            rig.awaitNotice("Звук", 30000);
            Rig.await(() -> rig.mainScreen().title.equals("Stub Artist"), 10000);
            assertTrue(rig.mainScreen().subtitle.startsWith("Song "));
            assertTrue(rig.log().contains("Artist: Stub Artist - Название:" + rig.mainScreen().subtitle));
            assertTrue(rig.log().toString().contains("P: started player"));
            rig.key('2');
            Rig.await(() -> rig.notices.lastIndexOf("Готово") > rig.notices.indexOf("Звук"), 10000);
            assertTrue(rig.log().containsAll(Rig.list("N: producer thread ended", "C: consumer thread ended", "P: player thread ended")));
            assertEquals("", rig.mainScreen().title);
        } finally {
            rig.exit();
        }
    }
}
