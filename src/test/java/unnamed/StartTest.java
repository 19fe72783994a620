/*
 * Starts the MIDlet through Rig and checks the splash and main screens, the loaded channel config,
 * back navigation and the favourite edit form. It also covers what happens across a restart:
 * totals and the current channel come back, an unreadable record store is deleted, and a config of
 * a different major version asks for an update instead of starting the engine. Tests of a restart
 * exit the first Rig and then call Rig.start(false) to see what the first run left behind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsSplashThenMainScreenWithTheConfigLoaded() throws Exception {
        Rig rig = Rig.start(true);
        try {
            // rig.screens records the displayables in the order they were shown, so the splash
            // canvas must precede the main canvas.
            assertEquals(Rig.list("TitleCanvas", "MainCanvas"), rig.screens.subList(0, 2));
            assertEquals(Rig.list("Поток", "Разное"), Rig.list(rig.engine.getConfig().getGroupNames()));
            // Group index 1 is the second group, "Разное", with three channels.
            assertEquals(Rig.list("Плейлист", "Переход", "Нет станции"), Rig.list(rig.engine.getConfig().getChannelNames(1)));
            assertTrue(rig.screen() instanceof MainMenuScreen);
            assertTrue(rig.mainText(), rig.mainText().startsWith("Поток: Сокет\n"));
        } finally {
            rig.exit();
        }
    }

    @Test
    public void exitClosesTheMidletAndTheNextStartRestoresTotalsAndChannel() throws Exception {
        Rig rig = Rig.start(true);
        long total;
        try {
            rig.key('4');
            rig.action(javax.microedition.lcdui.Canvas.DOWN);
            rig.action(javax.microedition.lcdui.Canvas.FIRE);
            rig.awaitNotice("Звук", 20000);
            // On the main screen the right soft key exits, and the test waits until the MIDlet has
            // dropped its engine.
            assertEquals("Выход", ((Label) Rig.get(rig.canvas, "rightKeyLabel")).text);
            rig.rightSoft();
            Rig.await(() -> Rig.get(rig.midlet, "engine") == null, 10000);
            // The total is read only after the engine is gone, so it is the value the next start
            // must restore.
            total = rig.session().totalBytes;
        } finally {
            rig.exit();
        }
        Rig again = Rig.start(false);
        try {
            assertEquals(total, again.session().totalBytes);
            assertEquals("Прокси", again.session().current.name);
            // "Поток: Прокси\n" is 14 characters, so the substring holds exactly the group, the
            // channel and the line break.
            assertEquals("Поток: Прокси\n", again.mainText().substring(0, 14));
        } finally {
            again.exit();
        }
    }

    @Test
    public void aStoreThatCannotBeReadIsDeletedAndTheProgramRunsOn() throws Exception {
        Rig rig = Rig.start(true);
        try {
            // the favourite index names a record that is not there
            ((RecordStore) Rig.get(rig.session(), "store")).setRecord(2, new byte[] {0, 0, 0, 1, 0, 0, 0, 99}, 0, 8);
        } finally {
            rig.exit();
        }
        Rig again = Rig.start(false);
        try {
            // On the next start the session drops the store, removes it from the device's store
            // list and shows no favourites.
            assertNull(Rig.get(again.session(), "store"));
            String[] stores = RecordStore.listRecordStores();
            // listRecordStores returns null when no store exists, so both outcomes mean the store
            // was deleted.
            assertTrue(stores == null || !java.util.Arrays.asList(stores).contains("vradio"));
            assertEquals(0, again.session().getCount());
        } finally {
            again.exit();
        }
    }

    @Test
    public void configOfAnotherMajorVersionAsksForTheUpdate() throws Exception {
        Rig.stub();
        // The stub config now reports version 2.0 against the program's 1.5, which should bring up
        // the update form rather than the player.
        Rig.configVersion("2.0");
        Rig rig = null;
        try {
            rig = Rig.start(true, false);
            Rig r = rig;
            Rig.await(() -> Display.getDisplay(r.midlet).getCurrent() instanceof Form, 20000);
            assertEquals("Обновление", Display.getDisplay(rig.midlet).getCurrent().getTitle());
            // Accepting the form must request the update descriptor as the last request, and the
            // engine must never be created.
            rig.formCommand(Command.OK);
            Rig.await(() -> Rig.requests.toString().contains("http://www.app-config.example/player/update.jad"), 5000);
            assertTrue(Rig.requests.toString(), Rig.requests.get(Rig.requests.size() - 1).endsWith("http://www.app-config.example/player/update.jad"));
            assertNull(Rig.get(rig.midlet, "engine"));
        } finally {
            // Restores the served version so later tests get a matching config; rig stays null if
            // the start failed.
            Rig.configVersion("1.5");
            if (rig != null) {
                rig.exit();
            }
        }
    }

    @Test
    public void backReturnsToThePreviousScreen() throws Exception {
        Rig rig = Rig.start(true);
        try {
            rig.key('3');
            assertTrue(rig.screen() instanceof ChannelListState);
            // A screen reached from the main screen shows back on the right soft key, and the main
            // screen shows exit there.
            assertEquals("Назад", ((Label) Rig.get(rig.canvas, "rightKeyLabel")).text);
            rig.rightSoft();
            assertTrue(rig.screen() instanceof MainMenuScreen);
            assertEquals("Выход", ((Label) Rig.get(rig.canvas, "rightKeyLabel")).text);
        } finally {
            rig.exit();
        }
    }

    @Test
    public void newAndEditedFavouriteGoThroughTheFormAndAnEmptyNameIsIgnored() throws Exception {
        Rig rig = Rig.start(true);
        try {
            rig.key('5');
            rig.command("Новый");
            fill(rig, "Джаз", "http://radio.stream.example/jazz");
            rig.formCommand(Command.OK);
            assertEquals(Rig.list("Джаз"), rig.listRows());
            rig.command("Редактировать");
            assertEquals("Джаз", ((TextField) form(rig).get(0)).getString());
            fill(rig, "Блюз", "http://radio.stream.example/blues");
            rig.formCommand(Command.OK);
            assertEquals(Rig.list("Блюз"), rig.listRows());
            assertEquals("http://radio.stream.example/blues", rig.session().getFavorite(0).url);
            rig.command("Новый");
            fill(rig, "", "http://radio.stream.example/x");
            rig.formCommand(Command.OK);
            assertEquals(Rig.list("Блюз"), rig.listRows());
            assertTrue(Display.getDisplay(rig.midlet).getCurrent() instanceof MainCanvas);
        } finally {
            rig.exit();
        }
    }

    private static Form form(Rig rig) throws Exception {
        // The form is shown asynchronously, so this waits up to 5 s for it to become current.
        Rig.await(() -> Display.getDisplay(rig.midlet).getCurrent() instanceof Form, 5000);
        return (Form) Display.getDisplay(rig.midlet).getCurrent();
    }

    private static void fill(Rig rig, String name, String address) throws Exception {
        ((TextField) form(rig).get(0)).setString(name);
        ((TextField) form(rig).get(1)).setString(address);
    }
}
