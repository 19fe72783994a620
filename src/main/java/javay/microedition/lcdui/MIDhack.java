package javay.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base of the application; AppScreen and UiContext keep it as their host.
 */
public abstract class MIDhack extends MIDlet {
}
