/*
 * Builds the application context for a screen of the given size. The constructor copies three
 * MIDlet descriptor values into context properties, installs localized strings, creates the Theme
 * from the size and then the StreamController, in that order. createView returns the main menu
 * bound to this context. shutdown stops the stream controller.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AppScreen extends UiContext {
	
	public StreamController streamController;
	
	public int width;
	public int height;
	
	public AppScreen(MIDlet midlet, Display display, int width, int height, int leftSoftKeyCode, int rightSoftKeyCode, boolean isNokia, String xmlPath) {
		super(midlet,display,leftSoftKeyCode,rightSoftKeyCode);
		this.width = width;
		this.height = height;
		
		// Properties are set only when a MIDlet is given; without one, getAboutText shows whatever
		// getProperty returns for the unset keys.
		if (midlet!=null){
			setProperty("jad.desc", midlet.getAppProperty("MIDlet-Description"));
			setProperty("jad.version", midlet.getAppProperty("MIDlet-Version"));
			setProperty("jad.info_url", midlet.getAppProperty("MIDlet-Info-URL"));
		}
		
		super.textProvider=new LocalizedStrings();
		this.isNokia = isNokia;
		
		// The Theme is built here from width and height, before the StreamController is created.
		initCore();
		initContent(xmlPath);
	}
	
	public final void shutdown() {
		streamController.stop();
	}
	
	
	public static boolean isAvailable() {
		return true;
	}
	
	
	private void initContent(String xmlPath) {
		streamController = new StreamController(this,xmlPath);
		streamController.forceSocket=false;
	}
	
	
	private void initCore() {
		style = new Theme(width,height);
	}
	
	public final Widget createView(EventListener listener)
	{
		return new MainMenuScreen(this, listener);
	}

	
	public final String getAboutText() {
				// Concatenates four properties, each followed by a blank line; a key with no value
				// is appended as whatever getProperty returns.
				String title = "";
				title=title+getProperty("jad.desc")+"\n\n";
				
				title=title+"Version: "+getProperty("jad.version")+"\n\n";
				title=title+"Web: "+getProperty("jad.info_url")+"\n\n";
				
				title=title+"Help: "+getProperty("jad.email")+"\n\n";
		
		return title;
	}
	
}
