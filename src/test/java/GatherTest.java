import static org.junit.Assert.*;

import org.junit.Test;

// Confirm beside a spot on the field gathers its material; locked spots say so; key 0 rides
// only where its purchase is not needed.
public class GatherTest
{
    // The player on the field map (through the town's south exit), at column, row facing down.
    static Actor onField(int column,int row) throws Exception
    {
        if(GameData.actors==null)
        {
            MapTest.newGame();
            GameData.actors[0]=new Actor(9,22,-1);
            Phone.press(-2);
            Phone.frames(4);
        }
        assertEquals(1,GameData.mapId);
        // the last message scroll ends before keys are taken again
        Phone.frames(20);
        GameData.riding=false;
        return GameData.actors[0]=new Actor(column,row,-1);
    }

    @Test
    public void gatheringPutsTheSpotsMaterialInTheBag() throws Exception
    {
        onField(9,7);
        Phone.press(-5);
        assertEquals(45,GameCanvas.screenState);
        assertTrue(GameData.actors[0].gathering);
        assertTrue(Phone.reach(7,40));
        assertFalse(GameData.actors[0].gathering);
        byte slot=GameData.findSlot(GameData.materialBag,8);
        assertEquals(1,GameData.materialBag[slot][0]);
        assertEquals(2,GameData.materialBag[slot][1]);
        assertEquals("\u83b7\u5f97"+GameData.materials[8].name+"x1",GameCanvas.scrollLines[0]);
    }

    @Test
    public void aLockedHerbSpotSaysSo() throws Exception
    {
        onField(3,6);
        Phone.press(-5);
        assertEquals(42,GameCanvas.screenState);
        assertEquals("\u4f60\u73b0\u5728\u8fd8\u4e0d\u80fd\u91c7\u96c6\uff01",GameCanvas.scrollLines[0]);
        assertEquals(-1,GameData.findSlot(GameData.materialBag,0));
        // the message holds until a key is pressed
        Phone.frames(10);
        assertEquals(42,GameCanvas.screenState);
        Phone.press(-5);
        assertTrue(Phone.reach(7,40));
    }

    @Test
    public void ridingMustBeBoughtExceptBesideKind32() throws Exception
    {
        onField(11,7);
        // confirm with no spot ahead leaves no target
        Phone.press(-5);
        Phone.press(48);
        assertFalse(GameData.riding);
        assertEquals("\u8bf7\u5148\u5728\u5546\u57ce\u8d2d\u4e70\u3010\u9a7e\u9a6d\u672f\u3011",GameCanvas.scrollLines[0]);
        // beside a kind-32 spot, once confirm has found it
        GameData.map.spots=GameData.appendEntry(GameData.map.spots,new short[]{16,8,32,2});
        Actor player=onField(16,7);
        Phone.press(-5);
        assertTrue(Phone.reach(7,40));
        Phone.frames(20);
        Phone.press(48);
        assertTrue(GameData.riding);
        assertEquals(GameData.RIDE,player.speed);
        Phone.press(48);
        assertFalse(GameData.riding);
        assertEquals(GameData.WALK,player.speed);
    }
}
