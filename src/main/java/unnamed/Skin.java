package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Gives OutlinedPanel the size of the banner and paints it.
 */
public interface Skin {

	int getBannerWidth();

	int getBannerHeight();

	void paintBanner(int x, int y, int w, int h, Graphics g);
}
