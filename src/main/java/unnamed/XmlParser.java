/*
 * Pulls events from a kXML parser in document order and passes each one on at once, so handleEntry
 * and resetSelection calls interleave exactly as tags open and close. Text and other event types
 * are skipped, and a read or parse error leaves parse with only the tags ChannelData has already
 * received.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the channel config XML into ChannelData: each start tag with its attributes, and the name
 * of each end tag.
 */
public final class XmlParser {
    private ChannelData config;

    public XmlParser(ChannelData config) {
        this.config = config;
    }

    public final void parse(InputStream in) throws Exception {
        KXmlParser parser = new KXmlParser();
        // A null encoding makes the pull parser detect it from the stream.
        parser.setInput(in, null);
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                Hashtable values = new Hashtable();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    values.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                this.config.handleEntry(parser.getName(), values);
            } else if (event == XmlPullParser.END_TAG) {
                this.config.resetSelection(parser.getName());
            }
        }
    }
}
