package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Steps through the banner's frames; label is the link the banner opens.
 */
public final class AnimationPlayer {
    public BinaryParser frames;
    public String link;
    private int current = 0;

    public final int getWidth() {
        Image image = this.currentImage();
        return image != null ? image.getWidth() : 0;
    }

    public final int getHeight() {
        Image image = this.currentImage();
        return image != null ? image.getHeight() : 0;
    }

    /**
     * Moves to the next frame, wrapping at the end. Returns true when the picture changed.
     */
    public final boolean advance() {
        int count = this.frames.frames.size();
        if (count < 2) {
            return false;
        }
        this.current = (this.current + 1) % count;
        return true;
    }

    public final Image currentImage() {
        if (this.current < this.frames.frames.size()) {
            return ((ImageFrame) this.frames.frames.elementAt(this.current)).image;
        }
        return null;
    }
}
