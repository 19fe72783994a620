package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * About screen: the context title (description, version and addresses) as text that UP and DOWN
 * scroll, with a scroll bar beside it.
 */
public final class InfoPanel implements Screen {

	private StyledText textBox;
	private ProgressBar scrollBar;
	private Component container;

	/**
	 * The title is read once, here.
	 */
	public InfoPanel(UiContext context) {
		int pad = 5;
		Theme theme = context.getStyle();
		int width = theme.getValue(200) - pad;
		int height = theme.getValue(204);

		this.container = new Component();
		this.container.setSize(width + pad, height);
		this.container.layoutMode = 2;
		// Without a gap the text box and the scroll bar fill the width exactly.
		this.container.gap = 0;

		this.textBox = new StyledText(theme.getValue(250), 0, 0, theme.getFont());
		this.textBox.setSize(width, height);
		this.textBox.setText(context.getAboutText());

		this.scrollBar = new ProgressBar(pad, theme.getValue(257), theme.getValue(258), theme.getValue(259), theme.getValue(260));
		this.scrollBar.setFixedHeight(height);
		this.scrollBar.gap = 0;

		this.container.addChild(this.textBox);
		this.container.addChild(this.scrollBar);
		this.container.layout();
		this.updateScrollBar();
	}

	public final boolean needsRepaint() {
		return false;
	}

	/**
	 * Only UP and DOWN scroll the text.
	 */
	public final void onKey(int action) {
		switch(action) {
			case Canvas.UP:
				this.textBox.moveUp();
				break;
			case Canvas.DOWN:
				this.textBox.moveDown();
				break;
		}

		this.updateScrollBar();
	}

	public final void render(Graphics g) {
		this.container.paint(g);
	}

	public final void onPointer(int x, int y) {
	}

	public final void onRelease() {
	}

	public final void onDrag(int y) {
	}

	private void updateScrollBar() {
		this.scrollBar.setProgress(this.textBox.contentHeight, this.textBox.viewHeight, this.textBox.getScrollOffset());
	}
}
