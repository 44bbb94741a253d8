import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas {

    public static int fontHeight = smallFont.getHeight();
    protected static final byte MODE_LIST = 5;
    protected static final byte BASE_STATE = 7;
    public static int frameTick2 = 0;
    GameData gameData;

    int offsetX = 32;
    int offsetY = 58;
    byte mode;
    byte colOffset = 3;
    byte activeTab;
    boolean actionDone;
    boolean busy;

    byte[][] iconRects = {{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}};
    static int pageCount, pageIndex;
    static short coins = 1;
    
    byte questIndex;
    static RecordStore recordStore;
    static byte[][] archiveData = new byte[slotCount][4];
    static String[] altData = new String[slotCount];
    static byte[][] nameBytes = new byte[slotCount][];
    static byte[][] dataBytes = new byte[slotCount][];
    Calendar calendar;
    byte saveProgress;
    byte firstListSize;
    byte itemCount;
    static byte difficulty = (byte) 2;
    static byte extraFlag;
    int cursor2 = 0;
    
    /**
     * Maps a quest index (0 to 16, one per entry of taskTitles) to a status that indexes
     * stateColors, so every result must stay in 0..2. Cases 7 and 8 return 0 when none of their
     * tested values match.
     */
    int getTaskStatus(int quest) {
		switch (quest) {
		case 0:
			return Profile.stats[10];
		case 1:
			return Profile.stats[8];
		
		case 2:
			return Profile.stats[112];
		case 3:
			return Profile.stats[213];
		case 4:
			return Profile.stats[214];
		case 5:
			return Profile.stats[215];
		case 6:
			return Profile.stats[110];
		case 7:
			if (Profile.stats[99] == 3)
				return 2;
			else {
				if (Profile.stats[98] == 0)
					return 0;
				if (Profile.stats[98] == 1)
					return 1;
			}
			break;
		case 8:
			if (Profile.stats[81] == 0)
				return 1;
			if (Profile.stats[81] == 2)
				return 2;
			break;
		case 9:
			// The +1 turns a stored 0 or 1 into status 1 or 2; stored values must stay 0 or 1 for
			// the result to remain a valid stateColors index.
			return Profile.stats[118] + 1;
		case 10:
			return Profile.stats[114] + 1;
		case 11:
			return Profile.stats[115] + 1;
		case 12:
			return Profile.stats[116] + 1;
		case 13:
			return Profile.stats[117] + 1;
		case 14:
			return Profile.stats[210] + 1;
		case 15:
			return Profile.stats[211] < 4 ? 1 : 2;
		case 16:
			return Profile.stats[109] + 1;
		}
		return 0;
	}
    
    /**
     * Page 1 shows the quest list, or the selected quest's detail when actionDone is set; page 0
     * shows tutorial text.
     */
    void drawTaskPanel(int screenX, int screenY) {
        pageCount = 2;
        setActiveTab(1);
        drawPanel((short) 265, iconRects, screenX + 120 - 60, screenY + offsetY - 5, 120, 32, 15062383, 1, false);
        Painter.drawIcon(257, screenX + 120 - 16, screenY + offsetY + 18, pageIndex == 0 ? 0 : 32, 0, 32, 17, 36, (byte) 0, 1);
        if (pageIndex == 1) {
            int tasksPerView = 5;
            int[] stateColors = {8224125, 16711680, 65280};
            String[] taskTitles = {"拯救小鸡", "美容养颜", "罢工的小鸡", "窃听风云",//3
                "鸡与酒的交易", "柳暗花明", "笑断肠", "迷路的小杰",//7
                "将军令碎片一","将军令碎片二","将军令碎片三","将军令碎片四","将军令碎片五","将军令碎片六",//13
                "感天动地",//14
                "战无不胜",//15
                "失落的神器",//16
            };

            if (actionDone) {
                String[] taskDetail = splitText(TextTable.questTexts[(int) questIndex], 8);
                for (int j = 0; j < taskDetail.length; j++) {
                    Painter.drawText((byte) 4, taskDetail[j], screenX + offsetX + 15,
                        screenY + offsetY + 65 + j * 22 + fontHeight / 2, 36, 16777157, 1);
                }
                // Only status 1 gets the unfinished label in red; statuses 0 and 2 both get the
                // finished label in green.
                Painter.drawText((byte) 4, (getTaskStatus((int) questIndex) == 1) ? "【未完成】" : "【已完成】",
                    screenX + offsetX + 15, screenY + offsetY + 45,
                    36, (getTaskStatus((int) questIndex) == 1) ? (int) stateColors[1] : (int) stateColors[2], 1);
            } else {
                // Rounds down to the start of the five-row page that holds the selection. For
                // example, questIndex 7 gives startIdx 5, with the highlight on row 2.
                int startIdx = questIndex >= tasksPerView ? questIndex / tasksPerView * tasksPerView : 0;

                drawFramedPanel(screenX + offsetX + 15,
                    screenY + offsetY + 25 + (questIndex - startIdx) * 22 + fontHeight / 2,
                    135, 25, 1, 1, 2558464, false);
                Painter.drawScrollBar((byte) 1, screenX + offsetX + 155, screenY + offsetY + 35, 3, 140, true, 20, 9803157, 1);
                drawSlider(screenX + offsetX + 155, screenY + offsetY + 35, (int) questIndex, taskTitles.length, 140, 1);

                for (int j = startIdx; j < taskTitles.length && j < startIdx + tasksPerView; j++) {
                    Painter.drawText((byte) 4, taskTitles[j], screenX + offsetX + 30,
                        screenY + offsetY + 45 + (j - startIdx) * 22 + fontHeight / 2,
                        36, stateColors[getTaskStatus(j)], 1);
                }
                drawSlotIcon(screenX + offsetX + 20, screenY + offsetY + 45 + (questIndex - startIdx) * 22, 1, 1);
            }
        } else {
            // coins counts from 1 here, so coins 1 reads pageTexts[0].
            String[] tutorialText = splitText(TextTable.pageTexts[(int) (coins - 1)], 8);
            int viewStart = pageIndex * 9;
            for (int j = 0; j < 9; j++) {
                if (viewStart + j < tutorialText.length) {
                    Painter.drawText((byte) 4, tutorialText[viewStart + j], screenX + offsetX + 15,
                        screenY + offsetY + 45 + j * 22 + fontHeight / 2,
                        36, 16777157, 1);
                }
            }
        }
        drawPageArrow(screenX + offsetX + 58, screenY + offsetY + 10, 3, 1);
        drawPageArrow(screenX + offsetX + 117, screenY + offsetY + 10, 1, 1);
        drawSelectionArrows(-1, 1, false);
    }
    
    public void clearSaveData() {
        try {
            RecordStore.deleteRecordStore("sg_tmq");
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    private static void openRecordStore() {
        try {
            recordStore = RecordStore.openRecordStore("sg_tmq", true);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    private static void closeRecordStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Seeds only an empty store. Two 4-byte placeholders become records 1 and 2 (the save slots)
     * and smsDb becomes record 3, because record IDs are handed out from 1 in the order records
     * are added. A store that already has records gets nothing written.
     */
    public void initSaveData() {
        openRecordStore();

        try {
            if (recordStore.getNumRecords() < 1) {
                byte[] emptySave = {(byte) 0, (byte) 0, (byte) 0, (byte) 0};
                recordStore.addRecord(emptySave, 0, emptySave.length);
                recordStore.addRecord(emptySave, 0, emptySave.length);
                recordStore.addRecord(Alerts.smsDb, 0, Alerts.smsDb.length);
                recordStore.closeRecordStore();
                return;
            }
        } catch (Exception error) {
            return;
        }
    }

    public void readSmsDb() {
        openRecordStore();

        try {
            // Record 3 holds smsDb. read fills at most smsDb.length bytes, so a shorter record
            // leaves the remaining bytes as they were.
            DataInputStream reader = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(3)));
            reader.read(Alerts.smsDb);
            reader.close();
        } catch (InvalidRecordIDException error) {
            try {
                // When record 3 is missing, the current smsDb is added instead; it receives ID 3
                // only if records 1 and 2 already exist.
                recordStore.addRecord(Alerts.smsDb, 0, Alerts.smsDb.length);
            } catch (RecordStoreException inner) {
                System.out.println("readSmsDB addRecord error!");
            }
        } catch (Exception ex) {
        } finally {
            closeRecordStore();
        }
    }

    public static void writeSmsDb() {
        openRecordStore();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(bytes);

        try {
            writer.write(Alerts.smsDb);
            byte[] payload = bytes.toByteArray();
            recordStore.setRecord(3, payload, 0, payload.length);
            bytes.close();
            writer.close();
        } catch (InvalidRecordIDException error) {
            try {
                recordStore.addRecord(Alerts.smsDb, 0, Alerts.smsDb.length);
            } catch (RecordStoreException notFound) {
                System.out.println("writeSmsDB addRecord error!");
            }
        } catch (Exception ex) {
        } finally {
            closeRecordStore();
        }
    }
    
    /**
     * Fills the slot summary for a save: month, day, hour, minute, quest title and each party
     * member's rank.
     */
    void saveRecordInfo(int slotIndex) {
        // Calendar field 2 is MONTH, which counts from 0, hence the +1; fields 5, 11 and 12 are
        // DAY_OF_MONTH, HOUR_OF_DAY and MINUTE. 14:07 on March 5 gives {3, 5, 14, 7}.
        archiveData[slotIndex][0] = (byte) (calendar.get(2) + 1);
        archiveData[slotIndex][1] = (byte) calendar.get(5);
        archiveData[slotIndex][2] = (byte) calendar.get(11);
        archiveData[slotIndex][3] = (byte) calendar.get(12);
        altData[(int) slotIndex] = gameData.currentQuest.title;
        // This is the same array object as partyIds, not a copy.
        nameBytes[(int) slotIndex] = gameData.partyIds;
        dataBytes[(int) slotIndex] = new byte[gameData.partyIds.length];

        for (int j = 0; j < gameData.partyIds.length; j++) {
            dataBytes[(int) slotIndex][j] = (byte) gameData.members[gameData.partyIds[j]].rank;
        }
    }


    /**
     * Does one step per call, selected by saveProgress, and returns true only once saveProgress
     * reaches 8, so callers must keep calling until then. Steps 0, 1 and 5 to 7 only advance the
     * counter. On a write failure, saveProgress resets to 0, busy is cleared and false is
     * returned.
     */
    public boolean saveSlot(int slotIndex) {
        calendar = Calendar.getInstance();
        
        switch (saveProgress) {
            case 2: {
                gameData.applyStats(gameData.actors[gameData.charIndex].power(),
                    gameData.actors[gameData.charIndex].defense(),
                    gameData.actors[gameData.charIndex].counter,
                    gameData.actors[gameData.charIndex].speed);
                saveRecordInfo(slotIndex);
                break;
            }
            case 3: {
                openRecordStore();
                break;
            }
            case 4: {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream writer = new DataOutputStream(bytes);

                    // The field order and widths below are the byte format of the slot record;
                    // changing any of them changes what record slotIndex + 1 holds.
                    for (int j = 0; j < archiveData[slotIndex].length; j++) {
                        writer.writeByte(archiveData[slotIndex][j]);
                    }

                    // Only nameBytes is preceded by a length byte. dataBytes follows with no count
                    // because saveRecordInfo sizes it to the same length.
                    writer.writeByte(nameBytes[slotIndex].length);

                    for (int j = 0; j < nameBytes[slotIndex].length; j++) {
                        writer.writeByte(nameBytes[slotIndex][j]);
                    }

                    for (int j = 0; j < dataBytes[slotIndex].length; j++) {
                        writer.writeByte(dataBytes[slotIndex][j]);
                    }

                    // writeByte keeps only the low 8 bits, so each stat is stored as one byte.
                    for (int j = 0; j < 300; j++) {
                        writer.writeByte(Profile.stats[j]);
                    }

                    for (int j = 0; j < 10; j++) {
                        for (int k = 0; k < 3; k++) {
                            writer.writeShort(Profile.skillSlots[j][k]);
                        }
                    }

                    writer.writeShort(gameData.gold);
                    writer.writeShort(gameData.steps);
                    writer.writeShort(gameData.seed);
                    writer.writeBoolean(gameData.helpShown);
                    writer.writeByte(gameData.charIndex);
                    writer.writeByte(difficulty);
                    writer.writeByte(extraFlag);
                    writer.writeByte(gameData.mapId);
                    writer.writeShort(coins);
                    writer.writeInt(gameData.playTime);

                    for (int j = 0; j < gameData.inventory.length; j++) {
                        for (int k = 0; k < gameData.inventory[j].length; k++) {
                            writer.writeByte(gameData.inventory[j][k]);
                        }
                    }

                    for (int j = 0; j < gameData.equipment.length; j++) {
                        for (int k = 0; k < gameData.equipment[j].length; k++) {
                            writer.writeByte(gameData.equipment[j][k]);
                        }
                    }

                    for (int j = 0; j < gameData.flagsTable.length; j++) {
                        for (int k = 0; k < gameData.flagsTable[j].length; k++) {
                            writer.writeByte(gameData.flagsTable[j][k]);
                        }
                    }

                    // Stages 45 to 55 inclusive: 11 start points of two shorts each, 44 bytes.
                    for (int j = 45; j <= 55; j++) {
                        writer.writeShort(gameData.stages[j].startX);
                        writer.writeShort(gameData.stages[j].startY);
                    }

                    for (int j = 0; j < TextTable.table.length; j++) {
                        for (int k = 0; k < TextTable.table[j].length; k++) {
                            writer.writeShort(TextTable.table[j][k]);
                        }
                    }

                    // A null list is written as count 0 with no entries. Counts are cast to byte,
                    // so a list longer than 127 writes a count that no longer matches the entries.
                    firstListSize = (byte) (gameData.shopItems == null ? 0 : gameData.shopItems.length);
                    itemCount = (byte) (gameData.shopTypes == null ? 0 : gameData.shopTypes.length);
                    writer.writeByte(firstListSize);
                    writer.writeByte(itemCount);

                    if (firstListSize != 0) {
                        for (int j = 0; j < gameData.shopItems.length; j++) {
                            writer.writeByte(gameData.shopItems[j]);
                        }
                    }

                    if (itemCount != 0) {
                        for (int j = 0; j < gameData.shopTypes.length; j++) {
                            writer.writeByte(gameData.shopTypes[j]);
                        }
                    }

                    writer.writeByte(gameData.partyIds.length);

                    for (int j = 0; j < gameData.partyIds.length; j++) {
                        writer.writeByte(gameData.partyIds[j]);
                    }

                    // Always writes exactly three members, whatever the party size.
                    for (int j = 0; j < 3; j++) {
                        writer.writeByte(gameData.members[j].rank);
                        writer.writeShort(gameData.members[j].exp);
                        writer.writeShort(gameData.members[j].hp);
                        writer.writeShort(gameData.members[j].mp);

                        for (int k = 0; k < gameData.members[j].equipSlots.length; k++) {
                            for (int m = 0; m < gameData.members[j].equipSlots[k].length; m++) {
                                writer.writeByte(gameData.members[j].equipSlots[k][m]);
                            }
                        }

                        writer.writeByte(gameData.members[j].skills == null ? 0 : gameData.members[j].skills.length);

                        if (gameData.members[j].skills != null) {
                            for (int k = 0; k < gameData.members[j].skills.length; k++) {
                                writer.writeByte(gameData.members[j].skills[k]);
                            }
                        }
                    }

                    byte[] payload = bytes.toByteArray();
                    bytes.close();
                    writer.close();

                    try {
                        // Slot N lives in record N + 1. If setRecord throws, addRecord takes the
                        // next free ID instead.
                        recordStore.setRecord(slotIndex + 1, payload, 0, payload.length);
                    } catch (Exception error) {
                        recordStore.addRecord(payload, 0, payload.length);
                    }

                    recordStore.closeRecordStore();
                    break;
                } catch (Exception error) {
                    error.printStackTrace();
                    saveProgress = 0;
                    busy = false;
                    startScroll(new String[]{"保存出错！"});
                    return false;
                }
            }
            case 8: {
                return true;
            }
        }

        // Steps with no case, and steps 2 to 4 once they succeed, move on to the next step here.
        saveProgress++;
        return false;
    }
}
