/*
 * Shows a vertical list of strings with one highlighted row and a scroll bar, driven by keys, taps
 * and drags. Row i is drawn at scrollOffset plus i times the font height, so scrolling pushes
 * scrollOffset below 0. Key moves and setSelectedIndex call clampScroll to keep the selected row
 * visible, while drags move the view freely. FIRE, or a tap on the row that is already selected,
 * sends event 0 to the listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChannelListState implements Screen {


	private Theme resources;

	private int itemHeight, contentHeight;
	private int viewWidth, viewHeight;
	/**
	 * -1 means nothing is selected; FIRE and clampScroll then do nothing.
	 */
	public int selectedIndex = -1;

	private int textColor, highlightColor;
	private Font font;

	/**
	 * List contents.
	 */
	private Vector items = new Vector();

	private ProgressBar scrollBar;

	private int scrollOffset = 0;
	/**
	 * savedOffset and dragStartY are taken at each press, so a drag moves the view relative to
	 * where it began.
	 */
	private int savedOffset;
	private int dragStartY;
	private boolean dragging = false;
	private EventListener listener;

	private boolean wrap = true;


    private ChannelListState(UiContext context, EventListener listener_) {
		this.listener = listener_;

        resources = context.getStyle();

        int scrollBarWidth = resources.getValue(208);
        font = resources.getFont();
        viewWidth = resources.getValue(200) - scrollBarWidth;
        viewHeight = resources.getValue(204);
        itemHeight = font.getHeight();
        textColor = resources.getValue(250);
        highlightColor = resources.getValue(251);

        scrollBar = new ProgressBar(scrollBarWidth,
                resources.getValue(257),
                resources.getValue(258),
                resources.getValue(259),
                resources.getValue(260));
        scrollBar.posX = viewWidth;
        scrollBar.setFixedHeight(viewHeight);
        scrollBar.gap = 0;
    }

    public ChannelListState(UiContext context, EventListener listener,
			String[] items_) { this(context,listener);
        int length = items_.length;
        items = new Vector(length);
        for (int i = 0; i < length; i++) {
            items.addElement(items_[i]);
        }
    }

	public final boolean needsRepaint() {
		return false;
	}

	private int getItemCount() {
		return items.size();
	}

	public final void setSelectedIndex(int index) {
		selectedIndex = index;
		clampScroll();
	}

	public final void onKey(int button) {
		switch (button) {
		// With nothing selected, UP lands on the last row through wrapping, e.g. with 5 rows -1
		// becomes -2, then 4.
		case Canvas.UP:
			selectedIndex--;
			if (selectedIndex < 0) {
                if (wrap) selectedIndex = getItemCount() - 1;
                else selectedIndex = 0;
			}
			break;
		case Canvas.DOWN:
			selectedIndex++;
			if (selectedIndex >= getItemCount()) {
                if (wrap) selectedIndex = 0;
                else selectedIndex = getItemCount() - 1;
			}
			break;
		case Canvas.FIRE:
			if (selectedIndex != -1) {
				listener.onEvent(this, 0, null);
			}
			break;
		}
		clampScroll();
	}

	/**
	 * Moves the view just enough to show the whole selected row. E.g. with row height 20, view
	 * height 100, offset 0 and row 6, the row's bottom at 140 exceeds 100, so the offset becomes
	 * -40.
	 */
	private void clampScroll() {
		if (selectedIndex == -1) {
			return;
		}
		if (scrollOffset + (selectedIndex + 1) * itemHeight > viewHeight) {
			scrollOffset = viewHeight - ((selectedIndex + 1) * itemHeight);
		}
		if (scrollOffset + selectedIndex * itemHeight < 0) {
			scrollOffset = -selectedIndex * itemHeight;
		}
	}

	public final void render(Graphics g) {
		int clipx = g.getClipX();
		int clipy = g.getClipY();
		int clipw = g.getClipWidth();
		int cliph = g.getClipHeight();

		contentHeight = getItemCount() * itemHeight;

		// render items
		g.setClip(clipx, clipy, viewWidth, cliph);
		// The clip just set limits row drawing to the list width so text stays off the scroll bar;
		// the full clip is restored before the bar is drawn.
		g.setFont(font);
		int y = scrollOffset;
		int inkShift = GfxUtil.getFontTop(font);
		for (int i = 0; i < items.size(); ++i) {
			if (y >= -itemHeight && y < viewHeight) {
				if (i == selectedIndex) {
					g.setColor(highlightColor);
					g.fillRect(0, y, viewWidth, itemHeight);
				}
				g.setColor(textColor);
				g.drawString((String) items.elementAt(i), 0, y + inkShift,
						Graphics.TOP | Graphics.LEFT);
			}
			y += itemHeight;
		}

		// render scroll bar
		g.setClip(clipx, clipy, clipw, cliph);
		// The bar is shown only when the content is taller than the view.
		if (contentHeight > viewHeight) {
			scrollBar.setProgress(contentHeight, viewHeight, -scrollOffset);
			scrollBar.paint(g);
		}
	}

	public final void onPointer(int x, int y) {
		// Integer division maps the tap to a row, e.g. offset -40, row height 20 and y 35 give row
		// 3.
		int i = (y - scrollOffset) / itemHeight;
		if (i < 0 || i >= items.size()) {
			// out of bounds
		} else {
			if (i != selectedIndex) {
				selectedIndex = i;
			} else {
				listener.onEvent(this, 0, null);
			}
		}
		savedOffset = scrollOffset;
		dragStartY = y;
		dragging = true;
	}

	public final void onRelease() {
		dragging = false;
	}

	public final void onDrag(int y) {
		if (!dragging) {
			return;
		}
		// calculate maximum scrolling offset
		int max = items.size() * itemHeight - viewHeight;
		if (max < 0) { // all items fit into the view, nothing to scroll
			return;
		}

		// do the scrolling
		int dy = y - dragStartY;
		scrollOffset = savedOffset + dy;

		// clamp the scroll offset
		if (scrollOffset > 0) {
			scrollOffset = 0;
		} else if (scrollOffset < -max) {
			scrollOffset = -max;
		}
	}
}
