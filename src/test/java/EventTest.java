import static org.junit.Assert.*;

import org.junit.Test;

// The town's people talk, ask, and sell; the shops check money and room in the
// bag; on the field the script fights the dog that took the chicken and ends the story.
public class EventTest
{
    // A new game on the town map, the player below the person at (column, 6), then up and confirm.
    static void talkTo(int column) throws Exception
    {
        Phone.start();
        if(GameData.actors==null||GameData.mapId!=0)
        {
            BattleTest.newGame();
        }
        GameCanvas.enterState((byte)7);
        GameData.eventRunning=false;
        GameData.money=1000;
        for(int i=0;i<GameData.bagSize;i++)
        {
            GameData.equipBag[i]=new byte[12];
            GameData.itemBag[i]=new byte[3];
        }
        GameData.actors[0]=new Actor(column,7,-1);
        // a message left sliding by holds the keys
        Phone.frames(20);
        Phone.press(-1);
        Phone.press(-5);
    }

    // Confirms dialogue pages until the game shows the state.
    static void confirmUntil(int state)
    {
        for(int i=0;i<20&&GameCanvas.screenState!=state;i++)
        {
            Phone.press(-5);
            Phone.frames(20);
        }
        assertEquals(state,GameCanvas.screenState);
    }

    // The player leaves the town by its south gate, if still there, and steps down the field's
    // road onto its end, the dog's tile.
    static void toTheRoadsEnd()
    {
        if(GameData.mapId!=1)
        {
            GameData.actors[0]=new Actor(9,22,-1);
            Phone.press(-2);
            Phone.frames(20);
        }
        GameData.actors[0]=new Actor(11,21,-1);
        Phone.press(-2);
        Phone.frames(4);
    }

    // With the elder's quest taken, the player meets the dog and confirms into its fight.
    static Battle meetTheDog() throws Exception
    {
        Phone.start();
        if(GameData.actors==null)
        {
            MapTest.newGame();
        }
        Profile.flags[10]=1;
        toTheRoadsEnd();
        assertEquals(10,GameCanvas.screenState);
        confirmUntil(19);
        Battle battle=GameData.battle;
        assertEquals(1,battle.enemies.length);
        assertEquals("野狗",battle.enemies[0].name);
        return battle;
    }

    @Test
    public void theRoadsEndGivesTheMapBackUnlessTheQuestIsTaken() throws Exception
    {
        BattleTest.newGame();
        toTheRoadsEnd();
        assertEquals(1,GameData.mapId);
        assertEquals(7,GameCanvas.screenState);
        assertFalse(GameData.eventRunning);
        assertEquals(0,Profile.flags[10]);
    }

    @Test
    public void aScriptedFightLostShowsNoLotteryNorGameOverAndTheScriptGoesOn() throws Exception
    {
        Battle battle=meetTheDog();
        // a blessed ally would bring the lottery after any other battle
        battle.allies[0].blessed=true;
        battle.allies[0].hp=1;
        // no lucky hit, crit or reflected blow of the hero's ends the dog first
        battle.enemies[0].hp=battle.enemies[0].maxHp=30000;
        battle.enemies[0].str=500;
        Phone.press(48);
        assertTrue(Phone.reach(48,300));
        Phone.press(-7);
        for(int i=0;i<300&&GameCanvas.screenState!=7;i++)
        {
            assertNotEquals(8,GameCanvas.screenState);
            assertNotEquals(60,GameCanvas.screenState);
            Phone.frames(1);
        }
        // the party stands up whole, the hold ends and the script says its next page
        assertEquals(GameData.heroes[0].maxHp,GameData.heroes[0].hp);
        Phone.frames(1);
        assertFalse(Profile.locked);
        assertEquals(10,GameCanvas.screenState);
    }

    @Test
    public void theDogBeatenTheStoryEndsAndGoesBackToTheTitle() throws Exception
    {
        Battle battle=meetTheDog();
        battle.allies[0].str=500;
        Phone.press(48);
        assertTrue(Phone.reach(7,500));
        confirmUntil(42);
        assertEquals(2,Profile.flags[10]);
        Phone.frames(5);
        Phone.press(-5);
        assertTrue(Phone.reach(16,100));
        assertTrue(Phone.reach(2,100));
        assertFalse(GameData.ending);
    }

    @Test
    public void elderTalksAsksAndGivesTheMapBack() throws Exception
    {
        talkTo(9);
        assertEquals(10,GameCanvas.screenState);
        assertEquals("老村长",GameCanvas.speakerName);
        confirmUntil(22);
        assertEquals(2,GameCanvas.menuItems.length);
        Phone.press(-5);
        assertEquals(10,GameCanvas.screenState);
        confirmUntil(51);
        // hidden and shown again on the page that the script turns itself, any key resumes it
        Phone.canvas.hideNotify();
        Phone.canvas.showNotify();
        Phone.frames(3);
        assertEquals(9,GameCanvas.screenState);
        Phone.press(50);
        assertEquals(51,GameCanvas.screenState);
        assertTrue(Phone.reach(42,200));
        Phone.frames(5);
        Phone.press(-5);
        assertTrue(Phone.reach(7,30));
        Phone.frames(1);
        assertFalse(GameData.eventRunning);
        // the quest is taken in the quest log
        assertEquals(1,GameCanvas.instance.getTaskStatus(0));
        assertEquals("拯救小鸡",GameData.currentQuest.title);
    }

    @Test
    public void smithSellsOnePieceOfEquipment() throws Exception
    {
        talkTo(5);
        confirmUntil(35);
        Phone.press(-5);
        assertEquals(36,GameCanvas.screenState);
        Phone.press(-5);
        assertEquals(35,GameCanvas.screenState);
        // the first shelf piece costs a tenth of 120
        assertEquals(988,GameData.money);
        assertEquals(1,GameData.equipBag[0][0]);
        // the purchase message holds the keys while it slides by
        Phone.frames(20);
        Phone.press(-7);
        confirmUntil(7);
        Phone.frames(1);
        assertFalse(GameData.eventRunning);
    }

    @Test
    public void apothecarySellsItemsByTheAmount() throws Exception
    {
        talkTo(14);
        confirmUntil(22);
        Phone.press(-5);
        assertEquals(37,GameCanvas.screenState);
        Phone.press(-5);
        Phone.press(-1);
        Phone.press(-5);
        // two pieces at 2 each; the script asks again (its step 12), then shows the list again
        assertEquals(996,GameData.money);
        assertEquals(2,GameData.itemBag[GameData.findSlot(GameData.itemBag,0)][0]);
        Phone.frames(20);
        assertEquals(10,GameCanvas.screenState);
        confirmUntil(22);
        Phone.press(-7);
        Phone.frames(1);
        assertEquals(7,GameCanvas.screenState);
        assertFalse(GameData.eventRunning);
    }

    @Test
    public void shopsRefuseWithoutMoneyOrRoom() throws Exception
    {
        talkTo(14);
        confirmUntil(22);
        Phone.press(-5);
        Phone.press(-5);
        GameData.money=1;
        Phone.press(-5);
        assertEquals(1,GameData.money);
        assertEquals("钱不够了",GameCanvas.scrollLines[0]);
        GameData.money=1000;
        for(int i=0;i<GameData.bagSize;i++)
        {
            GameData.itemBag[i]=new byte[]{1,1,5};
        }
        confirmUntil(37);
        Phone.press(-5);
        Phone.press(-5);
        assertEquals(1000,GameData.money);
        assertEquals("包裹已经满了",GameCanvas.scrollLines[0]);
    }
}
