import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Canvas that draws the game's screens, menus, dialogs and transitions.
public final class GameCanvas
extends Canvas {
    public static int fontHeight;
    protected static final byte MODE_LIST = 5;
    protected static final byte BASE_STATE = 7;
    static byte screenState;
    static int cursor3;
    public static int frameTick2;
    GameState gameData;
    SoundPlayer menu = new SoundPlayer();
    int offsetY = 58;
    byte mode;
    byte activeTab;
    boolean pending;
    byte modeFlag = 0;
    String currentLine;
    static String speakerName;
    static int listIndex;
    static String footerText;
    static String[] menuItems;
    static String[] textLines;
    static char[] lineColors;
    static int pageStart;
    static int pageEnd;
    static int scrollCount;
    static int savedPageStart;
    static int counter;
    static int portraitSide;
    static boolean pageAdvance;
    static int linesPerPage;
    static byte cellSize;
    static byte transitionStep;
    int[] itemCategories = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0, 2, 0, 0, 2, 0, 0, 2, 0, 0, 2, 0, 0, 2, 0, 2,
            0, 2, 0, 2, 0};
    static int pageCount;
    int itemsPerPage = 9;
    int[] helpIds;
    byte[][] iconRects = {{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}};
    static int savedValue;
    static byte difficulty;
    boolean loadingDone;
    int currentCell;
    int currentRow;

    /**
     * Polled every frame; the state change and party reset happen only on the single frame
     * stepTransition reports completion.
     */
    private void checkTransitionDone() {
        if (GameCanvas.stepTransition()) {
            GameCanvas.confirmPending((byte)19);
            this.gameData.party.setState((byte)0);
        }
    }

    /**
     * Advances a column-wipe transition by one frame and returns true exactly once, on the call
     * after the last frame. With cellSize 15 there are 240/15+1 = 17 columns, and frames run while
     * transitionStep <= 17 + 15/3 = 22. That gives 23 drawing calls; the 24th resets the step to 0
     * and clears GameState.transitioning so the next wipe starts fresh.
     */
    static boolean stepTransition() {
        byte columns = (byte)(240 / cellSize + 1);
        int gap = 3;
        if (transitionStep <= columns + cellSize / gap) {
            for (int col = 0; col < columns; ++col) {
                // Column col starts closing once the step reaches col. Its strip slides right by 3
                // px per step and loses 3 px of width, so it is gone after 4 steps (12 - 4*3 = 0).
                // Columns not yet reached stay fully covered.
                if (transitionStep >= col) {
                    Draw.fillRect((byte)1, GameMap.viewX + gap * (transitionStep - col) + col * cellSize, GameMap.viewY, Math.max(0, 12 - (transitionStep - col) * gap), 320, true, 20, 0, 9999);
                    continue;
                }
                Draw.fillRect((byte)1, GameMap.viewX + col * cellSize, GameMap.viewY, cellSize, 320, true, 20, 0, 9999);
            }
            ++transitionStep;
            return false;
        }
        transitionStep = 0;
        GameState.transitioning = false;
        return true;
    }

    private void drawFadeIn(Graphics graphics) {
        if (GameCanvas.stepTransition()) {
            GameCanvas.confirmPending((byte)15);
            this.gameData.loadProgress = 0;
        }
    }

    // Loading screen with a tip and a progress bar; switches to the map once loading is done.
    private void drawHud(Graphics graphics) {
        if (this.gameData.isLoaded()) {
            GameCanvas.confirmPending((byte)13);
            GameMap.viewX = this.gameData.map.viewXFor(this.gameData.actors[this.gameData.activeActor].x + 8);
            GameMap.viewY = this.gameData.map.viewYFor(this.gameData.actors[GameState.activeActor].y - 8);
        } else {
            GameMap.setView(0, 0);
            if (this.gameData.loadProgress != 1) {
                String[] lines = this.splitText(this.currentLine, 11);
                for (int i = 0; i < lines.length; ++i) {
                    Draw.drawText((byte)4, lines[i], 120, 30 + i * 20, 33, 16775337, 3);
                }
            } else {
                // A loadProgress of 1 picks a new random tip for this load; every other value
                // keeps drawing the tip already chosen.
                this.currentLine = this.choices[GameState.random(this.choices.length - 1)];
            }
            Draw.drawImage(23, 32, 230, 36, (byte)0, 3);
            Draw.drawImageRegion(163, 46, 250, 0, 0, 148, 25, 20, (byte)0, 3);
            // The bar fills 98 px at loadProgress 40, so 20 draws 49 px.
            Draw.drawImageRegion(163, 71, 257, 25, 25, this.gameData.loadProgress * 98 / 40, 10, 20, (byte)0, 3);
        }
    }

    /**
     * The do-while draws at least one line, so empty text still draws one empty line. charsPerLine
     * must be positive, or start never advances on non-empty text and the loop never ends.
     */
    public static void drawWrappedText(String text, int x, int y, int color, int layer, int charsPerLine, int anchor) {
        int start = 0;
        int line = 0;
        int length = text.length();
        do {
            int end = Math.min(start + charsPerLine, length);
            Draw.drawText((byte)4, text.substring(start, end), x, y + line * 22, anchor, color, layer);
            start = end;
            ++line;
        } while (start < length);
    }

    /**
     * The box is 7 character cells wide and is centred on the 240x320 screen. The highlight row
     * follows listIndex.
     */
    public void drawSelectList(int x, int y, int layer) {
        int width = 7 * fontHeight + 4;
        int height = menuItems.length * fontHeight + 4;
        int left = x + (240 - width) / 2;
        int top = y + (320 - height) / 2;
        this.drawPanel((short)264, this.iconRects, left, top, width, height, 15062383, layer, false);
        Draw.fillRect((byte)1, left + 2, top + 2 + listIndex * fontHeight, width - 4, fontHeight, true, 20, 150095, layer);
        for (int i = 0; i < menuItems.length; ++i) {
            Draw.drawText((byte)4, menuItems[i], left + width / 2, top + 2 + fontHeight / 2 + i * fontHeight, 33, i == listIndex ? 16760832 : 7208956, layer);
        }
        // The literal string "null" means no footer, so footerText itself must be a non-null
        // String.
        if (!footerText.equals("null")) {
            GameCanvas.drawNameBanner(x, y + 320, layer, false);
            GameCanvas.drawWrappedText(footerText, x + 10, y + 320 - 35 + fontHeight / 2, 16777104, layer, 10, 36);
        }
    }

    /**
     * With a plate: left cap, one middle tile per speaker character, then the cap drawn again with
     * transform 1 as the right end. Layout uses fontHeight as the per-character width throughout
     * this class.
     */
    static void drawNameBanner(int x, int y, int layer, boolean withPlate) {
        int length;
        if (withPlate) {
            length = speakerName.length();
            Draw.drawImageRegion(190, x, y - 46, 0, 0, fontHeight, 26, 36, (byte)0, layer);
            for (int i = 0; i < length; ++i) {
                Draw.drawImageRegion(190, x + fontHeight + i * fontHeight, y - 46, 20, 0, fontHeight, 26, 36, (byte)0, layer);
            }
            Draw.drawImageRegion(190, x + length * fontHeight, y - 46, 0, 0, fontHeight, 26, 36, (byte)1, layer);
        }
        Draw.drawImage(255, x, y - 47, 20, (byte)0, layer);
        Draw.drawImage(255, x + 120, y - 47, 20, (byte)1, layer);
    }

    public static int colorForCode(char code) {
        switch (code) {
            case 'A': {
                return 7208956;
            }
            case 'B': {
                return 16711680;
            }
            case 'C': {
                return 16740120;
            }
        }
        // Unknown codes fall back to the 'A' colour.
        return 7208956;
    }

    // Splits the text into single characters; '#' followed by a letter sets the colour code of the characters after it.
    public static void parseTextLines(String text) {
        int length = text.length();
        int count = length;
        for (int i = 0; i < length; ++i) {
            if (text.charAt(i) != '#') continue;
            count -= 2;
        }
        textLines = new String[count];
        lineColors = new char[count];
        int index = 0;
        char color = 'A';
        for (int i = 0; i < length; ++i) {
            char ch = text.charAt(i);
            if (ch == '#') {
                color = text.charAt(++i);
                continue;
            }
            GameCanvas.textLines[index] = new StringBuffer().append(ch).append("").toString();
            GameCanvas.lineColors[index] = color;
            ++index;
        }
    }

    /**
     * Both page bounds start at 0, so drawDialogPage reveals the text one character per frame from
     * the start. State 21 is used for long text, 10 otherwise.
     */
    public static void startDialog(int counterValue, int side, String speaker, String lines, boolean longText) {
        counter = counterValue;
        portraitSide = side;
        pageEnd = 0;
        pageStart = 0;
        speakerName = speaker;
        if (!speakerName.equals("null")) {
        }
        savedPageStart = pageStart;
        GameCanvas.parseTextLines(lines);
        GameCanvas.confirmPending(longText ? (byte)21 : (byte)10);
    }

    public static void drawDialogPage(int x, int y, int layer) {
        int length = textLines.length;
        // The first advance on a partly revealed page shows the rest of it, up to 20 characters.
        // The next advance starts a new page at pageEnd. Once pageEnd reaches the text length, an
        // advance ends the dialog instead. For 45 characters the pages are 0-20, 20-40 and 40-45.
        if (pageAdvance) {
            pageAdvance = false;
            if (pageEnd >= length) {
                GameCanvas.finishDialog();
                return;
            }
            if (pageEnd < pageStart + 20) {
                pageEnd = Math.min(pageStart + 20, length);
            } else {
                pageStart = pageEnd;
            }
        }
        GameCanvas.drawNameBanner(x, y + 320, 5000, true);
        int textX = x + fontHeight / 2;
        int textY = y + 320 - 34 + fontHeight / 2;
        if (!speakerName.equals("null")) {
            Draw.drawOutlinedText((byte)4, speakerName, textX + 2, textY - 23, 36, 3091200, 16777104, layer + 1);
        }
        // counter -1 means no portrait. Counter 12 loads the "head4" image, and only counters
        // below 13 draw. Counters 4 and 12 draw a cropped region, 12 with two extra pieces.
        // Portraits are mirrored when portraitSide is not 0.
        if (counter != -1) {
            short portrait = GameState.imageId(new StringBuffer().append("head").append(counter == 12 ? 4 : counter).toString());
            if (portrait != -1 && counter < 13) {
                if (counter != 12 && counter != 4) {
                    Draw.drawImage(portrait, x + (240 - Draw.getImage(portrait).getWidth()) + (counter == 7 ? 35 : 0), y + 320 - 47, 36, portraitSide == 0 ? (byte)0 : (byte)1, layer);
                } else {
                    Draw.drawImageRegion(portrait, x + 240 - Draw.getImage(portrait).getWidth() + 39, y + 320 - 47, 39, 0, 122, 157, 36, portraitSide == 0 ? (byte)0 : (byte)1, layer);
                    if (counter == 12) {
                        Draw.drawImageRegion(portrait, x + 240 - Draw.getImage(portrait).getWidth() + 99, y + 320 - 47, 0, 17, 39, 73, 36, portraitSide == 0 ? (byte)0 : (byte)1, layer);
                        Draw.drawImageRegion(portrait, x + 240 - Draw.getImage(portrait).getWidth() + 130, y + 320 - 114, 9, 103, 21, 37, 36, portraitSide == 0 ? (byte)0 : (byte)1, layer);
                    }
                }
            }
        }
        int lineStart = pageStart;
        int row = 0;
        int end;
        // Each row holds 10 characters, so a 20-character page fills two rows.
        do {
            end = Math.min(lineStart + 10, pageEnd);
            for (int line = lineStart; line < end; ++line) {
                if (lineColors[line] != 'A') {
                    Draw.drawOutlinedText((byte)4, textLines[line], textX + (line - lineStart) * fontHeight, textY + 20 * row, 36, 0, GameCanvas.colorForCode(lineColors[line]), layer);
                    continue;
                }
                Draw.drawText((byte)4, textLines[line], textX + (line - lineStart) * fontHeight, textY + 20 * row, 36, GameCanvas.colorForCode('A'), layer);
            }
            lineStart = end;
            ++row;
        } while (end < pageEnd);
        // Typewriter effect: one more character per frame until the page holds 20 or the text
        // ends.
        if (pageEnd < Math.min(pageStart + 20, length)) {
            ++pageEnd;
        }
    }

    public static void finishDialog() {
        GameCanvas.confirmPending((byte)7);
    }

    public static void startTextPage(String text, boolean longText) {
        pageEnd = 0;
        pageStart = 0;
        scrollCount = 0;
        savedPageStart = pageStart;
        GameCanvas.parseTextLines(text);
        GameCanvas.confirmPending(longText ? (byte)21 : (byte)51);
    }

    public static void drawScrollingText(int x, int y, int layer) {
        int length = textLines.length;
        // The text is revealed one character per frame. It then stays on screen until scrollCount
        // exceeds length + 40; for 30 characters the dialog ends on the 72nd call.
        if (scrollCount > length + 40) {
            GameCanvas.finishDialog();
            return;
        }
        GameCanvas.drawFrame(0, 4999);
        int textX = x + 32 + fontHeight / 2;
        int textY = y + 34 + fontHeight / 2;
        // pageStart stays 0 here, so the whole text is laid out on one screen in rows of
        // linesPerPage characters.
        int lineStart = pageStart;
        int row = 0;
        int end;
        do {
            end = Math.min(lineStart + linesPerPage, pageEnd);
            for (int line = lineStart; line < end; ++line) {
                if (lineColors[line] != 'A') {
                    Draw.drawOutlinedText((byte)4, textLines[line], textX + (line - lineStart) * fontHeight, textY + 20 * row, 36, 0, GameCanvas.colorForCode(lineColors[line]), layer);
                    continue;
                }
                Draw.drawText((byte)4, textLines[line], textX + (line - lineStart) * fontHeight, textY + 20 * row, 36, GameCanvas.colorForCode('A'), layer);
            }
            lineStart = end;
            ++row;
        } while (end < pageEnd);
        if (pageEnd < length) {
            ++pageEnd;
        }
        ++scrollCount;
    }

    private void drawTransition(Graphics graphics) {
        // For cursor3 0..8, squares of side 2*cursor3 grow from each cell centre. At 8 the side is
        // 16, which exceeds cellSize 15 and closes the gaps. After that the screen is filled and
        // the next state is chosen: ending first, then battle, then a pending event, else state 1.
        if (cursor3 <= 8) {
            for (int yIndex = 0; yIndex < 320 / cellSize + 1; ++yIndex) {
                for (int xIndex = 0; xIndex < 240 / cellSize + 1; ++xIndex) {
                    Draw.fillRect((byte)1, GameMap.viewX + xIndex * cellSize + cellSize / 2 - cursor3, GameMap.viewY + yIndex * cellSize + cellSize / 2 - cursor3, cursor3 * 2, cursor3 * 2, true, 20, 0, 9999);
                }
            }
        } else {
            Draw.fillRect((byte)1, GameMap.viewX, GameMap.viewY, 240, 320, true, 20, 0, 9999);
            if (GameState.ending) {
                GameCanvas.confirmPending((byte)16);
            } else if (GameState.inBattle) {
                if (GameFlags.locked) {
                    this.gameData.prepareBattle();
                    GameCanvas.confirmPending((byte)41);
                } else if (this.gameData.party.isReady()) {
                    GameCanvas.confirmPending((byte)8);
                } else {
                    GameCanvas.confirmPending((byte)41);
                }
            } else if (this.gameData.eventPending) {
                GameCanvas.confirmPending((byte)8);
            } else {
                GameCanvas.confirmPending((byte)1);
            }
        }
        ++cursor3;
    }

    private void drawWaitScreen() {
        // The fade starts on frame 1. The scene and text appear from frame 6, and the battle
        // starts only on frame 7.
        if (cursor3 == 1) {
            this.gameData.startFade(2, 16777215);
        }
        if (cursor3 >= 6) {
            GameMap.setView(0, 0);
            this.gameData.drawScene(0, 9000);
            Draw.drawText((byte)4, "\u8bf7\u7a0d\u5019", GameMap.viewX + 120, GameMap.viewY + 320 - 50, 33, 16777215, 9000);
            Draw.drawText((byte)4, "0\u53f7\u952e\u81ea\u52a8\u6218\u6597", GameMap.viewX + 120, GameMap.viewY + 320 - 30, 33, 16777215, 9000);
            if (cursor3 == 7) {
                this.gameData.startBattle();
                GameCanvas.confirmPending((byte)40);
            }
        }
        ++cursor3;
    }

    private void enterGame() {
        this.gameData.enterMap();
        System.gc();
        GameState.inBattle = false;
        GameMap.viewX = this.gameData.map.viewXFor(this.gameData.actors[GameState.activeActor].x + 8);
        GameMap.viewY = this.gameData.map.viewYFor(this.gameData.actors[GameState.activeActor].y - 8);
        this.menu.play(this.gameData.map.musicId, -1);
        // Units with hp at or below 0 are revived to 1 hp on entering the map.
        for (int i = 0; i < this.gameData.units.length; ++i) {
            if (this.gameData.units[i].hp > 0) continue;
            this.gameData.units[i].hp = 1;
        }
        // The first blessed member, unless GameFlags.locked, shows the scroll and returns, so the
        // random roll below and state 13 are skipped.
        for (int j = 0; j < this.gameData.party.members.length; ++j) {
            if (!this.gameData.party.members[j].blessed || GameFlags.locked) continue;
            this.startScroll(new String[]{"\u8d22\u795e\u663e\u7075\u5566\uff01"});
            this.resetState();
            GameCanvas.confirmPending((byte)60);
            return;
        }
        if (Draw.chance(10) && !GameFlags.locked) {
            this.startScroll(new String[]{"\u8d22\u795e\u663e\u7075\u5566\uff01"});
            this.resetState();
            GameCanvas.confirmPending((byte)60);
            return;
        }
        GameCanvas.confirmPending((byte)13);
    }

    public void drawMenuPage(int x, int y, String[] lines, int perPage, int color, int layer) {
        // Ceiling division: 23 lines at 11 per page gives 3 pages, and an empty array still gives
        // 1 page.
        pageCount = (lines.length - 1) / perPage + 1;
        // Wraps a cursor that stepped one page past either end: -1 becomes the last page and
        // pageCount becomes 0. Values further out are not fully corrected.
        if (cursor3 >= pageCount || cursor3 < 0) {
            cursor3 = (cursor3 + pageCount) % pageCount;
        }
        int first = cursor3 * perPage;
        for (int i = 0; i < perPage && first + i < lines.length; ++i) {
            Draw.drawText((byte)4, lines[first + i], x, y + i * 19, 36, color, layer);
        }
        if (cursor3 != 0) {
            Draw.drawText((byte)4, "<<", GameMap.viewX + 120 - 4, GameMap.viewY + 320 - 4, 40, frameTick2 % 3 == 0 ? 16777215 : 16711680, layer);
        }
        if (cursor3 != pageCount - 1) {
            Draw.drawText((byte)4, ">>", GameMap.viewX + 120 + 4, GameMap.viewY + 320 - 4, 36, frameTick2 % 3 == 0 ? 16777215 : 16711680, layer);
        }
    }

    private void drawAboutScreen(int x, int y) {
        int panelWidth = 100;
        this.drawTextBoxFrame(x, y, 240, 320, 0, 0, 0);
        this.drawPanel((short)265, this.iconRects, x + 120 - 50, y + 10, panelWidth, 32, 15062383, 1, false);
        this.drawPanel((short)264, this.iconRects, x + 8, y + 50, 224, 244, 15062383, 1, false);
        Draw.drawText((byte)4, "\u5173\u4e8e", x + 120, y + 10 + 16, 33, 0, 1);
        this.drawMenuPage(x + 18, GameMap.viewY + 75, aboutLines, 11, 16777157, 9000);
        this.drawSelectionArrows(-1, 1, false);
    }

    public void drawSelectionArrows(int first, int second, boolean right) {
        byte[][] arrowFrames = new byte[][]{{0, 0, 41, 19}, {0, 19, 41, 19}, {0, 38, 41, 19}, {0, 57, 41, 19}};
        int[][] arrowPos = new int[][]{{1, 319, 197, 319}, {34, 262, 165, 262}};
        // An index of -1 skips that arrow; other indexes pick one of the 4 frames. Both arrows are
        // raised 28 px in battle or in screen states 35 and 37.
        if (first != -1) {
            int x = GameMap.viewX + arrowPos[right ? 1 : 0][0];
            int y = GameMap.viewY + arrowPos[right ? 1 : 0][1];
            Draw.drawImageFrame(263, x, y + (this.gameData.inBattle || screenState == 37 || screenState == 35 ? -28 : 0), arrowFrames[first], 36, (byte)0, 9999);
        }
        if (second != -1) {
            int x = GameMap.viewX + arrowPos[right ? 1 : 0][2];
            int y = GameMap.viewY + arrowPos[right ? 1 : 0][3];
            Draw.drawImageFrame(263, x, y + (this.gameData.inBattle || screenState == 37 || screenState == 35 ? -28 : 0), arrowFrames[second], 36, (byte)0, 9999);
        }
    }

    private void drawHelpScreen(int x, int y) {
        int panelWidth = 100;
        this.drawTextBoxFrame(x, y, 240, 320, 0, 0, 0);
        this.drawPanel((short)265, this.iconRects, x + 120 - 50, y + 10, panelWidth, 32, 15062383, 1, false);
        this.drawPanel((short)264, this.iconRects, x + 8, y + 50, 224, 244, 15062383, 1, false);
        this.itemsPerPage = 11;
        pageCount = (helpLines.length - 1) / this.itemsPerPage + 1;
        if (cursor3 >= pageCount || cursor3 < 0) {
            cursor3 = (cursor3 + pageCount) % pageCount;
        }
        int first = cursor3 * this.itemsPerPage;
        Draw.drawText((byte)4, "\u5e2e\u52a9", x + 120, y + 10 + 16, 33, 0, 1);
        for (int i = 0; i < this.itemsPerPage && first + i < helpLines.length; ++i) {
            int[] colors = new int[]{16777157, 7679249, 7208956};
            // itemCategories is indexed by absolute line number, so it needs an entry for every
            // help line. Each entry, 0 to 2, picks one of the three colours.
            Draw.drawText((byte)4, helpLines[first + i], x + 18, GameMap.viewY + 50 + 22 + i * 19, 36, colors[this.itemCategories[i + cursor3 * this.itemsPerPage]], 1);
        }
        if (cursor3 != 0) {
            Draw.drawText((byte)4, "<<", GameMap.viewX + 120 - 4, GameMap.viewY + 320 - 2, 40, frameTick2 % 3 == 0 ? 16777215 : 16711680, 9100);
        }
        if (cursor3 != pageCount - 1) {
            Draw.drawText((byte)4, ">>", GameMap.viewX + 120 + 4, GameMap.viewY + 320 - 2, 36, frameTick2 % 3 == 0 ? 16777215 : 16711680, 9100);
        }
        this.drawSelectionArrows(-1, 1, false);
    }

    public void drawShopScreen(int x, int y) {
        // The frame delay is 60 when purchaseFlags[1] is 0, otherwise 30.
        Animation.frameDelay = (byte)(Store.purchaseFlags[1] == 0 ? 60 : 30);
        Draw.fillRect((byte)1, GameMap.viewX, GameMap.viewY, 240, 320, true, 20, 0, 0);
        this.helpIds = new int[]{2, 6, 7};
        int i = 1;
        this.setActiveTab(i);
        Store.busy = false;
        String[] tabNames = new String[]{"\u4e09\u500d\u5386\u7ec3", "\u8d2d\u4e70\u7b49\u7ea7", "\u9a7e\u9a6d\u672f"};
        // Draws only the first difficulty entries of the three names, so difficulty must not
        // exceed 3. Entry 0 gets the suffix when purchaseFlags[2] is 0, entry 2 when
        // purchaseFlags[7] is 0.
        for (i = 0; i < difficulty; ++i) {
            this.drawLabel(x + 120 - 80, y + this.offsetY + 25 + i * 22, 160, 20, 11, cursor3 == i, new StringBuffer().append(tabNames[i]).append(i == 0 && Store.purchaseFlags[2] == 0 || i == 2 && Store.purchaseFlags[7] == 0 ? "\u5df2\u5f00\u901a" : "").toString());
        }
        Draw.drawText((byte)4, "\u5546   \u57ce", 120 + x, y + 10, 33, 16637824, 1);
        this.drawSoftKeys("\u67e5\u770b", "\u53d6\u6d88");
    }

    private void drawSoundSettings(int x, int y) {
        int panelWidth = 100;
        this.drawTextBoxFrame(x, y, 240, 320, 0, 0, 0);
        this.drawPanel((short)265, this.iconRects, x + 120 - 50, y + 10, panelWidth, 32, 15062383, 1, false);
        this.drawPanel((short)264, this.iconRects, x + 8, y + 50, 224, 244, 16777215, 1, false);
        Draw.drawText((byte)4, "\u58f0\u97f3\u8bbe\u7f6e", x + 120, y + 10 + 16, 33, 16777157, 1);
        Draw.drawText((byte)4, "\u97f3\u91cf", x + 120 - 40, y + 4 + 120, 33, 16777157, 1);
        Draw.drawText((byte)4, new StringBuffer().append(SoundPlayer.volume).append("%").toString(), x + 120 + 30, y + 4 + 120, 33, 16777157, 1);
        this.drawPageArrow(x + 120 + 30 - 35, y + 4 + 120, 3, 1);
        this.drawPageArrow(x + 120 + 30 + 35, y + 4 + 120, 1, 1);
        this.drawSelectionArrows(-1, 1, false);
    }

    static {
        // smallFont must already be set when this class initializes; all text layout here is
        // measured in fontHeight.
        fontHeight = GameCanvas.smallFont.getHeight();
        screenState = -3;
        cursor3 = 0;
        frameTick2 = 0;
        linesPerPage = 10;
        cellSize = 15;
        difficulty = 2;
    }
}
