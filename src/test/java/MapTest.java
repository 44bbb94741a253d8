import static org.junit.Assert.*;

import org.junit.Test;

// A new game reaches the first map, and the player walks it tile by tile.
public class MapTest
{
    static void newGame() throws Exception
    {
        Phone.start();
        if(Phone.reach(12,100))
        {
            Phone.press(-5);
        }
        Phone.reach(2,100);
        GameCanvas.cursor3=1;
        Phone.press(-5);
        assertEquals(0,GameCanvas.screenState);
        Phone.press(-7);
        assertTrue(Phone.reach(7,200));
        // the map holds the keys for its first frames
        Phone.frames(4);
    }

    @Test
    public void newGameWalksTheMapAndLeavesThroughAnExit() throws Exception
    {
        newGame();
        Actor player=GameData.actors[0];
        assertEquals(9,player.column());
        assertEquals(10,player.row());
        Phone.press(-4);
        Phone.frames(4);
        assertEquals(10,player.column());
        // the town's west wall stops the player
        for(int i=0;i<12;i++)
        {
            Phone.press(-3);
            Phone.frames(4);
        }
        assertEquals(1,player.column());
        GameData.actors[0]=player=new Actor(9,22,-1);
        Phone.press(-2);
        Phone.frames(4);
        assertEquals(1,GameData.mapId);
        assertEquals(11,GameData.actors[0].column());
    }
}
