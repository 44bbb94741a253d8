// Alerts: the game's own SMS purchase screen (state 100) and the purchase locks kept in RMS record 3.
import javax.microedition.lcdui.Graphics;

public final class Alerts
{
    /**
     * The persisted purchase data, RMS record 3 of store "sg_tmq": GameCanvas.initSaveData adds
     * it, readSmsDb fills it in place at boot and writeSmsDb stores it. It is the same array as
     * lockState, so reading the record restores the locks and writing it saves them. Neither
     * field is ever given another array.
     */
    static final byte[] smsDb= new byte[16];

    /**
     * Indexed by offer id: 0 = bought/unlocked, non-zero = locked. The permanent offers 1 (level
     * cap 60), 2 (triple experience) and 7 (riding) are cleared when bought; the consumable
     * offers 6 (levels) and 8 (gold) stay 1.
     */
    static final byte[] lockState= smsDb;

    // status==3 stops the map's right soft key from opening the mall; nothing here sets it.
    static int status= 0;

    // The mall clears it every frame it draws.
    static boolean busy= false;

    // Offer ids, as the mall (shopOptions {2,6,7}), the level check and "not enough gold" use them.
    static final int OFFER_LEVEL_CAP= 1;
    static final int OFFER_TRIPLE_EXP= 2;
    static final int OFFER_LEVELS= 6;
    static final int OFFER_RIDING= 7;
    static final int OFFER_GOLD= 8;

    // Offer 6 adds the 5 levels the mall's "level + 5 > maxLevel" check allows for.
    static final int LEVELS_PER_OFFER= 5;
    // Offer 8 covers the largest single gold cost (20000 to max all skills; revival is 12000).
    static final int GOLD_PER_OFFER= 20000;
    // The level cap with offer 1 bought, as drawShopScreen sets it.
    static final int BOUGHT_LEVEL_CAP= 60;

    // Frames a result message stays up before the screen returns.
    static final int MESSAGE_FRAMES= 20;

    private static final int DEPTH_BACK= 8000;
    private static final int DEPTH_PANEL= 8001;
    private static final int DEPTH_TEXT= 8002;

    // The offer on screen and the state to go back to.
    static int offerId= -1;
    static byte returnState= 7;

    // A result message ("购买成功", "购买失败", "已开通") and the frames it has left; 0 = none.
    static String message= null;
    static int messageTimer= 0;

    static
    {
        lockState[OFFER_LEVEL_CAP]=1;
        lockState[OFFER_TRIPLE_EXP]=1;
        lockState[OFFER_LEVELS]=1;
        lockState[OFFER_RIDING]=1;
        lockState[OFFER_GOLD]=1;
    }

    /**
     * Opens the purchase screen for offer id and remembers the current state to return to. A
     * second call while the screen is already up (the mall's level loop can ask once per party
     * member) is ignored, so the first offer stays and the saved state is not lost to 100.
     */
    static void showOffer(int id)
    {
        if(GameCanvas.screenState==100)
        {
            return;
        }
        offerId=id;
        returnState=GameCanvas.screenState;
        message=null;
        messageTimer=0;
        // A permanent offer that is already bought is not sold again: only "已开通" shows.
        if(isPermanent(id)&&!isLocked(id))
        {
            showMessage("已开通");
        }
        GameCanvas.enterState((byte)100);
    }

    // Paint state 100: masks the screen and draws the offer, or the result message.
    void draw(Graphics g,int x,int y)
    {
        GameCanvas.fillScreen(g,0);
        // Covers anything queued earlier this frame below the panel.
        Painter.drawRect((byte)1,x,y,240,320,true,20,0,DEPTH_BACK);
        Painter.drawRect((byte)1,x+20,y+60,200,200,true,20,4985856,DEPTH_PANEL);
        Painter.drawRect((byte)1,x+20,y+60,200,200,false,20,15062383,DEPTH_PANEL);
        Painter.drawText((byte)4,"商   城",x+120,y+30,33,16637824,DEPTH_TEXT);
        Painter.drawText((byte)4,offerName(offerId),x+120,y+82,33,16637824,DEPTH_TEXT);
        if(messageTimer>0)
        {
            Painter.drawText((byte)4,message,x+120,y+160,33,16777215,DEPTH_TEXT);
            if(--messageTimer==0)
            {
                finish();
            }
            return;
        }
        String[] lines=offerText(offerId);
        for(int i=0;i<lines.length;i++)
        {
            Painter.drawText((byte)4,lines[i],x+120,y+120+i*20,33,16777215,DEPTH_TEXT);
        }
        Painter.drawText((byte)4,"是否发送短信购买？",x+120,y+230,33,16777157,DEPTH_TEXT);
        drawSoftKey("确定",x+2,y+320-2,4|32);
        drawSoftKey("取消",x+240-2,y+320-2,8|32);
    }

    // Key state 100: left soft key or fire buys, right soft key goes back. Keys wait while a
    // result message is up.
    void processKey(int key)
    {
        if(messageTimer>0)
        {
            return;
        }
        switch(key)
        {
        case -6:
        case -5:
        case 53:
            buy();
            break;
        case -7:
            finish();
            break;
        default:
            break;
        }
    }

    // Asks the SMS charge for the offer; only a paid charge grants it and saves the locks.
    private static void buy()
    {
        if(SmsBilling.charge(offerId))
        {
            grant(offerId);
            GameCanvas.writeSmsDb();
            showMessage("购买成功");
        }
        else
        {
            showMessage("购买失败");
        }
    }

    // Gives a paid offer: permanent offers are unlocked, offer 6 adds levels, offer 8 adds gold.
    static void grant(int id)
    {
        switch(id)
        {
        case OFFER_LEVEL_CAP:
            lockState[id]=0;
            FrameTimer.maxLevel=BOUGHT_LEVEL_CAP;
            break;
        case OFFER_TRIPLE_EXP:
        case OFFER_RIDING:
            lockState[id]=0;
            break;
        case OFFER_LEVELS:
            if(GameData.party!=null)
            {
                for(int i=0;i<GameData.party.length;i++)
                {
                    FrameTimer hero=GameData.heroes[GameData.party[i]];
                    hero.level=Math.min(hero.level+LEVELS_PER_OFFER,FrameTimer.maxLevel);
                    hero.refreshStats();
                }
            }
            break;
        case OFFER_GOLD:
            GameData.money+=GOLD_PER_OFFER;
            break;
        default:
            break;
        }
    }

    static boolean isPermanent(int id)
    {
        return id==OFFER_LEVEL_CAP||id==OFFER_TRIPLE_EXP||id==OFFER_RIDING;
    }

    static boolean isLocked(int id)
    {
        return id<0||id>=lockState.length||lockState[id]!=0;
    }

    private static void showMessage(String text)
    {
        message=text;
        messageTimer=MESSAGE_FRAMES;
    }

    // Leaves the offer screen for the state it was opened from.
    private static void finish()
    {
        message=null;
        messageTimer=0;
        GameCanvas.enterState(returnState);
    }

    static String offerName(int id)
    {
        switch(id)
        {
        case OFFER_LEVEL_CAP:
            return "等级上限";
        case OFFER_TRIPLE_EXP:
            return "三倍历练";
        case OFFER_LEVELS:
            return "购买等级";
        case OFFER_RIDING:
            return "驾驭术";
        case OFFER_GOLD:
            return "金币";
        default:
            return "商城道具";
        }
    }

    static String[] offerText(int id)
    {
        switch(id)
        {
        case OFFER_LEVEL_CAP:
            // "The level cap rises from 30 to 60."
            return new String[]{"等级上限由30级", "提升至60级"};
        case OFFER_TRIPLE_EXP:
            // "Battles give triple experience, for good."
            return new String[]{"战斗获得三倍经验", "永久有效"};
        case OFFER_LEVELS:
            // "Every party member gains 5 levels, up to the level cap."
            return new String[]{"全员等级提升5级", "最高至等级上限"};
        case OFFER_RIDING:
            // "Ride on the map, permanently; key 0 turns it on/off."
            return new String[]{"永久开通骑乘", "0号键开启/取消"};
        case OFFER_GOLD:
            // "Receive 20000 gold."
            return new String[]{"获得" + GOLD_PER_OFFER + "金币"};
        default:
            return new String[0];
        }
    }

    // The soft-key labels in drawSoftKeys' place and colour (drawSoftKeys is not static).
    private static void drawSoftKey(String label,int x,int y,int anchor)
    {
        Painter.drawText((byte)4,label,x,y,anchor,16775337,DEPTH_TEXT);
    }
}
