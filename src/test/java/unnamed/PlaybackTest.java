/*
 * Plays stations from the stub servers through the whole MIDlet and checks what the screen, the
 * notices and the attention log show. Keys '1' and '2' start and stop playback here. Lists are
 * picked with key sequences, and other tests reach an address by a redirect, a 404 or a .txt file.
 * The tests also cover header parsing, the volume slider with the data counter, and the Test1
 * command. Other checks look at live threads: threadsIn counts how many stacks are inside one
 * method of the program.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlaybackTest {

    @Test
    public void playsTheSocketStationWithIcyMetadataInTwoPlayerModeAndStops() throws Exception {
        Rig rig = Rig.start(true);
        try {
            // On a fresh start, the log reports which player mode was detected.
            assertTrue(rig.log().contains("supports two players"));
            rig.key('1');
            rig.awaitNotice("Звук", 30000);
            // The title must become the artist from the stub's ICY metadata.
            Rig.await(() -> rig.mainScreen().title.equals("Stub Artist"), 10000);
            assertTrue(rig.mainScreen().subtitle.startsWith("Song "));
            // The attention log holds artist and title in one line, and its title must equal the
            // subtitle.
            assertTrue(rig.log().contains("Artist: Stub Artist - Название:" + rig.mainScreen().subtitle));
            assertTrue(rig.log().toString().contains("P: started player"));
            rig.key('2');
            // notices keeps every notice in order, so this waits for a "Готово" that comes after
            // the first "Звук".
            Rig.await(() -> rig.notices.lastIndexOf("Готово") > rig.notices.indexOf("Звук"), 10000);
            // All three worker threads must have logged their end.
            assertTrue(rig.log().containsAll(Rig.list("N: producer thread ended", "C: consumer thread ended", "P: player thread ended")));
            assertEquals("", rig.mainScreen().title);
        } finally {
            rig.exit();
        }
    }

    @Test
    public void onePlayerModeChainsPlayersOnEndOfMedia() throws Exception {
        Rig rig = Rig.start(true);
        // The mode is saved in the session, so the second start is not fresh and keeps the record
        // store that holds it.
        rig.session().setMode(2);
        rig.exit();
        Rig again = Rig.start(false);
        try {
            assertTrue(again.log().contains("supports one player"));
            again.key('1');
            again.awaitNotice("Звук", 20000);
            Rig.await(() -> again.log().toString().contains("S: New player"), 20000);
            // Waits until some thread is inside StreamController.playerUpdate.
            Rig.await(() -> threadsIn("StreamController", "playerUpdate") > 0, 30000);
            again.key('2');
            Rig.await(() -> again.log().contains("N: producer thread ended"), 10000);
            // the finished player that waited for the next chunk is let go
            Rig.await(() -> threadsIn("StreamController", "playerUpdate") == 0, 5000);
        } finally {
            again.exit();
        }
    }

    @Test
    public void followsARedirectToTheStation() throws Exception {
        Rig rig = Rig.start(true);
        try {
            // Second group, second channel.
            pick(rig, 1, 1);
            rig.awaitNotice("Звук", 30000);
            String log = rig.log().toString();
            // The log's string form must show the request for the moved address before the one for
            // the live stream, with the first one present.
            assertTrue(log, log.indexOf("GET /moved") >= 0 && log.indexOf("GET /moved") < log.indexOf("GET /live"));
        } finally {
            rig.exit();
        }
    }

    @Test
    public void deadUrlShowsTheError() throws Exception {
        Rig rig = Rig.start(true);
        try {
            // Second group, third channel.
            pick(rig, 1, 2);
            rig.awaitNotice("Ошибка", 20000);
            // the main screen shows the error only until "Готово" follows, so the log is read
            assertTrue(rig.log().toString(), rig.log().toString().contains("http session: java.io.IOException: server response: 404"));
            rig.awaitNotice("Готово", 10000);
            // a stripe shown again while the last one still leaves stays on screen
            rig.canvas.showStripe(true);
            rig.canvas.showStripe(false);
            rig.canvas.showStripe(true);
            Thread.sleep(300);
            // After 300 ms the canvas's overlay field must still be set.
            assertNotNull(Rig.get(rig.canvas, "overlay"));
            // The stripe is hidden again before exit.
            rig.canvas.showStripe(false);
        } finally {
            rig.exit();
        }
    }

    /**
     * The whole test fails if it runs longer than 60 s.
     */
    @Test(timeout = 60000)
    public void aTxtAddressStopsAtOnceAndPlayStartsAgain() throws Exception {
        Rig rig = Rig.start(true);
        try {
            rig.session().addFavorite(new ItemRecord("Текст", "http://radio.stream.example/now.txt", "", 0));
            // Key '5', one DOWN and "Выбрать" pick the favorite that was just added.
            rig.key('5');
            rig.action(Canvas.DOWN);
            rig.command("Выбрать");
            rig.awaitNotice("Буферизация", 5000);
            Rig.await(() -> rig.notices.lastIndexOf("Готово") > rig.notices.indexOf("Буферизация"), 15000);
            rig.key('1');
            // Key '1' must buffer again after the last "Готово", and then end with another
            // "Готово".
            Rig.await(() -> rig.notices.lastIndexOf("Буферизация") > rig.notices.lastIndexOf("Готово"), 5000);
            Rig.await(() -> rig.notices.lastIndexOf("Готово") > rig.notices.lastIndexOf("Буферизация"), 15000);
        } finally {
            rig.exit();
        }
    }

    @Test
    public void aHeaderLineWithoutAColonIsSkipped() throws Exception {
        // The header block is "icy-br: 32", a line without a colon, "Icy-MetaInt:8192" and a blank
        // line. Keys come back in lower case with trimmed values, and the colonless line is
        // dropped.
        Hashtable<?, ?> headers = HttpUtil.parseHeaders(
                new ByteArrayInputStream("icy-br: 32\r\nfolded\r\nIcy-MetaInt:8192\r\n\r\n".getBytes()));
        // A TreeMap sorts the keys, so the string does not depend on Hashtable order.
        assertEquals("{icy-br=32, icy-metaint=8192}", new java.util.TreeMap<>(headers).toString());
    }

    @Test
    public void volumeSliderSetsThePlayersVolumeAndTheDataCounterResets() throws Exception {
        Rig rig = Rig.start(true);
        try {
            rig.key('1');
            rig.awaitNotice("Звук", 30000);
            // DOWN, DOWN and RIGHT must move the volume slider to 60, and the engine logs the
            // change.
            rig.action(Canvas.DOWN);
            rig.action(Canvas.DOWN);
            rig.action(Canvas.RIGHT);
            assertEquals(60, rig.engine.volume);
            assertTrue(rig.log().toString().contains("volume: 60"));
            // The hint shows the session and total byte counts in kb, and both must be numbers.
            Rig.await(() -> rig.mainScreen().hint.matches("Данные:\\d+kb\\(Сессия\\) /\\d+kb\\(Всего\\)"), 20000);
            rig.key('2');
            rig.awaitNotice("Готово", 10000);
            // After playback stops, the reset command zeroes both counters and the session's
            // totalBytes.
            rig.command("Сброс данных счетчика");
            assertEquals("Данные:0kb(Сессия) /0kb(Всего)", rig.mainScreen().hint);
            assertEquals(0, rig.session().totalBytes);
        } finally {
            rig.exit();
        }
    }

    @Test
    public void test1PlaysEveryChannelAndListsThoseThatDidNotStart() throws Exception {
        Rig rig = Rig.start(true);
        try {
            // Rig.command throws if "Test1" is not in the menu after these digits.
            rig.keys("04339");
            rig.command("Test1");
            // keys count again once the first channel plays or fails
            Rig.await(() -> rig.notices.contains("Звук") || rig.notices.contains("Ошибка"), 20000);
            // off and on again: the first run stops when its sleep ends and only the second reports
            rig.command("Test1");
            rig.command("Test1");
            // After 30 s, only one thread may be inside VrPresenter.runAutoPlay, which leaves the
            // second run as the only one reporting.
            Thread.sleep(30000);
            assertEquals(1, threadsIn("VrPresenter", "runAutoPlay"));
            Rig.await(() -> rig.log().contains("Channels demanding attention:"), 150000);
            List<String> log = rig.log();
            // The log must hold only the heading and the one channel that did not start.
            assertEquals(Rig.list("Channels demanding attention:", "Разное - Нет станции"), log);
        } finally {
            rig.exit();
        }
    }

    /** How many threads are now inside this method of this class of the program. */
    private static long threadsIn(String className, String method) {
        // Each live thread counts once if any frame of its stack is this method of this class.
        return Thread.getAllStackTraces().values().stream().filter(t -> Arrays.stream(t)
                .anyMatch(f -> f.getClassName().equals("unnamed." + className) && f.getMethodName().equals(method))).count();
    }

    /** Группы каналов, then the group, then the channel, then Выбрать. */
    private static void pick(Rig rig, int group, int channel) throws Exception {
        // Key '3' opens the group list, and each DOWN moves one row from the first, so group 1 is
        // the second row.
        rig.key('3');
        for (int i = 0; i < group; i++) {
            rig.action(Canvas.DOWN);
        }
        rig.action(Canvas.FIRE);
        for (int i = 0; i < channel; i++) {
            rig.action(Canvas.DOWN);
        }
        rig.action(Canvas.FIRE);
    }
}
