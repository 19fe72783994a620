/*
 * Pairs an image with a frame index so both travel as one value.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageFrame {
    public Image image;
    public int frameIndex;


    public ImageFrame(Image image, int frameIndex) {
        super();
        this.image = image;
        this.frameIndex = frameIndex;
    }
}
