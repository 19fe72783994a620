/*
 * Draws a 16-pixel strip, made of a 2-pixel accent line, a 12-pixel gradient band with moving tick
 * segments and a 2-pixel bottom line, and slides it vertically in or out. slideIn and slideOut are
 * called once per frame and share two values with paint: hiddenOffset pushes the drawing down
 * inside a fixed clip, and scrollOffset shifts the ticks sideways. Each returns true once its
 * slide is complete.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedStripe
extends Component {
    public int accentColor;
    public int capTileA;
    public int capTileB;
    public int tickTileA;
    public int tickTileB;
    public int bottomColor;
    /**
     * Where the first tick starts relative to posX. The wrap in slideIn and slideOut keeps it from
     * minus one tickPeriod up to just under one tickPeriod.
     */
    public int scrollOffset = 0;
    public int tickPeriod = 24;
    /**
     * Starts at the strip height of 16, so a new strip stays fully hidden until slideIn brings
     * this to 0.
     */
    public int hiddenOffset = 16;

    public AnimatedStripe(int x, int y, int w, int accentColor, int capTileA, int capTileB, int tickTileA, int tickTileB, int bottomColor) {
        super();
        this.accentColor = accentColor;
        this.capTileA = capTileA;
        this.capTileB = capTileB;
        this.tickTileA = tickTileA;
        this.tickTileB = tickTileB;
        this.bottomColor = bottomColor;
        this.posX = x;
        this.posY = y;
        this.setFixedWidth(w);
        this.setFixedHeight(16);
    }

    public final void paint(Graphics g) {
        this.saveClip(g);
        g.setClip(this.posX, this.posY, this.width, this.height);
        // The clip was set before the move, so drawing shifted down by hiddenOffset is cut off. At
        // 16 nothing shows, and at 0 the whole strip shows.
        g.translate(0, this.hiddenOffset);
        g.setColor(this.accentColor);
        g.fillRect(this.posX, this.posY, this.width, 2);
        GfxUtil.drawGradientLine(g, this.capTileA, this.capTileB, this.posX, this.posY + 2, this.width, 12, false, false);
        // Each tick is one tickPeriod wide and ticks repeat every two periods, so at 24 there are
        // 24 pixels of tick and then 24 of gap. A negative scrollOffset starts the first tick left
        // of the strip, where the clip cuts it.
        int tickX = this.posX + this.scrollOffset;
        while(tickX < this.posX + this.width) {
            GfxUtil.drawGradientLine(g, this.tickTileA, this.tickTileB, tickX, this.posY + 2, this.tickPeriod, 12, false, false);
            tickX += this.tickPeriod * 2;
        }

        g.setColor(this.bottomColor);
        g.fillRect(this.posX, this.posY + 12 + 2, this.width, 2);
        g.translate(0, -this.hiddenOffset);
        this.restoreClip(g);
    }

    /**
     * Returns true once hiddenOffset reaches 0. From 16 in steps of 2 this takes 8 calls.
     */
    public final boolean slideIn() {
        if(this.hiddenOffset > 0) {
            this.hiddenOffset -= 2;
        }

        // The ticks repeat every two periods, so subtracting two periods keeps the pattern
        // continuous while it moves right by 2 per frame. Example: 22 plus 2 gives 24, which
        // becomes -24.
        this.scrollOffset += 2;
        if(this.scrollOffset >= this.tickPeriod) {
            this.scrollOffset -= this.tickPeriod * 2;
        }

        if(this.hiddenOffset == 0) {
            return true;
        }

        return false;
    }

    /**
     * Mirror of slideIn: hiddenOffset climbs by 2 until it reaches 16, which takes 8 calls from 0,
     * while the ticks keep scrolling.
     */
    public final boolean slideOut() {
        if(this.hiddenOffset < 16) {
            this.hiddenOffset += 2;
        }

        this.scrollOffset += 2;
        if(this.scrollOffset >= this.tickPeriod) {
            this.scrollOffset -= this.tickPeriod * 2;
        }

        if(this.hiddenOffset == 16) {
            return true;
        }

        return false;
    }
}
