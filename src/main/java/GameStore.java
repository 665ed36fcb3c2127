/*
 * GameStore keeps game settings and progress in public fields and saves them to an MIDP
 * RecordStore named "Sizzling". Records 1 and 2 each hold one byte for the music and sound
 * settings. Records 3 and 4 hold the progress snapshots that toBytes builds and fromBytes reads
 * back, and records 5 and 6 are read as pairs of UTF strings. The save methods set the shared
 * addMode flag, and writeRecord reads it to decide between appending and overwriting. Since
 * appended records take the store's next id, the writes must happen in id order. load is the entry
 * point: when the store holds fewer than three records it resets the fields and writes all six.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

class GameStore {
    /**
     * Not serialized by toBytes; stored in records 1 and 2 instead, where a byte of 1 means not
     * muted.
     */
    public boolean musicMuted;
    public boolean soundMuted;
    public int level   = 0;
    public boolean dirty;
    public boolean completed;
    public int highScore;
    public int totalScore;
    public boolean[] stageFlags = new boolean[4];
    public boolean[] itemFlags = new boolean[4];
    public boolean[] powerFlags = new boolean[4];
    public boolean altMode;
    public int[] stageCounts = new int[4];
    public int[] stageTimes = new int[4];
    public byte[] stageRanks = new byte[4];
    public int gold;
    public int gems;
    public byte[] slots = new byte[3];
    public boolean hintShown;
    public boolean sawIntro;
    public boolean hasCheat;
    public boolean[] unlocks = new boolean[4];
    public byte playerLives;
    public byte playerHealth;
    public int timer;
    public byte ammo;
    public byte shields;
    public byte keys;
    public byte bombs;
    public byte potions;
    public byte[] levelStars = new byte[4];
    public byte[] levelRanks = new byte[4];
    public byte selectedSlot;
    public byte mode;
    public byte[] levelGrades = new byte[4];
    public boolean[] badges = new boolean[4];
    public String playerName    = "";
    /**
     * Holds 25 names, paired by index with entryData, which is sized 25x1x3; reset and fromBytes
     * create both at these sizes, and toBytes loops over exactly these bounds.
     */
    public String[] entryNames;
    public int[][][] entryData;
    /**
     * Only one of primaryIndex and altIndex goes into each snapshot, chosen by altMode at write
     * time.
     */
    public byte primaryIndex;
    public byte altIndex;
    public byte slotA;
    public byte slotB;
    public byte slotC;
    /**
     * nickname, avatar, backupName and backupTag are only read, from records 5 and 6; save writes
     * just the bytes of "1" to those records.
     */
    public String nickname;
    public String avatar;
    public String backupName;
    public String backupTag;
    /**
     * When true, writeRecord appends and ignores the id it is given, so the new record takes the
     * store's next id.
     */
    boolean addMode;

    /**
     * Serializes the progress fields in a fixed order that fromBytes must mirror field for field.
     * Ignoring strings, the output is 414 bytes: 109 for the fields before playerName, 300 for
     * entryData (25 x 3 ints) and 5 for the trailing bytes. Each of the 26 strings then adds two
     * length bytes plus its encoded length. entryNames must hold 25 non-null strings. Otherwise
     * the exception is swallowed and null is returned.
     */
    byte[] toBytes(){
        ByteArrayOutputStream bout = null;
        DataOutputStream dout = null;
        byte[] r = null;
        try{
            bout = new ByteArrayOutputStream();
            dout = new DataOutputStream(bout);

            dout.writeInt(this.level);
            dout.writeBoolean(this.completed);
            dout.writeBoolean(this.dirty);
            dout.writeInt(this.highScore);
            dout.writeInt(this.totalScore);

            for (int i = 0; i < 4; i++){
                dout.writeBoolean(this.stageFlags[i]);
            }
            for (int i = 0; i < 4; i++){
                dout.writeBoolean(this.itemFlags[i]);
            }
            for (int i = 0; i < 4; i++){
                dout.writeBoolean(this.powerFlags[i]);
            }
            // altMode is written before the index byte near the end, so fromBytes knows it before
            // choosing which index to read.
            dout.writeBoolean(this.altMode);
            for (int i = 0; i < 4; i++){
                dout.writeInt(this.stageCounts[i]);
            }
            for (int i = 0; i < 4; i++){
                dout.writeInt(this.stageTimes[i]);
            }
            for (int i = 0; i < 4; i++){
                dout.writeByte(this.stageRanks[i]);
            }
            dout.writeInt(this.gold);
            dout.writeInt(this.gems);
            for (int i = 0; i < 3; i++){
                dout.writeByte(this.slots[i]);
            }
            dout.writeBoolean(this.hintShown);
            dout.writeBoolean(this.sawIntro);
            dout.writeBoolean(this.hasCheat);
            dout.writeByte(this.playerLives);
            dout.writeByte(this.playerHealth);
            dout.writeInt(this.timer);
            dout.writeByte(this.ammo);
            dout.writeByte(this.shields);
            dout.writeByte(this.keys);
            dout.writeByte(this.bombs);
            dout.writeByte(this.potions);
            for (int i = 0; i < 4; i++){
                dout.writeBoolean(this.unlocks[i]);
            }
            for (int i = 0; i < 4; i++){
                dout.writeByte(this.levelStars[i]);
            }
            for (int i = 0; i < 4; i++){
                dout.writeByte(this.levelRanks[i]);
            }


            dout.writeByte(this.mode);

            for (int i = 0; i < 4; i++){
                dout.writeByte(this.levelGrades[i]);
            }
            for (int i = 0; i < 4; i++){
                dout.writeBoolean(this.badges[i]);
            }
            dout.writeUTF(this.playerName);
            // writeUTF throws on a null element or on a string over 65535 encoded bytes; either
            // case ends in a null return.
            for (int i = 0; i < 25; i++){
                dout.writeUTF(this.entryNames[i]);
            }

            for(int i = 0; i < 25; i++){
                // The middle dimension has length 1, so each entry contributes exactly three ints.
                for (int j = 0; j < 1; j++){
                    for(int k = 0; k < 3; k++){
                        dout.writeInt(this.entryData[i][j][k]);
                    }
                }
            }

            dout.writeByte(selectedSlot);

            // The branch depends on the altMode that was just written into this stream, so the
            // reader always takes the matching branch.
            if (!this.altMode){
                dout.writeByte(this.primaryIndex);
            }else {
                dout.writeByte(this.altIndex);
            }
            dout.writeByte(this.slotA);
            dout.writeByte(this.slotB);
            dout.writeByte(this.slotC);

            // r is set only after every write has succeeded, so any earlier exception leaves it
            // null.
            r = bout.toByteArray();
        }catch (Exception e){
        }
        finally {
            // dout or bout can still be null if construction failed; the empty catches absorb the
            // resulting NullPointerException.
            try {
                dout.close();
            } catch (Exception ex1){}
            try{
                bout.close();
            }catch (Exception ex2){}
        }
        return r;

    }

    /**
     * Overwrites the fields in stream order. A short or damaged record stops at the first failed
     * read, so earlier fields are updated and later ones keep their old values. entryNames and
     * entryData are replaced with fresh arrays before they are filled, so after a partial read
     * their trailing slots are null or zero.
     */
    void fromBytes(byte[] data){
        DataInputStream din = null;
        try{
            din = new DataInputStream(new ByteArrayInputStream(data));
            this.level = din.readInt();
            this.completed = din.readBoolean();
            this.dirty = din.readBoolean();
            this.highScore = din.readInt();
            this.totalScore = din.readInt();
            for (int i = 0; i < 4; i++){
                this.stageFlags[i] = din.readBoolean();
            }
            for (int i = 0; i < 4; i++){
                this.itemFlags[i] = din.readBoolean();
            }
            for (int i = 0; i < 4; i++){
                this.powerFlags[i] = din.readBoolean();
            }
            // This altMode comes from the record itself, so it replaces the field and decides
            // below whether primaryIndex or altIndex gets loaded.
            this.altMode = din.readBoolean();
            for (int i = 0; i < 4; i++){
                this.stageCounts[i] = din.readInt();
            }
            for (int i = 0; i < 4; i++){
                this.stageTimes[i] = din.readInt();
            }
            for (int i = 0; i < 4; i++){
                this.stageRanks[i] = din.readByte();
            }
            this.gold = din.readInt();
            this.gems = din.readInt();
            for (int i = 0; i < 3; i++){
                this.slots[i] = din.readByte();
            }
            this.hintShown = din.readBoolean();
            this.sawIntro = din.readBoolean();
            this.hasCheat = din.readBoolean();
            this.playerLives = din.readByte();
            this.playerHealth = din.readByte();
            this.timer = din.readInt();
            this.ammo = din.readByte();
            this.shields = din.readByte();
            this.keys = din.readByte();
            this.bombs = din.readByte();
            this.potions = din.readByte();
            for (int i = 0; i < 4; i++){
                this.unlocks[i] = din.readBoolean();
            }
            for (int i = 0; i < 4; i++){
                this.levelStars[i] = din.readByte();
            }
            for (int i = 0; i < 4; i++){
                this.levelRanks[i] = din.readByte();
            }
            this.mode = din.readByte();
            for (int i = 0; i < 4; i++){
                this.levelGrades[i] = din.readByte();
            }
            for (int i = 0; i < 4; i++){
                this.badges[i] = din.readBoolean();
            }
            this.playerName = din.readUTF();
            this.entryNames = new String[25];
            this.entryData = new int[25][1][3];
            for (int i = 0; i < 25; i++){
                this.entryNames[i] = din.readUTF();
            }
            for (int i = 0; i < 25; i++){
                for (int j = 0; j < 1; j++){
                    for (int k = 0; k < 3; k++){
                        this.entryData[i][j][k] = din.readInt();
                    }
                }
            }
            this.selectedSlot = din.readByte();
            // Only the chosen index is read; the other index field keeps its previous value.
            if (!this.altMode){
                this.primaryIndex = din.readByte();
            }else{
                this.altIndex = din.readByte();
            }
            this.slotA = din.readByte();
            this.slotB = din.readByte();
            this.slotC = din.readByte();
        }catch (Exception ex){
            System.out.println("in expand to var");
            ex.printStackTrace();
        } finally {
            try {din.close();} catch (Exception e){}
        }
    }

    /**
     * Failures are logged and swallowed, so callers continue as if the write succeeded. For
     * example, a failed add of record 3 would make the next add take id 3.
     */
    private void writeRecord(final RecordStore rs, final byte[] data, final int id) {
        try {
            if (this.addMode) {
                rs.addRecord(data, 0, data.length);
            }
            else {
                // In overwrite mode the record with this id must already exist.
                rs.setRecord(id, data, 0, data.length);
            }
        }
        catch (RecordStoreNotFoundException ex) {
            System.out.println("Ex1 in insertData for id=" + id);
        }
        catch (Exception ex2) {
            System.out.println("Ex2 in insertData for id=" + id + " " + data);
            ex2.printStackTrace();
        }
    }

    public void saveSettings() {
        this.save(false);
    }
    
    public void saveAll() {
        this.save(true);
    }

    public void save(boolean writeAll) {
        // state is reused for records 1 and 2; each write copies from it before the byte is
        // changed.
        byte[] state = new byte[1];
        try {
            // The true argument creates the store when it is absent, so a fresh install arrives
            // here with zero records and add mode.
            RecordStore rs = RecordStore.openRecordStore("Sizzling", true);
            // Fewer than three records is taken as a store that has not been fully written, so
            // every write in this call appends.
            if (rs.getNumRecords() < 3) {
                this.addMode = true;
            }
            else {
                this.addMode = false;
            }
            //save music setting
            if (!this.musicMuted) state[0] = 1;
            else state[0] = 0;
            // In add mode the id argument is ignored, and this record lands on id 1 only because
            // it is the first one added to an empty store.
            this.writeRecord(rs, state, 1);
            //save sound setting
            if (!this.soundMuted) state[0] = 1;
            else state[0] = 0;
            this.writeRecord(rs, state, 2);
            if(writeAll) {
                // Records 3 to 6 are written in id order after 1 and 2, which keeps each payload
                // on its expected id when appending.
                this.writeRecord(rs, toBytes(), 3);
                // Record 3 is written with the current altMode, and record 4 with altMode forced
                // true, so record 4 always carries altIndex. altMode is restored after it.
                boolean mode = this.altMode;
                this.altMode = true;
                this.writeRecord(rs, toBytes(), 4);
                this.altMode = mode;
                // Records 5 and 6 get one byte each; the readers expect two UTF strings there, and
                // their read failures are silently ignored.
                this.writeRecord(rs, "1".getBytes(), 5);
                this.writeRecord(rs, "1".getBytes(), 6);
                // Every record now exists, so later writes overwrite them.
                this.addMode = false;
            }
            // The store is not closed if an earlier step throws, because the catch below is empty.
            rs.closeRecordStore();
        }catch (Exception e){

        }
    }

    /**
     * Overwrites or appends only the chosen slot record. Add mode is left as set by the last save
     * call, which clears it once it has written every record.
     */
    public void saveSlot(boolean alternate) {
        // state is not used by this method.
        byte[] state = new byte[1];
        try {
            RecordStore rs = RecordStore.openRecordStore("Sizzling", true);
            // Unlike saveAll, this does not force altMode for record 4, so the index byte stored
            // follows the current altMode field.
            if (!alternate) {
                this.writeRecord(rs, toBytes(), 3);
            }
            else {
                this.writeRecord(rs, toBytes(), 4);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {}
    }

    /**
     * Loads only the music and sound settings; the progress snapshots are read separately through
     * loadSlot.
     */
    public void load() {
        try {
            final RecordStore rs = RecordStore.openRecordStore("Sizzling", true);
            // Closes the store before saveAll reopens it, then writes defaults. Because reset
            // leaves both settings at false (not muted), nothing is left to read here.
            if (rs.getNumRecords() < 3) {
                rs.closeRecordStore();
                this.reset();
                this.saveAll();
                return;
            }
            // Any first byte other than 1, such as the 0 that save writes, counts as muted.
            if (rs.getRecord(1)[0] == 1) {
                this.musicMuted = false;
            }
            else {
                this.musicMuted = true;
            }
            if (rs.getRecord(2)[0] == 1) {
                this.soundMuted = false;
            }
            else {
                this.soundMuted = true;
            }
            rs.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    /**
     * The altMode parameter picks the record (3 or 4) and hides the field of the same name.
     * fromBytes then sets the field from the record's own stored flag.
     */
    public void loadSlot(boolean altMode) {
        try {
            final RecordStore rs = RecordStore.openRecordStore("Sizzling", true);
            if (!altMode) {
                this.fromBytes(rs.getRecord(3));
            }
            else {
                this.fromBytes(rs.getRecord(4));
            }
            rs.closeRecordStore();
        }
        catch (Exception ex) {
            // Errors from fromBytes itself are caught inside it, so this path reports only store
            // errors such as a missing record.
            System.out.println("Ex in readGameData");
            ex.printStackTrace();
        }
    }

    /**
     * Reads two UTF strings in order from record 5. On any failure both fields keep their previous
     * values, which may be null.
     */
    public void loadNickname() {
        try {
            RecordStore rs = RecordStore.openRecordStore("Sizzling", true);
            DataInputStream din = null;
            try {
                byte[] data = rs.getRecord(5);
                din = new DataInputStream(new ByteArrayInputStream(data));
                this.nickname = din.readUTF();
                this.avatar = din.readUTF();
            }
            catch (Exception ex) {}
            finally {
                try {
                    // din is null if getRecord failed; the empty catch absorbs the resulting
                    // exception so the store still gets closed.
                    din.close();
                }
                catch (Exception e2) {}
            }
            rs.closeRecordStore();
        }
        catch (Exception e3) {}
    }

    /**
     * Same pattern as loadNickname, applied to record 6 and the backup fields.
     */
    public void loadBackup() {
        try {
            RecordStore rs = RecordStore.openRecordStore("Sizzling", true);
            DataInputStream din = null;
            try {
                byte[] data = rs.getRecord(6);
                din = new DataInputStream(new ByteArrayInputStream(data));
                this.backupName = din.readUTF();
                this.backupTag = din.readUTF();
            }
            catch (Exception ex) {}
            finally {
                try {
                    din.close();
                }
                catch (Exception e2) {}
            }
            rs.closeRecordStore();
        }
        catch (Exception e3) {}
    }

    public void markDirty(){
        this.dirty = true;
    }

    /**
     * Restores default settings and the 25 default entries. The score, flag and inventory fields
     * are left unchanged. load calls this before saveAll, so the defaults become the first records
     * written.
     */
    public void reset(){
        markDirty();
        completed = false;
        level = 0;
        musicMuted = false;
        soundMuted = false;
        // Fresh arrays are allocated here so toBytes can loop over all 25 entries without hitting
        // null.
        this.entryNames = new String[25];
        this.entryData = new int[25][1][3];
        // Both index defaults start at 1, so either snapshot written by saveAll carries the value
        // 1.
        this.primaryIndex = 1;
        this.altIndex = 1;
        // The ten names repeat in order: entries 10 to 19 match 0 to 9, and 20 to 24 match 0 to 4.
        this.entryNames[0]  = "Alex";
        this.entryNames[1]  = "Blake";
        this.entryNames[2]  = "Casey";
        this.entryNames[3]  = "Dana";
        this.entryNames[4]  = "Evan";
        this.entryNames[5]  = "Fern";
        this.entryNames[6]  = "Gale";
        this.entryNames[7]  = "Hale";
        this.entryNames[8]  = "Ivy";
        this.entryNames[9]  = "Jules";
        this.entryNames[10] = "Alex";
        this.entryNames[11] = "Blake";
        this.entryNames[12] = "Casey";
        this.entryNames[13] = "Dana";
        this.entryNames[14] = "Evan";
        this.entryNames[15] = "Fern";
        this.entryNames[16] = "Gale";
        this.entryNames[17] = "Hale";
        this.entryNames[18] = "Ivy";
        this.entryNames[19] = "Jules";
        this.entryNames[20] = "Alex";
        this.entryNames[21] = "Blake";
        this.entryNames[22] = "Casey";
        this.entryNames[23] = "Dana";
        this.entryNames[24] = "Evan";
        // Each entry takes three ints in its single middle slot; toBytes and fromBytes carry all
        // three for each of the 25 entries.
        entryData[0][0][0] = 1; entryData[0][0][1] = 30; entryData[0][0][2] = 8;
        entryData[1][0][0] = 1; entryData[1][0][1] = 0; entryData[1][0][2] = 40;
        entryData[2][0][0] = 1; entryData[2][0][1] = 30; entryData[2][0][2] = 30;
        entryData[3][0][0] = 1; entryData[3][0][1] = 30; entryData[3][0][2] = 52;
        entryData[4][0][0] = 1; entryData[4][0][1] = 40; entryData[4][0][2] = 10;
        entryData[5][0][0] = 1; entryData[5][0][1] = 30; entryData[5][0][2] = 13;
        entryData[6][0][0] = 1; entryData[6][0][1] = 0; entryData[6][0][2] = 43;
        entryData[7][0][0] = 1; entryData[7][0][1] = 30; entryData[7][0][2] = 30;
        entryData[8][0][0] = 1; entryData[8][0][1] = 30; entryData[8][0][2] = 20;
        entryData[9][0][0] = 1; entryData[9][0][1] = 30; entryData[9][0][2] = 10;
        entryData[10][0][0] = 2; entryData[10][0][1] = 31; entryData[10][0][2] = 8;
        entryData[11][0][0] = 1; entryData[11][0][1] = 35; entryData[11][0][2] = 40;
        entryData[12][0][0] = 2; entryData[12][0][1] = 30; entryData[12][0][2] = 30;
        entryData[13][0][0] = 3; entryData[13][0][1] = 5; entryData[13][0][2] = 20;
        entryData[14][0][0] = 3; entryData[14][0][1] = 30; entryData[14][0][2] = 10;
        entryData[15][0][0] = 3; entryData[15][0][1] = 30; entryData[15][0][2] = 50;
        entryData[16][0][0] = 2; entryData[16][0][1] = 30; entryData[16][0][2] = 40;
        entryData[17][0][0] = 3; entryData[17][0][1] = 30; entryData[17][0][2] = 30;
        entryData[18][0][0] = 4; entryData[18][0][1] = 1; entryData[18][0][2] = 20;
        entryData[19][0][0] = 4; entryData[19][0][1] = 30; entryData[19][0][2] = 10;
        entryData[20][0][0] = 4; entryData[20][0][1] = 30; entryData[20][0][2] = 8;
        entryData[21][0][0] = 3; entryData[21][0][1] = 30; entryData[21][0][2] = 40;
        entryData[22][0][0] = 4; entryData[22][0][1] = 30; entryData[22][0][2] = 30;
        entryData[23][0][0] = 5; entryData[23][0][1] = 0; entryData[23][0][2] = 20;
        entryData[24][0][0] = 5; entryData[24][0][1] = 6; entryData[24][0][2] = 10;
    }
}
