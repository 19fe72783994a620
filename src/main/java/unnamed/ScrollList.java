/*
 * Draws a vector of strings as a vertical list clipped to the component's height, one row per font
 * height. layout sets visibleRows, rowCount and the text position. The select methods move
 * selectedIndex, and scrollTo shifts scrollOffset just far enough to keep it visible. paintRows
 * draws the rows from scrollOffset, highlights the selected row and adds a scroll bar when the
 * items do not all fit. rowCount is set only in layout, so a change in the number of items needs
 * another layout.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollList extends Component {
	
	public Font font = null;
	public Vector items;
	public int highlightColor;
	
	public int scrollOffset = 0;
	public int rowCount;
	public int visibleRows;
	
	/**
	 * -1 means nothing is highlighted; select stores any value without checking it.
	 */
	public int selectedIndex = -1;
	
	public int anchor = Graphics.LEFT;
	public int textPadding;
	public int textX;
	public int textY;
	
	public ScrollList(Font font, int highlightColor, Vector items) {
		this.font = font;
		this.highlightColor = highlightColor;
		this.items = items;
	}
	
	public final void select(int rank) {
		this.selectedIndex = rank;
		this.scrollTo(this.selectedIndex);
	}
	
	public final void selectPrevious() {
		// Clamped at 0, so on an empty list selectNext sets -1 and selectPrevious then sets 0.
		if(--this.selectedIndex < 0) {
			this.selectedIndex = 0;
		}
		
		this.scrollTo(this.selectedIndex);
	}
	
	public final void selectNext() {
		if(++this.selectedIndex >= this.items.size()) {
			this.selectedIndex = this.items.size() - 1;
		}
		
		this.scrollTo(this.selectedIndex);
	}
	
	private boolean allFitOnScreen() {
		int outerMargin = this.margin + this.borderWidth + this.gap;
		int internalHeight = this.height - 2 * outerMargin;
		int itemHeight = this.font.getHeight();
		// Compares the space inside margin, border and gap with the total height of all rows.
		if(internalHeight >= this.items.size() * itemHeight) {
			return true;
		}
		
		return false;
	}
	
	private void scrollTo(int index) {
		if(!(this.allFitOnScreen())) {
			// When everything fits the offset is left alone, so all rows are drawn from the top.
			this.scrollOffset += this.scrollDistance(index);
		}
	}
	
	private int scrollDistance(int index) {
		// Negative when the index is above the window and positive when below. Example: offset 3
		// with 4 visible rows shows 3..6; index 8 gives 8 − 6 = 2, so the offset becomes 5 and
		// rows 5..8 are shown.
		return index < this.scrollOffset ? index - this.scrollOffset : (index > this.scrollOffset + this.visibleRows - 1 ? index - (this.scrollOffset + this.visibleRows - 1) : 0);
	}
	
	public final void layout() {
		super.layout();
		this.layoutColumn();
	}
	
	public final void paint(Graphics g) {
		this.paintSelf(g);
		this.paintRows(g);
		this.paintChildren(g);
	}
	
	private void paintRows(Graphics g) {
		// The mask keeps only the horizontal anchor bits, and BASELINE is added when drawing.
		int anchor = this.anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
		int innerMargin = this.getInset();
		int highlightY = this.posY + this.textPadding;
		int textY = this.posY + this.textY;
		int itemHeight = this.font.getHeight();
		
		for(int k = 0; k < this.rowCount; ++k) {
			int index = this.scrollOffset + k;
			
			if(index == this.selectedIndex) {
				g.setColor(highlightColor);
				// The highlight leaves room for the 3-pixel scroll bar when one is drawn.
				g.fillRect(this.posX + innerMargin, highlightY, this.width - 2 * innerMargin - (this.allFitOnScreen() ? 0 : 2), itemHeight);	
			}
			
			String itemText;
			// Reads scrollOffset + k, so the offset must stay within the vector's range for each
			// drawn row.
			if((itemText = (String)this.items.elementAt(index)) != null) {
				g.setFont(this.font);
				g.setColor(0x000000);
				g.drawString(itemText, this.posX + this.textX, textY, anchor | Graphics.BASELINE);
			}
			
			highlightY += itemHeight;
			textY += itemHeight;
		}
		
		if(!(this.allFitOnScreen())) {
			int barHeight = this.height - 2 * innerMargin;
			// The thumb's length and position scale the visible window to the bar height by
			// integer division.
			int indicatorHeight = this.visibleRows * barHeight / this.items.size();
			int thumbOffset = this.scrollOffset * barHeight / this.items.size();
			
			// Integer rounding can leave the thumb one pixel short of the bottom. Example: bar
			// 100, 30 items, 10 visible, offset 20: thumb 33 at 66, and 66 + 33 + 1 = 100, so it
			// grows to 34.
			if(thumbOffset + indicatorHeight + 1 == barHeight) {
				++indicatorHeight;
			}
			
			g.setColor(9945102);
			g.fillRect(this.posX + this.width - innerMargin - 3, this.posY + innerMargin, 3, barHeight);
			g.setColor(5268999);
			g.fillRect(this.posX + this.width - innerMargin - 3, this.posY + innerMargin + thumbOffset, 3, indicatorHeight);
			
		}
		
	}
	
	private void layoutColumn() {
		int outerMargin = this.margin + this.borderWidth + this.gap;
		int internalWidth = this.width - 2 * outerMargin;
		
		// Whole rows only; a partial row at the bottom is not drawn.
		this.visibleRows = (this.height - 2 * outerMargin) / this.font.getHeight();
		this.rowCount = Math.min(this.items.size(), this.visibleRows);
		
		this.textX = outerMargin + 1;
		this.textPadding = outerMargin;
		// The baseline for the first row is the inner top plus the font's baseline and its top
		// measure from GfxUtil.
		this.textY = outerMargin + GfxUtil.getBaseline(this.font);
		
		int size = GfxUtil.measureFontTop(this.font.getFace(), this.font.getStyle(), this.font.getSize());
		this.textY += size;
		
		// textX is moved to the centre or right edge so drawString's horizontal anchor lines the
		// text up there.
		if((this.anchor & Graphics.HCENTER) != 0) {
			this.textX += internalWidth / 2;
		}else if((this.anchor & Graphics.RIGHT) != 0) {
			this.textX += internalWidth;
		}
		
	}
}
