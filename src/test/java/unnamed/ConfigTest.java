/*
 * Runs the whole MIDlet headless through Rig against the stub servers and drives it with keys and
 * menu commands, as a user would. The tests check four things: loading a config from a file URL,
 * choosing a group and a channel, the banner's size, animation and link, and what the screen shows
 * when the config fetch is refused. Each test starts its own Rig and ends it in finally, so a
 * failed assertion does not leave a running MIDlet for the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ConfigTest {

    @Test
    public void configLoadsFromAResourceByAFileUrl() throws Exception {
        // A fresh start wipes the record store and waits for the notice "Готово".
        Rig rig = Rig.start(true);
        try {
            ChannelData config = load("file://channels.xml", new ArrayList<>()).getConfig();
            assertEquals(Rig.list("Файл"), Rig.list(config.getGroupNames()));
            assertEquals(Rig.list("Один", "Два"), Rig.list(config.getChannelNames(0)));
            assertEquals("http://127.0.0.1:1/a", config.getCurrentChannel().url);

            // a config without groups loads without an error, and nothing can be selected in it
            List<Integer> events = new ArrayList<>();
            // Selecting on a config with no groups must not raise an event of type 5, and the
            // event list is put in the failure message.
            StreamController empty = load("file://empty.xml", events);
            empty.ensureCurrentItem();
            empty.selectChannel(0);
            assertFalse(events.toString(), events.contains(5));
            assertEquals(0, empty.getConfig().getGroupNames().length);
        } finally {
            rig.exit();
        }
    }

    /** Loads the config of a file URL in a context of its own, collecting its event types. */
    private static StreamController load(String url, List<Integer> events) throws Exception {
        List<Integer> seen = Collections.synchronizedList(events);
        // Only the StreamController of this AppScreen is used, so the config loads apart from the
        // MIDlet that Rig started.
        StreamController engine = new AppScreen(null, null, 176, 220, -6, -7, false, url).streamController;
        // Only the event type is kept; the synchronized wrapper lets the engine's threads add to
        // it while the test reads it.
        engine.listener = (source, type, data) -> seen.add(type);
        engine.start();
        // load returns once an event of type 3 has arrived, or fails after 10 s.
        Rig.await(() -> seen.contains(3), 10000);
        return engine;
    }

    @Test
    public void groupThenChannelThenSelectPlaysItThroughThePlaylist() throws Exception {
        Rig rig = Rig.start(true);
        try {
            // Key '3', one DOWN and FIRE open the second group.
            rig.key('3');
            rig.action(Canvas.DOWN);
            rig.action(Canvas.FIRE);
            assertEquals(Rig.list("Плейлист", "Переход", "Нет станции"), rig.listRows());
            // "Выбрать" acts on the selected row, which is still the first, "Плейлист".
            rig.command("Выбрать");
            assertTrue(rig.screen() instanceof MainMenuScreen);
            assertEquals("Плейлист", rig.session().current.name);
            assertTrue(rig.mainText().startsWith("Разное: Плейлист\n"));
            rig.awaitNotice("Звук", 30000);
            List<String> log = rig.log();
            int pls = log.indexOf("N: opening http://radio.stream.example/list.pls");
            assertTrue(pls >= 0);
            // The station named in the playlist must be opened three log lines after the playlist
            // itself, on the stub's port.
            assertEquals("N: opening socket://127.0.0.1:" + Rig.port, log.get(pls + 3));
        } finally {
            rig.exit();
        }
    }

    @Test
    public void channelsThenSelectPlaysThroughHttpConnection() throws Exception {
        Rig rig = Rig.start(true);
        try {
            // Key '4', one DOWN and FIRE pick the second row of that list.
            rig.key('4');
            rig.action(Canvas.DOWN);
            rig.action(Canvas.FIRE);
            assertEquals("Прокси", rig.session().current.name);
            rig.awaitNotice("Звук", 30000);
            assertTrue(rig.log().contains("N: opening http://radio.stream.example/jazz"));
            assertTrue(rig.log().toString().contains("N: response: 200"));
        } finally {
            rig.exit();
        }
    }

    @Test
    public void bannerIsShownAtItsSizeAnimatesAndFireOpensItsLink() throws Exception {
        Rig rig = Rig.start(true);
        try {
            // The banner is reached through private fields: the presenter's context property, then
            // its frame list.
            AnimationPlayer banner = (AnimationPlayer) ((AppScreen) Rig.get(rig.presenter, "fContext")).getProperty("main.banner_item");
            assertEquals(3, banner.frames.frames.size());
            OutlinedPanel panel = (OutlinedPanel) Rig.get(rig.mainScreen(), "adBanner");
            // Both sides are compared as lists of strings, so a failure shows width and height
            // together.
            assertEquals(Rig.list("176", "24"), Rig.list("" + panel.width, "" + panel.height));
            Image first = banner.currentImage();
            // A different image within 3 s shows that the banner animates.
            Rig.await(() -> banner.currentImage() != first, 3000);
            rig.action(Canvas.UP);
            rig.action(Canvas.UP);
            // Two UP presses must reach the banner, and that marks its panel as bordered.
            assertTrue(panel.bordered);
            rig.action(Canvas.FIRE);
            // Rig.requests collects the text of every host message, and FIRE on the banner must
            // add its link within 5 s.
            Rig.await(() -> Rig.requests.toString().contains("http://www.app-config.example/promo"), 5000);
        } finally {
            rig.exit();
        }
    }

    @Test
    public void failedConfigFetchShowsTheErrorAndTheProgramKeepsRunning() throws Exception {
        // The stub runs first so that Rig.port is set and can be restored in finally.
        Rig.stub();
        Rig rig = null;
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
            // Closing the socket frees a port where nothing listens, so the config fetch through
            // that proxy port is refused.
            closed.close();
            // The test does not wait for "Готово", because a failed load may never show it.
            Rig started = Rig.start(true, false);
            rig = started;
            // a fetch refused at once can report before start() shows "Инициализация", which then
            // covers the "Ошибка" notice, so the main screen's text is awaited
            Rig.await(() -> {
                try {
                    return started.mainText().startsWith("Ошибка загрузки");
                } catch (Exception e) {
                    // mainText throws until the main screen is built, which counts as not yet.
                    return false;
                }
            }, 20000);
        } finally {
            System.setProperty("http.proxyPort", "" + Rig.port);
        }
        try {
            assertTrue(rig.mainText(), rig.mainText().startsWith("Ошибка загрузки: java.net.ConnectException"));
            rig.rightSoft();
            // The lambda needs an effectively final copy, since rig is assigned inside the try.
            Rig r = rig;
            // After the right soft key, the MIDlet's engine field must turn null within 10 s.
            Rig.await(() -> Rig.get(r.midlet, "engine") == null, 10000);
        } finally {
            rig.exit();
        }
    }
}
