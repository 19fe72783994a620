package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Options menu opened with the left soft key. Disabled commands are not shown, and a command
 * fires as event 0 with its id as an Integer.
 */
public final class CommandMenu {

	public String name = "";

	private UiContext context;
	private EventListener listener = null;
	/**
	 * Parallel lists of all commands: ids, labels (null for a separator) and shortcut chars.
	 */
	private Vector ids = new Vector();
	private Vector labels = new Vector();
	private StringBuffer shortcuts = new StringBuffer();
	/**
	 * Ids of disabled commands, as both key and value.
	 */
	private Hashtable disabled = new Hashtable();
	/**
	 * Rows shown by the list, and the command id of each row (-1 for a separator).
	 */
	private Vector rows = new Vector();
	private Vector rowIds = new Vector();
	private ScrollList list;

	public CommandMenu(UiContext context) {
		this.context = context;
		Theme theme = context.getStyle();
		this.list = new ScrollList(theme.getFont(), theme.getValue(251), this.rows);
		this.list.setBackgroundColor(theme.getValue(252));
		this.list.setBorderColors(1, theme.getValue(253), theme.getValue(254));
	}

	public final String getName() {
		return this.name;
	}

	public final void setListener(EventListener listener) {
		this.listener = listener;
	}

	/**
	 * An id of -1 adds a separator. A shortcut of '\u0000' means none.
	 */
	public final void addCommand(int id, int labelId, Object icon, char shortcut, Object data) {
		this.ids.addElement(new Integer(id));
		this.labels.addElement(id == -1 ? null : this.context.getTextProvider().getText(labelId));
		this.shortcuts.append(shortcut);
	}

	public final void setCommandEnabled(int id, boolean enabled) {
		Integer key = new Integer(id);
		if(enabled) {
			this.disabled.remove(key);
		} else {
			this.disabled.put(key, key);
		}
	}

	/**
	 * Rebuilds the rows from the enabled commands and sizes the box above the soft-key bar.
	 * Separators are kept only between two commands.
	 */
	public final void onOpen() {
		Theme theme = this.context.getStyle();
		this.rows.removeAllElements();
		this.rowIds.removeAllElements();
		int textWidth = 0;

		for(int i = 0; i < this.ids.size(); ++i) {
			Integer id = (Integer)this.ids.elementAt(i);
			String label = (String)this.labels.elementAt(i);
			boolean shown;
			if(label == null) {
				shown = !this.rows.isEmpty() && this.rows.lastElement() != null;
			} else {
				shown = this.disabled.get(id) == null;
			}

			if(shown) {
				this.rows.addElement(label);
				this.rowIds.addElement(id);
				if(label != null) {
					textWidth = Math.max(textWidth, this.list.font.stringWidth(label));
				}
			}
		}

		if(!this.rows.isEmpty() && this.rows.lastElement() == null) {
			this.rows.removeElementAt(this.rows.size() - 1);
			this.rowIds.removeElementAt(this.rowIds.size() - 1);
		}

		int margin = theme.getValue(205);
		int bottom = theme.getValue(201) - theme.getValue(203);
		int inset = this.list.getInset() * 2;
		// The 4 extra pixels are the text indent and the scrollbar.
		int w = Math.min(textWidth + inset + 4, theme.getValue(200) - margin * 2);
		int h = Math.min(this.rows.size() * this.list.font.getHeight() + inset, bottom - margin);
		this.list.setSize(w, h);
		this.list.posX = margin;
		this.list.posY = bottom - h;
		this.list.layout();
	}

	/**
	 * Selects the first command, scrolled to the top.
	 */
	public final void onShow() {
		this.list.scrollOffset = 0;
		this.list.select(0);
	}

	/**
	 * A key that is the shortcut of an enabled command fires it, whether the menu is open or not.
	 */
	public final boolean handleKey(int keyCode) {
		for(int i = 0; i < this.ids.size(); ++i) {
			Object id = this.ids.elementAt(i);
			if(this.shortcuts.charAt(i) == keyCode && keyCode != 0 && this.disabled.get(id) == null) {
				this.fire(id);
				return true;
			}
		}

		return false;
	}

	/**
	 * UP and DOWN move the selection over the separators. Returns true when the menu should close,
	 * after FIRE or LEFT.
	 */
	public final boolean handleAction(int gameAction) {
		switch(gameAction) {
			case Canvas.UP: {
				this.list.selectPrevious();
				if(this.isSeparator(this.list.selectedIndex)) {
					this.list.selectPrevious();
				}
				return false;
			}
			case Canvas.DOWN: {
				this.list.selectNext();
				if(this.isSeparator(this.list.selectedIndex)) {
					this.list.selectNext();
				}
				return false;
			}
			case Canvas.FIRE: {
				this.fireRow(this.list.selectedIndex);
				return true;
			}
			case Canvas.LEFT: {
				return true;
			}
		}

		return false;
	}

	/**
	 * x and y are screen coordinates. Returns true when a command row was hit and fired.
	 */
	public final boolean handlePointer(int x, int y) {
		int inset = this.list.getInset();
		int top = this.list.posY + inset;
		if(x < this.list.posX || x >= this.list.posX + this.list.width || y < top) {
			return false;
		}

		int row = (y - top) / this.list.font.getHeight();
		if(row >= this.list.rowCount) {
			return false;
		}

		return this.fireRow(row + this.list.scrollOffset);
	}

	public final void paintMenu(Graphics g) {
		this.list.paint(g);
	}

	/**
	 * Separators are never first, last or doubled, so one more step always leaves one.
	 */
	private boolean isSeparator(int row) {
		return row >= 0 && row < this.rows.size() && this.rows.elementAt(row) == null;
	}

	/**
	 * Separators and rows out of range fire nothing and return false.
	 */
	private boolean fireRow(int row) {
		if(row < 0 || row >= this.rows.size() || this.isSeparator(row)) {
			return false;
		}

		this.fire(this.rowIds.elementAt(row));
		return true;
	}

	private void fire(Object id) {
		this.listener.onEvent(this, 0, id);
	}
}
