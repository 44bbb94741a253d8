import static org.junit.Assert.*;

import org.junit.Test;

// Jobs 8 and 20: the town's people talk, ask, and sell; the shops check money and room in the bag.
public class EventTest
{
    // A new game on the town map, the player below the person at (column, 6), then up and confirm.
    static void talkTo(int column) throws Exception
    {
        Phone.start();
        if(GameData.actors==null)
        {
            MapTest.newGame();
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
