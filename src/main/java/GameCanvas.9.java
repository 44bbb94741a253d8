import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    public static int fontHeight = ((GameCanvas) null).smallFont.getHeight();
    protected static final byte MODE_A = 2;
    protected static final byte MODE_LIST = 5;
    protected static final byte BASE_STATE = 7;
    protected static final byte STATE_BATTLE = 16;
    protected static final byte STATE_SHOP = 58;
    Alerts resources;
    static byte screenState = -3;
    static int cursor3 = 0;
    public static int frameTick2 = 0;
    static byte lastKey;
    GameData gameData;
    InputState menu = new InputState();

    private void drawReturnPrompt(int off_x, int off_y) {
        drawFrame(0, 1);
        int x = 50;
        int y = 148;
        drawPanel((short) 264, iconRects, off_x + x, off_y + y, 140, 24, 15062383, 1, false);
        Painter.drawText((byte) 4, "正在返回主界面", off_x + x + 70, off_y + y + 12, 33, 7208956, 2);
        // Quit or release runs only on the frame where cursor3 is 1, so the prompt has been drawn
        // once before. Counting from 0, the switch to MODE_A comes on the 11th call.
        if (this.cursor3 == 1) {
            if (Viewport.inGame) {
                gameData.quitToMenu();
            } else {
                Painter.releaseImages(new int[0]);
            }
        }
        if (++this.cursor3 > 10) {
            setState(MODE_A);
        }
    }

    int offsetX = 32;
    int offsetY = 58;

    public void keyReleased(int keyCode) {
        // Every held flag is cleared whichever key was released. Only BASE_STATE passes the
        // release on.
        keyHandled = false;
        this.keyDownHeld = false;
        this.keyLeftHeld = false;
        keyRightHeld = false;
        keyFireHeld = false;
        confirmPressed = false;
        switch (screenState) {
            case BASE_STATE: {
                gameData.onKeyReleased(keyCode);
                break;
            }
        }
    }

    public static void startScroll(String[] lines) {
        phase = 0;
        scrollLines = lines;
        // paused stays true until drawScroll finishes its 15 phases.
        paused = true;
    }

    public static void startCredits(String[] lines) {
        phase = 0;
        scrollLines = lines;
        setState((byte) 42);
    }

    public void drawScroll() {
        if (scrollLines == null) {
            return;
        }
        int length = scrollLines.length;
        // 20 px per line plus 4, centred on originY + 160. For example, 3 lines are 64 px high
        // with the top at originY + 128.
        int height = 4 + 20 * length;
        // horizontal slide offsets per animation phase: slide in, hold, slide out
        int[] i_offset = {120, 60, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, -30, -60, -120, -240};
        // Math.min keeps the index inside the 16 slide offsets.
        drawPanel((short) 264, iconRects, Viewport.originX + i_offset[Math.min(phase, 15)], Viewport.originY + 160 - height / 2, 240, height, 15062383, 9999, false);
        for (int i = 0; i < length; i++) {
            Painter.drawText((byte) 4, scrollLines[i], Viewport.originX + 120 + i_offset[Math.min(phase, 15)], Viewport.originY + 160 - height / 2 + 12 + i * 20, 33, 7208956, 9999);
        }
        if (screenState == 42) {
            // In state 42 phase stops at 4, where the slide offset is 0, so the credits stay on
            // screen until phase is moved past 4. Every other state advances one phase per frame.
            if (phase < 4 || phase > 4) {
                ++phase;
            }
        } else {
            ++phase;
        }
        // Phase reaches 15 on the same call that drew phase 14, so the scroll closes after 15
        // frames. In state 42 it returns to state 19 or BASE_STATE, depending on returnToAlt.
        if (phase >= 15) {
            phase = 0;
            GameCanvas.paused = false;
            if (screenState == 42) {
                setState(this.gameData.returnToAlt ? (byte) 19 : BASE_STATE);
            }
        }
    }

    private void flushSprites(Graphics g) {
        this.sortSprites();
        // Drawing in ascending depth puts higher depth values on top. The queue is emptied
        // afterwards, so each frame must queue its sprites again.
        drawCount = Painter.queueSize;
        for (int spriteIndex = 0; spriteIndex < Painter.queueSize; ++spriteIndex) {
            Painter.drawQueued(g, Painter.queue[spriteIndex]);
        }
        Painter.queueSize = 0;
    }

    // insertion sort of the queued sprites by depth
    private void sortSprites() {
        int itemIndex = 0;
        for (int index = 1; index < Painter.queueSize; ++index) {
            if (Painter.depth[Painter.queue[index]] >= Painter.depth[Painter.queue[index - 1]]) continue;
            int temp = Painter.queue[index];
            int insertionIndex = index - 1;
            do {
                Painter.queue[insertionIndex + 1] = Painter.queue[insertionIndex];
            } while (--insertionIndex >= 0 && Painter.depth[temp] < Painter.depth[Painter.queue[insertionIndex]]);
            Painter.queue[insertionIndex + 1] = temp;
        }
    }

    public void showNotify() {
        // On becoming visible, any positive state other than 9 and 100 is saved in previousState
        // and replaced by state 9. State 100 resumes input instead. Non-positive states, such as
        // the initial -3, are left as they are.
        if (screenState > 0 && screenState != 9 && screenState != 100) {
            this.previousState = screenState;
            screenState = 9;
        }
        if (screenState == 100) {
            InputState.resume();
        }
        this.repaint();
    }

    public void hideNotify() {
        InputState.pause();
        this.repaint();
    }

    int scrollPos2 = 0;

    void drawMarquee(int i_offset_x, int y_offset, int visible_chars, int scroll_interval, String text) {
        this.scrollPos2 = GameCanvas.scrollText(i_offset_x, y_offset, visible_chars, scroll_interval, text, this.scrollPos2);
    }

    static int scrollText(int i_offset_x, int y_offset, int visible_chars, int scroll_interval, String src, int position) {
        int i = 0;
        int length = src.length();
        if (position >= length + visible_chars) {
            position = 0;
        }
        char[] text = new char[length];
        char[] numbers = src.toCharArray();
        // Draws the window of visible_chars characters that ends just before position, 18 px per
        // column, so the text enters from the right and leaves on the left. For example, length 5
        // with 3 visible gives positions 0..7, and then it wraps to 0.
        for (i = position - visible_chars; i < position; ++i) {
            if (i < 0 || i >= length) continue;
            Painter.drawText((byte) 4, new String(new char[]{numbers[i]}), i_offset_x + (i - position + visible_chars) * 18, y_offset + fontHeight / 2, 0x24, 0xFFFFFF, 0x254e);
        }
        // Advances one step every scroll_interval frames, so scroll_interval must not be 0.
        if (GameCanvas.frameTick2 % scroll_interval == 0) {
            if (++position >= length + visible_chars) {
                position = 0;
            }
        }
        return position;
    }

    public void drawPanel(short anim_id, byte[][] edge_tiles, int x_offset, int y_offset, int width, int height, int color_flags, int z_index, boolean alpha_mode) {
        Painter.fillRect((byte) 1, x_offset + 3, y_offset + 3, width - 6, height - 6, true, 20, 2558464, z_index);
        // Counts the edge tiles that fit between the two corners and rounds a remainder up. For
        // example, width 140 with 16 px tiles gives 140/16 - 2 = 6, plus 1 = 7 tiles. Height 24
        // gives -1 + 1 = 0, so no side tiles are drawn.
        byte tuple_count = (byte) (width / edge_tiles[0][2] - 2);
        byte stack_count = (byte) (height / edge_tiles[0][3] - 2);
        if (width % edge_tiles[0][2] != 0) {
            tuple_count = (byte) (tuple_count + 1);
        }
        if (height % edge_tiles[0][3] != 0) {
            stack_count = (byte) (stack_count + 1);
        }
        for (int i = 0; i < tuple_count; ++i) {
            Painter.drawTile(anim_id, x_offset + edge_tiles[0][2] + i * edge_tiles[0][2], y_offset, edge_tiles[2], 20, (byte) 0, z_index);
            Painter.drawTile(anim_id, x_offset + edge_tiles[0][2] + i * edge_tiles[0][2], y_offset + height - edge_tiles[0][3], edge_tiles[2], 20, (byte) 2, z_index);
        }
        for (int i = 0; i < stack_count; ++i) {
            Painter.drawTile(anim_id, x_offset, y_offset + edge_tiles[0][3] + i * edge_tiles[0][3], edge_tiles[1], 20, (byte) 0, z_index);
            Painter.drawTile(anim_id, x_offset + width - edge_tiles[0][2], y_offset + edge_tiles[0][3] + i * edge_tiles[0][3], edge_tiles[1], 20, (byte) 1, z_index);
        }
        // Corners are drawn last, over the edge tile ends. The byte argument 0..3 picks the
        // corner's orientation.
        Painter.drawTile(anim_id, x_offset, y_offset, edge_tiles[0], 20, (byte) 0, z_index);
        Painter.drawTile(anim_id, x_offset + width - edge_tiles[0][2], y_offset, edge_tiles[0], 20, (byte) 1, z_index);
        Painter.drawTile(anim_id, x_offset, y_offset + height - edge_tiles[0][3], edge_tiles[0], 20, (byte) 2, z_index);
        Painter.drawTile(anim_id, x_offset + width - edge_tiles[0][2], y_offset + height - edge_tiles[0][3], edge_tiles[0], 20, (byte) 3, z_index);
    }

    void drawItemSlot(int x, int y, int z_index) {
        this.drawFrame(0, z_index);
        this.drawEquipSlot(x, y, z_index);
        Painter.drawImage(172, x, y + 21, 20, (byte) 0, z_index);
        this.drawSelectionArrows(2, 1, true);
    }

    void drawDetailPanel(int x, int y, int z_index) {
        this.drawItemSlot(x + this.offsetX, y + this.offsetY, z_index);
        this.drawSlotIcon(x + this.offsetX + 105 + this.selectedTab * 42, y + this.offsetY + 38, 1, z_index);
        this.drawIconRow(x + this.offsetX + 7, y + this.offsetY + 43, this.selectedTab == 0 ? GameData.primaryRecipeIds : GameData.secondaryRecipeIds, z_index);
    }

    void drawInventoryPanel(int x, int y, int z_index) {
        this.drawItemSlot(x + this.offsetX, y + this.offsetY, z_index);
        this.drawSlotIcon(x + this.offsetX + 105 + this.selectedTab * 42, y + this.offsetY + 38, 1, z_index);
        this.drawIconRow(x + this.offsetX + 7, y + this.offsetY + 43, this.selectedTab == 0 ? GameData.primaryRecipeIds : GameData.secondaryRecipeIds, z_index);
        int lines = 4;
        // Detail, recipe and slider are drawn only when the selected tab's list exists, since
        // caseIndex indexes into it.
        if (this.selectedTab == 0 && GameData.primaryRecipeIds != null || this.selectedTab == 1 && GameData.secondaryRecipeIds != null) {
            this.drawTypeList(x + this.offsetX + 82, y + this.offsetY + 72, this.selectedTab == 0 ? (int) GameData.primaryRecipeIds[this.caseIndex] : (int) GameData.secondaryRecipeIds[this.caseIndex], z_index);
            // The cursor row uses the same page of 4 and the same 25 px spacing as drawIconRow.
            this.drawSlotIcon(x + this.offsetX + 42, y + this.offsetY + 43 + this.caseIndex % 4 * 25, 1, z_index);
            this.drawRecipe(x + this.offsetX + 9, y + this.offsetY + 152, this.selectedTab == 0 ? GameData.primaryRecipeIds[this.caseIndex] : GameData.secondaryRecipeIds[this.caseIndex], z_index);
            this.drawSlider(x + this.offsetX + 71, y + this.offsetY + 32, this.caseIndex, this.selectedTab == 0 ? GameData.primaryRecipeIds.length : GameData.secondaryRecipeIds.length, 97, z_index);
        }
    }

    byte amount;

    void drawQuantityPicker(int off_x, int off_y, int z_index) {
        int x = 56;
        int y = 128;
        drawPanel((short) 264, iconRects, Viewport.originX + x, Viewport.originY + y, 128, 64, 15062383, z_index, false);
        Painter.drawText((byte) 4, "请选择数量", off_x + x + 64, off_y + y + 14, 33, 16777215, z_index);
        // Two-digit amounts start 6 px further right.
        Painter.drawNumber(this.amount, 192, 0, off_x + x + (this.amount > 9 ? 66 : 60), off_y + y + 40, 13, 14, 1, 1, z_index);
        Painter.drawImageRegion(263, off_x + x + 2, off_y + y + 62, 0, 0, 41, 19, 36, (byte) 0, z_index);
        Painter.drawImageRegion(263, off_x + x + 85, off_y + y + 62, 0, 19, 41, 19, 36, (byte) 0, z_index);
        this.drawPageArrow(off_x + x + 64 - 30, off_y + y + 33, 3, z_index);
        this.drawPageArrow(off_x + x + 64 + 30, off_y + y + 33, 1, z_index);
    }

    void claimReward() {
        Recipe recipe = GameData.recipes[this.selectedTab == 0 ? GameData.primaryRecipeIds[this.caseIndex] : GameData.secondaryRecipeIds[this.caseIndex]];
        // ingredients come in (id, count) pairs; id 99 stands for money
        for (int i = 0; i < recipe.ingredients.length; i += 2) {
            // Money entries cost 300 per unit crafted, and their paired count is not read. For
            // example, amount 3 takes 900.
            if (recipe.ingredients[i] == 99) {
                GameData.money -= 300 * this.amount;
                continue;
            }
            byte slot = GameData.findSlot(GameData.materials, recipe.ingredients[i]);
            this.gameData.removeItem(GameData.materials, slot, recipe.ingredients[i + 1] * this.amount, (byte)0, false);
        }
        // An extraItem of 99 means the recipe needs no extra item.
        if (recipe.extraItem != 99) {
            byte slot = GameData.findSlot(GameData.items, recipe.extraItem);
            this.gameData.removeItem(GameData.items, slot, recipe.extraCount * this.amount, (byte)0, false);
        }
        // Item rows are laid out as {count, category, id}.
        GameData.addItem(new byte[]{this.amount, 1, recipe.result}, GameData.items);
        GameCanvas.startScroll(new String[]{"得到" + GameData.itemDefs[recipe.result].name + "X" + this.amount});
        GameCanvas.setState((byte) 54);
    }

    static int pageIndex;

    void drawRecipe(int off_x, int off_y, byte recipe_index, int z_index) {
        this.itemsPerPage = 2;
        String[] lines = this.splitText(new String("配制" + GameData.recipes[recipe_index].name + "," + GameData.itemDefs[GameData.recipes[recipe_index].result].description), 8);
        // Rounds up. For example, 5 lines at 2 per page gives 4/2 + 1 = 3 pages, and 0 lines still
        // gives 1 page.
        GameCanvas.pageCount = (lines.length - 1) / this.itemsPerPage + 1;
        // Wraps a page index that is one step out of range. For example, with 3 pages, -1 becomes
        // 2 and 3 becomes 0.
        if (GameCanvas.pageIndex >= GameCanvas.pageCount || GameCanvas.pageIndex < 0) {
            GameCanvas.pageIndex = (byte)((GameCanvas.pageIndex + GameCanvas.pageCount) % GameCanvas.pageCount);
        }
        int start = GameCanvas.pageIndex * this.itemsPerPage;
        for (int i = 0; i < this.itemsPerPage && start + i < lines.length; ++i) {
            Painter.drawText((byte) 4, lines[start + i], off_x, off_y + fontHeight / 2 + i * 20, 0x24, 0xFFFFFF, z_index);
        }
        if (GameCanvas.pageCount > 1) {
            this.drawPageArrow2(1, off_x + 150, off_y + 30, z_index);
        }
    }

    void drawIconRow(int i_offset_x, int y_offset, byte[] indices, int z_index) {
        if (indices == null) {
            return;
        }
        int count = 4;
        // Shows the page of 4 rows that holds caseIndex. For example, caseIndex 6 shows entries
        // 4..7, 25 px apart.
        for (int i = this.caseIndex / count * count; i < Math.min(indices.length, this.caseIndex / count * count + count); ++i) {
            Painter.drawText((byte) 4, GameData.recipes[indices[i]].name, i_offset_x, y_offset + fontHeight / 2 + (i - this.caseIndex / count * count) * 25, 0x24, 0xFFFFFF, z_index);
        }
    }

    void drawTypeList(int i_offset_x, int y_offset, int type_id, int z_index) {
        // detailColors values of 0 and 1 select black or red.
        int[] type_color = new int[]{0, 0xFF0000};
        this.gameData.buildDetails(type_id);
        for (int i = 0; i < GameData.detailLines.length; ++i) {
            Painter.drawText((byte) 4, GameData.detailLines[i], i_offset_x, y_offset + fontHeight / 2 + i * 25, 0x24, type_color[GameData.detailColors[i]], z_index);
        }
    }

    void drawCardFrame(int x, int y, int z_index) {
        this.drawFrame(0, z_index);
        short[][] positions = new short[][]{{30, 89, 146}, {66, 40, 66}};
        this.drawEquipSlot(x, y, z_index);
        Painter.drawImage(170, x, y + 21, 20, (byte) 0, z_index);
        if (this.selectedCard != -1) {
            Painter.drawImageRegion(157, x + 81, y + 82, GameData.cardDefs[GameData.cards[this.selectedCard][2]].iconIndex * 16, 0, 16, 16, 36, (byte) 0, z_index);
            // A card row keeps (item id, count) pairs from index 6 onward, one pair per slot.
            // These slots map to the three positions columns. An id of -1 means the slot is
            // absent, and 0 means it is empty.
            for (int i = 6; i < GameData.cards[this.selectedCard].length; i += 2) {
                if (GameData.cards[this.selectedCard][i] == -1) continue;
                Painter.drawImageRegion(62, x + positions[0][(i - 6) / 2] - 11, y + positions[1][(i - 6) / 2] + 11, GameData.cards[this.selectedCard][i] == 0 ? 23 : 0, 110, 22, 22, 36, (byte) 0, z_index);
            }
        }
        this.drawSelectionArrows(0, 1, true);
    }

    void rebuildSkillList() {
        this.filteredItems = null;
        this.itemCodes = null;
        for (int i = 0; i < this.gameData.cards.length; ++i) {
            // Keeps cards that are present and have a first slot. itemCodes records each kept
            // row's original index, in step with filteredItems. Both stay null when nothing
            // matches.
            if (this.gameData.cards[i][0] == 0 || this.gameData.cards[i][6] == -1) continue;
            this.filteredItems = this.gameData.appendRow(this.filteredItems, this.gameData.cards[i]);
            this.itemCodes = this.gameData.appendByte(this.itemCodes, (byte)i);
        }
    }

    void rebuildItemList() {
        this.filteredItems = null;
        this.itemCodes = null;
        for (int i = 0; i < this.gameData.items.length; ++i) {
            // Only rows with a nonzero count and category 8 can be used as stamps.
            if (this.gameData.items[i][0] == 0 || GameData.itemDefs[this.gameData.items[i][2]].category != 8) continue;
            this.filteredItems = this.gameData.appendRow(this.filteredItems, this.gameData.items[i]);
            this.itemCodes = this.gameData.appendByte(this.itemCodes, (byte)i);
        }
    }

    void drawSlotsPanel(int x, int y, int z_index) {
        this.drawCardFrame(x + this.offsetX, y + this.offsetY, z_index);
        this.drawSlotIcon(x + this.offsetX + 89, y + this.offsetY + 74, 1, z_index);
    }

    void drawStampPanel(int x, int y, int z_index) {
        this.drawCardFrame(x + this.offsetX, y + this.offsetY, z_index);
        this.drawStampIcons(x + this.offsetX, y + this.offsetY, z_index);
        this.drawDetail(x + this.offsetX + 10, y + this.offsetY + 122, this.filteredItems[this.cursor], z_index);
    }

    void drawCardInfo(int x, int y, int z_index) {
        this.drawCardFrame(x + this.offsetX, y + this.offsetY, z_index);
        // Slot effectLevel (0..2) has its item id at effectLevel*2 + 6 and its count at
        // effectLevel*2 + 7.
        byte count = GameData.cards[this.selectedCard][this.effectLevel * 2 + 7];
        byte itemId = GameData.cards[this.selectedCard][this.effectLevel * 2 + 6];
        Painter.drawText((byte) 4, "[" + (itemId == 0 ? "空" : GameData.itemDefs[itemId].name) + "]", x + this.offsetX + 10, y + this.offsetY + 122 + 9 + fontHeight / 2, 36, 16771963, z_index);
        if (GameData.cards[this.selectedCard][this.effectLevel * 2 + 6] != 0) {
            Painter.drawText((byte) 4, "数量：" + count, x + this.offsetX + 10, y + this.offsetY + 122 + 9 + fontHeight / 2 + 20, 36, 10449204, z_index);
            String[] statNames = new String[]{"", "生命", "内力", "攻击", "防御", "闪避", "反击", "连击", "爆击", "反弹", "吸血", "中毒", "毒抗", "昏抗"};
            // The bonus scales with the stamp count. For example, statValue 5 with count 3 shows
            // +15.
            Painter.drawText((byte) 4, statNames[GameData.itemDefs[itemId].statType] + "+" + GameData.itemDefs[itemId].statValue * count, x + this.offsetX + 10, y + this.offsetY + 122 + 9 + fontHeight / 2 + 40, 36, 10449204, z_index);
        }
        short[][] positions = new short[][]{{30, 89, 146}, {66, 40, 66}};
        this.drawSlotIcon(x + this.offsetX + positions[0][this.effectLevel], y + this.offsetY + positions[1][this.effectLevel], 1, z_index);
    }

    void drawStampPage(int x, int y, int z_index) {
        this.drawCardFrame(x + this.offsetX, y + this.offsetY, z_index);
        this.drawStampIcons(x + this.offsetX, y + this.offsetY, z_index);
        this.drawDetail(x + this.offsetX + 10, y + this.offsetY + 122, this.filteredItems[this.cursor], z_index);
    }

    void drawStampConfirm(int off_x, int off_y, int z_index) {
        this.drawStampPage(off_x, off_y, z_index);
        int x = 56;
        int y = 128;
        drawPanel((short) 264, iconRects, Viewport.originX + x, Viewport.originY + y, 128, 64, 15062383, z_index, false);
        // The second line warns that the current stamp will be replaced.
        String[] lines = this.canStamp() ? new String[]{"附印：" + GameData.itemDefs[this.filteredItems[this.cursor][2]].name} : new String[]{"附印：" + GameData.itemDefs[this.filteredItems[this.cursor][2]].name, "会替换" + GameData.itemDefs[GameData.cards[this.selectedCard][this.effectLevel * 2 + 6]].name};
        for (int i = 0; i < lines.length; ++i) {
            Painter.drawText((byte) 4, lines[i], off_x + x + 64, off_y + y + 14 + i * 20, 33, 16777215, z_index);
        }
        Painter.drawImageRegion(263, off_x + x + 2, off_y + y + 62, 0, 0, 41, 19, 36, (byte) 0, z_index);
        Painter.drawImageRegion(263, off_x + x + 85, off_y + y + 62, 0, 19, 41, 19, 36, (byte) 0, z_index);
    }

    boolean canStamp() {
        byte stampType = GameData.cards[this.selectedCard][this.effectLevel * 2 + 6];
        byte newStampType = this.filteredItems[this.cursor][2];
        // A slot stacks when it is empty or already holds the same item. Otherwise the stamp
        // replaces it.
        if (stampType == 0 || stampType == newStampType) {
            return true;
        }
        return false;
    }

    void applyStamp() {
        byte newStampType = this.filteredItems[this.cursor][2];
        if (this.canStamp()) {
            ++GameData.cards[this.selectedCard][this.effectLevel * 2 + 7];
        } else {
            GameData.cards[this.selectedCard][this.effectLevel * 2 + 7] = 1;
        }
        // canStamp reads the slot's current item id, so it must run before this line overwrites
        // that id. Otherwise it would always report a match and a replaced stamp would keep its
        // old count plus one.
        GameData.cards[this.selectedCard][this.effectLevel * 2 + 6] = (byte)newStampType;
        // itemCodes maps the cursor back to the real slot in GameData.items, which loses one unit.
        this.gameData.removeItem(GameData.items, this.itemCodes[this.cursor], 1, (byte)0, false);
        GameCanvas.setState((byte) 57);
    }

    void drawStampIcons(int x, int y, int z_index) {
        byte skill_type;
        int row = 6;
        // Shows the page of 6 entries that holds cursor, 22 px apart. A count is drawn only when
        // it is above 1.
        for (int i = this.cursor / row * row; i < Math.min(this.filteredItems.length, this.cursor / row * row + row); ++i) {
            skill_type = this.filteredItems[i][0];
            byte item_category = this.filteredItems[i][1];
            byte item_id = this.filteredItems[i][2];
            byte icon_index = 0;
            if (item_category == 0) {
                icon_index = GameData.cardDefs[item_id].iconIndex;
            } else if (item_category == 1) {
                icon_index = GameData.itemDefs[item_id].iconIndex;
            }
            Painter.drawImageRegion(157, x + 25 + (i - this.cursor / row * row) * 22, y + 96, icon_index * 16, 0, 16, 16, 20, (byte)0, z_index);
            if (skill_type > 1) {
                Painter.drawNumber(skill_type, 272, 0, x + 35 + (i - this.cursor / row * row) * 22, y + 112, 6, 7, 1, 1, z_index);
            }
            if (this.cursor / row * row != 0) {
                this.drawPageArrow(x + 14, y + 104, 3, z_index);
            }
            if (this.filteredItems.length > this.cursor / row * row + row) {
                this.drawPageArrow(x + 162, y + 104, 1, z_index);
            }
            this.drawSlotIcon(x + 33 + this.cursor % row * 22, y + 104, 1, z_index);
        }
    }

    static boolean keyHandled;
    boolean keyDownHeld = false;
    boolean keyLeftHeld = false;
    static boolean keyRightHeld = false;
    static boolean keyFireHeld = false;
    public static boolean confirmPressed = false;
    public static byte phase;
    public static String[] scrollLines;
    public static boolean paused;
    static int drawCount;
    byte subMenu;
    byte cursor;
    byte columns = 4;
    byte rows = 3;
    byte[] itemCodes;
    byte[][] filteredItems;
    boolean active;
    byte animFrame = 0;
    static int timer;
    static byte maxPhase = 15;
    static int pageCount;
    int itemsPerPage = 9;
    byte previousState;
    /**
     * Each entry is {x, y, w, h}. drawPanel uses [0] for corners, [1] for vertical edges and [2]
     * for horizontal edges.
     */
    byte[][] iconRects = {{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}};
    int caseIndex;
    int selectedTab;
    byte selectedCard = -1;
    int effectLevel;
    int scrollOffset = 0;
    int counter;
}
