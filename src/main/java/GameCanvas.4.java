import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {
	public static int fontHeight = GameCanvas.smallFont.getHeight();
	protected static final byte MODE_A = 2;
	protected static final byte BASE_STATE = 7;
	protected static final byte STATE_NULL = 53;
	static byte emptyCode = -3;
	public static int frameTick = 0;
	static byte lastKey;

	GameData gameData;
	int offsetX = 32;
	int offsetY = 58;

	byte mode;
	byte selectedSlot;
	static int priceRate = 10;
	int columns = 6;
	static byte selectedRow;
	static byte slotCount;
	byte pendingSlots[];
	byte selectedSide;
	boolean confirmPending;
	static int pageCount;
	int itemsPerPage = 9;

	byte [][]
	iconRects = {
		{0, 0, 16, 16},
		{16, 0, 16, 16},
		{32, 0, 16, 16}
	};

	static int pageIndex;
	byte enemyCount;

	/** Draws the detail panel of an item: name, sell price and a paged description */
	private void drawDetail(int x, int y, byte[] item, int layer) {
		if (item == null)
			return;
		// Item layout is {count, type, id}; type 0 is a consumable, 1 equipment and 2 a material.
		byte count = item[0];
		byte id = item[2];
		byte type = item[1];
		short price = 0;
		int lineWidth = 7;
		String name = "";

		// A zero count draws nothing, not even the name or price.
		if (count == 0)
			return;

		switch (type) {
		case 0:
			// The sell price is a priceRate percent of the base price, truncated: 250 at rate 10
			// gives 25.
			price = (short) (gameData.consumables[id].price * priceRate / 100);
			name = gameData.consumables[id].name;
			gameData.buildDetail(item);
			itemsPerPage = 2;
			// Ceiling division: 5 lines at 2 per page give 3 pages, and an empty list still gives
			// 1 page because -1 / 2 is 0 in Java.
			pageCount = (gameData.detailLines.length - 1) / itemsPerPage + 1;

			// Wraps a page index that is one step out of range: -1 with 3 pages becomes 2, and 3
			// becomes 0.
			if (pageIndex >= pageCount || pageIndex < 0)
				pageIndex = (byte) ((pageIndex + pageCount) % pageCount);

			int ia = pageIndex * itemsPerPage;
			// The values in detailColors pick from these three colors, so they must stay in 0..2.
			int[] itemColors = new int[] { 10449204, 10066329, 3381555 };
			for (int i = 0; i < itemsPerPage && ia + i < gameData.detailLines.length; i++) {
				Painter.drawString((byte) 4, gameData.detailLines[ia + i],
						x, y + 29 + fontHeight / 2 + i * 20, 36,
						itemColors[gameData.detailColors[ia + i]], layer);
			}
			if (pageCount > 1)
				drawPageArrow2(1, x + 130, y + 63, layer);

			break;

		case 1:
			price = (short) (gameData.equipment[id].price * priceRate / 100);
			name = gameData.equipment[id].name;
			String[] strs;
			if (id >= 62) {
				// Upgraded equipment: own description plus the text after the bracket of its base item
				int cut = gameData.equipment[id - 62].description.indexOf("】") + 1;
				strs = wrapText((new StringBuffer()).append(gameData.equipment[id].description)
						.append(gameData.equipment[id - 62].description.substring(cut)).toString(), lineWidth);
			} else
				strs = wrapText(gameData.equipment[id].description, lineWidth);

			itemsPerPage = 2;
			pageCount = (strs.length - 1) / itemsPerPage + 1;

			if (pageIndex >= pageCount || pageIndex < 0)
				pageIndex = (byte) ((pageIndex + pageCount) % pageCount);

			int idx2 = pageIndex * itemsPerPage;
			for (int i = 0; i < itemsPerPage && idx2 + i < strs.length; i++)
				Painter.drawString((byte) 4, strs[idx2 + i], x,
						y + 29 + fontHeight / 2 + i * 20, 36,
						10449204, layer);
			if (pageCount > 1)
				drawPageArrow2(1, x + 130, y + 63, layer);
			break;

		case 2:
			price = (short) (gameData.materials[id].price * priceRate / 100);
			name = gameData.materials[id].name;
			String[] strs1 = wrapText(gameData.materials[id].description, lineWidth);

			itemsPerPage = 2;
			pageCount = (strs1.length - 1) / itemsPerPage + 1;

			if (pageIndex >= pageCount || pageIndex < 0)
				pageIndex = (byte) ((pageIndex + pageCount) % pageCount);

			int idx3 = pageIndex * itemsPerPage;
			for (int i = 0; i < itemsPerPage && idx3 + i < strs1.length; i++)
				Painter.drawString((byte) 4, strs1[idx3 + i], x,
						y + 29 + fontHeight / 2 + i * 20, 36,
						10449204, layer);
			if (pageCount > 1)
				drawPageArrow2(1, x + 130, y + 63, layer);
			break;

		default:
			break;
		}
		Painter.drawImage(183, x + 95, y + 12, 36, (byte) 0, layer);
		Painter.drawNumber(price, 272, 0, x + 114, y + 12, 6, 7, 1, 3, layer);
		Painter.drawString((byte) 4, name, x,
				y + 9 + fontHeight / 2, 36,
				16771963, layer);
	}

	/** Draws the blinking page arrow */
	private void drawPageArrow2(int frame, int x, int y, int layer) {
		// The source x switches between 0 and 12 every 3 ticks, which makes the arrow blink.
		Painter.drawRegion(196, x - 6, y, frameTick % 6 > 2 ? 0 : 12, frame * 13, 12, 13, 36, (byte) 0, layer);
	}

	private void drawFrame(int x, int y, int layer) {
		Painter.drawRect((byte) 1, x, y, 29, 17, false, 20, 0, layer);
		Painter.drawRect((byte) 1, x + 1, y + 1, 28, 16, true, 20, 14582580, layer);
	}

	/** Draws a vertical list of option buttons and highlights the selected row */
	private void drawOptionList(int x, int y, byte[] options, int layer) {
		for (int i = 0; i < options.length; i++) {
			drawFrame(x, y + i * 17, layer);
			Painter.drawRegion(270,
					x + 15 - 11,
					y + 9 - 5 + i * 17,
					0,
					options.length == 2 ? (i == 1 ? 2 : 0) * 11 : options[i] * 11,
					23, 11,
					20, (byte) 0, layer + 1);
		}
		// The highlight follows the static selectedRow, so it must stay below options.length.
		Painter.drawRect((byte) 1, x + 2, y + selectedRow * 17 + 2, 26, 14, true, 20, 7480593, layer);
	}

	/**
	 * Draws the option list next to the selected slot of an item grid
	 */
	void drawSlotGrid(int equipGridX, int equipGridY, byte[][] equipItems) {
		byte equipType = equipItems[selectedSlot][0];
		byte archiveIndex = equipItems[selectedSlot][1];
		byte itemIndex = equipItems[selectedSlot][2];

		// A zero first byte marks an empty slot, which leaves the menu through emptyCode instead
		// of drawing options.
		if (equipType == 0) {
			setState(emptyCode);
			return;
		}

		int slotType = slotType(archiveIndex, itemIndex);
		// slotCount holds the highest selectable row index, one less than the option count.
		slotCount = (byte) (slotType - 1);
		// Slots in the right part of the grid open the list to the left
		int xOffset = selectedSlot % columns < 4 ? 45 : -9;
		// Lists with more options start higher, 9 pixels per extra row, so they stay in the same
		// area.
		int y = slotType == 1 ? 61 : slotType == 2 ? 52 : 43;
		byte[] slotSelectFrames = slotType == 3 ? new byte[] { 0, 1, 2 } : new byte[] { 0, 1 };
		// Equipment ids 45 to 59 always get the four options 0, 1, 2 and 6, whatever slotType
		// returned.
		if (archiveIndex == 1 && itemIndex >= 45 && itemIndex <= 59) {
			drawOptionList(equipGridX + offsetX + xOffset + selectedSlot % columns * 22, equipGridY + offsetY + y, new byte[] { 0, 1, 2, 6 }, 10);
		} else {
			drawOptionList(equipGridX + offsetX + xOffset + selectedSlot % columns * 22, equipGridY + offsetY + y, slotSelectFrames, 10);
		}
	}

	/** Returns the first id of the group that the given id belongs to */
	byte groupBase(int id) {
	    if ((id >= 1) && (id <= 4)) return 1;
	    if ((id >= 5) && (id <= 7)) return 5;
	    if ((id >= 8) && (id <= 11)) return 8;
	    if ((id >= 16) && (id <= 19)) return 16;
	    if ((id >= 20) && (id <= 23)) return 20;
	    if ((id >= 24) && (id <= 26)) return 24;
	    if ((id >= 27) && (id <= 30)) return 27;
	    if ((id >= 32) && (id <= 35)) return 32;
	    if ((id >= 36) && (id <= 39)) return 36;
	    if ((id >= 40) && (id <= 42)) return 40;
	    if ((id >= 43) && (id <= 46)) return 43;
	    // Ids 0, 12 to 15, 31 and 47 upward belong to no group and map to 0.
	    return 0;
	}

	/** Returns the size of the group starting at the given id */
	int itemWidth(int id) {
	    switch (id) {
	        case 1: case 8: case 16: case 20:
	        case 27: case 32: case 36: case 43:
	            return 4;
	        case 5: case 24: case 40:
	            return 3;
	        default:
	            // Any id that does not start a group, including 0, is treated as a group of three.
	            return 3;
	    }
	}

	/** Draws the set texts of the selected equipment */
	void drawInfoPanel(int x, int y, int columnStartX, int layer) {
		byte posY = gameData.equipBag[selectedSlot][2];
		byte val_name = groupBase(gameData.equipment[posY].setId);
		drawPanel((short) 264, iconRects,
				x, y,
				240, 320, 15062383, layer, false);

		// Ids up to 55 list the texts of their whole group; higher ids show only the text of their
		// own setId.
		if (posY <= 55) {
			String[] name = new String[itemWidth((int) val_name)];
			String[][] conValuesStr = new String[name.length][];
			for (int ii = val_name; ii < itemWidth((int) val_name) + val_name; ii++)
				name[ii - val_name] = gameData.setBonuses[ii].text;
			for (int i = 0; i < name.length; i++) {
				conValuesStr[i] = wrapText(name[i], 10);
			}
			for (int nn = 0; nn < conValuesStr.length; nn++) {
				for (int i = 0; i < conValuesStr[nn].length; i++) {
					// Each block is moved down by its index times its own line count, so the
					// blocks line up only if every text wraps to the same number of lines.
					Painter.drawString((byte) 4, conValuesStr[nn][i], x + 23, y + 15 + fontHeight / 2 + i * 20 + nn * 20 * conValuesStr[nn].length,
							36, 16777157, layer);
				}
			}
		} else {
			String[] chuRu = wrapText(gameData.setBonuses[gameData.equipment[posY].setId].text, 10);
			for (int ii = 0; ii < chuRu.length; ii++) {
				Painter.drawString((byte) 4, chuRu[ii], x + 23, y + 15 + fontHeight / 2 + ii * 20,
						36, 16777157, layer);
			}
		}

		drawSelectionArrows(-1, 1, false);
	}

	/** Collects the current hero's equipment ids in the range 47..50 */
	void collectSlots() {
	    // pendingSlots stays null when the hero holds no id in 47..50.
	    pendingSlots = null;
	    for (int i = 0; i < gameData.heroes[gameData.party[gameData.currentIndex]].equipIds.length; i++) {
	        if (gameData.heroes[gameData.party[gameData.currentIndex]].equipIds[i] >= 47
	        		&& gameData.heroes[gameData.party[gameData.currentIndex]].equipIds[i] <= 50) {
	            pendingSlots = gameData.appendByte(pendingSlots, gameData.heroes[gameData.party[gameData.currentIndex]].equipIds[i]);
	        }
	    }
	}

	/** Resets the current hero's equipment list and set data, keeping the ids collected by collectSlots */
	void initSlots() {
	    // The ids have to be collected first because the assignments below replace the whole
	    // equipIds array.
	    collectSlots();
	    switch (gameData.party[gameData.currentIndex]) {
	        case 0:
	            // With flag 20 set, hero 0 also gets id 12, which matches the five items
	            // checkComplete then expects.
	            if (Profile.flags[20] == 1) {
	            	gameData.heroes[gameData.party[gameData.currentIndex]].equipIds = new byte[] { 0, 4, 7, 11, 12 };
	            } else {
	            	gameData.heroes[gameData.party[gameData.currentIndex]].equipIds = new byte[] { 0, 4, 7, 11 };
	            }
	            gameData.equipment[45].setId = 4;
	            gameData.equipment[45].setSize = 4;
	            gameData.equipment[46].setId = 7;
	            gameData.equipment[46].setSize = 3;
	            gameData.equipment[47].setId = 11;
	            gameData.equipment[47].setSize = 4;
	            break;
	        case 1:
	            gameData.heroes[gameData.party[gameData.currentIndex]].equipIds = new byte[] { 15, 19, 23, 26, 30 };
	            gameData.equipment[48].setId = 19;
	            gameData.equipment[48].setSize = 4;
	            gameData.equipment[49].setId = 23;
	            gameData.equipment[49].setSize = 4;
	            gameData.equipment[50].setId = 26;
	            gameData.equipment[50].setSize = 3;
	            gameData.equipment[51].setId = 30;
	            gameData.equipment[51].setSize = 4;
	            break;
	        case 2:
	            gameData.heroes[gameData.party[gameData.currentIndex]].equipIds = new byte[] { 31, 35, 39, 42, 46 };
	            gameData.equipment[52].setId = 35;
	            gameData.equipment[52].setSize = 4;
	            gameData.equipment[53].setId = 39;
	            gameData.equipment[53].setSize = 4;
	            gameData.equipment[54].setId = 42;
	            gameData.equipment[54].setSize = 3;
	            gameData.equipment[55].setId = 46;
	            gameData.equipment[55].setSize = 4;
	            break;
	        default:
	            break;
	    }
	    // The collected ids are added back after the reset, so ids in 47..50 survive it.
	    if (pendingSlots != null) {
		    for (int i = 0; i < pendingSlots.length; i++)
		    		gameData.addEquip(gameData.heroes[gameData.party[gameData.currentIndex]], pendingSlots[i]);
		    return;
	    }
	}

	/** Checks whether the current hero holds all equipment of its own list */
	boolean checkComplete() {
    // num is a byte and counts every match, so the same id listed twice in equipIds counts twice.
    byte num = 0, is[] = { 0 };
    switch (gameData.party[gameData.currentIndex]) {
    	case 0:
    		if (Profile.flags[20] == 1) {
            is = new byte[] { 0, 4, 7, 11, 12 };
            break;
    		}
    		is = new byte[] { 0, 4, 7, 11 };
    		break;
    	case 1:
    		is = new byte[] { 15, 19, 23, 26, 30 };
    		break;

    	case 2:
    		is = new byte[] { 31, 35, 39, 42, 46 };
    		break;

    	default:
    		break;
	}
    for (int i = 0; i < is.length; i++) {
		for (int j = 0; j < gameData.heroes[gameData.party[gameData.currentIndex]].equipIds.length; j++) {
			if (gameData.heroes[gameData.party[gameData.currentIndex]].equipIds[j] == is[i]) {
				num++;
			}
		}
	}
    System.out.println("num::::::::" + num);
    // Only hero 0 without flag 20 needs 4 matches; every other case needs 5.
    if (Profile.flags[20] == 0) {
    	if (gameData.party[gameData.currentIndex] == 0) {
    		return num == 4;
    	}
    }
    return num == 5;
}

	/**
	 * Returns the number of options for an item of the given archive and id
	 */
	int slotType(byte archiveIndex, byte id) {
	    // Items from archives 0 and 2 always get two options; only equipment can get three or
	    // four.
	    if (archiveIndex != 0 && archiveIndex != 2) {
	        if (gameData.equipment[id].category == 6) return 4;
	        if (gameData.equipment[id].slotKind != 3 && gameData.equipment[id].slotKind != 2) {
	            return 2;
	        }
	        return 3;
	    }
	    return 2;
	}

	void confirmSlot(byte[][] equipItems) {
	    byte equipType = equipItems[selectedSlot][0];
	    byte arch = equipItems[selectedSlot][1];
	    byte id = equipItems[selectedSlot][2];
	    // The item is removed before the state changes, so selectedSlot no longer points at it
	    // afterwards.
	    gameData.removeItem(selectedSlot, equipItems);
	    setState((byte) 25);
	}

	/**
	 * Draws the confirm discard dialog with its two buttons
	 */
	private void drawConfirmDialog(int x, int y, byte[][] equipItems, int layer) {
		int dx = 70;
		int dy = 128;
		drawPanel((short) 264, iconRects,
				x + dx, y + dy,
				100, 64,
				15062383, layer, false);

		byte count = equipItems[selectedSlot][0];
		byte type = equipItems[selectedSlot][1];
		byte id = equipItems[selectedSlot][2];

		String unusedText = "";
		String itemName;
		switch (type) {
		case 0:
			itemName = gameData.consumables[id].name;
			break;
		case 1:
			// Equipment and materials show their count after an "X"; consumables show only their
			// name.
			itemName = gameData.equipment[id].name + "X" + count;
			break;
		default:
			itemName = gameData.materials[id].name + "X" + count;
			break;
		}

		Painter.drawString((byte) 4, "确定丢弃",
				x + dx + 50, y + dy + 12,
				33,
				0, layer);

		Painter.drawString((byte) 4, itemName,
				x + dx + 50, y + dy + 32,
				33,
				7679249, layer);
		drawToggle(x, y + dy + 43, 10, 1, layer);
		for (int st = 0; st < 2; st++) {
			drawFrame(x + dx + 15 + st * 40, y + dy + 43, layer);
		}
		Painter.drawRegion(270, x + dx + 19, y + dy + 46,
				selectedSide == 0 ? 23 : 0, 0, 23, 11, 20, (byte) 0, layer + 1);

		Painter.drawRegion(270, x + dx + 19 + 40, y + dy + 46,
				selectedSide == 1 ? 23 : 0, 33, 23, 11, 20, (byte) 0, layer + 1);

		// Each button is 40 pixels to the right of the previous one, so selectedSide must be 0 or
		// 1.
		Painter.drawRect((byte) 1, x + dx + 17 + selectedSide * 40, y + dy + 45, 26, 14, true, 20, 62971, layer + 1);
	}

	/** Draws two centered buttons separated by the given gap and highlights the selected one */
	private void drawToggle(int x, int y, int val_xOffset, int val_yOffset, int layer) {
		// Centers the pair in a 180-pixel width: a gap of 10 gives a left edge of 85.
		int xx = (180 - val_xOffset) / 2;
		for (int xxx = 0; xxx < 2; xxx++) {
			drawFrame(x + xx + xxx * (val_xOffset + 30), y, layer);
		}

		Painter.drawRect((byte) 1, x + xx + 2 + selectedSide * (val_xOffset + 30), y + 2, 26, 14, true, 20, 7480593, layer);
        // A val_yOffset of 0 swaps the two labels, taking row 33 first and row 0 second.
        Painter.drawRegion(270, x + xx + 3, y + 3, 0, val_yOffset == 0 ? 33 : 0, 23,
                11, 20, (byte) 0, layer);
        Painter.drawRegion(270, x + xx + 3 + (val_xOffset + 30), y + 3, 0, val_yOffset == 0 ? 0 : 33, 23,
                11, 20, (byte) 0, layer);
	}

	/** Checks whether the given id is in the party */
	boolean containsSlot(int id) {
		for (int z = 0; z < gameData.party.length; z++)
		{
			if (id == gameData.party[z]) return true;
		}
		return false;
	}
}
