/*
 * Starts the MIDlet in MicroEmulator's headless host inside the test JVM, reads the program's
 * private state by reflection, and presses keys as the host would. One stub server process per JVM
 * serves HTTP as the proxy, and its port is shared by all Rigs. Each Rig runs a daemon thread that
 * records every notice and every screen change into lists. The tests then wait on those lists with
 * await, so a notice that was shown only briefly is still seen.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import vradio.cust.aircel.VrMidlet;

/**
 * Starts the MIDlet in the host without a window, against the stub servers, as the README's start
 * does, and reads the program's state for the tests.
 */
final class Rig {
    /**
     * The stub's port, which is also the http.proxyPort set for this JVM.
     */
    static int port;
    private static Process stub;

    /**
     * Volatile because the watcher thread reads it before start has set it.
     */
    volatile VrMidlet midlet;
    MainCanvas canvas;
    VrPresenter presenter;
    StreamController engine;
    /** Every notice MainCanvas showed, and every screen the display showed, in order. */
    final List<String> notices = Collections.synchronizedList(new ArrayList<>());
    final List<String> screens = Collections.synchronizedList(new ArrayList<>());
    /**
     * exit clears this to end the watcher loop.
     */
    private volatile boolean watching = true;

    /**
     * Synchronized with an early return, so concurrent or repeated calls start only one stub
     * process.
     */
    static synchronized void stub() throws Exception {
        if (stub != null) {
            return;
        }
        // Binding port 0 and closing the socket yields a free port number, which the stub then
        // binds.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The stub runs from its source file with the java launcher, and its output goes to
        // target/stub.log.
        stub = new ProcessBuilder("java", "-Djava.awt.headless=true", "stubs/StubServer.java", "" + port)
                .redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
        // The stub process is destroyed when the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        // HTTP from this JVM, the MIDlet's included, goes to the stub as a proxy. That is how
        // configVersion's host name reaches it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        // Waits up to 60 s until a TCP connection to the stub succeeds.
        await(() -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }, 60000);
    }

    /** Sets the config version the stub serves. */
    static void configVersion(String v) throws Exception {
        // Opening the URL sends the request, and the response body is not needed.
        new java.net.URL("http://stub/stub/version?v=" + v).openStream().close();
    }

    /** Starts the MIDlet, with an empty record store when fresh, and waits for "Готово". */
    static Rig start(boolean fresh) throws Exception {
        return start(fresh, true);
    }

    static Rig start(boolean fresh, boolean awaitReady) throws Exception {
        stub();
        if (fresh) {
            // Deleting the record store file makes the MIDlet start with no saved state.
            new File(System.getProperty("user.home"), ".microemulator/suite-null/vradio.rs").delete();
        }
        Rig rig = new Rig();
        // The watcher starts before the MIDlet, so the first notices are recorded too.
        rig.watch();
        // Records are kept in files, and the MIDlet's classes come from the system class loader,
        // so the casts to the program's classes below hold.
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--propertiesjad", "vradio.jad",
                VrMidlet.class.getName()});
        rig.midlet = (VrMidlet) MIDletBridge.getCurrentMIDlet();
        // Waits up to 30 s until MainCanvas is the current Displayable.
        await(() -> Display.getDisplay(rig.midlet).getCurrent() instanceof MainCanvas, 30000);
        rig.canvas = (MainCanvas) Display.getDisplay(rig.midlet).getCurrent();
        // The presenter is the canvas's private listener field, and the engine is the presenter's
        // engine field.
        rig.presenter = (VrPresenter) get(rig.canvas, "listener");
        rig.engine = (StreamController) get(rig.presenter, "engine");
        if (awaitReady) {
            rig.awaitNotice("Готово", 30000);
        }
        return rig;
    }

    private void watch() {
        // Polls every 2 ms. Any exception, as while the MIDlet is still starting, just skips that
        // pass.
        Thread t = new Thread(() -> {
            String lastNotice = null;
            Object lastScreen = null;
            while (watching) {
                try {
                    MainCanvas c = canvas;
                    Component box = c == null ? null : (Component) get(c, "noticeBox");
                    if (box != null && box.getChild(0) instanceof Label) {
                        String text = ((Label) box.getChild(0)).text;
                        // A notice is recorded when its text changes. lastNotice becomes null
                        // while no label is shown, so the same text shown again is recorded again.
                        if (!text.equals(lastNotice)) {
                            notices.add(text);
                        }
                        lastNotice = text;
                    } else {
                        lastNotice = null;
                    }
                    Displayable d = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
                    // Screens are compared by identity, so only a switch to another Displayable is
                    // recorded.
                    if (d != null && d != lastScreen) {
                        screens.add(d.getClass().getSimpleName());
                        lastScreen = d;
                    }
                    Thread.sleep(2);
                } catch (Exception e) {
                    // the MIDlet is still starting
                }
            }
        });
        // As a daemon, the watcher does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /**
     * notices is a history, so this also passes for a notice shown before the call.
     */
    void awaitNotice(String text, long millis) throws Exception {
        await(() -> notices.contains(text), millis);
    }

    /** Ends the MIDlet as the host does. */
    void exit() throws Exception {
        watching = false;
        // The MIDlet is destroyed only if it is still the current one, which it no longer is after
        // a later start.
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            midlet.destroyApp(true);
        }
    }

    /** Presses a key as the host does; keys closer than 50 ms are dropped by the canvas. */
    void key(int keyCode) throws Exception {
        // Waiting 60 ms keeps each key more than 50 ms after the last one.
        Thread.sleep(60);
        canvas.keyPressed(keyCode);
    }

    void action(int gameAction) throws Exception {
        // The canvas maps the game action to its key code.
        key(canvas.getKeyCode(gameAction));
    }

    void keys(String digits) throws Exception {
        // A digit's char value is its MIDP key code, as KEY_NUM0 is 48, the code of '0'.
        for (char c : digits.toCharArray()) {
            key(c);
        }
    }

    void leftSoft() throws Exception {
        // -6 and -7 are the soft key codes this program uses by default.
        key(-6);
    }

    void rightSoft() throws Exception {
        key(-7);
    }

    /** Opens the options menu and fires the command with this label. */
    void command(String label) throws Exception {
        leftSoft();
        // The menu is read after the left soft key has opened it.
        List<String> rows = menuRows();
        int row = rows.indexOf(label);
        if (row < 0) {
            throw new AssertionError(label + " not in " + rows);
        }
        ScrollList list = (ScrollList) get(menu(), "list");
        // DOWN is pressed until the selection reaches the label's row. A label in row 2 with the
        // selection at 0 takes two DOWN presses and then FIRE.
        while (list.selectedIndex < row) {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
    }

    CommandMenu menu() throws Exception {
        return (CommandMenu) get(canvas, "menu");
    }

    @SuppressWarnings("unchecked")
    List<String> menuRows() throws Exception {
        // A copy, so later changes to the menu do not affect the caller's list.
        return new ArrayList<>(((ScrollList) get(menu(), "list")).items);
    }

    Screen screen() throws Exception {
        // The screen on top is the canvas's commandHandler field.
        return (Screen) get(canvas, "commandHandler");
    }

    MainMenuScreen mainScreen() throws Exception {
        return (MainMenuScreen) get(presenter, "mainScreen");
    }

    Session session() throws Exception {
        return (Session) get(engine, "session");
    }

    @SuppressWarnings("unchecked")
    List<String> log() throws Exception {
        // The attention log is the lines vector of the presenter's attentionList, copied.
        return new ArrayList<>((java.util.Vector<String>) get(get(presenter, "attentionList"), "lines"));
    }

    List<String> listRows() throws Exception {
        return new ArrayList<>((java.util.Vector<String>) get(screen(), "items"));
    }

    /** The text of the main screen's text area. */
    String mainText() throws Exception {
        Component area = (Component) get(mainScreen(), "contentArea");
        // The text field of the content area's first child.
        return (String) get(area.getChild(0), "text");
    }

    /** The URLs the MIDlet asked the host to open. */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    static {
        // Registered once when the class loads. Every host message text is recorded, whatever its
        // level.
        org.microemu.app.ui.Message.addListener((level, title, text, e) -> requests.add(text));
    }

    /** Fires the OK or Cancel command of the form on screen, as the host does. */
    void formCommand(int type) throws Exception {
        Displayable form = Display.getDisplay(midlet).getCurrent();
        // getCommands is not public, so it is made accessible and called by reflection.
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (java.util.Vector<?>) commands.invoke(form)) {
            // Each command of the given type is sent to the form's private listener.
            if (((javax.microedition.lcdui.Command) c).getCommandType() == type) {
                ((javax.microedition.lcdui.CommandListener) get(form, "listener"))
                        .commandAction((javax.microedition.lcdui.Command) c, form);
            }
        }
        // Returns when the engine is gone or the form has been replaced, or fails after 5 s.
        await(() -> get(midlet, "engine") == null || Display.getDisplay(midlet).getCurrent() != form, 5000);
    }

    static Object get(Object o, String name) throws Exception {
        // Walks up the class chain, so private fields declared in superclasses are found too. The
        // first class that declares the name wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name + " in " + o.getClass());
    }

    static void await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before any sleep, so one that is already true returns at once.
        // An exception from it propagates.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // On timeout, every thread's stack is printed before the failure, to show where
                // the program is stuck.
                for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                    System.out.println("THREAD " + e.getKey() + " " + Arrays.toString(e.getValue()));
                }
                throw new AssertionError("timed out waiting");
            }
            // Polls every 20 ms, so a 3000 ms wait is about 150 checks.
            Thread.sleep(20);
        }
    }

    static List<String> list(String... items) {
        // A fixed-size view whose equals compares element by element with any List, such as the
        // ArrayList copies above.
        return Arrays.asList(items);
    }
}
