/*
 * Draws a rating widget: cap images at both ends with a middle image tiled between, then ten bars
 * of heights 1 to 10. focused switches the image set and colours, and bars up to rating are
 * highlighted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RatingBar extends Component
{
	private static final String[]	IMAGE_PATHS = {
		"/fl1.png", "/fm1.png", "/fr1.png",
		"/fl2.png", "/fm2.png", "/fr2.png"
	};

	private Image images[] = new Image [6]; // {Left, Middle, Right} x {default, focused}
    public boolean focused = false;
    public int rating = 5;

	public RatingBar(final int width)
	{
		// Images load first because the height comes from the left cap.
		loadImages();
		gap = 0;
		setSize(width, images[0].getHeight());
	}

    /** Hit test.
     * @param x X coordinate relative to the widget's left edge.
     * @return the number of stars associated with the X position passed (zero to ten inclusive). */

    public final int starAt(final int x)
    {
        // Bars are 10 pixels wide on an 11-pixel pitch, 109 in all; with width 129 left is 10, x
        // 10 to 20 gives 1, x 21 gives 2, and x below 10 gives 0.
        final int left = (this.width - 100 - 9) / 2;
        int n = 1 + (x - left) / 11;
        if (x < left)
            n = 0;
        if (n < 0)
            n = 0;
        if (n > 10)
            n = 10;
        return n;
	}

	private void loadImages()
	{
		for (int i = 0; i < 6; ++i) {
			try {
				images[i] = Image.createImage(IMAGE_PATHS[i]);
			} catch (Exception e) {
				images[i] = null;
			}
		}
	}

	public final void paintSelf(final Graphics gr)
	{
		final int i = focused? 3: 0;
		final int wl = images[0].getWidth();
		final int wm = images[1].getWidth();

		if (wl == -1 || wm == -1)
			return;

		gr.drawImage(images[i + 0], posX,           posY, Graphics.TOP | Graphics.LEFT);
		gr.drawImage(images[i + 2], posX + width,   posY, Graphics.TOP | Graphics.RIGHT);

		final int middleFrom = posX + wl;
		final int middleTo =   posX + width - wl;
		saveClip(gr);
		// The clip keeps the last tiled middle image from overdrawing the right cap.
		gr.setClip(posX + wl, posY, width - 2 * wl, height);
		for (int x = middleFrom; x < middleTo; x += wm)
			gr.drawImage(images[i + 1], x, posY, Graphics.TOP | Graphics.LEFT);
		restoreClip(gr);

		// Stars.
		final int yBase = posY + (height + 10) / 2;
		// Bars share a bottom edge at yBase, placed so the tallest bar sits centred vertically.
		int x = posX + (width - 100 - 9) / 2;
		for (int n = 1; n <= 10; ++n) {
			gr.setColor(n <= rating? (focused? 0xFF8000: 0x7E8EEB):
				(focused? 0x465EBA: 0x596BD1));
			final int barHeight = n;
			gr.fillRect(x, yBase - barHeight, 10, barHeight);
			x += 11;
		}
    }
}
