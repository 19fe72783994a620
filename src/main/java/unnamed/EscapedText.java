/*
 * Holds a display text, stored with every backslash removed, together with an associated url
 * string.
 */
package unnamed;

public final class EscapedText {
    public String text;
    public String url;

    public final void setText(String value) {
        this.text = EscapedText.unescape(value);
    }

    // drops every backslash from the text
    public static final String unescape(String value) {
        StringBuffer buffer = new StringBuffer();
        int start = 0;
        for(int index = value.indexOf('\\', start); index != -1; start = index + 1, index = value.indexOf('\\', start)) {
            buffer.append(value.substring(start, index));
        }

        // Each match moves start past its backslash, so start is still 0 only when none was found,
        // and the original string comes back as is.
        if(start == 0) {
            return value;
        }

        buffer.append(value.substring(start));
        return buffer.toString();
    }
}
