package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Block of text wrapped to the inner width at "\n" and between words, with coloured character
 * ranges and scrolling by whole lines.
 */
public final class StyledText extends Component {

	/**
	 * Height of the whole text in pixels.
	 */
	public int contentHeight = 0;

	/**
	 * Height of the visible text area in pixels.
	 */
	public int viewHeight = 0;

	private Font font;
	private int textColor;
	private String text = "";
	/**
	 * Each line is an int[] {start, end} into text, end excluded.
	 */
	private Vector lines = new Vector();
	/**
	 * Each range is an int[] {start, end, colour}, end excluded; later ranges win.
	 */
	private Vector ranges = new Vector();
	private int scroll = 0;

	/**
	 * A backgroundAlpha of 0 leaves the background unpainted.
	 */
	public StyledText(int backgroundColor, int textColor, int backgroundAlpha, Font font) {
		this.font = font != null ? font : Font.getDefaultFont();
		this.textColor = textColor;
		if(backgroundAlpha != 0) {
			this.setBackgroundColor(backgroundColor);
		}
	}

	public final void setText(String text) {
		this.text = text != null ? text : "";
		this.scroll = 0;
		this.wrap();
	}

	public final void setRangeColor(int start, int end, int color) {
		this.ranges.addElement(new int[] {start, end, color});
	}

	/**
	 * Returns the scroll offset in pixels.
	 */
	public final int getScrollOffset() {
		return this.scroll;
	}

	public final void moveUp() {
		this.scroll = Math.max(0, this.scroll - this.font.getHeight());
	}

	public final void moveDown() {
		this.scroll = Math.max(0, Math.min(this.scroll + this.font.getHeight(), this.contentHeight - this.viewHeight));
	}

	/**
	 * Re-wraps the text, because the width may have changed.
	 */
	public final void layout() {
		super.layout();
		this.wrap();
	}

	public final void paint(Graphics g) {
		if(this.visible) {
			this.paintSelf(g);
			int inset = this.getInset();
			int lineHeight = this.font.getHeight();
			this.saveClip(g);
			g.clipRect(this.posX + inset, this.posY + inset, this.width - inset * 2, this.viewHeight);
			g.setFont(this.font);

			for(int i = 0; i < this.lines.size(); ++i) {
				int top = i * lineHeight - this.scroll;
				if(top + lineHeight > 0 && top < this.viewHeight) {
					int[] line = (int[])this.lines.elementAt(i);
					this.paintLine(g, line[0], line[1], this.posX + inset, this.posY + inset + top);
				}
			}

			this.restoreClip(g);
		}
	}

	/**
	 * Draws the line in runs of characters that share a colour.
	 */
	private void paintLine(Graphics g, int start, int end, int left, int top) {
		while(start < end) {
			int color = this.colorAt(start);
			int runEnd = start + 1;
			while(runEnd < end && this.colorAt(runEnd) == color) {
				++runEnd;
			}

			g.setColor(color);
			g.drawSubstring(this.text, start, runEnd - start, left, top, Graphics.TOP | Graphics.LEFT);
			left += this.font.substringWidth(this.text, start, runEnd - start);
			start = runEnd;
		}
	}

	private int colorAt(int index) {
		int color = this.textColor;
		for(int i = 0; i < this.ranges.size(); ++i) {
			int[] range = (int[])this.ranges.elementAt(i);
			if(index >= range[0] && index < range[1]) {
				color = range[2];
			}
		}

		return color;
	}

	/**
	 * A line breaks at "\n", else at the last space that fits, else before the first character
	 * that does not fit; every line keeps at least one character.
	 */
	private void wrap() {
		int inset = this.getInset();
		int innerWidth = this.width - inset * 2;
		int length = this.text.length();
		int start = 0;
		this.lines.removeAllElements();

		while(start < length) {
			int end = start;
			int space = -1;
			int lineWidth = 0;
			char c;
			while(end < length && (c = this.text.charAt(end)) != '\n') {
				if(c == ' ') {
					space = end;
				}

				lineWidth += this.font.charWidth(c);
				if(lineWidth > innerWidth && end > start) {
					break;
				}

				++end;
			}

			// The "\n" or the space the line breaks at is skipped.
			int next = end + 1;
			if(end < length && this.text.charAt(end) != '\n') {
				if(space > start) {
					end = space;
					next = space + 1;
				} else {
					next = end;
				}
			}

			this.lines.addElement(new int[] {start, end});
			start = next;
		}

		this.contentHeight = this.lines.size() * this.font.getHeight();
		this.viewHeight = Math.max(0, this.height - inset * 2);
		this.scroll = Math.max(0, Math.min(this.scroll, this.contentHeight - this.viewHeight));
	}
}
