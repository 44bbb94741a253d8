/*
 * Drives the character menu through real key presses on the shared emulator and checks the game's
 * static state after each step. Each test first calls newGame, which resets the party, bags and
 * money and returns to the map. It then calls menu, which opens a tab from a known position;
 * message reads a scrolled line and plays its frames so the next keys are not held. One canvas
 * serves every test, so fields such as menuTab, bagTab and equipSlot are reset by hand instead of
 * being taken from the last test.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The character menu from the map's left soft key, its status and skills,
// equipment and bag.
public class MenuTest
{
    // A new game's party, bags and money, on the map.
    static void newGame() throws Exception
    {
        // Actors stay null until some game has started, so the first test to run here plays the
        // whole start through MapTest.newGame; later tests only reset the data.
        if(GameData.actors==null)
        {
            MapTest.newGame();
        }
        // initNewGame resets what earlier tests changed; pausing is cleared and state 7 entered so
        // the map takes keys again, and two frames are played before the first key.
        new GameData().initNewGame();
        GameCanvas.paused=false;
        GameCanvas.enterState((byte)7);
        Phone.frames(2);
    }

    // The left soft key opens the menu (44 -> 32); right picks the tab.
    static void menu(int tab) throws Exception
    {
        Phone.press(-6);
        assertTrue(Phone.reach(32,5));
        // The canvas outlives each test and keeps its last tabs, so both go back to 0 before the
        // right presses are counted; menu(2), for one, presses right twice to reach the items tab.
        Phone.canvas.menuTab=0;
        Phone.canvas.bagTab=0;
        for(int i=0;i<tab;i++)
        {
            Phone.press(-4);
        }
        Phone.press(-5);
    }

    // Plays out a message; keys wait for it.
    static String message()
    {
        // The line is read before the frames play, so the caller gets the text as the message
        // starts; the 16 frames then let it finish.
        String line=GameCanvas.scrollLines[0];
        Phone.frames(16);
        return line;
    }

    @Test
    public void statusShowsEachMemberAndAHealingSkillIsCast() throws Exception
    {
        newGame();
        menu(0);
        // Three members are set after the menu opens, so one right press moves partyCursor from 0
        // to 1, the member whose skills are used below.
        GameData.party=new byte[]{0,1,2};
        assertEquals(23,GameCanvas.screenState);
        Phone.press(-4);
        FrameTimer healer=GameData.heroes[1];
        assertEquals(1,GameData.partyCursor);
        assertEquals(48,healer.nextLevelExp);
        Phone.press(-5);
        assertEquals(29,GameCanvas.screenState);
        // 流云剑 is no spell for the menu; 回春诀 (20, 10 mp) is
        Phone.press(-5);
        assertEquals(29,GameCanvas.screenState);
        // Two down presses move from the first skill to the healing one; confirming it reaches
        // state 39, where confirming casts on hero 0.
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(39,GameCanvas.screenState);
        GameData.heroes[0].hp=100;
        Phone.press(-5);
        assertEquals(140,GameData.heroes[0].hp);
        // The first cast raises hp from 100 to 140, the second only to 150, where it stops, and mp
        // ends at 40 after both.
        Phone.press(-5);
        assertEquals(150,GameData.heroes[0].hp);
        assertEquals(40,healer.mp);
        // the paid page above the list raises every skill of the member for 20000 gold
        Phone.press(-7);
        for(int i=0;i<3;i++)
        {
            Phone.press(-1);
        }
        // Exactly 20000 is set so the check below shows the whole sum is taken: 20000 - 20000 = 0.
        GameData.money=20000;
        Phone.press(-5);
        assertEquals(63,GameCanvas.screenState);
        // The left soft key accepts at state 63, paying the gold and rewriting the skill bytes to
        // the five listed.
        Phone.press(-6);
        assertEquals(0,GameData.money);
        assertArrayEquals(new byte[]{15,19,23,26,30},healer.skills);
        message();
        assertEquals(29,GameCanvas.screenState);
    }

    @Test
    public void aPieceIsEquippedAndUnequipped() throws Exception
    {
        newGame();
        // addEquipment(0,1,false) puts a piece in the bag's first row, and byte 3 of that row is
        // then set to 2.
        GameData.addEquipment(0,1,false);
        GameData.equipBag[0][3]=2;
        menu(1);
        assertEquals(30,GameCanvas.screenState);
        FrameTimer hero=GameData.heroes[0];
        // The canvas keeps the slot picked in earlier tests, so equipSlot is forced to 0.
        Phone.canvas.equipSlot=0;
        Phone.press(-5);
        Phone.press(-5);
        assertEquals(53,GameCanvas.screenState);
        // Confirming at state 53 moves the piece from the bag row into slot 0 and str goes from 14
        // to 16; unequipping below restores 14 and sets the bag row back to 1.
        Phone.press(-5);
        assertEquals(30,GameCanvas.screenState);
        assertEquals(1,hero.equipSlots[0][0]);
        assertEquals(0,GameData.equipBag[0][0]);
        assertEquals(16,hero.str);
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(30,GameCanvas.screenState);
        assertEquals(0,hero.equipSlots[0][0]);
        assertEquals(1,GameData.equipBag[0][0]);
        assertEquals(14,hero.str);
    }

    @Test
    public void aPieceAboveTheLevelIsRefused() throws Exception
    {
        newGame();
        GameData.addEquipment(1,0,false);
        menu(1);
        Phone.canvas.equipSlot=0;
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-5);
        assertEquals("\u7b49\u7ea7\u4e0d\u591f",message());
        assertEquals(0,GameData.heroes[0].equipSlots[0][0]);
        assertEquals(1,GameData.equipBag[0][0]);
    }

    @Test
    public void unequippingIntoAFullBagIsRefused() throws Exception
    {
        newGame();
        menu(1);
        FrameTimer hero=GameData.heroes[0];
        // Slot 0 is given piece 1 directly, and the loop adds bagSize pieces so no bag row is left
        // free to take it back.
        hero.equipSlots[0]=new byte[]{1,0,0,0,0,0,-1,0,-1,0,-1,0};
        for(int i=0;i<GameData.bagSize;i++)
        {
            GameData.addEquipment(0,0,false);
        }
        Phone.canvas.equipSlot=0;
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals("\u5305\u88f9\u5df2\u7ecf\u6ee1\u4e86",message());
        assertEquals(1,hero.equipSlots[0][0]);
    }

    // The items tab: a medicine is used on a member, a tonic raises maxHp for good, the rest of a
    // stack is sold and another is dropped.
    @Test
    public void anItemIsUsedSoldAndDropped() throws Exception
    {
        newGame();
        GameData.addItem(0,2,false);
        GameData.addItem(22,1,false);
        // menu(2) opens the items tab (24), and right then down reach the list (25).
        menu(2);
        assertEquals(24,GameCanvas.screenState);
        Phone.press(-4);
        Phone.press(-2);
        assertEquals(25,GameCanvas.screenState);
        FrameTimer hero=GameData.heroes[0];
        // hp is set to 50 so the medicine's gain shows: 50 becomes 110, and the first byte of the
        // bag row drops from 2 to 1.
        hero.hp=50;
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(28,GameCanvas.screenState);
        Phone.press(-5);
        assertEquals(110,hero.hp);
        assertEquals(1,GameData.itemBag[0][0]);
        Phone.press(-7);
        Phone.press(-4);
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-5);
        Phone.press(-5);
        message();
        assertEquals(170,hero.maxHp);
        assertEquals(25,GameCanvas.screenState);
        Phone.press(-3);
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(33,GameCanvas.screenState);
        // Money is read before the sale so the remaining medicine can be checked to bring in 2
        // gold.
        int money=GameData.money;
        Phone.press(-5);
        assertEquals(25,GameCanvas.screenState);
        assertEquals(money+2,GameData.money);
        assertEquals(0,GameData.itemBag[0][0]);
        message();
        // Two more of item 0 are added to show that backing out of state 27 keeps the stack, and
        // that dropping it empties the row with money unchanged.
        GameData.addItem(0,2,false);
        Phone.press(-5);
        Phone.press(-1);
        Phone.press(-5);
        assertEquals(27,GameCanvas.screenState);
        // back keeps the stack
        Phone.press(-7);
        assertEquals(25,GameCanvas.screenState);
        assertEquals(2,GameData.itemBag[0][0]);
        Phone.press(-5);
        Phone.press(-1);
        Phone.press(-5);
        Phone.press(-4);
        Phone.press(-5);
        assertEquals(25,GameCanvas.screenState);
        assertEquals(0,GameData.itemBag[0][0]);
        assertEquals(money+2,GameData.money);
    }

    @Test
    public void aFullMemberIsRefused() throws Exception
    {
        newGame();
        GameData.addItem(0,1,false);
        menu(2);
        Phone.press(-4);
        Phone.press(-2);
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-5);
        Phone.press(-5);
        assertEquals("\u8be5\u4eba\u7269\u72b6\u6001\u5df2\u6ee1",message());
        assertEquals(1,GameData.itemBag[0][0]);
    }
}
