import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
* This class handles the saving/reading of game data to/from the record store
*
*/
final class GameData {

    /**
     * Sound activated/deactivated
     */
    public boolean soundOff;
	public boolean musicOff;
    /**
     * The number of credits the user has.
     */
    public int credits = 0;
    /**
     * To check if the user game is unlocked or not
     */
    public boolean unlocked;
    /**
     * If the user has started the game or not 
     */
    public boolean started;
    /**
     * Current best time
     */
    public int bestTime;
    /**
     * Total nr of races won
     */
    public int wins;
    /**
     * Cars bought
     */
    public boolean[] carBought=new boolean[4];
    /**
     * Cars owned
     */
    public boolean[] carOwned=new boolean[4];
    /**
     * Cars unlocked
     */
    public boolean[] carUnlocked=new boolean[4];
    /**
     * Used manual transmission
     */
    public boolean useManual;
    /**
     * Car prices
     */
    public int[] carPrices=new int[4];
    /**
     * Best times for each car
     */
    public int[] bestTimes=new int[4];
    /**
     * Stars earned for each car
     */
    public byte[] carStars=new byte[4];
    /**
     * Races played
     */
    public int totalPlayed;
    /**
     * Races won
     */
    public int totalWon;
    /**
     * Engine tuning values
     */
    public byte[] tuning=new byte[3];
    /**
     * Tutorial done
     */
    public boolean tutorialDone;
    /**
     * Gears shown
     */
    public boolean gearsShown; 
    /**
     * Hint shown
     */
    public boolean hintShown; 
    /**
     * Tracks won
     */
    public boolean[] raceWon= new boolean[4];
    /**
     * Difficulty
     */
    public byte difficulty;
    /**
     * Nr of laps
     */
    public byte laps;
    /**
     * The last race 
     */
    public int lastRace;
    /**
     * Engine level
     */
    public byte engineLevel;
    /**
     * Tire level
     */
    public byte tireLevel;
    /**
     * Brake level
     */
    public byte brakeLevel;
    /**
     * Suspension level
     */
    public byte suspensionLevel;
    /**
     * Nitro level
     */
    public byte nitroLevel;
    /**
     * Car speed for each car
     */
    public byte[] carSpeed=new byte[4];
    /**
     * Car handling for each car
     */
    public byte[] carHandling=new byte[4];
    /**
     * The selected car
     */
    public byte selectedCar;
    /**
     * The selected track
     */
    public byte selectedTrack;
    /**
     * Car paint for each car 
     */
    public byte[] carPaint=new byte[4];
    /**
     * Tracks unlocked
     */
    public boolean[] trackUnlocked=new boolean[4];
    /**
     * Player name
     */
    public String playerName="";
    /**
     * high score names
     */
    public String[] highScoreNames;
    /**
     * Lap and top speed times
     */
    public int[][][] lapTimes;
    /**
     * The gear setting, stored depending on the transmission mode
     */
    public byte manualGear;
	public byte automaticGear;
	public byte musicVolume;
	public byte sfxVolume;
	public byte brightness;
    /**
     * This method is called to convert data to a byte stream
     * This is used by saveAll or saveGameData.
     * @return byte[] This can then be saved to record store
     */
    private byte[] serialize() {

        ByteArrayOutputStream bin = null;
        DataOutputStream dout = null;
        byte[] data = null;
        try {
            bin = new ByteArrayOutputStream();
            dout = new DataOutputStream(bin);
            dout.writeInt(credits);
            dout.writeBoolean(started);
            dout.writeBoolean(unlocked);
            dout.writeInt(bestTime);
            dout.writeInt(wins);
			
            for(int i=0; i < 4; i++) {
            	dout.writeBoolean(carBought[i]);
			}
            for(int i=0; i < 4; i++) {
            	dout.writeBoolean(carOwned[i]);
			}
            for(int i=0; i < 4; i++) {
            	dout.writeBoolean(carUnlocked[i]);
			}
            dout.writeBoolean(useManual);
            for(int i=0; i < 4; i++) {
            	dout.writeInt(carPrices[i]);
			}
            for(int i=0; i < 4; i++) {
            	dout.writeInt(bestTimes[i]);
			}
            for(int i=0; i < 4; i++) {
            	dout.writeByte(carStars[i]);
			}
            dout.writeInt(totalPlayed);
            dout.writeInt(totalWon);
            for(int i=0; i < 3; i++) {
            	dout.writeByte(tuning[i]);
			}
            dout.writeBoolean(tutorialDone);
            dout.writeBoolean(gearsShown);
            dout.writeBoolean(hintShown);
            dout.writeByte(difficulty);
            dout.writeByte(laps);
			dout.writeInt(lastRace);
            dout.writeByte(engineLevel);
            dout.writeByte(tireLevel);
            dout.writeByte(brakeLevel);
            dout.writeByte(suspensionLevel);
            dout.writeByte(nitroLevel);
            for(int i=0; i < 4; i++) {
            	dout.writeBoolean(raceWon[i]);
			}
            for(int i=0; i < 4; i++) {
            	dout.writeByte(carSpeed[i]);
			}
            for(int i=0; i < 4; i++) {
            	dout.writeByte(carHandling[i]);
			}
            dout.writeByte(selectedTrack);
            for(int i=0; i < 4; i++) {
            	dout.writeByte(carPaint[i]);
			}
            for(int i=0; i < 4; i++) {
            	dout.writeBoolean(trackUnlocked[i]);
			}
			dout.writeUTF(playerName);
            for(int i=0; i < 25; i++) {
            	dout.writeUTF(highScoreNames[i]);
			}
            for(int i=0; i < 25; i++) {
				for (int j=0; j < 3; j++) {
					dout.writeInt(lapTimes[i][0][j]);
				}
			}
			dout.writeByte(selectedCar);
			if (!useManual) {
				dout.writeByte(manualGear);
			}
			else {
				dout.writeByte(automaticGear);
			}
			dout.writeByte(musicVolume);
			dout.writeByte(sfxVolume);
			dout.writeByte(brightness);
			
			data = bin.toByteArray();
        } catch (Exception ex) {
            try {
                dout.close();
            } catch (Exception close) {
            }
            try {
                bin.close();
            } catch (Exception close) {
            }

        }finally {
            try {
                dout.close();
            } catch (Exception close) {
            }
            try {
                bin.close();
            } catch (Exception close) {
            }

        }
        return data;
    }

    /**
     * This method is called to parse data stored in record store
     * This is used by loadGameData
     * @param data is the byte[] whose corresponding data is extracted
     */
    private void deserialize(byte[] data) {
        DataInputStream din = null;
        try {
            din = new DataInputStream(new ByteArrayInputStream(data));
            credits = din.readInt();
            started = din.readBoolean();
            unlocked = din.readBoolean();
            bestTime = din.readInt();
            wins = din.readInt();        
            for(int i=0; i < 4; i++) {
            	carBought[i]=din.readBoolean();
			}
            for(int i=0; i < 4; i++) {
            	carOwned[i]=din.readBoolean();
			}
            for(int i=0; i < 4; i++) {
            	carUnlocked[i]=din.readBoolean();
			}
            useManual = din.readBoolean();
            for(int i=0; i < 4; i++) {
            	carPrices[i]=din.readInt();
			}
            for(int i=0; i < 4; i++) {
            	bestTimes[i]=din.readInt();
			}
            for(int i=0; i < 4; i++) {
            	carStars[i]=din.readByte();
			}
            totalPlayed = din.readInt();
            totalWon = din.readInt();
            for(int i=0; i < 3; i++) {
            	tuning[i]=din.readByte();
			}
            tutorialDone = din.readBoolean();
            gearsShown = din.readBoolean();
            hintShown = din.readBoolean();
            difficulty = din.readByte();
            laps = din.readByte();
            lastRace = din.readInt();
            engineLevel = din.readByte();
            tireLevel = din.readByte();
            brakeLevel = din.readByte();
            suspensionLevel = din.readByte();
            nitroLevel = din.readByte();
            for(int i=0; i < 4; i++) {
            	raceWon[i] = din.readBoolean();
			}
            for(int i=0; i < 4; i++) {
            	carSpeed[i] = din.readByte();
			}
            for(int i=0; i < 4; i++) {
            	carHandling[i] = din.readByte();
			}
            selectedTrack=din.readByte();
            for(int i=0; i < 4; i++) {
            	carPaint[i]=din.readByte();
			}
            for(int i=0; i < 4; i++) {
            	trackUnlocked[i]=din.readBoolean();
			}
            playerName = din.readUTF();
			highScoreNames=new String[25];
			lapTimes=new int[25][1][3];
			for(int i=0; i < 25; i++) {
            	highScoreNames[i] = din.readUTF();
			}
			for(int i=0; i < 25; i++) {
				for (int j=0; j < 3; j++) {
					lapTimes[i][0][j] = din.readInt();
				}
			}
			selectedCar = din.readByte();
			if (!useManual) {
				manualGear = din.readByte();
			}
			else {
				automaticGear = din.readByte();
			}
			musicVolume = din.readByte();
			sfxVolume = din.readByte();
			brightness = din.readByte();
        } catch (Exception ex) {
            System.out.println("in expand to var");
            ex.printStackTrace();
        } finally {
            try {
                din.close();
            } catch (Exception ex) {
            }

        }
    }

	private boolean recordAppend;
	private void writeRecord(RecordStore rs, byte[] data, int id) {

        try {
            if (recordAppend) { 
                rs.addRecord(data, 0, data.length);
            } else {

                rs.setRecord(id, data, 0, data.length);
            }
        } catch (RecordStoreNotFoundException rnf) {
            System.out.println("Ex1 in insertData for id=" + id);
        } catch (Exception notFound) {
			System.out.println("Ex2 in insertData for id=" + id + " "+data);
			notFound.printStackTrace();
        }
	}

	/**
     * Saves the sound and music settings and, when starting, writes the
     * initial game data and profile records.
     */
    public final void saveAll(boolean start) {
        RecordStore rs = null;
        byte[] data1 = new byte[1];      

        try {
            rs = RecordStore.openRecordStore("Sizzling", true);
			int temp = rs.getNumRecords();
            if (temp < 3) {
                recordAppend = true;
			}
			else {
				recordAppend = false;
			}
                data1[0] = 0;
				if (!soundOff) {
					data1[0] = 1;
				}
				writeRecord(rs, data1, 1);
                data1[0] = 0;
				if (!musicOff) {
					data1[0] = 1;
				}
				writeRecord(rs, data1, 2);
				if (start) {
					writeRecord(rs, serialize(), 3);
					useManual=true;
					writeRecord(rs, serialize(), 4);
					writeRecord(rs, new String("1").getBytes(), 5);
					writeRecord(rs, new String("1").getBytes(), 6);
				}

            rs.closeRecordStore();
        } catch (Exception ex) {
        }

    }

	public final void saveGameData(boolean secondary) {
		try {
			RecordStore rs = RecordStore.openRecordStore("Sizzling", true);
			if (!secondary) {
				writeRecord(rs,serialize(),3);
			}
			else {
				writeRecord(rs,serialize(),4);
			}
			rs.closeRecordStore();
		}
		catch(Exception ex) {
		}
	}

	public final void loadGameData(boolean secondary) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("Sizzling", true);

			if (!secondary) {
				deserialize(rs.getRecord(3));
			}
			else {
				deserialize(rs.getRecord(4));
			}
			rs.closeRecordStore();
		}
		catch(Exception ex) {
			System.out.println("Ex in readGameData");
			ex.printStackTrace();
			try {
				rs.closeRecordStore();
			} catch (Exception close) {
			}
		}
	}

	public final void loadProfile() {
		try {
			RecordStore rs = RecordStore.openRecordStore("Sizzling", true);
			DataInputStream din = null;
			try {
				byte[] data = rs.getRecord(5);
				din = new DataInputStream(new ByteArrayInputStream(data));
				profileName = din.readUTF();
				country = din.readUTF();
			} catch (Exception ex) {
			} finally {
				try {
					din.close();
				} catch (Exception ex) {
				}
			}
			rs.closeRecordStore();
        } catch (Exception ex) {
        }

	}

	public final void loadTeam() {
        try {
			RecordStore rs = RecordStore.openRecordStore("Sizzling", true);
			DataInputStream din = null;
			try {
				byte[] data = rs.getRecord(6);
				din = new DataInputStream(new ByteArrayInputStream(data));
 				clubName =  din.readUTF();
 				clubCity = din.readUTF();
			} catch (Exception ex) {
			} finally {
				try {
					din.close();
				} catch (Exception ex) {
				}
			}
			rs.closeRecordStore();
        } catch (Exception ex) {
        }

	}


	public String profileName;
	public String country;
    public String clubName;
    public String clubCity;

}
