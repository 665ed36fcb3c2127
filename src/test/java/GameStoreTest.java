/*
 * Checks that a GameStore on a deleted store fills it with six records once, and that a later save
 * of the false slot keeps the index written, read back by a second GameStore.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameStoreTest {

    @Test
    public void aFreshStoreIsFilledOnceThenThePrimarySlotIsOverwrittenWithItsOwnIndex() throws Exception {
        Phone.start();
        RecordStore.deleteRecordStore("Sizzling");
        GameStore store = new GameStore();
        store.load();
        store.primaryIndex = 3;
        store.saveSlot(false);

        RecordStore records = RecordStore.openRecordStore("Sizzling", true);
        try {
            // Six records after both load and save means the save overwrote its record rather than
            // adding one.
            assertEquals(6, records.getNumRecords());
        } finally {
            records.closeRecordStore();
        }
        GameStore saved = new GameStore();
        saved.loadSlot(false);
        assertFalse(saved.altMode);
        assertEquals(3, saved.primaryIndex);
    }
}
