/*
 * Stack of IntHolder screens compared with sameValue. push skips a screen equal to the current
 * top, push and pop return the new size, and pop on an empty stack returns 0.
 */
package unnamed;

import java.util.Vector;

public final class NavigationStack {
    public Vector items = new Vector();

    public final void removeMatching(IntHolder screen) {
        int index;
        // Walking from the end means a removal never shifts an element not yet checked. Every
        // match is removed, not only the top one.
        for(index = this.items.size() - 1; index >= 0; --index) {
            IntHolder item = (IntHolder)this.items.elementAt(index);
            if(item.sameValue(screen)) {
                this.items.removeElementAt(index);
            }
        }
    }

    public final int size() {
        return this.items.size();
    }

    public final IntHolder peek() {
        if(this.items.size() > 0) {
            return (IntHolder)this.items.lastElement();
        }

        return null;
    }

    public final int pop() {
        if(this.items.size() > 0) {
            this.items.setSize(this.items.size() - 1);
        }

        return this.items.size();
    }

    public final int push(IntHolder screen) {
        if((this.items.size() == 0) || (!((IntHolder)this.items.lastElement()).sameValue(screen))) {
            this.items.addElement(screen);
        }

        return this.items.size();
    }
}
