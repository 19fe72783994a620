/*
 * Base widget for a tree of components, each placed relative to its parent's origin and holding
 * its children in a Vector. layout() sizes and places the children as an overlay, a column or a
 * row according to layoutMode, then recurses into each child. paint() draws shadow, background and
 * border and then the children, translating the Graphics to each parent's origin on the way down.
 * findChildAt walks the same tree to find the component under a point. Each component keeps one
 * saved clip rectangle, and enterClip must be paired with exitClip on the same Graphics.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Component {
    /**
     * The single clip rectangle stored by saveClip; a second save before a restore overwrites it.
     */
    private int savedClipX;
    private int savedClipY;
    private int savedClipW;
    private int savedClipH;
    private boolean hasShadow = false;
    private int shadowColor;
    private int shadowSize;
    public boolean visible = true;
    public Component parent = null;
    public Vector children = new Vector();
    /**
     * 0 lays the children out as an overlay, 1 as a column and 2 as a row; any other value leaves
     * them where they are.
     */
    public int layoutMode = 0;
    public boolean hasBackground = false;
    public int backgroundColor;
    public int posX = 0;
    public boolean hasFixedWidth = false;
    public int posY = 0;
    public boolean hasFixedHeight = false;
    public int width = 0;
    public int height = 0;
    /**
     * Only read for a side that has a fixed size; a flexible side always fills the available space
     * from its start.
     */
    public int alignment = Graphics.HCENTER | Graphics.VCENTER;
    public int borderWidth = 0;
    public int borderColorTop;
    public int borderColorBottom;
    public int margin = 0;
    /**
     * Adds to the inset on every side and also separates neighbouring children in column and row
     * layouts.
     */
    public int gap = 1;

    public final int getChildCount() {
        return this.children.size();
    }

    /**
     * Marks both sides as fixed, so a parent's layout keeps this size and only chooses the
     * position.
     */
    public final void setSize(int newWidth, int newHeight) {
        this.width = newWidth;
        this.height = newHeight;
        this.hasFixedWidth = true;
        this.hasFixedHeight = true;
    }

    public final void restoreClip(Graphics g) {
        g.setClip(this.savedClipX, this.savedClipY, this.savedClipW, this.savedClipH);
    }

    /**
     * Moves the origin to the top-left of the content area and clips to its size. With
     * keepHorizontalClip the horizontal part of the clip found at that point is kept and only the
     * height is limited. The clip is saved after the translate, so exitClip must restore it before
     * it translates back.
     */
    public final void enterClip(Graphics g, boolean keepHorizontalClip) {
        int inset = this.getInset();
        int innerWidth = this.width - inset * 2;
        int innerHeight = this.height - inset * 2;
        g.translate(this.posX + inset, this.posY + inset);
        this.saveClip(g);
        int clipWidth;
        if(keepHorizontalClip) {
            clipWidth = this.savedClipW;
        } else {
            clipWidth = innerWidth;
        }

        g.setClip(keepHorizontalClip ? this.savedClipX : 0, 0, clipWidth, innerHeight);
    }

    private void layoutColumn() {                 //  вертикальный список (по порядку)
        // The inset on each side is margin plus border plus gap. Example: height 100, margin 0,
        // border 1, gap 2 and three visible children, one fixed at 20 high. Content height is 94,
        // less 4 for two gaps and 20 for the fixed child, leaving 70, so the two flexible children
        // get 35 each.
        int contentWidth = this.width - (this.margin + this.borderWidth + this.gap) * 2;  //  ширина контента
        int contentHeight = this.height - (this.margin + this.borderWidth + this.gap) * 2;  //  высота контента
        // The number of gaps is taken from all children, hidden ones included.
        int freeHeight = contentHeight - (this.children.size() - 1) * this.gap;   //  высота, делимая между детьми без явной высоты
        int flexCount = 0;
        Enumeration items = this.children.elements();

        while(items.hasMoreElements()) {
            Component child = (Component)items.nextElement();
            if(child.visible) {
                child.alignX(contentWidth, this.gap + this.borderWidth + this.margin);
                if(child.hasFixedHeight) {
                    freeHeight -= child.height;
                }
                else {
                    ++flexCount;
                }
            }
        }

        int spacing = this.gap;
        int offset = this.margin + this.borderWidth + spacing;
        Enumeration placed = this.children.elements();

        // The division by flexCount only runs for a visible child without a fixed height, and that
        // child was counted in the first pass, so flexCount is never zero there. Any remainder of
        // the division stays unused at the bottom.
        while(placed.hasMoreElements()) {
            Component child = (Component)placed.nextElement();
            if(child.visible) {
                child.posY = offset;
                if(!child.hasFixedHeight) {
                    child.height = freeHeight / flexCount;
                }

                // The child's height is final before its own layout runs, so its children are
                // sized against it.
                child.layout();
                offset += child.height + spacing;
            }
        }
    }

    public final void setFixedHeight(int newHeight) {
        this.height = newHeight;
        this.hasFixedHeight = true;
    }

    private void layoutOverlay() {                //  дети накладываются друг на друга
        int contentWidth = this.width - (this.margin + this.borderWidth + this.gap) * 2;
        int contentHeight = this.height - (this.margin + this.borderWidth + this.gap) * 2;
        int inset = this.margin + this.borderWidth + this.gap;
        Enumeration items = this.children.elements();

        // Each child, hidden or not, is aligned within the whole content area, and no child moves
        // another.
        while(items.hasMoreElements()) {
            Component child = (Component)items.nextElement();
            child.alignX(contentWidth, inset);
            child.alignY(contentHeight, inset);
            child.layout();
        }
    }

    public final void setBorderColors(int size, int topColor, int bottomColor) {
        this.borderWidth = size;
        this.borderColorTop = topColor;
        this.borderColorBottom = bottomColor;
    }

    /**
     * Paints the shadow inside the margin, then the background inside the border, then the
     * border on top.
     */
    public void paintSelf(Graphics g) {
        if(this.hasShadow) {
            GfxUtil.fillShadow(g, this.posX + this.margin, this.posY + this.margin, this.width - this.margin * 2, this.height - this.margin * 2, this.shadowSize, this.shadowColor);
        }

        if(this.hasBackground) {
            int inset = this.margin + this.borderWidth;
            g.setColor(this.backgroundColor);
            g.fillRect(this.posX + inset, this.posY + inset, this.width - inset * 2, this.height - inset * 2);
        }

        if(this.borderWidth > 0) {
            Component.drawBorder(g, this.posX + this.margin, this.posY + this.margin, this.width - this.margin * 2, this.height - this.margin * 2, this.borderWidth, this.borderColorTop, this.borderColorBottom);
        }
    }


    /**
     * Top and left edges use topColor, while bottom and right use bottomColor. The side strips are
     * h minus two sizes tall so they fit between the top and bottom strips without overlap. A size
     * below 1 draws nothing.
     */
    public static void drawBorder(Graphics g, int x, int y, int w, int h, int size, int topColor, int bottomColor) {
        if(size >= 1) {
            g.setColor(topColor);
            g.fillRect(x, y, w, size);
            g.fillRect(x, y + size, size, h - size * 2);
            g.setColor(bottomColor);
            g.fillRect(x, y + h - size, w, size);
            g.fillRect(x + w - size, y + size, size, h - size * 2);
        }
    }

    public final void setBorder(int size, int color) {
        this.borderWidth = size;
        this.borderColorBottom = color;
        this.borderColorTop = color;
    }

    /**
     * A hidden component skips its layout, so its children keep their old places until it is shown
     * and laid out again.
     */
    public void layout() {
        if(this.visible) {
            switch(this.layoutMode) {
                case 0: {
                    this.layoutOverlay();
                    break;
                }
                case 1: {
                    this.layoutColumn();
                    break;
                }
                case 2: {
                    this.layoutRow();
                    break;
                }
                default: {
                    break;
                }
            }
        }

    }


    /**
     * Setting parent lets absoluteX and absoluteY walk up the tree. Nothing stops the same child
     * from being added twice.
     */
    public final void addChild(Component child) {
        this.children.addElement(child);
        child.parent = this;
    }

    /**
     * Distance from the outer edge to the content area on each side, used by enterClip, exitClip
     * and subclasses.
     */
    public final int getInset() {
        return this.margin + this.borderWidth + this.gap;
    }

    public final void setShadow(int size, int color) {
        this.hasShadow = true;
        this.shadowSize = size;
        this.shadowColor = color;
    }

    public final void setBackgroundColor(int color) {
        this.backgroundColor = color;
        this.hasBackground = true;
    }

    private void layoutRow() {
        int contentWidth = this.width - (this.margin + this.borderWidth + this.gap) * 2;
        int contentHeight = this.height - (this.margin + this.borderWidth + this.gap) * 2;
        // Same two passes as layoutColumn but along x: fixed widths are taken out of the free
        // space, and the rest is split evenly among the visible children without a fixed width.
        int freeWidth = contentWidth - (this.children.size() - 1) * this.gap;
        int flexCount = 0;
        Enumeration items = this.children.elements();

        while(items.hasMoreElements()) {
            Component child = (Component)items.nextElement();
            if(child.visible) {
                child.alignY(contentHeight, this.margin + this.borderWidth + this.gap);
                if(child.hasFixedWidth) {
                    freeWidth -= child.width;
                }
                else {
                    ++flexCount;
                }
            }
        }

        int spacing = this.gap;
        int offset = this.margin + this.borderWidth + spacing;
        Enumeration placed = this.children.elements();

        while(placed.hasMoreElements()) {
            Component child = (Component)placed.nextElement();
            if(child.visible) {
                child.posX = offset;
                if(!child.hasFixedWidth) {
                    child.width = freeWidth / flexCount;
                }

                offset += child.width + spacing;
                child.layout();
            }
        }
    }

    /**
     * Without a fixed height the component takes the whole available height and starts at start.
     * With a fixed height of 20 in 50 pixels starting at 3, VCENTER gives 3 plus 15, which is 18,
     * BOTTOM gives 33, and neither flag gives 3.
     */
    private void alignY(int available, int start) {
        if(!this.hasFixedHeight) {
            this.height = available;
        }
        else if((this.alignment & Graphics.VCENTER) != 0) {
            start += (available - this.height) / 2;
            this.posY = start;
            return;
        }
        else if((this.alignment & Graphics.BOTTOM) != 0) {
            this.posY = start + (available - this.height);
            return;
        }

        this.posY = start;
    }

    /**
     * Same rules as alignY along x, except that centring rounds up: 51 available pixels and a
     * width of 20 give an offset of 16.
     */
    private void alignX(int available, int start) {
        if(!this.hasFixedWidth) {
            this.width = available;
        }
        else if((this.alignment & Graphics.HCENTER) != 0) {
            start += (available - this.width + 1) / 2;
            this.posX = start;
            return;
        }
        else if((this.alignment & Graphics.RIGHT) != 0) {
            this.posX = start + (available - this.width);
            return;
        }

        this.posX = start;
    }

    /**
     * Adds posX up the parent chain, giving the position in the root component's coordinates.
     */
    public final int absoluteX() {
        if(this.parent == null) {
            return this.posX;
        }

        return this.posX + this.parent.absoluteX();
    }

    public final int absoluteY() {
        if(this.parent == null) {
            return this.posY;
        }

        return this.posY + this.parent.absoluteY();
    }

    /**
     * x and y are in the parent's coordinates. Children are tested before this widget's own
     * bounds, so the first child in list order that hits wins, even one lying outside this widget.
     * A hidden widget and its children are never hit.
     */
    public final Component findChildAt(int x, int y) {
        if(!this.visible) {
            return null;
        }
        x -= this.posX;
        y -= this.posY;
        Enumeration items = this.children.elements();

        while(items.hasMoreElements()) {
            Component child = (Component)items.nextElement();
            Component found = child.findChildAt(x, y);
            if(found != null) {
                return found;
            }
        }

        if((x < 0) || (y < 0) || (x >= this.width) || (y >= this.height)) {
            return null;
        }

        return this;
    }

    /**
     * A hidden component draws neither itself nor any of its children.
     */
    public void paint(Graphics g) {
        if(this.visible) {
            this.paintSelf(g);
            this.paintChildren(g);
        }
    }

    /**
     * Same search order and coordinate handling as findChildAt; kind is passed on unchanged to
     * each child's call.
     */
    public final Component findChildAtKind(int kind, int x, int y) {
        if(!this.visible) {
            return null;
        }
        x -= this.posX;
        y -= this.posY;
        Enumeration items = this.children.elements();

        while(items.hasMoreElements()) {
            Component child = (Component)items.nextElement();
            Component found = child.findChildAtKind(kind, x, y);
            if(found != null) {
                return found;
            }
        }

        if((x < 0) || (y < 0) || (x >= this.width) || (y >= this.height)) {
            return null;
        }

        return this;
    }

    public final void setFixedWidth(int newWidth) {
        this.width = newWidth;
        this.hasFixedWidth = true;
    }

    public final void saveClip(Graphics g) {
        this.savedClipX = g.getClipX();
        this.savedClipY = g.getClipY();
        this.savedClipW = g.getClipWidth();
        this.savedClipH = g.getClipHeight();
    }

    /**
     * Parent links are cleared before the Vector is emptied, so removed children no longer point
     * back to this component.
     */
    public final void removeAllChildren() {
        for(int index = 0; index < this.children.size(); ++index) {
            ((Component)this.children.elementAt(index)).parent = null;
        }

        this.children.setSize(0);
    }

    /**
     * Restores the clip saved by enterClip while the origin is still on the content area, then
     * undoes the translate. A change to margin, border or gap between the two calls would leave
     * the origin shifted.
     */
    public final void exitClip(Graphics g) {
        int inset = this.getInset();
        this.restoreClip(g);
        g.translate(-this.posX - inset, -this.posY - inset);
    }

    /**
     * Child positions are relative to this component, so the origin is moved to posX, posY for
     * each child and moved back after it.
     */
    public final void paintChildren(Graphics g) {
        Enumeration items = this.children.elements();

        while(items.hasMoreElements()) {
            Component child = (Component)items.nextElement();
            g.translate(this.posX, this.posY);
            child.paint(g);
            g.translate(-this.posX, -this.posY);
        }
    }

    /**
     * Returns null for an index outside the list instead of throwing.
     */
    public final Component getChild(int index) {
        if(index >= 0 && index < this.children.size()) {
            return (Component)this.children.elementAt(index);
        }

        return null;
    }
}
