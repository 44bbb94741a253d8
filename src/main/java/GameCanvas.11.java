import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas {

    public static int fontHeight = GameCanvas.smallFont.getHeight();
    protected static final byte STATE_7 = 7;
    protected static final byte STATE_43 = 43;
    protected static final byte STATE_65 = 65;
    static byte emptyCode = -3;
    static int cursor3 = 0;
    public static int frameCounter = 0;
    GameData gameData;
    int offsetX = 32;
    int offsetY = 58;
    boolean stateFlag;
    byte subMode = 0;
    static byte baseStep = 15;
    static int pageCount;
    int itemsPerPage = 9;
    byte[][] iconRects = {{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}};
    static int pageIndex;
    static byte difficulty = 2;
    static byte extraFlag;
    static byte[][] archiveData = new byte[GameCanvas.slotCount][4];

    static byte[][] nameBytes = new byte[GameCanvas.slotCount][];
    static byte[][] dataBytes = new byte[GameCanvas.slotCount][];
    short[] menuIcons = {63, 64, 65, 66};
    byte animFrame;
    int cursor2 = 0;
    int canvasWidth = 300;
    int canvasHeight = 240;
    int fadeSteps = 8;
    int waveScale = 2;
    int waveOffset = 36;
    short[][] layout;
    short effectTick;
    int effectType;
    int frameTick;
    static boolean effectActive = false;

    static RecordStore recordStore;

    /* Loads save slot index; the full game state is read only when isNewGame is set. */
    public boolean loadRecord(int index, boolean isNewGame) {
        int i = index;
        openRecordStore();
        try {
            // RMS record IDs start at 1, so slot i lives in record i + 1.
            ByteArrayInputStream bis = new ByteArrayInputStream(recordStore.getRecord(i + 1));
            DataInputStream dis = new DataInputStream(bis);
            int m = 0;
            // The reads below must follow the exact field order and widths the save writer used.
            // One skipped or extra read shifts every later field.
            while (m < archiveData[i].length) {
                archiveData[i][m] = dis.readByte();
                m++;
            }
            // The length byte is signed. A negative value throws, the catch returns false, and a
            // failed read looks the same to callers as a fresh slot.
            nameBytes[i] = new byte[dis.readByte()];
            // The data block has no length of its own; it always has as many bytes as the name.
            dataBytes[i] = new byte[nameBytes[i].length];
            int n = 0;
            while (n < nameBytes[i].length) {
                nameBytes[i][n] = dis.readByte();
                n++;
            }
            int k2 = 0;
            while (k2 < dataBytes[i].length) {
                dataBytes[i][k2] = dis.readByte();
                k2++;
            }
            if (isNewGame) {
                // A zero in header byte 1 marks an unused slot. The game is initialised fresh and
                // false is returned, so the caller can tell that nothing was restored.
                if (archiveData[i][1] == 0) {
                    this.gameData.initNewGame();
                    bis.close();
                    dis.close();
                    recordStore.closeRecordStore();
                    return false;
                }
                // 10 * 30 = 300 flag bytes, followed by 10 x 3 = 30 shorts of entries.
                Profile.flags = new byte[(10 * 30)];
                int n2 = 0;
                while (n2 < Profile.flags.length) {
                    Profile.flags[n2] = dis.readByte();
                    n2++;
                }
                Profile.entries = new short[10][3];
                int n3 = 0;
                while (n3 < Profile.entries.length) {
                    int n4 = 0;
                    while (n4 < Profile.entries[n3].length) {
                        Profile.entries[n3][n4] = dis.readShort();
                        n4++;
                    }
                    n3++;
                }
                GameData.sceneId = dis.readShort();
                GameData.sceneX = dis.readShort();
                GameData.sceneY = dis.readShort();
                GameData.storyFlag = dis.readBoolean();
                GameData.chapter = dis.readByte();
                difficulty = dis.readByte();
                extraFlag = dis.readByte();
                GameData.leaderIndex = dis.readByte();
                coins = dis.readShort();
                GameData.money = dis.readInt();
                int n5 = 0;
                while (n5 < GameData.taskStates.length) {
                    int n6 = 0;
                    while (n6 < GameData.taskStates[n5].length) {
                        GameData.taskStates[n5][n6] = dis.readByte();
                        n6++;
                    }
                    n5++;
                }
                int n7 = 0;
                while (n7 < GameData.eventStates.length) {
                    int n8 = 0;
                    while (n8 < GameData.eventStates[n7].length) {
                        GameData.eventStates[n7][n8] = dis.readByte();
                        n8++;
                    }
                    n7++;
                }
                int n9 = 0;
                while (n9 < GameData.mapStates.length) {
                    int n10 = 0;
                    while (n10 < GameData.mapStates[n9].length) {
                        GameData.mapStates[n9][n10] = dis.readByte();
                        n10++;
                    }
                    n9++;
                }
                // Only items 45 to 55 inclusive are stored: 11 items with two shorts each.
                int n11 = 45;
                while (n11 <= 55) {
                    GameData.items[n11].count = dis.readShort();
                    GameData.items[n11].limit = dis.readShort();
                    n11++;
                }
                int n12 = 0;
                while (n12 < TextTable.values.length) {
                    int n13 = 0;
                    while (n13 < TextTable.values[n12].length) {
                        TextTable.values[n12][n13] = dis.readShort();
                        n13++;
                    }
                    n12++;
                }
                this.firstListSize = dis.readByte();
                this.itemCount = dis.readByte();
                // A zero count is stored as a null list, not an empty array, so readers of these
                // lists must check for null.
                GameData.firstList = this.firstListSize == 0 ? null : new byte[this.firstListSize];
                GameData.itemList = this.itemCount == 0 ? null : new byte[this.itemCount];
                if (this.firstListSize != 0) {
                    int n14 = 0;
                    while (n14 < GameData.firstList.length) {
                        GameData.firstList[n14] = dis.readByte();
                        n14++;
                    }
                }
                if (this.itemCount != 0) {
                    int n16 = 0;
                    while (n16 < GameData.itemList.length) {
                        GameData.itemList[n16] = dis.readByte();
                        n16++;
                    }
                }
                GameData.partyMembers = new byte[dis.readByte()];
                int n18 = 0;
                while (n18 < GameData.partyMembers.length) {
                    GameData.partyMembers[n18] = dis.readByte();
                    n18++;
                }
                int n19 = 0;
                // Exactly three heroes are read, whatever the party size.
                while (n19 < 3) {
                    GameData.heroes[n19].weight = dis.readByte();
                    GameData.heroes[n19].hp = dis.readShort();
                    GameData.heroes[n19].mp = dis.readShort();
                    GameData.heroes[n19].exp = dis.readShort();
                    int n20 = 0;
                    while (n20 < GameData.heroes[n19].skillLevels.length) {
                        int n21 = 0;
                        while (n21 < GameData.heroes[n19].skillLevels[n20].length) {
                            GameData.heroes[n19].skillLevels[n20][n21] = dis.readByte();
                            n21++;
                        }
                        n20++;
                    }
                    byte learnedCount = dis.readByte();
                    // With a zero count the hero's learnedSkills array is left as it was, not
                    // cleared.
                    if (learnedCount != 0) {
                        GameData.heroes[n19].learnedSkills = new byte[learnedCount];
                        int n22 = 0;
                        while (n22 < GameData.heroes[n19].learnedSkills.length) {
                            GameData.heroes[n19].learnedSkills[n22] = dis.readByte();
                            n22++;
                        }
                    }
                    n19++;
                }
            }
            bis.close();
            dis.close();
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void drawLabel(int x, int y, int w, int h, int anch, boolean active, String text) {
        int pixelColor = 15062383;
        drawPanel((short) 264, iconRects, x, y, w, h, pixelColor, anch, false);
        Painter.drawString((byte) 4, text, x + w / 2 + 1, y + (h / 2) - 1, 32 | 1, active ? 999858 : 7208956, anch);
    }

    public void drawTextPage(int x, int y) {
        int px = x;
        int py = y;
        drawFrame(0, 1);
        String message = "\u80dc\u8d25\u4e43\u5175\u5bb6\u5e38\u4e8b\uff0c\u5927\u4fa0\u65e0\u9700\u91cd\u65b0\u6765\u8fc7\uff0c\u82b112000\u6e38\u620f\u91d1\u5e01\u590d\u6d3b\uff0c\u91cd\u8fd4\u6218\u6597\u3002\uff08\u65e0\u9700\u53d1\u9001\u77ed\u4fe1\uff01\uff09";
        itemsPerPage = 9;
        String[] textCache = splitText(message, 11);
        // This rounds up, so 20 lines at 9 per page give (19 / 9) + 1 = 3 pages.
        pageCount = ((textCache.length - 1) / itemsPerPage) + 1;
        if (pageIndex >= pageCount || pageIndex < 0) {
            // Wraps one step past either end. With 3 pages, -1 becomes 2 and 3 becomes 0.
            pageIndex = (pageIndex + pageCount) % pageCount;
        }
        int page3 = pageIndex * itemsPerPage;
        int itemPerPage = 0;
        while (itemPerPage < itemsPerPage && page3 + itemPerPage < textCache.length) {
            Painter.drawString((byte) 4, textCache[page3 + itemPerPage], px + 120, py + 30 + (itemPerPage * 19), 16 | 1, 16775337, 10);
            itemPerPage++;
        }
        if (pageIndex != 0) {
            Painter.drawString((byte) 4, "<<", px + 120 - 1, py + 320 - 2, 8 | 32, frameCounter % 3 == 0 ? 16777215 : 16711680, 10);
        }
        if (pageIndex != pageCount - 1) {
            Painter.drawString((byte) 4, ">>", px + 120 + 1, py + 320 - 2, 4 | 32, frameCounter % 3 == 0 ? 16777215 : 16711680, 10);
        }
        // The confirm key appears only once the last page is reached.
        if (pageIndex == pageCount - 1) {
            Painter.drawString((byte) 4, "确定", Viewport.originX + 2, Viewport.originY + 320 - 2, 4 | 32, 16775337, 500);
        }
        Painter.drawString((byte) 4, "放弃", Viewport.originX + 240 - 2, Viewport.originY + 320 - 2, 8 | 32, 16775337, 500);
    }

    // Draws image 278 in two-pixel rows, each shifted sideways along a sine wave.
    public void drawWaves() {
        int i = 0;
        while (i < this.canvasWidth / 2) {
            // Row i draws two pixels at y = 2i. The wave phase is i * 8 + cursor2 * 36. The sine
            // product is shifted right 16 bits to get the x shift.
            Painter.drawRegion(278, (Viewport.originX - 4) + ((Painter.sin((i * this.fadeSteps) + (this.cursor2 * this.waveOffset)) * this.waveScale) >> 16), (i * 2) + Viewport.originY, (this.canvasHeight >>> 1) - (this.canvasHeight / 2), i * 2, this.canvasHeight, 2, 36, (byte) 0, 10);
            i++;
        }
        // This tests the value before the increment. cursor2 therefore runs 0 to 10, so the wave
        // loops every 11 frames.
        if (this.cursor2++ > 9) {
            this.cursor2 = 0;
        }
    }

    public void drawSoftKeys(String leftKey, String rightKey) {
        // A null label leaves that soft key blank.
        if (leftKey != null) {
            Painter.drawString((byte) 4, leftKey, Viewport.originX + 2, Viewport.originY + 320 - 2, 4 | 32, 16775337, 500);
        }
        if (rightKey != null) {
            Painter.drawString((byte) 4, rightKey, Viewport.originX + 240 - 2, Viewport.originY + 320 - 2, 8 | 32, 16775337, 500);
        }
    }
    byte firstListSize;
    byte itemCount;

    int cachedIndex;

    static short coins = 1;

    /**
     * These are the images that drawMenu uses: the entry icons and the tab strip 187.
     */
    private void loadMenuImages() {
        for (int i = 0; i < this.menuIcons.length; i++) {
            Painter.loadImage(this.menuIcons[i]);
        }
        Painter.loadImage(187);
    }

    void drawBoard(int x, int y, int layer) {
        this.cachedIndex++;
        drawFrame(0, layer);
        Painter.drawImage(174, x + this.offsetX, y + this.offsetY, 20, (byte) 0, layer);
        if (frameCounter % 5 < 3) {
            // Centering assumes the five glyphs are each fontHeight wide. The hint shows on 3 of
            // every 5 frames.
            Painter.drawString((byte) 4, "5号键停止", this.offsetX + x + ((176 - (5 * fontHeight)) / 2), this.offsetY + y + 165, 20, 65535, layer);
        }
        // These are 24 ring cells as x and y offsets in pixels. Row 0 holds x and row 1 holds y,
        // going clockwise from the top-left. lotterySlots must not hold more than 24 entries.
        short[][] pos = {new short[]{13, 32, 51, 70, 89, 108, 127, 146, 146, 146, 146, 146, 146, 127, 108, 89, 70, 51, 32, 13, 13, 13, 13, 13}, new short[]{18, 18, 18, 18, 18, 18, 18, 18, 37, 56, 75, 94, 113, 113, 113, 113, 113, 113, 113, 113, 94, 75, 56, 37}};
        for (int cnt2 = 0; cnt2 < this.gameData.lotterySlots.length; cnt2++) {
            short[] showSlot = this.gameData.lotterySlots[cnt2];
            // Slot field 0 picks the icon: -1, 2, 3 and 4 use fixed frames of image 191. 0 uses an
            // equipment icon and 1 uses an item icon, both from image 157 at 16 px per frame.
            if (showSlot[0] == -1) {
                Painter.drawRegion(191, this.offsetX + x + pos[0][cnt2], this.offsetY + y + pos[1][cnt2], 0, 0, 16, 16, 20, (byte) 0, layer);
            } else if (showSlot[0] == 0) {
                Painter.drawRegion(157, this.offsetX + x + pos[0][cnt2], this.offsetY + y + pos[1][cnt2], GameData.equipment[showSlot[1]].icon * 16, 0, 16, 16, 20, (byte) 0, layer);
            } else if (showSlot[0] == 1) {
                Painter.drawRegion(157, this.offsetX + x + pos[0][cnt2], this.offsetY + y + pos[1][cnt2], GameData.items[showSlot[1]].iconFrame * 16, 0, 16, 16, 20, (byte) 0, layer);
            } else if (showSlot[0] == 2) {
                Painter.drawRegion(191, this.offsetX + x + pos[0][cnt2], this.offsetY + y + pos[1][cnt2], 32, 0, 16, 16, 20, (byte) 0, layer);
            } else if (showSlot[0] == 3) {
                Painter.drawRegion(191, this.offsetX + x + pos[0][cnt2], this.offsetY + y + pos[1][cnt2], 16, 0, 16, 16, 20, (byte) 0, layer);
            } else if (showSlot[0] == 4) {
                Painter.drawRegion(191, this.offsetX + x + pos[0][cnt2], this.offsetY + y + pos[1][cnt2], 48, 0, 16, 16, 20, (byte) 0, layer);
            }
            // A count is shown only for stacks of more than one.
            if (showSlot[2] > 1) {
                Painter.drawNumber(showSlot[2], 272, 0, this.offsetX + x + pos[0][cnt2] + 10, this.offsetY + y + pos[1][cnt2] + 16, 6, 7, 1, 1, layer);
            }
        }
        // The pointer icon is centred in the 16 x 16 cell that frameTick % 24 points to.
        drawSlotIcon(this.offsetX + x + pos[0][this.frameTick % 24] + 8, this.offsetY + y + pos[1][this.frameTick % 24] + 8, 3, layer);
        stepAnimation();
    }

    void initParticles() {
        this.layout = new short[15][4];
        for (int cnt = 0; cnt < this.layout.length; cnt++) {
            this.layout[cnt][0] = (short) GameData.randomBetween(Viewport.originX, Viewport.originX + 240);
            this.layout[cnt][1] = (short) GameData.randomBetween(Viewport.originY, Viewport.originY + 320);
            this.layout[cnt][2] = (short) GameData.randomBetween(20, 100);
        }
    }

    void animateParticles() {
        // An effectType of -1 draws nothing and does not advance effectTick.
        if (this.effectType == -1) {
            return;
        }
        int cnt = 0;
        drawFrame(0, 999);
        while (cnt < this.layout.length) {
            short[] sArr = this.layout[cnt];
            // Particles rise 80 px per frame. Once more than 100 px above the view, each one
            // respawns 0 to 160 px below the bottom edge with a new x and a new length of 20 to
            // 100.
            sArr[1] = (short) (sArr[1] - 80);
            if (this.layout[cnt][1] < Viewport.originY - 100) {
                this.layout[cnt][0] = (short) GameData.randomBetween(Viewport.originX, Viewport.originX + 240);
                this.layout[cnt][1] = (short) GameData.randomBetween(Viewport.originY + 320, Viewport.originY + 640 - 160);
                this.layout[cnt][2] = (short) GameData.randomBetween(20, 100);
            }
            Painter.drawRect((byte) 1, this.layout[cnt][0], this.layout[cnt][1], 1, this.layout[cnt][2], true, 20, 5592405, 9999);
            cnt++;
        }
        if (this.effectType == 1) {
            // Image 158 slides down 20 px per tick to y 160 by tick 8 and holds until tick 40. At
            // tick 41 it resumes from y 180, and image 159 follows from y 20. After tick 80 the
            // effect ends.
            if (this.effectTick <= 8) {
                Painter.drawImage(158, (Viewport.originX + 120) + 35, Viewport.originY + (this.effectTick * 20), 36, (byte) 0, 9998);
            } else if (this.effectTick <= 40) {
                Painter.drawImage(158, (Viewport.originX + 120) + 35, Viewport.originY + 160, 36, (byte) 0, 9998);
            } else {
                Painter.drawImage(158, (Viewport.originX + 120) + 35, Viewport.originY + ((this.effectTick - 32) * 20), 36, (byte) 0, 9998);
                Painter.drawImage(159, (Viewport.originX + 120) - 45, Viewport.originY + ((this.effectTick - 40) * 20), 36, (byte) 0, 9998);
            }
            this.effectTick++;
            if (this.effectTick > 80) {
                this.effectTick = 0;
                effectActive = false;
            }
            return;
        }
        // The default effect drops image 160 by 20 px per tick for 21 ticks.
        Painter.drawImage(160, Viewport.originX + 120, Viewport.originY + (this.effectTick * 20), 36, (byte) 0, 9998);
        this.effectTick++;
        if (this.effectTick > 20) {
            this.effectTick = 0;
            effectActive = false;
        }
    }

    void resetState() {
        this.gameData.fillLotterySlots();
        resultTimer = 0;
        // The pointer starts at a random cell. frameTick equals currentCell, so the spin-up delay
        // starts at its slowest.
        this.currentCell = GameData.nextRandom(23);
        this.frameTick = this.currentCell;
        this.loadingDone = false;
        this.attempts = 0;
        frameCounter = 0;
    }

    public void drawMenu(Graphics g2, int i, int i2) {
        fillScreen(g2, 0);
        Painter.drawImage(this.menuIcons[cursor3], i + 32, i2 + 30, 20, (byte) 0, 1);
        byte size = 29;
        Painter.drawString((byte) 4, menuTitles[cursor3], i + 120, i2 + 90, 16 | 1, 16777215, 1);
        String[] cursor = splitText(menuDescriptions[cursor3], 10);
        for (int i3 = 0; i3 < cursor.length; i3++) {
            Painter.drawString((byte) 4, cursor[i3], i + 120, i2 + 110 + (i3 * 20), 16 | 1, 16777215, 1);
        }
        Painter.drawString((byte) 4, "免费下载(不含通信费)", i + 120, i2 + 180, 16 | 1, 16777215, 1);
        int sum = 10;
        // This centres the tab strip: n tabs of 29 px with 10 px gaps, minus 1. For 4 tabs that is
        // (240 - 155) / 2 = 42.
        int startX = (240 - ((menuTitles.length * size) + (menuTitles.length * sum) + -1)) / 2;
        for (int i4 = 0; i4 < menuTitles.length; i4++) {
            // The selected tab takes source row 0 of image 187, and the others take row 29.
            Painter.drawRegion(187, i + startX + (i4 * (sum + size)), i2 + 210, i4 * size, cursor3 == i4 ? 0 : size, size, size, 20, (byte) 0, 1);
        }
        Painter.drawImage(186, i + 67, i2 + 255, 20, (byte) 0, 1);
        // The bar grows 2 px per frame, up to 100 px, before the menu moves to the next entry.
        Painter.drawRect((byte) 1, i + 70, i2 + 258, this.animFrame * 2, 3, true, 20, 16711680, 1);
        // The two arrows shift 1 px outward on alternate pairs of frames.
        Painter.drawImage(184, i + 3 + (frameCounter % 4 < 2 ? 0 : -1), i2 + 220, 20, (byte) 0, 1);
        Painter.drawImage(184, i + 240 - 18 + (frameCounter % 4 < 2 ? 0 : 1), i2 + 220, 20, (byte) 1, 1);
        // Each entry shows for 51 frames and then wraps to the first. cursor3 also indexes
        // menuIcons, so there must be no more titles than icons.
        if (++this.animFrame > 50) {
            this.animFrame = 0;
            cursor3 = cursor3 == menuTitles.length + -1 ? 0 : cursor3 + 1;
        }
        drawSoftKeys("免费下载", "返回菜单");
    }

    int currentCell;
    int resultTimer;
    boolean loadingDone;
    int attempts;

    // Advances the lottery pointer; once stopped it slows down and then settles on a cell.
    void stepAnimation() {
        if (this.loadingDone) {
            // After stopping, the pointer moves every call until it passes attempts. Each further
            // cell then waits as many calls as it lies past attempts. At 15 past, it settles. With
            // attempts = 30 it stops at frameTick 45, which is cell 45 % 24 = 21.
            if (this.frameTick > this.attempts) {
                int speed = Math.min(15, this.frameTick - this.attempts);
                if (speed != 15) {
                    int i = this.cachedIndex;
                    if (i % Math.min(15, this.frameTick - this.attempts) == 0) {
                        this.frameTick++;
                        this.cachedIndex = 0;
                        return;
                    }
                    return;
                }
                this.frameTick = this.frameTick;
                this.currentCell = this.frameTick % 24;
                // This runs on every call once settled, so applyResult counts its own frames.
                applyResult();
                return;
            }
            this.frameTick++;
            this.cachedIndex = 0;
            return;
        }
        int i2 = this.cachedIndex;
        if (i2 % Math.max(1, 10 - (this.frameTick - this.currentCell)) == 0) {
            this.frameTick++;
            this.cachedIndex = 0;
        }
    }

    void applyResult() {
        short[] id = this.gameData.lotterySlots[this.currentCell];
        // The prize is granted once, when the settled pointer has waited 30 calls. The state
        // change follows at 50.
        if (this.resultTimer == 30) {
            switch (id[0]) {
                case -1:
                    startScroll(new String[]{"很遗憾…您获得的是：", "空门！"});
                    break;
                case 0:
                    GameData.addEquipment(id[1], 3, true);
                    break;
                case 1:
                    GameData.addItem(id[1], id[2], true);
                    break;
                case 2:
                    GameData.addCurrency(id[1], id[2], true);
                    break;
                case 3:
                    GameData.addExperience(id[1], true);
                    break;
                case 4:
                    // The retry prize restarts the spin-up from the current cell. It returns
                    // before resultTimer is bumped, so the timer starts again from 0.
                    startScroll(new String[]{"再来一次！"});
                    this.frameTick = this.currentCell;
                    this.loadingDone = false;
                    this.resultTimer = 0;
                    frameCounter = 0;
                    return;
            }
        }
        if (++this.resultTimer >= 50) {
            // The next state depends on emptyCode: 13 when it is 41, otherwise 7.
            if (emptyCode == 41) {
                changeState((byte) 13);
                return;
            }
            changeState((byte) 7);
        }
    }

    boolean allWeightsFull() {
        int distribution = 0;
        int length = 0;
        int b = 0;
        // The sum is compared with 60 per member, so 3 members must total 180. An empty party
        // returns true.
        while (b < GameData.partyMembers.length) {
            length += GameData.heroes[GameData.partyMembers[b]].weight;
            b++;
            distribution += 60;
        }
        if (length == distribution) {
            return true;
        }
        return false;
    }

    void showReward() {
        drawFrame(0, 0);
        // This centres a 168 px wide box horizontally in the viewport.
        short subx = (short) ((Viewport.screenWidth - 168) / 2);
        short suby = (short) ((Viewport.screenHeight - 120) / 2);
        String[] ItemTable = {"花费20000金币", "使当前人物学会", "所有技能并将", "技能升至满级!"};
        for (int i = 0; i < ItemTable.length; i++) {
            Painter.drawString((byte) 4, ItemTable[i], Viewport.originX + subx + 84, Viewport.originY + 10 + (i * 20), 32 | 1, 16775337, 1000);
        }
        GameData.confirmBox.draw(0, 1, false);
    }
}
