package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen splash with a turning spinner. initialized turns true once it has painted at its full
 * size; the soft key codes and the platform are read from it by the MIDlet.
 */
public final class TitleCanvas extends Canvas {
	public boolean initialized = false;
	public int leftSoftKey = -6;
	public int rightSoftKey = -7;
	public boolean isNokia;
	private Spinner spinner = new Spinner(0xFFFFFF, 0x444488, 0xFFFFFF, 0xFF8000);
	private Timer timer = new Timer();

	public TitleCanvas() {
		super();
		setFullScreenMode(true);
		this.isNokia = DeviceInfo.detectPlatform(this) == 1;
		this.timer.schedule(new TimerTask() {
			public void run() {
				spinner.nextFrame();
				repaint();
			}
		}, 100, 100);
	}

	public final void stopTimer() {
		this.timer.cancel();
	}

	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);
		this.spinner.posX = (w - this.spinner.width) / 2;
		this.spinner.posY = (h - this.spinner.height) / 2;
		this.spinner.paint(g);
		if (g.getClipWidth() >= w && g.getClipHeight() >= h) {
			this.initialized = true;
		}
	}
}
