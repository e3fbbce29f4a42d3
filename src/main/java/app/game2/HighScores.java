/*
 * Stores a top-ten score table, a numeric id and a player name in three MIDP record stores, and
 * builds and checks a short base-32 code. Each score record is four ints (score, difficulty,
 * level, time) followed by a UTF name. The class is itself the comparator that sorts these
 * records, and getScores trims the store to the best ten each time it reads it. The id and name
 * stores each hold one value, read by taking the last record an enumeration returns. generateCode
 * writes enteredCode and checksum, and verifyCode regenerates the code and compares it with
 * playerName, so the name must be set or loaded first.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import app.game3.GameMidlet;

/**
 * Passed as the RecordComparator to enumerateRecords, so getScores and isHighScore get records in
 * best-first order.
 */
public class HighScores implements RecordComparator {

    private GameMidlet game;

    /**
     * All three stores stay null if opening fails in the constructor, and every later method then
     * reaches the null inside its own try block.
     */
    private RecordStore scoreStore = null;
    private RecordStore idStore = null;
    private RecordStore nameStore = null;
    public static String message = null;
    private static Random random = new Random();
    /**
     * Running digit sum, reset by generateCode and added to by encodeNumber; only meaningful
     * during one generateCode call.
     */
    private int checksum;

    /**
     * A 32-entry table, so a digit's position in it is its base-32 value; encodeNumber,
     * generateCode and verifyCode all index into it.
     */
    char[] encodeAlphabet = {
            'D', 'B', '2', '8', 'P', '9', 'Q', 'M', 'U', 'R', 'O', 'W', '1', 'F', '4', 'K', 'Z', '6', 'H', 'N', 'A', 'S', 'L', '7', '5', 'X', 'T', '3', 'J', 'V', '0', 'E'
    };

    /**
     * A second 32-entry table, used only by verifyCode to map each player name character to a
     * position.
     */
    char []decodeAlphabet = {
            'E', 'A', 'F', 'O', '4', 'P', 'W', 'T', 'Z', 'D', '6', '7', 'X', '0', '2', 'N', 'J', 'K', '8', 'B', 'U', 'M', '9', 'R', 'Q', '3', 'H', '5', 'V', '1', 'L', 'S'
    };

    private String enteredCode = new String("AAAAAAAA");
    private String playerName = new String("AAAAAAAA");

    /**
     * Opens or creates the three stores. If the score store is empty, it seeds ten default
     * entries, so a fresh install starts with a full table and isHighScore then has a lowest entry
     * to beat.
     */
    public HighScores(GameMidlet game) {
        this.game = game;

        try {
            scoreStore = RecordStore.openRecordStore("scores", true);
            idStore = RecordStore.openRecordStore("id", true);
            nameStore = RecordStore.openRecordStore("sl", true);
            if (scoreStore.getNumRecords() == 0) {
                addScore(25000, "DEMIGOD", 0, 1, 450);
                addScore(10000, "GONZO", 0, 1, 400);
                addScore(5000, "IRONMAN", 0, 1, 350);
                addScore(2500, "SUBZERO", 0, 1, 300);
                addScore(1000, "TIGGER", 0, 1, 250);
                addScore(500, "ROBOCOP", 0, 1, 200);
                addScore(250, "RAMBO", 0, 1, 150);
                addScore(100, "DONALD", 0, 1, 100);
                addScore(50, "BATMAN", 0, 1, 50);
                addScore(25, "MUZZY", 0, 1, 10);
            }
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
        }
    }

    /**
     * Serialises the entry in the same field order that compare, getScores and isHighScore read
     * back. A write failure is only printed, and whatever bytes were written are still added as a
     * record.
     */
    public void addScore(int score, String name, int difficulty, int level, int time) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeInt(score);
            dos.writeInt(difficulty);
            dos.writeInt(level);
            dos.writeInt(time);
            dos.writeUTF(name);
        } catch (IOException io) {
            System.out.println(io);
            io.printStackTrace();
        }
        byte[] buffer = bos.toByteArray();
        try {
            scoreStore.addRecord(buffer, 0, buffer.length);
        } catch (RecordStoreException rse) {
            System.out.println(rse) ;
            rse.printStackTrace();
        }
    }

    /**
     * Returns up to ten rows of [name, score, difficulty, level, time] as strings, best first.
     * Every record past the tenth is deleted as it is met. On any exception it returns null, not
     * an empty array.
     */
    public String[][] getScores() {
        try {
            int numRecordStores = scoreStore.getNumRecords();
            // The array is sized to at most ten rows, matching the counter > 9 cut-off below, so
            // rows are never written past its end.
            if (numRecordStores > 10) {
                numRecordStores = 10;
            }
            String[][] scores = new String[numRecordStores][5];
            // This comparator sorts the enumeration, so the first ten ids are the best entries. It
            // is not kept updated, as the loop deletes records while it reads them.
            RecordEnumeration re = scoreStore.enumerateRecords(null, this, false);
            int counter = 0;
            while(re.hasNextElement()) {
                int id = re.nextRecordId();
                if (counter > 9){
                    scoreStore.deleteRecord(id);
                } else {
                    ByteArrayInputStream bis = new ByteArrayInputStream(scoreStore.getRecord(id));
                    DataInputStream dis = new DataInputStream(bis);
                    int score = dis.readInt();
                    int difficulty = dis.readInt();
                    int level = dis.readInt();
                    int time = dis.readInt();
                    String name = dis.readUTF();
                    scores[counter][0] = name;
                    scores[counter][1] = String.valueOf(score);
                    scores[counter][2] = String.valueOf(difficulty);
                    scores[counter][3] = String.valueOf(level);
                    scores[counter][4] = String.valueOf(time);
                    counter++;
                }
            }

            // If the store holds fewer than ten records, the array is exactly that long, so every
            // row is filled.
            return scores;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // orders two score records: higher score first, then higher level, then lower time.
    public int compare(byte[] rec1, byte[] rec2) {
        // Only the four leading ints are read, so the trailing name never affects the order, and
        // difficulty is read but never compared. Example: (500, level 2, time 90) precedes (500,
        // level 2, time 120) because the scores and levels tie and the lower time wins.
        ByteArrayInputStream bis = new ByteArrayInputStream(rec1);
        DataInputStream dis = new DataInputStream(bis);
        ByteArrayInputStream bis2 = new ByteArrayInputStream(rec2);
        DataInputStream dis2 = new DataInputStream(bis2);

        int score1 = 0; // score
        int difficulty1 = 0; // difficulty
        int level1 = 0; // level
        int time1 = 0; // time

        int score2 = 0;
        int difficulty2 = 0;
        int level2 = 0;
        int time2 = 0;

        // If either record is too short, the fields not yet read stay 0 and the comparison goes on
        // with those zeros.
        try {
            score1 = dis.readInt();
            difficulty1 = dis.readInt();
            level1 = dis.readInt();
            time1 = dis.readInt();
            score2 = dis2.readInt();
            difficulty2 = dis2.readInt();
            level2 = dis2.readInt();
            time2 = dis2.readInt();
        } catch (EOFException eof) {
            System.out.println(eof);
            eof.printStackTrace();
        } catch (IOException io) {
            System.out.println(io);
            io.printStackTrace();
        }

        if (score1 < score2) {
            return RecordComparator.FOLLOWS;  // rec1 goes after rec2
        }

        if (score1 > score2) {
            return RecordComparator.PRECEDES;  // rec1 goes before rec2
        }

        if (level1 < level2) {
            return RecordComparator.FOLLOWS;  // rec1 goes after rec2
        }

        if (level1 > level2) {
            return RecordComparator.PRECEDES;  // rec1 goes before rec2
        }

        if (time1 > time2) {
            return RecordComparator.FOLLOWS;  // rec1 goes after rec2
        }

        if (time1 < time2) {
            return RecordComparator.PRECEDES;  // rec1 goes before rec2
        }

        return RecordComparator.EQUIVALENT;
    }

    /**
     * Writes playerName over the last record the name store's enumeration returns, so the store
     * keeps one record. It adds a record only when the store is empty.
     */
    public void saveName() {
        try {
            int id = 0;
            int numRecordStores = nameStore.getNumRecords();
            if (numRecordStores != 0) {
                // A null filter and null comparator give no defined order, so "last" means the
                // last id this enumeration happens to yield.
                RecordEnumeration re = nameStore.enumerateRecords(null, null, true);
                while (re.hasNextElement()) {
                    id = re.nextRecordId();
                }
            }
            byte[] buffer;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                dos.writeUTF(playerName);
            } catch (IOException io) {
                io.printStackTrace();
            }

            buffer = bos.toByteArray();
            try {
                if (numRecordStores != 0) {
                    nameStore.setRecord(id, buffer, 0, buffer.length);
                } else {
                    nameStore.addRecord(buffer, 0, buffer.length);
                }
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the stored id if one exists. Otherwise it persists a new random value and returns
     * that, so later calls return the same value.
     */
    public int loadOrCreateId() {
        // The value is computed on every call but is kept only on the empty-store path; reading a
        // record below overwrites it.
        int value = Math.abs(random.nextInt()) % (16 * 1024 * 1024);
        try {
            int numRecordStores = idStore.getNumRecords();
            if (numRecordStores != 0) {
                RecordEnumeration re = idStore.enumerateRecords(null, null, true);
                int id;
                // With several records, each read overwrites value, so the last enumerated record
                // wins.
                while (re.hasNextElement()) {
                    id = re.nextRecordId();
                    ByteArrayInputStream bis = new ByteArrayInputStream(idStore.getRecord(id));
                    DataInputStream dis = new DataInputStream(bis);
                    value = dis.readInt();
                }
            } else {
                byte[] buffer;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                try {
                    dos.writeInt(value);
                } catch (IOException io) {
                    io.printStackTrace();
                }

                buffer = bos.toByteArray();
                try {
                    idStore.addRecord(buffer, 0, buffer.length);
                } catch (RecordStoreException rse) {
                    rse.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * Loads playerName from the last enumerated name record. On an empty store it persists the
     * current playerName instead, which is the initial default unless setPlayerName ran first.
     */
    public void loadName() {
        try {
            int numRecordStores = nameStore.getNumRecords();
            if (numRecordStores != 0) {
                RecordEnumeration re = nameStore.enumerateRecords(null, null, true);
                int id;
                while (re.hasNextElement()) {
                    id = re.nextRecordId();
                    ByteArrayInputStream bis = new ByteArrayInputStream(nameStore.getRecord(id));
                    DataInputStream dis = new DataInputStream(bis);
                    playerName = dis.readUTF();
                }
            } else {
                byte[] buffer;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                try {
                    dos.writeUTF(playerName);
                } catch (IOException io) {
                    io.printStackTrace();
                }
                buffer = bos.toByteArray();
                try {
                    nameStore.addRecord(buffer, 0, buffer.length);
                } catch (RecordStoreException rse) {
                    rse.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decides whether a new result would enter the table. It returns true when there are fewer
     * than ten records; otherwise it finds the worst stored entry and checks whether the new
     * result beats it under the same rules as compare.
     */
    public boolean isHighScore(int score, int level, long time) {
        try {
            RecordEnumeration re = scoreStore.enumerateRecords(null, this, false);

            // This count check comes after the enumeration is built, so the enumeration is created
            // even when the method returns early.
            if (scoreStore.getNumRecords() < 10) {
                return true;
            }

            if (re.hasNextElement()) {
                int id = re.nextRecordId();
                ByteArrayInputStream bis = new ByteArrayInputStream(scoreStore.getRecord(id));
                DataInputStream dis = new DataInputStream(bis);
                long lowestScore = dis.readInt();
                int difficulty = dis.readInt();
                int lowestLevel = dis.readInt();
                long lowestTime = dis.readInt();

                // Scans every record for the worst one: lowest score, then lowest level on a tie,
                // then highest time on a further tie.
                while (re.hasNextElement()) {
                    id = re.nextRecordId();
                    bis = new ByteArrayInputStream(scoreStore.getRecord(id));
                    dis = new DataInputStream(bis);
                    int lastScore = dis.readInt();
                    difficulty = dis.readInt();
                    int lastLevel = dis.readInt();
                    int lastTime = dis.readInt();
                    if (lowestScore > lastScore) {
                        lowestScore = lastScore;
                        lowestLevel = lastLevel;
                        lowestTime = lastTime;
                    } else if (lowestScore == lastScore) {
                        if (lowestLevel > lastLevel) {
                            lowestScore = lastScore;
                            lowestLevel = lastLevel;
                            lowestTime = lastTime;
                        } else if (lowestLevel == lastLevel) {
                            if (lowestTime < lastTime) {
                                lowestScore = lastScore;
                                lowestLevel = lastLevel;
                                lowestTime = lastTime;
                            }
                        }
                    }
                }

                // Example: worst entry is score 25, level 1, time 10. A result of 25, level 1,
                // time 5 is accepted, while 25, level 1, time 10 is not, because an exact tie does
                // not qualify.
                if (score > lowestScore) {
                    return true;
                }

                if (score == lowestScore) {
                    if (lowestLevel < level) {
                        return true;
                    }

                    if (lowestLevel == level) {
                        if (lowestTime > time) {
                            return true;
                        }
                    }
                }
            } else {
                return false;
            }
            return false;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes as many records as the count read at the start. Each pass builds a new enumeration,
     * so the id it takes first belongs to a record that still exists.
     */
    public void clearScores() {
        try {
            int numRecordStores = scoreStore.getNumRecords();

            for (int i = 0; i < numRecordStores; i++) {
                RecordEnumeration re = scoreStore.enumerateRecords(null, this, false);
                int id = re.nextRecordId();
                scoreStore.deleteRecord(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 if the count cannot be read.
     */
    public int getScoreCount() {
        int records = 0;
        try {
            records = scoreStore.getNumRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return records;
    }

    /**
     * Regenerates the code from the midlet's record count, then matches its first seven characters
     * with the first seven of playerName. Position i matches when the character's index in
     * encodeAlphabet equals the name character's index in decodeAlphabet. Any character after the
     * seventh, including the checksum character, is not compared.
     */
    public boolean verifyCode() {
        enteredCode = generateCode();
        boolean isValid = false;

        // Either string shorter than seven characters means no match, which avoids charAt going
        // past the end.
        if (enteredCode.length() >= 7 && playerName.length() >= 7) {
            isValid = true;

            for (int i = 0; i < 7; i++) {
                if (encodeIndexOf(enteredCode.charAt(i)) != decodeIndexOf(playerName.charAt(i))) {
                    isValid = false;
                    break;
                }
            }
        }

        return isValid;
    }

    /**
     * Linear search for ch; returns -1 when ch is not in the table.
     */
    private int encodeIndexOf(char ch) {
        for (int i = 0; i < encodeAlphabet.length; i++) {
            if (ch == encodeAlphabet[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search over decodeAlphabet, also returning -1 on a miss.
     */
    private int decodeIndexOf(char ch) {
        for (int i = 0; i < decodeAlphabet.length; i++) {
            if (ch == decodeAlphabet[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes number in base 32 using encodeAlphabet, most significant digit first, padded on the
     * left with encodeAlphabet[0] to at least five characters. Each digit is added to checksum.
     * Example: 1000 gives two digits, 8 and 31, so the result is indices 0,0,0,31,8 and checksum
     * grows by 39.
     */
    private String encodeNumber(long number) {
        int bits = 1;

        long t = number;
        // Counts the digits: starts at 1 so that zero still yields one digit, then adds one for
        // each further 5-bit shift that leaves a positive value.
        while ((t >>= 5) > 0) {
            bits++;
        }

        String b32 = new String();

        for (int i = 0; i < bits; i++) {
            b32 = b32 + encodeAlphabet[(int) (number % 32)];
            checksum += (number % 32);
            // Removes the lowest digit and shifts the next one down, so the loop emits digits
            // least significant first.
            number = (number - (number % 32)) >> 5;
        }

        for (int i = b32.length(); i < 5; i++) {
            b32 += encodeAlphabet[0];
        }

        String s = new String();

        // Reverses the collected digits so the most significant one comes first.
        for (int i = 0; i < b32.length(); i++) {
            s += b32.charAt(b32.length() - i - 1);
        }
        return s;
    }

    /**
     * Builds the code as two fixed characters, the encoded record count, then a checksum
     * character. For counts below 32^5 the code is eight characters long.
     */
    public String generateCode() {
        // Starts from the indices of the two fixed prefix characters, 1 and 2. Example: a record
        // count of 1000 adds 39 for a total of 42, and 42 % 32 = 10 selects encodeAlphabet[10].
        checksum = 1 + 2;

        // encodeNumber adds its digits to the checksum, which becomes the last character
        enteredCode = "" + encodeAlphabet[1] + encodeAlphabet[2] + encodeNumber(game.getRecordCount());
        enteredCode += encodeAlphabet[(checksum) % 32];
        return enteredCode;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }
}
