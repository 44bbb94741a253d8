import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {

    public static int fontHeight = GameCanvas.font.getHeight();
    protected static final byte BASE_STATE = 7;
    protected static final byte longHeight = 40;
    static byte emptyCode = -3;
    public static int frameTick2 = 0;

    GameData gameData;

//--物品栏
    int offsetX = 32;
    int offsetY = 58;

    byte mode;
    byte columns2 = 4;
    byte rows2 = 3;

    byte[][] slots;
    byte[] slotIndex;

    byte selectIndex;

    static int priceRate = 10;

    byte[][] shelfItems;
    byte[][] goodsItems;

    byte category;
    byte cursor;

    int columns = 6;
    int rows = 3;

    boolean attackKey;
    boolean cancelKey;

    byte cursorOption = 0;

    static boolean isDirty = false;
    static int counter;
    static byte colorCode = 15;

    /**
     * Three 16x16 cells laid side by side along the top row of the image.
     */
    byte[][] iconRects = {
            {0 * 16, 0, 16, 16},
            {1 * 16, 0, 16, 16},
            {2 * 16, 0, 16, 16}
    };

    int caseIndex;
    int cursor2 = 0;

    /**
     * Collects only bag entries of type 1 whose item kind is 1 or 3, packed from the front.
     * slotIndex[j] keeps the bag index that slots[j] came from. Both loops take the first free
     * cell in the same order, so the two arrays stay paired. A null bag leaves both arrays null.
     */
    void buildSlots() {
        slots = null;
        slotIndex = null;
        if (GameData.itemBag == null) {
            System.out.println("背包空！！！");
            return;
        }
        slots = new byte[GameData.bagSize][3];
        slotIndex = new byte[GameData.bagSize];
        for (int i = 0; i < slotIndex.length; i++) {
            slotIndex[i] = -1;
        }
        for (int i = 0; i < GameData.bagSize; i++) {//i是背包格子序号
            if (GameData.itemBag[i][0] == 0) {
                continue;
            }
            if (GameData.itemBag[i][1] == 1) {//是物品
                if (GameData.items[GameData.itemBag[i][2]].kind == 1 ||
                        GameData.items[GameData.itemBag[i][2]].kind == 3) {
                    for (int j = 0; j < slots.length; j++) {//j是slots格子序号
                        if (slots[j][0] == 0) {
                            slots[j][0] = GameData.itemBag[i][0];
                            slots[j][1] = GameData.itemBag[i][1];
                            slots[j][2] = GameData.itemBag[i][2];
                            break;
                        }
                    }
                    for (int j = 0; j < slotIndex.length; j++) {
                        if (slotIndex[j] == -1) {
                            slotIndex[j] = (byte) i;
                            break;
                        }
                    }
                }
            }
        }
    }

    // scroll bar thumb; the last page sticks to the bottom
    private void drawSlider(int x, int y, int index, int page, int size, int layer) {
        // The thumb moves in whole steps of (size - thumb height) / (page - 1). With page 1 or
        // less there is nothing to divide by, so the step is 0.
        int offset = Painter.getImage(260).getHeight();
        int v = page <= 1 ? 0 : (size - offset) / (page - 1);
        int y0;
        // Integer division can leave the thumb short of the track end. Pinning the last page to
        // size - thumb height makes it touch the bottom. For example, with size 60, a 12-pixel
        // thumb and 6 pages, the step is 9, index 4 sits at 36 and index 5 at 48.
        if (index == page - 1) {
            y0 = size - offset;
        } else {
            y0 = v * index;
        }
        Painter.drawImage(260,
                x - 4, y + y0, 20, (byte) 0, layer);
    }

    void drawSellPanel(int x, int y, byte[][] items, int layer) {
        Painter.drawRegion(171,
                x, y + 37, 0, 17, 176, 167, 20, (byte) 0, layer);

        //select
        drawItemGrid(x + 24, y + 44, items, layer);
        //描述
        if (items != null) {
            drawDetail(x + 20, y + 115, items, layer);
        }
        //select
        drawSlotIcon(
                x + 32 + selectIndex % columns * 22,
                y + 52 + (selectIndex < columns * rows ? selectIndex / columns : (selectIndex - columns * rows) / columns) * 22,
                1, layer);
        drawSlider(x + 157, y + 45, selectIndex / columns, 6, 60, layer);
        drawCoinBox(x + 46, y + 200, layer);
        drawSelectionArrows(0, 1, true);
    }

    void drawGoodsList(int x, int y, int layer) {
        drawEquipSlot(x, y, layer);
        Painter.drawImage(171,
                x, y + 21, 20, (byte) 0, layer);

        //金钱框
        drawCoinBox(x + 46, y + 200, layer);

        drawSelectionArrows(0, 1, true);

        if (cursorOption == 0) {
            drawItemGrid(x + 24, y + 44, GameData.equipBag, layer);
        } else if (cursorOption == 1) {
            drawItemGrid(x + 24, y + 44, GameData.itemBag, layer);
        } else {
            drawItemGrid(x + 24, y + 44, GameData.materialBag, layer);
        }

    }

    void drawTab(int x, int y, int layer) {
        drawGoodsList(x + offsetX, y + offsetY, layer);
        //select
        drawSlotIcon(x + offsetX + 38 + cursorOption * 50, y + offsetY + 29, 1, layer);
        // The slider always stays at the first position on the tab view.
        drawSlider(x + offsetX + 157, y + offsetY + 45, 0, 6, 60, layer);
    }

    void drawSelectedItem(int x, int y, int layer) {
        //遮罩
        drawFrame(0, layer);
        drawGoodsList(x + offsetX, y + offsetY, layer);
        //select
        drawSlotIcon(
                x + offsetX + 32 + selectIndex % columns * 22,
                y + offsetY + 52 + (selectIndex < columns * rows ? selectIndex / columns : (selectIndex - columns * rows) / columns) * 22
                , 1, layer);

        drawSlider(x + offsetX + 157, y + offsetY + 45, selectIndex / columns, 6, 60, layer);

        //描述
        if (cursorOption == 0) {
            drawDetail(x + offsetX + 20, y + offsetY + 115, GameData.equipBag, layer);
        }
        if (cursorOption == 1) {
            drawDetail(x + offsetX + 20, y + offsetY + 115, GameData.itemBag, layer);
        }
        if (cursorOption == 2) {
            drawDetail(x + offsetX + 20, y + offsetY + 115, GameData.materialBag, layer);
        }
    }

    void drawCoinBox(int x, int y, int layer) {
        //金币框
        Painter.drawRegion(182,
                x, y, frameTick2 % 4 * 12, 0, 12, 12, 36, (byte) 0, layer);
        //金币数字
        Painter.drawNumber(GameData.money, 271, 0, x + 25, y - 1,
                8, 10, 0, 3, layer);
    }

    //金钱label
    void drawMoneyLabel(int x, int y, int layer) {
        //金币框
        Painter.drawImage(183,
                x, y, 36, (byte) 0, layer);
        //金币数字
        Painter.drawNumber(GameData.money, 271, 0, x + 16, y - 1,
                8, 10, 0, 3, layer);
    }

    private void drawDetail(int x, int y, byte[][] items, int layer) {
        byte n = items[selectIndex][0];
        byte itemType = items[selectIndex][1];
        byte itemID = items[selectIndex][2];
        if (n == 0) {
            confirmPending(emptyCode);
            return;
        }
        int value;
        if (itemType == 0) {
            // Equipment resale value starts from a tenth of its price before priceRate applies.
            // For example, a price of 250 gives 25, and at priceRate 10 it sells for 2.
            value = GameData.equipments[itemID].price / 10;
        } else if (itemType == 1) {
            value = GameData.items[itemID].price;
        } else {
            value = GameData.materials[itemID].price;
        }

        //售价
        short price = (short) (value * priceRate / 100);

        String priceStr = "以" + (price * n) + "两出售";
        String name;
        if (itemType == 0) {
            name = GameData.equipments[itemID].name;
        } else if (itemType == 1) {
            // Items with id 62 and up are shown with the recipe suffix.
            if (itemID >= 62) {
                name = GameData.items[itemID].name + "-配方";
            } else {
                name = GameData.items[itemID].name;
            }
        } else {
            name = GameData.materials[itemID].name;
        }
        String itemName = name + "×" + n;
        drawPanel((short) 264, iconRects, x + offsetX + 15, y + offsetY + 55, 144, 64, 15062383, layer, false);
        //出售总价
        Painter.drawString((byte) 4, priceStr, x + 120, y + offsetY + 67, 33, 14582580, layer);
        //名字
        Painter.drawString((byte) 4, itemName, x + 120, y + offsetY + 82, 33, 7679249, layer);
        drawToggle(x, y + offsetY + 95, 10, 0, layer);
        if (attackKey) {
            // A sale always pays at least 1, even when the rate rounds the price down to 0. The
            // whole stack of n is sold at once.
            GameData.money += Math.max(1, price * n);
            gameData.removeItem(items, selectIndex, n, (byte) 33, true);

            confirmPending((byte) 25);
            startScroll(new String[]{"获得金钱" + Math.max(1, price * n) + "两"});
            // Clearing the key makes one press act once. If the key stayed set, the sale would
            // repeat on every frame this panel is drawn.
            attackKey = false;
        }

    }

    public void setShelfItems(byte[] ids) {
        // Every shelf entry is a single equipment piece (count 1, type 0). ids.length must not
        // exceed bagSize.
        shelfItems = new byte[GameData.bagSize][3];
        for (int i = 0; i < ids.length; i++) {
            shelfItems[i][0] = 1;
            shelfItems[i][1] = 0;
            shelfItems[i][2] = ids[i];
        }
    }

    public void drawSellPage(int x, int y, byte[][] array, int layer) {
        drawSellPanel(x + offsetX, y + offsetY - 25, array, layer);
    }

    public void drawBuyPage(int x, int y, int layer) {
        byte n = goodsItems[selectIndex][0];
        byte itemType = goodsItems[selectIndex][1];
        byte itemID = goodsItems[selectIndex][2];

        if (n == 0) {
            confirmPending(emptyCode);
            return;
        }
        // Buying is priced per piece, and only equipment is looked up here.
        short price = (short) (GameData.equipments[itemID].price * priceRate / 100);
        String name = GameData.equipments[itemID].name;

        drawPanel((short) 264, iconRects, x + 48, y + 128, 144, 64, 15062383, layer, false);
        //购买价
        Painter.drawString((byte) 4, "以" + price + "两购买", x + 120, y + 128 + 12, 33, 14582580, layer);
        //名字
        Painter.drawString((byte) 4, name, x + 120, y + 128 + 32, 33, 7679249, layer);
        drawToggle(x, y + 128 + 43, 10, 0, layer);
        if (attackKey) {
            if (n == 0) {
                confirmPending((byte) 35);
                attackKey = false;
                return;
            }
            if (gameData.hasFreeSlot(GameData.equipBag)) {
                if (GameData.money >= price) {
                    GameData.money -= price;
                    // The selected shelf row, including bonuses and sockets, is what goes into the
                    // equipment bag.
                    GameData.addItem(goodsItems[selectIndex], GameData.equipBag);
                    startScroll(new String[]{"买入 " + name + "×" + n});
                } else {
                    startScroll(new String[]{"钱不够了"});
                    SoundPlayer.play(8);
                }
            } else {
                startScroll(new String[]{"包裹已经满了"});
            }
            confirmPending((byte) 35);
            attackKey = false;
        }
    }

    public void initGoods(byte[] data) {
        int c = GameData.bagSize;
        // Equipment rows need 12 bytes to hold bonuses and sockets, while other categories only
        // need count, type and id. data.length must not exceed bagSize.
        goodsItems = new byte[c][category == 0 ? 3 * 4 : 3];
        for (int i = 0; i < data.length; i++) {
            if (category == 0) {
                // Each bonus is a random amount up to the equipment's base bonus, with its sign
                // picked by random(9) < 5. A base bonus of 0 always gives 0.
                byte r = (byte) (GameData.equipments[data[i]].bonus1 == 0 ? 0 : GameData.random(GameData.equipments[data[i]].bonus1) * (GameData.random(9) < 5 ? 1 : -1));
                byte r2 = (byte) (GameData.equipments[data[i]].bonus2 == 0 ? 0 : GameData.random(GameData.equipments[data[i]].bonus2) * (GameData.random(9) < 5 ? 1 : -1));
                byte r3 = (byte) (GameData.equipments[data[i]].bonus3 == 0 ? 0 : GameData.random(GameData.equipments[data[i]].bonus3) * (GameData.random(9) < 5 ? 1 : -1));

                // An equipment row is 12 bytes: count, type 0, id, three bonuses, then three
                // socket pairs of gem and level. A gem of -1 means no socket and 0 means an open,
                // empty socket.
                byte[] metrics = {
                        1, 0, data[i], r, r2, r3,
                        -1, 0, -1, 0, -1, 0
                };
                //镶嵌宝石
                byte n = GameData.randomSocketCount();
                // The socket count must be at most 3, or the loop writes past the three socket
                // pairs.
                if (n > 0) {
                    for (int k = 6; k < 6 + n * 2; k += 2) {
                        metrics[k] = 0;
                    }
                    //随机宝石
                    for (int k = 6; k < Math.min(n, GameData.randomGemCount(n)) * 2 + 6; k += 2) {
                        metrics[k] = (byte) GameData.randomRange(32, 44);
                        metrics[k + 1] = GameData.randomGemLevel();
                    }
                }
                for (int k = 0; k < metrics.length; k++) {
                    goodsItems[i][k] = metrics[k];
                }
            } else {
                goodsItems[i][0] = 1;
                goodsItems[i][1] = category;
                goodsItems[i][2] = data[i];
            }
        }
    }

    public void drawBulkSellPage(int x, int y, int layer) {
        byte n = goodsItems[selectIndex][0];
        byte itemType = goodsItems[selectIndex][1];
        byte itemID = goodsItems[selectIndex][2];

        if (n == 0) {
            confirmPending(emptyCode);
            return;
        }
        // Only categories 1 and 2 set a price and name. Any other category buys at 0 with an empty
        // name.
        short price = 0;
        String name = "";
        switch (category) {
            case 1:
                price = (short) (GameData.items[itemID].price * priceRate / 100);
                name = GameData.items[itemID].name;
                break;
            case 2:
                price = (short) (GameData.materials[itemID].price * priceRate / 100);
                name = GameData.materials[itemID].name;
                break;
            default:
                break;
        }

        drawPanel((short) 264, iconRects, x + 48, y + 128, 155, 64, 15062383, layer, false);
        //总价
        Painter.drawString((byte) 4, "以" + (price * cursor) + "两购买", x + 120, y + 128 + 12, 33, 14582580, layer);
        //数量选择
        Painter.drawNumber(cursor, 271, 0, x + 120 - 35, y + 128 + 32 + 5, 8, 10, 0, 1, layer);
        drawPageArrow(x + 120 - 20, y + 128 + 32 - 5, 0, layer);
        drawPageArrow(x + 120 - 20, y + 128 + 32 + 5, 2, layer);

        //名字
        Painter.drawString((byte) 4, name, x + 120 + 5, y + 128 + 32 + fontHeight / 2, 36, 7679249, layer);
        drawToggle(x, y + 128 + 43, 10, 0, layer);
        if (attackKey) {
            if (n == 0) {
                confirmPending((byte) 37);
                attackKey = false;
                return;
            }
            if (gameData.hasFreeSlot(category == 1 ?
                    GameData.itemBag : GameData.materialBag)) {
                // cursor is the chosen quantity, so the money check and the charge both use the
                // total.
                if (GameData.money >= price * cursor) {
                    GameData.money -= price * cursor;
                    // A new stack of cursor pieces is added instead of the shelf row, which always
                    // holds count 1.
                    GameData.addItem(new byte[]{cursor, category, itemID}, category == 1 ? GameData.itemBag : GameData.materialBag);
                    startScroll(new String[]{"买入 " + name + (itemID >= 62 ? "-配方" : "") + "×" + cursor});
                } else {
                    startScroll(new String[]{"钱不够了"});
                    SoundPlayer.play(8);
                }
            } else {
                startScroll(new String[]{"包裹已经满了"});
            }
            // During an event, the event script moves on to its next state instead of the panel's
            // own confirm step.
            if (GameData.inEvent) {
                GameData.eventScript.setState((byte) 12);
            } else {
                confirmPending((byte) 37);
            }
            attackKey = false;
        }
    }

    private void drawItemGrid(int x, int y, byte[][] items, int layer) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            byte n = items[i][0];
            byte itemType = items[i][1];
            byte itemID = items[i][2];
            byte type = 0;
            if (n == 0) {
                continue;
            }
            switch (itemType) {
                case 0:
                    type = GameData.equipments[itemID].icon;
                    break;
                case 1:
                    type = GameData.items[itemID].icon;
                    break;
                case 2:
                    type = GameData.materials[itemID].icon;
                    break;
                default:
                    break;
            }
            // Only the page that holds selectIndex is drawn. Cells from the other page are
            // skipped.
            if (selectIndex < columns * rows) {
                if (i >= columns * rows) {
                    continue;
                }
                //物品框
                Painter.drawRegion(157,
                        x + i % columns * 22,
                        y + i / columns * 22,
                        type * 16, 0, 16, 16, 20, (byte) 0, layer);
                // Single pieces show no count.
                if (n != 1) {
                    Painter.drawNumber(n, 272, 0,
                            x + 10 + i % columns * 22,
                            y + 16 + i / columns * 22,
                            6, 7, 1, 1, layer);
                }
            } else {

                if (i < columns * rows) {
                    continue;
                }
                Painter.drawRegion(157,
                        x + (i - columns * rows) % columns * 22,
                        y + (i - columns * rows) / columns * 22,
                        type * 16, 0, 16, 16, 20, (byte) 0, layer);
                if (n != 1) {
                    Painter.drawNumber(n, 272, 0,
                            x + 10 + (i - columns * rows) % columns * 22,
                            y + 16 + (i - columns * rows) / columns * 22,
                            6, 7, 1, 1, layer);
                }
            }
        }
    }

}
