/*
 * Holds a menu title, unescaped through EscapedText.unescape, and an ordered list of EscapedText
 * items; getItem returns null for an index out of range instead of throwing.
 */
package unnamed;

import java.util.Vector;

public final class Menu {
    public String title;
    public Vector items = new Vector();

    public final void setTitle(String text) {
        this.title = EscapedText.unescape(text);
    }

    public final EscapedText getItem(int index) {
        if(index >= 0 && index < this.items.size()) {
            return (EscapedText)this.items.elementAt(index);
        }

        return null;
    }

    public final void addItem(EscapedText item) {
        this.items.addElement(item);
    }

    public final int getItemCount() {
        return this.items.size();
    }
}
