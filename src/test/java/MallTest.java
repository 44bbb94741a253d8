import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

// The mall (99) opens from the map, an offer's purchase screen (100) asks the billing
// stand-in, and only a paid answer unlocks the offer and keeps it in RMS record 3.
public class MallTest
{
    // The right soft key on the map opens the mall on its first row (三倍历练, offer 2).
    static void openMall() throws Exception
    {
        Phone.start();
        if(GameCanvas.screenState!=7)
        {
            MapTest.newGame();
        }
        Phone.press(-7);
        assertEquals(99,GameCanvas.screenState);
        Phone.frames(1);
    }

    @After
    public void backToTheMap()
    {
        SmsBilling.setPaidForTest(false);
        Alerts.lockState[Alerts.OFFER_TRIPLE_EXP]=1;
        Alerts.lockState[Alerts.OFFER_LEVEL_CAP]=1;
        Phone.frames(Alerts.MESSAGE_FRAMES);
        while(GameCanvas.screenState==100||GameCanvas.screenState==99)
        {
            Phone.press(-7);
        }
    }

    @Test
    public void anOfferConfirmedUnpaidFailsAndStaysLocked() throws Exception
    {
        openMall();
        Phone.press(-5);
        assertEquals(100,GameCanvas.screenState);
        assertEquals(Alerts.OFFER_TRIPLE_EXP,Alerts.offerId);
        Phone.press(-5);
        assertEquals("购买失败",Alerts.message);
        assertEquals(1,Alerts.lockState[Alerts.OFFER_TRIPLE_EXP]);
        Phone.frames(Alerts.MESSAGE_FRAMES);
        assertEquals(99,GameCanvas.screenState);
        // up from the first row wraps to the third, 驾驭术 (offer 7), which a new game shows
        Phone.press(-1);
        Phone.press(-5);
        assertEquals(Alerts.OFFER_RIDING,Alerts.offerId);
        Phone.press(-5);
        assertEquals("购买失败",Alerts.message);
        assertEquals(1,Alerts.lockState[Alerts.OFFER_RIDING]);
        Phone.frames(Alerts.MESSAGE_FRAMES);
        Phone.press(-7);
        assertEquals(7,GameCanvas.screenState);
    }

    @Test
    public void aPaidOfferIsUnlockedAndReadBackFromRecord3() throws Exception
    {
        openMall();
        SmsBilling.setPaidForTest(true);
        Phone.press(-5);
        Phone.press(-5);
        assertEquals("购买成功",Alerts.message);
        assertEquals(0,Alerts.lockState[Alerts.OFFER_TRIPLE_EXP]);
        // a later start begins locked and reads record 3
        Alerts.smsDb[Alerts.OFFER_TRIPLE_EXP]=1;
        Phone.canvas.readSmsDb();
        assertEquals(0,Alerts.lockState[Alerts.OFFER_TRIPLE_EXP]);
    }

    @Test
    public void buyingLevelsPastTheLockedCapOffersTheCap() throws Exception
    {
        openMall();
        FrameTimer hero=GameData.heroes[GameData.party[0]];
        int level=hero.level;
        hero.level=FrameTimer.maxLevel-4;
        Phone.press(-2);
        Phone.press(-5);
        hero.level=level;
        assertEquals(100,GameCanvas.screenState);
        assertEquals(Alerts.OFFER_LEVEL_CAP,Alerts.offerId);
    }
}
