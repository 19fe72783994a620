/*
 * Draws one line of text in a fixed color, sizing itself to the text plus its inset on each side.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Label extends Component {

	private int baseline;
	private int color;//цвет
	public Font font;
	public String text;

    public Label(Font font, String text, int gap, int color) {
		this.gap = gap;
		this.font = font;
		this.color = color;
		setText(text);
	}

	public final void layout() {
		// baseline depends on posY, so layout must run again after the label moves, or the text is
		// drawn at the old height.
		super.layout();
		int fontTop = GfxUtil.getFontTop(font);
		baseline = posY + fontTop;
	}

	public final void paint(Graphics g) {
		paintSelf(g);
		paintText(g);
		paintChildren(g);
	}

	private void paintText(Graphics g) {
		if (text == null) {
			return;
		}
		int inset = getInset();
		int x = posX + inset;
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, baseline + inset, Graphics.TOP | Graphics.LEFT);
	}

	public final void setText(String text) {
		this.text = text;
		// Null text keeps the old size and is not painted.
		if (text == null)
			return;
		int pad = 2 * getInset();
		setFixedWidth(font.stringWidth(text) + pad);
		setFixedHeight(font.getHeight() + pad);
	}
}
