import static org.junit.Assert.*;

import org.junit.Test;

// The MIDlet starts, shows both splashes and the sound prompt, loads, and ends on the title.
public class StartTest
{
    @Test
    public void startsOnTheTitleMenuWithTheTablesLoaded() throws Exception
    {
        Phone.start();
        assertTrue(Phone.reach(12,100));
        Phone.press(-5);
        assertTrue(Phone.reach(2,100));
        assertTrue(GameData.items.length>0);
        assertTrue(GameData.heroes.length>0);
        assertEquals(36,GameData.itemBag.length);
        Phone.press(-2);
        Phone.press(-2);
        assertEquals(2,GameCanvas.cursor3);
        Phone.press(-1);
        Phone.press(-1);
        Phone.press(-1);
        assertEquals(6,GameCanvas.cursor3);
    }
}
