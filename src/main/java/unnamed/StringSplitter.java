/*
 * Cuts a string at each occurrence of a token of any length, keeping the trimmed pieces in order.
 */
package unnamed;

import java.util.Vector;

public final class StringSplitter
{
    public static Vector split(final String string, final String token)
    {
        final Vector v = new Vector ();
        int start = 0;      // Start of piece.
        int separator = 0;  // Position of the next separator.
        do {
            separator = string.indexOf(token, start);
            final int end = separator == -1? string.length(): separator;
            // A piece of only spaces is not empty here, so splitting "a, ,b" on "," gives a, an
            // empty string and b.
            if (end != start) { // Empty pieces are skipped.
                v.addElement(string.substring(start, end).trim());
            }
            start = separator + token.length();
        } while (separator != -1);

        return v;
    }
}
