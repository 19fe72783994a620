package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas
extends Canvas
implements ScreenHost, EventListener {

	private EventListener listener;

	private UiContext context = null;

	private Screen commandHandler = null;

	private CommandMenu menu = null;
	private boolean menuOpen = false;

	private Label titleLabel = null;
	private Label subtitleLabel = null;
	private Component titleBar = null;

	private Component rootLayout;
	private Rect layoutMetrics = new Rect();
	private boolean disposed = false;

	private Timer repaintTimer = null;
	private Timer keyTimer = null;
	private Timer animTimer = null;
	private Timer tickTimer = null;

	private Label leftKeyLabel;
	private Label rightKeyLabel;
	private int leftKeyId;
	private int rightKeyId;

	private String titleText = "";

	private char[] secretCode = { '0', '4', '3', '3', '9' };
	private int secretIndex = 0;

	private long lastKeyTime = System.currentTimeMillis();
	private long lastRepeatTime = System.currentTimeMillis();

	private AnimatedStripe overlay = null;

	private Theme theme;

	private Component noticeBox = null;
	private Timer noticeTimer = null;

	private Font font;
	private int margin = 0;

	@Override
	public void onEvent(Object source, int eventType, Object data) {
		System.err.println("event from alert window: "+data);
	}



	public MainCanvas(UiContext ctx) {
		super();

		context = ctx;
		theme = ctx.getStyle();
		GfxUtil.measureFontTop(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		GfxUtil.createCheckerImage(32, 32, 0xff808080);
		// Needs context and theme, so they must be assigned first. rootLayout is created there
		// before buildSoftKeys, whose updateSoftKeyLabels lays it out.
		initLayout();

		setFullScreenMode(true);

		// once per second
		tickTimer = new Timer();
		tickTimer.schedule(
				new TimerTask() {
					public void run() {
						refreshContent();
					}
				}, 1000, 1000);
	}

	/** Shutdown handler: marks the canvas as disposed. */
	public void shutdown() {
		// Stop timers
		disposed = true;
		if (repaintTimer != null) {
			repaintTimer.cancel();
			repaintTimer = null;
		}
		if (keyTimer != null) {
			keyTimer.cancel();
			keyTimer = null;
		}
		if (animTimer != null) {
			animTimer.cancel();
			animTimer = null;
		}
		if (tickTimer != null) {
			tickTimer.cancel();
			tickTimer = null;
		}
		if (noticeTimer != null) {
			noticeTimer.cancel();
			noticeTimer = null;
		}
	}

	public int getGameAction(int keyCode) {
		try {
			return super.getGameAction(keyCode);
		} catch (Exception ex) {
			return 0;
		}
	}

	/** Handle a key by passing it to the screen's key handler. */
	public synchronized void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);

		// Key code -11 is treated as the right soft key. The game action was already taken from
		// the raw code.
		if (keyCode == -11) {
			keyCode = context.rightSoftKeyCode;
		}

		long t = System.currentTimeMillis();
		// Keys within 50 ms of the previous one are dropped, and the timestamp is updated even if
		// the canvas turns out to be disposed.
		if (t - lastKeyTime < 50) {
			// ignore keys that arrive too fast
			return;
		}
		lastKeyTime = t;

		if (disposed) return;
		// Key input is ignored entirely while the stripe timer runs; hiding the stripe clears the
		// timer, so input resumes before the stripe has finished leaving.
		if (repaintTimer != null) {
			return;
		}

		try {
			// is this key the next char of the secret code?
			if (checkSecretCode(keyCode)) {
				return;
			}

			// if this is a numeric key, and the menu is on screen, use the menu even if it doesn't have focus
			if (isNumericKey(keyCode) && menu != null) {
				if (!menuOpen) {
					// With the menu on screen but not open, LEFT and RIGHT game actions on
					// numeric keys become '4' and '6'.
					switch (action) {
						case Canvas.LEFT:
							keyCode = '4';
							break;
						case Canvas.RIGHT:
							keyCode = '6';
							break;
					}
				}
				if (menu.handleKey(keyCode)) {
					menuOpen = false;
					updateSoftKeyLabels();
				}
			}

			// if a menu is open, pass the key to it
			else if (menuOpen) {
				// While the menu is open, the left soft key confirms (FIRE) and the right soft key
				// goes back (LEFT).
				if (keyCode == context.leftSoftKeyCode) {
					action = Canvas.FIRE;
				} else if (keyCode == context.rightSoftKeyCode) {
					action = Canvas.LEFT;
				}

				boolean close = menu.handleAction(action);
				if (close) {
					menuOpen = false;
					updateSoftKeyLabels();
				}
			} else {
				// no menu open..
				if (commandHandler == null) throw new RuntimeException("no screen");

				// if left soft key, open menu
				if (keyCode == context.leftSoftKeyCode) {
					openMenu();
				} else if (keyCode == context.rightSoftKeyCode) {
					listener.onEvent(this, 0, null);
				} else {
					if (commandHandler != null) {
						commandHandler.onKey(action);	
					}
				}
			}
			repaint();
		} catch (Exception ex) {
			throw new RuntimeException("keyPressed: " + ex.toString());
		}
	}

	private void openMenu() {
		// is there an active menu?
		if (menu != null) {
			listener.onEvent(this, 1, menu);
			if (menu instanceof CommandMenu) {
				menu.onOpen();
			}
			menuOpen = true;
			menu.onShow();
			updateSoftKeyLabels();
		}
	}

	

	private void dismissNotice() {
		if (noticeBox != null) {
			noticeBox = null;
			try { noticeTimer.cancel(); } catch (Exception ignore) { }
			noticeTimer = null;
			repaint();
		}
	}

	private void showNotice(String text) {
		// Cancels any earlier notice and its timer, so only one notice and one dismiss timer exist
		// at a time.
		dismissNotice();
		Label lbl = new Label(font, text, 0, 0x97b3ff);
		
		noticeBox = new Component();
		noticeBox.setSize(lbl.width + 4, lbl.height + 4);
		noticeBox.setBorder(1, 0xff7f00);
		noticeBox.setBackgroundColor(0x102a63);
		noticeBox.addChild(lbl);

		// top right corner
		noticeBox.posX = rootLayout.width - margin - noticeBox.width;
		noticeBox.posY = margin;
		noticeBox.layout();

		noticeTimer = new Timer();
		noticeTimer.schedule(new TimerTask() {
			public void run() {
				dismissNotice();
			}
		}, 1500);

		repaint();
	}


	/** Handle a key by passing it to the screen's key handler. */
	public synchronized void keyRepeated(int keyCode) {
		int action = getGameAction(keyCode);
		// FIRE never repeats. Only the four directions reach the screen, at most once per 50 ms.
		if (action == Canvas.FIRE) {
			return;
		}
		long t = System.currentTimeMillis();
		if (t - lastRepeatTime < 50) {
			// ignore keys that arrive too fast
			return;
		}
		lastRepeatTime = t;

		// for the screen, only propagate movement-oriented events
		if (disposed) return;
		if (repaintTimer != null) {
			return;
		}

		try {
			// ignore repeats while the menu is on screen
			if (menuOpen) {
				return;
			} else {
				// give event to whatever screen is on at the moment
				if (commandHandler != null) {
					switch (action) {
						case Canvas.UP:
						case Canvas.DOWN:
						case Canvas.LEFT:
						case Canvas.RIGHT:
							commandHandler.onKey(getGameAction(keyCode));
							repaint();
							break;
					}
				}
			}
		} catch (Exception ex) {
			throw new RuntimeException("kr");
		}
	}

	/** Draw the whole GUI. */
	public synchronized void paint(Graphics g) {
		try {
			int y = theme.getValue(202);
			int ch = theme.getValue(204);
			int h = theme.getValue(201);
			int w = theme.getValue(200);

			// if the clip region is restricted and exactly 16 px high, we take this to mean
			// it should display just the overlay.
			if (g.getClipHeight() == 16) {
				overlay.paint(g);
				return;
			}


			theme.paintState(g, 1);
			theme.paintState(g, 0);			
			theme.paintState(g, 2);
			
			rootLayout.paint(g);


			if (commandHandler != null) {
				// crop and translate the graphics object
				g.setClip(0, y, w, ch);
				g.translate(0, y);

				if (commandHandler != null) commandHandler.render(g);

				// restore graphics object state
				g.translate(0, -y);
				g.setClip(0, 0, w, h);
			}

			// Drawn after the screen content so the menu, stripe and notice stay on top, in that
			// order.
			if (menuOpen) menu.paintMenu(g);

			if (overlay != null) overlay.paint(g);

			if (noticeBox != null) noticeBox.paint(g);


		} catch (Exception ex) {
			throw new RuntimeException("paint: " + ex.toString());
		}
	}

	/** pen dragged. */
	public void pointerDragged(int x, int y) {

		if (disposed) return;
		if (repaintTimer != null) {
			return;
		}

		// ignore while the menu is open
		if (menuOpen) {
			return;
		} else {
			// not for the menu, just forward raw pen events..
			if (commandHandler != null) {
				int ty = theme.getValue(202);
				commandHandler.onDrag(y - ty);
			}
		}
		repaint();
	}

	/** pen pressed. */
	public synchronized void pointerPressed(int x, int y) {
		if (disposed) return;
		if (repaintTimer != null) {
			return;
		}

		// if menu is active, pass pen event to it
		if (menuOpen) {

			int action = 0;
			if (rootLayout.findChildAt(x, y) == leftKeyLabel) {
				action = Canvas.FIRE;
			} else if (rootLayout.findChildAt(x, y) == rightKeyLabel) {
				action = Canvas.LEFT;
			}
			// pass the event
			boolean close = menu.handleAction(action);
			// If handleAction already asked to close, handlePointer is not called. Action 0 means
			// neither soft-key label was hit.
			close = close || menu.handlePointer(x, y);
			// whatever the action, close the menu if directed
			if (close) {
				menuOpen = false;
				updateSoftKeyLabels();
			}
		} else {
			// if left or right button clicked..
			if (rootLayout.findChildAt(x, y) == leftKeyLabel) {
				openMenu();
			} else
				if (rootLayout.findChildAt(x, y) == rightKeyLabel) {
				this.listener.onEvent(this, 0, null);
			} else if (commandHandler != null) {
				int ty = theme.getValue(202);
				// Pointer y is made relative to the content area by subtracting the title height,
				// matching the translation in paint.
				commandHandler.onPointer(x, y - ty);
			}
		}

		repaint();
	}

	/** pen lifted. */
	public void pointerReleased(int x, int y) {
		if (disposed) return;
		if (repaintTimer != null) {
			return;
		}

		// ignore while the menu is open
		if (menuOpen) {
			return;
		} else {
			// not for the menu, just forward raw pen events..
			if (commandHandler != null) {
				commandHandler.onRelease();
			}
		}
		repaint();
	}

	/** Set key titles and prime for repainting. */
	public synchronized void setSoftKeys(int leftKey, int rightKey) {

		// keep the strings and update the text impl
		leftKeyId = leftKey;
		rightKeyId = rightKey;

		updateSoftKeyLabels();
		repaint();
	}

	public void setListener(EventListener l) {
		listener = l;
	}

	/** Set the current menu that is active (if any) */
	public synchronized void setMenu(CommandMenu menu) {
		this.menu = menu;
		updateSoftKeyLabels();
	}

	/** set the command handler for the current screen */
	public synchronized void setCommandHandler(Screen h) {
		this.commandHandler = h;

		// A new screen always starts with the menu closed.
		menuOpen = false;
		repaint();
	}

	/** Set the title bar for the current screen. */
	public synchronized void setTitle(String title) {
		// Only interactive themes have a title bar. Otherwise the title is dropped, while showInfo
		// falls back to a notice.
		if (theme.isInteractive()) {
			if (titleLabel != null) {
				titleText = title;
				titleLabel.setText(titleText);
				titleBar.layout();
				repaint();
			}
		}
	}

	/** Set the subtitle bar for the current screen from a string id. */
	public synchronized void showInfo(int stringId) {
		LocalizedStrings strings = context.getTextProvider();
		showInfo(strings.getText(stringId));
	}


	/** Set the subtitle bar for the current screen. */
	public synchronized void showInfo(String value) {
		if (theme.isInteractive()) {
			if (subtitleLabel != null) {
				subtitleLabel.setText(value);
				titleBar.layout();
				repaint();
			}
		} else {
			showNotice(value);
		}
	}

	/** Show or hide the animated stripe above the soft keys.
	 * While shown, a timer repaints it every 75 ms; when hidden, a thread
	 * steps it back until it is gone.
	 */
	public synchronized void showStripe(boolean show) {
		if (show) {
			// create the thing on top
			int y = theme.getValue(201) - theme.getValue(203) - 16;
			overlay = new AnimatedStripe(0, y, theme.getValue(200),
					theme.getValue(268), theme.getValue(269),
					theme.getValue(270), theme.getValue(271),
					theme.getValue(272), theme.getValue(273) );

			if (repaintTimer == null) {
				repaintTimer = new Timer();
				// The first step comes after 1500 ms, then every 75 ms. While slideIn is true,
				// only the stripe's rectangle is repainted.
				repaintTimer.schedule(new TimerTask() {
					public void run() {
						if (overlay.slideIn()) {
							repaint(0, overlay.posY, overlay.width, overlay.height);
						} else {
							repaint();
						}
					}
				}, 1500, 75);
			}

		} else if (repaintTimer != null) {
			repaintTimer.cancel();
			repaintTimer = null;
			// Steps the stripe every 75 ms until slideOut reports it gone, then clears it and
			// repaints once more. A stripe shown again in the meantime is a new one and is left alone.
			final AnimatedStripe leaving = overlay;
			new Thread() {
				public void run() {
					while (overlay == leaving && leaving != null) {
						try {
							Thread.sleep(75);
						} catch (Exception ignore) { }

						synchronized (MainCanvas.this) {
							if (overlay == leaving && leaving.slideOut()) {
								overlay = null;
							}
						}
						repaint();
					}
				}
			}.start();
		}
	}

	/** Query the size of the screen: if using a really big font, it's probably a bit small. */
	public boolean isSmallScreen() {
		Font f = Font.getDefaultFont();
		int ht = f.getHeight();
		int size = Math.min(getWidth(), getHeight());
		// Example: with a 240 px side and a 16 px font, nl = 30 and the screen is not small. With
		// a 28 px font, nl = 17 and it is.
		int nl = 2 * size / ht;
		return (nl < 19);
	}

	// called once per second by the tick timer
	private void refreshContent() {
		// Runs on the tick timer thread and repaints only once the handler reports needsRepaint.
		if ((commandHandler != null) &&	commandHandler.needsRepaint()) repaint();
	}

	/** Check for the secret code in keyCode, return true if the key was consumed. */
	private boolean checkSecretCode(int keyCode) {
		char typed = (char)keyCode;
		// Any other key starts the matching over.
		if (typed != secretCode[secretIndex]) {
			secretIndex = 0;
		}
		if (typed == secretCode[secretIndex]) {
			// yes, this is a secret code char
			secretIndex++;

			// is the code completed?
			if (secretIndex >= secretCode.length) {
				// Event 7 is sent once per completed sequence, then matching starts over from the
				// first character.
				listener.onEvent(this, 7, null);

				secretIndex = 0;
				System.out.println("secret unlocked");
			}
			return true;
		}
		return false;
	}

	private void initLayout() {
		int w = theme.getValue(200);
		int h = theme.getValue(201);
		font = theme.getFont();
		margin = theme.getValue(205);

		rootLayout = new Component();
		rootLayout.layoutMode = 1;
		rootLayout.setFixedWidth(w);
		rootLayout.setFixedHeight(h);
		rootLayout.gap = 0;
		rootLayout.margin = 0;

		if (theme.isInteractive()) {
			// show title and subtitle, and softkeys
			titleBar = buildTitleBar();
			rootLayout.addChild(titleBar);
		}

		Component body = new Component();
		rootLayout.addChild(body);

		// set horizontal layout and build cmd bar
		Component cmd = buildSoftKeys();
		rootLayout.addChild(cmd);

		rootLayout.layout();

		// centred rectangle sized from three quarters of the smaller screen side
		layoutMetrics.width = 3 * Math.min(h, w) / 4;
		layoutMetrics.height = 3 * layoutMetrics.width / 4;
		layoutMetrics.x = (w - layoutMetrics.width) / 2;
		layoutMetrics.y = (h - layoutMetrics.height) / 2;
	}

	private Component buildSoftKeys() {
		Component cmd = new Component();
		cmd.setFixedHeight(theme.getValue(203));
		cmd.layoutMode = 2;
		cmd.gap = margin;
		// soft key labels with a spacer between them
		leftKeyLabel = new Label(theme.getFont(), null, 1, 
				theme.getValue(266));
		leftKeyLabel.alignment = Graphics.VCENTER;
		cmd.addChild(leftKeyLabel);

		cmd.addChild(new Component());

		rightKeyLabel = new Label(theme.getFont(), null, 1,
				theme.getValue(266));
		rightKeyLabel.alignment = Graphics.VCENTER;
		cmd.addChild(rightKeyLabel);

		updateSoftKeyLabels();

		return cmd;
	}

	private Component buildTitleBar() {
		// horizontal title bar of fixed height
		int titleHeight = theme.getValue(202);

		titleBar = new Component();
		titleBar.layoutMode = 2;
		titleBar.setFixedHeight(titleHeight);
		titleBar.gap = margin;

		if (context.isNokia) {
			Component space = new Component();
			// Example: with a 240 px width, the leading spacer is 20 px.
			space.setFixedWidth(theme.getValue(200) / 12);
			titleBar.addChild(space);
		}

		titleLabel = new Label(theme.getFont(), titleText, 1, 
			theme.getValue(265));
		titleBar.addChild(titleLabel);

		// add an expanding spacer that pushes the last label over
		titleBar.addChild(new Component());

		subtitleLabel = new Label(theme.getFont(), titleText, 1, 
			theme.getValue(265));
		titleBar.addChild(subtitleLabel);

		return titleBar;
	}

	private static boolean isNumericKey(int keyCode) {
		if (keyCode >= '0' && keyCode <= '9' || keyCode == '*' || keyCode == '#') {
			return true;
		}
		return false;
	}
	private void updateSoftKeyLabels() {
		LocalizedStrings strings = context.getTextProvider();

		// The labels use string ids 1000/1001 while the menu is open, 1002 for the left key when a
		// menu exists, and the stored ids otherwise. Relayout follows because the label widths
		// change.
		if (menuOpen) {
			leftKeyLabel.setText(strings.getText(1000));
			rightKeyLabel.setText(strings.getText(1001));
		} else {
			if (menu != null) {
				leftKeyLabel.setText(strings.getText(1002));
			} else {
				leftKeyLabel.setText(strings.getText(leftKeyId));
			}
			rightKeyLabel.setText(strings.getText(rightKeyId));
		}

		rootLayout.layout();
	}

}
