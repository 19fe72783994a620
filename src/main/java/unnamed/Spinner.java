/*
 * Draws a 20 by 20 ring of twelve small dots and highlights the one at activeIndex. Each nextFrame
 * call moves the highlight one step round the ring, wrapping after the twelfth.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Spinner
extends Component {
    public int dotCenterColor;
    public int dotColor;
    public int activeCenterColor;
    public int activeColor;
    /**
     * Starts at -1, so no dot is highlighted until the first nextFrame.
     */
    private int activeIndex = -1;
    private static final int[] circleOffsets;

    static {
        // Index 9 keeps its default value of 0.
        int[] offsets = new int[12];
        offsets[0] = 8;
        offsets[1] = 12;
        offsets[2] = 15;
        offsets[3] = 16;
        offsets[4] = 15;
        offsets[5] = 12;
        offsets[6] = 8;
        offsets[7] = 4;
        offsets[8] = 1;
        offsets[10] = 1;
        offsets[11] = 4;
        circleOffsets = offsets;
    }

    public Spinner(int dotCenterColor, int dotColor, int activeCenterColor, int activeColor) {
        super();
        this.dotCenterColor = dotCenterColor;
        this.dotColor = dotColor;
        this.activeCenterColor = activeCenterColor;
        this.activeColor = activeColor;
        this.gap = 0;
        this.setFixedWidth(20);
        this.setFixedHeight(20);
    }

    /**
     * Fills a 4 by 4 plus shape with its corners left empty, then paints its 2 by 2 centre in
     * centerColor.
     */
    private static void drawDot(Graphics g, int x, int y, int centerColor, int color) {
        g.setColor(color);
        g.fillRect(x, y + 1, 4, 2);
        g.fillRect(x + 1, y, 2, 4);
        g.setColor(centerColor);
        g.fillRect(x + 1, y + 1, 2, 2);
    }

    /**
     * Only the dots are drawn: no background, border or children.
     */
    public final void paint(Graphics g) {
        if(!this.visible) {
            return;
        }

        // Dot i takes its x from entry i and its y from entry i plus 9, wrapped at 12. Dot 0 lands
        // at x 8, y 0, and dot 3 at x 16, y 8. The largest offset, 16, plus the 4-pixel dot fits
        // the 20-pixel box.
        int yIndex = 9;
        int xIndex;
        for(xIndex = 0; xIndex < 12; ++xIndex) {
            if(yIndex >= 12) {
                yIndex -= 12;
            }

            Spinner.drawDot(g, this.posX + Spinner.circleOffsets[xIndex], this.posY + Spinner.circleOffsets[yIndex], xIndex == this.activeIndex ? this.activeCenterColor: this.dotCenterColor, xIndex == this.activeIndex ? this.activeColor: this.dotColor);
            ++yIndex;
        }
    }

    public final void nextFrame() {
        ++this.activeIndex;
        if(this.activeIndex >= 12) {
            this.activeIndex -= 12;
        }
    }
}
