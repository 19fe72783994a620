package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Resource image shown at its own size. An image that cannot be loaded leaves the widget 0x0 and
 * paints nothing.
 */
public final class ImageWidget extends Component {

	private Image image = null;

	public ImageWidget(String path) {
		try {
			this.image = Image.createImage(path);
			this.setSize(this.image.getWidth(), this.image.getHeight());
		} catch(Exception e) {
			// Fixed at 0x0, so a parent layout does not stretch it.
			this.setSize(0, 0);
		}
	}

	public final void paint(Graphics g) {
		if(this.visible && this.image != null) {
			g.drawImage(this.image, this.posX, this.posY, Graphics.TOP | Graphics.LEFT);
		}
	}
}
