/*
 * Vertical bar with a gradient track and a gradient fill segment whose offset and length are
 * proportional to a position and an amount out of a total. setProgress turns these into pixels
 * from the current height, so it must run again after the height changes. paint draws the track
 * and then the fill, and draws no children.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar
extends Component {
    private int innerHeight;
    private int fillHeight;
    private int fillOffset;
    public int trackColorA;
    public int trackColorB;
    public int fillColorA;
    public int fillColorB;

    public ProgressBar(int w, int trackColorA, int trackColorB, int fillColorA, int fillColorB) {
        super();
        this.setFixedWidth(w);
        this.trackColorA = trackColorA;
        this.trackColorB = trackColorB;
        this.fillColorA = fillColorA;
        this.fillColorB = fillColorB;
    }

    /**
     * Example with an inner height of 100, total 10, amount 2 and position 5: the fill is 20
     * pixels tall and starts 50 pixels down. A total of 0 fills the whole track.
     */
    public final void setProgress(int total, int amount, int position) {
        int inset = this.getInset();
        this.innerHeight = this.height - inset * 2;
        if(total == 0) {
            this.fillHeight = this.innerHeight;
            this.fillOffset = 0;
        }
        else {
            this.fillHeight = amount * this.innerHeight / total;
            this.fillOffset = position * this.innerHeight / total;
        }

        // Rounding can leave the fill one pixel short of the end. Example: inner 100, total 3,
        // amount 1, position 2 gives offset 66 and height 33, so the height becomes 34.
        if(this.fillOffset + this.fillHeight + 1 == this.innerHeight) {
            ++this.fillHeight;
        }
    }

    public final void paint(Graphics g) {
        if(this.visible) {
            this.paintSelf(g);
            this.paintFill(g);
        }
    }

    public final void paintSelf(Graphics g) {
        super.paintSelf(g);
        // The track fills the area inside margin and border, while paintFill also leaves out the
        // gap, so the fill sits inside the track on every side.
        int inset = this.margin + this.borderWidth;
        GfxUtil.drawGradientLine(g, this.trackColorA, this.trackColorB, this.posX + inset, this.posY + inset, this.width - inset * 2, this.height - inset * 2, true, false);
    }

    private void paintFill(Graphics g) {
        int inset = this.getInset();
        GfxUtil.drawGradientLine(g, this.fillColorA, this.fillColorB, this.posX + inset, this.posY + inset + this.fillOffset, this.width - inset * 2, this.fillHeight, true, false);
    }
}
