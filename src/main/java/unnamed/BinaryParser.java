package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Reads the banner animation: a frame count, then each frame's PNG bytes after their length.
 */
public final class BinaryParser {
    public Vector frames = new Vector();

    /**
     * A read error ends the loading; the frames read so far are kept.
     */
    public final void load(InputStream in) {
        try {
            DataInputStream data = new DataInputStream(in);
            int count = data.readInt();
            for (int i = 0; i < count; i++) {
                byte[] png = new byte[data.readInt()];
                data.readFully(png);
                this.frames.addElement(new ImageFrame(Image.createImage(png, 0, png.length), i));
            }
        } catch (Exception e) {
            System.err.println(new StringBuffer().append("banner: ").append(e).toString());
        }
    }
}
