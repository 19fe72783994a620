package unnamed;

import java.util.Vector;

public final class StringSplitter
{
    /**
     * Pieces are trimmed and pieces of zero length skipped, but whitespace-only pieces remain as
     * "". For example, "a,,b " split on "," gives "a", "b".
     */
    public static Vector split(final String string, final String token)
    {
        final Vector v = new Vector ();
        int i1 = 0;         // Start of piece.
        int i2 = 0;         // Position of the next separator.
        int tokensFound = 0;
        do {
            i2 = string.indexOf(token, i1);
            final int i2Actual = i2 == -1? string.length(): i2;
            if (i2Actual != i1) { // Empty pieces are skipped.
                v.addElement(string.substring(i1, i2Actual).trim());
            }
            i1 = i2 + token.length();
        } while (i2 != -1);

        return v;
    }
}
