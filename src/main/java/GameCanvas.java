import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas
{
    public static byte flagByte=0;

    public static final int SCREEN_WIDTH= 240;
    public static final int SCREEN_HEIGHT= 320;

    /**
     * MIDP font constants: face 0 is system, style 0 is plain, and size 8, 0 and 16 are small,
     * medium and large.
     */
    protected static final Font smallFont= Font.getFont(0,0,8);
    protected static final Font mediumFont= Font.getFont(0,0,0);
    protected static final Font largeFont= Font.getFont(0,0,16);
    /**
     * Taken from the small font once at class load; it does not follow later font changes.
     */
    public static int fontHeight= smallFont.getHeight();

    public static final int KEY_NEG_1= -1;
    public static final int KEY_NEG_2= -2;
    public static final short KEY_NEG_3= -3;
    public static final short KEY_NEG_4= -4;
    public static final int KEY_NEG_6= -6;
    public static final int KEY_NEG_7= -7;
    public static final int keyFire= -5;
    public static final int KEY_NEG_11= -11;
    /**
     * The digit, star and pound codes equal their character codes ('0' is 48, '*' is 42, '#' is
     * 35), matching Canvas.KEY_NUM0 to KEY_NUM9, KEY_STAR and KEY_POUND.
     */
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
    protected static final byte CODE_NEG_4= -4;
    protected static final byte CODE_NEG_3= -3;
    protected static final byte CODE_NEG_2= -2;
    protected static final byte CODE_NEG_1= -1;
    protected static final byte CODE_0= 0;
    protected static final byte CODE_1 = 1;
    protected static final byte MODE_A= 2;
    protected static final byte CODE_3= 3;
    protected static final byte CODE_4= 4;
    protected static final byte MODE_LIST= 5;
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
    protected static final byte STATE_BATTLE= 16;
    protected static final byte CODE_17= 17;
    protected static final byte MAX_SLOTS= 18;
    protected static final byte CODE_19= 19;
    protected static final byte CODE_20= 20;
    protected static final byte CODE_21= 21;
    protected static final byte CODE_22= 22;
    protected static final byte CODE_32= 32;
    protected static final byte CODE_23= 23;
    protected static final byte CODE_24= 24;
    protected static final byte CODE_25= 25;
    protected static final byte CODE_26= 26;
    protected static final byte stateEnding= 27;
    protected static final byte CODE_28= 28;
    protected static final byte CODE_29= 29;
    protected static final byte stateIntro= 30;
    protected static final byte CODE_52= 52;
    protected static final byte STATE_NULL= 53;
    protected static final byte CODE_33= 33;
    protected static final byte CODE_34= 34;
    protected static final byte CODE_35= 35;
    protected static final byte CODE_36= 36;
    protected static final byte CODE_37= 37;
    protected static final byte CODE_38= 38;
    protected static final byte CODE_39= 39;
    protected static final byte longHeight= 40;
    protected static final byte CODE_41= 41;
    protected static final byte CODE_42= 42;
    protected static final byte skillCount2= 43;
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
    protected static final byte STATE_SHOP= 58;
    protected static final byte CODE_59= 59;
    protected static final byte CODE_60= 60;
    protected static final byte CODE_51= 51;
    protected static final byte CODE_62= 62;
    protected static final byte CODE_63= 63;
    protected static final byte CODE_99= 99;
    protected static final byte CODE_100=100;
    Alerts resources;

    /**
     * Starts at -3; enterState copies it into lastScreenState on every switch.
     */
    static byte screenState= -3;
    static byte lastScreenState= -3;
    static int cursor3= 0;
    static int waitCount= 0;
    public static int frameTick2= 0;
    static byte lastKey;
    GameData gameData;
    static GameCanvas instance;
    InputState menu= new InputState();
    int scrollBase= 0;
    int scrollStep= 0;
    int offsetX= 32;
    int offsetY= 58;
    byte actionCode;
    static byte[][] waveFrames=
    {
        {0,0,9,8},
        {9,0,9,9},
        {19,0,9,8},
        {29,0,6,9}
    };
    static byte[][] cornerFrames=
    {
        {0,1,11,8},
        {12,0,10,9},
        {23,1,12,8},
        {36,0,13,10}
    };
    static short[][] waveParticles= new short[15][7];
    static int waveTick= 0;
    byte scrollPos;
    byte mode;
    byte selectedIndex;
    byte cursor;
    byte columns2= 4;
    byte colOffset= 3;
    byte[] itemCodes;
    byte[][] filteredItems;
    byte[][] slots;
    byte[] slotIndex;
    byte selectedSlot;
    static int priceRate= 10;
    byte[][] shelfItems;
    byte[][] goodsSlots;
    byte category;
    byte activeTab;
    int columns= 6;
    int rows= 3;
    static byte selectedRow;
    static byte slotCount;
    byte[] pendingSlots;
    byte selectedSide;
    byte charIndex;
    boolean actionDone;
    boolean skillChanged;
    boolean confirmPending;
    byte skillIndex;
    byte skillCount;
    boolean canLearn;
    byte confirmChoice;
    boolean busy;
    int introScroll;
    byte cursorOption= 0;
    static byte inputBlock= 0;
    byte modeFlag= 0;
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
    String currentLine;
    static byte keyMode;
    static String speakerName;
    static boolean dirty= false;
    static int listIndex;
    static String footerText;
    static String[] menuItems;
    static boolean hasSelection;
    public static final int DISPLAY_ROWS= 7;
    static String[] textLines;
    static char[] lineColors;
    final static byte maxSlots= 10;
    final static byte SLOT_SIZE= 2;
    static int pageStart;
    static int pageEnd;
    static int scrollCount;
    static int savedPageStart;
    static int counter;
    static int portraitSide;
    static boolean pageAdvance;
    static int linesPerPage= 10;
    static byte colorCode= 15;
    static byte transitionStep;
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
     * 40 entries (16 + 19 + 5); any index from 40 up throws ArrayIndexOutOfBoundsException.
     */
    int[] itemCategories= new int[]
        {
            1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
            1,2,0,0,2,0,0,2,0,0,2,0,0,2,0,0,2,0,2,
            0,2,0,2,0
        };
    static int pageCount;
    int itemsPerPage= 9;
    boolean needsRedraw;
    int[] helpIds;
    static boolean keyHandled;
    boolean keyDownHeld= !true;
    boolean keyLeftHeld= !true;
    static boolean keyRightHeld= !true;
    static boolean keyFireHeld= !true;
    public static boolean confirmPressed= !true;
    public static byte phase;
    public static String[] scrollLines;
    final static byte MAX_ITEMS= 15;
    public static boolean paused;
    static int cycle;
    boolean pausePending= !true;
    byte previousState;
    int scrollPos2= 0;
    byte[][] iconRects=
    {
        {0,0,16,16},
        {16,0,16,16},
        {32,0,16,16}
    };
    int caseIndex;
    int selectedTab;
    byte amount;
    byte maxAmount;
    byte selectedCard= -1;
    int effectLevel;
    protected static final byte CODE_65= 65;
    static int stepCount;
    static short coins= 1;
    byte questIndex;
    static RecordStore recordStore;
    static byte archiveCount= 2;
    /**
     * These arrays are sized from archiveCount once at class load, so changing archiveCount later
     * does not resize them.
     */
    static byte[][] archiveData=new byte[archiveCount][4];
    static String[] altData=new String[archiveCount];

    static byte[][] nameBytes = new byte[archiveCount][];
    static byte[][] dataBytes = new byte[archiveCount][];
    Calendar calendar;
    byte saveProgress;
    byte firstListSize;
    byte itemCount;
    static byte slotRows= 2;
    byte slotsPerRow= 8;

    static byte extraFlag;
    protected static final byte CODE_115 = 115;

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
    byte animFrame;
    int pageOffset= 0;
    int canvasWidth= 300;
    int canvasHeight= SCREEN_WIDTH;
    int fadeSteps= 8;
    int waveScale= 2;
    int waveOffset= 36;
    short[][] layout;
    public final byte firstTab= 0;
    public final byte secondTab= 1;
    public final byte thirdTab= 2;
    short effectTick= 0;
    static boolean effectActive= false;
    int effectType;
    int frameTick;
    int resultTimer;
    boolean loadingDone;
    int attempts;
    int currentCell;
    int cachedIndex;

    public GameCanvas()
    {
        // Full-screen mode is requested first so the canvas covers the 240x320 area the drawing
        // code assumes.
        setFullScreenMode(true);
        // instance is set before GameData and Alerts are built, so code run by their constructors
        // can already reach GameCanvas.instance.
        instance=this;
        gameData=new GameData();
        resources=new Alerts();
    }

    // Shows the wait text for one frame, then switches to the pending state.
    void showWait()
    {
        gameData.configure(0,10);
        Painter.drawText(CODE_4,"\u8BF7\u7A0D\u540E",
                         Viewport.left+120,
                         Viewport.top+160,
                         33,0x00FFFFFF,
                         10);
        // The extra call happens only on the second pass, one call before the state switch.
        if(cursor3==1)
        {
            Painter.drawFrameCells(new int[0]);
        }
        // cursor3 counts calls: the text is drawn on calls 0 and 1, and the switch fires on the
        // second. enterState resets cursor3 to 0, so the next wait starts over.
        if(++cursor3>=2)
        {
            enterState(actionCode);
        }
    }

    /**
     * Static so any screen can switch states. It clears the per-state counters and input flags.
     * Two switches in a row leave only the latest previous state in lastScreenState.
     */
    public static void enterState(byte nextState)
    {
        cursor3=0;
        lastScreenState=screenState;
        screenState=nextState;
        confirmPressed=false;
        stepCount=0;
        selectedRow=0;
    }

    public void drawHelpFrame(int frame)
    {
        // 240x320 matches SCREEN_WIDTH x SCREEN_HEIGHT, so the box covers the whole screen from
        // the viewport origin.
        Painter.drawBox((byte)1,Viewport.left,Viewport.top,240,
            320,true,20,0,frame);
        // With the default offsets the sprite is placed at (left+32, top+262).
        Painter.drawSprite(177,Viewport.left+offsetX,Viewport.top+offsetY+204,36,
            (byte)0,frame);
    }

    private void showSoundPrompt(Graphics graphics)
    {
        fillScreen(graphics,0);
        String prompt="\u8981\u6253\u5f00\u58f0\u97f3\u5417\uff1f";
        // The anchor CODE_33|0x01 is still 33, because bit 0 is already set in 33.
        Painter.drawText(CODE_4,new String[]{prompt}[CODE_0],
                         Viewport.left+120,
                         Viewport.top+160,
                         CODE_33|0x01,0x00FFFFFF,
                         50);
        drawSoftKeys("\u786E\u5B9A","\u53D6\u6D88");
    }

    public void drawBox(int x,int y,int width,int height,int frame)
    {
        // The fill is drawn before the outline so the outline stays on top. Both calls receive
        // y+height/2, so y=100 with height=40 passes 120.
        Painter.drawBox((byte)1,x,y+height/2,
            width,height,true,36,
            4985856,frame);

        Painter.drawBox((byte)1,x,y+height/2,
            width,height,false,36,0,frame);
    }

    // Particles burst out from (x, y) for the first frames, then drift until the effect restarts.
    public void drawWaveEffect(int x,int y,byte[][] frames)
    {
        // Tick 0 only seeds the particles and draws nothing. Per particle: [0],[1] position, [2]
        // frame row, [3] y step while drifting, [4] x burst speed, [5] x drift bias, [6] y burst
        // speed.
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
                // The vertical spread narrows as the horizontal burst grows. With |[4]|=100, the
                // range passed to random is 21 and half is 10.
                int half=(120-Math.abs(waveParticles[i][4])+1)/2;
                waveParticles[i][6]=(short)(half-gameData.random(120-Math.abs(waveParticles[i][4])+1));
            }
        }
        else if(waveTick<5)
        {
            for(int i=0;i<waveParticles.length;++i)
            {
                // With [4]=120, x moves by 30 per tick.
                waveParticles[i][0] += waveParticles[i][4]/4;
                // The signed square keeps the direction of [6] and grows the step with its size.
                // [6]=8 moves y by +4 and [6]=-8 moves it by -4.
                waveParticles[i][1] += waveParticles[i][6]*waveParticles[i][6]*(waveParticles[i][6]>0?1:-1)/16;
            }
        }
        else
        {
            for(int i=0;i<waveParticles.length;++i)
            {
                waveParticles[i][0] += waveParticles[i][5]+(1-gameData.random(3))+6+gameData.random(4);
                waveParticles[i][1] += waveParticles[i][3];
            }
        }
        // Drawing comes after the update, so the first visible positions already include one burst
        // step.
        if(waveTick>0)
        {
            for(int i=0;i<waveParticles.length;++i)
            {
                // The sprite is picked by reference identity, not by content: only the waveFrames
                // array itself selects 98, and any other array selects 95.
                Painter.drawWaveSprite(frames==waveFrames?98:95,
                    waveParticles[i][0],
                    waveParticles[i][1],
                    frames[waveParticles[i][2]],
                    20,(byte)0,2001);
                // The wrap bound comes from waveFrames for either frame set, so the index cycles
                // through 0 to 2 and the fourth row is never reached. The seed random(3) starts it
                // inside that range.
                if(++waveParticles[i][2]>=waveFrames.length-1)
                {
                    waveParticles[i][2]=0;
                }
            }
        }
        // A new limit is drawn on every call, so the restart happens at the first tick that
        // exceeds a fresh draw. waveTick and waveParticles are static, so every caller shares one
        // running effect.
        if(++waveTick>gameData.randomRange(80,160))
        {
            waveTick=0;
        }
    }
}
