/*
 * Keeps all five save slots together as one record in the "slots" store and the two sound flags as
 * one record in "settings". Both stores only ever use record 1, which is added on the first write.
 * The slot record has no field tags, so loadSlots and save must walk the fields in the same order
 * and sizes. Each slot takes a boolean, a byte, six ints and arrays of 10, 10 and 7 bytes: 1 + 1 +
 * 24 + 27 = 53 bytes, so 265 bytes for all five.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the five save slots and the sound settings in the host's record stores, one record each.
 */
public final class SaveUtil {

    private static final String SLOTS = "slots";

    private static final String SETTINGS = "settings";

    /** The five save slots; a slot never saved has used false. */
    public static GameData[] loadSlots() {
        // The fresh GameData are made first. With no stored record every slot stays unused, and a
        // read that fails partway leaves the later slots fresh.
        GameData[] slots = new GameData[5];
        for (int i = 0; i < 5; ++i) {
            slots[i] = new GameData();
        }
        byte[] record = read(SLOTS);
        if (record != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                for (int i = 0; i < 5; ++i) {
                    GameData slot = slots[i];
                    slot.used = in.readBoolean();
                    slot.rank = in.readByte();
                    slot.attempts = in.readInt();
                    slot.clears = in.readInt();
                    slot.kills = in.readInt();
                    slot.progress = in.readInt();
                    slot.score = in.readInt();
                    slot.money = in.readInt();
                    // readFully fills each array to its whole length, so the sizes GameData
                    // allocates fix the record layout.
                    in.readFully(slot.stageStates);
                    in.readFully(slot.ownedUpgrades);
                    in.readFully(slot.ownedShips);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return slots;
    }

    /** Writes all five slots; true on success. */
    public static boolean save(GameData[] slots) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < 5; ++i) {
                GameData slot = slots[i];
                out.writeBoolean(slot.used);
                out.writeByte(slot.rank);
                out.writeInt(slot.attempts);
                out.writeInt(slot.clears);
                out.writeInt(slot.kills);
                out.writeInt(slot.progress);
                out.writeInt(slot.score);
                out.writeInt(slot.money);
                // Each whole array is written, so the arrays must keep the lengths loadSlots reads
                // back.
                out.write(slot.stageStates);
                out.write(slot.ownedUpgrades);
                out.write(slot.ownedShips);
            }
        } catch (IOException e) {
            return false;
        }
        return write(SLOTS, bytes.toByteArray());
    }

    public static boolean saveSettings(boolean sound, boolean music) {
        // Byte 0 holds sound and byte 1 holds music.
        return write(SETTINGS, new byte[] { (byte) (sound ? 1 : 0), (byte) (music ? 1 : 0) });
    }

    /** The stored music flag; true where none is stored. */
    public static boolean loadSettings() {
        byte[] record = read(SETTINGS);
        // Only the music byte is read back; with no record, the result is true.
        return record == null || record[1] != 0;
    }

    private static byte[] read(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // An empty store reads as null.
            byte[] record = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return record;
        } catch (RecordStoreException e) {
            // Any record store failure reads as no record, so loadSlots gives blank slots and
            // loadSettings gives true.
            return null;
        }
    }

    private static boolean write(String name, byte[] record) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // Overwrites record 1 when present; otherwise it adds the record, which gets id 1 in
            // an empty store.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
            return true;
        } catch (RecordStoreException e) {
            return false;
        }
    }
}
