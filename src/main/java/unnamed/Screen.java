package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that MainCanvas drives: keys, pointer, painting and the once-a-second tick.
 */
public interface Screen {

	boolean needsRepaint();

	void onKey(int action);

	void render(Graphics g);

	void onPointer(int x, int y);

	void onRelease();

	void onDrag(int y);
}
