/*
 * Runs the game as one full-screen MIDP Canvas driven by a numeric screen state. Each paint call
 * updates the frame counters, switches on screenState to draw the current screen, then sorts the
 * Painter sprite queue by depth and draws it; keyPressed switches on the same screenState to move
 * cursors or change screens. enterState is the usual way to switch, recording lastScreenState,
 * which most back keys return to, and resetting cursor3, pageIndex, selectedRow and
 * confirmPressed. Key handlers often only set a flag such as actionDone or pageAdvance, and the
 * draw code for that state acts on it in the next paint. Two save slots and the Alerts.smsDb table
 * live in one RMS record store, as records 1, 2 and 3.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Canvas subclass holding most screens of the game. The constructor stores the new object in the
 * static instance field, and most screen state lives in static or instance fields that paint and
 * keyPressed both read and write.
 */
public final class GameCanvas extends Canvas
{
    public static byte flagByte=0;

    /**
     * Logical screen size. Layouts place UI at fixed offsets inside a 240 × 320 area measured from
     * Viewport.originX and originY, and fillScreen, drawFrame and the transitions cover exactly
     * this area.
     */
    public static final int SCREEN_WIDTH= 240;
    public static final int SCREEN_HEIGHT= 320;

    protected static final Font smallFont= Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    protected static final Font mediumFont= Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
    protected static final Font largeFont= Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE);
    /**
     * Text layout uses fontHeight as the width of one character cell as well as a line height.
     * Dialogs place character i at textX + i * fontHeight, and name plates use one fontHeight-wide
     * piece per character.
     */
    public static int fontHeight= smallFont.getHeight();

    /**
     * Negative values are the platform codes for direction, fire and soft keys. The numeric keys
     * below are their character codes, so KEY_0 is 48 ('0'), KEY_STAR is 42 ('*') and KEY_POUND is
     * 35 ('#').
     */
    public static final int KEY_UP= -1;
    public static final int KEY_DOWN= -2;
    public static final short KEY_LEFT= -3;
    public static final short KEY_RIGHT= -4;
    public static final int KEY_SOFT_LEFT= -6;
    public static final int KEY_SOFT_RIGHT= -7;
    public static final int KEY_FIRE= -5;
    public static final int KEY_NEG_11= -11;
    public static final byte KEY_0= 48;
    public static final byte KEY_1= 49;
    public static final byte KEY_2= 50;
    public static final byte KEY_3= 51;
    public static final byte KEY_4= 52;
    public static final byte KEY_5= 53;
    public static final byte KEY_6= 54;
    public static final byte KEY_7= 55;
    public static final byte KEY_8= 56;
    public static final byte KEY_9= 57;
    public static final byte KEY_STAR=42;
    public static final byte KEY_POUND= 35;
    /**
     * The byte constants from here on are screen-state numbers. paint and keyPressed mostly switch
     * on the literal numbers, so a constant and the literal used for the same screen must keep the
     * same value. A few are also passed as plain numbers: showWait passes CODE_4 as the first
     * drawText argument, and showSoundPrompt passes CODE_33 as the anchor.
     */
    protected static final byte CODE_NEG_4= -4;
    protected static final byte CODE_NEG_3= -3;
    protected static final byte CODE_NEG_2= -2;
    protected static final byte CODE_NEG_1= -1;
    protected static final byte CODE_0= 0;
    protected static final byte CODE_1 = 1;
    protected static final byte STATE_TITLE= 2;
    protected static final byte CODE_3= 3;
    protected static final byte CODE_4= 4;
    protected static final byte STATE_HELP= 5;
    protected static final byte CODE_6= 6;
    protected static final byte BASE_STATE= 7;
    protected static final byte CODE_8= 8;
    protected static final byte CODE_9= 9;
    protected static final byte CODE_10= 10;
    protected static final byte CODE_11= 11;
    protected static final byte CODE_12= 12;
    protected static final byte CODE_13= 13;
    protected static final byte CODE_14= 14;
    protected static final byte CODE_15= 15;
    protected static final byte STATE_ENDING= 16;
    protected static final byte CODE_17= 17;
    protected static final byte STATE_RETURN_TO_TITLE= 18;
    protected static final byte CODE_19= 19;
    protected static final byte CODE_20= 20;
    protected static final byte CODE_21= 21;
    protected static final byte CODE_22= 22;
    protected static final byte CODE_32= 32;
    protected static final byte CODE_23= 23;
    protected static final byte CODE_24= 24;
    protected static final byte CODE_25= 25;
    protected static final byte CODE_26= 26;
    protected static final byte STATE_CONFIRM_DISCARD= 27;
    protected static final byte CODE_28= 28;
    protected static final byte CODE_29= 29;
    protected static final byte STATE_EQUIP_SLOTS= 30;
    protected static final byte CODE_52= 52;
    protected static final byte STATE_EQUIP_PICK= 53;
    protected static final byte CODE_33= 33;
    protected static final byte CODE_34= 34;
    protected static final byte CODE_35= 35;
    protected static final byte CODE_36= 36;
    protected static final byte CODE_37= 37;
    protected static final byte CODE_38= 38;
    protected static final byte CODE_39= 39;
    protected static final byte STATE_BATTLE_START= 40;
    protected static final byte CODE_41= 41;
    protected static final byte CODE_42= 42;
    protected static final byte STATE_LOAD= 43;
    protected static final byte CODE_44= 44;
    protected static final byte CODE_45= 45;
    protected static final byte CODE_46= 46;
    protected static final byte CODE_48= 48;
    protected static final byte CODE_49= 49;
    protected static final byte CODE_54= 54;
    protected static final byte CODE_55= 55;
    protected static final byte CODE_50= 50;
    protected static final byte CODE_56= 56;
    protected static final byte CODE_57= 57;
    protected static final byte STATE_STAMP_PICK= 58;
    protected static final byte CODE_59= 59;
    protected static final byte CODE_60= 60;
    protected static final byte CODE_51= 51;
    protected static final byte CODE_62= 62;
    protected static final byte CODE_63= 63;
    protected static final byte CODE_99= 99;
    protected static final byte CODE_100=100;
    /**
     * Alerts object that takes over drawing and key handling while screenState is 100, through
     * resources.draw and resources.processKey.
     */
    Alerts resources;

    /**
     * The starting state -3 shows the first splash image. The negative states -4 to -1 are the
     * splash and loading screens run by drawLoadingScreen, and each one moves on through
     * keyPressed.
     */
    static byte screenState= -3;
    /**
     * Written only by enterState, and it holds the state being left. Many back keys call
     * enterState(lastScreenState). That returns one level and makes the current screen the new
     * lastScreenState, so pressing back twice bounces between two screens.
     */
    static byte lastScreenState= -3;
    /**
     * Shared counter whose meaning depends on the state. It counts frames in timed screens
     * (showWait, showEnding, drawTransition, drawWaitScreen, the loading states, the exit and
     * return prompts). It is the menu cursor on the title (0..6), system menu (0..5), shop and
     * more-games screens, and the page on the help and about screens. enterState resets it to 0,
     * so every screen starts from a fresh count or its top row.
     */
    static int cursor3= 0;
    static int waitCount= 0;
    /**
     * Counts paint calls. Draw code takes it modulo small numbers for blinking and frame cycles;
     * for example paintTick % 3 picks one of three cursor frames. resetLottery and applyResult set
     * it back to 0.
     */
    public static int paintTick= 0;
    /**
     * While it is positive, paint lowers it by one per frame and keyPressed ignores every key.
     */
    static byte lastKey;
    GameData gameData;
    static GameCanvas instance;
    /**
     * InputState instance that enterGame uses to start the music track of the map it returns to.
     */
    InputState music= new InputState();
    int scrollBase= 0;
    int scrollStep= 0;
    /**
     * Left and top of the 176-wide menu panel. 32 + 176 + 32 = 240, so menus sit centred
     * horizontally, and most menu drawing adds these to the viewport origin.
     */
    int offsetX= 32;
    int offsetY= 58;
    /**
     * Target screen of the wait state 44. keyPressed enters 44 and sets this after the call, and
     * showWait switches to it on its second frame.
     */
    byte pendingState;
    /**
     * Source rectangles {x, y, w, h} in image 98 for the particles of drawWaveEffect. Each
     * particle's field 2 picks the rectangle, and that index wraps before reaching length - 1.
     */
    static byte[][] waveFrames=
    {
        {0,0,9,8},
        {9,0,9,9},
        {19,0,9,8},
        {29,0,6,9}
    };
    /**
     * Same {x, y, w, h} layout as waveFrames, but drawWaveEffect draws these from image 95 when
     * they are passed in.
     */
    static byte[][] cornerFrames=
    {
        {0,1,11,8},
        {12,0,10,9},
        {23,1,12,8},
        {36,0,13,10}
    };
    /**
     * Fifteen particles of seven shorts: [0] x, [1] y, [2] frame, [3] fall speed, [4] horizontal
     * burst speed, [5] drift, [6] vertical burst value. drawWaveEffect seeds them all when
     * waveTick is 0 and moves them on every later frame.
     */
    static short[][] waveParticles= new short[15][7];
    /**
     * Frame count of the current particle burst. A value of 0 triggers reseeding, and
     * drawWaveEffect sets it back to 0 once it passes a random limit of 80 to 160.
     */
    static int waveTick= 0;
    /**
     * How far the title scroll has unrolled, in 5 px steps from 0 to 40. It is pinned at 40 once
     * the scroll is fully open.
     */
    byte scrollPos;
    /**
     * Selected entry 0..5 of the main menu in state 32. keyPressed maps each entry to a screen,
     * and drawMenuTabs uses it for both the tab highlight and the tab label.
     */
    byte menuTab;
    /**
     * Selected equipment slot 0..4, wrapped by the keys in state 30. It indexes the position
     * tables in drawEquipSlots and the hero's equipSlots rows.
     */
    byte equipSlot;
    /**
     * Cursor into filteredItems for the equipment, socketing and stamp pickers. itemCodes[cursor]
     * gives the matching bag row.
     */
    byte cursor;
    /**
     * The equipment picker grid shows pickColumns × pickRows = 12 cells per page.
     */
    byte pickColumns= 4;
    byte pickRows= 3;
    /**
     * Built in step with filteredItems: itemCodes[k] is the bag row that filteredItems[k] came
     * from, so changes go back to the right bag entry.
     */
    byte[] itemCodes;
    byte[][] filteredItems;
    /**
     * Compacted list of usable item rows built by buildSlots. slotIndex[k] holds the itemBag
     * position of slots[k], and -1 marks an unused entry.
     */
    byte[][] slots;
    byte[] slotIndex;
    /**
     * Cell of the bag or shop grid under the cursor. The grids show columns × rows = 18 cells per
     * page, and the keys keep it below GameData.bagSize.
     */
    byte selectedSlot;
    /**
     * Price percentage applied to base prices. Shown and buying prices are price * priceRate /
     * 100, so 10 makes a base price of 500 show as 50.
     */
    static int priceRate= 10;
    byte[][] shelfItems;
    /**
     * Shop stock shown in states 35 and 37, built by initGoods; its rows follow the bag row
     * layout.
     */
    byte[][] goodsSlots;
    /**
     * Kind of stock the shop sells: 0 equipment, 1 items, 2 materials. It decides the row width in
     * initGoods and the price table in drawBulkSellPage.
     */
    byte category;
    /**
     * Units to buy in state 38. It is set to 1 on entry and wrapped within 1..9 by up and down.
     */
    byte buyQuantity;
    /**
     * Bag grid size. selectedSlot % columns is the column, and cells from columns × rows = 18
     * onward go on the second page.
     */
    int columns= 6;
    int rows= 3;
    /**
     * Highlighted row of an option list. enterState resets it to 0, and drawOptionList highlights
     * it.
     */
    static byte selectedRow;
    /**
     * Highest row index of the current option list. Up and down wrap within 0..slotCount, and the
     * row at slotCount is the last row of the list.
     */
    static byte slotCount;
    /**
     * Skill ids 47..50 of the current hero, saved by collectKeptSkills so that initSlots can grant
     * them again. It is null when there are none.
     */
    byte[] keptSkills;
    /**
     * Which button of a two-button dialog is selected: 0 for the left one, 1 for the right one.
     * What each means depends on the dialog; for example 0 confirms a sale, while 1 drops the item
     * in the drop dialog. The confirm key resets it to 0.
     */
    byte selectedSide;
    /**
     * Party position chosen as the target in states 28 and 39; up and down wrap it over
     * party.length.
     */
    byte charIndex;
    /**
     * Confirmation hand-off. Key handlers set it, and the draw method of the current state acts on
     * it in the next paint and clears it. In the quest panel it instead marks that the detail view
     * is open.
     */
    boolean actionDone;
    /**
     * Set by applyItemEffect for skill books: true when a skill was learned or raised, so callers
     * use up the book only then.
     */
    boolean skillChanged;
    boolean alreadyLearned;
    /**
     * Selected row of the skill list. -1 is the extra row above the skills that offers the full
     * upgrade.
     */
    byte skillIndex;
    byte skillCount;
    /**
     * Recomputed every frame by drawSkillList for the selected skill. Confirming in state 29 opens
     * the target screen only when it is true.
     */
    boolean canCastSelected;
    /**
     * Save or load slot, 0 or 1. Up and down toggle it while no save is running.
     */
    byte chosenSlot;
    /**
     * While true, drawArchive shows the saving popup, which calls saveSlot once per frame until
     * the save finishes or fails.
     */
    boolean saveRequested;
    /**
     * Frames the intro story has scrolled. After 561 frames it goes back to 0.
     */
    int introScroll;
    /**
     * Selected bag tab: 0 equipBag, 1 itemBag, 2 materialBag.
     */
    byte bagTab= 0;
    /**
     * Frames left during which keyPressed ignores input. paint lowers it once per frame, and
     * startGame sets it to 3.
     */
    static byte inputBlock= 0;
    byte modeFlag= 0;
    /**
     * Tips for the map loading screen. drawMapLoading picks one at random while loadProgress is 1.
     */
    String[] helpTexts= new String[]
        {
            "\u7cfb\u7edf\u83dc\u5355\u4e2d\u3010\u50a8\u5b58\u8fdb\u5ea6\u3011\u53ef\u4ee5\u968f\u65f6\u968f\u5730\u4fdd\u5b58\u6e38\u620f",
            "\u6218\u6597\u4e2d\u63090\u53f7\u952e\u53ef\u4ee5\u81ea\u52a8\u6218\u6597\uff0c\u518d\u6b21\u6309\u4e0b\u53d6\u6d88",
            "\u6309\u4e0b\u952e\u76d8*\u952e\u53ef\u4ee5\u8fc5\u901f\u67e5\u770b\u5f53\u524d\u7684\u4e3b\u7ebf\u4efb\u52a1",
            "\u652f\u7ebf\u4efb\u52a1\u4e3a\u60a8\u51c6\u5907\u4e86\u5404\u79cd\u4e30\u5bcc\u591a\u5f69\u7684\u5927\u793c\uff0c\u8ba9\u60a8\u66f4\u52a0\u987a\u5229\u7684\u901a\u5173",
            "\u6218\u6597\u4e2d\u4e5f\u53ef\u8fdb\u5165\u5546\u57ce\u8d2d\u4e70\u9053\u5177",
            "\u7531\u5927\u5730\u56fe\u8fdb\u5165\u65b0\u5730\u56fe\u7684\u65f6\u5019\u53ef\u4ee5\u6d4f\u89c8\u6b64\u5730\u7684\u602a\u7269\u7b49\u7ea7",
            "\u4e0a\u54c1\u88c5\u5907\u5177\u6709\u4e09\u5b54\uff0c\u5982\u4f55\u6dd8\u5f97\u4e0a\u54c1\u5c31\u770b\u60a8\u7684\u9020\u5316\u4e86",
            "\u5b9d\u7bb1\u4e2d\u85cf\u6709\u5404\u79cd\u7a00\u5947\u53e4\u602a\u7684\u5b9d\u8d1d\uff0c\u53ef\u4ee5\u8ba9\u60a8\u6e38\u620f\u66f4\u52a0\u5c3d\u6027",
            "\u5b8c\u6574\u7684\u3010\u5c06\u519b\u4ee4\u3011\u662f\u7531\u516d\u5757\u788e\u7247\u7ec4\u5408\u800c\u6210",
            "\u53ea\u6709\u3010\u70bc\u9b42\u3011\u53d8\u8eab\u540e\u624d\u80fd\u4f7f\u7528\u6700\u5f3a\u7684\u6b66\u529f\u3010\u9f99\u98de\u788e\u6708\u3011",
            "\u76f2\u76ee\u7684\u5347\u7ea7\u6280\u80fd\u53ef\u80fd\u4f1a\u5bfc\u81f4\u5185\u529b\u4e0d\u8db3\u4ee5\u4f7f\u7528\u6b64\u6280\u80fd!"
        };
    /**
     * Tip currently shown on the loading screen, split into 11-character lines when drawn.
     */
    String currentLine;
    static byte keyMode;
    /**
     * Name shown above dialog text; the literal string "null" means no name.
     */
    static String speakerName;
    static boolean dirty= false;
    /**
     * Highlighted row of the selection list in state 22. After the list closes it holds the chosen
     * row, or -1 when the player cancelled.
     */
    static int listIndex;
    /**
     * Text shown under the selection list; the string "null" hides it.
     */
    static String footerText;
    static String[] menuItems;
    /**
     * When true, the right soft key may cancel the selection list.
     */
    static boolean hasSelection;
    public static final int DISPLAY_ROWS= 7;
    /**
     * Dialog text split by parseTextChars into one-character strings, with charColors holding each
     * character's colour code letter at the same index.
     */
    static String[] textChars;
    static char[] charColors;
    final static byte maxSlots= 10;
    final static byte SLOT_SIZE= 2;
    /**
     * Window into textChars being drawn. pageStart is the first character of the current page, and
     * pageEnd is the typed end, which grows by one character per frame.
     */
    static int pageStart;
    static int pageEnd;
    /**
     * Frames elapsed in drawScrollingText, which closes the screen once this passes the text
     * length plus 40.
     */
    static int scrollCount;
    static int savedPageStart;
    /**
     * Dialog portrait number and mirroring. -1 hides the portrait, and a nonzero portraitSide
     * draws it with transform 1.
     */
    static int portraitId;
    static int portraitSide;
    /**
     * Set by the confirm key in the dialog states. drawDialogPage reads and clears it to finish
     * the current page or turn to the next one.
     */
    static boolean pageAdvance;
    /**
     * Characters per row in drawScrollingText.
     */
    static int charsPerRow= 10;
    /**
     * Cell size of the wipe and square transitions. 15 px gives 240 / 15 + 1 = 17 columns and 320
     * / 15 + 1 = 22 rows, the last one partial.
     */
    static byte cellSize= 15;
    /**
     * Frame counter of stepTransition; it goes back to 0 when the wipe finishes.
     */
    static byte transitionStep;
    /**
     * Credit lines for the about screen. drawMenuPage shows 11 lines per page, so these ten lines
     * fit on one page and no page arrows are drawn.
     */
    private static final String[] creditLines=
        {
            "\u5f00\u53d1\u5546\uff1a",
            "\u793a\u4f8b\u6e38\u620f",
            "\u5de5\u4f5c\u5ba4",
            "\u53d1\u884c\u5546:\u793a\u4f8b\u53d1\u884c",
            "\u5ba2\u670d\u7535\u8bdd:",
            "000-00000000",
            "10000000000",
            "\u5ba2\u670d\u90ae\u7bb1\uff1a",
            "help@",
            "games.example"
        };
    /**
     * Help screen text: 40 lines shown 11 per page, which gives 4 pages. itemCategories holds one
     * colour index per line, so the two arrays must keep the same length.
     */
    private static final String[] backstoryLines= new String[]
        {
            "[\u6545\u4e8b\u80cc\u666f]",
            "\u76f8\u4f20\u4e00\u5343\u4e03\u767e\u591a\u5e74\u524d\uff0c",
            "\u66f9\u64cd\u4e3a\u907f\u514d\u6b7b\u540e\u5893\u7a74\u906d",
            "\u8d3c\u4eba\u76d7\u7a83\uff0c\u4eb2\u7387\u8db3\u8db3\u4e00",
            "\u6574\u652f\u519b\u961f\u5c06\u81ea\u5df1\u751f\u524d\u6240",
            "\u6536\u522e\u7684\u94b1\u8d22\u7edf\u7edf\u85cf\u4e8e\u4e00",
            "\u9690\u79d8\u7684\u5730\u65b9\uff0c\u800c\u4e8b\u540e\u6574",
            "\u652f\u519b\u961f\u5374\u65e0\u6545\u5931\u8e2a\uff0c\u5f85",
            "\u66f9\u64cd\u6b7b\u540e\uff0c\u8857\u5934\u5df7\u5c3e\u5c3d",
            "\u6d41\u4f20\u3010\u6b32\u5bfb\u5b9d\u85cf\u5148\u53d6\u89c2",
            "\u97f3\u3011\u516b\u5b57\u771f\u8a00\uff0c\u4e16\u4eba\u5c3d",
            "\u56db\u5904\u5bfb\u5176\u5b9d\u85cf\uff0c\u4f46\u4e00\u65e0",
            "\u6240\u83b7\uff0c\u4e5f\u65e0\u4eba\u80fd\u89e3\u6790\u8fd9",
            "\u516b\u5b57\u771f\u8a00\u2026\u2026",
            "",
            "",
            "[\u64cd\u4f5c\u4ecb\u7ecd]",
            "\u65b9\u5411\u4e0a\u952e\uff08\u6570\u5b572\u952e\uff09\uff1a",
            "-\u63a7\u5236\u89d2\u8272\u4e0a\u79fb\u6216",
            "\u83dc\u5355\u4e2d\u5149\u6807\u4e0a\u79fb",
            "\u65b9\u5411\u4e0b\u952e\uff08\u6570\u5b578\u952e\uff09\uff1a",
            "-\u63a7\u5236\u89d2\u8272\u4e0b\u79fb\u6216",
            "\u83dc\u5355\u4e2d\u5149\u6807\u4e0b\u79fb",
            "\u65b9\u5411\u5de6\u952e\uff08\u6570\u5b574\u952e\uff09\uff1a",
            "-\u63a7\u5236\u89d2\u8272\u5de6\u79fb\u6216",
            "\u83dc\u5355\u4e2d\u5149\u6807\u5de6\u79fb",
            "\u65b9\u5411\u53f3\u952e\uff08\u6570\u5b576\u952e\uff09\uff1a",
            "-\u63a7\u5236\u89d2\u8272\u53f3\u79fb\u6216",
            "\u83dc\u5355\u4e2d\u5149\u6807\u53f3\u79fb",
            "\u786e\u5b9a\u952e\uff08\u6570\u5b575\u952e\uff09\uff1a",
            "-\u89d2\u8272\u5bf9\u8bdd\u6216\u836f\u8349",
            "\u91c7\u96c6\u4ee5\u53ca\u786e\u5b9a\u9009\u62e9",
            "\u5de6\u8f6f\u952e\uff1a",
            "-\u89d2\u8272\u5c5e\u6027\u83dc\u5355",
            "\u53f3\u8f6f\u952e\uff1a",
            "-\u8fd4\u56de\u6216\u53d6\u6d88\u9009\u62e9",
            "*\u53f7\u952e\uff1a",
            "-\u4efb\u52a1\u5feb\u6377\u952e",
            "\u6218\u6597\u4e2d0\u53f7\u952e\uff1a",
            "-\u81ea\u52a8\u6218\u6597\u5feb\u6377\u952e"
        };
    /**
     * Colour index of each help line into {16777157, 7679249, 7208956}. The values are 0, 1 or 2,
     * and entries 0 and 16 use colour 1.
     */
    int[] itemCategories= new int[]
        {
            1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
            1,2,0,0,2,0,0,2,0,0,2,0,0,2,0,0,2,0,2,
            0,2,0,2,0
        };
    /**
     * Page count of the paged text drawn last. Draw methods recompute it, and the KEY_0 handlers
     * wrap pageIndex against whatever value the last draw left.
     */
    static int pageCount;
    /**
     * Lines per page, overwritten by whichever paged draw method runs.
     */
    int itemsPerPage= 9;
    boolean needsRedraw;
    /**
     * Offer ids for the shop rows, set on every frame by drawShopScreen. On confirm, row cursor3
     * passes helpIds[cursor3] to Alerts.showOffer, except for the row whose id is 6.
     */
    int[] helpIds;
    /**
     * True from keyPressed until keyReleased.
     */
    static boolean keyHandled;
    boolean keyDownHeld= false;
    boolean keyLeftHeld= false;
    static boolean keyRightHeld= false;
    static boolean keyFireHeld= false;
    /**
     * Set by the confirm and left soft keys, and cleared by keyReleased and enterState.
     */
    public static boolean confirmPressed= false;
    /**
     * Frame of the sliding message, 0..15. drawScroll uses it to index its slide offsets, and
     * state 42 holds it at 4 until a key moves it on.
     */
    public static byte phase;
    /**
     * Lines of the sliding message; null means there is nothing to draw.
     */
    public static String[] scrollLines;
    final static byte MAX_ITEMS= 15;
    /**
     * True while a sliding message plays. paint draws the message over every screen, and
     * keyPressed ignores keys until it closes.
     */
    public static boolean paused;
    /**
     * Number of sprites drawn by the last flush.
     */
    static int cycle;
    /**
     * When it is set during map play, the next paint switches straight to the pause screen 9.
     */
    boolean pausePending= false;
    /**
     * State to restore when a key leaves the pause screen. showNotify saves it before showing that
     * screen.
     */
    byte previousState;
    int marqueeOffset= 0;
    /**
     * 16 × 16 tiles passed to drawPanel as edgeTiles. The 16 px tile size decides how many edge
     * tiles a panel of a given size needs.
     */
    byte[][] iconRects=
    {
        {0,0,16,16},
        {16,0,16,16},
        {32,0,16,16}
    };
    /**
     * Selected recipe in the active tab's list; the keys keep it within that list.
     */
    int recipeIndex;
    /**
     * Recipe tab: 0 uses GameData.primaryRecipeIds and 1 uses secondaryRecipeIds.
     */
    int selectedTab;
    /**
     * Crafting quantity, 1..maxAmount. maxAmount comes from GameData.maxCraftable when the
     * quantity picker opens.
     */
    byte amount;
    byte maxAmount;
    /**
     * equipBag row being socketed. -1 means none is chosen, and drawCardFrame then draws no item.
     */
    byte selectedEquip= -1;
    /**
     * Socket 0..2 of the chosen equipment. Its item id is at column socketIndex * 2 + 6 and its
     * count at + 7.
     */
    int socketIndex;
    protected static final byte CODE_65= 65;
    /**
     * Page of the current paged text. enterState resets it, and the draw methods wrap it into
     * 0..pageCount - 1.
     */
    static int pageIndex;
    /**
     * Tutorial text page counted from 1, saved and loaded with the slot as a short.
     */
    static short tutorialPage= 1;
    /**
     * Quest row 0..16 in the quest panel, wrapped by up and down.
     */
    byte questIndex;
    /**
     * Opened and closed around each access by openRecordStore and closeRecordStore.
     */
    static RecordStore recordStore;
    /**
     * Number of save slots. The arrays below are sized by it, and slot i is stored in record i +
     * 1.
     */
    static byte archiveCount= 2;
    /**
     * For each slot {month, day, hour, minute}. A day of 0 marks an empty slot in both drawArchive
     * and loadRecord.
     */
    static byte[][] slotDates=new byte[archiveCount][4];
    static String[] slotQuestTitles=new String[archiveCount];

    /**
     * For each slot, the party ids and their matching levels, read from the record header for the
     * slot list.
     */
    static byte[][] slotParty = new byte[archiveCount][];
    static byte[][] slotLevels = new byte[archiveCount][];
    /**
     * New instance taken on each saveSlot call; saveRecordInfo reads the save time from it.
     */
    Calendar calendar;
    /**
     * Step counter of saveSlot, 0..8. The saving bar is 80 px × saveProgress / 8 wide.
     */
    byte saveProgress;
    /**
     * Recipe list lengths, written to and read from a save just before the ids.
     */
    byte primaryRecipeCount;
    byte secondaryRecipeCount;
    /**
     * Number of shop rows drawn and selectable, also stored in the save. With 2, the third name is
     * not drawn.
     */
    static byte slotRows= 2;
    byte slotsPerRow= 8;

    /**
     * Extra byte kept in the save.
     */
    static byte extraFlag;
    protected static final byte CODE_115 = 115;

    /**
     * Title, description and icon of each entry on the more-games screen, all indexed by cursor3,
     * so the three arrays keep the same length.
     */
    String[] gameTitles=new String[]
        {
            "\u5251\u4fa3\u60c5\u7f18\u2161\u9b54\u795e\u81f3\u5c0a\u4f20",
            "\u53f0\u7403\u9ad8\u624b-\u82b1\u5f0f\u9526\u6807\u8d5b",
            "\u9b54\u5200\u4fa0\u60c5-\u8840\u6d17\u6c5f\u6e56",
            "\u7bee\u7403\u9ad8\u624b-\u5927\u704c\u7bee"
        };
    String[] gameDescriptions=new String[]
        {
            "\u552f\u7f8e\u7684\u753b\u98ce\u52a0\u611f\u4eba\u81f3\u6df1\u7684\u5267\u60c5\uff0c\u8ba9\u4f60\u4f53\u9a8c\u4e0d\u4e00\u6837\u7684\u4e50\u8da3\u3002",
            "\u53f0\u7403\u9ad8\u624b-\u82b1\u5f0f\u9526\u6807\u8d5b\uff0c\u51b2\u7834\u81ea\u5df1\u6781\u9650\uff0c\u521b\u9020\u65b0\u7684\u6218\u7ee9\u3002",
            "\u65e0\u540d\u5c0f\u53a8\u521d\u51fa\u6c5f\u6e56\uff0c\u5201\u86ee\u5343\u91d1\uff0c\u7edd\u4e16\u7f8e\u4eba\uff0c\u8ba9\u4f60\u6c89\u6d78\u5176\u4e2d",
            "\u5927\u704c\u7bee\uff0c\u7ed9\u60a8\u7403\u573a\u4e0a\u4ece\u6ca1\u672a\u6709\u8fc7\u7684\u4f53\u9a8c\uff01"
        };
    short[] iconIds= new short[]
        {
            63,64,65,66
        };
    /**
     * Frames the current more-games entry has been shown, 0..50; it sets the length of the red
     * progress bar.
     */
    byte animFrame;
    /**
     * Parameters of drawWaves: current frame 0..10, height in pixel rows, width, phase per row,
     * amplitude scale and phase per frame.
     */
    int waveFrame= 0;
    int waveHeight= 300;
    int waveWidth= SCREEN_WIDTH;
    int wavePhaseStep= 8;
    int waveScale= 2;
    int waveOffset= 36;
    /**
     * Fifteen streaks {x, y, length, ...} for animateParticles, created by initParticles.
     */
    short[][] particles;
    public final byte firstTab= 0;
    public final byte secondTab= 1;
    public final byte thirdTab= 2;
    /**
     * Frame count of the current animateParticles effect.
     */
    short effectTick= 0;
    static boolean effectActive= false;
    /**
     * Effect choice for animateParticles: -1 draws nothing, 1 the two-image effect, and any other
     * value the single-image effect.
     */
    int effectType;
    /**
     * Total steps the lottery pointer has moved; the cell it points to is pointerStep % 24.
     */
    int pointerStep;
    /**
     * Calls since the pointer settled. applyResult pays out at 30 and leaves the screen at 50.
     */
    int resultTimer;
    /**
     * Whether the player has pressed stop during this run.
     */
    boolean stopPressed;
    /**
     * Step after which the stopped pointer starts slowing down.
     */
    int stopStep;
    /**
     * Start cell of the run, and after settling, the result cell.
     */
    int currentCell;
    /**
     * Calls since the pointer last moved; both step delays test it.
     */
    int ticksSinceStep;

    /**
     * Switches to full-screen mode, then stores this object in instance before building GameData
     * and Alerts.
     */
    public GameCanvas()
    {
        setFullScreenMode(true);
        instance=this;
        gameData=new GameData();
        resources=new Alerts();
    }

    // Shows the wait text for one frame, then switches to the pending state.
    void showWait()
    {
        // Draws the scene background at layer 10 and the message centred at screen point (120,
        // 160).
        gameData.drawScene(0,10);
        Painter.drawText(CODE_4,"\u8BF7\u7A0D\u540E",
                         Viewport.originX+120,
                         Viewport.originY+160,
                         33,0x00FFFFFF,
                         10);
        // enterState(44) left cursor3 at 0, so this branch runs on the second call. That call
        // releases images through Painter.releaseImages and also switches to pendingState.
        if(cursor3==1)
        {
            Painter.releaseImages(new int[0]);
        }
        if(++cursor3>=2)
        {
            enterState(pendingState);
        }
    }

    /**
     * The usual way to change screens; every switch resets cursor3, pageIndex, selectedRow and
     * confirmPressed. Callers set fields it does not touch, such as charIndex, selectedSide or
     * pendingState, around the call.
     */
    public static void enterState(byte nextState)
    {
        cursor3=0;
        lastScreenState=screenState;
        screenState=nextState;
        confirmPressed=false;
        pageIndex=0;
        selectedRow=0;
    }

    /**
     * Draws the full-screen backing used under menu pages. Callers then draw their content on the
     * same layer or a higher one.
     */
    public void drawHelpFrame(int layer)
    {
        // The box covers the whole screen from the viewport origin.
        Painter.drawRect((byte)1,Viewport.originX,Viewport.originY,SCREEN_WIDTH,
            SCREEN_HEIGHT,true,20,0,layer);
        // With the default offsets the sprite is placed at (originX+32, originY+262).
        Painter.drawImage(177,Viewport.originX+offsetX,Viewport.originY+offsetY+204,36,
            (byte)0,layer);
    }

    private void showSoundPrompt(Graphics graphics)
    {
        // Drawn on Graphics directly, before the queued sprites of this frame are flushed on top.
        fillScreen(graphics,0);
        String prompt="\u8981\u6253\u5f00\u58f0\u97f3\u5417\uff1f";
        Painter.drawText(CODE_4,prompt,
                         Viewport.originX+120,
                         Viewport.originY+160,
                         CODE_33,0x00FFFFFF,
                         50);
        // The key handler for state 12 either keeps the current volume or sets it to 0. In both
        // cases it starts track 1 and begins loading in state -1.
        drawSoftKeys("\u786E\u5B9A","\u53D6\u6D88");
    }

    public void drawBox(int x,int y,int width,int height,int layer)
    {
        // A filled box first, then an outline of the same size on the same layer.
        Painter.drawRect((byte)1,x,y+height/2,
            width,height,true,36,
            4985856,layer);

        Painter.drawRect((byte)1,x,y+height/2,
            width,height,false,36,0,layer);
    }

    // Particles burst out from (x, y) for the first frames, then drift until the effect restarts.
    public void drawWaveEffect(int x,int y,byte[][] frames)
    {
        // A new burst starts at (x, y). Each particle gets a random frame, fall speed, horizontal
        // burst speed [4] and drift, and [6] is drawn from a band that narrows as |[4]| grows, so
        // particles that fly fast sideways rise or fall less.
        if(waveTick==0)
        {
            for(int i=0;i<waveParticles.length;++i)
            {
                waveParticles[i][0]=(short)x;
                waveParticles[i][1]=(short)y;
                waveParticles[i][2]=(short)gameData.random(3);
                waveParticles[i][3]=(short)(1+gameData.random(5));
                waveParticles[i][4]=(short)(120-gameData.random(240));
                waveParticles[i][5]=(short)(2-gameData.random(5));
                // Example: with [4] = 100 the band is 120 - 100 + 1 = 21 wide, half is 10, and [6]
                // = 10 - random(21).
                int half=(120-Math.abs(waveParticles[i][4])+1)/2;
                waveParticles[i][6]=(short)(half-gameData.random(120-Math.abs(waveParticles[i][4])+1));
            }
        }
        else if(waveTick<5)
        {
            for(int i=0;i<waveParticles.length;++i)
            {
                // Burst frames 1..4: x moves by a quarter of [4], and y by [6] squared over 16
                // with the sign of [6]; [6] = 8 moves 4 px per frame.
                waveParticles[i][0] += waveParticles[i][4]/4;
                waveParticles[i][1] += waveParticles[i][6]*waveParticles[i][6]*(waveParticles[i][6]>0?1:-1)/16;
            }
        }
        else
        {
            for(int i=0;i<waveParticles.length;++i)
            {
                // After the burst the particles drift: x gains [5] plus a random jitter plus 6 +
                // random(4), so they mostly move right, and y grows by the fall speed [3].
                waveParticles[i][0] += waveParticles[i][5]+(1-gameData.random(3))+6+gameData.random(4);
                waveParticles[i][1] += waveParticles[i][3];
            }
        }
        // The seeding frame draws nothing. From then on each particle is drawn from its current
        // frame rectangle on layer 2001.
        if(waveTick>0)
        {
            for(int i=0;i<waveParticles.length;++i)
            {
                Painter.drawTile(frames==waveFrames?98:95,
                    waveParticles[i][0],
                    waveParticles[i][1],
                    frames[waveParticles[i][2]],
                    20,(byte)0,2001);
                if(++waveParticles[i][2]>=waveFrames.length-1)
                {
                    waveParticles[i][2]=0;
                }
            }
        }
        // The limit is drawn again from randomRange(80, 160) on every call, so the frame on which
        // the burst restarts varies.
        if(++waveTick>gameData.randomRange(80,160))
        {
            waveTick=0;
        }
    }

	byte subState;

	String text;

	short[][] positions;

	int step;

	private void drawScroll(int x, int y) {
		// Vertical bob offsets 1, 2, 3, 2, chosen by paintTick % 8 / 2 once the scroll is open.
		byte[] bob = { 1, 2, 3, 2 };
		// For the first 40 frames only the top 5 × scrollPos rows of image 99 are shown, so the
		// scroll unrolls 5 px per frame; scrollPos 10 shows 50 rows.
		if (scrollPos < 40) {
			Painter.drawImageRegion(99, x, y, 0, 0, 87, 5 * scrollPos, 20, (byte) 0, 10);
		} else
			Painter.drawImage(99, x, y + bob[paintTick % 8 / 2], 20, (byte) 0, 10);
		// scrollPos is pinned at 40 and is not reset here, so the scroll is already open on later
		// visits to the title.
		if (++scrollPos >= 40)
			scrollPos = 40;

	}

	private void paintMain(Graphics g) {

		// Title screen, state 2. The camera goes to 0, 0, then the scene, background image 198,
		// particles, scroll, menu strip and tab icon are queued.
		Viewport.scrollTo(0, 0);
		gameData.drawScene(0, 0);
		Painter.drawImage(198, Viewport.originX, Viewport.originY, 20, (byte) 0, 0);
		// Identity table from cursor3 to strip row. On the title cursor3 runs 0..6, so each menu
		// row shows its own 27 px label.
		byte[] cursorFrames = { 0, 1, 2, 3, 4, 5, 6, 7 };
		drawWaveEffect(Viewport.originX - 60, Viewport.originY + 50, waveFrames);
		drawScroll(Viewport.originX + 15, Viewport.originY + 50);
		Painter.drawImage(179, 57, 307, 36, (byte) 0, 10);

		// Row cursor3 × 27 of image 178, 108 px wide, shows the current menu choice.
		Painter.drawImageRegion(178, 66, 295, 0, cursorFrames[cursor3] * 27, 108, 27, 36, (byte) 0, 10);
		drawTabIcon();
	}

	private void drawTabIcon() {
		// Frame 0 for five ticks, then frames 1, 2 and 3, so the icon plays a short three-frame
		// animation once every 8 paints.
		byte[] frames = { 0, 0, 0, 0, 0, 1, 2, 3 };
		final int idx = frames[paintTick % 8];
		Painter.drawImageRegion(266, 184, 319, 0, idx * 19, 55, 19, 36, (byte) 0, 10);
	}

	private void showExitMessage(int x, int y) {
		// State 17. enterState reset cursor3, so the message shows for 10 frames and
		// GameMIDlet.exitGame runs on the 11th call.
		drawFrame(0, 1);
		int dx = 50;
		int dy = 148;
		drawPanel((short) 264, iconRects, x + dx, y + dy, 140, 24, 0xe5d56f, 1, false);
		Painter.drawText((byte) 4, "正在退出游戏", x + dx + 70, y + dy + 12, 33, 16777215, 2);
		if (++cursor3 > 10) {
			GameMIDlet.exitGame();
		}
	}

	private void onIdle() {
	}

	/**
	 * System menu, state 3. Row cursor3 (0..5) is highlighted with rows 24 px apart, and
	 * keyPressed maps rows 0..5 to tasks 65, save 11, load 43, sound 4, help 5 and return to title
	 * 18.
	 */
	private void drawSystemMenu(Graphics g, int x, int y) {
		fillScreen(g, 0);
		drawMenuTabs(x + offsetX, y + offsetY, 1);
		drawCursor(x + offsetX + 52, y + offsetY + 43 + cursor3 * 24, 1, 2);
		Painter.drawImage(173, x + offsetX, y + offsetY + 21, 20, (byte) 0, 1);
		drawSelectionArrows(0, 1, true);
	}

	public void drawMessageBox(String message) {
		// Fixed banner near the top of the screen, queued at layer 9999.
		drawPanel((short) 264, iconRects, Viewport.originX + 36, Viewport.originY + 5, 168, 24, 0xe5d56f, 9999, false);
		Painter.drawText((byte) 4, message, Viewport.originX + 120, Viewport.originY + 17, 33, 0x6dfffc, 9999);
	}

	void drawHeroPortrait(FrameTimer it, int x, int y, int type, int layer) {
		// Type 0 takes the 50 × 42 frame from image 9 and other types the 55 × 57 frame from image
		// 205; the hero's kind picks the column.
		if (type == 0) {
			Painter.drawImageRegion(9, x + 5, y + 4, it.kind * 50, 0, 50, 42, 20, (byte) 0, layer);
		} else {
			Painter.drawImageRegion(205, x + 5, y + 4, it.kind * 55, 0, 55, 57, 20, (byte) 0, layer);
		}
	}

	void drawHeroCard(FrameTimer it, int x, int y, int w, int layer) {
		// Bars go 30 px below the top, and the 62 × 30 strip of image 206 for the hero's kind goes
		// above them.
		drawHeroBars(it, x + 4, y + 30, layer);
		Painter.drawImageRegion(206, x + 5, y + 4, it.kind * 62, 0, 62, 30, 20, (byte) 0, layer);
	}

	void drawHeroBars(FrameTimer it, int x, int y, int layer) {
		// Source rows 7 and 15 of image 10 are the bar frames; rows 0 and 3 hold the fill strips
		// drawn below.
		Painter.drawImageRegion(10, x, y + 10, 0, 7, 54, 9, 20, (byte) 0, layer);
		Painter.drawImageRegion(10, x, y + 20, 0, 15, 54, 9, 20, (byte) 0, layer);
		// Bar width is current * 46 / max, so 30 of 60 gives 23 px. maxHp and maxMp must not
		// be zero, or the division throws.
		Painter.drawImageRegion(10, x + 4, y + 12, 4, 0, it.hp * 46 / it.maxHp, 3, 20, (byte) 0, layer);
		Painter.drawImageRegion(10, x + 4, y + 23, 4, 3, it.mp * 46 / it.maxMp, 3, 20, (byte) 0, layer);
		drawStatBars(x - 12, y + 7, -1, it.hp, it.maxHp, layer);
		drawStatBars(x - 12, y + 19, -1, it.mp, it.maxMp, layer);
	}

	/**
	 * Draws the animated icon of the given type (0 to 3) at the given position.
	 */
	void drawCursor(int x, int y, int type, int layer) {
		switch (type) {
		case 0:
			// Three 21 px frames of image 111, stacked vertically and cycled by paintTick % 3.
			Painter.drawImageRegion(111, x, y, 0, 21 * (paintTick % 3), 36, 21, 20, (byte) 0, layer);
			break;
		case 1:
			byte rects[][] = { { 1, 0, 35, 26 }, { 3, 27, 31, 35 }, { 0, 63, 35, 32 } };
			byte offsets[][] = { { -17, 12 }, { -15, 17 }, { -17, 16 } };
			// paintTick % 6 / 2 gives 0, 0, 1, 1, 2, 2. The same index picks both the source
			// rectangle and its offset, so rects and offsets must keep the same length.
			Painter.drawTile(112, x + offsets[paintTick % 6 / 2][0], y
					+ offsets[paintTick % 6 / 2][1], rects[paintTick % 6 / 2], 36, (byte) 0, layer);
			break;
		case 2:
			// Three 29 px frames side by side in image 113, cycled the same way.
			Painter.drawImageRegion(113, x, y, 29 * (paintTick % 3), 0, 29, 44, 20, (byte) 0, layer);
			break;
		case 3:
			// Three 18 × 18 frames of image 267, shifted 9 px left and down from (x, y).
			Painter.drawImageRegion(267, x - 9, y + 9, 18 * (paintTick % 3), 0, 18, 18, 36, (byte) 0, layer);
			break;
		}
	}

	void drawMenuTabs(int x, int y, int layer) {
		Painter.drawImage(164, x, y, 20, (byte) 0, layer);
		// Tabs are 29 px apart, so menuTab picks both the tab position and its 14 px label row.
		drawCursor(x + menuTab * 29 - 3, y, 0, layer);
		Painter.drawImageRegion(165, x + 3 + menuTab * 29, y + 3, 0, menuTab * 14, 25, 14, 20, (byte) 0, layer);
	}

	private void drawPartyList(int x, int y, int layer) {
		// Main menu, state 32: one 54 px card per party member, with level, hp, mp and portrait,
		// under the menu tabs.
		drawHelpFrame(layer);
		drawMenuTabs(x + offsetX, y + offsetY, layer);
		for (int i = 0; i < GameData.party.length; i++) {
			// Entries are stacked 54 px apart, one per party member.
			Painter.drawImage(256, x + offsetX + 9, y + offsetY + 23 + i * 54, 20, (byte) 0, layer);
			// Level digits come from image 192 in 13 × 14 cells.
			Painter.drawNumber(GameData.heroes[GameData.party[i]].level, 192, 0, x + offsetX + 110, y + offsetY + 44 + i
					* 54, 13, 14, 1, 1, 1);
			drawStatBars(x + offsetX + 88, y + offsetY + 45 + i * 54, 1,
					GameData.heroes[GameData.party[i]].hp,
					GameData.heroes[GameData.party[i]].maxHp, layer);
			drawStatBars(x + offsetX + 88, y + offsetY + 57 + i * 54, 2,
					GameData.heroes[GameData.party[i]].mp,
					GameData.heroes[GameData.party[i]].maxMp, layer);
			drawHeroPortrait(GameData.heroes[GameData.party[i]], x + offsetX + 18, y + offsetY + 24 + i * 54, 0,
					layer);
		}
		drawSelectionArrows(0, 1, true);
	}

	void drawHeroHeader(int x, int y, FrameTimer it, int layer) {
		// Level drawn with the 8 × 10 digits of image 271, and the bars 60 px to the right.
		Painter.drawNumber(it.level, 271, 0, x + 98, y + 15, 8, 10, 1, 1, layer);
		drawHeroBars(it, x + 60, y + 21, layer);
	}

	void drawTextBoxFrame(int x, int y, int w, int h, int fillColor, int borderColor, int layer) {
		// Fill, then border, both at (x, y) with the same size.
		Painter.drawRect((byte) 1, x, y, w, h, true, 20, fillColor, layer);
		Painter.drawRect((byte) 1, x, y, w, h, false, 20, borderColor, layer);
	}

	private void drawStatRow(int x, int y, int label, int valueX, int value, int layer) {
		Painter.drawNumber(value, 195, 0, x + valueX, y + 10, 8, 9, 0, 3, layer);
	}

	private void drawBar(int x, int y, int row, int value, int max, int layer) {
		// The fill is value * 65 / max px wide, so 50 of 100 gives 32 px. row picks the 4 px
		// colour strip, and max must not be 0.
		Painter.drawImageRegion(162, x + 2, y + 3, 0, 4 * row, value * 65 / max, 4, 20, (byte) 0, layer);
	}

	private void drawStatBars(int x, int y, int row, int current, int max, int layer) {
		// A separator glyph taken from x 60 of the 6 × 7 digit image 194, with current drawn
		// before it and max after it, then the bar below.
		Painter.drawImageRegion(194, x + 36, y + 7, 60, 0, 6, 7, 20, (byte) 0, layer);
		Painter.drawNumber(current, 194, 0, x + 29, y + 14, 6, 7, 0, 1, layer);
		Painter.drawNumber(max, 194, 0, x + 43, y + 14, 6, 7, 0, 3, layer);
		drawBar(x, y, row, current, max, layer);
	}

	private void drawStatusPage(int x, int y, FrameTimer it) {
		// Status page for states 23 and 29: portrait, level, exp bar and ten stat values.
		// drawStatBars divides by nextLevelExp, so that must not be 0.
		drawHelpFrame(1);
		drawMenuTabs(x + offsetX, y + offsetY, 1);
		Painter.drawImage(175, x + offsetX, y + offsetY + 21, 20, (byte) 0, 1);
		Painter.drawNumber(it.level, 192, 0, x + offsetX + 33, y + offsetY + 107, 13, 14, 1, 1, 1);
		drawHeroPortrait(it, x + offsetX + 12, y + offsetY + 25, 1, 1);
		drawStatBars(x + offsetX + 10, y + offsetY + 108, 2, it.levelExp, it.nextLevelExp, 1);
		drawStatRow(x + offsetX + 66, y + offsetY + 57, 4, 60, it.str, 1);
		drawStatRow(x + offsetX + 66, y + offsetY + 74, 5, 60, it.agi, 1);
		drawStatRow(x + offsetX + 66, y + offsetY + 91, 6, 60, it.vit, 1);
		drawStatRow(x + offsetX + 66, y + offsetY + 107, 7, 60, it.wis, 1);
		drawStatRow(x + offsetX - 7, y + offsetY + 136, 7, 60, it.dodge, 1);
		drawStatRow(x + offsetX - 7, y + offsetY + 151, 7, 60, it.counter, 1);
		drawStatRow(x + offsetX - 7, y + offsetY + 166, 7, 60, it.combo, 1);
		drawStatRow(x + offsetX + 66, y + offsetY + 136, 7, 60, it.def, 1);
		drawStatRow(x + offsetX + 66, y + offsetY + 151, 7, 60, it.reflect, 1);
		drawStatRow(x + offsetX + 66, y + offsetY + 166, 7, 60, it.crit, 1);
		// A 44 × 19 label from image 189, chosen by the hero's kind.
		Painter.drawImageRegion(189, x + offsetX + 103, y + offsetY + 26, 0, it.kind * 19, 44, 19, 20, (byte) 0, 1);
		// Page arrows appear only when there is more than one party member to flip through.
		if (GameData.party.length > 1) {
			drawPageArrow(x + offsetX + 20, y + offsetY + 60, 3, 1);
			drawPageArrow(x + offsetX + 71, y + offsetY + 60, 1, 1);
		}

		drawSelectionArrows(3, 1, true);
	}

	void drawArrow(int x, int y, int dir, boolean visible, int layer) {
		// Image 62 holds one 22 px row per slot. Column 0 is used when the slot is filled
		// (visible) and column 23 when it is empty.
		Painter.drawImageRegion(62, x - 11, y + 11, visible ? 0 : 23, dir * 22, 22, 22, 36, (byte) 0, layer);
	}

	private void drawEquipPanel(int x, int y, FrameTimer it) {
		// Background for the equipment screens: menu tabs, image 168, and one icon per slot chosen
		// by whether equipSlots[k][0] is nonzero.
		drawFrame(0, 1);
		drawMenuTabs(x, y, 1);
		Painter.drawImage(168, x, y + 21, 20, (byte) 0, 1);
		Painter.drawNumber(it.level, 192, 0, x + 30, y + 112, 13, 14, 1, 1, 1);
		drawArrow(x + 123, y + 44, 0, it.equipSlots[0][0] != 0, 1);
		drawArrow(x + 91, y + 61, 1, it.equipSlots[1][0] != 0, 1);
		drawArrow(x + 104, y + 94, 2, it.equipSlots[2][0] != 0, 1);
		drawArrow(x + 140, y + 94, 3, it.equipSlots[3][0] != 0, 1);
		drawArrow(x + 155, y + 61, 4, it.equipSlots[4][0] != 0, 1);
		drawHeroPortrait(it, x + 5, y + 28, 1, 1);
		drawSelectionArrows(0, 1, true);
	}

	/**
	 * Bobbing arrow above (row 0) or below (other rows) the selection.
	 */
	void drawArrowButton(int x, int y, int row, int layer) {
		Painter.drawImage(262, x, y + (paintTick % 4 < 2 ? (row == 0 ? -1 : 1) : 0), 36,
				row == 0 ? (byte) 0 : (byte) 2, layer);
	}

	private void drawEquipSlots(int x, int y, FrameTimer it) {
		drawEquipPanel(x + offsetX, y + offsetY, it);
		// Columns are indexed by equipSlot, so it must stay between 0 and 4. The positions
		// roughly follow the five arrows in drawEquipPanel.
		short[][] xy = { { 123, 90, 104, 140, 155 }, { 44, 61, 94, 94, 61 } };
		if (GameData.party.length > 1) {
			drawPageArrow(x + offsetX + 11, y + offsetY + 65, 3, 1);
			drawPageArrow(x + offsetX + 63, y + offsetY + 65, 1, 1);
		}
		drawCursor(x + offsetX + xy[0][equipSlot], y + offsetY + xy[1][equipSlot], 1, 1);
		drawArrowButton(x + offsetX + xy[0][equipSlot] - 5, y + offsetY + xy[1][equipSlot] - 11, 0, 1);
		drawArrowButton(x + offsetX + xy[0][equipSlot] - 5, y + offsetY + xy[1][equipSlot] + 19, 2, 1);
		drawDetail(x + offsetX + 9, y + offsetY + 121, it.equipSlots[equipSlot], 1);
	}

	private void drawSelectionHighlight(int x, int y) {
		// State 52: option list beside the chosen slot, using label rows 4, 5 and 0 of image 270.
		// The key handler maps rows 0, 1 and 2 to choose equipment, unequip and back.
		short[][] xy = { { 135, 105, 117, 97, 110 }, { 27, 43, 75, 75, 43 } };
		drawOptionList(x + offsetX + xy[0][equipSlot], y + offsetY + xy[1][equipSlot], new byte[] { 4, 5, 0 }, 2);
	}

	private void drawGridSlots(int x, int y, FrameTimer it, byte[][] items, int layer) {
		drawEquipPanel(x + offsetX, y + offsetY, it);
		Painter.drawImage(169, x + offsetX + 71, y + offsetY + 25, 20, (byte) 0, 1);
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				// Picker rows use the bag layout {count, type, id, ...}, and the icon comes from
				// the equipment table.
				byte count = items[i][0];
				byte type = items[i][1];
				byte id = items[i][2];
				byte icon = gameData.equipments[id].icon;
				if (count != 0) {
					// A page is pickColumns × pickRows = 12 cells (4 by 3). While the cursor is
					// below 12, only items 0 to 11 are drawn. Otherwise items from 12 on are
					// shifted back by 12, so item 13 lands in column 1, row 0.
					if (cursor < pickColumns * pickRows) {
						if (i < pickColumns * pickRows) {
							Painter.drawImageRegion(
									157,
									x + offsetX + 78 + i % pickColumns * 22,
									y + offsetY + 39 + i / pickColumns * 22,
									icon * 16, 0, 16, 16, 20, (byte) 0, layer);
						}

					} else {
						if (i >= pickColumns * pickRows) {
							Painter.drawImageRegion(
									157,
									x
											+ offsetX
											+ 78
											+ (i - pickColumns * pickRows) % pickColumns * 22,
									y + offsetY + 39
											+ (i - pickColumns * pickRows) / pickColumns * 22,
									icon * 16, 0, 16, 16, 20, (byte) 0, layer);
						}
					}
				}
			}

			// The slider treats each entry as one step, so the thumb follows the cursor index.
			drawSlider(x + offsetX + 167, y + offsetY + 37, cursor, items.length, 64, 1);
			drawDetail(x + offsetX + 9, y + offsetY + 121, items[cursor], layer);
			// The highlight uses the same page shift as the icons. For cursor 13 it sits at column
			// 1, row 0, giving x offset 86 + 22. The cursor must be below items.length because
			// items[cursor] is read above.
			drawCursor(x + offsetX + 86 + cursor % pickColumns * 22, y + offsetY + 47
					+ (cursor < pickColumns * pickRows ? cursor / pickColumns : (cursor - pickColumns * pickRows) / pickColumns)
					* 22, 1, layer);

		}
	}

	private void drawSlotPreview(int x, int y, byte[] pr, byte[] s, int layer) {
		byte cc = gameData.equipments[s[2]].category;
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
	private void drawSortArrow(int x, int y, int type, int layer) {
		if (type == 0)
			return;
		Painter.drawImageRegion(260, x - 4, y - (paintTick % 4 < 2 ? 0 : 1), type > 0 ? 0 : 8, 0, 8, 11, 36, (byte) 0, layer);
	}

	/**
	 * widgets
	 * 
	 * 0上，1右，2下，3左
	 */
	public void drawPageArrow(int x, int y, int dir, int layer) {
		// Left and right use image 259, with transform 1 for right, nudged 1 px outward on two of
		// every four ticks. Up and down use a 7 × 7 region of image 261, with transform 2 for
		// down.
		if (dir == 3 || dir == 1) {
			Painter.drawImage(259, x - 9 + (paintTick % 4 < 2 ? (dir == 3 ? -1 : 1) : 0), y + 6,
					36, dir == 3 ? (byte) 0 : (byte) 1, layer);
		} else {
			Painter.drawImageRegion(261, x - 4, y + 5 + (paintTick % 4 < 2 ? (dir == 0 ? -1 : 1) : 0), 0,
					0, 7, 7, 36, dir == 0 ? (byte) 0 : (byte) 2, layer);
		}

	}

	private void unequipSelected(FrameTimer unit) {
		// The empty-slot path calls enterState itself before returning. Every other path
		// reaches the call at the end.
		if (unit.equipSlots[equipSlot][0] == 0) {
			startScroll(new String[] { "没有装备" });
			enterState(STATE_EQUIP_SLOTS);
			return;
		} else {
			// Room is checked before anything moves, so a full equipBag leaves the slot as it
			// was.
			if (gameData.hasFreeSlot(gameData.equipBag)) {
				// The slot row is added to equipBag first, and only then removed from the hero's
				// equipSlots.
				gameData.addItem(unit.equipSlots[equipSlot], gameData.equipBag);
				gameData.removeItem(equipSlot, unit.equipSlots);
				unit.refreshStats();
			} else {
				startScroll(new String[] { "包裹已经满了" });
			}
		}

		enterState(STATE_EQUIP_SLOTS);

	}

	private void equipSelected(FrameTimer unit) {
		if (filteredItems == null) {
			return;
		} else {
			// itemCodes maps the picker cursor back to its equipBag row, whose column 2 holds the
			// equipment id.
			ItemType it = gameData.equipments[gameData.equipBag[itemCodes[cursor]][2]];
			// Only a hero whose level reaches requiredLevel can equip the item; otherwise only a
			// message is shown.
			if (it.requiredLevel <= unit.level) {
				// When the target slot is empty, the equipBag row is moved out and removed, so
				// the filtered list shrinks by one and the cursor steps back. In both branches the
				// list is rebuilt afterwards.
				if (unit.equipSlots[equipSlot][0] == 0) {
					gameData.moveItem(unit.equipSlots, gameData.equipBag, equipSlot, itemCodes[cursor]);
					gameData.removeItem(itemCodes[cursor], gameData.equipBag);
					cursor--;

				} else {
					gameData.moveItem(unit.equipSlots, gameData.equipBag, equipSlot, itemCodes[cursor]);
				}
				// The list is rebuilt for the same slot type, so the picker keeps showing only
				// items for this slot.
				filterItemsByType(computeSlotType());

			} else {
				startScroll(new String[] { "等级不够" });
			}
		}
		// Runs on every path except the one where filteredItems is null.
		unit.refreshStats();
	}

	/**
	 * Maps the selected slot and the kind of the selected character to an item category.
	 */
	private byte computeSlotType() {
		// Kind of the hero at partyCursor, which picks the mapping below.
		byte kind = GameData.heroes[GameData.party[GameData.partyCursor]].kind;
		// Slot 4 maps to category 7 for every kind. Otherwise kind 0 maps slots 0..3 to 0, 3, 4
		// and 6, while kinds 1 and 2 share 8, 5 and 9 for slots 1..3 and differ only in slot 0 (1
		// against 2).
		if (equipSlot == 4) {
			return 7;
		}
		switch (kind) {
		case 0:
			switch (equipSlot) {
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
			switch (equipSlot) {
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
			switch (equipSlot) {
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
		// Other kinds get -1, so filterItemsByType then keeps only equipment whose category is -1.
		return (byte) -1;
	}

	public void filterItemsByType(byte type) {
		// The lists are rebuilt from scratch and stay null when nothing matches, which
		// equipSelected checks for. Only rows with [0] != 0, [1] == 0 and a matching category are
		// kept, in equipBag order.
		filteredItems = null;
		itemCodes = null;
		for (int i = 0; i < gameData.equipBag.length; i++) {
			if (gameData.equipBag[i][0] != 0 && gameData.equipBag[i][1] == 0
					&& gameData.equipments[gameData.equipBag[i][2]].category == type) {
				filteredItems = gameData.appendRow(filteredItems, gameData.equipBag[i]);
				itemCodes = gameData.appendByte(itemCodes, (byte) i);

			}
		}

	}

//--物品栏
    boolean cancelKey;

    void buildSlots() {
        // Both arrays start out null and stay null when there is no itemBag.
        slots = null;
        slotIndex = null;
        if (GameData.itemBag == null) {
            System.out.println("背包空！！！");
            return;
        }
        // Sized to bagSize so every qualifying row fits. Cells left unfilled keep count 0 in slots
        // and -1 in slotIndex.
        slots = new byte[GameData.bagSize][3];
        slotIndex = new byte[GameData.bagSize];
        for (int i = 0; i < slotIndex.length; i++) {
            slotIndex[i] = -1;
        }
        for (int i = 0; i < GameData.bagSize; i++) {//i是背包格子序号
            if (GameData.itemBag[i][0] == 0) {
                continue;
            }
            // A 1 in column 1 marks an item row, and only items with occasion 1 or 3 are listed.
            if (GameData.itemBag[i][1] == 1) {//是物品
                if (GameData.items[GameData.itemBag[i][2]].occasion == 1 ||
                        GameData.items[GameData.itemBag[i][2]].occasion == 3) {
                    // Each qualifying row goes into the first empty cell, keeping bag order. If
                    // rows 2 and 5 qualify, they fill slots[0] and slots[1], and slotIndex starts
                    // {2, 5, -1, ...}.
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
    private void drawSlider(int x, int y, int index, int pages, int size, int layer) {
        // The thumb moves in whole steps of (size - thumb height) / (pages - 1). With 1 page or
        // less there is nothing to divide by, so the step is 0.
        int thumbHeight = Painter.loadImage(260).getHeight();
        int stepHeight = pages <= 1 ? 0 : (size - thumbHeight) / (pages - 1);
        int y0;
        // Example: with a 10 px thumb, size 60 and 4 pages, the step is 50 / 3 = 16, so index 2
        // sits at 32, and the last page sits at 50 instead of 48.
        if (index == pages - 1) {
            y0 = size - thumbHeight;
        } else {
            y0 = stepHeight * index;
        }
        Painter.drawImage(260,
                x - 4, y + y0, 20, (byte) 0, layer);
    }

    /**
     * Shop shelf used by states 35 and 37: background, item grid, detail of the selected cell,
     * cursor, slider, coin box and soft key labels.
     */
    void drawSellPanel(int x, int y, byte[][] items, int layer) {
        // The shelf background is the 176 × 167 region of image 171, starting at source row 17.
        Painter.drawImageRegion(171,
                x, y + 37, 0, 17, 176, 167, 20, (byte) 0, layer);

        //select
        drawItemGrid(x + 24, y + 44, items, layer);
        //描述
        if (items != null) {
            // Detail of the cell under the cursor. items[selectedSlot] is read, so the array must
            // reach selectedSlot.
            drawDetail(x + 20, y + 115, items[selectedSlot], layer);
        }
        //select
        drawCursor(
                x + 32 + selectedSlot % columns * 22,
                y + 52 + (selectedSlot < columns * rows ? selectedSlot / columns : (selectedSlot - columns * rows) / columns) * 22,
                1, layer);
        // The slider steps by grid row, selectedSlot / 6, against a fixed 6 pages.
        drawSlider(x + 157, y + 45, selectedSlot / columns, 6, 60, layer);
        drawCoinBox(x + 46, y + 200, layer);
        drawSelectionArrows(0, 1, true);
    }

    /**
     * Background of the bag screens: tabs, image 171, coin box and arrows, then the grid of the
     * bag chosen by bagTab. Tab 2, or any value other than 0 and 1, shows materialBag.
     */
    void drawGoodsList(int x, int y, int layer) {
        drawMenuTabs(x, y, layer);
        Painter.drawImage(171,
                x, y + 21, 20, (byte) 0, layer);

        //金钱框
        drawCoinBox(x + 46, y + 200, layer);

        drawSelectionArrows(0, 1, true);

        if (bagTab == 0) {
            drawItemGrid(x + 24, y + 44, GameData.equipBag, layer);
        } else if (bagTab == 1) {
            drawItemGrid(x + 24, y + 44, GameData.itemBag, layer);
        } else {
            drawItemGrid(x + 24, y + 44, GameData.materialBag, layer);
        }

    }

    void drawTab(int x, int y, int layer) {
        // State 24: the cursor sits on tab bagTab, with tabs 50 px apart, and the slider stays at
        // the top.
        drawGoodsList(x + offsetX, y + offsetY, layer);
        //select
        drawCursor(x + offsetX + 38 + bagTab * 50, y + offsetY + 29, 1, layer);
        drawSlider(x + offsetX + 157, y + offsetY + 45, 0, 6, 60, layer);
    }

    void drawSelectedItem(int x, int y, int layer) {
        //遮罩
        drawFrame(0, layer);
        // States 25, 26, 33 and 34 all draw through here: the grid, a cursor on selectedSlot using
        // the same page shift as drawItemGrid, and the detail of that cell.
        drawGoodsList(x + offsetX, y + offsetY, layer);
        //select
        drawCursor(
                x + offsetX + 32 + selectedSlot % columns * 22,
                y + offsetY + 52 + (selectedSlot < columns * rows ? selectedSlot / columns : (selectedSlot - columns * rows) / columns) * 22
                , 1, layer);

        drawSlider(x + offsetX + 157, y + offsetY + 45, selectedSlot / columns, 6, 60, layer);

        //描述
        if (bagTab == 0) {
            // Each tab shows the detail of the matching bag's row under the cursor.
            drawDetail(x + offsetX + 20, y + offsetY + 115, GameData.equipBag[selectedSlot], layer);
        }
        if (bagTab == 1) {
            drawDetail(x + offsetX + 20, y + offsetY + 115, GameData.itemBag[selectedSlot], layer);
        }
        if (bagTab == 2) {
            drawDetail(x + offsetX + 20, y + offsetY + 115, GameData.materialBag[selectedSlot], layer);
        }
    }

    /**
     * Four 12 px coin frames cycle with paintTick % 4, followed by the money digits.
     */
    void drawCoinBox(int x, int y, int layer) {
        //金币框
        Painter.drawImageRegion(182,
                x, y, paintTick % 4 * 12, 0, 12, 12, 36, (byte) 0, layer);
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

    /**
     * States 33 and 34: sale dialog for the cell under the cursor, drawn over the bag grid. The
     * confirm button in the key handler sets actionDone, which this method then carries out.
     */
    private void drawSellConfirm(int x, int y, byte[][] items, int layer) {
        // The selected cell's row is {count, type, id}.
        byte n = items[selectedSlot][0];
        byte itemType = items[selectedSlot][1];
        byte itemID = items[selectedSlot][2];
        // An empty cell returns to the previous state without drawing the dialog.
        if (n == 0) {
            enterState(lastScreenState);
            return;
        }
        // Equipment sells from a tenth of its base price, and items and materials from their full
        // price. priceRate then keeps 10 percent, so an equipment base price of 1000 gives 100 and
        // then 10 per piece.
        int value;
        if (itemType == 0) {
            value = GameData.equipments[itemID].price / 10;
        } else if (itemType == 1) {
            value = GameData.items[itemID].price;
        } else {
            value = GameData.materials[itemID].price;
        }

        //售价
        short price = (short) (value * priceRate / 100);

        // The offer covers the whole stack, price × count.
        String priceStr = "以" + (price * n) + "两出售";
        String name;
        if (itemType == 0) {
            name = GameData.equipments[itemID].name;
        } else if (itemType == 1) {
            // Item ids 62 and up get the recipe suffix after their name.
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
        Painter.drawText((byte) 4, priceStr, x + 120, y + offsetY + 67, 33, 14582580, layer);
        //名字
        Painter.drawText((byte) 4, itemName, x + 120, y + offsetY + 82, 33, 7679249, layer);
        drawToggle(x, y + offsetY + 95, 10, 0, layer);
        // Set by the confirm button. The sale adds at least 1 money, removes the whole stack,
        // returns to the bag grid (25) and clears the flag, so it runs only once.
        if (actionDone) {
            GameData.money += Math.max(1, price * n);
            gameData.removeItem(items, selectedSlot, n, (byte) 33, true);

            enterState((byte) 25);
            startScroll(new String[]{"获得金钱" + Math.max(1, price * n) + "两"});
            actionDone = false;
        }

    }

    public void setShelfItems(byte[] ids) {
        // All bagSize rows start at zero, and the first ids.length rows become {1, 0, id}, so
        // ids.length must not exceed bagSize.
        shelfItems = new byte[GameData.bagSize][3];
        for (int i = 0; i < ids.length; i++) {
            shelfItems[i][0] = 1;
            shelfItems[i][1] = 0;
            shelfItems[i][2] = ids[i];
        }
    }

    public void drawSellPage(int x, int y, byte[][] array, int layer) {
        // Shop lists sit 25 px higher than the bag grids.
        drawSellPanel(x + offsetX, y + offsetY - 25, array, layer);
    }

    /**
     * State 36: buys one piece of equipment from the shelf cell under the cursor once actionDone
     * is set.
     */
    public void drawBuyPage(int x, int y, int layer) {
        // The price is price × priceRate / 100, so a base price of 800 costs 80.
        byte n = goodsSlots[selectedSlot][0];
        byte itemType = goodsSlots[selectedSlot][1];
        byte itemID = goodsSlots[selectedSlot][2];

        // An empty shelf cell returns to the previous state.
        if (n == 0) {
            enterState(lastScreenState);
            return;
        }
        short price = (short) (GameData.equipments[itemID].price * priceRate / 100);
        String name = GameData.equipments[itemID].name;

        drawPanel((short) 264, iconRects, x + 48, y + 128, 144, 64, 15062383, layer, false);
        //购买价
        Painter.drawText((byte) 4, "以" + price + "两购买", x + 120, y + 128 + 12, 33, 14582580, layer);
        //名字
        Painter.drawText((byte) 4, name, x + 120, y + 128 + 32, 33, 7679249, layer);
        drawToggle(x, y + 128 + 43, 10, 0, layer);
        if (actionDone) {
            if (n == 0) {
                enterState((byte) 35);
                actionDone = false;
                return;
            }
            // The purchase needs a free equipBag slot first, then enough money. The whole shelf
            // row, with its rolled bonuses and sockets, is passed to addItem.
            if (gameData.hasFreeSlot(GameData.equipBag)) {
                if (GameData.money >= price) {
                    GameData.money -= price;
                    GameData.addItem(goodsSlots[selectedSlot], GameData.equipBag);
                    startScroll(new String[]{"买入 " + name + "×" + n});
                } else {
                    startScroll(new String[]{"钱不够了"});
                    Alerts.showOffer(8);
                }
            } else {
                startScroll(new String[]{"包裹已经满了"});
            }
            // Every outcome of the purchase returns to the equipment shelf, state 35.
            enterState((byte) 35);
            actionDone = false;
        }
    }

    /**
     * Fills goodsSlots from a list of table ids, following the kind of stock set in category.
     */
    public void initGoods(byte[] data) {
        // Equipment rows are 12 wide to hold three socket pairs; other stock keeps the 3-column
        // layout.
        goodsSlots = new byte[GameData.bagSize][category == 0 ? 3 * 4 : 3];
        for (int i = 0; i < data.length; i++) {
            if (category == 0) {
                // Each bonus is a random size up to the table's bonus with a random sign, chosen
                // by random(9) < 5. A table bonus of 0 stays 0.
                byte strBonus = (byte) (GameData.equipments[data[i]].strBonus == 0 ? 0 : GameData.random(GameData.equipments[data[i]].strBonus) * (GameData.random(9) < 5 ? 1 : -1));
                byte defBonus = (byte) (GameData.equipments[data[i]].defBonus == 0 ? 0 : GameData.random(GameData.equipments[data[i]].defBonus) * (GameData.random(9) < 5 ? 1 : -1));
                byte agiBonus = (byte) (GameData.equipments[data[i]].agiBonus == 0 ? 0 : GameData.random(GameData.equipments[data[i]].agiBonus) * (GameData.random(9) < 5 ? 1 : -1));

                // Layout is {count, type, id, three bonuses, then three socket pairs}. A socket id
                // of -1 means no socket, and 0 means an empty one.
                byte[] row = {
                        1, 0, data[i], strBonus, defBonus, agiBonus,
                        -1, 0, -1, 0, -1, 0
                };
                //镶嵌宝石
                byte n = GameData.randomSocketCount();
                // The first n sockets are opened, then the first gems of them get an id from
                // randomRange(32, 44) and a level. n = 2 with one gem gives {g, level, 0, 0, -1,
                // 0} in columns 6..11.
                if (n > 0) {
                    for (int k = 6; k < 6 + n * 2; k += 2) {
                        row[k] = 0;
                    }
                    //随机宝石
                    int gems = Math.min(n, GameData.randomGemCount(n));
                    for (int k = 6; k < gems * 2 + 6; k += 2) {
                        row[k] = (byte) GameData.randomRange(32, 44);
                        row[k + 1] = GameData.randomGemLevel();
                    }
                }
                for (int k = 0; k < row.length; k++) {
                    goodsSlots[i][k] = row[k];
                }
            } else {
                goodsSlots[i][0] = 1;
                // Items and materials become {1, category, id}, one per shelf cell.
                goodsSlots[i][1] = category;
                goodsSlots[i][2] = data[i];
            }
        }
    }

    /**
     * State 38: buys buyQuantity units of an item or material from the shelf cell under the cursor
     * once actionDone is set.
     */
    public void drawBulkSellPage(int x, int y, int layer) {
        byte n = goodsSlots[selectedSlot][0];
        byte itemType = goodsSlots[selectedSlot][1];
        byte itemID = goodsSlots[selectedSlot][2];

        if (n == 0) {
            enterState(lastScreenState);
            return;
        }
        short price = 0;
        String name = "";
        // Category 1 prices come from the item table and category 2 from the material table;
        // category 0 leaves the price at 0 and the name empty.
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

        // The shown total is price × buyQuantity, so 3 units at 25 each show 75. The digits below
        // show the quantity itself, between the up and down arrows.
        drawPanel((short) 264, iconRects, x + 48, y + 128, 155, 64, 15062383, layer, false);
        //总价
        Painter.drawText((byte) 4, "以" + (price * buyQuantity) + "两购买", x + 120, y + 128 + 12, 33, 14582580, layer);
        //数量选择
        Painter.drawNumber(buyQuantity, 271, 0, x + 120 - 35, y + 128 + 32 + 5, 8, 10, 0, 1, layer);
        drawPageArrow(x + 120 - 20, y + 128 + 32 - 5, 0, layer);
        drawPageArrow(x + 120 - 20, y + 128 + 32 + 5, 2, layer);

        //名字
        Painter.drawText((byte) 4, name, x + 120 + 5, y + 128 + 32 + fontHeight / 2, 36, 7679249, layer);
        drawToggle(x, y + 128 + 43, 10, 0, layer);
        if (actionDone) {
            if (n == 0) {
                enterState((byte) 37);
                actionDone = false;
                return;
            }
            if (gameData.hasFreeSlot(category == 1 ?
                    GameData.itemBag : GameData.materialBag)) {
                // buyQuantity is the chosen quantity, so the money check and the charge both use the
                // total.
                if (GameData.money >= price * buyQuantity) {
                    GameData.money -= price * buyQuantity;
                    // A new stack of buyQuantity pieces is added instead of the shelf row, which
                    // always holds count 1.
                    GameData.addItem(new byte[]{buyQuantity, category, itemID}, category == 1 ? GameData.itemBag : GameData.materialBag);
                    startScroll(new String[]{"买入 " + name + (itemID >= 62 ? "-配方" : "") + "×" + buyQuantity});
                } else {
                    startScroll(new String[]{"钱不够了"});
                    Alerts.showOffer(8);
                }
            } else {
                startScroll(new String[]{"包裹已经满了"});
            }
            // During a scripted event the script moves on to step 12 instead of returning to the
            // shelf.
            if (GameData.eventRunning) {
                GameData.eventScript.setStep((byte) 12);
            } else {
                enterState((byte) 37);
            }
            actionDone = false;
        }
    }

    /**
     * Draws the page of the bag grid that holds selectedSlot, 22 px per cell, with stack counts.
     */
    private void drawItemGrid(int x, int y, byte[][] items, int layer) {
        // A null bag draws nothing.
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
            // Type 0 takes its icon from equipments, 1 from items and 2 from materials; other
            // types use icon 0.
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
            // Only the page that holds selectedSlot is drawn. Cells from the other page are
            // skipped.
            if (selectedSlot < columns * rows) {
                if (i >= columns * rows) {
                    continue;
                }
                //物品框
                Painter.drawImageRegion(157,
                        x + i % columns * 22,
                        y + i / columns * 22,
                        type * 16, 0, 16, 16, 20, (byte) 0, layer);
                // Stack counts are drawn only when the count is not 1.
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
                // Cells on the second page are shifted back by 18, so slot 20 is drawn at column
                // 2, row 0.
                Painter.drawImageRegion(157,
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

	byte enemyCount;

	/** Draws the detail panel of an item: name, sell price and a paged description */
	private void drawDetail(int x, int y, byte[] item, int layer) {
		if (item == null)
			return;
		// Item layout is {count, type, id}; type 0 is equipment, 1 an item and 2 a material.
		byte count = item[0];
		byte id = item[2];
		byte type = item[1];
		short price = 0;
		int lineWidth = 7;
		String name = "";

		if (count == 0)
			return;

		switch (type) {
		case 0:
			// The shown price is base × priceRate / 100 for all three types, while the sale dialog
			// divides equipment by 10 first.
			price = (short) (gameData.equipments[id].price * priceRate / 100);
			name = gameData.equipments[id].name;
			gameData.buildEquipmentDetail(item);
			itemsPerPage = 2;
			// Two lines per page, so 5 lines make 3 pages; pageIndex 3 wraps to 0, and -1 wraps to
			// 2.
			pageCount = (gameData.detailLines.length - 1) / itemsPerPage + 1;

			if (pageIndex >= pageCount || pageIndex < 0)
				pageIndex = (byte) ((pageIndex + pageCount) % pageCount);

			int ia = pageIndex * itemsPerPage;
			// detailColors picks one of these three colours for each line.
			int[] itemColors = new int[] { 10449204, 10066329, 3381555 };
			for (int i = 0; i < itemsPerPage && ia + i < gameData.detailLines.length; i++) {
				Painter.drawText((byte) 4, gameData.detailLines[ia + i],
						x, y + 29 + fontHeight / 2 + i * 20, 36,
						itemColors[gameData.detailColors[ia + i]], layer);
			}
			// The page arrow appears only when there is more than one page; KEY_0 turns pages in
			// the screens that show this panel.
			if (pageCount > 1)
				drawPageArrow2(1, x + 130, y + 63, layer);

			break;

		case 1:
			price = (short) (gameData.items[id].price * priceRate / 100);
			name = gameData.items[id].name;
			String[] strs;
			if (id >= 62) {
				// Recipes (item ids 62 up): own description plus the text after the bracket of item id - 62
				int cut = gameData.items[id - 62].description.indexOf("】") + 1;
				strs = splitText((new StringBuffer()).append(gameData.items[id].description)
						.append(gameData.items[id - 62].description.substring(cut)).toString(), lineWidth);
			} else
				strs = splitText(gameData.items[id].description, lineWidth);

			itemsPerPage = 2;
			pageCount = (strs.length - 1) / itemsPerPage + 1;

			if (pageIndex >= pageCount || pageIndex < 0)
				pageIndex = (byte) ((pageIndex + pageCount) % pageCount);

			int idx2 = pageIndex * itemsPerPage;
			for (int i = 0; i < itemsPerPage && idx2 + i < strs.length; i++)
				Painter.drawText((byte) 4, strs[idx2 + i], x,
						y + 29 + fontHeight / 2 + i * 20, 36,
						10449204, layer);
			if (pageCount > 1)
				drawPageArrow2(1, x + 130, y + 63, layer);
			break;

		case 2:
			price = (short) (gameData.materials[id].price * priceRate / 100);
			name = gameData.materials[id].name;
			String[] strs1 = splitText(gameData.materials[id].description, lineWidth);

			itemsPerPage = 2;
			pageCount = (strs1.length - 1) / itemsPerPage + 1;

			if (pageIndex >= pageCount || pageIndex < 0)
				pageIndex = (byte) ((pageIndex + pageCount) % pageCount);

			int idx3 = pageIndex * itemsPerPage;
			for (int i = 0; i < itemsPerPage && idx3 + i < strs1.length; i++)
				Painter.drawText((byte) 4, strs1[idx3 + i], x,
						y + 29 + fontHeight / 2 + i * 20, 36,
						10449204, layer);
			if (pageCount > 1)
				drawPageArrow2(1, x + 130, y + 63, layer);
			break;

		default:
			break;
		}
		// The price icon, price digits and name are drawn on every path past the count check,
		// including an unknown type, whose price stays 0.
		Painter.drawImage(183, x + 95, y + 12, 36, (byte) 0, layer);
		Painter.drawNumber(price, 272, 0, x + 114, y + 12, 6, 7, 1, 3, layer);
		Painter.drawText((byte) 4, name, x,
				y + 9 + fontHeight / 2, 36,
				16771963, layer);
	}

	/** Draws the blinking page arrow */
	private void drawPageArrow2(int frame, int x, int y, int layer) {
		// Blinks between two 12 px columns, three ticks each; frame picks the 13 px row.
		Painter.drawImageRegion(196, x - 6, y, paintTick % 6 > 2 ? 0 : 12, frame * 13, 12, 13, 36, (byte) 0, layer);
	}

	private void drawButtonFrame(int x, int y, int layer) {
		// Outline 29 × 17, then a fill inset by 1 px.
		Painter.drawRect((byte) 1, x, y, 29, 17, false, 20, 0, layer);
		Painter.drawRect((byte) 1, x + 1, y + 1, 28, 16, true, 20, 14582580, layer);
	}

	/** Draws a vertical list of option buttons and highlights the selected row */
	private void drawOptionList(int x, int y, byte[] options, int layer) {
		for (int i = 0; i < options.length; i++) {
			drawButtonFrame(x, y + i * 17, layer);
			Painter.drawImageRegion(270,
					x + 15 - 11,
					y + 9 - 5 + i * 17,
					0,
					options.length == 2 ? (i == 1 ? 2 : 0) * 11 : options[i] * 11,
					23, 11,
					20, (byte) 0, layer + 1);
		}
		Painter.drawRect((byte) 1, x + 2, y + selectedRow * 17 + 2, 26, 14, true, 20, 7480593, layer);
	}

	/**
	 * Draws the option list next to the selected slot of an item grid
	 */
	void drawSlotGrid(int equipGridX, int equipGridY, byte[][] bag) {
		byte count = bag[selectedSlot][0];
		byte itemType = bag[selectedSlot][1];
		byte itemId = bag[selectedSlot][2];

		// A zero first byte marks an empty slot, which leaves the menu through lastScreenState
		// instead of drawing options.
		if (count == 0) {
			enterState(lastScreenState);
			return;
		}

		int optionCount = optionCount(itemType, itemId);
		// slotCount holds the highest selectable row index: after those options comes the
		// last row, which drops the item (27).
		slotCount = (byte) optionCount;
		// Slots in the right part of the grid open the list to the left
		int xOffset = selectedSlot % columns < 4 ? 45 : -9;
		int y = optionCount == 1 ? 61 : optionCount == 2 ? 52 : 43;
		// Image 270 holds no drop label, so the drop row shows the confirm label 3.
		byte[] slotSelectFrames = optionCount == 3 ? new byte[] { 0, 1, 2, 3 } : new byte[] { 0, 2, 3 };
		// Item ids 45 to 59 always get the four options 0, 1, 2 and 6 and the drop row, whatever
		// optionCount returned.
		if (itemType == 1 && itemId >= 45 && itemId <= 59) {
			drawOptionList(equipGridX + offsetX + xOffset + selectedSlot % columns * 22, equipGridY + offsetY + y, new byte[] { 0, 1, 2, 6, 3 }, 10);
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
	    return 0;
	}

	/** Returns the size of the group starting at the given id */
	int groupSize(int id) {
	    switch (id) {
	        case 1: case 8: case 16: case 20:
	        case 27: case 32: case 36: case 43:
	            return 4;
	        case 5: case 24: case 40:
	            return 3;
	        default:
	            return 3;
	    }
	}

	/** Draws the skill texts of the skill book selected in the item bag */
	void drawInfoPanel(int x, int y, int columnStartX, int layer) {
		byte itemId = gameData.itemBag[selectedSlot][2];
		byte groupStart = groupBase(gameData.items[itemId].param);
		drawPanel((short) 264, iconRects,
				x, y,
				240, 320, 15062383, layer, false);

		// Ids up to 55 list the texts of their whole group; higher ids show only the text of their
		// own param.
		if (itemId <= 55) {
			String[] texts = new String[groupSize(groupStart)];
			String[][] lines = new String[texts.length][];
			for (int ii = groupStart; ii < groupSize(groupStart) + groupStart; ii++)
				texts[ii - groupStart] = gameData.skillDefs[ii].description;
			for (int i = 0; i < texts.length; i++) {
				lines[i] = splitText(texts[i], 10);
			}
			for (int nn = 0; nn < lines.length; nn++) {
				for (int i = 0; i < lines[nn].length; i++) {
					Painter.drawText((byte) 4, lines[nn][i], x + 23, y + 15 + fontHeight / 2 + i * 20 + nn * 20 * lines[nn].length,
							36, 16777157, layer);
				}
			}
		} else {
			String[] lines = splitText(gameData.skillDefs[gameData.items[itemId].param].description, 10);
			for (int ii = 0; ii < lines.length; ii++) {
				Painter.drawText((byte) 4, lines[ii], x + 23, y + 15 + fontHeight / 2 + ii * 20,
						36, 16777157, layer);
			}
		}

		drawSelectionArrows(-1, 1, false);
	}

	/** Collects the current hero's skill ids in the range 47..50 */
	void collectKeptSkills() {
	    // keptSkills stays null when the hero holds no id in 47..50.
	    keptSkills = null;
	    for (int i = 0; i < gameData.heroes[gameData.party[gameData.partyCursor]].skills.length; i++) {
	        if (gameData.heroes[gameData.party[gameData.partyCursor]].skills[i] >= 47
	        		&& gameData.heroes[gameData.party[gameData.partyCursor]].skills[i] <= 50) {
	            keptSkills = gameData.appendByte(keptSkills, gameData.heroes[gameData.party[gameData.partyCursor]].skills[i]);
	        }
	    }
	}

	/** Resets the current hero's skill list and skill-book data, keeping the ids collected by collectKeptSkills */
	void initSlots() {
	    // The ids have to be collected first because the assignments below replace the whole
	    // skills array.
	    collectKeptSkills();
	    switch (gameData.party[gameData.partyCursor]) {
	        case 0:
	            // With flag 20 set, hero 0 also gets id 12, which matches the five ids
	            // hasAllSkills then expects.
	            if (Profile.flags[20] == 1) {
	            	gameData.heroes[gameData.party[gameData.partyCursor]].skills = new byte[] { 0, 4, 7, 11, 12 };
	            } else {
	            	gameData.heroes[gameData.party[gameData.partyCursor]].skills = new byte[] { 0, 4, 7, 11 };
	            }
	            gameData.items[45].param = 4;
	            gameData.items[45].level = 4;
	            gameData.items[46].param = 7;
	            gameData.items[46].level = 3;
	            gameData.items[47].param = 11;
	            gameData.items[47].level = 4;
	            break;
	        case 1:
	            gameData.heroes[gameData.party[gameData.partyCursor]].skills = new byte[] { 15, 19, 23, 26, 30 };
	            gameData.items[48].param = 19;
	            gameData.items[48].level = 4;
	            gameData.items[49].param = 23;
	            gameData.items[49].level = 4;
	            gameData.items[50].param = 26;
	            gameData.items[50].level = 3;
	            gameData.items[51].param = 30;
	            gameData.items[51].level = 4;
	            break;
	        case 2:
	            gameData.heroes[gameData.party[gameData.partyCursor]].skills = new byte[] { 31, 35, 39, 42, 46 };
	            gameData.items[52].param = 35;
	            gameData.items[52].level = 4;
	            gameData.items[53].param = 39;
	            gameData.items[53].level = 4;
	            gameData.items[54].param = 42;
	            gameData.items[54].level = 3;
	            gameData.items[55].param = 46;
	            gameData.items[55].level = 4;
	            break;
	        default:
	            break;
	    }
	    if (keptSkills != null) {
		    for (int i = 0; i < keptSkills.length; i++)
		    		gameData.grantSkill(gameData.heroes[gameData.party[gameData.partyCursor]], keptSkills[i]);
		    return;
	    }
	}

	/** Checks whether the current hero holds all skills of its own list */
	boolean hasAllSkills() {
    // matches is a byte and counts every match, so the same id listed twice in skills counts twice.
    byte matches = 0, ownSkills[] = { 0 };
    switch (gameData.party[gameData.partyCursor]) {
    	case 0:
    		if (Profile.flags[20] == 1) {
            ownSkills = new byte[] { 0, 4, 7, 11, 12 };
            break;
    		}
    		ownSkills = new byte[] { 0, 4, 7, 11 };
    		break;
    	case 1:
    		ownSkills = new byte[] { 15, 19, 23, 26, 30 };
    		break;

    	case 2:
    		ownSkills = new byte[] { 31, 35, 39, 42, 46 };
    		break;

    	default:
    		break;
	}
    for (int i = 0; i < ownSkills.length; i++) {
		for (int j = 0; j < gameData.heroes[gameData.party[gameData.partyCursor]].skills.length; j++) {
			if (gameData.heroes[gameData.party[gameData.partyCursor]].skills[j] == ownSkills[i]) {
				matches++;
			}
		}
	}
    System.out.println("num::::::::" + matches);
    if (Profile.flags[20] == 0) {
    	if (gameData.party[gameData.partyCursor] == 0) {
    		return matches == 4;
    	}
    }
    return matches == 5;
}

	/**
	 * Returns the number of options for an item of the given type and id
	 */
	int optionCount(byte itemType, byte id) {
	    // Rows of types 0 and 2 always get two options; only items (type 1) can get three
	    // or four.
	    if (itemType != 0 && itemType != 2) {
	        if (gameData.items[id].type == 6) return 4;
	        if (gameData.items[id].occasion != 3 && gameData.items[id].occasion != 2) {
	            return 2;
	        }
	        return 3;
	    }
	    return 2;
	}

	void confirmSlot(byte[][] bag) {
	    byte count = bag[selectedSlot][0];
	    byte itemType = bag[selectedSlot][1];
	    byte id = bag[selectedSlot][2];
	    gameData.removeItem(selectedSlot, bag);
	    enterState((byte) 25);
	}

	/**
	 * Draws the confirm discard dialog with its two buttons
	 */
	private void drawConfirmDialog(int x, int y, byte[][] bag, int layer) {
		int dx = 70;
		int dy = 128;
		drawPanel((short) 264, iconRects,
				x + dx, y + dy,
				100, 64,
				15062383, layer, false);

		byte count = bag[selectedSlot][0];
		byte type = bag[selectedSlot][1];
		byte id = bag[selectedSlot][2];

		String unusedText = "";
		String itemName;
		switch (type) {
		case 0:
			itemName = gameData.equipments[id].name;
			break;
		case 1:
			// Items and materials show their count after an "X"; equipment shows only its
			// name.
			itemName = gameData.items[id].name + "X" + count;
			break;
		default:
			itemName = gameData.materials[id].name + "X" + count;
			break;
		}

		Painter.drawText((byte) 4, "确定丢弃",
				x + dx + 50, y + dy + 12,
				33,
				0, layer);

		Painter.drawText((byte) 4, itemName,
				x + dx + 50, y + dy + 32,
				33,
				7679249, layer);
		drawToggle(x, y + dy + 43, 10, 1, layer);
		for (int st = 0; st < 2; st++) {
			drawButtonFrame(x + dx + 15 + st * 40, y + dy + 43, layer);
		}
		Painter.drawImageRegion(270, x + dx + 19, y + dy + 46,
				selectedSide == 0 ? 23 : 0, 0, 23, 11, 20, (byte) 0, layer + 1);

		Painter.drawImageRegion(270, x + dx + 19 + 40, y + dy + 46,
				selectedSide == 1 ? 23 : 0, 33, 23, 11, 20, (byte) 0, layer + 1);

		Painter.drawRect((byte) 1, x + dx + 17 + selectedSide * 40, y + dy + 45, 26, 14, true, 20, 62971, layer + 1);
	}

	/** Draws two centered buttons separated by the given gap and highlights the selected one */
	private void drawToggle(int x, int y, int gap, int labelOrder, int layer) {
		int left = (180 - gap) / 2;
		for (int i = 0; i < 2; i++) {
			drawButtonFrame(x + left + i * (gap + 30), y, layer);
		}

		Painter.drawRect((byte) 1, x + left + 2 + selectedSide * (gap + 30), y + 2, 26, 14, true, 20, 7480593, layer);
        // A labelOrder of 0 swaps the two labels, taking row 33 first and row 0 second.
        Painter.drawImageRegion(270, x + left + 3, y + 3, 0, labelOrder == 0 ? 33 : 0, 23,
                11, 20, (byte) 0, layer);
        Painter.drawImageRegion(270, x + left + 3 + (gap + 30), y + 3, 0, labelOrder == 0 ? 0 : 33, 23,
                11, 20, (byte) 0, layer);
	}

	/** Checks whether the given id is in the party */
	boolean inParty(int id) {
		for (int z = 0; z < gameData.party.length; z++)
		{
			if (id == gameData.party[z]) return true;
		}
		return false;
	}

    byte invTab;
    static boolean flagSkillUpgrade = false;
    static byte scrollIndex = 15;
    int pendingMode;

    private void applySelectedItem() {
        switch (GameData.items[GameData.itemBag[selectedSlot][2]].type) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 9:
            case 10:
                // These types need a target, so the cursor resets to the first member and
                // actionDone is cleared until the player confirms.
                enterState((byte) 28);
                charIndex = 0;
                actionDone = false;
                break;
            case 6: {
                byte target = GameData.items[GameData.itemBag[selectedSlot][2]].target;
                // 指定人物专用的物品只作用于队伍中固定位置的成员。
                if (target == 10 && inParty(0)) {
                    applyItemEffect(GameData.heroes[0], GameData.items[GameData.itemBag[selectedSlot][2]]);
                    if (skillChanged) {
                        this.gameData.removeItem(GameData.itemBag, selectedSlot, 1, (byte) 25, true);
                    }
                    break;
                }
                if (target == 11 && inParty(1)) {
                    applyItemEffect(GameData.heroes[1], GameData.items[GameData.itemBag[selectedSlot][2]]);
                    if (skillChanged) {
                        this.gameData.removeItem(GameData.itemBag, selectedSlot, 1, (byte) 25, true);
                    }
                    break;
                }
                if (target == 12 && inParty(2)) {
                    applyItemEffect(GameData.heroes[2], GameData.items[GameData.itemBag[selectedSlot][2]]);
                    if (skillChanged) {
                        this.gameData.removeItem(GameData.itemBag, selectedSlot, 1, (byte) 25, true);
                    }
                    break;
                }
                if (target == 1) {
                    enterState((byte) 28);
                    charIndex = 0;
                    actionDone = false;
                    break;
                }
                startScroll(new String[]{"\u8be5\u4eba\u7269\u4e0d\u5728\u961f\u4f0d\u4e2d"});
                break;
            }
            case 11: {
                byte itemId = GameData.itemBag[selectedSlot][2];
                if (Profile.flags[205] == 1 && itemId >= 62 && itemId <= 83) {
                    applyItemEffect(GameData.heroes[0], GameData.items[GameData.itemBag[selectedSlot][2]]);
                    break;
                }
                if (Profile.flags[206] == 1 && itemId >= 84 && itemId <= 106) {
                    applyItemEffect(GameData.heroes[0], GameData.items[GameData.itemBag[selectedSlot][2]]);
                    break;
                }
                startScroll(new String[]{"\u6682\u65f6\u65e0\u6cd5\u4f7f\u7528\u6b64\u914d\u65b9"});
                break;
            }
            default:
                break;
        }
    }

    private void confirmItemTarget(int x, int y, int layer) {
        byte groupType = GameData.items[GameData.itemBag[selectedSlot][2]].target;
        drawPartySlots(x, y, groupType, layer);
        // actionDone is read once before applying; applyItemEffect clears it, but the group loop
        // still reaches every member.
        if (actionDone) {
            // 根据目标类型决定作用于单个成员还是全体成员。
            if (groupType == 1) {
                applyItemEffect(GameData.heroes[GameData.party[charIndex]], GameData.items[GameData.itemBag[selectedSlot][2]]);
            } else if (groupType == 2) {
                // 按已有集合、数组或索引范围逐项处理，避免遍历越界或漏掉元素。
                for (int i = 0; i < GameData.party.length; i++) {
                    applyItemEffect(GameData.heroes[GameData.party[i]], GameData.items[GameData.itemBag[selectedSlot][2]]);
                }
            }
            // 技能书只有在确实学会或升级时才消耗。
            if (GameData.items[GameData.itemBag[selectedSlot][2]].type == 6) {
                if (skillChanged) {
                    this.gameData.removeItem(GameData.itemBag, selectedSlot, 1, (byte) 25, true);
                }
            } else {
                // One unit is taken from the slot once after all targets, even for a group item.
                // For a skill book, skillChanged comes from the last member processed.
                this.gameData.removeItem(GameData.itemBag, selectedSlot, 1, (byte) 25, true);
            }
        }
    }

    private void drawPartySlots(int x, int y, int targetType, int layer) {
        int bagX = 15 + 40;
        int bagY = 27 + 58;
        drawHelpFrame(layer);
        for (int i = 0; i < GameData.party.length; i++) {
            Painter.drawImage(256, x + bagX - 15, y + bagY + i * 57, 20, (byte) 0, layer);
            Painter.drawNumber(GameData.heroes[GameData.party[i]].level, 192, 0, x + bagX + 90, y + bagY + 21 + i * 57, 13, 14, 1, 1, layer);
            drawHeroPortrait(GameData.heroes[GameData.party[i]], x + bagX - 5, y + bagY + 2 + i * 57, 0, layer);
            drawStatBars(x + bagX + 64, y + bagY + 22 + i * 57, 1, GameData.heroes[GameData.party[i]].hp, GameData.heroes[GameData.party[i]].maxHp, layer);
            drawStatBars(x + bagX + 64, y + bagY + 34 + i * 57, 2, GameData.heroes[GameData.party[i]].mp, GameData.heroes[GameData.party[i]].maxMp, layer);
        }
        // 根据目标类型决定高亮哪些栏位。
        if (targetType == 1) {
            drawFramedPanel(x + bagX - 15, y + bagY + charIndex * 57, 155, 48, layer, 1, 0, true);
        } else if (targetType == 10) {
            drawFramedPanel(x + bagX - 15, y + bagY, 155, 48, layer, 1, 0, true);
        } else if (targetType == 11) {
            drawFramedPanel(x + bagX - 15, y + bagY + 57, 155, 48, layer, 1, 0, true);
        } else if (targetType == 12) {
            drawFramedPanel(x + bagX - 15, y + bagY + 114, 155, 48, layer, 1, 0, true);
        } else if (targetType == 2) {
            for (int f = 0; f < GameData.party.length; f++) {
                drawFramedPanel(x + bagX - 15, y + bagY + f * 57, 155, 48, layer, 1, 0, true);
            }
            return;
        }
    }

    public void applyItemEffect(FrameTimer character, Item item) {
        switch (item.type) {
            case 0:
                character.hp += this.gameData.calcHeal(item.param, character.maxHp, item.level);
                break;
            case 1:
                character.mp += this.gameData.calcHeal(item.param, character.maxMp, item.level);
                break;
            case 2:
                // For this type param is the hp gain and level the mp gain.
                character.hp += item.param;
                character.mp += item.level;
                break;
            case 5:
                // 永久提升人物的某项属性。
                switch (item.param) {
                    case 1:
                        StatTable.values[character.id][1] += item.level;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + item.level + "\u70b9\u751f\u547d"});
                        break;
                    case 2:
                        StatTable.values[character.id][2] += item.level;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + item.level + "\u70b9\u5185\u529b"});
                        break;
                    case 3:
                        StatTable.values[character.id][7] += item.level;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + item.level + "\u70b9\u95ea\u907f"});
                        break;
                    case 4:
                        StatTable.values[character.id][8] += item.level;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + item.level + "\u70b9\u53cd\u51fb"});
                        break;
                    case 5:
                        StatTable.values[character.id][10] += item.level;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + item.level + "\u70b9\u8fde\u51fb"});
                        break;
                    case 6:
                        StatTable.values[character.id][6] += item.level;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + item.level + "\u70b9\u66b4\u51fb"});
                        break;
                    case 7:
                        StatTable.values[character.id][9] += item.level;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + item.level + "\u70b9\u53cd\u5f39"});
                        break;
                    case 8:
                        StatTable.values[character.id][11] += item.level;
                        startScroll(new String[]{character.name + "\u6c38\u4e45\u63d0\u5347" + item.level + "\u70b9\u5438\u8840"});
                        break;
                    default:
                        break;
                }
                character.refreshStats();
                break;
            case 6:
                // Skills 47 to 50 are taught once; skillChanged reports whether the character
                // actually learned one, and the caller only takes the book from its slot when it did.
                if (item.param >= 47 && item.param <= 50) {
                    for (int i = 0; i < character.skills.length; i++) {
                        if (character.skills[i] != item.param) {
                            // 学习技能等操作在这里区分与提示。
                            alreadyLearned = false;
                        } else {
                            alreadyLearned = true;
                            break;
                        }
                    }
                    if (alreadyLearned) {
                        startScroll(new String[]{character.name + "\u5df2\u7ecf\u5b66\u4f1a" + GameData.skillDefs[item.param].name});
                        skillChanged = false;
                    } else {
                        GameData.grantSkill(character, item.param);
                        startScroll(new String[]{character.name + "\u5b66\u4f1a" + GameData.skillDefs[item.param].name});
                        skillChanged = true;
                        alreadyLearned = false;
                    }
                    break;
                }
                if (item.level == 0) {
                    GameData.grantSkill(character, item.param);
                    startScroll(new String[]{character.name + "\u5b66\u4f1a" + GameData.skillDefs[item.param].name});
                    skillChanged = true;
                    if (item.param < 47) item.level++;
                    break;
                }
                if (isBasicSkill(item)) {
                    if (item.level < 4) {
                        // 把人物身上的旧等级技能替换为下一级。
                        for (int i = 0; i < character.skills.length; i++) {
                            if (character.skills[i] == item.param) {
                                character.skills[i] = (byte) (item.param + 1);
                            }
                        }
                        // The item itself moves to the next tier, so its stored level lives on the
                        // shared item entry. With param 8 and level 1, the character's skill 8
                        // becomes 9 and the item ends at param 9, level 2; it stops at param
                        // 11, level 4.
                        item.level++;
                        item.param++;
                        startScroll(new String[]{GameData.skillDefs[item.param].name + "\u5347\u5230" + item.level + "\u7ea7"});
                        skillChanged = true;
                        break;
                    }
                    skillChanged = false;
                    startScroll(new String[]{"\u8be5\u6280\u80fd\u5df2\u6ee1\u7ea7"});
                    break;
                }
                if (isAdvancedSkill(item)) {
                    if (item.level < 3) {
                        for (int i = 0; i < character.skills.length; i++) {
                            if (character.skills[i] == item.param) {
                                character.skills[i] = (byte) (item.param + 1);
                            }
                        }
                        item.level++;
                        item.param++;
                        startScroll(new String[]{GameData.skillDefs[item.param].name + "\u5347\u5230" + item.level + "\u7ea7"});
                        skillChanged = true;
                        break;
                    }
                    skillChanged = false;
                    startScroll(new String[]{"\u8be5\u6280\u80fd\u5df2\u6ee1\u7ea7"});
                    break;
                }
                startScroll(new String[]{"\u76ee\u6807\u4e0d\u7b26\u5408"});
                break;
            case 9:
                // Order matters: mp gains level percent of hp before hp drops by param percent,
                // so both use the old hp. With hp 200, level 50 and param 20, mp gains 100 and
                // hp ends at 160; integer division truncates.
                character.mp = character.mp + (character.hp * item.level / 100);
                character.hp = character.hp - (character.hp * item.param / 100);
                break;
            case 10:
                // Mirror of type 9: hp gains level percent of the old mp, then mp loses param
                // percent of it.
                character.hp = character.hp + (character.mp * item.level / 100);
                character.mp = character.mp - (character.mp * item.param / 100);
                break;
            case 11:
                // level selects the learnRecipe mode, and param is narrowed to a byte.
                switch (item.level) {
                    case 0: {
                        this.gameData.learnRecipe((byte) 0, (byte) item.param, item);
                        character.hp = Math.min(character.hp, character.maxHp);
                        character.mp = Math.min(character.mp, character.maxMp);
                        actionDone = false;
                        return;
                    }
                    case 1: {
                        this.gameData.learnRecipe((byte) 1, (byte) item.param, item);
                        character.hp = Math.min(character.hp, character.maxHp);
                        character.mp = Math.min(character.mp, character.maxMp);
                        actionDone = false;
                        return;
                    }
                    default: {
                        character.hp = Math.min(character.hp, character.maxHp);
                        character.mp = Math.min(character.mp, character.maxMp);
                        actionDone = false;
                        return;
                    }
                }
            default:
                break;
        }
        // Every path ends by capping hp and mp at their maxima and clearing actionDone, so one
        // confirmation applies an effect only once.
        character.hp = Math.min(character.hp, character.maxHp);
        character.mp = Math.min(character.mp, character.maxMp);
        actionDone = false;
    }

    // 可升到四级的技能编号范围。
    boolean isBasicSkill(Item item) {
        if (((item.param >= 0x8) && (item.param < 0xc)) || ((item.param >= 0x1) && (item.param < 0x5))
            || ((item.param >= 0x10) && (item.param < 0x18)) || ((item.param >= 0x1b) && (item.param < 0x1f))
            || ((item.param >= 0x20) && (item.param < 0x28)) || ((item.param >= 0x2b) && (item.param < 0x2f))) {
            return true;
        }
        return false;
    }

    // 可升到三级的技能编号范围。
    boolean isAdvancedSkill(Item item) {
        if (((item.param >= 0x5) && (item.param < 0x8)) || ((item.param >= 0x18) && (item.param < 0x1b)) || ((item.param >= 0x28) && (item.param < 0x2b))) {
            return true;
        }
        return false;
    }

    boolean canUseItem(Item item, FrameTimer character) {
        // 全体恢复类物品：队伍已全满时不可使用。
        if ((item.target == 2) && (item.type == 0) || (item.target == 2) && (item.type == 1) || (item.target == 2) && (item.type == 2)) {
            int hp = 0;
            int mp = 0;
            int hpmax = 0;
            int mpmax = 0;
            // 按已有集合、数组或索引范围逐项处理，避免遍历越界或漏掉元素。
            for (int i = 0; i < GameData.party.length; i++) {
                hp += GameData.heroes[GameData.party[i]].hp;
                mp += GameData.heroes[GameData.party[i]].mp;
                hpmax += GameData.heroes[GameData.party[i]].maxHp;
                mpmax += GameData.heroes[GameData.party[i]].maxMp;
            }
            if (hpmax == hp && item.type == 0) {
                return false;
            } else if (mpmax == mp && item.type == 1) {
                return false;
            } else if (mpmax == mp && hpmax == hp && item.type == 2) {
                return false;
            } else {
                return true;
            }
        }
        switch (item.type) {
            case 0:
            case 10:
                if (character.hp == character.maxHp) {
                    return false;
                }
                break;
            case 1:
            case 9:
                if (character.mp == character.maxMp) {
                    return false;
                }
                break;
        }
        return true;
    }

    public void drawFramedPanel(int x, int y, int width, int height, int layer, int style, int color, boolean corners) {
        short[] ids = new short[]{268, 269};
        if (corners) {
            // 只在四个角绘制边框图块。
            Painter.drawImage(ids[style], x - 2, y - 2, 20, (byte) 0, layer);
            Painter.drawImage(ids[style], x + width - 2 - 4, y - 2, 20, (byte) 1, layer);
            Painter.drawImage(ids[style], x - 2, y + height - 2 - 4, 20, (byte) 2, layer);
            Painter.drawImage(ids[style], x + width - 2 - 4, y + height - 2 - 4, 20, (byte) 3, layer);
        } else {
            Painter.drawRoundRect((byte) 0, x, y, width, height, 2, 2, true, 20, color, layer);
        }
    }

    void drawCharacterPanel(FrameTimer character, int x, int y, int layer, boolean compact) {
        drawPanel((short) 265, iconRects, x + offsetX + 15, y + offsetY + 22, 146, 162, 15062383, layer, false);
        Painter.drawRect((byte) 1, x + offsetX + 30, y + offsetY + 35, 120, 140, true, 20, 14582580, layer);
        drawPanel((short) 264, iconRects, x + offsetX + 23, y + offsetY + 122, 130, 55, 15062383, layer, false);
        drawSkillList(character, x + offsetX, y + offsetY + 60, layer, compact);
    }

    // 绘制人物技能列表及选中技能的说明文字。
    void drawSkillList(FrameTimer character, int x, int y, int layer, boolean compact) {
        int charsPerLine = 5;
        itemsPerPage = 2;
        skillCount = 0;
        // Without a skill list nothing is drawn and canCastSelected stays false; skillCount keeps the skill
        // count for later use.
        if (character.skills == null) {
            canCastSelected = false;
            return;
        }
        skillCount = (byte) character.skills.length;
        // The list shows 4 skills per page when compact and 3 otherwise. With skillIndex 5 and 3
        // rows, skills 3 to 5 are shown and row 2 is highlighted.
        int rowsPerPage = compact ? 4 : 3;
        String[] lines;
        if (skillIndex != -1) {
            canCastSelected = this.gameData.canCast(character, GameData.skillDefs[character.skills[skillIndex]], compact);
            drawFramedPanel(x + 28, compact ? (y - 28 + 22 * (skillIndex % rowsPerPage)) : (y - 6 + 22 * (skillIndex % rowsPerPage)), 120, 20, layer, -1, 7480593, false);
            Painter.drawImage(188, x + 114, compact ? (y - 11 + 22 * (skillIndex % rowsPerPage)) : (y + 12 + 22 * (skillIndex % rowsPerPage)), 36, (byte) 0, layer);
            Painter.drawNumber(GameData.skillDefs[character.skills[skillIndex]].mpCost, 194, 0, x + 128, compact ? (y - 13 + 22 * (skillIndex % rowsPerPage)) : (y + 10 + 22 * (skillIndex % rowsPerPage)), 6, 7, 1, 3, layer);
            if (character.skills[skillIndex] == 14 || character.skills[skillIndex] == 12) {
                Painter.drawImageRegion(194, x + 142, compact ? (y - 13 + 22 * (skillIndex % rowsPerPage)) : (y + 10 + 22 * (skillIndex % rowsPerPage)), 66, 0, 6, 7, 36, (byte) 0, layer);
            }
            lines = splitText(GameData.skillDefs[character.skills[skillIndex]].description, charsPerLine);
            pageCount = (lines.length - 1) / itemsPerPage + 1;
            // 翻页光标越界时回绕到有效页。
            if (pageIndex >= pageCount || pageIndex < 0) pageIndex = (byte) ((pageIndex + pageCount) % pageCount);
            int first = pageIndex * itemsPerPage;
            for (int j = 0; j < itemsPerPage && first + j < lines.length; j++) {
                Painter.drawText((byte) 4, lines[first + j], x + 32, y + 80 + fontHeight / 2 + j * 20, 36, 10449204, layer);
            }
        } else {
            // With skillIndex -1 this box sits 28 pixels above y, and the style -1 is only valid
            // because corners is false.
            drawFramedPanel(x + 28, y + 28 * skillIndex, 120, 20, layer, -1, 7480593, false);
            lines = new String[]{"\u77ac\u95f4\u5b66\u4f1a\u5e76", "\u63d0\u5347\u4eba\u7269\u6240",
                    "\u6709\u6280\u80fd\u81f3\u6ee1", "\u7ea7"};
        }
        for (int i = skillIndex / rowsPerPage * rowsPerPage; i < Math.min(character.skills.length, skillIndex / rowsPerPage * rowsPerPage + rowsPerPage); i++) {
            Painter.drawText((byte) 4, GameData.skillDefs[character.skills[i]].name, x + 32, compact ? (y - 10 + (i - skillIndex / rowsPerPage * rowsPerPage) * 22) : (y + 12 + (i - skillIndex / rowsPerPage * rowsPerPage) * 22), 36, 0, layer);
        }
        pageCount = (lines.length - 1) / itemsPerPage + 1;
        if (pageIndex >= pageCount || pageIndex < 0) pageIndex = (byte) ((pageIndex + pageCount) % pageCount);
        int first = pageIndex * itemsPerPage;
        for (int j = 0; j < itemsPerPage && first + j < lines.length; j++) {
            Painter.drawText((byte) 4, lines[first + j], x + 32, y + 80 + fontHeight / 2 + j * 20, 36, 10449204, layer);
        }
        if (character.skills.length > 1) drawSlider(x + 157, y, skillIndex == -1 ? 0 : skillIndex, character.skills.length, 50, layer);
        if (!compact) Painter.drawImage(252, x + 60, y - 10, 36, (byte) 0, layer);
        if (pageCount > 1) drawPageArrow2(1, x + 130, y + 113, layer);
    }

    byte partyIndex;
    byte listCursor;
    boolean confirming;
    static byte menuPage;
    static int cursor1;
    byte menuDepth;
    byte tabIndex;
    int pageSize = 8;
    boolean saveDone;
    int timerLimit;

    void drawMenuBox(int x, int y, int layer)
    {
        drawTextBoxFrame(x, y, 176, 204, 537191, 8191991, layer);
        drawPanel((short) 264, iconRects, x + 4, y + 24, 168, 94, 15062383, layer, false);
        drawPanel((short) 264, iconRects, x + 4, y + 120, 168, 69, 15062383, layer, false);
        for(int l = 0; l < 4; l++)
        {
            Painter.drawRoundRect((byte) 0, x + 80, y + 27 + l * 22, 76, 20, 4, 4, true, 20, 6141155, layer);
        }

        drawSelectionArrows(0, 1, true);
    }

    private void useSkill(int x, int y, Item2 skill, int layer)
    {
        // A targetType of 1 applies the skill to the character at charIndex, and 2 applies it to
        // every party entry. gameData.payMp then runs for the hero at partyCursor whatever the
        // targetType is.
        int targetType = skill.targetType;
        drawPartySlots(x, y, targetType, layer);
        if(actionDone)
        {
			switch (targetType) {
			case 1:
				applySkillHeal(GameData.heroes[GameData.party[charIndex]], skill);
				break;

			case 2:
				for (int i = 0; i < GameData.party.length; i++) {
					applySkillHeal(GameData.heroes[GameData.party[i]], skill);
				}
				break;
			}
            gameData.payMp(GameData.heroes[GameData.party[GameData.partyCursor]], skill);
        }
    }

    void applySkillHeal(FrameTimer character, Item2 skill)
    {
        // Adds the computed amount of the first effect to hp, up to maxHp.
        character.hp = Math.min(character.hp + gameData.calcHeal(skill.effects[0], character.maxHp, 0), character.maxHp);
        // Clearing actionDone means useSkill applies the skill only on the frame it was set.
        actionDone = false;
    }

    // Splits the text into pieces of at most the given length
    public static String[] splitText(String s, int size) {
        byte count = (byte) (s.length() / size + (s.length() % size == 0 ? 0 : 1));
        String[] parts = new String[count];
        for (int i = 0; i < count; i++) {
            parts[i] = s.substring(i * size, Math.min(i * size + size, s.length()));
        }
        return parts;
    }

    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    public static void drawFrame(int color, int layer)
    {
        Painter.fillArea((byte) 1, Viewport.originX, Viewport.originY, SCREEN_WIDTH, SCREEN_HEIGHT, 20, color, layer);
    }

    public void drawArchive(int x, int y, int layer)
    {
        drawHelpFrame(layer);
        for (int i = 0; i < archiveCount; i++)
        {
            drawPanel((short) 265, iconRects, x + offsetX + 4, y + offsetY + 24 + i * 90, 168, 86, 15062383, layer, false);
            Painter.drawRect((byte) 1, x + offsetX + 14, y + offsetY + 34 + i * 90, 148, 70, true, 20, 14582580, layer);
            // A slot counts as filled only when its day field is nonzero. A filled slot must also
            // have a non-null slotParty entry.
            if (slotDates[i][1] != 0)
            {
                for (int s = 0; s < slotParty[i].length; s++)
                {
                    Painter.drawOutlinedText((byte) 4, GameData.heroes[slotParty[i][s]].name, x + offsetX + 12 + s * 55, y + offsetY + 58 + i * 90, 36, 14654, 16760832, layer);
                }
                Painter.drawOutlinedText((byte) 4,
                        new StringBuffer().append(slotDates[i][0]).append("\u6708").append(slotDates[i][1]).append("\u65e5")
                        .append(slotDates[i][2]).append("\u65f6").append(slotDates[i][3]).append("\u5206").toString(), x + offsetX + 12,
                        y + offsetY + 88 + i * 90, 36, 14654, 16760832, layer);
            } else
            {
                Painter.drawOutlinedText((byte) 4, new StringBuffer().append("\u5b58\u6863").append(i).append("\uff1a \u7a7a").toString(),
                        x + offsetX + 12, y + offsetY + 50 + i * 90, 36, 14654, 16760832, layer);
            }
        }
        drawCursor(x + offsetX + 4, y + offsetY + 45 + 90 * chosenSlot, 1, layer);
        if (saveRequested)
        {
            drawSaving(x, y, layer + 1);
        }
        drawSelectionArrows(0, 1, false);
    }

    void drawSaving(int x, int y, int layer)
    {
        int w = 100;
        int h = 40;
        int left = 70;
        int top = 140;
        drawPanel((short) 264, iconRects, x + left, y + top, w, h, 15062383, layer, false);
        Painter.drawText((byte) 4, "\u4FDD\u5B58\u4E2D", x + left + w / 2, y + top + h / 2 - 6, 33, 15461355, layer);
        Painter.drawRect((byte) 1, x + left + 10, (y + top) - 6 + h, (w - 20) * saveProgress / 8, 3, true, 20, 16711680, layer);
        Painter.drawRect((byte) 1, x + left + 10, (y + top) - 6 + h, w - 20, 3, false, 20, 0, layer);
        // saveSlot runs after the bar is drawn, so each frame shows the progress from before that
        // call. Once it returns true, progress and saveRequested are cleared so the popup closes.
        if(saveSlot(chosenSlot))
        {
            saveProgress = 0;
            saveRequested = false;
        }
    }

    private void showEnding() {
        Viewport.scrollTo(0, 0);
        String[] ending = {
            "\u8F9B\u82E6\u4E86", "\u656C\u8BF7\u671F\u5F85\u4E0B\u4E00\u90E8", "\u611F\u8C22\u4F7F\u7528\uFF01"
        };
        for(int i = 0; i < ending.length; i++)
        {
            Painter.drawText((byte) 4, ending[i], 120, 130 + i * 20, 33, 16777215, 20);
        }

        // enterState resets cursor3 on the switch into this state, so the ending lasts 30 frames.
        if(++cursor3 >= 30)
        {
            enterState(STATE_RETURN_TO_TITLE);
        }
    }

    private void showIntroStory(int x, int y)
    {
        String[] lines = {
            "       \u76F8\u4F20\u516B\u767E\u5E74\u524D\uFF0C", "\u66F9\u64CD\u4E3A\u907F\u514D\u6B7B\u540E\u5893\u7A74", "\u906D\u8D3C\u4EBA\u76D7\u7A83\uFF0C\u4EB2\u7387\u8DB3", "\u8DB3\u4E00\u6574\u652F\u519B\u961F\u5C06\u81EA\u5DF1", "\u751F\u524D\u6240\u6536\u522E\u7684\u94B1\u8D22\u7EDF", "\u7EDF\u85CF\u4E8E\u4E00\u9690\u79D8\u7684\u5730\u65B9\uFF0C", 
            "\u800C\u4E8B\u540E\u6574\u652F\u519B\u961F\u5374\u65E0", "\u6545\u5931\u8E2A\u3002\u66F9\u64CD\u6B7B\u540E\uFF0C", "\u8857\u5934\u5DF7\u5C3E\u5C3D\u6D41\u4F20\u3010\u6B32", "\u5BFB\u5B9D\u85CF\u5148\u53D6\u89C2\u97F3\u3011\u516B", "\u5B57\u771F\u8A00\uFF0C\u4E16\u4EBA\u5C3D\u56DB\u5904", "\u5BFB\u5176\u5B9D\u85CF\uFF0C\u4F46\u65E0\u4E00\u6240", 
            "\u83B7\uFF0C\u4E5F\u59CB\u7EC8\u65E0\u4EBA\u80FD\u89E3", "\u6790\u8FD9\u516B\u5B57\u771F\u8A00\u2026\u2026", ""
        };
        Painter.drawImageRegion(197, x, y, 0, 0, 240, 45, 20, (byte)0, 2);
        Painter.drawImageRegion(197, x, y + 45, 0, 45, 240, 200, 20, (byte)0, 1);
        for(int i = 0; i < lines.length; i++)
        {
            Painter.drawOutlinedText((byte) 4, lines[i], x + (240 - fontHeight * 9) / 2, (y + (320 - introScroll - 40)) + 22 + i * 19, 36, 6357045, 16646078, 1);
        }

        Painter.drawImageRegion(197, x, y + 245, 0, 245, 240, 75, 20, (byte)0, 2);
        for(int i = 0; i < 3; i++)
        {
            // paintTick % 8 / 2 picks one of four 80 px frames and holds each for 2 ticks; tick 5
            // gives frame 2 at source x 160.
            Painter.drawImageRegion(96, x + i * 80, (y + 320) - 67, (paintTick % 8 / 2) * 80, 0, 80, 67, 20, (byte)0, 2);
        }

        Painter.drawText((byte) 4, "\u8DF3\u8FC7", (x + 240) - 35, (y + 320) - 5, 36, 16777215, 2);
        introScroll++;
        if(introScroll > 560)
        {
            introScroll = 0;
            enterState((byte)1);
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
        	// The first image stays up while cursor3 is below 20, then keyPressed(KEY_0) moves on.
        	// cursor3 is not reset here; enterState resets it when the next loading state starts.
        	if (++cursor3 < 20) {
        		g.drawImage(Painter.loadImage(254), 120, 160, 1 | 2);
        		break;
        	}
        	keyPressed(KEY_0);
        	break;

        case -2:
        	if (++cursor3 < 30) {
        		fillScreen(g, 0);
        		g.drawImage(Painter.loadImage(23), 120, 160, 1 | 2);
        		break;
        	}
        	keyPressed(KEY_0);
        	break;

        case -1: 
        	// Data tables load on the frame where cursor3 reads 1 and images and saves on the
        	// frame where it reads 2, so the loading text is drawn between the two steps.
        	// enterState resets cursor3 when this state is entered, so both steps run once.
        	if (cursor3 == 1) {
        		gameData.loadBase();
        		gameData.loadItems();
        		gameData.loadSkills();
        		gameData.loadRoles();
        		gameData.loadEnemies();
        		gameData.loadMaps();
        		gameData.loadTasks();
        		initParticles();
        	}

        	if (cursor3 == 2) {
        		Painter.loadImage(197);
        		Painter.loadImage(96);
        		initSaveData();
        		loadRecord(0, false);
        		loadRecord(1, false);
        		readSmsDb();
        	}

        	// After 14 loading frames this hands off through keyPressed(KEY_0), the same way the two
        	// splash states do.
        	if (++cursor3 < 15) {
        		fillScreen(g, 0);
        		Painter.drawText((byte) 4, "\u52A0\u8F7D\u4E2D", 120, 160, 0x20 | 1, 16777215, 10);
        		break;
        	}
        	keyPressed(KEY_0);
            break;

        default:
            break;
        }
    }

    protected void paint(Graphics graphics) {
        if(lastKey > 0)
        {
            lastKey--;
        }
        graphics.setFont(smallFont);
        if(inputBlock > 0)
        {
            inputBlock--;
        }
        // paintTick drives the blinking text and the intro animation below.
        paintTick++;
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
            drawMapLoading(graphics);
            break;

        case STATE_TITLE:
            fillScreen(graphics, 0);
            paintMain(graphics);
            break;

        case 3:
            drawSystemMenu(graphics, Viewport.originX, Viewport.originY);
            break;

        case 4:
            drawSoundSettings(Viewport.originX, Viewport.originY);
            break;

        case STATE_HELP:
            drawHelpScreen(Viewport.originX, Viewport.originY);
            break;

        case 6:
            drawAboutScreen(Viewport.originX, Viewport.originY);
            break;

        case BASE_STATE:
            this.gameData.update();
            this.gameData.draw(graphics);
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
            graphics.setColor(paintTick % 3 == 0 ? 16711680 : 16777215);
            graphics.drawString("\u6682 \u505C", 120, 160, 0x10 | 1);
            graphics.drawString("\u6309\u4EFB\u610F\u952E\u8FD4\u56DE", 120, 180, 0x10 | 1);
            pausePending = false;
            break;

        case 10:
            this.gameData.followPlayer();
            this.gameData.draw(graphics);
            drawDialogPage(Viewport.originX, Viewport.originY, 5000);
            break;

        case 11:
        case STATE_LOAD:
            drawArchive(Viewport.originX, Viewport.originY, 10);
            break;

        case 12:
            showSoundPrompt(graphics);
            break;

        case 13:
            this.gameData.draw(graphics);
            this.gameData.followPlayer();
            drawFadeIn(graphics);
            break;

        case 14:
            drawTransition(graphics);
            break;

        case 15:
            startGame(graphics);
            this.gameData.draw(graphics);
            break;

        case STATE_ENDING:
            fillScreen(graphics, 0);
            showEnding();
            break;

        case 17:
            fillScreen(graphics, 0);
            showExitMessage(Viewport.originX, Viewport.originY);
            break;

        case STATE_RETURN_TO_TITLE:
            fillScreen(graphics, 0);
            drawReturnPrompt(Viewport.originX, Viewport.originY);
            break;

        case 19:
            GameData.battle.update();
            GameData.battle.render();
            break;

        case 20:
            this.gameData.draw(graphics);
            drawWaitScreen();
            break;

        case 21:
            GameData.battle.render();
            drawDialogPage(Viewport.originX, Viewport.originY, 5000);
            break;

        case 22:
            this.gameData.followPlayer();
            this.gameData.draw(graphics);
            drawSelectList(Viewport.originX, Viewport.originY, 5000);
            break;

        case 23:
            drawStatusPage(Viewport.originX, Viewport.originY, GameData.heroes[GameData.party[GameData.partyCursor]]);
            break;

        case 24:
            drawTab(Viewport.originX, Viewport.originY, 2);
            break;

        case 25:
            drawSelectedItem(Viewport.originX, Viewport.originY, 2);
            break;

        case 26:
            drawSelectedItem(Viewport.originX, Viewport.originY, 2);
            // bagTab selects the bag: 0 is equipBag, 1 is itemBag, and any other value is
            // materialBag.
            // Cases 27, 33 and 34 use the same mapping.
            if(bagTab == 0)
            {
                drawSlotGrid(Viewport.originX, Viewport.originY, GameData.equipBag);
                break;
            }
            if(bagTab == 1)
            {
                drawSlotGrid(Viewport.originX, Viewport.originY, GameData.itemBag);
                break;
            } else
            {
                drawSlotGrid(Viewport.originX, Viewport.originY, GameData.materialBag);
                break;
            }

        case STATE_CONFIRM_DISCARD:
            if(bagTab == 0)
            {
                drawConfirmDialog(Viewport.originX, Viewport.originY, GameData.equipBag, 2);
                break;
            }
            if(bagTab == 1)
            {
                drawConfirmDialog(Viewport.originX, Viewport.originY, GameData.itemBag, 2);
                break;
            }
            drawConfirmDialog(Viewport.originX, Viewport.originY, GameData.materialBag, 2);
            break;

        case 28:
            drawFrame(0, 10);
            confirmItemTarget(Viewport.originX, Viewport.originY, 10);
            break;

        case 29:
            drawStatusPage(Viewport.originX, Viewport.originY, GameData.heroes[GameData.party[GameData.partyCursor]]);
            drawCharacterPanel(GameData.heroes[GameData.party[GameData.partyCursor]], Viewport.originX, Viewport.originY, 2, false);
            break;

        case STATE_EQUIP_SLOTS:
            drawEquipSlots(Viewport.originX, Viewport.originY, GameData.heroes[GameData.party[GameData.partyCursor]]);
            break;

        case 32:
            fillScreen(graphics, 0);
            drawPartyList(Viewport.originX, Viewport.originY, 1);
            break;

        case 33:
        case 34:
            drawSelectedItem(Viewport.originX, Viewport.originY, 2);
            if(bagTab == 0)
            {
                drawSellConfirm(Viewport.originX, Viewport.originY, GameData.equipBag, 10);
                break;
            }
            if(bagTab == 1)
            {
                drawSellConfirm(Viewport.originX, Viewport.originY, GameData.itemBag, 2);
                break;
            } else
            {
                drawSellConfirm(Viewport.originX, Viewport.originY, GameData.materialBag, 2);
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
            drawCharacterPanel(GameData.heroes[GameData.party[GameData.partyCursor]], Viewport.originX, Viewport.originY, 1, false);
            useSkill(Viewport.originX, Viewport.originY, GameData.skillDefs[GameData.heroes[GameData.party[GameData.partyCursor]].skills[skillIndex]], 10);
            break;

        case STATE_BATTLE_START:
            GameData.battle.update();
            GameData.battle.render();
            checkTransitionDone();
            break;

        case 41:
            enterGame();
            break;

        case 42:
            // The battle is drawn instead of gameData while inBattle is set, and the scroll
            // always goes on top.
            if (GameData.inBattle) {
                GameData.battle.render();
            } else {
                this.gameData.draw(graphics);
            }
            drawScroll();
            break;

        case 44:
            showWait();
            break;

        case 45:
            this.gameData.update();
            this.gameData.draw(graphics);
            GameData.target.render();
            break;

        case 48:
            drawTextPage(Viewport.originX, Viewport.originY);
            break;

        case 49:
            drawRecipeList(Viewport.originX, Viewport.originY, 1);
            break;

        case 50:
            drawStampEntry(Viewport.originX, Viewport.originY, 1);
            break;

        case 51:
            drawScrollingText(Viewport.originX, Viewport.originY, 5000);
            break;

        case 52:
            drawSelectionHighlight(Viewport.originX, Viewport.originY);
            break;

        case STATE_EQUIP_PICK:
            drawGridSlots(Viewport.originX, Viewport.originY, GameData.heroes[GameData.party[GameData.partyCursor]], filteredItems, 1);
            break;

        case 54:
            drawRecipePanel(Viewport.originX, Viewport.originY, 1);
            break;

        case 55:
            drawRecipePanel(Viewport.originX, Viewport.originY, 1);
            drawQuantityPicker(Viewport.originX, Viewport.originY, 2);
            break;

        case 56:
            drawStampPanel(Viewport.originX, Viewport.originY, 1);
            break;

        case 57:
            drawCardInfo(Viewport.originX, Viewport.originY, 1);
            break;

        case STATE_STAMP_PICK:
            drawStampPage(Viewport.originX, Viewport.originY, 1);
            break;

        case 59:
            drawStampConfirm(Viewport.originX, Viewport.originY, 2);
            break;

        case 60:
            drawLottery(Viewport.originX, Viewport.originY, 2);
            break;

        case 62:
            drawInfoPanel(Viewport.originX, Viewport.originY, 16711935, 10);
            break;

        case 63:
            showReward();
            break;

        case 65:
            drawTaskPanel(Viewport.originX, Viewport.originY);
            break;

        case 99:
            drawShopScreen(Viewport.originX, Viewport.originY);
            break;

        case 100:
            resources.draw(graphics, Viewport.originX, Viewport.originY);
            break;

        case 115:
            drawMoreGames(graphics, Viewport.originX, Viewport.originY);
            break;

        default:
            break;
        }
        flushSprites(graphics);
    }
    
    private void startGame(Graphics graphics) {
        enterState(BASE_STATE);
        inputBlock = 3;
        gameData.frameIndex = 0;
        gameData.active = true;
    }

    private void drawGameOver(int x, int y) {
        int ox = 80;
        int oy = 148;
        drawPanel((short) 264, iconRects, x + ox, y + oy, 80, 24, 15062383, 1, false);
        Painter.drawText((byte) 4, "\u6E38\u620F\u5931\u8D25", x + 120, (y + oy) + 12, 33, 7208956, 2);
        Painter.drawText((byte) 4, "\u6309\u4EFB\u610F\u952E\u56DE\u4E3B\u83DC\u5355", x + 120, (y + 320) - 30, 33, paintTick % 3 == 0 ? 16777215 : 12301493, 2);
    }

    boolean pending;
    static int savedValue;
    int currentRow;

    /**
     * Polled every frame; the state change and battle reset happen only on the single frame
     * stepTransition reports completion.
     */
    private void checkTransitionDone() {
        if (GameCanvas.stepTransition()) {
            GameCanvas.enterState((byte)19);
            this.gameData.battle.setState((byte)0);
        }
    }

    /**
     * Advances a column-wipe transition by one frame and returns true exactly once, on the call
     * after the last frame. With cellSize 15 there are 240/15+1 = 17 columns, and frames run while
     * transitionStep <= 17 + 15/3 = 22. That gives 23 drawing calls; the 24th resets the step to 0
     * and clears GameData.transitioning so the next wipe starts fresh.
     */
    static boolean stepTransition() {
        byte columns = (byte)(SCREEN_WIDTH / cellSize + 1);
        int gap = 3;
        if (transitionStep <= columns + cellSize / gap) {
            for (int col = 0; col < columns; ++col) {
                if (transitionStep >= col) {
                    Painter.drawRect((byte)1, Viewport.originX + gap * (transitionStep - col) + col * cellSize, Viewport.originY, Math.max(0, 12 - (transitionStep - col) * gap), SCREEN_HEIGHT, true, 20, 0, 9999);
                    continue;
                }
                Painter.drawRect((byte)1, Viewport.originX + col * cellSize, Viewport.originY, cellSize, SCREEN_HEIGHT, true, 20, 0, 9999);
            }
            ++transitionStep;
            return false;
        }
        transitionStep = 0;
        GameData.transitioning = false;
        return true;
    }

    private void drawFadeIn(Graphics graphics) {
        if (GameCanvas.stepTransition()) {
            GameCanvas.enterState((byte)15);
            this.gameData.loadProgress = 0;
        }
    }

    // Loading screen with a tip and a progress bar; switches to the map once loading is done.
    private void drawMapLoading(Graphics graphics) {
        if (this.gameData.isLoaded()) {
            GameCanvas.enterState((byte)13);
            Viewport.originX = this.gameData.map.viewXFor(this.gameData.actors[this.gameData.activeActor].x + 8);
            Viewport.originY = this.gameData.map.viewYFor(this.gameData.actors[GameData.activeActor].y - 8);
        } else {
            Viewport.scrollTo(0, 0);
            if (this.gameData.loadProgress != 1) {
                String[] lines = this.splitText(this.currentLine, 11);
                for (int i = 0; i < lines.length; ++i) {
                    Painter.drawText((byte)4, lines[i], 120, 30 + i * 20, 33, 16775337, 3);
                }
            } else {
                this.currentLine = this.helpTexts[GameData.random(this.helpTexts.length - 1)];
            }
            Painter.drawImage(23, 32, 230, 36, (byte)0, 3);
            Painter.drawImageRegion(163, 46, 250, 0, 0, 148, 25, 20, (byte)0, 3);
            Painter.drawImageRegion(163, 71, 257, 25, 25, this.gameData.loadProgress * 98 / 40, 10, 20, (byte)0, 3);
        }
    }

    public static void drawWrappedText(String text, int x, int y, int color, int layer, int charsPerLine, int anchor) {
        int start = 0;
        int line = 0;
        int length = text.length();
        do {
            int end = Math.min(start + charsPerLine, length);
            Painter.drawText((byte)4, text.substring(start, end), x, y + line * 22, anchor, color, layer);
            start = end;
            ++line;
        } while (start < length);
    }

    public void drawSelectList(int x, int y, int layer) {
        int width = 7 * fontHeight + 4;
        int height = menuItems.length * fontHeight + 4;
        int left = x + (240 - width) / 2;
        int top = y + (320 - height) / 2;
        this.drawPanel((short)264, this.iconRects, left, top, width, height, 15062383, layer, false);
        Painter.drawRect((byte)1, left + 2, top + 2 + listIndex * fontHeight, width - 4, fontHeight, true, 20, 150095, layer);
        for (int i = 0; i < menuItems.length; ++i) {
            Painter.drawText((byte)4, menuItems[i], left + width / 2, top + 2 + fontHeight / 2 + i * fontHeight, 33, i == listIndex ? 16760832 : 7208956, layer);
        }
        if (!footerText.equals("null")) {
            GameCanvas.drawNameBanner(x, y + 320, layer, false);
            GameCanvas.drawWrappedText(footerText, x + 10, y + 320 - 35 + fontHeight / 2, 16777104, layer, 10, 36);
        }
    }

    static void drawNameBanner(int x, int y, int layer, boolean withPlate) {
        int length;
        if (withPlate) {
            length = speakerName.length();
            Painter.drawImageRegion(190, x, y - 46, 0, 0, fontHeight, 26, 36, (byte)0, layer);
            for (int i = 0; i < length; ++i) {
                Painter.drawImageRegion(190, x + fontHeight + i * fontHeight, y - 46, 20, 0, fontHeight, 26, 36, (byte)0, layer);
            }
            Painter.drawImageRegion(190, x + (length + 1) * fontHeight, y - 46, 0, 0, fontHeight, 26, 36, (byte)1, layer);
        }
        Painter.drawImage(255, x, y - 47, 20, (byte)0, layer);
        Painter.drawImage(255, x + 120, y - 47, 20, (byte)1, layer);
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
        return 7208956;
    }

    // Splits the text into single characters; '#' followed by a letter sets the colour code of the characters after it.
    public static void parseTextChars(String text) {
        int length = text.length();
        int count = length;
        for (int i = 0; i < length; ++i) {
            if (text.charAt(i) != '#') continue;
            count -= 2;
        }
        textChars = new String[count];
        charColors = new char[count];
        int index = 0;
        char color = 'A';
        for (int i = 0; i < length; ++i) {
            char ch = text.charAt(i);
            if (ch == '#') {
                color = text.charAt(++i);
                continue;
            }
            GameCanvas.textChars[index] = new StringBuffer().append(ch).toString();
            GameCanvas.charColors[index] = color;
            ++index;
        }
    }

    public static void startDialog(int portrait, int side, String speaker, String text, boolean longText) {
        portraitId = portrait;
        portraitSide = side;
        pageEnd = 0;
        pageStart = 0;
        speakerName = speaker;
        if (!speakerName.equals("null")) {
        }
        savedPageStart = pageStart;
        GameCanvas.parseTextChars(text);
        GameCanvas.enterState(longText ? (byte)21 : (byte)10);
    }

    public static void drawDialogPage(int x, int y, int layer) {
        int length = textChars.length;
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
            Painter.drawOutlinedText((byte)4, speakerName, textX + 2, textY - 23, 36, 3091200, 16777104, layer + 1);
        }
        // portraitId -1 means no portrait. Portrait 12 loads the "head4" image, and only portraits
        // below 13 draw. Portraits 4 and 12 draw a cropped region, 12 with two extra pieces.
        // Portraits are mirrored when portraitSide is not 0.
        if (portraitId != -1) {
            short portrait = GameData.imageId(new StringBuffer().append("head").append(portraitId == 12 ? 4 : portraitId).toString());
            if (portrait != -1 && portraitId < 13) {
                if (portraitId != 12 && portraitId != 4) {
                    Painter.drawImage(portrait, x + (240 - Painter.loadImage(portrait).getWidth()) + (portraitId == 7 ? 35 : 0), y + 320 - 47, 36, portraitSide == 0 ? (byte)0 : (byte)1, layer);
                } else {
                    Painter.drawImageRegion(portrait, x + 240 - Painter.loadImage(portrait).getWidth() + 39, y + 320 - 47, 39, 0, 122, 157, 36, portraitSide == 0 ? (byte)0 : (byte)1, layer);
                    if (portraitId == 12) {
                        Painter.drawImageRegion(portrait, x + 240 - Painter.loadImage(portrait).getWidth() + 99, y + 320 - 47, 0, 17, 39, 73, 36, portraitSide == 0 ? (byte)0 : (byte)1, layer);
                        Painter.drawImageRegion(portrait, x + 240 - Painter.loadImage(portrait).getWidth() + 130, y + 320 - 114, 9, 103, 21, 37, 36, portraitSide == 0 ? (byte)0 : (byte)1, layer);
                    }
                }
            }
        }
        int rowStart = pageStart;
        int row = 0;
        int end;
        do {
            end = Math.min(rowStart + 10, pageEnd);
            for (int i = rowStart; i < end; ++i) {
                if (charColors[i] != 'A') {
                    Painter.drawOutlinedText((byte)4, textChars[i], textX + (i - rowStart) * fontHeight, textY + 20 * row, 36, 0, GameCanvas.colorForCode(charColors[i]), layer);
                    continue;
                }
                Painter.drawText((byte)4, textChars[i], textX + (i - rowStart) * fontHeight, textY + 20 * row, 36, GameCanvas.colorForCode('A'), layer);
            }
            rowStart = end;
            ++row;
        } while (end < pageEnd);
        if (pageEnd < Math.min(pageStart + 20, length)) {
            ++pageEnd;
        }
    }

    public static void finishDialog() {
        GameCanvas.enterState(BASE_STATE);
    }

    public static void startTextPage(String text, boolean longText) {
        pageEnd = 0;
        pageStart = 0;
        scrollCount = 0;
        savedPageStart = pageStart;
        GameCanvas.parseTextChars(text);
        GameCanvas.enterState(longText ? (byte)21 : (byte)51);
    }

    public static void drawScrollingText(int x, int y, int layer) {
        int length = textChars.length;
        if (scrollCount > length + 40) {
            GameCanvas.finishDialog();
            return;
        }
        GameCanvas.drawFrame(0, 4999);
        int textX = x + 32 + fontHeight / 2;
        int textY = y + 34 + fontHeight / 2;
        // pageStart stays 0 here, so the whole text is laid out on one screen in rows of
        // charsPerRow characters.
        int rowStart = pageStart;
        int row = 0;
        int end;
        do {
            end = Math.min(rowStart + charsPerRow, pageEnd);
            for (int i = rowStart; i < end; ++i) {
                if (charColors[i] != 'A') {
                    Painter.drawOutlinedText((byte)4, textChars[i], textX + (i - rowStart) * fontHeight, textY + 20 * row, 36, 0, GameCanvas.colorForCode(charColors[i]), layer);
                    continue;
                }
                Painter.drawText((byte)4, textChars[i], textX + (i - rowStart) * fontHeight, textY + 20 * row, 36, GameCanvas.colorForCode('A'), layer);
            }
            rowStart = end;
            ++row;
        } while (end < pageEnd);
        if (pageEnd < length) {
            ++pageEnd;
        }
        ++scrollCount;
    }

    private void drawTransition(Graphics graphics) {
        if (cursor3 <= 8) {
            for (int yIndex = 0; yIndex < SCREEN_HEIGHT / cellSize + 1; ++yIndex) {
                for (int xIndex = 0; xIndex < SCREEN_WIDTH / cellSize + 1; ++xIndex) {
                    Painter.drawRect((byte)1, Viewport.originX + xIndex * cellSize + cellSize / 2 - cursor3, Viewport.originY + yIndex * cellSize + cellSize / 2 - cursor3, cursor3 * 2, cursor3 * 2, true, 20, 0, 9999);
                }
            }
        } else {
            Painter.drawRect((byte)1, Viewport.originX, Viewport.originY, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, 9999);
            if (GameData.ending) {
                GameCanvas.enterState(STATE_ENDING);
            } else if (GameData.inBattle) {
                if (Profile.locked) {
                    this.gameData.restoreParty();
                    GameCanvas.enterState((byte)41);
                } else if (this.gameData.battle.allFallen()) {
                    GameCanvas.enterState((byte)8);
                } else {
                    GameCanvas.enterState((byte)41);
                }
            } else if (this.gameData.eventPending) {
                GameCanvas.enterState((byte)8);
            } else {
                GameCanvas.enterState((byte)1);
            }
        }
        ++cursor3;
    }

    private void drawWaitScreen() {
        if (cursor3 == 1) {
            this.gameData.startFade(2, 16777215);
        }
        if (cursor3 >= 6) {
            Viewport.scrollTo(0, 0);
            this.gameData.drawScene(0, 9000);
            Painter.drawText((byte)4, "\u8bf7\u7a0d\u5019", Viewport.originX + 120, Viewport.originY + 320 - 50, 33, 16777215, 9000);
            Painter.drawText((byte)4, "0\u53f7\u952e\u81ea\u52a8\u6218\u6597", Viewport.originX + 120, Viewport.originY + 320 - 30, 33, 16777215, 9000);
            if (cursor3 == 7) {
                this.gameData.startBattle();
                GameCanvas.enterState(STATE_BATTLE_START);
            }
        }
        ++cursor3;
    }

    private void enterGame() {
        this.gameData.enterMap();
        System.gc();
        GameData.inBattle = false;
        Viewport.originX = this.gameData.map.viewXFor(this.gameData.actors[GameData.activeActor].x + 8);
        Viewport.originY = this.gameData.map.viewYFor(this.gameData.actors[GameData.activeActor].y - 8);
        this.music.playTrack(this.gameData.map.musicId, -1);
        for (int i = 0; i < this.gameData.heroes.length; ++i) {
            if (this.gameData.heroes[i].hp > 0) continue;
            this.gameData.heroes[i].hp = 1;
        }
        // The first blessed member, unless Profile.locked, shows the scroll and returns, so the
        // random roll below and state 13 are skipped.
        for (int j = 0; j < this.gameData.battle.allies.length; ++j) {
            if (!this.gameData.battle.allies[j].blessed || Profile.locked) continue;
            this.startScroll(new String[]{"\u8d22\u795e\u663e\u7075\u5566\uff01"});
            this.resetLottery();
            GameCanvas.enterState((byte)60);
            return;
        }
        if (Painter.chance(10) && !Profile.locked) {
            this.startScroll(new String[]{"\u8d22\u795e\u663e\u7075\u5566\uff01"});
            this.resetLottery();
            GameCanvas.enterState((byte)60);
            return;
        }
        GameCanvas.enterState((byte)13);
    }

    public void drawMenuPage(int x, int y, String[] lines, int perPage, int color, int layer) {
        pageCount = (lines.length - 1) / perPage + 1;
        if (cursor3 >= pageCount || cursor3 < 0) {
            cursor3 = (cursor3 + pageCount) % pageCount;
        }
        int first = cursor3 * perPage;
        for (int i = 0; i < perPage && first + i < lines.length; ++i) {
            Painter.drawText((byte)4, lines[first + i], x, y + i * 19, 36, color, layer);
        }
        if (cursor3 != 0) {
            Painter.drawText((byte)4, "<<", Viewport.originX + 120 - 4, Viewport.originY + 320 - 4, 40, paintTick % 3 == 0 ? 16777215 : 16711680, layer);
        }
        if (cursor3 != pageCount - 1) {
            Painter.drawText((byte)4, ">>", Viewport.originX + 120 + 4, Viewport.originY + 320 - 4, 36, paintTick % 3 == 0 ? 16777215 : 16711680, layer);
        }
    }

    private void drawAboutScreen(int x, int y) {
        int panelWidth = 100;
        this.drawTextBoxFrame(x, y, SCREEN_WIDTH, SCREEN_HEIGHT, 0, 0, 0);
        this.drawPanel((short)265, this.iconRects, x + 120 - 50, y + 10, panelWidth, 32, 15062383, 1, false);
        this.drawPanel((short)264, this.iconRects, x + 8, y + 50, 224, 244, 15062383, 1, false);
        Painter.drawText((byte)4, "\u5173\u4e8e", x + 120, y + 10 + 16, 33, 0, 1);
        this.drawMenuPage(x + 18, Viewport.originY + 75, creditLines, 11, 16777157, 9000);
        this.drawSelectionArrows(-1, 1, false);
    }

    public void drawSelectionArrows(int first, int second, boolean right) {
        byte[][] arrowFrames = new byte[][]{{0, 0, 41, 19}, {0, 19, 41, 19}, {0, 38, 41, 19}, {0, 57, 41, 19}};
        int[][] arrowPos = new int[][]{{1, 319, 197, 319}, {34, 262, 165, 262}};
        if (first != -1) {
            int x = Viewport.originX + arrowPos[right ? 1 : 0][0];
            int y = Viewport.originY + arrowPos[right ? 1 : 0][1];
            Painter.drawTile(263, x, y + (this.gameData.inBattle || screenState == 37 || screenState == 35 ? -28 : 0), arrowFrames[first], 36, (byte)0, 9999);
        }
        if (second != -1) {
            int x = Viewport.originX + arrowPos[right ? 1 : 0][2];
            int y = Viewport.originY + arrowPos[right ? 1 : 0][3];
            Painter.drawTile(263, x, y + (this.gameData.inBattle || screenState == 37 || screenState == 35 ? -28 : 0), arrowFrames[second], 36, (byte)0, 9999);
        }
    }

    private void drawHelpScreen(int x, int y) {
        int panelWidth = 100;
        this.drawTextBoxFrame(x, y, SCREEN_WIDTH, SCREEN_HEIGHT, 0, 0, 0);
        this.drawPanel((short)265, this.iconRects, x + 120 - 50, y + 10, panelWidth, 32, 15062383, 1, false);
        this.drawPanel((short)264, this.iconRects, x + 8, y + 50, 224, 244, 15062383, 1, false);
        this.itemsPerPage = 11;
        pageCount = (backstoryLines.length - 1) / this.itemsPerPage + 1;
        if (cursor3 >= pageCount || cursor3 < 0) {
            cursor3 = (cursor3 + pageCount) % pageCount;
        }
        int first = cursor3 * this.itemsPerPage;
        Painter.drawText((byte)4, "\u5e2e\u52a9", x + 120, y + 10 + 16, 33, 0, 1);
        for (int i = 0; i < this.itemsPerPage && first + i < backstoryLines.length; ++i) {
            int[] colors = new int[]{16777157, 7679249, 7208956};
            Painter.drawText((byte)4, backstoryLines[first + i], x + 18, Viewport.originY + 50 + 22 + i * 19, 36, colors[this.itemCategories[i + cursor3 * this.itemsPerPage]], 1);
        }
        if (cursor3 != 0) {
            Painter.drawText((byte)4, "<<", Viewport.originX + 120 - 4, Viewport.originY + 320 - 2, 40, paintTick % 3 == 0 ? 16777215 : 16711680, 9100);
        }
        if (cursor3 != pageCount - 1) {
            Painter.drawText((byte)4, ">>", Viewport.originX + 120 + 4, Viewport.originY + 320 - 2, 36, paintTick % 3 == 0 ? 16777215 : 16711680, 9100);
        }
        this.drawSelectionArrows(-1, 1, false);
    }

    public void drawShopScreen(int x, int y) {
        // The level cap is 60 when lockState[1] is 0 (offer 1 bought), otherwise 30.
        FrameTimer.maxLevel = (byte)(Alerts.lockState[1] == 0 ? 60 : 30);
        Painter.drawRect((byte)1, Viewport.originX, Viewport.originY, 240, 320, true, 20, 0, 0);
        this.helpIds = new int[]{2, 6, 7};
        int i = 1;
        this.drawHelpFrame(i);
        Alerts.busy = false;
        String[] tabNames = new String[]{"\u4e09\u500d\u5386\u7ec3", "\u8d2d\u4e70\u7b49\u7ea7", "\u9a7e\u9a6d\u672f"};
        // Draws only the first slotRows entries of the three names, so slotRows must not
        // exceed 3. Entry 0 gets the suffix when lockState[2] is 0, entry 2 when
        // lockState[7] is 0.
        for (i = 0; i < slotRows; ++i) {
            this.drawLabel(x + 120 - 80, y + this.offsetY + 25 + i * 22, 160, 20, 11, cursor3 == i, new StringBuffer().append(tabNames[i]).append(i == 0 && Alerts.lockState[2] == 0 || i == 2 && Alerts.lockState[7] == 0 ? "\u5df2\u5f00\u901a" : "").toString());
        }
        Painter.drawText((byte)4, "\u5546   \u57ce", 120 + x, y + 10, 33, 16637824, 1);
        this.drawSoftKeys("\u67e5\u770b", "\u53d6\u6d88");
    }

    private void drawSoundSettings(int x, int y) {
        int panelWidth = 100;
        this.drawTextBoxFrame(x, y, SCREEN_WIDTH, SCREEN_HEIGHT, 0, 0, 0);
        this.drawPanel((short)265, this.iconRects, x + 120 - 50, y + 10, panelWidth, 32, 15062383, 1, false);
        this.drawPanel((short)264, this.iconRects, x + 8, y + 50, 224, 244, 16777215, 1, false);
        Painter.drawText((byte)4, "\u58f0\u97f3\u8bbe\u7f6e", x + 120, y + 10 + 16, 33, 16777157, 1);
        Painter.drawText((byte)4, "\u97f3\u91cf", x + 120 - 40, y + 4 + 120, 33, 16777157, 1);
        Painter.drawText((byte)4, new StringBuffer().append(InputState.volume).append("%").toString(), x + 120 + 30, y + 4 + 120, 33, 16777157, 1);
        this.drawPageArrow(x + 120 + 30 - 35, y + 4 + 120, 3, 1);
        this.drawPageArrow(x + 120 + 30 + 35, y + 4 + 120, 1, 1);
        this.drawSelectionArrows(-1, 1, false);
    }

  boolean optionFlag;

  // Key codes: -1..-4 and 2/4/6/8 move, -5/5 confirm, -6 left soft key, -7 right soft key.
  public void keyPressed(int keyCode) {
    if (inputBlock > 0 || lastKey > 0) {
      return;
    }

    if (paused) {
      return;
    }

    // While a scripted event runs, keys reach the screens only when that event is waiting for
    // input, or when they leave the pause screen.
    if (GameData.eventRunning && !this.gameData.eventWaitingInput && screenState != 9) {
      return;
    }

    // Confirm and left soft key set confirmPressed before the screen switch, even on screens that
    // ignore the key.
    if (keyCode == KEY_FIRE || keyCode == KEY_5 || keyCode == KEY_SOFT_LEFT) {
      confirmPressed = true;
    }

    keyHandled = true;

    switch (screenState) {

      default:
        break;

      case STATE_TITLE:
        switch (keyCode) {
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            switch (cursor3) {
              default:
                break;

              case 3:
                enterState(STATE_HELP);
                break;

              case 4:
                enterState((byte) 6);
                break;

              case 5:
                enterState((byte) 17);
                break;

              case 6:
                GameMIDlet.instance.reset();
                break;
              case 2:
                enterState((byte) 4);
                break;
              case 1:
                this.gameData.initNewGame();
                enterState((byte) 0);
                GameData.freshStart = true;
                break;

              case 0:
                chosenSlot = 0;
                enterState(STATE_LOAD);
                break;
            }
            break;

          case KEY_UP:
          case KEY_2:
          case KEY_LEFT:
          case KEY_4:
            cursor3 = cursor3 == 0 ? 6 : cursor3 - 1;
            break;

          case KEY_DOWN:
          case KEY_8:
          case KEY_RIGHT:
          case KEY_6:
            cursor3 = cursor3 == 6 ? 0 : cursor3 + 1;
            break;
          case KEY_SOFT_RIGHT:
            Effects.releaseImage(198);
            enterState((byte) 115);
            break;
        }
        break;

      case -4:
        enterState((byte) -3);
        break;

      case -2:
        enterState((byte) 12);
        break;

      case -3:
        enterState((byte) -2);
        Effects.releaseImage(254);
        break;

      case -1:
        if (cursor3 >= 5) {
          enterState(STATE_TITLE);
        }
        break;

      case 0:
        switch (keyCode) {
          case KEY_SOFT_RIGHT:
            introScroll = 0;
            enterState((byte) 1);
            break;
          default:
            break;
        }
        break;

      case 3:
        switch (keyCode) {
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            switch (cursor3) {
              default:
                break;

              case 0:
                enterState((byte) 65);
                break;

              case 1:
                chosenSlot = 0;
                enterState((byte) 11);
                break;

              case 2:
                enterState(STATE_LOAD);
                break;

              case 3:
                enterState((byte) 4);
                break;

              case 4:
                enterState(STATE_HELP);
                break;

              case 5:
                enterState(STATE_RETURN_TO_TITLE);
                break;
            }
            break;

          case KEY_UP:
          case KEY_2:
            cursor3 = cursor3 == 0 ? 5 : cursor3 - 1;
            break;

          case KEY_DOWN:
          case KEY_8:
            cursor3 = cursor3 == 5 ? 0 : cursor3 + 1;
            break;
          case -11:
          case KEY_SOFT_RIGHT:
            enterState((byte) 32);
            break;
        }
        break;

      case 4:
        switch (keyCode) {
          case -11:
          case KEY_SOFT_RIGHT:
            enterState(lastScreenState);
            break;
          case KEY_RIGHT:
          case KEY_6:
            InputState.volume = (byte) (InputState.volume == 100 ? 100 : InputState.volume + 20);
            InputState.setVolume(InputState.volume);
            break;
          case KEY_LEFT:
          case KEY_4:
            InputState.volume = (byte) (InputState.volume == 0 ? 0 : InputState.volume - 20);
            InputState.setVolume(InputState.volume);
            break;
          default:
            break;
        }
        break;

      case STATE_HELP:
      case 6:
        switch (keyCode) {
          default:
            break;
          case KEY_RIGHT:
          case KEY_6:
            if (cursor3 < pageCount - 1) {
              cursor3++;
            }
            break;
          case KEY_LEFT:
          case KEY_4:
            if (cursor3 > 0) {
              cursor3--;
            }
            break;
          case KEY_SOFT_RIGHT:
            enterState(lastScreenState);
            break;
        }
        break;

      case 10:
      case 21:
      case 51:
        switch (keyCode) {
          case KEY_FIRE:
          case KEY_5:
            pageAdvance = true;
            break;
        }
        break;

      case BASE_STATE:
        this.gameData.onKey(keyCode);

        if (Profile.controlEnabled && GameData.actors[GameData.activeActor].ready && GameData.actors[0].pendingAction == -1) {
          switch (keyCode) {
            case KEY_SOFT_RIGHT:
              if (Alerts.status != 3) {
                enterState((byte) 99);
              }
              break;

            case KEY_SOFT_LEFT:
              enterState((byte) 44);
              // pendingState is written after enterState, so enterState(44) cannot read the new
              // value.
              pendingState = 32;
              break;

            case KEY_STAR:
              enterState((byte) 44);
              pendingState = 65;
              break;

            case KEY_FIRE:
            case KEY_5: {

              byte spotIndex = GameData.target.adjacentIndex();

              if (spotIndex != -1) {

                if (GameData.target.kind == 5 && Profile.flags[203] == 0 && spotIndex < 8) {
                  startHeldScroll(new String[]{"你现在还不能采集！"});
                  return;
                }

                GameData.target.progress = 0;
                Gathering.start();
                enterState((byte) 45);
                GameData.actors[GameData.activeActor].gathering = true;
              }
              break;
            }
            case KEY_0:
              if (Profile.flags[33] == 1) {
                if (GameData.target.kind != 32 && Alerts.lockState[7] != 0) {
                  startScroll(new String[]{"请先在商城购买【驾驭术】", "0号键开启/取消"});
                  break;
                }
                if (Profile.flags[38] != 0 && Profile.flags[44] != 1) {
                  break;
                }
                if (GameData.riding) {
                  GameData.stopRiding();
                  GameData.riding = false;
                  break;
                }
                GameData.startRiding();
                GameData.riding = true;
              }
              break;
            default:
              break;
          }
        }
        break;

      case 8:
        enterState(STATE_RETURN_TO_TITLE);
        break;

      case 99:
        switch (keyCode) {
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            if (helpIds[cursor3] == 6) {
              for (int member = 0; member < GameData.party.length; member++) {
                if (GameData.heroes[GameData.party[member]].level + 5 > FrameTimer.maxLevel && Alerts.lockState[1] != 0) {
                  Alerts.showOffer(1);
                  continue;
                }
                if (!allWeightsFull()) {
                  Alerts.showOffer(6);
                  continue;
                }
                startScroll(new String[]{"全员等级已满"});
              }

              break;
            }

            Alerts.showOffer(helpIds[cursor3]);
            break;

          case KEY_UP:
          case KEY_2:
            // The cursor wraps within 0..slotRows - 1, so slotRows is the number of entries
            // here.
            cursor3 = cursor3 == 0 ? slotRows - 1 : cursor3 - 1;
            break;

          case KEY_DOWN:
          case KEY_8:
            cursor3 = cursor3 == slotRows - 1 ? 0 : cursor3 + 1;
            break;

          case KEY_SOFT_RIGHT:
            if (GameData.inBattle) {
              enterState((byte) 19);
            } else {
              enterState((byte) 7);
            }
            break;
        }
        break;

      case 9:
        // Any key leaves the pause screen by restoring previousState directly, without
        // enterState, then resumes music.
        screenState = previousState;
        InputState.resume();
        break;

      case 11:
      case STATE_LOAD:
        switch (keyCode) {
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            if (screenState == 11) {
              saveRequested = true;
            } else if (screenState == STATE_LOAD) {
              if (loadRecord(chosenSlot, true)) {
                GameData.freshStart = true;
                enterState((byte) 1);
              } else {
                startScroll(new String[]{"没有记录"});
              }
            }
            break;
          case KEY_DOWN:
          case KEY_8:
          case KEY_UP:
          case KEY_2:
            if (!saveRequested) {
              chosenSlot = chosenSlot == 0 ? (byte) 1 : (byte) 0;
            }
            break;
          case KEY_SOFT_RIGHT:
            if (!saveRequested) {
              this.enterState(lastScreenState);
            }
            break;
        }
        break;

      case 12:
        switch (keyCode) {
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            InputState.playTrack(1, -1);
            enterState((byte) -1);
            break;
          case KEY_SOFT_RIGHT:
            InputState.setVolume(0);
            InputState.volume = 0;
            InputState.playTrack(1, -1);
            enterState((byte) -1);
            break;
        }
        break;

      case 19:
        GameData.battle.handleBattleKey(keyCode);
        break;

      case 22:
        switch (keyCode) {
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            enterState(BASE_STATE);
            break;
          case KEY_DOWN:
          case KEY_8:
            listIndex = Math.min(listIndex + 1, menuItems.length - 1);
            break;
          case KEY_UP:
          case KEY_2:
            listIndex = Math.max(listIndex - 1, 0);
            break;
          case KEY_SOFT_RIGHT:
            if (hasSelection) {
              enterState(BASE_STATE);
              listIndex = -1;
            }
            break;
        }
        break;

      case 23:
        switch (keyCode) {
          case KEY_RIGHT:
          case KEY_6:
            GameData.partyCursor = (byte) (GameData.partyCursor != GameData.party.length - 1 ? GameData.partyCursor + 1 : 0);
            break;
          case KEY_LEFT:
          case KEY_4:
            GameData.partyCursor = (byte) (GameData.partyCursor != 0 ? GameData.partyCursor - 1 : GameData.party.length - 1);
            break;
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            this.enterState((byte) 29);
            break;
          case KEY_SOFT_RIGHT:
            this.enterState((byte) 32);
            break;
        }
        break;

      case 24:
        switch (keyCode) {
          case KEY_DOWN:
          case KEY_8:
            selectedSlot = 0;
            this.enterState((byte) 25);
            break;

          case KEY_SOFT_LEFT:
            this.enterState((byte) 25);
            break;
          case KEY_RIGHT:
          case KEY_6:
            bagTab = (byte) (bagTab != 2 ? bagTab + 1 : 0);
            break;
          case KEY_LEFT:
          case KEY_4:
            bagTab = (byte) (bagTab != 0 ? bagTab - 1 : 2);
            break;

          case -11:
          case KEY_SOFT_RIGHT:
            // The exit target depends on lastScreenState. From 25 or 37 it returns to battle when
            // a battle is on.
            if (lastScreenState == 25) {
              this.enterState(GameData.inBattle ? (byte) 19 : (byte) 32);
            } else if (lastScreenState == 33) {
              this.enterState(BASE_STATE);
            } else if (lastScreenState == 35) {
              this.enterState(BASE_STATE);
            } else if (lastScreenState == 37) {
              this.enterState(GameData.inBattle ? (byte) 19 : BASE_STATE);
            } else {
              this.enterState((byte) 32);
            }
            break;
        }
        break;

      case 25:
      case 35:
      case 37:
        switch (keyCode) {
          case KEY_UP:
          case KEY_2:
            if (selectedSlot - columns < 0) {
              this.enterState((byte) 24);
            }
            selectedSlot = (byte) (selectedSlot - columns >= 0 ? selectedSlot - columns : selectedSlot);
            pageIndex = 0;
            break;

          case KEY_LEFT:
          case KEY_4:
            selectedSlot = (byte) (selectedSlot - 1 >= 0 ? selectedSlot - 1 : selectedSlot);
            pageIndex = 0;
            break;

          case KEY_DOWN:
          case KEY_8:
            // Down moves only if the target slot is below bagSize. With bagSize 10, slot 5
            // stays at 5, since 11 is out. Every move resets pageIndex to 0.
            selectedSlot = (byte) (selectedSlot + columns < GameData.bagSize ? selectedSlot + columns : selectedSlot);
            pageIndex = 0;
            break;

          case KEY_RIGHT:
          case KEY_6:
            selectedSlot = (byte) (selectedSlot + 1 < GameData.bagSize ? selectedSlot + 1 : selectedSlot);
            pageIndex = 0;
            break;

          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            if (screenState == 25) {
              selectedRow = 0;
              slotCount = 0;
              this.enterState((byte) 26);
            } else if (screenState == 33) {
              this.enterState((byte) 34);
              selectedSide = 0;
            } else if (screenState == 35) {
              this.enterState((byte) 36);
            } else if (screenState == 37) {
              buyQuantity = 1;
              this.enterState((byte) 38);
            }
            break;
          case KEY_0:
            pageIndex = (byte) (pageIndex == pageCount - 1 ? 0 : pageIndex + 1);
            break;

          case -11:
          case KEY_SOFT_RIGHT:
            if (screenState == 25) {
              this.enterState(GameData.inBattle ? (byte) 19 : (byte) 32);
            } else if (screenState == 33) {
              this.enterState(BASE_STATE);
            } else if (screenState == 35) {
              this.enterState(BASE_STATE);
            } else if (screenState == 37) {
              this.enterState(GameData.inBattle ? (byte) 19 : BASE_STATE);
            }
            break;
        }
        break;

      case 26:
        switch (keyCode) {
          case KEY_UP:
          case KEY_2:
            selectedRow = (byte) (selectedRow == 0 ? slotCount : selectedRow - 1);
            break;

          case KEY_DOWN:
          case KEY_8:
            selectedRow = (byte) (selectedRow == slotCount ? 0 : selectedRow + 1);
            break;

          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            if (selectedRow == slotCount) {
              enterState(STATE_CONFIRM_DISCARD);
              selectedSide = 0;
              break;
            }
            switch (selectedRow) {
              case 0:
                enterState(lastScreenState);
                break;

              case 1:
                // In the list of back, sell and drop, row 1 sells after confirmation (33).
                // Otherwise it uses the item at once.
                if (slotCount == 2) {
                  enterState((byte) 33);
                  selectedSide = 0;
                } else {
                  applySelectedItem();
                }
                break;

              case 2:
                enterState((byte) 33);
                selectedSide = 0;
                break;

              case 3:
                this.enterState((byte) 62);
                break;
            }
            break;

          default:
            break;

          case KEY_SOFT_RIGHT:
            enterState(lastScreenState);
            break;
        }
        break;

      case STATE_CONFIRM_DISCARD:
        switch (keyCode) {
          case KEY_LEFT:
          case KEY_4:
            selectedSide = 0;
            break;
          case KEY_RIGHT:
          case KEY_6:
            selectedSide = 1;
            break;
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            switch (selectedSide) {
              case 0:
                enterState((byte) 25);
                break;
              case 1:
                switch (bagTab) {
                  case 0:
                    this.confirmSlot(GameData.equipBag);
                    break;

                  case 1:
                    this.confirmSlot(GameData.itemBag);
                    break;

                  case 2:
                    this.confirmSlot(GameData.materialBag);
                    break;
                }
                break;
            }
            selectedSide = 0;
            break;

          case KEY_SOFT_RIGHT:
            enterState((byte) 25);
            break;

          default:
            break;
        }
        break;

      case 28:
      case 39:
        switch (keyCode) {
          case KEY_SOFT_RIGHT:
            switch (screenState) {
              case 28:
                enterState((byte) 25);
                break;
              case 39:
                enterState((byte) 29);
                break;
            }
            break;

          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            switch (screenState) {
              case 28:
                // Column 2 of an itemBag row holds the index into GameData.items.
                Item item = GameData.items[GameData.itemBag[selectedSlot][2]];
                final FrameTimer recipient = GameData.heroes[GameData.party[charIndex]];
                if (canUseItem(item, recipient)) {
                  actionDone = true;
                } else {
                  startScroll(new String[]{"该人物状态已满"});
                }
                break;
              case 39:
                final FrameTimer hero = GameData.heroes[GameData.party[GameData.partyCursor]];
                actionDone = this.gameData.canCast(hero, GameData.skillDefs[hero.skills[skillIndex]], false);
                break;
            }
            break;

          case KEY_DOWN:
          case KEY_8:
            charIndex = (byte) ((charIndex != GameData.party.length - 1) ? charIndex + 1 : 0);
            break;

          case KEY_UP:
          case KEY_2:
            charIndex = (byte) ((charIndex != 0) ? charIndex - 1 : GameData.party.length - 1);
            break;
        }
        break;

      case 29:
        switch (keyCode) {
          default:
            break;

          case KEY_0:
            pageIndex = (byte) ((pageIndex != pageCount - 1) ? pageIndex + 1 : 0);
            break;

          case KEY_DOWN:
          case KEY_8:
            skillIndex = (byte) ((skillIndex != skillCount - 1) ? (skillIndex + 1) : (skillCount - 1));
            break;

          case KEY_UP:
          case KEY_2:
            skillIndex = (byte) ((skillIndex != -1) ? (skillIndex - 1) : -1);
            break;

          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            if (GameData.heroes[GameData.party[GameData.partyCursor]].skills != null) {
              // When canCastSelected is true this switches to state 39, and the skillIndex == -1 check
              // below still runs after it.
              if (canCastSelected) {
                this.enterState((byte) 39);
                charIndex = 0;
              }
              if (skillIndex == -1) {
                // On row -1: if hasAllSkills() is true every skill is already at max. Otherwise
                // flag 127 decides whether the paid upgrade screen (63) opens.
                if (hasAllSkills()) {
                  startScroll(new String[]{"技能已满级"});
                } else if (Profile.flags[127] == 1) {
                  this.enterState((byte) 63);
                } else {
                  startScroll(new String[]{"此功能暂未开启！"});
                }
              }
            }
            break;

          case -11:
          case KEY_SOFT_RIGHT:
            enterState((byte) 23);
            skillIndex = 0;
            break;
        }
        break;

      case STATE_EQUIP_SLOTS:
        switch (keyCode) {
          case KEY_0:
            pageIndex = (byte) ((pageIndex != pageCount - 1) ? pageIndex + 1 : 0);
            break;

          case KEY_DOWN:
          case KEY_8:
            // equipSlot wraps over five entries, 0..4.
            equipSlot = (byte) ((equipSlot != 4) ? equipSlot + 1 : 0);
            break;

          case KEY_UP:
          case KEY_2:
            equipSlot = (byte) ((equipSlot != 0) ? equipSlot - 1 : 4);
            break;

          case KEY_RIGHT:
          case KEY_6:
            GameData.partyCursor = (byte) ((GameData.partyCursor != GameData.party.length - 1) ? GameData.partyCursor + 1 : 0);
            break;

          case KEY_LEFT:
          case KEY_4:
            GameData.partyCursor = (byte) ((GameData.partyCursor != 0) ? GameData.partyCursor - 1 : GameData.party.length - 1);
            break;

          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            slotCount = 2;
            this.enterState((byte) 52);
            break;

          case -11:
          case KEY_SOFT_RIGHT:
            this.enterState((byte) 32);
            break;
        }
        break;

      case 32:
        switch (keyCode) {
          case KEY_SOFT_RIGHT:
            this.enterState((byte) 44);
            pendingState = 7;
            break;
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            switch (menuTab) {
              case 0:
                this.enterState((byte) 23);
                break;

              case 1:
                this.enterState(STATE_EQUIP_SLOTS);
                cursor = 0;
                break;

              case 2:
                this.enterState((byte) 24);
                break;

              case 3:
                if (Profile.flags[205] == 1) {
                  this.enterState((byte) 49);
                } else {
                  this.startScroll(new String[]{"此功能暂未开启"});
                }
                break;

              case 4:
                if (Profile.flags[206] == 1) {
                  this.enterState((byte) 50);
                  selectedEquip = -1;
                } else {
                  this.startScroll(new String[]{"此功能暂未开启"});
                }
                break;

              case 5:
                this.enterState((byte) 3);
                break;
            }
            break;
          case KEY_RIGHT:
          case KEY_6:
            // menuTab wraps over six entries, 0..5. Entries 3 and 4 are gated by flags 205 and 206.
            menuTab = (byte) ((menuTab != 5) ? menuTab + 1 : 0);
            break;

          case KEY_LEFT:
          case KEY_4:
            menuTab = (byte) ((menuTab != 0) ? menuTab - 1 : 5);
            break;
        }
        break;

      case 34:
      case 36:
      case 38:
        switch (keyCode) {
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            switch (selectedSide) {
              case 0:
                actionDone = true;
                break;

              case 1:
                enterState(lastScreenState);
                break;
            }
            selectedSide = 0;
            break;
          case KEY_SOFT_RIGHT:
            selectedSide = 0;
            enterState(lastScreenState);
            break;
          case KEY_LEFT:
          case KEY_4:
            selectedSide = 0;
            break;

          case KEY_RIGHT:
          case KEY_6:
            selectedSide = 1;
            break;

          case KEY_DOWN:
          case KEY_8:
            // In state 38 down lowers buyQuantity and up raises it. The value wraps within 1..9, and
            // quantity 0 is never reached; entry sets it to 1.
            if (screenState == 38) {
              buyQuantity = (byte) ((buyQuantity != 1) ? buyQuantity - 1 : 9);
            }
            break;

          case KEY_UP:
          case KEY_2:
            if (screenState == 38) {
              buyQuantity = (byte) ((buyQuantity != 9) ? buyQuantity + 1 : 1);
            }
            break;
        }
        break;

      case 33:
        switch (keyCode) {
          case KEY_SOFT_RIGHT:
            selectedSide = 0;
            enterState((byte) 25);
            break;

          case KEY_LEFT:
          case KEY_4:
            selectedSide = 0;
            break;

          case KEY_RIGHT:
          case KEY_6:
            selectedSide = 1;
            break;

          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            switch (selectedSide) {
              case 0:
                actionDone = true;
                break;

              case 1:
                enterState((byte) 25);
                break;
            }
            selectedSide = 0;
            break;
        }
        break;

      case 42:
        // Keys matter here only at phase 4, which jumps straight to 10.
        if (phase == 4) {
          phase = 10;
        }
        break;

      case 48:
        switch (keyCode) {
          default:
            break;

          case KEY_SOFT_LEFT:
            if (GameData.money >= 12000) {
              startScroll(new String[]{"消耗12000金币复活", "请尽快保存游戏！"});
              GameData.money -= 12000;
              for (int ally = 0; ally < GameData.battle.allies.length; ally++) {
                GameData.battle.allies[ally].hp = GameData.battle.allies[ally].maxHp;
                GameData.battle.allies[ally].mp = GameData.battle.allies[ally].maxMp;
                GameData.battle.allies[ally].setStatus((byte) 0);
              }

              for (int enemy = 0; enemy < GameData.battle.enemies.length; enemy++) {
                if (GameData.battle.enemies[enemy].hp > 0) {
                  GameData.battle.enemies[enemy].hp -= GameData.battle.enemies[enemy].maxHp / 2;
                  if (GameData.battle.enemies[enemy].hp <= 0) {
                    GameData.battle.enemies[enemy].hp = 1;
                  }
                }
              }

              this.enterState((byte) 19);
            } else {
              this.startScroll(new String[]{"钱不够了"});
              Alerts.showOffer(8);
            }
            break;

          case KEY_SOFT_RIGHT:
            this.enterState((byte) 14);
            break;
        }
        break;

      case 49:
        switch (keyCode) {
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            // The recipe list opens only if the chosen tab's array exists. recipeIndex restarts at
            // 0.
            if ((selectedTab == 0 && GameData.primaryRecipeIds != null) || (selectedTab == 1 && GameData.secondaryRecipeIds != null)) {
              this.enterState((byte) 54);
              recipeIndex = 0;
            }
            break;

          case KEY_RIGHT:
          case KEY_6:
          case KEY_LEFT:
          case KEY_4:
            selectedTab = ((selectedTab != 0) ? 0 : 1);
            break;

          case -11:
          case KEY_SOFT_RIGHT:
            this.enterState((byte) 32);
            break;
        }
        break;

      case 50:
        switch (keyCode) {
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            this.rebuildSocketedList();
            // rebuildSocketedList leaves filteredItems null when nothing qualifies.
            if (filteredItems != null) {
              this.enterState((byte) 56);
              cursor = 0;
            } else {
              this.startScroll(new String[]{"没有合适的装备！"});
            }
            break;

          case -11:
          case KEY_SOFT_RIGHT:
            this.enterState((byte) 32);
            break;
        }
        break;

      case STATE_EQUIP_PICK:
        switch (keyCode) {
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            this.equipSelected(GameData.heroes[GameData.party[GameData.partyCursor]]);
            this.enterState(STATE_EQUIP_SLOTS);
            break;
          case KEY_SOFT_RIGHT:
            this.enterState(STATE_EQUIP_SLOTS);
            break;
          case KEY_DOWN:
          case KEY_8:
            if (filteredItems != null) {
              // Grid moves use pickColumns (4). Down needs cursor + 4 < length, so with 10 entries
              // cursor 7 stays. Up needs a row above, so cursor 5 goes to 1 and cursor 2 stays.
              cursor = (byte) ((cursor + pickColumns < filteredItems.length) ? cursor + pickColumns : cursor);
            }
            break;

          case KEY_UP:
          case KEY_2:
            if (filteredItems != null) {
              cursor = (byte) ((cursor / pickColumns > 0) ? cursor - pickColumns : cursor);
            }
            break;
          case KEY_RIGHT:
          case KEY_6:
            if (filteredItems != null) {
              cursor = (byte) ((cursor == filteredItems.length - 1) ? (filteredItems.length - 1) : cursor + 1);
            }
            break;

          case KEY_LEFT:
          case KEY_4:
            if (filteredItems != null) {
              cursor = (byte) ((cursor != 0) ? cursor - 1 : 0);
            }
            break;
          case KEY_0:
            pageIndex = (byte) ((pageIndex != pageCount - 1) ? pageIndex + 1 : 0);
            break;
        }
        break;

      case 52:
        switch (keyCode) {
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            switch (selectedRow) {
              case 0:
                this.filterItemsByType(this.computeSlotType());
                cursor = 0;
                this.enterState(STATE_EQUIP_PICK);
                break;

              case 1:
                this.unequipSelected(GameData.heroes[GameData.party[GameData.partyCursor]]);
                break;

              case 2:
                this.enterState(STATE_EQUIP_SLOTS);
                break;
            }
            break;

          case KEY_DOWN:
          case KEY_8:
            selectedRow = (byte) ((selectedRow != slotCount) ? selectedRow + 1 : 0);
            break;

          case KEY_UP:
          case KEY_2:
            selectedRow = (byte) ((selectedRow != 0) ? selectedRow - 1 : slotCount);
            break;

          case KEY_SOFT_RIGHT:
            this.enterState(STATE_EQUIP_SLOTS);
            break;
        }
        break;

      case 54:
        switch (keyCode) {
          case -11:
          case KEY_SOFT_RIGHT:
            this.enterState((byte) 49);
            break;
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            if (GameData.maxCraftable(selectedTab == 0 ? GameData.primaryRecipeIds[recipeIndex] : GameData.secondaryRecipeIds[recipeIndex]) > 0) {
              amount = GameData.maxCraftable(selectedTab == 0 ? GameData.primaryRecipeIds[recipeIndex] : GameData.secondaryRecipeIds[recipeIndex]);
              maxAmount = amount;
              this.enterState((byte) 55);
              break;
            }
            this.startScroll(new String[]{"材料不足"});
            break;
          case KEY_DOWN:
          case KEY_8:
            if (selectedTab == 0 && GameData.primaryRecipeIds != null) {
              // recipeIndex stops at the last recipe of the active tab.
              recipeIndex = recipeIndex == GameData.primaryRecipeIds.length - 1 ? GameData.primaryRecipeIds.length - 1 : recipeIndex + 1;
            }
            if (selectedTab == 1 && GameData.secondaryRecipeIds != null) {
              recipeIndex = recipeIndex == GameData.secondaryRecipeIds.length - 1 ? GameData.secondaryRecipeIds.length - 1 : recipeIndex + 1;
            }
            break;
          case KEY_UP:
          case KEY_2:
            recipeIndex = recipeIndex == 0 ? 0 : recipeIndex - 1;
            break;
          case KEY_0:
            pageIndex = (byte) (pageIndex == pageCount - 1 ? 0 : pageIndex + 1);
            break;
          default:
            break;
        }
        break;

      case 55:
        switch (keyCode) {
          case -11:
          case KEY_SOFT_RIGHT:
            this.enterState((byte) 54);
            break;
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            craftSelected();
            break;
          case KEY_RIGHT:
          case KEY_6:
            // amount cycles through 1..maxAmount. Right at max goes back to 1, and left at
            // 1 goes to max.
            amount = (byte) (amount == maxAmount ? 1 : amount + 1);
            break;
          case KEY_LEFT:
          case KEY_4:
            amount = (byte) (amount == 1 ? maxAmount : amount - 1);
            break;
          default:
            break;
        }
        break;

      case 56:
        switch (keyCode) {
          case -11:
          case KEY_SOFT_RIGHT:
            this.enterState((byte) 50);
            break;
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            // itemCodes is indexed by the same cursor as filteredItems.
            selectedEquip = itemCodes[cursor];
            this.enterState((byte) 57);
            socketIndex = 0;
            break;
          case KEY_RIGHT:
          case KEY_6:
            cursor = (byte) (cursor == filteredItems.length - 1 ? filteredItems.length - 1 : cursor + 1);
            break;
          case KEY_LEFT:
          case KEY_4:
            cursor = (byte) (cursor == 0 ? 0 : cursor - 1);
            break;
          case KEY_0:
            pageIndex = (byte) (pageIndex == pageCount - 1 ? 0 : pageIndex + 1);
            break;
          default:
            break;
        }
        break;

      case 57:
        switch (keyCode) {
          case -11:
          case KEY_SOFT_RIGHT:
            this.enterState((byte) 50);
            break;
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            rebuildStampList();
            if (filteredItems != null) {
              this.enterState(STATE_STAMP_PICK);
              cursor = 0;
              break;
            }
            this.startScroll(new String[]{"没有附印道具！"});
            break;
          case KEY_RIGHT:
          case KEY_6:
            // socketIndex runs 0..2 and moves right only if the next slot's column is not -1. From
            // slot 0 that is column 8, from slot 1 column 10.
            if (socketIndex < 2 && GameData.equipBag[selectedEquip][(socketIndex + 1) * 2 + 6] != -1) {
              socketIndex++;
            }
            break;
          case KEY_LEFT:
          case KEY_4:
            socketIndex = (byte) (socketIndex == 0 ? 0 : socketIndex - 1);
            break;
          default:
            break;
        }
        break;

      case STATE_STAMP_PICK:
        switch (keyCode) {
          case -11:
          case KEY_SOFT_RIGHT:
            this.enterState((byte) 57);
            break;
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            this.enterState((byte) 59);
            break;
          case KEY_RIGHT:
          case KEY_6:
            cursor = (byte) (cursor == filteredItems.length - 1 ? filteredItems.length - 1 : cursor + 1);
            break;
          case KEY_LEFT:
          case KEY_4:
            cursor = (byte) (cursor == 0 ? 0 : cursor - 1);
            break;
          case KEY_0:
            pageIndex = (byte) (pageIndex == pageCount - 1 ? 0 : pageIndex + 1);
            break;
          default:
            break;
        }
        break;

      case 59:
        switch (keyCode) {
          case -11:
          case KEY_SOFT_RIGHT:
            this.enterState(STATE_STAMP_PICK);
            break;
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            applyStamp();
            break;
          default:
            break;
        }
        break;

      case 60:
        switch (keyCode) {
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            // Confirm counts only once per run, and only after pointerStep is more than 15 past the
            // start cell currentCell. The stop point stopStep is then randomRange(5, 30) further.
            if (!stopPressed && this.pointerStep - currentCell > 15) {
              stopPressed = true;
              stopStep = this.pointerStep + GameData.randomRange(5, 30);
            }
            break;
          default:
            break;
        }
        break;

      case 62:
        switch (keyCode) {
          case -11:
          case KEY_SOFT_RIGHT:
            this.enterState((byte) 25);
            break;
          default:
            break;
        }
        break;

      case 63:
        switch (keyCode) {
          case KEY_SOFT_RIGHT:
            this.enterState((byte) 29);
            break;
          case KEY_SOFT_LEFT:
            if (GameData.money >= 20000) {
              GameData.money -= 20000;
              initSlots();
              this.enterState((byte) 29);
              this.startScroll(new String[]{"当前角色所有技能", "已升至满级!"});
              break;
            }
            Alerts.showOffer(8);
            break;
          default:
            break;
        }
        break;

      case 65:
        switch (keyCode) {
          case KEY_SOFT_RIGHT:
            // Back first cancels a pending action. Coming from state 44, it returns to the map (7)
            // instead of lastScreenState.
            if (actionDone) {
              actionDone = false;
              break;
            }
            if (lastScreenState == 44) {
              this.enterState(BASE_STATE);
              break;
            }
            this.enterState(lastScreenState);
            break;
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            if (getTaskStatus(questIndex) != 0) {
              actionDone = true;
              break;
            }
            if (pageIndex == 1) {
              this.startScroll(new String[]{"该任务暂未接受"});
            }
            break;
          case KEY_RIGHT:
          case KEY_6:
            if (!actionDone) {
              pageIndex = pageIndex == 0 ? 1 : 0;
            }
            break;
          case KEY_LEFT:
          case KEY_4:
            if (!actionDone) {
              pageIndex = pageIndex == 0 ? 1 : 0;
            }
            break;
          case KEY_DOWN:
          case KEY_8:
            if (!actionDone) {
              questIndex = questIndex == 16 ? (byte) 0 : (byte) (questIndex + 1);
            }
            break;
          case KEY_UP:
          case KEY_2:
            if (!actionDone) {
              questIndex = questIndex == 0 ? (byte) 16 : (byte) (questIndex - 1);
            }
            break;
          default:
            break;
        }
        break;

      case 100:
        resources.processKey(keyCode);
        break;

      case 115:
        switch (keyCode) {
          case KEY_SOFT_RIGHT:
            this.enterState(STATE_TITLE);
            break;
          case KEY_SOFT_LEFT:
            GameMIDlet.instance.openEntry(cursor3);
            break;
          case KEY_RIGHT:
          case KEY_6:
            animFrame = 0;
            // Changing entry resets animFrame so the new entry gets its full display time.
            cursor3 = cursor3 == gameTitles.length - 1 ? 0 : cursor3 + 1;
            break;
          case KEY_LEFT:
          case KEY_4:
            animFrame = 0;
            cursor3 = cursor3 == 0 ? gameTitles.length - 1 : cursor3 - 1;
            break;
          default:
            break;
        }
        break;
    }
  }

    private void drawReturnPrompt(int x, int y) {
        drawFrame(0, 1);
        int panelX = 50;
        int panelY = 148;
        drawPanel((short) 264, iconRects, x + panelX, y + panelY, 140, 24, 15062383, 1, false);
        Painter.drawText((byte) 4, "正在返回主界面", x + panelX + 70, y + panelY + 12, 33, 7208956, 2);
        // Quit or release runs only on the frame where cursor3 is 1, so the prompt has been drawn
        // once before. Counting from 0, the switch to STATE_TITLE comes on the 11th call.
        if (this.cursor3 == 1) {
            if (Viewport.inGame) {
                gameData.quitToMenu();
            } else {
                Painter.releaseImages(new int[0]);
            }
        }
        if (++this.cursor3 > 10) {
            enterState(STATE_TITLE);
        }
    }

    public void keyReleased(int keyCode) {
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
        paused = true;
    }

    public static void startHeldScroll(String[] lines) {
        phase = 0;
        scrollLines = lines;
        enterState((byte) 42);
    }

    public void drawScroll() {
        if (scrollLines == null) {
            return;
        }
        int length = scrollLines.length;
        int height = 4 + 20 * length;
        // horizontal slide offsets per animation phase: slide in, hold, slide out
        int[] slideX = {120, 60, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, -30, -60, -120, -240};
        drawPanel((short) 264, iconRects, Viewport.originX + slideX[Math.min(phase, 15)], Viewport.originY + 160 - height / 2, 240, height, 15062383, 9999, false);
        for (int i = 0; i < length; i++) {
            Painter.drawText((byte) 4, scrollLines[i], Viewport.originX + 120 + slideX[Math.min(phase, 15)], Viewport.originY + 160 - height / 2 + 12 + i * 20, 33, 7208956, 9999);
        }
        if (screenState == 42) {
            // In state 42 phase stops at 4, where the slide offset is 0, so the held scroll stays on
            // screen until phase is moved past 4. Every other state advances one phase per frame.
            if (phase != 4) {
                ++phase;
            }
        } else {
            ++phase;
        }
        // Phase reaches 15 on the same call that drew phase 14, so the scroll closes after 15
        // frames. In state 42 it returns to state 19 or BASE_STATE, depending on inBattle.
        if (phase >= 15) {
            phase = 0;
            GameCanvas.paused = false;
            if (screenState == 42) {
                enterState(this.gameData.inBattle ? (byte) 19 : BASE_STATE);
            }
        }
    }

    private void flushSprites(Graphics g) {
        this.sortSprites();
        cycle = Painter.queueSize;
        for (int spriteIndex = 0; spriteIndex < Painter.queueSize; ++spriteIndex) {
            Painter.drawQueued(g, Painter.queue[spriteIndex]);
        }
        Painter.queueSize = 0;
    }

    // insertion sort of the queued sprites by depth
    private void sortSprites() {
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

    void drawMarquee(int x, int y, int visibleChars, int interval, String text) {
        this.marqueeOffset = GameCanvas.scrollText(x, y, visibleChars, interval, text, this.marqueeOffset);
    }

    static int scrollText(int x, int y, int visibleChars, int interval, String src, int position) {
        int i = 0;
        int length = src.length();
        if (position >= length + visibleChars) {
            position = 0;
        }
        char[] chars = src.toCharArray();
        // Draws the window of visibleChars characters that ends just before position, 18 px per
        // column, so the text enters from the right and leaves on the left. For example, length 5
        // with 3 visible gives positions 0..7, and then it wraps to 0.
        for (i = position - visibleChars; i < position; ++i) {
            if (i < 0 || i >= length) continue;
            Painter.drawText((byte) 4, new String(new char[]{chars[i]}), x + (i - position + visibleChars) * 18, y + fontHeight / 2, 0x24, 0xFFFFFF, 0x254e);
        }
        // Advances one step every interval frames, so interval must not be 0.
        if (GameCanvas.paintTick % interval == 0) {
            if (++position >= length + visibleChars) {
                position = 0;
            }
        }
        return position;
    }

    /**
     * Each edgeTiles entry is {x, y, w, h}. [0] is used for corners, [1] for vertical edges and
     * [2] for horizontal edges.
     */
    public void drawPanel(short imageId, byte[][] edgeTiles, int x, int y, int width, int height, int color, int layer, boolean alphaMode) {
        Painter.drawRect((byte) 1, x + 3, y + 3, width - 6, height - 6, true, 20, 2558464, layer);
        byte tilesAcross = (byte) (width / edgeTiles[0][2] - 2);
        byte tilesDown = (byte) (height / edgeTiles[0][3] - 2);
        if (width % edgeTiles[0][2] != 0) {
            tilesAcross = (byte) (tilesAcross + 1);
        }
        if (height % edgeTiles[0][3] != 0) {
            tilesDown = (byte) (tilesDown + 1);
        }
        for (int i = 0; i < tilesAcross; ++i) {
            Painter.drawTile(imageId, x + edgeTiles[0][2] + i * edgeTiles[0][2], y, edgeTiles[2], 20, (byte) 0, layer);
            Painter.drawTile(imageId, x + edgeTiles[0][2] + i * edgeTiles[0][2], y + height - edgeTiles[0][3], edgeTiles[2], 20, (byte) 2, layer);
        }
        for (int i = 0; i < tilesDown; ++i) {
            Painter.drawTile(imageId, x, y + edgeTiles[0][3] + i * edgeTiles[0][3], edgeTiles[1], 20, (byte) 0, layer);
            Painter.drawTile(imageId, x + width - edgeTiles[0][2], y + edgeTiles[0][3] + i * edgeTiles[0][3], edgeTiles[1], 20, (byte) 1, layer);
        }
        Painter.drawTile(imageId, x, y, edgeTiles[0], 20, (byte) 0, layer);
        Painter.drawTile(imageId, x + width - edgeTiles[0][2], y, edgeTiles[0], 20, (byte) 1, layer);
        Painter.drawTile(imageId, x, y + height - edgeTiles[0][3], edgeTiles[0], 20, (byte) 2, layer);
        Painter.drawTile(imageId, x + width - edgeTiles[0][2], y + height - edgeTiles[0][3], edgeTiles[0], 20, (byte) 3, layer);
    }

    void drawItemSlot(int x, int y, int layer) {
        this.drawFrame(0, layer);
        this.drawMenuTabs(x, y, layer);
        Painter.drawImage(172, x, y + 21, 20, (byte) 0, layer);
        this.drawSelectionArrows(2, 1, true);
    }

    void drawRecipeList(int x, int y, int layer) {
        this.drawItemSlot(x + this.offsetX, y + this.offsetY, layer);
        this.drawCursor(x + this.offsetX + 105 + this.selectedTab * 42, y + this.offsetY + 38, 1, layer);
        this.drawRecipeNames(x + this.offsetX + 7, y + this.offsetY + 43, this.selectedTab == 0 ? GameData.primaryRecipeIds : GameData.secondaryRecipeIds, layer);
    }

    void drawRecipePanel(int x, int y, int layer) {
        this.drawItemSlot(x + this.offsetX, y + this.offsetY, layer);
        this.drawCursor(x + this.offsetX + 105 + this.selectedTab * 42, y + this.offsetY + 38, 1, layer);
        this.drawRecipeNames(x + this.offsetX + 7, y + this.offsetY + 43, this.selectedTab == 0 ? GameData.primaryRecipeIds : GameData.secondaryRecipeIds, layer);
        // Detail, recipe and slider are drawn only when the selected tab's list exists, since
        // recipeIndex indexes into it.
        if (this.selectedTab == 0 && GameData.primaryRecipeIds != null || this.selectedTab == 1 && GameData.secondaryRecipeIds != null) {
            this.drawIngredients(x + this.offsetX + 82, y + this.offsetY + 72, this.selectedTab == 0 ? GameData.primaryRecipeIds[this.recipeIndex] : GameData.secondaryRecipeIds[this.recipeIndex], layer);
            // The cursor row uses the same page of 4 and the same 25 px spacing as drawRecipeNames.
            this.drawCursor(x + this.offsetX + 42, y + this.offsetY + 43 + this.recipeIndex % 4 * 25, 1, layer);
            this.drawRecipe(x + this.offsetX + 9, y + this.offsetY + 152, this.selectedTab == 0 ? GameData.primaryRecipeIds[this.recipeIndex] : GameData.secondaryRecipeIds[this.recipeIndex], layer);
            this.drawSlider(x + this.offsetX + 71, y + this.offsetY + 32, this.recipeIndex, this.selectedTab == 0 ? GameData.primaryRecipeIds.length : GameData.secondaryRecipeIds.length, 97, layer);
        }
    }

    void drawQuantityPicker(int x, int y, int layer) {
        int panelX = 56;
        int panelY = 128;
        drawPanel((short) 264, iconRects, Viewport.originX + panelX, Viewport.originY + panelY, 128, 64, 15062383, layer, false);
        Painter.drawText((byte) 4, "请选择数量", x + panelX + 64, y + panelY + 14, 33, 16777215, layer);
        Painter.drawNumber(this.amount, 192, 0, x + panelX + (this.amount > 9 ? 66 : 60), y + panelY + 40, 13, 14, 1, 1, layer);
        Painter.drawImageRegion(263, x + panelX + 2, y + panelY + 62, 0, 0, 41, 19, 36, (byte) 0, layer);
        Painter.drawImageRegion(263, x + panelX + 85, y + panelY + 62, 0, 19, 41, 19, 36, (byte) 0, layer);
        this.drawPageArrow(x + panelX + 64 - 30, y + panelY + 33, 3, layer);
        this.drawPageArrow(x + panelX + 64 + 30, y + panelY + 33, 1, layer);
    }

    void craftSelected() {
        if (!GameData.hasFreeSlot(GameData.itemBag)) {
            GameCanvas.startScroll(new String[]{"包裹已经满了"});
            return;
        }
        Recipe recipe = GameData.recipes[this.selectedTab == 0 ? GameData.primaryRecipeIds[this.recipeIndex] : GameData.secondaryRecipeIds[this.recipeIndex]];
        // ingredients come in (id, count) pairs; id 99 stands for money
        for (int i = 0; i < recipe.ingredients.length; i += 2) {
            if (recipe.ingredients[i] == 99) {
                GameData.money -= 300 * this.amount;
                continue;
            }
            byte slot = GameData.findSlot(GameData.materialBag, recipe.ingredients[i]);
            this.gameData.removeItem(GameData.materialBag, slot, recipe.ingredients[i + 1] * this.amount, (byte)0, false);
        }
        if (recipe.extraItem != 99) {
            byte slot = GameData.findSlot(GameData.itemBag, recipe.extraItem);
            this.gameData.removeItem(GameData.itemBag, slot, recipe.extraCount * this.amount, (byte)0, false);
        }
        GameData.addItem(new byte[]{this.amount, 1, recipe.result}, GameData.itemBag);
        GameCanvas.startScroll(new String[]{"得到" + GameData.items[recipe.result].name + "X" + this.amount});
        GameCanvas.enterState((byte) 54);
    }

    void drawRecipe(int x, int y, byte recipeId, int layer) {
        this.itemsPerPage = 2;
        String[] lines = this.splitText("配制" + GameData.recipes[recipeId].name + "," + GameData.items[GameData.recipes[recipeId].result].description, 8);
        GameCanvas.pageCount = (lines.length - 1) / this.itemsPerPage + 1;
        if (GameCanvas.pageIndex >= GameCanvas.pageCount || GameCanvas.pageIndex < 0) {
            GameCanvas.pageIndex = (byte)((GameCanvas.pageIndex + GameCanvas.pageCount) % GameCanvas.pageCount);
        }
        int start = GameCanvas.pageIndex * this.itemsPerPage;
        for (int i = 0; i < this.itemsPerPage && start + i < lines.length; ++i) {
            Painter.drawText((byte) 4, lines[start + i], x, y + fontHeight / 2 + i * 20, 0x24, 0xFFFFFF, layer);
        }
        if (GameCanvas.pageCount > 1) {
            this.drawPageArrow2(1, x + 150, y + 30, layer);
        }
    }

    void drawRecipeNames(int x, int y, byte[] indices, int layer) {
        if (indices == null) {
            return;
        }
        int count = 4;
        // Shows the page of 4 rows that holds recipeIndex. For example, recipeIndex 6 shows entries
        // 4..7, 25 px apart.
        for (int i = this.recipeIndex / count * count; i < Math.min(indices.length, this.recipeIndex / count * count + count); ++i) {
            Painter.drawText((byte) 4, GameData.recipes[indices[i]].name, x, y + fontHeight / 2 + (i - this.recipeIndex / count * count) * 25, 0x24, 0xFFFFFF, layer);
        }
    }

    void drawIngredients(int x, int y, int recipeId, int layer) {
        int[] colors = new int[]{0, 0xFF0000};
        this.gameData.buildRecipeDetail(recipeId);
        for (int i = 0; i < GameData.detailLines.length; ++i) {
            Painter.drawText((byte) 4, GameData.detailLines[i], x, y + fontHeight / 2 + i * 25, 0x24, colors[GameData.detailColors[i]], layer);
        }
    }

    void drawCardFrame(int x, int y, int layer) {
        this.drawFrame(0, layer);
        short[][] positions = new short[][]{{30, 89, 146}, {66, 40, 66}};
        this.drawMenuTabs(x, y, layer);
        Painter.drawImage(170, x, y + 21, 20, (byte) 0, layer);
        if (this.selectedEquip != -1) {
            Painter.drawImageRegion(157, x + 81, y + 82, GameData.equipments[GameData.equipBag[this.selectedEquip][2]].icon * 16, 0, 16, 16, 36, (byte) 0, layer);
            // An equipment row keeps (item id, count) pairs from index 6 onward, one pair per slot.
            // These slots map to the three positions columns. An id of -1 means the slot is
            // absent, and 0 means it is empty.
            for (int i = 6; i < GameData.equipBag[this.selectedEquip].length; i += 2) {
                if (GameData.equipBag[this.selectedEquip][i] == -1) continue;
                Painter.drawImageRegion(62, x + positions[0][(i - 6) / 2] - 11, y + positions[1][(i - 6) / 2] + 11, GameData.equipBag[this.selectedEquip][i] == 0 ? 23 : 0, 110, 22, 22, 36, (byte) 0, layer);
            }
        }
        this.drawSelectionArrows(0, 1, true);
    }

    void rebuildSocketedList() {
        this.filteredItems = null;
        this.itemCodes = null;
        for (int i = 0; i < this.gameData.equipBag.length; ++i) {
            // Keeps equipment rows that are present and have a first slot. itemCodes records each kept
            // row's original index, in step with filteredItems. Both stay null when nothing
            // matches.
            if (this.gameData.equipBag[i][0] == 0 || this.gameData.equipBag[i][6] == -1) continue;
            this.filteredItems = this.gameData.appendRow(this.filteredItems, this.gameData.equipBag[i]);
            this.itemCodes = this.gameData.appendByte(this.itemCodes, (byte)i);
        }
    }

    void rebuildStampList() {
        this.filteredItems = null;
        this.itemCodes = null;
        for (int i = 0; i < this.gameData.itemBag.length; ++i) {
            // Only rows with a nonzero count and item type 8 can be used as stamps.
            if (this.gameData.itemBag[i][0] == 0 || GameData.items[this.gameData.itemBag[i][2]].type != 8) continue;
            this.filteredItems = this.gameData.appendRow(this.filteredItems, this.gameData.itemBag[i]);
            this.itemCodes = this.gameData.appendByte(this.itemCodes, (byte)i);
        }
    }

    void drawStampEntry(int x, int y, int layer) {
        this.drawCardFrame(x + this.offsetX, y + this.offsetY, layer);
        this.drawCursor(x + this.offsetX + 89, y + this.offsetY + 74, 1, layer);
    }

    void drawStampPanel(int x, int y, int layer) {
        this.drawCardFrame(x + this.offsetX, y + this.offsetY, layer);
        this.drawStampIcons(x + this.offsetX, y + this.offsetY, layer);
        this.drawDetail(x + this.offsetX + 10, y + this.offsetY + 122, this.filteredItems[this.cursor], layer);
    }

    void drawCardInfo(int x, int y, int layer) {
        this.drawCardFrame(x + this.offsetX, y + this.offsetY, layer);
        // Slot socketIndex (0..2) has its item id at socketIndex*2 + 6 and its count at
        // socketIndex*2 + 7.
        byte count = GameData.equipBag[this.selectedEquip][this.socketIndex * 2 + 7];
        byte itemId = GameData.equipBag[this.selectedEquip][this.socketIndex * 2 + 6];
        Painter.drawText((byte) 4, "[" + (itemId == 0 ? "空" : GameData.items[itemId].name) + "]", x + this.offsetX + 10, y + this.offsetY + 122 + 9 + fontHeight / 2, 36, 16771963, layer);
        if (GameData.equipBag[this.selectedEquip][this.socketIndex * 2 + 6] != 0) {
            Painter.drawText((byte) 4, "数量：" + count, x + this.offsetX + 10, y + this.offsetY + 122 + 9 + fontHeight / 2 + 20, 36, 10449204, layer);
            String[] statNames = new String[]{"", "生命", "内力", "攻击", "防御", "闪避", "反击", "连击", "爆击", "反弹", "吸血", "中毒", "毒抗", "昏抗"};
            Painter.drawText((byte) 4, statNames[GameData.items[itemId].statType] + "+" + GameData.items[itemId].statValue * count, x + this.offsetX + 10, y + this.offsetY + 122 + 9 + fontHeight / 2 + 40, 36, 10449204, layer);
        }
        short[][] positions = new short[][]{{30, 89, 146}, {66, 40, 66}};
        this.drawCursor(x + this.offsetX + positions[0][this.socketIndex], y + this.offsetY + positions[1][this.socketIndex], 1, layer);
    }

    void drawStampPage(int x, int y, int layer) {
        this.drawCardFrame(x + this.offsetX, y + this.offsetY, layer);
        this.drawStampIcons(x + this.offsetX, y + this.offsetY, layer);
        this.drawDetail(x + this.offsetX + 10, y + this.offsetY + 122, this.filteredItems[this.cursor], layer);
    }

    void drawStampConfirm(int x, int y, int layer) {
        this.drawStampPage(x, y, layer);
        int panelX = 56;
        int panelY = 128;
        drawPanel((short) 264, iconRects, Viewport.originX + panelX, Viewport.originY + panelY, 128, 64, 15062383, layer, false);
        String[] lines = this.canStamp() ? new String[]{"附印：" + GameData.items[this.filteredItems[this.cursor][2]].name} : new String[]{"附印：" + GameData.items[this.filteredItems[this.cursor][2]].name, "会替换" + GameData.items[GameData.equipBag[this.selectedEquip][this.socketIndex * 2 + 6]].name};
        for (int i = 0; i < lines.length; ++i) {
            Painter.drawText((byte) 4, lines[i], x + panelX + 64, y + panelY + 14 + i * 20, 33, 16777215, layer);
        }
        Painter.drawImageRegion(263, x + panelX + 2, y + panelY + 62, 0, 0, 41, 19, 36, (byte) 0, layer);
        Painter.drawImageRegion(263, x + panelX + 85, y + panelY + 62, 0, 19, 41, 19, 36, (byte) 0, layer);
    }

    boolean canStamp() {
        byte slotItemId = GameData.equipBag[this.selectedEquip][this.socketIndex * 2 + 6];
        byte stampItemId = this.filteredItems[this.cursor][2];
        if (slotItemId == 0 || slotItemId == stampItemId) {
            return true;
        }
        return false;
    }

    void applyStamp() {
        byte stampItemId = this.filteredItems[this.cursor][2];
        if (this.canStamp()) {
            ++GameData.equipBag[this.selectedEquip][this.socketIndex * 2 + 7];
        } else {
            GameData.equipBag[this.selectedEquip][this.socketIndex * 2 + 7] = 1;
        }
        GameData.equipBag[this.selectedEquip][this.socketIndex * 2 + 6] = stampItemId;
        // itemCodes maps the cursor back to the real slot in GameData.itemBag, which loses one unit.
        this.gameData.removeItem(GameData.itemBag, this.itemCodes[this.cursor], 1, (byte)0, false);
        GameCanvas.enterState((byte) 57);
    }

    void drawStampIcons(int x, int y, int layer) {
        byte count;
        int row = 6;
        for (int i = this.cursor / row * row; i < Math.min(this.filteredItems.length, this.cursor / row * row + row); ++i) {
            count = this.filteredItems[i][0];
            byte itemType = this.filteredItems[i][1];
            byte itemId = this.filteredItems[i][2];
            byte icon = 0;
            if (itemType == 0) {
                icon = GameData.equipments[itemId].icon;
            } else if (itemType == 1) {
                icon = GameData.items[itemId].icon;
            }
            Painter.drawImageRegion(157, x + 25 + (i - this.cursor / row * row) * 22, y + 96, icon * 16, 0, 16, 16, 20, (byte)0, layer);
            if (count > 1) {
                Painter.drawNumber(count, 272, 0, x + 35 + (i - this.cursor / row * row) * 22, y + 112, 6, 7, 1, 1, layer);
            }
            if (this.cursor / row * row != 0) {
                this.drawPageArrow(x + 14, y + 104, 3, layer);
            }
            if (this.filteredItems.length > this.cursor / row * row + row) {
                this.drawPageArrow(x + 162, y + 104, 1, layer);
            }
            this.drawCursor(x + 33 + this.cursor % row * 22, y + 104, 1, layer);
        }
    }

    byte subMenu;
    boolean active;
    int scrollOffset = 0;

    int getTaskStatus(int quest) {
		switch (quest) {
		case 0:
			return Profile.flags[10];
		case 1:
			return Profile.flags[8];
		
		case 2:
			return Profile.flags[112];
		case 3:
			return Profile.flags[213];
		case 4:
			return Profile.flags[214];
		case 5:
			return Profile.flags[215];
		case 6:
			return Profile.flags[110];
		case 7:
			if (Profile.flags[99] == 3)
				return 2;
			else {
				if (Profile.flags[98] == 0)
					return 0;
				if (Profile.flags[98] == 1)
					return 1;
			}
			break;
		case 8:
			if (Profile.flags[81] == 0)
				return 1;
			if (Profile.flags[81] == 2)
				return 2;
			break;
		case 9:
			return Profile.flags[118] + 1;
		case 10:
			return Profile.flags[114] + 1;
		case 11:
			return Profile.flags[115] + 1;
		case 12:
			return Profile.flags[116] + 1;
		case 13:
			return Profile.flags[117] + 1;
		case 14:
			return Profile.flags[210] + 1;
		case 15:
			return Profile.flags[211] < 4 ? 1 : 2;
		case 16:
			return Profile.flags[109] + 1;
		}
		return 0;
	}
    
    void drawTaskPanel(int screenX, int screenY) {
        pageCount = 2;
        drawHelpFrame(1);
        drawPanel((short) 265, iconRects, screenX + 120 - 60, screenY + offsetY - 5, 120, 32, 15062383, 1, false);
        Painter.drawImageRegion(257, screenX + 120 - 16, screenY + offsetY + 18, pageIndex == 0 ? 0 : 32, 0, 32, 17, 36, (byte) 0, 1);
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
                String[] taskDetail = splitText(TextTable.questTexts[questIndex], 8);
                for (int j = 0; j < taskDetail.length; j++) {
                    Painter.drawText((byte) 4, taskDetail[j], screenX + offsetX + 15,
                        screenY + offsetY + 65 + j * 22 + fontHeight / 2, 36, 16777157, 1);
                }
                Painter.drawText((byte) 4, (getTaskStatus(questIndex) == 1) ? "【未完成】" : "【已完成】",
                    screenX + offsetX + 15, screenY + offsetY + 45,
                    36, (getTaskStatus(questIndex) == 1) ? stateColors[1] : stateColors[2], 1);
            } else {
                int startIdx = questIndex >= tasksPerView ? questIndex / tasksPerView * tasksPerView : 0;

                drawFramedPanel(screenX + offsetX + 15,
                    screenY + offsetY + 25 + (questIndex - startIdx) * 22 + fontHeight / 2,
                    135, 25, 1, 1, 2558464, false);
                Painter.drawRect((byte) 1, screenX + offsetX + 155, screenY + offsetY + 35, 3, 140, true, 20, 9803157, 1);
                drawSlider(screenX + offsetX + 155, screenY + offsetY + 35, questIndex, taskTitles.length, 140, 1);

                for (int j = startIdx; j < taskTitles.length && j < startIdx + tasksPerView; j++) {
                    Painter.drawText((byte) 4, taskTitles[j], screenX + offsetX + 30,
                        screenY + offsetY + 45 + (j - startIdx) * 22 + fontHeight / 2,
                        36, stateColors[getTaskStatus(j)], 1);
                }
                drawCursor(screenX + offsetX + 20, screenY + offsetY + 45 + (questIndex - startIdx) * 22, 1, 1);
            }
        } else {
            // tutorialPage counts from 1 here, so tutorialPage 1 reads pageTexts[0].
            String[] tutorialText = splitText(TextTable.pageTexts[tutorialPage - 1], 8);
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
            recordStore.closeRecordStore();
        } catch (Exception error) {
            return;
        }
    }

    public void readSmsDb() {
        openRecordStore();

        try {
            DataInputStream reader = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(3)));
            reader.read(Alerts.smsDb);
            reader.close();
        } catch (InvalidRecordIDException error) {
            try {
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
     * member's level.
     */
    void saveRecordInfo(int slotIndex) {
        // MONTH counts from 0, hence the +1. 14:07 on March 5 gives {3, 5, 14, 7}.
        slotDates[slotIndex][0] = (byte) (calendar.get(Calendar.MONTH) + 1);
        slotDates[slotIndex][1] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        slotDates[slotIndex][2] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        slotDates[slotIndex][3] = (byte) calendar.get(Calendar.MINUTE);
        slotQuestTitles[slotIndex] = gameData.currentQuest.title;
        // This is the same array object as party, not a copy.
        slotParty[slotIndex] = gameData.party;
        slotLevels[slotIndex] = new byte[gameData.party.length];

        for (int j = 0; j < gameData.party.length; j++) {
            slotLevels[slotIndex][j] = (byte) gameData.heroes[gameData.party[j]].level;
        }
    }


    /**
     * Does one step per call, selected by saveProgress, and returns true only once saveProgress
     * reaches 8, so callers must keep calling until then. Steps 0, 1 and 5 to 7 only advance the
     * counter. On a write failure, saveProgress resets to 0, saveRequested is cleared and false is
     * returned.
     */
    public boolean saveSlot(int slotIndex) {
        calendar = Calendar.getInstance();
        
        switch (saveProgress) {
            case 2: {
                gameData.keepPlace(gameData.actors[gameData.activeActor].column(),
                    gameData.actors[gameData.activeActor].row(),
                    gameData.actors[gameData.activeActor].facing,
                    gameData.actors[gameData.activeActor].speed);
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

                    for (int j = 0; j < slotDates[slotIndex].length; j++) {
                        writer.writeByte(slotDates[slotIndex][j]);
                    }

                    // Only slotParty is preceded by a length byte. slotLevels follows with no count
                    // because saveRecordInfo sizes it to the same length.
                    writer.writeByte(slotParty[slotIndex].length);

                    for (int j = 0; j < slotParty[slotIndex].length; j++) {
                        writer.writeByte(slotParty[slotIndex][j]);
                    }

                    for (int j = 0; j < slotLevels[slotIndex].length; j++) {
                        writer.writeByte(slotLevels[slotIndex][j]);
                    }

                    // writeByte keeps only the low 8 bits, so each flag is stored as one byte.
                    for (int j = 0; j < 300; j++) {
                        writer.writeByte(Profile.flags[j]);
                    }

                    for (int j = 0; j < 10; j++) {
                        for (int k = 0; k < 3; k++) {
                            writer.writeShort(Profile.entries[j][k]);
                        }
                    }

                    writer.writeShort(gameData.sceneFacing);
                    writer.writeShort(gameData.sceneX);
                    writer.writeShort(gameData.sceneY);
                    writer.writeBoolean(gameData.sceneRiding);
                    writer.writeByte(gameData.activeActor);
                    writer.writeByte(slotRows);
                    writer.writeByte(extraFlag);
                    writer.writeByte(gameData.mapId);
                    writer.writeShort(tutorialPage);
                    writer.writeInt(gameData.money);

                    for (int j = 0; j < gameData.equipBag.length; j++) {
                        for (int k = 0; k < gameData.equipBag[j].length; k++) {
                            writer.writeByte(gameData.equipBag[j][k]);
                        }
                    }

                    for (int j = 0; j < gameData.itemBag.length; j++) {
                        for (int k = 0; k < gameData.itemBag[j].length; k++) {
                            writer.writeByte(gameData.itemBag[j][k]);
                        }
                    }

                    for (int j = 0; j < gameData.materialBag.length; j++) {
                        for (int k = 0; k < gameData.materialBag[j].length; k++) {
                            writer.writeByte(gameData.materialBag[j][k]);
                        }
                    }

                    // Items 45 to 55 inclusive: 11 items of two shorts (param, level), 44 bytes.
                    for (int j = 45; j <= 55; j++) {
                        writer.writeShort(gameData.items[j].param);
                        writer.writeShort(gameData.items[j].level);
                    }

                    for (int j = 0; j < StatTable.values.length; j++) {
                        for (int k = 0; k < StatTable.values[j].length; k++) {
                            writer.writeShort(StatTable.values[j][k]);
                        }
                    }

                    primaryRecipeCount = (byte) (gameData.primaryRecipeIds == null ? 0 : gameData.primaryRecipeIds.length);
                    secondaryRecipeCount = (byte) (gameData.secondaryRecipeIds == null ? 0 : gameData.secondaryRecipeIds.length);
                    writer.writeByte(primaryRecipeCount);
                    writer.writeByte(secondaryRecipeCount);

                    if (primaryRecipeCount != 0) {
                        for (int j = 0; j < gameData.primaryRecipeIds.length; j++) {
                            writer.writeByte(gameData.primaryRecipeIds[j]);
                        }
                    }

                    if (secondaryRecipeCount != 0) {
                        for (int j = 0; j < gameData.secondaryRecipeIds.length; j++) {
                            writer.writeByte(gameData.secondaryRecipeIds[j]);
                        }
                    }

                    writer.writeByte(gameData.party.length);

                    for (int j = 0; j < gameData.party.length; j++) {
                        writer.writeByte(gameData.party[j]);
                    }

                    for (int j = 0; j < 3; j++) {
                        writer.writeByte(gameData.heroes[j].level);
                        writer.writeShort(gameData.heroes[j].exp);
                        writer.writeShort(gameData.heroes[j].hp);
                        writer.writeShort(gameData.heroes[j].mp);

                        for (int k = 0; k < gameData.heroes[j].equipSlots.length; k++) {
                            for (int m = 0; m < gameData.heroes[j].equipSlots[k].length; m++) {
                                writer.writeByte(gameData.heroes[j].equipSlots[k][m]);
                            }
                        }

                        writer.writeByte(gameData.heroes[j].skills == null ? 0 : gameData.heroes[j].skills.length);

                        if (gameData.heroes[j].skills != null) {
                            for (int k = 0; k < gameData.heroes[j].skills.length; k++) {
                                writer.writeByte(gameData.heroes[j].skills[k]);
                            }
                        }
                    }

                    byte[] payload = bytes.toByteArray();
                    bytes.close();
                    writer.close();

                    try {
                        recordStore.setRecord(slotIndex + 1, payload, 0, payload.length);
                    } catch (Exception error) {
                        recordStore.addRecord(payload, 0, payload.length);
                    }

                    recordStore.closeRecordStore();
                    break;
                } catch (Exception error) {
                    error.printStackTrace();
                    saveProgress = 0;
                    saveRequested = false;
                    startScroll(new String[]{"保存出错！"});
                    return false;
                }
            }
            case 8: {
                return true;
            }
        }

        saveProgress++;
        return false;
    }

    boolean stateFlag;
    byte subMode = 0;

    /* Loads save slot index; the full game state is read only when isNewGame is set. */
    public boolean loadRecord(int index, boolean isNewGame) {
        openRecordStore();
        try {
            // RMS record IDs start at 1, so slot index lives in record index + 1.
            ByteArrayInputStream bis = new ByteArrayInputStream(recordStore.getRecord(index + 1));
            DataInputStream dis = new DataInputStream(bis);
            int m = 0;
            while (m < slotDates[index].length) {
                slotDates[index][m] = dis.readByte();
                m++;
            }
            slotParty[index] = new byte[dis.readByte()];
            slotLevels[index] = new byte[slotParty[index].length];
            int n = 0;
            while (n < slotParty[index].length) {
                slotParty[index][n] = dis.readByte();
                n++;
            }
            int k2 = 0;
            while (k2 < slotLevels[index].length) {
                slotLevels[index][k2] = dis.readByte();
                k2++;
            }
            if (isNewGame) {
                if (slotDates[index][1] == 0) {
                    this.gameData.initNewGame();
                    bis.close();
                    dis.close();
                    recordStore.closeRecordStore();
                    return false;
                }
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
                GameData.sceneFacing = dis.readShort();
                GameData.sceneX = dis.readShort();
                GameData.sceneY = dis.readShort();
                GameData.sceneRiding = dis.readBoolean();
                GameData.activeActor = dis.readByte();
                slotRows = dis.readByte();
                extraFlag = dis.readByte();
                GameData.mapId = dis.readByte();
                tutorialPage = dis.readShort();
                GameData.money = dis.readInt();
                int n5 = 0;
                while (n5 < GameData.equipBag.length) {
                    int n6 = 0;
                    while (n6 < GameData.equipBag[n5].length) {
                        GameData.equipBag[n5][n6] = dis.readByte();
                        n6++;
                    }
                    n5++;
                }
                int n7 = 0;
                while (n7 < GameData.itemBag.length) {
                    int n8 = 0;
                    while (n8 < GameData.itemBag[n7].length) {
                        GameData.itemBag[n7][n8] = dis.readByte();
                        n8++;
                    }
                    n7++;
                }
                int n9 = 0;
                while (n9 < GameData.materialBag.length) {
                    int n10 = 0;
                    while (n10 < GameData.materialBag[n9].length) {
                        GameData.materialBag[n9][n10] = dis.readByte();
                        n10++;
                    }
                    n9++;
                }
                int n11 = 45;
                while (n11 <= 55) {
                    GameData.items[n11].param = dis.readShort();
                    GameData.items[n11].level = dis.readShort();
                    n11++;
                }
                int n12 = 0;
                while (n12 < StatTable.values.length) {
                    int n13 = 0;
                    while (n13 < StatTable.values[n12].length) {
                        StatTable.values[n12][n13] = dis.readShort();
                        n13++;
                    }
                    n12++;
                }
                this.primaryRecipeCount = dis.readByte();
                this.secondaryRecipeCount = dis.readByte();
                GameData.primaryRecipeIds = this.primaryRecipeCount == 0 ? null : new byte[this.primaryRecipeCount];
                GameData.secondaryRecipeIds = this.secondaryRecipeCount == 0 ? null : new byte[this.secondaryRecipeCount];
                if (this.primaryRecipeCount != 0) {
                    int n14 = 0;
                    while (n14 < GameData.primaryRecipeIds.length) {
                        GameData.primaryRecipeIds[n14] = dis.readByte();
                        n14++;
                    }
                }
                if (this.secondaryRecipeCount != 0) {
                    int n16 = 0;
                    while (n16 < GameData.secondaryRecipeIds.length) {
                        GameData.secondaryRecipeIds[n16] = dis.readByte();
                        n16++;
                    }
                }
                GameData.party = new byte[dis.readByte()];
                int n18 = 0;
                while (n18 < GameData.party.length) {
                    GameData.party[n18] = dis.readByte();
                    n18++;
                }
                int n19 = 0;
                while (n19 < 3) {
                    GameData.heroes[n19].level = dis.readByte();
                    GameData.heroes[n19].exp = dis.readShort();
                    GameData.heroes[n19].hp = dis.readShort();
                    GameData.heroes[n19].mp = dis.readShort();
                    int n20 = 0;
                    while (n20 < GameData.heroes[n19].equipSlots.length) {
                        int n21 = 0;
                        while (n21 < GameData.heroes[n19].equipSlots[n20].length) {
                            GameData.heroes[n19].equipSlots[n20][n21] = dis.readByte();
                            n21++;
                        }
                        n20++;
                    }
                    byte learnedCount = dis.readByte();
                    // The writer stores a hero without skills as count 0, so a zero count
                    // restores skills as null.
                    if (learnedCount != 0) {
                        GameData.heroes[n19].skills = new byte[learnedCount];
                        int n22 = 0;
                        while (n22 < GameData.heroes[n19].skills.length) {
                            GameData.heroes[n19].skills[n22] = dis.readByte();
                            n22++;
                        }
                    } else {
                        GameData.heroes[n19].skills = null;
                    }
                    GameData.heroes[n19].refreshStats();
                    n19++;
                }
                GameData.currentQuest.title = null;
                GameData.takeQuest(new byte[300]);
            }
            bis.close();
            dis.close();
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            closeRecordStore();
            return false;
        }
    }

    public void drawLabel(int x, int y, int w, int h, int layer, boolean active, String text) {
        drawPanel((short) 264, iconRects, x, y, w, h, 15062383, layer, false);
        Painter.drawText((byte) 4, text, x + w / 2 + 1, y + (h / 2) - 1, 32 | 1, active ? 999858 : 7208956, layer);
    }

    public void drawTextPage(int x, int y) {
        int px = x;
        int py = y;
        drawFrame(0, 1);
        String message = "\u80dc\u8d25\u4e43\u5175\u5bb6\u5e38\u4e8b\uff0c\u5927\u4fa0\u65e0\u9700\u91cd\u65b0\u6765\u8fc7\uff0c\u82b112000\u6e38\u620f\u91d1\u5e01\u590d\u6d3b\uff0c\u91cd\u8fd4\u6218\u6597\u3002\uff08\u65e0\u9700\u53d1\u9001\u77ed\u4fe1\uff01\uff09";
        itemsPerPage = 9;
        String[] textCache = splitText(message, 11);
        pageCount = ((textCache.length - 1) / itemsPerPage) + 1;
        if (pageIndex >= pageCount || pageIndex < 0) {
            pageIndex = (pageIndex + pageCount) % pageCount;
        }
        int page3 = pageIndex * itemsPerPage;
        int itemPerPage = 0;
        while (itemPerPage < itemsPerPage && page3 + itemPerPage < textCache.length) {
            Painter.drawText((byte) 4, textCache[page3 + itemPerPage], px + 120, py + 30 + (itemPerPage * 19), 16 | 1, 16775337, 10);
            itemPerPage++;
        }
        if (pageIndex != 0) {
            Painter.drawText((byte) 4, "<<", px + 120 - 1, py + 320 - 2, 8 | 32, paintTick % 3 == 0 ? 16777215 : 16711680, 10);
        }
        if (pageIndex != pageCount - 1) {
            Painter.drawText((byte) 4, ">>", px + 120 + 1, py + 320 - 2, 4 | 32, paintTick % 3 == 0 ? 16777215 : 16711680, 10);
        }
        if (pageIndex == pageCount - 1) {
            Painter.drawText((byte) 4, "确定", Viewport.originX + 2, Viewport.originY + 320 - 2, 4 | 32, 16775337, 500);
        }
        Painter.drawText((byte) 4, "放弃", Viewport.originX + 240 - 2, Viewport.originY + 320 - 2, 8 | 32, 16775337, 500);
    }

    // Draws image 278 in two-pixel rows, each shifted sideways along a sine wave.
    public void drawWaves() {
        int i = 0;
        while (i < this.waveHeight / 2) {
            // Row i draws two pixels at y = 2i. The wave phase is i * 8 + waveFrame * 36. The
            // sine product is shifted right 16 bits to get the x shift.
            Painter.drawImageRegion(278, (Viewport.originX - 4) + ((Painter.sin((i * this.wavePhaseStep) + (this.waveFrame * this.waveOffset)) * this.waveScale) >> 16), (i * 2) + Viewport.originY, (this.waveWidth >>> 1) - (this.waveWidth / 2), i * 2, this.waveWidth, 2, 36, (byte) 0, 10);
            i++;
        }
        // This tests the value before the increment. waveFrame therefore runs 0 to 10, so the
        // wave loops every 11 frames.
        if (this.waveFrame++ > 9) {
            this.waveFrame = 0;
        }
    }

    public void drawSoftKeys(String leftKey, String rightKey) {
        if (leftKey != null) {
            Painter.drawText((byte) 4, leftKey, Viewport.originX + 2, Viewport.originY + 320 - 2, 4 | 32, 16775337, 500);
        }
        if (rightKey != null) {
            Painter.drawText((byte) 4, rightKey, Viewport.originX + 240 - 2, Viewport.originY + 320 - 2, 8 | 32, 16775337, 500);
        }
    }

    /**
     * These are the images that drawMoreGames uses: the entry icons and the tab strip 187.
     */
    private void loadMenuImages() {
        for (int i = 0; i < this.iconIds.length; i++) {
            Painter.loadImage(this.iconIds[i]);
        }
        Painter.loadImage(187);
    }

    void drawLottery(int x, int y, int layer) {
        this.ticksSinceStep++;
        drawFrame(0, layer);
        Painter.drawImage(174, x + this.offsetX, y + this.offsetY, 20, (byte) 0, layer);
        if (paintTick % 5 < 3) {
            Painter.drawText((byte) 4, "5号键停止", this.offsetX + x + ((176 - (5 * fontHeight)) / 2), this.offsetY + y + 165, 20, 65535, layer);
        }
        short[][] pos = {new short[]{13, 32, 51, 70, 89, 108, 127, 146, 146, 146, 146, 146, 146, 127, 108, 89, 70, 51, 32, 13, 13, 13, 13, 13}, new short[]{18, 18, 18, 18, 18, 18, 18, 18, 37, 56, 75, 94, 113, 113, 113, 113, 113, 113, 113, 113, 94, 75, 56, 37}};
        for (int i = 0; i < this.gameData.lotterySlots.length; i++) {
            short[] slot = this.gameData.lotterySlots[i];
            if (slot[0] == -1) {
                Painter.drawImageRegion(191, this.offsetX + x + pos[0][i], this.offsetY + y + pos[1][i], 0, 0, 16, 16, 20, (byte) 0, layer);
            } else if (slot[0] == 0) {
                Painter.drawImageRegion(157, this.offsetX + x + pos[0][i], this.offsetY + y + pos[1][i], GameData.equipments[slot[1]].icon * 16, 0, 16, 16, 20, (byte) 0, layer);
            } else if (slot[0] == 1) {
                Painter.drawImageRegion(157, this.offsetX + x + pos[0][i], this.offsetY + y + pos[1][i], GameData.items[slot[1]].icon * 16, 0, 16, 16, 20, (byte) 0, layer);
            } else if (slot[0] == 2) {
                Painter.drawImageRegion(191, this.offsetX + x + pos[0][i], this.offsetY + y + pos[1][i], 32, 0, 16, 16, 20, (byte) 0, layer);
            } else if (slot[0] == 3) {
                Painter.drawImageRegion(191, this.offsetX + x + pos[0][i], this.offsetY + y + pos[1][i], 16, 0, 16, 16, 20, (byte) 0, layer);
            } else if (slot[0] == 4) {
                Painter.drawImageRegion(191, this.offsetX + x + pos[0][i], this.offsetY + y + pos[1][i], 48, 0, 16, 16, 20, (byte) 0, layer);
            }
            if (slot[2] > 1) {
                Painter.drawNumber(slot[2], 272, 0, this.offsetX + x + pos[0][i] + 10, this.offsetY + y + pos[1][i] + 16, 6, 7, 1, 1, layer);
            }
        }
        // The pointer icon is centred in the 16 x 16 cell that pointerStep % 24 points to.
        drawCursor(this.offsetX + x + pos[0][this.pointerStep % 24] + 8, this.offsetY + y + pos[1][this.pointerStep % 24] + 8, 3, layer);
        stepLotteryPointer();
    }

    void initParticles() {
        this.particles = new short[15][4];
        for (int cnt = 0; cnt < this.particles.length; cnt++) {
            this.particles[cnt][0] = (short) GameData.randomRange(Viewport.originX, Viewport.originX + 240);
            this.particles[cnt][1] = (short) GameData.randomRange(Viewport.originY, Viewport.originY + 320);
            this.particles[cnt][2] = (short) GameData.randomRange(20, 100);
        }
    }

    void animateParticles() {
        if (this.effectType == -1) {
            return;
        }
        int cnt = 0;
        drawFrame(0, 999);
        while (cnt < this.particles.length) {
            short[] particle = this.particles[cnt];
            particle[1] = (short) (particle[1] - 80);
            if (this.particles[cnt][1] < Viewport.originY - 100) {
                this.particles[cnt][0] = (short) GameData.randomRange(Viewport.originX, Viewport.originX + 240);
                this.particles[cnt][1] = (short) GameData.randomRange(Viewport.originY + 320, Viewport.originY + 640 - 160);
                this.particles[cnt][2] = (short) GameData.randomRange(20, 100);
            }
            Painter.drawRect((byte) 1, this.particles[cnt][0], this.particles[cnt][1], 1, this.particles[cnt][2], true, 20, 5592405, 9999);
            cnt++;
        }
        if (this.effectType == 1) {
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
        Painter.drawImage(160, Viewport.originX + 120, Viewport.originY + (this.effectTick * 20), 36, (byte) 0, 9998);
        this.effectTick++;
        if (this.effectTick > 20) {
            this.effectTick = 0;
            effectActive = false;
        }
    }

    void resetLottery() {
        this.gameData.fillLotterySlots();
        resultTimer = 0;
        // The pointer starts at a random cell. pointerStep equals currentCell, so the spin-up delay
        // starts at its slowest.
        this.currentCell = GameData.random(23);
        this.pointerStep = this.currentCell;
        this.stopPressed = false;
        this.stopStep = 0;
        paintTick = 0;
    }

    public void drawMoreGames(Graphics g, int x, int y) {
        fillScreen(g, 0);
        Painter.drawImage(this.iconIds[cursor3], x + 32, y + 30, 20, (byte) 0, 1);
        byte size = 29;
        Painter.drawText((byte) 4, gameTitles[cursor3], x + 120, y + 90, 16 | 1, 16777215, 1);
        String[] lines = splitText(gameDescriptions[cursor3], 10);
        for (int i = 0; i < lines.length; i++) {
            Painter.drawText((byte) 4, lines[i], x + 120, y + 110 + (i * 20), 16 | 1, 16777215, 1);
        }
        Painter.drawText((byte) 4, "免费下载(不含通信费)", x + 120, y + 180, 16 | 1, 16777215, 1);
        int gap = 10;
        int startX = (240 - ((gameTitles.length * size) + (gameTitles.length * gap) - 1)) / 2;
        for (int i = 0; i < gameTitles.length; i++) {
            Painter.drawImageRegion(187, x + startX + (i * (gap + size)), y + 210, i * size, cursor3 == i ? 0 : size, size, size, 20, (byte) 0, 1);
        }
        Painter.drawImage(186, x + 67, y + 255, 20, (byte) 0, 1);
        Painter.drawRect((byte) 1, x + 70, y + 258, this.animFrame * 2, 3, true, 20, 16711680, 1);
        Painter.drawImage(184, x + 3 + (paintTick % 4 < 2 ? 0 : -1), y + 220, 20, (byte) 0, 1);
        Painter.drawImage(184, x + 240 - 18 + (paintTick % 4 < 2 ? 0 : 1), y + 220, 20, (byte) 1, 1);
        // Each entry shows for 51 frames and then wraps to the first. cursor3 also indexes
        // iconIds, so there must be no more titles than icons.
        if (++this.animFrame > 50) {
            this.animFrame = 0;
            cursor3 = cursor3 == gameTitles.length - 1 ? 0 : cursor3 + 1;
        }
        drawSoftKeys("免费下载", "返回菜单");
    }

    // Advances the lottery pointer; once stopped it slows down and then settles on a cell.
    void stepLotteryPointer() {
        if (this.stopPressed) {
            // After stopping, the pointer moves every call until it passes stopStep. Each further
            // cell then waits as many calls as it lies past stopStep. At 15 past, it settles. With
            // stopStep = 30 it stops at pointerStep 45, which is cell 45 % 24 = 21.
            if (this.pointerStep > this.stopStep) {
                int speed = Math.min(15, this.pointerStep - this.stopStep);
                if (speed != 15) {
                    if (this.ticksSinceStep % Math.min(15, this.pointerStep - this.stopStep) == 0) {
                        this.pointerStep++;
                        this.ticksSinceStep = 0;
                        return;
                    }
                    return;
                }
                this.currentCell = this.pointerStep % 24;
                applyResult();
                return;
            }
            this.pointerStep++;
            this.ticksSinceStep = 0;
            return;
        }
        if (this.ticksSinceStep % Math.max(1, 10 - (this.pointerStep - this.currentCell)) == 0) {
            this.pointerStep++;
            this.ticksSinceStep = 0;
        }
    }

    void applyResult() {
        short[] slot = this.gameData.lotterySlots[this.currentCell];
        if (this.resultTimer == 30) {
            switch (slot[0]) {
                case -1:
                    startScroll(new String[]{"很遗憾…您获得的是：", "空门！"});
                    break;
                case 0:
                    GameData.addEquipment(slot[1], 3, true);
                    break;
                case 1:
                    GameData.addItem(slot[1], slot[2], true);
                    break;
                case 2:
                    GameData.addCurrency(slot[1], slot[2], true);
                    break;
                case 3:
                    GameData.addExperience(slot[1], true);
                    break;
                case 4:
                    startScroll(new String[]{"再来一次！"});
                    this.pointerStep = this.currentCell;
                    this.stopPressed = false;
                    this.resultTimer = 0;
                    paintTick = 0;
                    return;
            }
        }
        if (++this.resultTimer >= 50) {
            // The next state depends on lastScreenState: 13 when it is 41, otherwise BASE_STATE.
            if (lastScreenState == 41) {
                enterState((byte) 13);
                return;
            }
            enterState(BASE_STATE);
        }
    }

    boolean allWeightsFull() {
        int distribution = 0;
        int length = 0;
        int b = 0;
        while (b < GameData.party.length) {
            length += GameData.heroes[GameData.party[b]].level;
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
        short subx = (short) ((Viewport.screenWidth - 168) / 2);
        short suby = (short) ((Viewport.screenHeight - 120) / 2);
        String[] ItemTable = {"花费20000金币", "使当前人物学会", "所有技能并将", "技能升至满级!"};
        for (int i = 0; i < ItemTable.length; i++) {
            Painter.drawText((byte) 4, ItemTable[i], Viewport.originX + subx + 84, Viewport.originY + 10 + (i * 20), 32 | 1, 16775337, 1000);
        }
        drawSelectionArrows(0, 1, false);
    }
}
