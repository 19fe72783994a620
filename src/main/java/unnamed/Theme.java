/*
 * Holds screen geometry, a small system title font and fixed colours, and paints gradient
 * backgrounds for a display of a given size. The constructor derives padding and title height from
 * the width and font. paintState fills either the body or the bottom title band, and getValue
 * answers numeric ids with sizes and colours, returning 0 for unknown ids.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Theme
{
    private int                         hPad = 2;           // Padding around the title text.
    private int                         titleHeight = 20;   // Height inclusive of upper/lower margins.
    private Font                        fontTitle = null;   // Typeface.

    private int                         width = 0;
    private int                         height = 0;

    /** Creates an instance by width and height of the target device. */

    public Theme(final int width, final int height)
    {
        this.width = width;
        this.height = height;

        // Below 176 pixels wide the padding drops to 0, so the title band is just the font height;
        // a 14-pixel font on a wider screen gives 18.
        if (width < 176)
            hPad = 0;

        fontTitle = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        titleHeight = 2 * hPad + fontTitle.getHeight();
    }

    /** Basic state clear operation.
     * @param clearGeometry which area to paint. */

    public final void paintState(final Graphics g, final int clearGeometry)
    {
        if (width <= 0 || this.height <= 0) { // Nothing to paint on an empty area.
        } else {
            final int width = this.width;

            switch (clearGeometry) {
                case 0:
                {
                    int yMiddle = 0;
                    // Horizontal lines step down from the top over the body height, height minus
                    // titleHeight, fading from darker to lighter blue.
                    GfxUtil.drawGradientLine(g, 0x4444C0, 0x99BBFF, 0, 0, width, height - yMiddle - titleHeight - 0, false, false);
                    break;
                }

                // Mode 1 and any unlisted mode paint nothing.
                case 1:
                    break;

                case 2:
                {
                    final int y = height - titleHeight;
                    final int del = 11;
                    // The title band sits at the bottom; its upper 11/26 fades black to grey and
                    // the rest back to black, so a titleHeight of 18 splits into 7 and 11 rows.
                    GfxUtil.drawGradientLine(g, 0x000000, 0x404040, 0, y,                   width, titleHeight * del / 26, false, false);
                    GfxUtil.drawGradientLine(g, 0x404040, 0x000000, 0, y + titleHeight * del / 26, width, titleHeight - titleHeight * del / 26, false, false);
                    break;
                }
            }

        }
    }

    /** Background fill. */
    public final void paintBackground(final Graphics g, final int x, final int y, final int width, final int height)
    {
        // vertical is true, so this steps columns across the width, and dithering puts the ramp's
        // midpoint colour on every even column.
        GfxUtil.drawGradientLine(g, 0x99BBFF, 0x7E94EC, x, y, width, height, true, true);
    }

    /** Referential properties. */
    public final boolean isInteractive()
    {
        return false;
    }

    public final Font getFont() { return fontTitle; }

    public final int getValue(final int id)
    {
        int value = 0;
        switch (id) {
            case 200: value = width; break;
            case 201: value = height; break;
            case 202: value = 0; break;                          // Body top.
            case 203: value = titleHeight; break;
            // The body starts at 0 and ends where the bottom title band begins, matching mode 2 of
            // paintState.
            case 204: value = height - 0 - titleHeight; break;   // Body height.
            case 205: value = hPad; break;
            case 206: value = 10; break;
            case 207: value = 10; break;
            case 208: value = 5; break;

            // Colors.
            case 250: value = 0x000000; break;
            case 251: value = 0xFF8000; break;
            case 252: value = 0xFFFFFF; break;
            case 253: value = 0xFF8000; break;
            case 254: value = 0x7F3F00; break;
            case 255: value = 0x000000; break;
            case 256: value = 0x444488; break;
            case 257: value = 0x808080; break;
            case 258: value = 0xFFFFFF; break;
            case 259: value = 0x7F3F00; break;
            case 260: value = 0xFF8000; break;

            case 265: value = 0xFF8000; break;
            case 266: value = 0xFF8000; break;
            case 267: value = 0x000000; break;
            case 268: value = 0x2D2D2D; break;
            case 269: value = 0xCE6803; break;
            case 270: value = 0x321901; break;
            case 271: value = 0xCE9A67; break;
            case 272: value = 0x322519; break;
            case 273: value = 0x000000; break;
        }
        return value;
    }
}
