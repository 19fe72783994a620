/*
 * Drives the player's screens through the Rig harness with soft keys, digit shortcuts, game
 * actions, named menu commands and pointer events, then checks the current screen, the menu and
 * list rows, and private fields read by reflection. Each test starts a Rig and exits it in a
 * finally block, so a failed assertion still tears the program down before the next test. A later
 * Rig.start(false) run in the same test sees favourites stored by the earlier run. The last test
 * checks hit-testing on bare Component objects without starting the program.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScreensTest {

    @Test
    public void optionsMenuShowsEnabledCommandsFiresShortcutsAndCancels() throws Exception {
        Rig rig = Rig.start(true);
        try {
            rig.leftSoft();
            assertTrue((Boolean) Rig.get(rig.canvas, "menuOpen"));
            // The null entry sits in the row list between the favourites commands and the about
            // group, so the expected list must keep it in that position.
            assertEquals(Arrays.asList("Пуск", "Группы каналов", "Каналы", "Избранное", "Добавить в избранное", null,
                    "О программе", "Сброс данных счетчика", "Выход"), rig.menuRows());
            // While the menu is open the right soft key is relabelled as cancel, and pressing it
            // closes the menu without leaving the main screen.
            assertEquals("Отмена", ((Label) Rig.get(rig.canvas, "rightKeyLabel")).text);
            rig.rightSoft();
            assertFalse((Boolean) Rig.get(rig.canvas, "menuOpen"));
            assertTrue(rig.screen() instanceof MainMenuScreen);
            // Digit 3 is a shortcut to the channel list and works straight after the menu closes.
            rig.key('3');
            assertTrue(rig.screen() instanceof ChannelListState);
        } finally {
            rig.exit();
        }
    }

    @Test
    public void aboutShowsDescriptionVersionWebAndHelpAddress() throws Exception {
        Rig rig = Rig.start(true);
        try {
            rig.command("О программе");
            assertTrue(rig.screen() instanceof InfoPanel);
            assertEquals("Internet radio player\n\nVersion: 1.5.0\n\nWeb: http://www.app-config.example/player\n\n"
                    + "Help: help@support.example\n\n", Rig.get(Rig.get(rig.screen(), "textBox"), "text"));
            rig.leftSoft();
            // While the about panel is current, its own command is left out of the menu rows.
            assertFalse(rig.menuRows().contains("О программе"));
        } finally {
            rig.exit();
        }
    }

    @Test
    public void codeUnlocksLogInfoAndTest1AndTheLogClears() throws Exception {
        Rig rig = Rig.start(true);
        try {
            rig.leftSoft();
            assertFalse(rig.menuRows().contains("Log"));
            rig.rightSoft();
            // another key starts the code over
            rig.keys("04338");
            // The wrong fifth digit followed by 9 must not unlock anything, so the full sequence
            // has to be typed again below.
            rig.key('9');
            rig.leftSoft();
            assertFalse(rig.menuRows().contains("Log"));
            rig.rightSoft();
            // Typing the whole sequence in one go adds the three hidden commands to the menu.
            rig.keys("04339");
            rig.leftSoft();
            assertTrue(rig.menuRows().containsAll(Arrays.asList("Test1", "Log", "Info")));
            // Clear log is offered only once the log screen itself is shown, as checked after the
            // Log command below.
            assertFalse(rig.menuRows().contains("Clear log"));
            rig.rightSoft();
            rig.command("Info");
            // The device information is shown in a FavoritesScreen whose text box starts with the
            // brand and also holds IMEI and platform lines.
            assertTrue(rig.screen() instanceof FavoritesScreen);
            String info = (String) Rig.get(Rig.get(rig.screen(), "textBox"), "text");
            assertTrue(info, info.startsWith("Brand: ") && info.contains("\nIMEI: ") && info.contains("\nPlatform: "));
            rig.command("Log");
            assertTrue(rig.screen() instanceof ScrollableTextList);
            assertEquals("supports two players", rig.log().get(0));
            rig.command("Clear log");
            assertEquals(0, rig.log().size());
        } finally {
            rig.exit();
        }
    }

    @Test
    public void mainScreenIconsMoveFocusAndFireAndShowTheChannel() throws Exception {
        Rig rig = Rig.start(true);
        try {
            MainMenuScreen main = rig.mainScreen();
            rig.action(Canvas.RIGHT);
            // From the start position one RIGHT lands on section 1, item 0; two more RIGHT presses
            // move to item 2 within the same section.
            assertEquals(Arrays.asList(1, 0), Arrays.asList(Rig.get(main, "section"), Rig.get(main, "item")));
            rig.action(Canvas.RIGHT);
            rig.action(Canvas.RIGHT);
            assertEquals(2, Rig.get(main, "item"));
            rig.action(Canvas.FIRE);
            assertTrue(rig.screen() instanceof ChannelListState);
            // Firing that icon lists the channels of the first group.
            assertEquals(Rig.list("Сокет", "Прокси"), rig.listRows());
            rig.rightSoft();
            // DOWN leaves the icon row for section 2, where the volume slider takes focus while
            // the text still names the current channel.
            rig.action(Canvas.DOWN);
            assertEquals(2, Rig.get(main, "section"));
            assertTrue(((RatingBar) Rig.get(main, "optionSlider")).focused);
            assertTrue(rig.mainText().startsWith("Поток: Сокет\n"));
        } finally {
            rig.exit();
        }
    }

    @Test
    public void favouritesAddWithoutDuplicatesMoveDeleteAndSelect() throws Exception {
        Rig rig = Rig.start(true);
        try {
            // Five RIGHT presses reach the add-to-favourites icon; firing it raises the
            // "Добавлено" notice.
            for (int i = 0; i < 5; i++) {
                rig.action(Canvas.RIGHT);
            }
            rig.action(Canvas.FIRE);
            rig.awaitNotice("Добавлено", 2000);
            // Pressing 6 asks to add the same channel again, and the count staying at 1 shows no
            // duplicate is stored.
            rig.key('6');
            assertEquals(1, rig.session().getCount());
            rig.key('4');
            rig.action(Canvas.DOWN);
            rig.action(Canvas.FIRE);
            // Playback of the second channel can take up to 20 s before the sound notice appears.
            rig.awaitNotice("Звук", 20000);
            rig.command("Добавить в избранное");
            rig.key('5');
            // The newest favourite is listed first, and each row carries its group name in
            // parentheses.
            assertEquals(Rig.list("Прокси (Поток)", "Сокет (Поток)"), rig.listRows());
            rig.action(Canvas.DOWN);
            rig.command("Вниз");
            assertEquals(Rig.list("Сокет (Поток)", "Прокси (Поток)"), rig.listRows());
            rig.command("Вверх");
            assertEquals(Rig.list("Прокси (Поток)", "Сокет (Поток)"), rig.listRows());
            rig.command("Удалить");
            assertEquals(Rig.list("Сокет (Поток)"), rig.listRows());
            rig.command("Выбрать");
            assertTrue(rig.screen() instanceof MainMenuScreen);
            assertEquals("Сокет", rig.session().current.name);
            // Selecting a favourite starts playback, so a buffering notice must follow the last
            // "Добавлено" notice.
            Rig.await(() -> rig.notices.lastIndexOf("Буферизация") > rig.notices.lastIndexOf("Добавлено"), 10000);
        } finally {
            rig.exit();
        }
        // The second start finds the remaining favourite in storage.
        Rig again = Rig.start(false);
        try {
            again.key('5');
            assertEquals(Rig.list("Сокет (Поток)"), again.listRows());
        } finally {
            again.exit();
        }
    }

    @Test
    public void touchTapsIconsSliderListRowsAndSoftKeysAndDragsALongList() throws Exception {
        Rig rig = Rig.start(true);
        try {
            MainMenuScreen main = rig.mainScreen();
            // The first tap on a cell only moves focus to it; a second tap on the same cell fires
            // it.
            tap(rig, ((Component[]) Rig.get(main, "menuCells"))[1]);
            assertEquals(1, Rig.get(main, "item"));
            tap(rig, ((Component[]) Rig.get(main, "menuCells"))[1]);
            assertTrue(rig.screen() instanceof ChannelListState);
            int row = (Integer) Rig.get(rig.screen(), "itemHeight");
            Thread.sleep(60);
            // y = itemHeight + 1 falls inside the second row: the first press selects index 1 and
            // the second press opens it, listing that group's channels.
            rig.canvas.pointerPressed(10, row + 1);
            assertEquals(1, ((ChannelListState) rig.screen()).selectedIndex);
            rig.canvas.pointerPressed(10, row + 1);
            assertEquals(Rig.list("Плейлист", "Переход", "Нет станции"), rig.listRows());
            // Two taps on the right label step back twice, to the main screen.
            tap(rig, (Component) Rig.get(rig.canvas, "rightKeyLabel"));
            tap(rig, (Component) Rig.get(rig.canvas, "rightKeyLabel"));
            assertTrue(rig.screen() instanceof MainMenuScreen);
            RatingBar slider = (RatingBar) Rig.get(main, "optionSlider");
            tap(rig, slider);
            assertTrue(slider.focused);
            // Pressing at the slider's last pixel sets the top rating of 10, which the engine
            // takes as volume 100.
            rig.canvas.pointerPressed(slider.absoluteX() + slider.width - 1, slider.absoluteY() + 1);
            assertEquals(10, slider.rating);
            assertEquals(100, rig.engine.volume);
            tap(rig, (Component) Rig.get(rig.canvas, "leftKeyLabel"));
            assertTrue((Boolean) Rig.get(rig.canvas, "menuOpen"));
            tap(rig, (Component) Rig.get(rig.canvas, "rightKeyLabel"));
            assertFalse((Boolean) Rig.get(rig.canvas, "menuOpen"));
            // Thirty extra favourites make the list taller than the screen, so it can scroll.
            for (int i = 0; i < 30; i++) {
                rig.session().addFavorite(new ItemRecord("F" + i, "http://radio.stream.example/" + i, "", 0));
            }
            rig.key('5');
            rig.canvas.pointerPressed(10, 150);
            rig.canvas.pointerDragged(10, 50);
            rig.canvas.pointerReleased(10, 50);
            // The drag goes from y 150 to y 50, so the list scrolls by 50 − 150 = −100.
            assertEquals(-100, Rig.get(rig.screen(), "scrollOffset"));
        } finally {
            rig.exit();
        }
    }

    @Test
    public void aHiddenWidgetIsNotHitAndTheOneBelowIs() {
        Component stack = new Component();
        Component hidden = new Component();
        Component below = new Component();
        for (Component w : new Component[] {stack, hidden, below}) {
            w.setSize(20, 20);
        }
        stack.addChild(hidden);
        stack.addChild(below);
        hidden.visible = false;
        assertSame(below, stack.findChildAt(5, 5));
        assertSame(below, stack.findChildAtKind(0, 5, 5));
    }

    /**
     * Presses the centre of a component in canvas coordinates after a 60 ms pause; no pointer
     * release is sent.
     */
    private static void tap(Rig rig, Component w) throws Exception {
        Thread.sleep(60);
        rig.canvas.pointerPressed(w.absoluteX() + w.width / 2, w.absoluteY() + w.height / 2);
    }
}
