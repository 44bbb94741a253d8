import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
	protected static final byte BASE_STATE = 7;
	protected final static byte MAX_SLOTS = 18;

	GameData gameData;

	InputState menu = new InputState();

	public static int frameTick2 = 0;

	byte subState;

	boolean active;

	String text;

	int[] frameSequence = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0, 2, 0, 0, 2, 0, 0, 2, 0, 0, 2,
			0, 0, 2, 0, 2, 0, 2, 0, 2, 0 };

	byte[][] panelRects = { { 0, 0, 16, 16 }, { 16, 0, 16, 16 }, { 32, 0, 16, 16 } };

	short[][] positions;

	int step;

	byte cursor;

	private void drawScroll(int x, int y) {
		byte[] b = { 1, 2, 3, 2 };
		// For the first 40 calls the scroll unrolls 5 px per call, up to 195 px of height. After
		// that it bobs by 1, 2, 3, 2 px, each held for two ticks.
		if (scrollPos < 40) {
			Renderer.drawPartial(99, x, y, 0, 0, 87, 5 * scrollPos, 20, (byte) 0, 10);
		} else
			Renderer.drawImageFlipped(99, x, y + b[frameTick2 % 8 / 2], 20, (byte) 0, 10);
		// Clamped at 40 so the byte counter stops growing once the scroll is fully open.
		if (++scrollPos >= 40)
			scrollPos = 40;

	}

	byte scrollPos;

	static int cursor3 = 0;

	byte mode;

	byte selectedIndex;
	/**
	 * 固定4列
	 */
	byte columns2 = 4;

	byte colOffset = 3;

	byte[] itemCodes;

	byte[][] filteredItems;

	int offsetX = 32;
	int offsetY = 58;

	private void paintMain(Graphics g) {

		Viewport.scrollTo(0, 0);
		gameData.renderScene(0, 0);
		Renderer.drawImageFlipped(198, Viewport.originX, Viewport.originY, 20, (byte) 0, 0);
		byte[] cursorFrames = { 0, 1, 2, 3, 4, 5, 6, 7 };
		drawIconGrid(Viewport.originX - 60, Viewport.originY + 50, frameRects);
		drawScroll(Viewport.originX + 15, Viewport.originY + 50);
		Renderer.drawImageFlipped(179, 57, 307, 36, (byte) 0, 10);

		Renderer.drawPartial(178, 66, 295, 0, cursorFrames[cursor3] * 27, 108, 27, 36, (byte) 0, 10);
		drawTabIcon();
	}

	private void drawTabIcon() {
		byte[] frames = { 0, 0, 0, 0, 0, 1, 2, 3 };
		// Frame 0 is held for five ticks, then frames 1 to 3 play once per eight-tick cycle.
		final int idx = frames[frameTick2 % 8];
		Renderer.drawPartial(266, 184, 319, 0, idx * 19, 55, 19, 36, (byte) 0, 10);
	}

	static int counter;

	private void showExitMessage(int x, int y) {
		drawFrame(0, 1);
		int dx = 50;
		int dy = 148;
		drawPanel((short) 264, panelRects, x + dx, y + dy, 140, 24, 0xe5d56f, 1, false);
		Renderer.drawText((byte) 4, "正在退出游戏", x + dx + 70, y + dy + 12, 33, 16777215, 2);
		// cursor3 rises once per call, so the game exits on the 11th call, when cursor3 becomes
		// 11.
		if (++cursor3 > 10) {
			GameMIDlet.exitGame();
		}
	}

	private void onIdle() {
	}

	int cursor2 = 0;

	private void drawStatsPanel(Graphics g, int x, int y) {
		fillScreen(g, 0);
		drawEquipSlot(x + offsetX, y + offsetY, 1);
		drawSlotIcon(x + offsetX + 52, y + offsetY + 43 + cursor3 * 24, 1, 2);
		Renderer.drawImageFlipped(173, x + offsetX, y + offsetY + 21, 20, (byte) 0, 1);
		drawSelectionArrows(0, 1, true);
	}

	public void drawMessageBox(String s) {
		drawPanel((short) 264, panelRects, Viewport.originX + 36, Viewport.originY + 5, 168, 24, 0xe5d56f, 9999, false);
		Renderer.drawText((byte) 4, s, Viewport.originX + 120, Viewport.originY + 17, 33, 0x6dfffc, 9999);
	}

	static byte[][] frameRects = { { 0, 0, 9, 8 }, { 9, 0, 9, 9 }, { 19, 0, 9, 8 }, { 29, 0, 6, 9 } };

	void drawItemLevel(FrameTimer it, int x, int y, int type, int anchor) {
		if (type == 0) {
			Renderer.drawPartial(9, x + 5, y + 4, it.kind * 50, 0, 50, 42, 20, (byte) 0, anchor);
		} else {
			Renderer.drawPartial(205, x + 5, y + 4, it.kind * 55, 0, 55, 57, 20, (byte) 0, anchor);
		}
	}

	void drawItemCard(FrameTimer it, int x, int y, int w, int anchor) {
		drawItemBars(it, x + 4, y + 30, anchor);
		Renderer.drawPartial(206, x + 5, y + 4, it.kind * 62, 0, 62, 30, 20, (byte) 0, anchor);
	}

	void drawItemBars(FrameTimer it, int x, int y, int anchor) {
		Renderer.drawPartial(10, x, y + 10, 0, 7, 54, 9, 20, (byte) 0, anchor);
		Renderer.drawPartial(10, x, y + 20, 0, 15, 54, 9, 20, (byte) 0, anchor);
		// Bar width is current * 46 / max, so 30 of 60 gives 23 px. max1 and max2 must not be
		// zero, or the division throws.
		Renderer.drawPartial(10, x + 4, y + 12, 4, 0, it.current1 * 46 / it.max1, 3, 20, (byte) 0, anchor);
		Renderer.drawPartial(10, x + 4, y + 23, 4, 3, it.current2 * 46 / it.max2, 3, 20, (byte) 0, anchor);
		drawStatBars(x - 12, y + 7, -1, it.current1, it.max1, anchor);
		drawStatBars(x - 12, y + 19, -1, it.current2, it.max2, anchor);
	}

	/**
	 * Draws the animated icon of the given type (0 to 3) at the given position.
	 */
	void drawSlotIcon(int x, int y, int type, int anchor) {
		switch (type) {
		case 0:
			Renderer.drawPartial(111, x, y, 0, 21 * (frameTick2 % 3), 36, 21, 20, (byte) 0, anchor);
			break;
		case 1:
			byte du[][] = { { 1, 0, 35, 26 }, { 3, 27, 31, 35 }, { 0, 63, 35, 32 } };
			byte dd[][] = { { -17, 12 }, { -15, 17 }, { -17, 16 } };
			// frameTick2 % 6 / 2 gives 0, 0, 1, 1, 2, 2. The same index picks both the source
			// rectangle and its offset, so du and dd must keep the same length.
			Renderer.drawImageFromCustomAnimData(112, x + dd[frameTick2 % 6 / 2][0], y
					+ dd[frameTick2 % 6 / 2][1], du[frameTick2 % 6 / 2], 36, (byte) 0, anchor);
			break;
		case 2:
			Renderer.drawPartial(113, x, y, 29 * (frameTick2 % 3), 0, 29, 44, 20, (byte) 0, anchor);
			break;
		case 3:
			Renderer.drawPartial(267, x - 9, y + 9, 18 * (frameTick2 % 3), 0, 18, 18, 36, (byte) 0, anchor);
			break;
		}
	}

	void drawEquipSlot(int x, int y, int anchor) {
		Renderer.drawImageFlipped(164, x, y, 20, (byte) 0, anchor);
		// Tabs are 29 px apart, so mode picks both the tab position and its 14 px label row.
		drawSlotIcon(x + mode * 29 - 3, y, 0, anchor);
		Renderer.drawPartial(165, x + 3 + mode * 29, y + 3, 0, mode * 14, 25, 14, 20, (byte) 0, anchor);
	}

	private void drawItemList(int x, int y, int anchor) {
		activeTab(anchor);
		drawEquipSlot(x + offsetX, y + offsetY, anchor);
		for (int i = 0; i < GameData.archiveData.length; i++) {
			// Entries are stacked 54 px apart, one per archive entry.
			Renderer.drawImageFlipped(256, x + offsetX + 9, y + offsetY + 23 + i * 54, 20, (byte) 0, anchor);
			Renderer.drawImage(GameData.itemTable[GameData.archiveData[i]].level, 192, 0, x + offsetX + 110, y + offsetY + 44 + i
					* 54, 13, 14, 1, 1, 1);
			drawStatBars(x + offsetX + 88, y + offsetY + 45 + i * 54, 1,
					GameData.itemTable[GameData.archiveData[i]].current1,
					GameData.itemTable[GameData.archiveData[i]].max1, anchor);
			drawStatBars(x + offsetX + 88, y + offsetY + 57 + i * 54, 2,
					GameData.itemTable[GameData.archiveData[i]].current2,
					GameData.itemTable[GameData.archiveData[i]].max2, anchor);
			drawItemLevel(GameData.itemTable[GameData.archiveData[i]], x + offsetX + 18, y + offsetY + 24 + i * 54, 0,
					anchor);
		}
		drawSelectionArrows(0, 1, true);
	}

	void drawItemHeader(int x, int y, FrameTimer it, int anchor) {
		Renderer.drawImage(it.level, 271, 0, x + 98, y + 15, 8, 10, 1, 1, anchor);
		drawItemBars(it, x + 60, y + 21, anchor);
	}

	void drawTextBoxFrame(int x, int y, int w, int h, int borderA, int borderB, int anchor) {
		Renderer.drawRect((byte) 1, x, y, w, h, true, 20, borderA, anchor);
		Renderer.drawRect((byte) 1, x, y, w, h, false, 20, borderB, anchor);
	}

	private void drawStatRow(int x, int y, int label, int value, int pal, int anchor) {
		Renderer.drawImage(pal, 195, 0, x + value, y + 10, 8, 9, 0, 3, anchor);
	}

	private void drawBar(int x, int y, int row, int value, int max, int anchor) {
		// Fill width is value * 65 / max, so 40 of 80 gives 32 px. max must not be zero.
		Renderer.drawPartial(162, x + 2, y + 3, 0, 4 * row, value * 65 / max, 4, 20, (byte) 0, anchor);
	}

	private void drawStatBars(int x, int y, int row, int current, int max, int anchor) {
		Renderer.drawPartial(194, x + 36, y + 7, 60, 0, 6, 7, 20, (byte) 0, anchor);
		Renderer.drawImage(current, 194, 0, x + 29, y + 14, 6, 7, 0, 1, anchor);
		Renderer.drawImage(max, 194, 0, x + 43, y + 14, 6, 7, 0, 3, anchor);
		drawBar(x, y, row, current, max, anchor);
	}

	private void drawDetailPanel(int x, int y, FrameTimer it) {
		activeTab(1);
		drawEquipSlot(x + offsetX, y + offsetY, 1);
		Renderer.drawImageFlipped(175, x + offsetX, y + offsetY + 21, 20, (byte) 0, 1);
		Renderer.drawImage(it.level, 192, 0, x + offsetX + 33, y + offsetY + 107, 13, 14, 1, 1, 1);
		drawItemLevel(it, x + offsetX + 12, y + offsetY + 25, 1, 1);
		drawStatBars(x + offsetX + 10, y + offsetY + 108, 2, it.power, it.powerMax, 1);
		drawStatRow(x + offsetX + 66, y + offsetY + 57, 4, 60, it.str, 1);
		drawStatRow(x + offsetX + 66, y + offsetY + 74, 5, 60, it.agi, 1);
		drawStatRow(x + offsetX + 66, y + offsetY + 91, 6, 60, it.vit, 1);
		drawStatRow(x + offsetX + 66, y + offsetY + 107, 7, 60, it.wis, 1);
		drawStatRow(x + offsetX - 7, y + offsetY + 136, 7, 60, it.ex, 1);
		drawStatRow(x + offsetX - 7, y + offsetY + 151, 7, 60, it.mag, 1);
		drawStatRow(x + offsetX - 7, y + offsetY + 166, 7, 60, it.spd, 1);
		drawStatRow(x + offsetX + 66, y + offsetY + 136, 7, 60, it.def, 1);
		drawStatRow(x + offsetX + 66, y + offsetY + 151, 7, 60, it.res, 1);
		drawStatRow(x + offsetX + 66, y + offsetY + 166, 7, 60, it.crit, 1);
		Renderer.drawPartial(189, x + offsetX + 103, y + offsetY + 26, 0, it.kind * 19, 44, 19, 20, (byte) 0, 1);
		// Page arrows appear only when there is more than one archive entry to flip through.
		if (GameData.archiveData.length > 1) {
			drawPageArrow(x + offsetX + 20, y + offsetY + 60, 3, 1);
			drawPageArrow(x + offsetX + 71, y + offsetY + 60, 1, 1);
		}

		drawSelectionArrows(3, 1, true);
	}

	void drawArrow(int x, int y, int dir, boolean visible, int anchor) {
		// The source column is 0 when the slot is filled and 23 when it is empty. Each direction
		// takes a 22 px row.
		Renderer.drawPartial(62, x - 11, y + 11, visible ? 0 : 23, dir * 22, 22, 22, 36, (byte) 0, anchor);
	}

	private void drawEquipPanel(int x, int y, FrameTimer it) {
		drawFrame(0, 1);
		drawEquipSlot(x, y, 1);
		Renderer.drawImageFlipped(168, x, y + 21, 20, (byte) 0, 1);
		Renderer.drawImage(it.level, 192, 0, x + 30, y + 112, 13, 14, 1, 1, 1);
		drawArrow(x + 123, y + 44, 0, it.slots[0][0] != 0, 1);
		drawArrow(x + 91, y + 61, 1, it.slots[1][0] != 0, 1);
		drawArrow(x + 104, y + 94, 2, it.slots[2][0] != 0, 1);
		drawArrow(x + 140, y + 94, 3, it.slots[3][0] != 0, 1);
		drawArrow(x + 155, y + 61, 4, it.slots[4][0] != 0, 1);
		drawItemLevel(it, x + 5, y + 28, 1, 1);
		drawSelectionArrows(0, 1, true);
	}

	/**
	 * Bobbing arrow above (row 0) or below (other rows) the selection.
	 */
	void drawArrowButton(int x, int y, int row, int anchor) {
		// For two ticks of every four the arrow moves 1 px away from the selection. Rows other
		// than 0 are drawn with flip 2.
		Renderer.drawImageFlipped(262, x, y + (frameTick2 % 4 < 2 ? (row == 0 ? -1 : 1) : 0), 36,
				row == 0 ? (byte) 0 : (byte) 2, anchor);
	}

	private void drawSlotsPanel(int x, int y, FrameTimer it) {
		drawEquipPanel(x + offsetX, y + offsetY, it);
		// Columns are indexed by selectedIndex, so it must stay between 0 and 4. The positions
		// roughly follow the five arrows in drawEquipPanel.
		short[][] xy = { { 123, 90, 104, 140, 155 }, { 44, 61, 94, 94, 61 } };
		if (GameData.archiveData.length > 1) {
			drawPageArrow(x + offsetX + 11, y + offsetY + 65, 3, 1);
			drawPageArrow(x + offsetX + 63, y + offsetY + 65, 1, 1);
		}
		drawSlotIcon(x + offsetX + xy[0][selectedIndex], y + offsetY + xy[1][selectedIndex], 1, 1);
		drawArrowButton(x + offsetX + xy[0][selectedIndex] - 5, y + offsetY + xy[1][selectedIndex] - 11, 0, 1);
		drawArrowButton(x + offsetX + xy[0][selectedIndex] - 5, y + offsetY + xy[1][selectedIndex] + 19, 2, 1);
		drawDetail(x + offsetX + 9, y + offsetY + 121, it.slots[selectedIndex], 1);
	}

	private void drawSelectionHighlight(int x, int y) {
		short[][] xy = { { 135, 105, 117, 97, 110 }, { 27, 43, 75, 75, 43 } };
		drawOptionList(x + offsetX + xy[0][selectedIndex], y + offsetY + xy[1][selectedIndex], new byte[] { 4, 5, 0 }, 2);
	}

	private void drawGridSlots(int x, int y, FrameTimer it, byte[][] gri, int panel) {
		drawEquipPanel(x + offsetX, y + offsetY, it);
		Renderer.drawImageFlipped(169, x + offsetX + 71, y + offsetY + 25, 20, (byte) 0, 1);
		if (gri != null) {
			for (int i = 0; i < gri.length; i++) {
				byte b = gri[i][0];
				byte c = gri[i][1];
				byte d = gri[i][2];
				byte icn = gameData.itemTypes[d].spriteRow;
				if (b != 0) {
					// A page is columns2 × colOffset = 12 cells (4 by 3). While the cursor is
					// below 12, only items 0 to 11 are drawn. Otherwise items from 12 on are
					// shifted back by 12, so item 13 lands in column 1, row 0.
					if (cursor < columns2 * colOffset) {
						if (i < columns2 * colOffset) {
							Renderer.drawPartial(
									157,
									x + offsetX + 78 + i % columns2 * 22,
									y + offsetY + 39 + i / columns2 * 22,
									icn * 16, 0, 16, 16, 20, (byte) 0, panel);
						}

					} else {
						if (i >= columns2 * colOffset) {
							Renderer.drawPartial(
									157,
									x
											+ offsetX
											+ 78
											+ (i - columns2 * colOffset) % columns2 * 22,
									y + offsetY + 39
											+ (i - columns2 * colOffset) / columns2 * 22,
									icn * 16, 0, 16, 16, 20, (byte) 0, panel);
						}
					}
				}
			}

			drawSlider(x + offsetX + 167, y + offsetY + 37, cursor, gri.length, 64, 1);
			drawDetail(x + offsetX + 9, y + offsetY + 121, gri[cursor], panel);
			// The highlight uses the same page shift as the icons. For cursor 13 it sits at column
			// 1, row 0, giving x offset 86 + 22. The cursor must be below gri.length because
			// gri[cursor] is read above.
			drawSlotIcon(x + offsetX + 86 + cursor % columns2 * 22, y + offsetY + 47
					+ (cursor < columns2 * colOffset ? cursor / columns2 : (cursor - columns2 * colOffset) / columns2)
					* 22, 1, panel);

		}
	}

	private void drawSlotPreview(int x, int y, byte[] pr, byte[] s, int panel) {
		byte cc = gameData.itemTypes[s[2]].category;
		byte present = pr[0];
		if (cc == 5) {
			return;
		}
		switch (cc) {
		default:
			return;
		}
	}

	/**
	 * Draws nothing for type 0, otherwise picks the frame by the sign of type.
	 */
	private void drawSortArrow(int x, int y, int type, int anchor) {
		if (type == 0)
			return;
		Renderer.drawPartial(260, x - 4, y - (frameTick2 % 4 < 2 ? 0 : 1), type > 0 ? 0 : 8, 0, 8, 11, 36, (byte) 0, anchor);
	}

	/**
	 * widgets
	 * 
	 * 0上，1右，2下，3左
	 */
	public void drawPageArrow(int x, int y, int b, int anchor) {
		if (b == 3 || b == 1) {
			// Left and right share image 259, with the right arrow flipped. Up and down share
			// image 261, with down flipped. Each bobs 1 px outward for two ticks of four.
			Renderer.drawImageFlipped(259, x - 9 + (frameTick2 % 4 < 2 ? (b == 3 ? -1 : 1) : 0), y + 6,
					36, b == 3 ? (byte) 0 : (byte) 1, anchor);
		} else {
			Renderer.drawPartial(261, x - 4, y + 5 + (frameTick2 % 4 < 2 ? (b == 0 ? -1 : 1) : 0), 0,
					0, 7, 7, 36, b == 0 ? (byte) 0 : (byte) 2, anchor);
		}

	}

	private void useItem(FrameTimer unit) {
		// The empty-slot path calls confirmPending itself before returning. Every other path
		// reaches the call at the end.
		if (unit.slots[selectedIndex][0] == 0) {
			startScroll(new String[] { "没有装备" });
			confirmPending((byte) 30);
			return;
		} else {
			// Room is checked before anything moves, so a full inventory leaves the slot as it
			// was.
			if (gameData.hasRoom(gameData.inventory)) {
				gameData.addItem(unit.slots[selectedIndex], gameData.inventory);
				gameData.removeFromSlot(selectedIndex, unit.slots);
				unit.recalculate();
			} else {
				startScroll(new String[] { "包裹已经满了" });
			}
		}

		confirmPending((byte) 30);

	}

	private void equipSelected(FrameTimer unit) {
		if (filteredItems == null) {
			return;
		} else {
			ItemType it = gameData.itemTypes[gameData.inventory[itemCodes[cursor]][2]];
			// An item can be equipped only when its required level is at or below the unit's
			// level.
			if (it.requiredLevel <= unit.level) {
				// When the target slot is empty, the inventory row is moved out and removed, so
				// the filtered list shrinks by one and the cursor steps back. In both branches the
				// list is rebuilt afterwards.
				if (unit.slots[selectedIndex][0] == 0) {
					gameData.moveItem(unit.slots, gameData.inventory, selectedIndex, itemCodes[cursor]);
					gameData.removeItem(itemCodes[cursor], gameData.inventory);
					cursor--;

				} else {
					gameData.moveItem(unit.slots, gameData.inventory, selectedIndex, itemCodes[cursor]);
				}
				filterItemsByType(computeSlotType());

			} else {
				startScroll(new String[] { "等级不够" });
			}
		}
		unit.recalculate();
	}

	/**
	 * Maps the selected slot and the kind of the selected character to an item category.
	 */
	private byte computeSlotType() {
		byte b = GameData.itemTable[GameData.archiveData[GameData.selectedSlot]].kind;
		// Slot 4 maps to 7 for every kind. Kinds 1 and 2 differ only in slot 0. Any other kind or
		// slot gives -1.
		if (selectedIndex == 4) {
			return 7;
		}
		switch (b) {
		case 0:
			switch (selectedIndex) {
			case 0:
				return 0;
			case 1:
				return 3;
			case 2:
				return 4;
			case 3:
				return 6;
			}
			break;
		case 1:
			switch (selectedIndex) {
			case 0:

				return 1;
			case 1:
				return 8;
			case 2:
				return 5;
			case 3:
				return 9;
			}
			break;
		case 2:
			switch (selectedIndex) {
			case 0:
				return 2;
			case 1:
				return 8;
			case 2:
				return 5;
			case 3:
				return 9;
			}
		}
		return (byte) -1;
	}

	public void filterItemsByType(byte type) {
		// The lists are rebuilt from scratch and stay null when nothing matches, which
		// equipSelected checks for. Only rows with [0] != 0, [1] == 0 and a matching category are
		// kept, in inventory order.
		filteredItems = null;
		itemCodes = null;
		for (int i = 0; i < gameData.inventory.length; i++) {
			if (gameData.inventory[i][0] != 0 && gameData.inventory[i][1] == 0
					&& gameData.itemTypes[gameData.inventory[i][2]].category == type) {
				filteredItems = gameData.appendRow(filteredItems, gameData.inventory[i]);
				itemCodes = gameData.appendByte(itemCodes, (byte) i);

			}
		}

	}

}
