/*
 * Mutable integer rectangle that can grow to cover another or be inset by per-axis amounts.
 */
package unnamed;

public final class Rect
{
	public int x, y, width, height;

    public Rect() {
        this(0, 0, 0, 0);
    }

    public Rect(final int xParam, final int yParam, final int width, final int height)
    {
        x = xParam;
        y = yParam;
        this.width = width;
        this.height = height;
    }

    public final String toString()
    {
        return "[" + x + " " +
        y + " " + width + " " + height + "]";
    }

    public final void union(final Rect r)
    {
        final Rect n = computeUnion(r);
        x = n.x;
        y = n.y;
        width = n.width;
        height = n.height;
    }

    private Rect computeUnion(final Rect other)
    {
        int xNew = Math.min (x, other.x);
        int yNew = Math.min (y, other.y);
        int right = Math.max (x + width, other.x + other.width);
        int bottom = Math.max (y + height, other.y + other.height);
        // The right and bottom edges go into the width and height slots, then the origin is
        // subtracted: [0 0 10 10] with [5 5 10 10] gives [0 0 15 15].
        final Rect r = new Rect (xNew, yNew, right, bottom);
        r.width -= r.x;
        r.height -= r.y;
        return r;
    }

    /**
     * Positive amounts grow each side; inset(2, 3) turns [10 10 20 20] into [8 7 24 26].
     */
    public final void inset(final int dx, final int dy) {
        x -= dx;
        y -= dy;
        width += dx * 2;
        height += dy * 2;
    }

}
