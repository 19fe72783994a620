/*
 * Pairs a byte buffer with a caller-given size that doubles as its rank.
 */
package unnamed;

public final class CacheEntry implements Ranked
{
	public int		size = 0;		// Size, used as the rank.
	public byte[]	data = null;

	public CacheEntry(final byte[] data, final int size)
	{
		this.size = size;
		this.data = data;
	}

	public final int		getRank() { return size; }
	public final void		releaseData() { data = null; }
	/**
	 * Returns false for every argument.
	 */
	public final boolean	matches(final Ranked other) { return false; }
}
