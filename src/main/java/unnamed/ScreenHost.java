package unnamed;

/**
 * Operations the screen container offers: soft key labels, listener, menu, screen, title, info
 * text (also by string id), the animated stripe and repaint.
 */
public interface ScreenHost {
	
	void setSoftKeys(int leftKey, int rightKey);
	
	void setListener(EventListener listener);
	
	void setMenu(CommandMenu menu);
	
	void setCommandHandler(Screen handler);
	
	void setTitle(String title);
	
	void showInfo(String text);
	
	void showInfo(int stringId);
	
	void showStripe(boolean show);
	
	void repaint();
}
