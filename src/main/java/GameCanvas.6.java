import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    protected static final Font smallFont = Font.getFont(0, 0, 8);
    public static int fontHeight = smallFont.getHeight();
    public static final int keyFire = -5;
    public static final byte optionFirst = 53;
    public static final byte optionSecond = 56;
    protected static final byte MODE_LIST = 5;
    protected static final byte BASE_STATE = 7;
    protected static final byte STATE_BATTLE = 16;
    protected static final byte MAX_SLOTS = 18;
    protected static final byte stateEnding = 27;
    protected static final byte stateIntro = 30;
    protected static final byte stateSave = 35;
    protected static final byte longHeight = 40;
    protected static final byte skillCount2 = 43;
    Alerts resources;
    /**
     * Starts at -3 so the first frames run the loading sequence -3, -2, -1 before any game screen.
     */
    static byte screenState = -3;
    static int counter = 0;
    public static int frameTick2 = 0;
    static byte lastKey;
    GameData gameData;
    int panelX = 32;
    int panelY = 58;
    byte[][] cardGrid;
    byte partyIndex;
    byte[][] goodsSlots;
    byte listCursor;
    byte charIndex;
    boolean actionDone;
    boolean confirming;
    byte skillIndex;
    byte slotCursor;
    boolean busy;
    int introScroll;
    byte cursor0 = 0;
    static byte inputBlock = 0;
    static byte menuPage;
    static final byte maxSlots = 10;
    static int cursor1;
    static byte fadeLevel = 15;
    public static boolean paused;
    boolean pausePending = false;
    byte[][] iconRects = {
        {
            0, 0, 16, 16
        }, {
            16, 0, 16, 16
        }, {
            32, 0, 16, 16
        }
    };
    int caseIndex;
    byte menuDepth;
    protected static final byte STATE_SHOP = 65;
    static byte saveCount = 2;
    // month, day, hour, minute of each save
    static byte[][] saveTimes = new byte[saveCount][4];
    /**
     * These arrays are sized from saveCount when the class loads, so changing saveCount later does
     * not resize them.
     */
    static String[] saveLabels = new String[saveCount];
    static byte[][] saveParties = new byte[saveCount][];
    byte saveProgress;
    byte tabIndex;
    int pageSize = 8;
    public final byte screenMode;
    boolean saveDone;
    int timer;
    int timerLimit;

    void drawMenuBox(int i, int j, int k)
    {
        drawWindow(i, j, 176, 204, 537191, 8191991, k);
        drawPanel((short) 264, iconRects, i + 4, j + 24, 168, 94, 15062383, k, false);
        drawPanel((short) 264, iconRects, i + 4, j + 120, 168, 69, 15062383, k, false);
        for(int l = 0; l < 4; l++)
        {
            // The four rows are 20 px tall on a 22 px step, which leaves a 2 px gap between them.
            Painter.drawRoundRect((byte) 0, i + 80, j + 27 + l * 22, 76, 20, 4, 4, true, 20, 6141155, k);
        }

        drawSelectionArrows(0, 1, true);
    }

    private void useItem(int offsetX, int offsetY, Item2 item, int layer)
    {
        // A targetType of 1 applies the item to the character at charIndex, and 2 applies it to
        // every party entry. gameData.applyItem then runs for the selected slot whatever the
        // targetType is.
        int len = item.targetType;
        drawPartySlots(offsetX, offsetY, len, layer);
        if(actionDone)
        {
			switch (len) {
			case 1:
				applyItemEffect(GameData.itemTable[GameData.archiveData[charIndex]], item);
				break;

			case 2:
				for (int i2 = 0; i2 < GameData.archiveData.length; i2++) {
					applyItemEffect(GameData.itemTable[GameData.archiveData[i2]], item);
				}
				break;
			}
            gameData.applyItem(GameData.itemTable[GameData.archiveData[GameData.selectedSlot]], item);
        }
    }

    void applyItemEffect(FrameTimer j, Item2 item)
    {
        // Adds the computed amount of the first effect to hp with no clamp to maxHp here.
        j.hp += gameData.calcEffect(item.effects[0], j.maxHp, 0);
        // Clearing actionDone means useItem applies the item only on the frame it was set.
        actionDone = false;
    }

    // Splits the text into pieces of at most the given length
    public static String[] splitText(String s, int size) {
        // The piece count is ceil(length / size): length 10 with size 4 gives 3 pieces of 4, 4 and
        // 2 characters. An empty string gives an empty array, and a size of 0 throws
        // ArithmeticException. The count is held in a byte, so the text must split into at most
        // 127 pieces.
        byte count = (byte) (s.length() / size + (s.length() % size == 0 ? 0 : 1));
        String[] parts = new String[count];
        for (int i = 0; i < count; i++) {
            parts[i] = s.substring(i * size, Math.min(i * size + size, s.length()));
        }
        return parts;
    }

    /**
     * Always fills a fixed 240x320 area rather than the canvas size.
     */
    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    public static void drawFrame(int leftX, int topY)
    {
        Painter.fillArea((byte) 1, Viewport.originX, Viewport.originY, 240, 320, 20, leftX, topY);
    }

    public void drawArchive(int _x, int _y, int layer)
    {
        drawBackground(layer);
        for (int i = 0; i < saveCount; i++)
        {
            // Slots are stacked 90 px apart, and the cursor below uses the same 90 px step.
            drawPanel((short) 265, iconRects, _x + panelX + 4, _y + panelY + 24 + i * 90, 168, 86, 15062383, layer, false);
            Painter.drawRect((byte) 1, _x + panelX + 14, _y + panelY + 34 + i * 90, 148, 70, true, 20, 14582580, layer);
            // A slot counts as filled only when its day field is nonzero. A filled slot must also
            // have a non-null saveParties entry.
            if (saveTimes[i][1] != 0)
            {
                for (int s = 0; s < saveParties[i].length; s++)
                {
                    Painter.drawOutlinedText((byte) 4, GameData.itemTable[saveParties[i][s]].name, _x + panelX + 12 + s * 55, _y + panelY + 58 + i * 90, 36, 14654, 16760832, layer);
                }
                Painter.drawOutlinedText((byte) 4,
                        new StringBuffer().append(saveTimes[i][0]).append("\u6708").append(saveTimes[i][1]).append("\u65e5")
                        .append(saveTimes[i][2]).append("\u65f6").append(saveTimes[i][3]).append("\u5206").toString(), _x + panelX + 12,
                        _y + panelY + 88 + i * 90, 36, 14654, 16760832, layer);
            } else
            {
                Painter.drawOutlinedText((byte) 4, new StringBuffer().append("\u5b58\u6863").append(i).append("\uff1a \u7a7a").toString(),
                        _x + panelX + 12, _y + panelY + 50 + i * 90, 36, 14654, 16760832, layer);
            }
        }
        drawCursor(_x + panelX + 4, _y + panelY + 45 + 90 * slotCursor, 1, layer);
        if (busy)
        {
            // The saving popup goes one layer above the archive so it stacks over the slots.
            drawSaving(_x, _y, layer + 1);
        }
        drawSelectionArrows(0, 1, false);
    }

    void drawSaving(int _x, int _y, int layer)
    {
        int w = 100;
        int h = 40;
        int x = 70;
        int y = 140;
        drawPanel((short) 264, iconRects, _x + x, _y + y, 100, h, 15062383, layer, false);
        Painter.drawText((byte) 4, "\u4FDD\u5B58\u4E2D", _x + x + w / 2, _y + y + h / 2 - 6, 33, 15461355, layer);
        // The bar is 80 px wide when saveProgress reaches 8; a progress of 3 fills 30 px.
        Painter.drawRect((byte) 1, _x + x + 10, (_y + y) - 6 + h, (w - 20) * saveProgress / 8, 3, true, 20, 16711680, layer);
        Painter.drawRect((byte) 1, _x + x + 10, (_y + y) - 6 + h, w - 20, 3, false, 20, 0, layer);
        // saveSlot runs after the bar is drawn, so each frame shows the progress from before that
        // call. Once it returns true, progress and busy are cleared so the popup closes.
        if(saveSlot(slotCursor))
        {
            saveProgress = 0;
            busy = false;
        }
    }

    private void showEnding() {
        Viewport.moveTo(0, 0);
        String[] ending = {
            "\u8F9B\u82E6\u4E86", "\u656C\u8BF7\u671F\u5F85\u4E0B\u4E00\u90E8", "\u611F\u8C22\u4F7F\u7528\uFF01"
        };
        for(int i = 0; i < ending.length; i++)
        {
            Painter.drawText((byte) 4, ending[i], 120, 130 + i * 20, 33, 16777215, 20);
        }

        // counter is not reset here, so the ending lasts 30 frames only if counter enters this
        // state at zero.
        if(++counter >= 30)
        {
            changeState((byte)18);
        }
    }

    private void showIntroStory(int _x, int _y)
    {
        String[] lines = {
            "       \u76F8\u4F20\u516B\u767E\u5E74\u524D\uFF0C", "\u66F9\u64CD\u4E3A\u907F\u514D\u6B7B\u540E\u5893\u7A74", "\u906D\u8D3C\u4EBA\u76D7\u7A83\uFF0C\u4EB2\u7387\u8DB3", "\u8DB3\u4E00\u6574\u652F\u519B\u961F\u5C06\u81EA\u5DF1", "\u751F\u524D\u6240\u6536\u522E\u7684\u94B1\u8D22\u7EDF", "\u7EDF\u85CF\u4E8E\u4E00\u9690\u79D8\u7684\u5730\u65B9\uFF0C", 
            "\u800C\u4E8B\u540E\u6574\u652F\u519B\u961F\u5374\u65E0", "\u6545\u5931\u8E2A\u3002\u66F9\u64CD\u6B7B\u540E\uFF0C", "\u8857\u5934\u5DF7\u5C3E\u5C3D\u6D41\u4F20\u3010\u6B32", "\u5BFB\u5B9D\u85CF\u5148\u53D6\u89C2\u97F3\u3011\u516B", "\u5B57\u771F\u8A00\uFF0C\u4E16\u4EBA\u5C3D\u56DB\u5904", "\u5BFB\u5176\u5B9D\u85CF\uFF0C\u4F46\u65E0\u4E00\u6240", 
            "\u83B7\uFF0C\u4E5F\u59CB\u7EC8\u65E0\u4EBA\u80FD\u89E3", "\u6790\u8FD9\u516B\u5B57\u771F\u8A00\u2026\u2026", ""
        };
        // The backdrop is split into three strips: the top 45 and bottom 75 rows go on layer 2,
        // and the scrolling text goes on layer 1 between them.
        Painter.drawImageRegion(197, _x, _y, 0, 0, 240, 45, 20, (byte)0, 2);
        Painter.drawImageRegion(197, _x, _y + 45, 0, 45, 240, 200, 20, (byte)0, 1);
        for(int i = 0; i < lines.length; i++)
        {
            // Text starts near the bottom of the screen and rises 1 px per frame; lines are 19 px
            // apart. The x offset centres a column nine glyphs wide, assuming each glyph is
            // fontHeight wide; with fontHeight 16 that is (240 - 144) / 2 = 48.
            Painter.drawOutlinedText((byte) 4, lines[i], _x + (240 - fontHeight * 9) / 2, (_y + (320 - introScroll - 40)) + 22 + i * 19, 36, 6357045, 16646078, 1);
        }

        Painter.drawImageRegion(197, _x, _y + 245, 0, 245, 240, 75, 20, (byte)0, 2);
        for(int i = 0; i < 3; i++)
        {
            // frameTick2 % 8 / 2 picks one of four 80 px frames and holds each for 2 ticks; tick 5
            // gives frame 2 at source x 160.
            Painter.drawImageRegion(96, _x + i * 80, (_y + 320) - 67, (frameTick2 % 8 / 2) * 80, 0, 80, 67, 20, (byte)0, 2);
        }

        Painter.drawText((byte) 4, "\u8DF3\u8FC7", (_x + 240) - 35, (_y + 320) - 5, 36, 16777215, 2);
        introScroll++;
        // The intro ends after 560 frames, when the last line has risen to y 8, and switches to
        // state 1.
        if(introScroll > 560)
        {
            introScroll = 0;
            changeState((byte)1);
        }
    }

    private void drawLoadingScreen(Graphics g, int state)
    {
        switch(state)
        {
        case -4: 
            fillScreen(g, 16777215);
            break;

        case -3:
        	fillScreen(g, 0);
        	// The first image stays up while counter is below 20, then keyPressed(48) moves on.
        	// Counter is shared with the other loading states and is not reset here.
        	if (++counter < 20) {
        		g.drawImage(Painter.loadImage(254), 120, 160, 1 | 2);
        		break;
        	}
        	keyPressed(48);
        	break;

        case -2:
        	if (++counter < 30) {
        		fillScreen(g, 0);
        		g.drawImage(Painter.loadImage(23), 120, 160, 1 | 2);
        		break;
        	}
        	keyPressed(48);
        	break;

        case -1: 
        	// Data tables load on the frame where counter reads 1 and images and saves on the
        	// frame where it reads 2, so the loading text is drawn between the two steps. If
        	// counter is already past 2 when this state is entered, both steps are skipped.
        	if (counter == 1) {
        		gameData.loadBase();
        		gameData.loadItems();
        		gameData.loadSkills();
        		gameData.loadRoles();
        		gameData.loadEnemies();
        		gameData.loadMaps();
        		gameData.loadTasks();
        		initParticles();
        	}

        	if (counter == 2) {
        		Painter.loadImage(197);
        		Painter.loadImage(96);
        		initSaveData();
        		loadRecord(0, false);
        		loadRecord(1, false);
        		readSmsDb();
        	}

        	// After 14 loading frames this hands off through keyPressed(48), the same way the two
        	// splash states do.
        	if (++counter < 15) {
        		fillScreen(g, 0);
        		Painter.drawText((byte) 4, "\u52A0\u8F7D\u4E2D", 120, 160, 0x20 | 1, 16777215, 10);
        		break;
        	}
        	keyPressed(48);
            break;

        default:
            break;
        }
    }

    protected void paint(Graphics graphics) {
        // lastKey and inputBlock count down by one per painted frame and stop at zero.
        if(lastKey > 0)
        {
            lastKey--;
        }
        graphics.setFont(smallFont);
        if(inputBlock > 0)
        {
            inputBlock--;
        }
        // frameTick2 drives the blinking text and the intro animation below.
        frameTick2++;
        if(paused)
        {
            drawScroll();
        }
        if(GameData.dirty)
        {
            this.gameData.refresh();
        }
        Overlay.draw(graphics);
        this.gameData.tick();
        switch(screenState)
        {
        case -4:
            drawLoadingScreen(graphics, -4);
            break;
        case -3:
            drawLoadingScreen(graphics, -3);
            break;
        case -2:
            drawLoadingScreen(graphics, -2);
            break;
        case -1:
            drawLoadingScreen(graphics, -1);
            break;

        case 0:
            fillScreen(graphics, 0);
            showIntroStory(Viewport.originX, Viewport.originY);
            break;

        case 1:
            fillScreen(graphics, 0);
            drawHud(graphics);
            break;

        case 2:
            fillScreen(graphics, 0);
            paintMain(graphics);
            break;

        case 3:
            drawStatsPanel(graphics, Viewport.originX, Viewport.originY);
            break;

        case 4:
            drawSoundSettings(Viewport.originX, Viewport.originY);
            break;

        case 5:
            drawHelpScreen(Viewport.originX, Viewport.originY);
            break;

        case 6:
            drawAboutScreen(Viewport.originX, Viewport.originY);
            break;

        case 7:
            this.gameData.update();
            this.gameData.draw(graphics);
            // The pause request is taken only after this frame's game update and draw. State 9
            // clears it, so each request is consumed once.
            if (pausePending) {
                screenState = 9;
            }
            break;

        case 8:
            fillScreen(graphics, 0);
            drawGameOver(Viewport.originX, Viewport.originY);
            break;

        case 9:
            fillScreen(graphics, 0);
            // Switches colour on one frame in three so the text blinks.
            graphics.setColor(frameTick2 % 3 == 0 ? 16711680 : 16777215);
            graphics.drawString("\u6682 \u505C", 120, 160, 0x10 | 1);
            graphics.drawString("\u6309\u4EFB\u610F\u952E\u8FD4\u56DE", 120, 180, 0x10 | 1);
            pausePending = false;
            break;

        case 10:
            this.gameData.animate();
            this.gameData.draw(graphics);
            drawNotice(Viewport.originX, Viewport.originY, 5000);
            break;

        case 11:
        case 43:
            drawArchive(Viewport.originX, Viewport.originY, 10);
            break;

        case 12:
            drawTitleScreen(graphics);
            break;

        case 13:
            this.gameData.draw(graphics);
            this.gameData.animate();
            drawFadeIn(graphics);
            break;

        case 14:
            drawMapScreen(graphics);
            break;

        case 15:
            // startGame switches to state 7, but gameData is still drawn in this frame.
            startGame(graphics);
            this.gameData.draw(graphics);
            break;

        case 16:
            fillScreen(graphics, 0);
            showEnding();
            break;

        case 17:
            fillScreen(graphics, 0);
            drawStatusList(Viewport.originX, Viewport.originY);
            break;

        case 18:
            fillScreen(graphics, 0);
            drawReturnPrompt(Viewport.originX, Viewport.originY);
            break;

        case 19:
            GameData.scene.update();
            GameData.scene.render();
            break;

        case 20:
            this.gameData.draw(graphics);
            drawWaitScreen();
            break;

        case 21:
            GameData.scene.render();
            drawNotice(Viewport.originX, Viewport.originY, 5000);
            break;

        case 22:
            this.gameData.animate();
            this.gameData.draw(graphics);
            drawDialogPage(Viewport.originX, Viewport.originY, 5000);
            break;

        case 23:
            drawDetailPanel(Viewport.originX, Viewport.originY, GameData.itemTable[GameData.archiveData[GameData.selectedSlot]]);
            break;

        case 24:
            drawTab(Viewport.originX, Viewport.originY, 2);
            break;

        case 25:
            drawSelectedItem(Viewport.originX, Viewport.originY, 2);
            break;

        case 26:
            drawSelectedItem(Viewport.originX, Viewport.originY, 2);
            // cursor0 selects the list: 0 is goods, 1 is select, and any other value is player.
            // Cases 27, 33 and 34 use the same mapping.
            if(cursor0 == 0)
            {
                drawQuantityPicker(Viewport.originX, Viewport.originY, GameData.goodsSlot);
                break;
            }
            if(cursor0 == 1)
            {
                drawQuantityPicker(Viewport.originX, Viewport.originY, GameData.selectSlot);
                break;
            } else
            {
                drawQuantityPicker(Viewport.originX, Viewport.originY, GameData.playerSlot);
                break;
            }

        case 27:
            if(cursor0 == 0)
            {
                drawConfirmDialog(Viewport.originX, Viewport.originY, GameData.goodsSlot, 2);
                break;
            }
            if(cursor0 == 1)
            {
                drawConfirmDialog(Viewport.originX, Viewport.originY, GameData.selectSlot, 2);
                break;
            }
            drawConfirmDialog(Viewport.originX, Viewport.originY, GameData.playerSlot, 2);
            break;

        case 28:
            drawFrame(0, 10);
            confirmSkillChange(Viewport.originX, Viewport.originY, 10);
            break;

        case 29:
            drawDetailPanel(Viewport.originX, Viewport.originY, GameData.itemTable[GameData.archiveData[GameData.selectedSlot]]);
            drawCharacterPanel(GameData.itemTable[GameData.archiveData[GameData.selectedSlot]], Viewport.originX, Viewport.originY, 2, false);
            break;

        case 30:
            drawSlotsPanel(Viewport.originX, Viewport.originY, GameData.itemTable[GameData.archiveData[GameData.selectedSlot]]);
            break;

        case 32:
            fillScreen(graphics, 0);
            drawItemList(Viewport.originX, Viewport.originY, 1);
            break;

        case 33:
        case 34:
            drawSelectedItem(Viewport.originX, Viewport.originY, 2);
            if(cursor0 == 0)
            {
                drawTypeList(Viewport.originX, Viewport.originY, GameData.goodsSlot, 10);
                break;
            }
            if(cursor0 == 1)
            {
                drawTypeList(Viewport.originX, Viewport.originY, GameData.selectSlot, 2);
                break;
            } else
            {
                drawTypeList(Viewport.originX, Viewport.originY, GameData.playerSlot, 2);
                break;
            }

        case 35:
            this.gameData.draw(graphics);
            drawSellPage(Viewport.originX, Viewport.originY, goodsSlots, 2000);
            break;

        case 36:
            drawBuyPage(Viewport.originX, Viewport.originY, 10);
            break;

        case 37:
            this.gameData.draw(graphics);
            drawSellPage(Viewport.originX, Viewport.originY, goodsSlots, 2000);
            break;

        case 38:
            drawBulkSellPage(Viewport.originX, Viewport.originY, 10);
            break;

        case 39:
            drawCharacterPanel(GameData.itemTable[GameData.archiveData[GameData.selectedSlot]], Viewport.originX, Viewport.originY, 1, false);
            drawTypeList(Viewport.originX, Viewport.originY, GameData.skillTable[GameData.itemTable[GameData.archiveData[GameData.selectedSlot]].skillIds[skillIndex]], 10);
            break;

        case 40:
            GameData.scene.update();
            GameData.scene.render();
            updateEvents();
            break;

        case 41:
            drawStore();
            break;

        case 42:
            // The scene is drawn instead of gameData while sceneActive is set, and the scroll
            // always goes on top.
            if (GameData.sceneActive) {
                GameData.scene.render();
            } else {
                this.gameData.draw(graphics);
            }
            drawScroll();
            break;

        case 44:
            drawSystemMenu();
            break;

        case 45:
            this.gameData.update();
            this.gameData.draw(graphics);
            GameData.menu.render();
            break;

        case 48:
            drawRecordPage(Viewport.originX, Viewport.originY);
            break;

        case 49:
            drawStatusPage(Viewport.originX, Viewport.originY, 1);
            break;

        case 50:
            drawEquipPage(Viewport.originX, Viewport.originY, 1);
            break;

        case 51:
            drawHint(Viewport.originX, Viewport.originY, 5000);
            break;

        case 52:
            drawStampPanel(Viewport.originX, Viewport.originY);
            break;

        case 53:
            drawCardInfo(Viewport.originX, Viewport.originY, GameData.itemTable[GameData.archiveData[GameData.selectedSlot]], cardGrid, 1);
            break;

        case 54:
            drawStampPage(Viewport.originX, Viewport.originY, 1);
            break;

        case 55:
            drawStampPage(Viewport.originX, Viewport.originY, 1);
            drawStampConfirm(Viewport.originX, Viewport.originY, 2);
            break;

        case 56:
            drawBoard(Viewport.originX, Viewport.originY, 1);
            break;

        case 57:
            drawBonusPanel(Viewport.originX, Viewport.originY, 1);
            break;

        case 58:
            drawRankPanel(Viewport.originX, Viewport.originY, 1);
            break;

        case 59:
            drawReward(Viewport.originX, Viewport.originY, 2);
            break;

        case 60:
            drawSummary(Viewport.originX, Viewport.originY, 2);
            break;

        case 62:
            drawInfoPanel(Viewport.originX, Viewport.originY, 16711935, 10);
            break;

        case 63:
            runScript();
            break;

        case 65:
            drawShopScreen(Viewport.originX, Viewport.originY);
            break;

        case 99:
            drawTaskPanel(Viewport.originX, Viewport.originY);
            break;

        case 100:
            resources.draw(graphics, Viewport.originX, Viewport.originY);
            break;

        case 115:
            drawOverlayScreen(graphics, Viewport.originX, Viewport.originY);
            break;

        default:
            break;
        }
        // Runs after every state, including unknown ones, so queued sprites are always flushed
        // once per frame.
        flushSprites(graphics);
    }
    
    private void startGame(Graphics graphics) {
        changeState((byte)7);
        // Sets inputBlock so it counts down over the next three frames.
        inputBlock = 3;
        gameData.frameIndex = 0;
        gameData.active = true;
    }

    private void drawGameOver(int _x, int _y) {
        int ox = 80;
        int oy = 148;
        drawPanel((short) 264, iconRects, _x + ox, _y + oy, 80, 24, 15062383, 1, false);
        Painter.drawText((byte) 4, "\u6E38\u620F\u5931\u8D25", _x + 120, (_y + oy) + 12, 33, 7208956, 2);
        // Uses the same one-in-three blink as the pause screen.
        Painter.drawText((byte) 4, "\u6309\u4EFB\u610F\u952E\u56DE\u4E3B\u83DC\u5355", _x + 120, (_y + 320) - 30, 33, frameTick2 % 3 == 0 ? 16777215 : 12301493, 2);
    }
}
