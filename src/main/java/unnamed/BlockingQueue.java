/*
 * Holds Ranked items in first-in, first-out order for handing work between threads. Every method
 * locks the queue, and take() waits on that lock until an element arrives. A null may be enqueued
 * as an end marker, which take() hands back like any element. Because peek() and tryTake() also
 * return null on an empty queue, callers cannot tell an empty queue from a queued null.
 */
package unnamed;

import java.util.Vector;

public final class BlockingQueue {
    private String label;
    private Vector items = new Vector();

    public BlockingQueue(String label) {
        this.label = label;
    }

    private synchronized boolean isEmpty() {
        return this.items.size() == 0;
    }

    public final synchronized void enqueue(Ranked item) {
        this.items.addElement(item);
        // One element is added per call, so waking a single waiting take() is enough.
        notify();
    }

    public final synchronized Ranked peek() {
        if (!isEmpty()) {
            return (Ranked) this.items.elementAt(0);
        }
        return null;
    }

    public final synchronized Ranked tryTake() {
        if (isEmpty()) {
            return null;
        }
        return take();
    }

    public final synchronized Ranked take() {
        Ranked item;
        while (this.items.size() == 0) {
            try {
                // The loop re-checks the size after each wake, so a woken thread that finds the
                // queue empty waits again.
                wait();
            } catch (Exception e) {
                // An interrupted wait ends the call with null, the same result as a queued null
                // marker.
                return null;
            }
        }
        item = (Ranked) this.items.elementAt(0);
        this.items.removeElementAt(0);
        return item;
    }

    public final synchronized void clear() {
        this.items.setSize(0);
    }

    public final synchronized void removeMatching(Ranked filter) {
        // Walking from the end means removeElementAt never shifts an element that has not been
        // checked yet.
        for (int i = this.items.size() - 1; i >= 0; i--) {
            if (filter.matches((Ranked) this.items.elementAt(i))) {
                this.items.removeElementAt(i);
            }
        }
    }

    public final synchronized String toString() {
        return new StringBuffer().append(this.label).append(": ").append(this.items.toString()).toString();
    }

    public final synchronized int size() {
        return this.items.size();
    }

    public final synchronized int totalSize() {
        int total = 0;
        for (int i = 0; i < this.items.size(); i++) {
            // Sums each item's rank, for example the byte sizes of queued chunks; an empty queue
            // gives 0.
            total += ((Ranked) this.items.elementAt(i)).getRank();
        }
        return total;
    }
}
