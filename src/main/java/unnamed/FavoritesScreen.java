/*
 * Builds a read-only screen listing the detected device brand, IMEI, IMSI, MNC, MCC and platform
 * string in a scrollable text box with a scroll bar beside it. UP and DOWN scroll the text and
 * then resync the bar; pointer and drag input are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FavoritesScreen implements Screen {

	private UiContext context;

    public FavoritesScreen(UiContext context_) {


		// initialize UI layout
        int pad = 5;

		// context must be set before appendDeviceInfo, which reads its canvas for platform
		// detection.
		context = context_;
        Theme theme = context.getStyle();

        width = theme.getValue(200) - pad;
        height = theme.getValue(204);

		// create text box
        container = new Component();
        // The container is as wide as the text box plus the 5-pixel scroll bar beside it.
        container.setFixedWidth(width + pad);
        container.setFixedHeight(height);
        container.layoutMode = 2;

        // this.font is already set here, since field initializers run before the constructor body
        // even though the field is declared further down.
        textBox = new StyledText(theme.getValue(250), 0, 0, this.font);
        textBox.setFixedWidth(width);
        textBox.setFixedHeight(height);

		StringBuffer sb = new StringBuffer();
        appendDeviceInfo(sb);
		textBox.setText(sb.toString());

		// create scroll bar
        scrollBar = new ProgressBar(pad,
                theme.getValue(257),
                theme.getValue(258),
                theme.getValue(259),
                theme.getValue(260));
        scrollBar.setFixedHeight(height);
        scrollBar.gap = 0;

		// construct UI tree
        container.addChild(textBox);
        container.addChild(scrollBar);
        container.layout();
        // Sets the bar's initial position once the tree is laid out.
        updateScrollBar();
	}

	public final boolean needsRepaint() {
		return false;
	}

	public final void onRelease() {
	}

	public final void onPointer(int x, int y) {
	}

	public final void onKey(int button) {
		switch (button) {
		case Canvas.UP:
			textBox.moveUp();
			break;
		case Canvas.DOWN:
			textBox.moveDown();
			break;
		}
		updateScrollBar();
	}

	public final void onDrag(int y) {
	}

	public final void render(Graphics g) {
		container.paint(g);
	}

	/**
	 * Updates the scroll bar progress.
	 */
	private void updateScrollBar() {
		// Passes total text height, visible height and current offset, the same order
		// ChannelListState uses.
		scrollBar.setProgress(textBox.contentHeight, textBox.viewHeight, textBox.getScrollOffset());
	}

	/**
	 * Appends device and platform information to the given buffer, if
	 * available.
	 */
    private void appendDeviceInfo(StringBuffer sb) {
        int type = DeviceInfo.detectPlatform(context.canvas);

        String brand = DeviceInfo.platformName(type);
        String imei = DeviceInfo.getImei();
        String imsi = DeviceInfo.getImsi();
        String mnc = DeviceInfo.getMnc();
        String mcc = DeviceInfo.getMcc();
        // getPlatform may be null, which StringBuffer appends as the text null.
        String platform = DeviceInfo.getPlatform();
        sb.append("Brand: ").append(brand).append("\n");
        sb.append("IMEI: ").append(imei).append(" \n");
        sb.append("IMSI: ").append(imsi).append(" \n");
        sb.append("MNC: ").append(mnc).append(" \n");
        sb.append("MCC: ").append(mcc).append(" \n");
        sb.append("Platform: ").append(platform).append(" \n");
    }

	private int width;
	private int height;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	private ProgressBar scrollBar;
	private StyledText textBox;
	private Component container;


}
