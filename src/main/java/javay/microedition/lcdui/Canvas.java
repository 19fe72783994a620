package javay.microedition.lcdui;

/**
 * The lcdui Canvas that the application's screens extend.
 */
public abstract class Canvas extends javax.microedition.lcdui.Canvas {
}
