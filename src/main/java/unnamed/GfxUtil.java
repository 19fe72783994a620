/*
 * Static MIDP helpers for day.month.year text conversion, a checkerboard image, diamonds, arrows,
 * shadow strips and fixed-point gradients built from one-pixel lines. The font helpers estimate a
 * baseline and measure how far a font's ink sits from vertical centre. Each measurement is cached,
 * so the pixel rendering runs once per font.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GfxUtil
{
    /**
     * Maps Integer keys from measureFontTop to their Integer offsets; entries are never removed,
     * including the 0 stored after a failure.
     */
    private static Hashtable fontTops = new Hashtable();

    public static String formatDate(final Date d, final int yearOffset)
    {
        final Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Calendar months are zero-based, hence the +1; nothing is zero-padded, so day 5 of month
        // 3 gives 5.3.
        return new StringBuffer().append(c.get(Calendar.DAY_OF_MONTH)).append(".").
        append(c.get(Calendar.MONTH) + 1).append(".").
        append(c.get(Calendar.YEAR) + yearOffset).toString();
    }

    public static Date parseDate(final String s)
    {
        final Calendar c = Calendar.getInstance();
        int firstDot;
        int secondDot;
        if ((firstDot = s.indexOf('.')) == -1 || (secondDot = s.indexOf('.', firstDot + 1)) == -1) {
            // No date supplied; the current date is returned.
        } else {
            // Non-integer pieces throw NumberFormatException here, outside the try; the time of
            // day stays that of the current moment.
            int day =   Integer.parseInt(s.substring(0, firstDot));
            int month = Integer.parseInt(s.substring(firstDot + 1, secondDot));
            int year =  Integer.parseInt(s.substring(secondDot + 1));
            try {
                c.set(Calendar.DAY_OF_MONTH, day);
                c.set(Calendar.MONTH, month - 1);
                c.set(Calendar.YEAR, year);
            } catch (Exception e) { }
        }
        return c.getTime();
    }

    public static Image createCheckerImage(final int width, final int height, final int rgb)
    {
        int[] imgRgb = new int[width * height];
        int p = 0;
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // Parses as (x + y) & 1: even cells get 0, fully transparent since alpha is
                // processed, and odd cells get rgb with its top byte as alpha.
                imgRgb[p++] = ((x + y & 1) == 0)? 0: rgb;
            }
        }
        return Image.createRGBImage(imgRgb, width, height, true);
    }

    /**
     * Draws a diamond height pixels tall from the bottom row up. With filled, each row is filled;
     * otherwise only its two edge pixels are drawn.
     */
    public static void drawDiamond(final Graphics gr, int x, int y, int height, final int rgb, final boolean filled)
    {
        if ((height & 1) == 0) {
            --height;
        }
        final int x0 = x + height / 2;
        int x1 = x0;
        int x2 = x0;
        int dir = -1;
        gr.setColor(rgb);

        for (int i = y + height - 1; i >= y; --i) {
            if (!filled) {
                gr.drawLine(x1, i, x1, i);
                gr.drawLine(x2, i, x2, i);
            } else {
                gr.drawLine(x1, i, x2, i);
            }
            // Edges widen one pixel per row until x1 reaches x, then dir flips and they narrow;
            // with height 5 and x 0 the rows from the bottom span 2..2, 1..3, 0..4, 1..3, 2..2.
            if (x1 <= x)
                dir = -dir;
            x1 += dir;
            x2 -= dir;
        }
    }

    public static void drawGradientLine(final Graphics gr,
    final int rgb1, final int rgb2,
    final int x, final int y, final int width, final int height,
    final boolean vertical, final boolean dither)
    {
        // vertical means vertical lines: n = width columns stepped right; otherwise n = height
        // rows stepped down.
        final int n = vertical? width: height;
        if (n == 0) // Sanity check.
            return;
        int stepX = 0;
        int stepY = 0;
        int x0 = x;
        int y0 = y;
        int x1 = x;
        int y1 = y;
        if (!vertical) {
            x1 = x + width - 1;
            stepY = 1;
        } else {
            y1 = y + height - 1;
            stepX = 1;
        }
        // Each channel sits in bits 16 to 23 with 16 fractional bits below, so small per-line
        // steps add up instead of truncating to zero.
        int r = rgb1 & 0xff0000;
        int g = (rgb1 & 0x00ff00) << 8;
        int b = (rgb1 & 0x0000ff) << 16;
        // Division truncates and the last line gets n - 1 steps, so the ramp stops short of rgb2;
        // black to 0x0000FF over 2 lines gives bStep 0x7F8000 and blue 0x00 then 0x7F.
        final int rStep = ((rgb2 & 0xff0000) - r) / n;
        final int gStep = (((rgb2 & 0x00ff00) << 8) - g) / n;
        final int bStep = (((rgb2 & 0x0000ff) << 16) - b) / n;
        final int dMiddle = (r + rStep * n / 2 & 0xff0000) + ((g + gStep * n / 2 & 0xff0000) >> 8) + ((b + bStep * n / 2 & 0xff0000) >> 16);

        for (int i = 0; i < n; ++i) {
            final int d    = (r &  0xff0000) +  ((g &  0xff0000) / 256)     + ((b &  0xff0000) >> 16);
            if (dither)
                gr.setColor(((i & 1) == 0) ? dMiddle : d);
            else
                gr.setColor(d);

            gr.drawLine(x0, y0, x1, y1);
            x0 += stepX;
            x1 += stepX;
            y0 += stepY;
            y1 += stepY;
            r += rStep;
            g += gStep;
            b += bStep;
        }
    }

    /** Draw an arrow. */
    public static void drawArrow(final Graphics g, final int x0, final int y0, final int height, final int color, final int anchor)
    {
        int height1 = height;
        if ((height1 & 1) == 0) {
            --height1;
        }
        final int width = (height1 + 1) / 2;
        final int i = (height1 - 1) / 4;
        final int j = height1 / 2;
        int x = 0;
        int y = 0;
        int g1 = 0;
        int h1 = 0;
        int g2 = 0;
        int h2 = 0;
        // Unknown anchors take the LEFT case; each case sets how the two line ends step so they
        // spread apart moving away from the tip.
        switch (anchor) {
            default:
            case Graphics.LEFT:
            x = i;
            y = j;
            g1 = g2 = h2 = +1;
            h1 = -1;
            break;

            case Graphics.RIGHT:
            x = height1 - 1 - i;
            y = j;
            g1 = g2 = h1 = -1;
            h2 = +1;
            break;

            case Graphics.TOP:
            x = j;
            y = i;
            g1 = h1 = h2 = +1;
            g2 = -1;
            break;

            case Graphics.BOTTOM:
            x = j;
            y = height1 - 1 - i;
            g1 = +1;
            g2 = h1 = h2 = -1;
            break;
        }
        int x1 = x + x0;
        int y1 = y + y0;
        int x2 = x1;
        int y2 = y1;
        g.setColor(color);
        // With height 7 and LEFT, 4 lines are drawn from the tip at (1,3), and columns 1 to 4 span
        // rows 3..3, 2..4, 1..5 and 0..6.
        for (int k = 0; k < width; k++) {
            g.drawLine(x1, y1, x2, y2);
            x1 += g1;
            y1 += h1;
            x2 += g2;
            y2 += h2;
        }
    }

    public static int getBaseline(final Font f)
    {
        final int baseline = f.getBaselinePosition();
        if (baseline < 2) // No usable baseline reported; estimate it from the height.
            return f.getHeight() * 3 / 4;
        else
            return baseline;
    }


    public static int getFontTop(final Font f)
    {
        return measureFontTop(f.getFace(), f.getStyle(), f.getSize());
    }

    /**
     * Determine top of the 'cap' height of chars in a font.
     */
    public static int measureFontTop(final int face, final int style, final int size)
    {
        // MIDP face, style and size constants use separate bits, so OR gives one key per
        // combination; underlined styles get their own entry though measured without underline.
        final Integer keyi = new Integer(face | style | size);
        final Integer valueOld = (Integer)fontTops.get(keyi);
        if (valueOld != null)
            return valueOld.intValue();

        int res;
        String text = "0";
        try {
            // Font without underline, for analysing the top of the font.
            final Font fontPlain = Font.getFont(face, style & ~Font.STYLE_UNDERLINED, size);

            final int h = fontPlain.getHeight();
            final Image img = Image.createImage(1, h);
            final Graphics gr = img.getGraphics();
            final int w = fontPlain.stringWidth(text);
            gr.setColor(0xffffff);
            gr.fillRect(0, 0, 1, h);
            gr.setColor(0x000000);
            gr.setFont(fontPlain);
            // Drawing at every offset from -w to 0 slides each glyph column over the one-pixel
            // image, collecting the ink of all columns.
            for (int i = -w; i <= 0; ++i)
                gr.drawString(text, i, 0, Graphics.TOP | Graphics.LEFT);

            final int[] pixel = new int[h];
            img.getRGB(pixel, 0, 1,  0, 0, 1, h);

            int y0 = 0;
            int y1 = 0;
            boolean cont = true;

            for (int i = 0; i < h; ++i) {
                if ((pixel[i] & 0x00ffffff) == 0x00ffffff)
                    if (cont)
                        ++y0;
                    else
                        ++y1;
                else cont = false;
            }
            // y0 counts white rows above the ink and y1 every white row after it; res is the shift
            // that would centre the ink, so h 16, y0 4 and y1 2 give 10 ink rows, a centred top of
            // 3 and res -1.
            final int hActual = h - y0 - y1;
            final int yCentered = (h - hActual) / 2;
            res = yCentered - y0;
        } catch (Exception e) {
            res = 0;
        }
        final Integer valueNew = new Integer(res);
        fontTops.put(keyi, valueNew);
        return res;
    }

    public static void fillShadow(final Graphics g,
    final int x, final int y, final int width, final int height, final int size, final int color)
    {
        g.setColor(color);
        // Only two strips are filled, one below the rectangle shifted right by size and one
        // to its right shifted down. The rectangle itself is left untouched.
        g.fillRect(x + size,               y + height,        width,              size);
        // The right strip is height - size tall so it meets the bottom strip; size 2 on a 10 by 10
        // rectangle at 0,0 fills x 2..11 on rows 10..11 and columns 10..11 on rows 2..9.
        g.fillRect(x + width,              y + size,          size,               height - size);
    }

}
