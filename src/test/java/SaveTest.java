/*
 * Plays the system menu, a save and load round trip and the quest log on the shared emulator.
 * newGame leaves any game in progress through state 18 and then starts afresh as MapTest does, so
 * each test begins on the first map. systemMenu and choose steer the menus by key presses alone.
 * The save test changes many static tables, saves to slot 0 and then changes them again. It checks
 * that loading from the title and from the system menu both bring the saved values back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The system menu, saving and loading a slot, and the quest log.
public class SaveTest
{
    // From the title, a new game on the first map.
    static void newGame() throws Exception
    {
        Phone.start();
        // States 7 and above, other than 2, are treated as a game in progress; state 18 leads back
        // to the title, as the first test below shows, so MapTest.newGame can start from there.
        if(GameCanvas.screenState!=2&&GameCanvas.screenState>=7)
        {
            GameCanvas.enterState((byte)18);
        }
        MapTest.newGame();
    }

    // From the map: left soft key, the character menu's last tab, confirm.
    static void systemMenu()
    {
        Phone.press(-6);
        assertTrue(Phone.reach(32,10));
        // Left presses step through the tabs from wherever the menu opened until menuTab is 5.
        while(Phone.canvas.menuTab!=5)
        {
            Phone.press(-3);
        }
        Phone.press(-5);
        assertEquals(3,GameCanvas.screenState);
    }

    // Moves the system menu's cursor to the entry and confirms it.
    static void choose(int entry)
    {
        // Down presses move cursor3 until it matches, so the entry must be one the menu can reach.
        while(GameCanvas.cursor3!=entry)
        {
            Phone.press(-2);
        }
        Phone.press(-5);
    }

    @Test
    public void systemMenuEntriesReachTheirScreens() throws Exception
    {
        newGame();
        systemMenu();
        // Entries 0 to 4 open these states in turn, and right soft brings each back to the system
        // menu (3); entry 5 ends the game, and the title follows within 20 frames.
        int[] screens={65,11,43,4,5};
        for(int i=0;i<screens.length;i++)
        {
            choose(i);
            assertEquals(screens[i],GameCanvas.screenState);
            Phone.press(-7);
            assertEquals(3,GameCanvas.screenState);
        }
        choose(5);
        assertEquals(18,GameCanvas.screenState);
        assertTrue(Phone.reach(2,20));
        assertFalse(Viewport.inGame);
    }

    @Test
    public void aSavedGameLoadsBackAsItWasAndAnEmptySlotSaysNoRecord() throws Exception
    {
        newGame();
        // One step down and one step right, 8 frames each, move the player from 9,10 to 10,11
        // before the position is saved.
        Phone.press(-2);
        Phone.frames(8);
        Phone.press(-4);
        Phone.frames(8);
        GameData.money=54321;
        GameData.party=new byte[]{0,2};
        GameData.heroes[2].level=7;
        GameData.heroes[2].exp=345;
        GameData.heroes[2].hp=99;
        GameData.heroes[2].mp=12;
        GameData.heroes[2].equipSlots[1][2]=5;
        GameData.heroes[2].skills=new byte[]{3,4};
        GameData.addItem(new byte[]{3,1,46},GameData.itemBag);
        GameData.addItem(new byte[]{4,1,2},GameData.materialBag);
        GameData.addEquipment(1,2,false);
        GameData.items[45].param=17;
        StatTable.values[1][3]=8;
        GameData.secondaryRecipeIds=new byte[]{9};
        Profile.flags[8]=1;
        Profile.entries[2][1]=300;
        Actor player=GameData.actors[0];
        int column=player.column(),row=player.row(),facing=player.facing;
        // The row is cloned because later writes change the very array that the load must restore.
        byte[] equipRow=(byte[])GameData.equipBag[0].clone();
        assertEquals(10,column);
        assertEquals(11,row);

        systemMenu();
        choose(1);
        assertEquals(11,GameCanvas.screenState);
        Phone.press(-5);
        // Saving happens on a later frame and the flag stays set until then, so up to 20 frames
        // are played while it holds.
        for(int i=0;i<20&&Phone.canvas.saveRequested;i++)
        {
            Phone.frames(1);
        }
        assertFalse(Phone.canvas.saveRequested);
        // A nonzero byte 1 in slot 0's date marks the slot as written.
        assertTrue(GameCanvas.slotDates[0][1]!=0);
        // no event has taken a quest in this game
        assertNull(GameCanvas.slotQuestTitles[0]);

        // the game goes on and changes before the load
        GameData.money=1;
        GameData.party=new byte[]{0};
        GameData.heroes[2].exp=0;
        GameData.itemBag[0][0]=0;
        GameData.equipBag[0][2]=0;
        Profile.flags[8]=0;
        GameData.secondaryRecipeIds=null;
        // Right soft leaves the system menu, and entry 5 returns to the title, where entry 0 opens
        // the load screen (43).
        Phone.press(-7);
        choose(5);
        assertTrue(Phone.reach(2,20));
        GameCanvas.cursor3=0;
        Phone.press(-5);
        assertEquals(43,GameCanvas.screenState);
        // the other slot is empty
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(43,GameCanvas.screenState);
        assertEquals("\u6ca1\u6709\u8bb0\u5f55",GameCanvas.scrollLines[0]);
        // The message plays its 15 frames before up returns to slot 0, whose confirm goes through
        // state 1 to the map (7).
        Phone.frames(15);
        Phone.press(-1);
        Phone.press(-5);
        assertEquals(1,GameCanvas.screenState);
        assertTrue(Phone.reach(7,100));

        assertEquals(54321,GameData.money);
        assertArrayEquals(new byte[]{0,2},GameData.party);
        FrameTimer hero=GameData.heroes[2];
        assertEquals(7,hero.level);
        assertEquals(345,hero.exp);
        assertEquals(99,hero.hp);
        assertEquals(12,hero.mp);
        assertEquals(5,hero.equipSlots[1][2]);
        assertArrayEquals(new byte[]{3,4},hero.skills);
        assertArrayEquals(new byte[]{3,1,46},GameData.itemBag[0]);
        assertArrayEquals(new byte[]{4,1,2},GameData.materialBag[0]);
        assertArrayEquals(equipRow,GameData.equipBag[0]);
        assertEquals(17,GameData.items[45].param);
        assertEquals(8,StatTable.values[1][3]);
        assertArrayEquals(new byte[]{9},GameData.secondaryRecipeIds);
        assertEquals(1,Profile.flags[8]);
        assertEquals("\u7f8e\u5bb9\u517b\u989c",GameData.currentQuest.title);
        assertEquals(300,Profile.entries[2][1]);
        assertEquals(0,GameData.mapId);
        player=GameData.actors[0];
        assertEquals(column,player.column());
        assertEquals(row,player.row());
        assertEquals(facing,player.facing);

        // the system menu loads the slot as well (the map holds the keys for its first frames)
        Phone.frames(4);
        // Stepping up moves the player one row, so the second load can be seen to put it back on
        // the saved row.
        Phone.press(-1);
        Phone.frames(8);
        assertEquals(row-1,GameData.actors[0].row());
        systemMenu();
        choose(2);
        Phone.press(-5);
        assertTrue(Phone.reach(7,100));
        assertEquals(row,GameData.actors[0].row());
    }

    @Test
    public void questLogListsSeventeenQuestsAndOpensADetail() throws Exception
    {
        newGame();
        // questIndex is reset because the canvas keeps it between tests; key 42 opens the quest
        // log (65) from the map.
        Phone.canvas.questIndex=0;
        Phone.press(42);
        assertTrue(Phone.reach(65,5));
        Phone.press(-4);
        assertEquals(1,GameCanvas.pageIndex);
        assertEquals(17,TextTable.questTexts.length);
        // a quest not yet taken stays closed; the fragment quests are open from the start
        Phone.press(-5);
        assertFalse(Phone.canvas.actionDone);
        assertEquals("\u8be5\u4efb\u52a1\u6682\u672a\u63a5\u53d7",GameCanvas.scrollLines[0]);
        Phone.frames(15);
        // Eight down presses reach an open fragment quest whose detail sets actionDone; the first
        // right soft closes the detail and the second returns to the map.
        for(int i=0;i<8;i++)
        {
            Phone.press(-2);
        }
        Phone.press(-5);
        assertTrue(Phone.canvas.actionDone);
        Phone.press(-7);
        assertFalse(Phone.canvas.actionDone);
        Phone.press(-7);
        assertEquals(7,GameCanvas.screenState);
    }
}
