package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the favourites list and the current item in the "vradio" record store. Record 1 is the
 * header, record 2 the favourite index and record 3 the current item. Each favourite has its own
 * further record, and that record's id is its recordId.
 */
public final class Session {

    private Vector favorites;
    /**
     * Set when the order or membership of favorites differs from record 2. Cleared by saveIfDirty.
     */
    private boolean dirty;
    public ItemRecord current;

    public long totalBytes;
    public int mode;
    private RecordStore store;

    public Session() {
        favorites = new Vector();
        dirty = false;
        current = new ItemRecord();
        store = null;
        totalBytes = 0;
        mode = 0;
    }

    /**
     * Values outside 0..2 are ignored and the old mode is kept.
     */
    public final void setMode(int m) {
        if (m >= 0 && m <= 2) {
            mode = m;
        }
    }

    public final void addBytes(long count) {
        totalBytes += count;
    }

    public final void resetBytes() {
        totalBytes = 0;
    }

    /**
     * Adds a copy, so the favourite gets a record of its own rather than sharing record 3.
     */
    public final void addCurrent() {
        addFavorite(new ItemRecord(current.name, current.url, current.group, 0));
    }

    /**
     * Items matching an existing entry by sameAs are ignored. New favourites go to the front at
     * index 0.
     */
    public final void addFavorite(ItemRecord item) {
        if (!hasFavorite(item)) {
            favorites.insertElementAt(item, 0);
            dirty = true;

            try {
                // saveFavorite assigns item.recordId when it adds a new record, so it must run before
                // record 2 is rewritten with that id.
                saveFavorite(item);
                saveIfDirty();
            } catch (Exception e) {
                System.err.println(new StringBuffer().append("addFavorite: ").append(e).toString());
            }
        }
    }

    public final ItemRecord getFavorite(int i) {
        if (i >= 0 && i < favorites.size()) {
            return (ItemRecord) favorites.elementAt(i);
        } else {
            return null;
        }
    }

    /**
     * Out-of-range indexes are ignored. The existing list entry takes the new contents and is
     * stored again only if they differ.
     */
    public final void setFavorite(ItemRecord item, int i) {
        if (i >= 0 && i < favorites.size()) {
            ItemRecord item2 = (ItemRecord) favorites.elementAt(i);

            if (!item2.sameAs(item)) {
                item2.copyFrom(item);

                try {

                    saveFavorite(item2);
                } catch (Exception e) {
                    System.err.println(new StringBuffer().append("setFavorite: ").append(e).toString());
                }
            }

        }
    }

    /**
     * Returns the stored entry that matches by sameAs, not the argument. Returns null for a null
     * item or no match.
     */
    private ItemRecord findFavorite(ItemRecord item) {
        if (item == null) {
            return null;
        }
        int i = 0;

        while (i < favorites.size()) {
            ItemRecord item2 = (ItemRecord) favorites.elementAt(i);

            if (item.sameAs(item2)) {
                return item2;
            }
            i++;
        }
        return null;
    }

    public final int getCount() {
        return favorites.size();
    }

    private boolean hasFavorite(ItemRecord item) {
        if (findFavorite(item) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the current item actually changed.
     */
    public final boolean selectFavorite(int i) {
        if (i >= 0 && i < favorites.size()) {
            ItemRecord item = (ItemRecord) favorites.elementAt(i);
            return setCurrent(item);
        } else {
            return false;
        }
    }

    /**
     * Index 0 cannot move up, so false is returned.
     */
    public final boolean moveUp(int i) {
        if (i >= 1 && i < favorites.size()) {
            swap(i - 1, i);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The last index cannot move down, so false is returned.
     */
    public final boolean moveDown(int i) {
        if (i >= 0 && i < favorites.size() - 1) {
            swap(i, i + 1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deleting the record is best effort, and the entry is removed from the list even if the
     * delete fails. Record 2 is rewritten only by the next saveIfDirty.
     */
    public final boolean removeFavorite(int i) {
        if (i >= 0 && i < favorites.size()) {
            ItemRecord item = (ItemRecord) favorites.elementAt(i);

            try {
                store.deleteRecord(item.recordId);
            } catch (Exception e) {
            }
            favorites.removeElementAt(i);
            dirty = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Write errors are swallowed and dirty is cleared anyway, so a failed index write is not
     * retried.
     */
    public final void saveIfDirty() {
        if (dirty) {
            try {
                writeFavoriteIndex();
            } catch (Exception e) {
            }
            dirty = false;
        }
    }

    /**
     * Keeps a copy as current, so a favourite's recordId is not turned into 3, and writes it to
     * record 3. Returns true even if that write fails.
     */
    public final boolean setCurrent(ItemRecord item) {
        if (!current.sameAs(item)) {
            current = new ItemRecord();
            current.copyFrom(item);

            try {
                writeCurrent();
            } catch (Exception e) {
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Labels follow list order. An entry with a non-empty group is shown as "name (group)".
     */
    public final String[] getLabels() {
        String labels[] = new String[favorites.size()];

        for (int i = 0; i < favorites.size(); i++) {
            ItemRecord item = (ItemRecord) favorites.elementAt(i);
            labels[i] = item.name;
            if (item.group.length() > 0) {
                labels[i] = new StringBuffer().append(labels[i]).append(" (").append(item.group).append(")").toString();
            }
        }

        return labels;
    }

    /**
     * Calling this a second time throws, unless the first call failed. With at least three records
     * the stored data is read. Otherwise records 1, 2 and 3 are written in that order, because each
     * write method adds its record only when the count is exactly 0, 1 or 2.
     */
    public final void open() {
        if (store != null) {
            throw new IllegalStateException("record store already open");
        }

        try {
            store = RecordStore.openRecordStore("vradio", true);
            if (store.getNumRecords() >= 3) {
                readHeader();
                readFavorites();
                readCurrent();
                return;
            }
            writeHeader();
            writeFavoriteIndex();
            writeCurrent();

            return;

        } catch (Exception e) {
            // On any failure the whole store is closed and deleted, and the session keeps its
            // in-memory values without a store.
            if (store != null) {
                try {
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore("vradio");
                } catch (Exception e2) {
                }
                store = null;
            }
            return;
        }
    }

    /**
     * Flushes the index if needed, then always rewrites the header so totalBytes and mode persist,
     * and closes the store.
     */
    public final void close() {
        saveIfDirty();
        try {
            writeHeader();
        } catch (Exception e) {
        }
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private void swap(int i, int j) {
        Object obj = favorites.elementAt(i);
        favorites.setElementAt(favorites.elementAt(j), i);
        favorites.setElementAt(obj, j);
        dirty = true;
    }

    /**
     * Header layout is a version byte that must be 2, then a long totalBytes and an int mode, 13
     * bytes in all.
     */
    private void readHeader() throws RecordStoreException, IOException {
        byte record[] = store.getRecord(1);
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
                record);
        DataInputStream datainputstream;

        byte version;
        if ((version = (byte) (datainputstream = new DataInputStream(
                bytearrayinputstream)).read()) != 2) {
            throw new IllegalStateException("wrong record store version");
        }

        totalBytes = datainputstream.readLong();
        mode = datainputstream.readInt();
    }

    private void writeHeader() throws RecordStoreException, IOException {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream;
        (dataoutputstream = new DataOutputStream(bytearrayoutputstream))
                .writeByte(2);
        dataoutputstream.writeLong(totalBytes);
        dataoutputstream.writeInt(mode);
        if (store.getNumRecords() == 0) {
            store.addRecord(bytearrayoutputstream.toByteArray(), 0,
                    bytearrayoutputstream.size());
        } else {
            store.setRecord(1, bytearrayoutputstream.toByteArray(), 0,
                    bytearrayoutputstream.size());
        }
    }

    /**
     * Record 2 holds an int count followed by that many record ids, loaded in order so the list
     * order matches the index.
     */
    private void readFavorites() throws RecordStoreException, IOException {
        byte record[] = store.getRecord(2);
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
                record);
        DataInputStream datainputstream = new DataInputStream(
                bytearrayinputstream);

        int count = datainputstream.readInt();
        for (int i = 0; i < count; i++) {
            int recordId = datainputstream.readInt();
            ItemRecord item = new ItemRecord();
            loadFavorite(item, recordId);
            favorites.addElement(item);
        }
    }

    /**
     * For example, two favourites with ids 4 and 7 are stored as the ints 2, 4, 7, which is 12
     * bytes.
     */
    private void writeFavoriteIndex() throws RecordStoreException, IOException {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream;
        (dataoutputstream = new DataOutputStream(bytearrayoutputstream))
                .writeInt(favorites.size());
        for (int i = 0; i < favorites.size(); i++) {
            dataoutputstream
                    .writeInt(((ItemRecord) favorites.elementAt(i)).recordId);
        }
        if (store.getNumRecords() == 1) {
            store.addRecord(bytearrayoutputstream.toByteArray(), 0,
                    bytearrayoutputstream.size());
        } else {
            store.setRecord(2, bytearrayoutputstream.toByteArray(), 0,
                    bytearrayoutputstream.size());
        }
    }

    private void readCurrent() throws RecordStoreException, IOException {
        byte record[] = store.getRecord(3);
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
                record);
        DataInputStream datainputstream
                = new DataInputStream(bytearrayinputstream);
        current.readFrom(datainputstream, 3);
    }

    private void writeCurrent() throws RecordStoreException, IOException {
        ByteArrayOutputStream bytearrayoutputstream
                = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream
                = new DataOutputStream(bytearrayoutputstream);
        // The current item always uses record id 3 so it maps onto the fixed record 3.
        current.recordId = 3;
        current.writeTo(dataoutputstream);
        if (store.getNumRecords() == 2) {
            store.addRecord(bytearrayoutputstream.toByteArray(), 0,
                    bytearrayoutputstream.size());
        } else {
            store.setRecord(3, bytearrayoutputstream.toByteArray(), 0,
                    bytearrayoutputstream.size());
        }
    }

    private void loadFavorite(ItemRecord item, int i) throws IOException,
            RecordStoreException {
        byte record[] = store.getRecord(i);
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
                record);
        DataInputStream datainputstream
                = new DataInputStream(bytearrayinputstream);
        item.readFrom(datainputstream, i);
    }

    /**
     * If the record for item.recordId cannot be read, a new record is added and its id becomes the
     * recordId. Otherwise the existing record is overwritten.
     */
    private void saveFavorite(ItemRecord item) throws IOException,
            RecordStoreException {
        ByteArrayOutputStream bytearrayoutputstream
                = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream
                = new DataOutputStream(bytearrayoutputstream);
        item.writeTo(dataoutputstream);

        byte record[] = null;

        int i = item.recordId;
        try {
            record = store.getRecord(i);
        } catch (Exception e) {
            System.err.println(new StringBuffer().append("saveFavorite: ").append(e).toString());
        }
        if (record == null) {
            item.recordId = store.addRecord(bytearrayoutputstream.toByteArray(), 0,
                    bytearrayoutputstream.size());
        } else {
            store.setRecord(i, bytearrayoutputstream.toByteArray(), 0,
                    bytearrayoutputstream.size());
        }
    }
}
