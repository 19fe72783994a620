/*
 * Holds the objects the UI shares: the MIDlet, its Display and canvas, the soft key codes, the
 * localized strings, the theme and a string-keyed property map. getStyle and getTextProvider throw
 * if their fields were never assigned, so those must be set before first use.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class UiContext {
    public LocalizedStrings textProvider;
    private Hashtable properties = new Hashtable();
    public Theme style;
    public Display display;
    public Canvas canvas;
    public MIDlet midHost;
    public int leftSoftKeyCode = -6;
    public int rightSoftKeyCode = -7;
    public boolean isNokia = false;
    public boolean twoPlayers = false;

    public UiContext(MIDlet midHost, Display display, int leftSoftKeyCode, int rightSoftKeyCode) {
        super();
        this.midHost = midHost;
        this.display = display;
        this.leftSoftKeyCode = leftSoftKeyCode;
        this.rightSoftKeyCode = rightSoftKeyCode;
    }

    /**
     * Returns an empty string here; the method is not final, so a subclass can supply its own
     * text.
     */
    public String getAboutText() {
        return "";
    }

    public final Object getProperty(String key) {
        return this.properties.get(key);
    }

    public final Theme getStyle() {
        if(this.style == null) {
            throw new RuntimeException("style not set in context");
        }

        return this.style;
    }

    public final LocalizedStrings getTextProvider() {
        if(this.textProvider == null) {
            throw new RuntimeException("text provider not set in context");
        }

        return this.textProvider;
    }

    /**
     * A null value removes the key, since a Hashtable cannot store null values.
     */
    public final void setProperty(String key, Object value) {
        if(value == null) {
            this.properties.remove(key);
            return;
        }

        this.properties.put(key, value);
    }
}
