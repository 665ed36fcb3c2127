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
     * Set while the race is stopped
     */
    public boolean stopped;
    /**
     * A race is in progress and can be continued
     */
    public boolean inProgress;
    /**
     * Left edge of the view on the map; added to the player car's screen position
     */
    public int viewX;
    /**
     * Top edge of the view on the map
     */
    public int viewY;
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
     * Quick Race, against the computer cars; false for Time Achiever
     */
    public boolean raceMode;
    /**
     * X of each car: on the screen for the player, on the map for the others
     */
    public int[] carX=new int[4];
    /**
     * Y of each car, as carX
     */
    public int[] carY=new int[4];
    /**
     * Stars earned for each car
     */
    public byte[] carStars=new byte[4];
    /**
     * X of the map on the screen, zero or less
     */
    public int mapX;
    /**
     * Y of the map on the screen, zero or less
     */
    public int mapY;
    /**
     * Race time: minutes, seconds, hundredths
     */
    public byte[] raceTime=new byte[3];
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
     * Each car has finished the race
     */
    public boolean[] finished= new boolean[4];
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
     * The player's car, from 0
     */
    public byte car;
    /**
     * The track, from 1; 5 is the downloaded track
     */
    public byte track;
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
     * Laps done by each car
     */
    public byte[] lapsDone=new byte[4];
    /**
     * Car handling for each car
     */
    public byte[] carHandling=new byte[4];
    /**
     * Laps of a Quick Race
     */
    public byte raceLaps;
    /**
     * Speed of the player's car
     */
    public byte speed;
    /**
     * Finishing position of the player, in [0]
     */
    public byte[] position=new byte[4];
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
     * Tracks open in Time Achiever and in Quick Race; a slot stores the one of its mode
     */
    public byte timeTracksUnlocked;
	public byte raceTracksUnlocked;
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
            dout.writeBoolean(inProgress);
            dout.writeBoolean(stopped);
            dout.writeInt(viewX);
            dout.writeInt(viewY);
			
            for(int i=0; i < 4; i++) {
            	dout.writeBoolean(carBought[i]);
			}
            for(int i=0; i < 4; i++) {
            	dout.writeBoolean(carOwned[i]);
			}
            for(int i=0; i < 4; i++) {
            	dout.writeBoolean(carUnlocked[i]);
			}
            dout.writeBoolean(raceMode);
            for(int i=0; i < 4; i++) {
            	dout.writeInt(carX[i]);
			}
            for(int i=0; i < 4; i++) {
            	dout.writeInt(carY[i]);
			}
            for(int i=0; i < 4; i++) {
            	dout.writeByte(carStars[i]);
			}
            dout.writeInt(mapX);
            dout.writeInt(mapY);
            for(int i=0; i < 3; i++) {
            	dout.writeByte(raceTime[i]);
			}
            dout.writeBoolean(tutorialDone);
            dout.writeBoolean(gearsShown);
            dout.writeBoolean(hintShown);
            dout.writeByte(difficulty);
            dout.writeByte(laps);
			dout.writeInt(lastRace);
            dout.writeByte(car);
            dout.writeByte(track);
            dout.writeByte(brakeLevel);
            dout.writeByte(suspensionLevel);
            dout.writeByte(nitroLevel);
            for(int i=0; i < 4; i++) {
            	dout.writeBoolean(finished[i]);
			}
            for(int i=0; i < 4; i++) {
            	dout.writeByte(lapsDone[i]);
			}
            for(int i=0; i < 4; i++) {
            	dout.writeByte(carHandling[i]);
			}
            dout.writeByte(speed);
            for(int i=0; i < 4; i++) {
            	dout.writeByte(position[i]);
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
			dout.writeByte(raceLaps);
			if (!raceMode) {
				dout.writeByte(timeTracksUnlocked);
			}
			else {
				dout.writeByte(raceTracksUnlocked);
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
            inProgress = din.readBoolean();
            stopped = din.readBoolean();
            viewX = din.readInt();
            viewY = din.readInt();        
            for(int i=0; i < 4; i++) {
            	carBought[i]=din.readBoolean();
			}
            for(int i=0; i < 4; i++) {
            	carOwned[i]=din.readBoolean();
			}
            for(int i=0; i < 4; i++) {
            	carUnlocked[i]=din.readBoolean();
			}
            raceMode = din.readBoolean();
            for(int i=0; i < 4; i++) {
            	carX[i]=din.readInt();
			}
            for(int i=0; i < 4; i++) {
            	carY[i]=din.readInt();
			}
            for(int i=0; i < 4; i++) {
            	carStars[i]=din.readByte();
			}
            mapX = din.readInt();
            mapY = din.readInt();
            for(int i=0; i < 3; i++) {
            	raceTime[i]=din.readByte();
			}
            tutorialDone = din.readBoolean();
            gearsShown = din.readBoolean();
            hintShown = din.readBoolean();
            difficulty = din.readByte();
            laps = din.readByte();
            lastRace = din.readInt();
            car = din.readByte();
            track = din.readByte();
            brakeLevel = din.readByte();
            suspensionLevel = din.readByte();
            nitroLevel = din.readByte();
            for(int i=0; i < 4; i++) {
            	finished[i] = din.readBoolean();
			}
            for(int i=0; i < 4; i++) {
            	lapsDone[i] = din.readByte();
			}
            for(int i=0; i < 4; i++) {
            	carHandling[i] = din.readByte();
			}
            speed=din.readByte();
            for(int i=0; i < 4; i++) {
            	position[i]=din.readByte();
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
			raceLaps = din.readByte();
			if (!raceMode) {
				timeTracksUnlocked = din.readByte();
			}
			else {
				raceTracksUnlocked = din.readByte();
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
					raceMode=true;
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

	public final void loadCustomTrack() {
		try {
			RecordStore rs = RecordStore.openRecordStore("Sizzling", true);
			DataInputStream din = null;
			try {
				byte[] data = rs.getRecord(5);
				din = new DataInputStream(new ByteArrayInputStream(data));
				customTrackHeader = din.readUTF();
				customTrackData = din.readUTF();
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

	public final void loadCustomCar() {
        try {
			RecordStore rs = RecordStore.openRecordStore("Sizzling", true);
			DataInputStream din = null;
			try {
				byte[] data = rs.getRecord(6);
				din = new DataInputStream(new ByteArrayInputStream(data));
 				customCarName =  din.readUTF();
 				customCarImage = din.readUTF();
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


	public String customTrackHeader;
	public String customTrackData;
    public String customCarName;
    public String customCarImage;

}
