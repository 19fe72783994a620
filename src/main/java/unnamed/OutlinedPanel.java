/*
 * Fixed-size panel matching the skin's banner. It paints the usual background and border, then the
 * banner over them, then an outline in borderColor when bordered is true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OutlinedPanel
extends Component {
    public Skin skin = null;
    public boolean bordered = false;
    public int borderColor;

    public OutlinedPanel(Skin skin, int borderColor) {
        this.setSkin(skin);
        this.borderColor = borderColor;
    }

    public final void paintSelf(Graphics g) {
        super.paintSelf(g);
        this.skin.paintBanner(this.posX, this.posY, this.width, this.height, g);
        if(this.bordered) {
            g.setColor(this.borderColor);
            g.drawRect(this.posX, this.posY, this.width, this.height);
        }
    }

    /**
     * Margin, border and gap are zeroed so the banner covers the whole panel; skin must not be
     * null here.
     */
    private void setSkin(Skin skin) {
        this.skin = skin;
        this.margin = 0;
        this.setBorder(0, 0);
        this.gap = 0;
        this.setSize(skin.getBannerWidth(), skin.getBannerHeight());
    }
}
