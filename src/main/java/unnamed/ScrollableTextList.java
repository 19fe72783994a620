/*
 * Shows lines of text that the arrow keys scroll in both directions, with a scroll bar when the
 * text is taller than the view. scrollX and scrollY are zero or negative and are added to each
 * line's drawing position. addLine keeps contentHeight and maxTextWidth current so onKey can clamp
 * the offsets. The pointer and drag callbacks do nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollableTextList implements Screen {

    private int listWidth;
    private int viewHeight;
    private int scrollX = 0;
    private int scrollY = 0;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int textColor;
    private Vector lines = new Vector();
    private int maxTextWidth = 0;
    private int contentHeight = 0;
    private int scrollStep;
    private ProgressBar scrollBar;

    public final boolean needsRepaint() {
        return false;
    }

    public final void onKey(int key) {
        switch (key) {
            case Canvas.UP: {
                // scrollY stays between viewHeight - contentHeight and 0. With contentHeight 100,
                // viewHeight 60 and scrollStep 30, DOWN moves it from 0 to -30, then to -60, which
                // is clamped to -40; UP clamps at 0.
                if (contentHeight > viewHeight) {
                    scrollY += scrollStep;
                    if (scrollY > 0) {
                        scrollY = 0;
                    }
                }
                break;
            }
            case Canvas.LEFT: {
                if (maxTextWidth > listWidth) {
                    scrollX += scrollStep;
                    if (scrollX > 0) {
                        scrollX = 0;
                    }
                }
                break;
            }
            case Canvas.RIGHT: {
                if (maxTextWidth > listWidth) {
                    scrollX -= scrollStep;
                    if (scrollX < -maxTextWidth + listWidth) {
                        scrollX = -maxTextWidth + listWidth;
                    }
                }
                break;
            }
            case Canvas.DOWN: {
                if (contentHeight > viewHeight) {
                    scrollY -= scrollStep;
                    if (scrollY < -contentHeight + viewHeight) {
                        scrollY = -contentHeight + viewHeight;
                    }
                }
                break;
            }
        }
    }

    public ScrollableTextList(UiContext context) {
        Theme t = context.getStyle();
        // The 5 pixels taken off are the width of the scroll bar, which sits at x = listWidth.
        listWidth = t.getValue(200) - 5;
        viewHeight = t.getValue(204);
        textColor = t.getValue(250);
        // Each key press moves the view by three text lines.
        scrollStep = font.getHeight() * 3;
        scrollBar = new ProgressBar(5, t.getValue(257), t.getValue(258), t.getValue(259), t.getValue(260));
        scrollBar.posX = listWidth;
        scrollBar.setFixedHeight(viewHeight);
        scrollBar.gap = 0;
    }

    public final void onPointer(int x, int y) {
    }

    public final void onRelease() {
    }

    public final void onDrag(int y) {
    }

    public final void render(Graphics g) {
        int rx = g.getClipX();
        int ry = g.getClipY();
        int rw = g.getClipWidth();
        int rh = g.getClipHeight();

        // Narrowing the clip to listWidth keeps horizontally scrolled text off the scroll bar. The
        // original clip is restored before the bar is painted.
        g.setClip(rx, ry, listWidth, rh);

        g.setFont(font);
        g.setColor(textColor);

        int x = scrollX;
        int y = scrollY;
        int sh = font.getHeight();

        for (int i = 0; i < lines.size(); ++i) {
            // A line is drawn only if it overlaps the view, including one partly above the top
            // edge.
            if (y >= -sh && y < viewHeight) {
                g.drawString((String) lines.elementAt(i), x, y, Graphics.TOP | Graphics.LEFT);
            }

            y += sh;
        }

        g.setClip(rx, ry, rw, rh);

        // -scrollY is the non-negative distance scrolled from the top.
        scrollBar.setProgress(contentHeight, viewHeight, -scrollY);

        if (contentHeight > viewHeight) {
            scrollBar.paint(g);
        }
    }

    public final void addLine(String line) {
        lines.addElement(line);
        contentHeight += font.getHeight();

        int w = font.stringWidth(line);

        if (w > maxTextWidth) {
            maxTextWidth = w;
        }
    }

    /**
     * The offsets are reset too, so refilled text starts at the top-left.
     */
    public final void clearLines() {
        lines.removeAllElements();
        contentHeight = 0;
        maxTextWidth = 0;
        scrollX = 0;
        scrollY = 0;
    }
}
