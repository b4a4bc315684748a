/*
 * Keeps up to capacity Storable entries in an array, ordered by where each new entry matches, and
 * saves them as one record per entry in a MIDP record store. load replaces memory with what the
 * store holds, inserting each decoded record again through add. save deletes the store and writes
 * the current entries. The factory entry only supplies newInstance for decoding.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class StoredList {
    private int capacity;
    public Storable factory;
    public Storable[] items;
    public int count;
    
    public StoredList(final Storable storable, final int capacity, final String storeName) {
        this(storable, capacity);
        this.load(storeName);
    }
    
    public StoredList(final Storable factory, final int capacity) {
        this.count = 0;
        this.factory = factory;
        this.capacity = capacity;
        this.items = new Storable[capacity];
    }
    
    public int getCount() {
        return this.count;
    }
    
    /**
     * Returns the first position whose item the argument matches, or count if none does. It
     * returns -1 only when nothing matches and the list is full. Example: capacity 5, count 3 and
     * no match gives 3.
     */
    public int indexOf(final Storable storable) {
        int index;
        for (index = 0; index < this.count && !storable.matches(this.items[index]); ++index) {}
        if (index < this.capacity) {
            return index;
        }
        return -1;
    }
    
    public int add(final Storable storable) {
        final int index = this.indexOf(storable);
        if (index == -1) {
            return -1;
        }
        // Inserts at index by shifting each later item down one place; when the list is full, the
        // last item falls off. Example: count 5, capacity 5, index 2: the old items 2 and 3 move
        // to 3 and 4, and the old item 4 is dropped.
        Storable moving = storable;
        for (int i = index; i < this.count; ++i) {
            final Storable displaced = this.items[i];
            this.items[i] = moving;
            moving = displaced;
        }
        if (this.count < this.capacity) {
            this.items[this.count] = moving;
            ++this.count;
        }
        return index;
    }
    
    /**
     * Only resets count; the old references stay in the array until later adds overwrite them.
     */
    public void clear() {
        this.count = 0;
    }
    
    public void save(final String storeName) {
        // A missing store is fine. Any other failure to delete aborts the save and leaves the old
        // records in place.
        try {
            RecordStore.deleteRecordStore(storeName);
        }
        catch (RecordStoreNotFoundException ex2) {}
        catch (RecordStoreException ex) {
            return;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < this.count; ++i) {
                // Reset for each item, so each record holds only that item's bytes.
                byteArrayOutputStream.reset();
                this.items[i].write(out);
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                store.addRecord(byteArray, 0, byteArray.length);
            }
        }
        catch (RecordStoreException ex3) {}
        try {
            // Closed also after a failed add, so the store can be deleted at the next save.
            if (store != null) {
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException ex4) {}
    }
    
    public void load(final String storeName) {
        this.clear();
        RecordStore store = null;
        RecordEnumeration enumeration = null;
        try {
            // Opening with create set to true makes an empty store when none exists.
            store = RecordStore.openRecordStore(storeName, true);
            enumeration = store.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement()) {
                final ByteArrayInputStream in = new ByteArrayInputStream(enumeration.nextRecord());
                final DataInputStream in2 = new DataInputStream(in);
                final Storable instance = this.factory.newInstance();
                try {
                    instance.read(in2);
                    // Records go through add, so ordering and the capacity limit are applied
                    // again. A record that fails to read is skipped.
                    this.add(instance);
                }
                catch (Exception ex) {}
            }
        }
        catch (RecordStoreException ex2) {}
        try {
            if (enumeration != null) {
                enumeration.destroy();
            }
            if (store != null) {
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException ex3) {}
    }
}
