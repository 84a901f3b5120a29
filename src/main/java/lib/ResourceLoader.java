package lib;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Reads the game's packs and its record store.
 *
 * A pack "name" is the set of resources /name_0, /name_1, ... Each file is
 * [int count][count x {int size, size bytes}]. A resource id is (file << 16) | record, so 196609
 * is record 1 of /name_3 and ids under 65536 are in /name_0.
 */
public final class ResourceLoader {

    private static String pack;

    private ResourceLoader() {
    }

    /** Selects the pack that the following loads read. */
    public static void openPack(String name) {
        // One static pack serves every later loadData and loadImage until the next openPack.
        pack = name;
    }

    static byte[] readBytes(String name, int id) throws IOException {
        // >>> keeps the file number non-negative for any id. For 196609, the file is 3 and the
        // record is 1.
        String file = "/" + name + "_" + (id >>> 16);
        int record = id & 0xFFFF;
        InputStream is = ResourceLoader.class.getResourceAsStream(file);
        if (is == null) {
            throw new IOException("No resource " + file);
        }
        DataInputStream in = new DataInputStream(is);
        try {
            int count = in.readInt();
            // The record count is checked first, so a missing record fails before any skipping.
            if (record >= count) {
                throw new IOException("No record " + record + " in " + file);
            }
            // Each record before the wanted one is skipped by its size prefix, so the cost grows
            // with the record index.
            for (int i = 0; i < record; i++) {
                skipFully(in, in.readInt());
            }
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            return data;
        } finally {
            // Closing the DataInputStream also closes the resource stream.
            in.close();
        }
    }

    private static void skipFully(InputStream in, int n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            // skip may return 0 before the end, so one read tells a stall from a truncated file.
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new IOException("Truncated pack");
                }
                skipped = 1;
            }
            n -= (int) skipped;
        }
    }

    /** The bytes of record id of the current pack. */
    public static byte[] loadData(int id) throws IOException {
        return readBytes(pack, id);
    }

    public static Image loadImage(int id) throws IOException {
        byte[] data = loadData(id);
        return Image.createImage(data, 0, data.length);
    }

    /** The bytes stored in record store name, or null when nothing was stored. */
    public static byte[] loadRecord(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() == 0) {
                return null;
            }
            // saveRecord only ever adds one record, so the newest id is that record.
            return store.getRecord(store.getNextRecordID() - 1);
        } finally {
            store.closeRecordStore();
        }
    }

    /** Replaces what record store name holds with data. */
    public static void saveRecord(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                // Overwrites the single record in place, so the store never grows past one record.
                store.setRecord(store.getNextRecordID() - 1, data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }
}
