package unnamed;

/**
 * Operations the screen container offers: size, listener, commands, title, info text, index,
 * full-screen mode and repaint.
 */
public interface ScreenHost {
	
	void setSize(int width, int height);
	
	void setListener(EventListener onEvent);
	
	void setScreen(CommandMenu screen);
	
	void setCommandHandler(Screen handler);
	
	void setTitle(String title);
	
	void showInfo(String text);
	
	void setIndex(int orderNumber);
	
	void setFullScreen(boolean enabled);
	
	void repaint();
}
