/*
 * Declares an integer rank and a test matching another Ranked.
 */
package unnamed;

public interface Ranked
{
	public int		getRank();
	public boolean	matches(final Ranked other);
}
