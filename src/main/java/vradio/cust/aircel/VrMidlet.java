package vradio.cust.aircel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppScreen;
import unnamed.EventListener;
import unnamed.FormEditor;
import unnamed.TitleCanvas;

public class VrMidlet extends MIDlet implements Runnable, EventListener {
	private AppScreen engine = null;
	private FormEditor loader = null;
	private Thread worker;
	private TitleCanvas splash = null;
	private int minDisplayMillis = 2000;

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		shutdown();
		this.notifyDestroyed();
	}

	public final void onEvent(Object source, int type, Object data) {
		switch (type) {
			// Event 0 closes the application
			case 0:
				try {
					destroyApp(true);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
		}

	}

	public void run() {
		try {
			long start = System.currentTimeMillis();
			// Wait for splash screen to be ready
			while (!splash.initialized)
				Thread.sleep(100);

			// Create the application engine
			engine = new AppScreen(this, Display.getDisplay(this), splash.getWidth(), splash.getHeight(), splash.leftSoftKey, splash.rightSoftKey, splash.isNokia, "http://www.app-config.example/player/carrier/config.xml.compressed");
			engine.setProperty("jad.email", "help@support.example");
			loader = new FormEditor(engine, this);

			// How much of the minimum display time is left?
			long wait = minDisplayMillis - (System.currentTimeMillis() - start);

			// Wait however long is required to keep the complete showing
			// of the splash screen as a minimum of 'minDisplayMillis'
			if (wait > 0 && wait <= minDisplayMillis) {
				// Setup time counts toward the minimum, so 500 ms of setup leaves a 1500 ms sleep.
				// The upper bound skips the sleep if the clock went backwards.
				Thread.sleep(wait);
			}

		}
		catch (Exception e) {
			// run() cannot throw checked exceptions, so they are rethrown unchecked.
			throw new RuntimeException("m1: " + e.toString());
		}

		// Stop the animation timer
		splash.stopTimer();

		try {
			loader.startApp();
		}
		catch (Exception e) {
			throw new RuntimeException("m2: " + e.toString());
		}

		// Unlink the splash screen
		splash = null;
	}

	/**
	 * Nulling both fields makes a repeated call do nothing.
	 */
	private void shutdown() {
		if (loader != null) {
			loader.dispose();
			loader = null;
		}
		if (engine != null) {
			engine.shutdown();
			engine = null;
		}
	}

	public void pauseApp() {
	}

	public void startApp() throws MIDletStateChangeException {
		// Runs only until the worker exists, so a later startApp does not create a second splash
		// screen or worker, even while the worker still waits for the splash.
		if (worker == null) {
			// Show the splash screen
			splash = new TitleCanvas();
			Display.getDisplay(this).setCurrent(splash);

			// Start the splash worker thread
			worker = new Thread(this);
			worker.start();
		}
	}

}
