/*
 * Abstract screen base holding the navigator, the UI context, an enabled flag and the texts a
 * screen shows. Subclasses supply rating, rendering, key, pointer and message handling, while
 * onShow does nothing by default.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget implements Screen
{
    public            UiContext context;
    public            EventListener navigator;
    /**
     * Starts disabled until setEnabled(true).
     */
    public boolean enabled = false;
    /**
     * Texts start as empty strings, not null.
     */
    public      String  title = "", subtitle = "", leftLabel = "", rightLabel = "",
            hint = "";

    public Widget(final EventListener navigator, final UiContext context) {
        this.navigator = navigator;
        this.context = context;
    }

    public void          setEnabled(final boolean enabled) { this.enabled = enabled; }
    public void          setTitles(final String title, final String subtitle) { this.title = title; this.subtitle = subtitle; }
    public void          setHint(final String hint) { this.hint = hint; }
    /**
     * Setting labels blanks title and subtitle, while setTitles leaves labels untouched.
     */
    public void          setLabels(final String leftLabel, final String rightLabel) { this.leftLabel = leftLabel; this.rightLabel = rightLabel; this.subtitle = title = ""; }
    public void          onShow() {}
    public abstract boolean    setRating(final int stars);
    public abstract void render(final Graphics gr);
    public abstract void onKey(final int key);
    public abstract void onPointer(final int x, final int y);
    public abstract void onMessage(final String message);
}
