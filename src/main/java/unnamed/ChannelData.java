/*
 * Builds a list of channel groups from tagged entries passed one at a time to handleEntry, and
 * tracks which group and which channel are selected. A "vr" entry starts a new group list and
 * records the version. Each "g" entry appends a group, and each later "c" entry appends a channel
 * to the newest group, so entries must come in that order. Both selection indices start at -1 and
 * only ever move to in-range values. Out-of-range lookups give null or an empty array.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ChannelData {

    public String version = null;
    public String updateId = null;
    public String updateUrl = null;
    public String bannerUrl = null;
    public String bannerImageUrl = null;
    /**
     * Stays null until a "vr" entry arrives, so the group methods need that entry first.
     */
    private Vector groups = null;
    public int groupIndex = -1;
    public int channelIndex = -1;

    public final String[] getGroupNames() {
        String[] v = new String[groups.size()];

        for (int i = 0; i < groups.size(); ++i) {
            v[i] = getGroup(i).title;
        }

        return v;
    }

    public final String[] getChannelNames(int n) {
        Menu g = getGroup(n);

        if (g != null) {

            String[] v = new String[g.getItemCount()];

            for (int i = 0; i < g.getItemCount(); ++i) {
                v[i] = g.getItem(i).text;
            }

            return v;
        }

        return new String[0];
    }

    public final EscapedText getCurrentChannel() {
        Menu g = getCurrentGroup();

        if (g != null) {
            return g.getItem(channelIndex);
        }

        return null;
    }

    public final Menu getCurrentGroup() {
        return getGroup(groupIndex);
    }

    public final boolean selectChannel(int n) {
        return selectGroupAndChannel(groupIndex, n);
    }

    /**
     * The channel is checked against whichever group is current after the group step, so an
     * out-of-range g leaves the group unchanged and still applies c to it. With 3 groups,
     * groupIndex 1 and a call of (5, 2), the group stays 1 and the channel becomes 2 if group 1
     * holds at least 3 items. channelIndex is not reset when the group changes.
     */
    public final boolean selectGroupAndChannel(int g, int c) {
        boolean changed = false;

        if (selectGroup(g)) {
            changed = true;
        }

        Menu curGroup = getCurrentGroup();

        if (curGroup != null && c >= 0 && c < curGroup.getItemCount() && channelIndex != c) {
            channelIndex = c;
            changed = true;
        }

        return changed;
    }

    public final void resetSelection(String _tag) {
        if (_tag.equals("vr")) {
            selectGroupAndChannel(0, 0);
        }
    }

    public final void handleEntry(String _tag, Hashtable _values) {
        if (_tag.equals("vr")) {
            groups = new Vector();
            version = (String) _values.get("version");
        } else if (_tag.equals("g")) {
            addGroup(_values);
        } else if (_tag.equals("c")) {
            addChannel(_values);
        } else if (_tag.equals("update")) {
            parseUpdate(_values);
        } else if (_tag.equals("ad")) {
            // ignored
        } else if (_tag.equals("banner")) {
            parseBanner(_values);
        }
    }

    private void addChannel(Hashtable _values) {
        // Needs at least one earlier "g" entry, because lastElement throws on an empty Vector.
        Menu group = (Menu) groups.lastElement();
        EscapedText item = new EscapedText();
        item.setText((String) _values.get("t"));
        item.url = (String) _values.get("u");
        group.addItem(item);
    }

    private void addGroup(Hashtable _values) {
        Menu group = new Menu();
        group.setTitle((String) _values.get("t"));
        groups.addElement(group);
    }

    private void parseUpdate(Hashtable _values) {
        updateId = (String) _values.get("i");
        updateUrl = (String) _values.get("u");
    }

    private void parseBanner(Hashtable _values) {
        bannerUrl = (String) _values.get("url");
        bannerImageUrl = (String) _values.get("imgurl");
    }

    private boolean selectGroup(int n) {
        // Returns false when n is already selected, so "changed" is true only for a real move.
        if (n >= 0 && n < groups.size() && groupIndex != n) {
            groupIndex = n;
            return true;
        }

        return false;
    }

    private Menu getGroup(int n) {
        if (n >= 0 && n < groups.size()) {
            return (Menu) groups.elementAt(n);
        }

        return null;
    }
}
