/*
 * Checks the title menu's entries through key presses. Each test places cursor3 with title and
 * ends on state 2, so the next one starts there. title skips the splash (12) when it is still
 * shown. The exit test puts state 2 back itself with enterState, and the more-games test listens
 * for the emulator's message to see which link the phone was asked to open.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

// The title menu (sound settings, help and about, leaving, more games) and the
// pause that hiding the canvas brings. Each test ends back on the title.
public class TitleTest
{
    // Starts the game once and puts the title cursor on the entry.
    static void title(int entry) throws Exception
    {
        Phone.start();
        // After the first run the splash is gone, so reach fails and no key is pressed.
        if(Phone.reach(12,100))
        {
            Phone.press(-5);
        }
        assertTrue(Phone.reach(2,100));
        GameCanvas.cursor3=entry;
    }

    @Test
    public void soundSettingsStepTheVolumeByTwentyWithinTheLimits() throws Exception
    {
        title(2);
        // Volume starts at 100 so the first right press shows the upper limit.
        InputState.setVolume(100);
        Phone.press(-5);
        assertEquals(4,GameCanvas.screenState);
        Phone.press(-4);
        assertEquals(100,InputState.volume);
        Phone.press(-3);
        assertEquals(80,InputState.volume);
        // From 80, four left presses reach 0 and the fifth stays there: 80 - 4 * 20 = 0.
        for(int i=0;i<5;i++)
        {
            Phone.press(-3);
        }
        assertEquals(0,InputState.volume);
        Phone.press(-7);
        assertEquals(2,GameCanvas.screenState);
    }

    @Test
    public void helpAndAboutTurnTheirPagesAndGoBack() throws Exception
    {
        title(3);
        Phone.press(-5);
        assertEquals(5,GameCanvas.screenState);
        // 40 lines of story and controls, 11 a page
        assertEquals(4,GameCanvas.pageCount);
        // Four right presses stop on page 3, the last of 4, because cursor3 holds the page and
        // does not go past pageCount - 1.
        for(int i=0;i<4;i++)
        {
            Phone.press(-4);
        }
        assertEquals(3,GameCanvas.cursor3);
        Phone.press(-3);
        assertEquals(2,GameCanvas.cursor3);
        Phone.press(-7);
        assertEquals(2,GameCanvas.screenState);
        GameCanvas.cursor3=4;
        Phone.press(-5);
        assertEquals(6,GameCanvas.screenState);
        assertEquals(1,GameCanvas.pageCount);
        // About has a single page, so right leaves cursor3 at 0.
        Phone.press(-4);
        assertEquals(0,GameCanvas.cursor3);
        Phone.press(-7);
        assertEquals(2,GameCanvas.screenState);
    }

    @Test
    public void entrySixEmptiesTheSaveSlotsAndEntryFiveLeavesTheGame() throws Exception
    {
        title(6);
        // Record 1 and slotDates[0] get four nonzero bytes so entry six has something to clear.
        RecordStore store=RecordStore.openRecordStore("sg_tmq",true);
        store.setRecord(1,new byte[]{5,6,7,8},0,4);
        store.closeRecordStore();
        GameCanvas.slotDates[0]=new byte[]{5,6,7,8};
        Phone.press(-5);
        store=RecordStore.openRecordStore("sg_tmq",false);
        // Afterwards the store holds three records: record 1 is four zero bytes and record 3
        // equals Alerts.smsDb.
        assertEquals(3,store.getNumRecords());
        assertArrayEquals(new byte[4],store.getRecord(1));
        assertArrayEquals(Alerts.smsDb,store.getRecord(3));
        store.closeRecordStore();
        assertEquals(0,GameCanvas.slotDates[0][1]);

        GameCanvas.cursor3=5;
        Phone.press(-5);
        assertEquals(17,GameCanvas.screenState);
        // Leaving takes effect on the tenth frame after state 17: nine frames keep this MIDlet
        // current, and one more replaces it.
        Phone.frames(9);
        assertSame(GameMIDlet.instance,MIDletBridge.getCurrentMIDlet());
        Phone.frames(1);
        assertNotSame(GameMIDlet.instance,MIDletBridge.getCurrentMIDlet());
        // The title state is entered by hand so that later tests find state 2.
        GameCanvas.enterState((byte)2);
    }

    @Test
    public void moreGamesCycleAndAskThePhoneToOpenTheEntrysLink() throws Exception
    {
        final String[] shown=new String[1];
        // Catches the text the emulator shows when the game asks the phone to open a link; it
        // arrives on another thread, hence the polling below for up to 40 * 50 ms.
        Message.addListener(new MessageListener()
        {
            public void showMessage(int level,String title,String text,Throwable error)
            {
                shown[0]=text;
            }
        });
        title(0);
        Phone.press(-7);
        assertEquals(115,GameCanvas.screenState);
        Phone.press(-4);
        assertEquals(1,GameCanvas.cursor3);
        // The press's own frame and these 49 leave cursor3 at 1; the next frame moves it to 2 by
        // itself.
        Phone.frames(49);
        assertEquals(1,GameCanvas.cursor3);
        Phone.frames(1);
        assertEquals(2,GameCanvas.cursor3);
        Phone.press(-3);
        // Left returns to entry 1, whose link the left soft key then requests.
        Phone.press(-6);
        for(int i=0;i<40&&shown[0]==null;i++)
        {
            Thread.sleep(50);
        }
        assertTrue(shown[0].endsWith(GameMIDlet.ENTRY_LINKS[1]));
        Phone.press(-7);
        assertEquals(2,GameCanvas.screenState);
    }

    @Test
    public void hidingTheCanvasPausesAndAnyKeyResumes() throws Exception
    {
        title(2);
        Phone.press(-5);
        // Hiding and then showing the canvas puts the game in state 9 within three frames; key 50
        // brings back the sound screen (4).
        Phone.canvas.hideNotify();
        Phone.canvas.showNotify();
        Phone.frames(3);
        assertEquals(9,GameCanvas.screenState);
        Phone.press(50);
        assertEquals(4,GameCanvas.screenState);
        Phone.press(-7);
        assertEquals(2,GameCanvas.screenState);
    }
}
