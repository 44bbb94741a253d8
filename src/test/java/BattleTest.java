import static org.junit.Assert.*;

import org.junit.Test;

// Battles met on the field's grass, won, lost (revival, game over) and the
// god-of-wealth lottery after a battle; then the rules of damage, levels and the lottery's prizes.
public class BattleTest
{
    // From wherever the last test stopped, back to the title and a new game on the first map.
    static void newGame() throws Exception
    {
        Phone.start();
        if(GameCanvas.screenState!=2&&GameCanvas.screenState>=7)
        {
            GameCanvas.enterState((byte)18);
        }
        MapTest.newGame();
    }

    // A new game's player walks out of the town's south exit and on the field's grass until
    // enemies meet it, and the battle begins.
    static void meetEnemies() throws Exception
    {
        newGame();
        GameData.actors[0]=new Actor(9,22,-1);
        Phone.press(-2);
        Phone.frames(4);
        assertEquals(1,GameData.mapId);
        for(int i=0;i<300&&GameCanvas.screenState==7;i++)
        {
            Phone.press(i%2==0?-3:-4);
            Phone.frames(4);
        }
        assertNotEquals(7,GameCanvas.screenState);
        assertTrue(Phone.reach(19,100));
        assertTrue(GameData.inBattle);
    }

    // Plays on (stopping a lottery with 5) until the player walks the map again.
    static void backToTheMap()
    {
        for(int i=0;i<1000&&GameCanvas.screenState!=7;i++)
        {
            if(GameCanvas.screenState==60&&!GameCanvas.instance.stopPressed)
            {
                Phone.press(53);
            }
            Phone.frames(1);
        }
        assertEquals(7,GameCanvas.screenState);
    }

    @Test
    public void aBattleOnTheGrassIsWonAndTheMapGoesOn() throws Exception
    {
        meetEnemies();
        Battle battle=GameData.battle;
        FrameTimer hero=battle.allies[0];
        hero.str=500;
        int money=GameData.money;
        int exp=hero.exp;
        int gold=0;
        for(int i=0;i<battle.enemies.length;i++)
        {
            gold+=battle.enemies[i].skills[1];
        }
        // a medicine from the bag first (items, the first one, on the hero, who acts first)
        GameData.addItem(0,2,false);
        hero.hp=50;
        hero.agi=500;
        Phone.frames(2);
        Phone.press(-4);
        Phone.press(-4);
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-5);
        assertEquals(Battle.ACT,battle.state);
        assertEquals(1,GameData.itemBag[0][0]);
        for(int i=0;i<100&&battle.state==Battle.ACT;i++)
        {
            Phone.frames(1);
        }
        assertTrue(hero.hp>50);
        // attack, on the first enemy, a round after another
        for(int i=0;i<100&&battle.state!=Battle.WON;i++)
        {
            Phone.press(-5);
            Phone.frames(3);
        }
        assertEquals(Battle.WON,battle.state);
        assertEquals(money+gold,GameData.money);
        assertTrue(hero.exp>exp||hero.level>1);
        assertTrue(Phone.reach(14,100));
        backToTheMap();
        assertFalse(GameData.inBattle);
        assertEquals(1,GameData.mapId);
        assertEquals(GameData.sceneX,GameData.actors[0].column());
        assertEquals(GameData.sceneY,GameData.actors[0].row());
    }

    @Test
    public void aLostBattleIsRevivedOnceThenGivenUpToTheTitle() throws Exception
    {
        meetEnemies();
        Battle battle=GameData.battle;
        FrameTimer hero=battle.allies[0];
        hero.hp=1;
        hero.str=1;
        hero.crit=0;
        hero.dodge=0;
        Phone.press(48);
        assertTrue(Phone.reach(48,300));
        // too little gold: the gold offer, and back
        Phone.press(-6);
        assertTrue(Phone.reach(100,30));
        Phone.frames(20);
        Phone.press(-7);
        assertEquals(48,GameCanvas.screenState);
        GameData.money=12000;
        Phone.press(-6);
        assertEquals(19,GameCanvas.screenState);
        assertEquals(0,GameData.money);
        assertEquals(hero.maxHp,hero.hp);
        Phone.frames(20);
        hero.hp=1;
        assertTrue(Phone.reach(48,300));
        Phone.press(-7);
        assertTrue(Phone.reach(8,30));
        Phone.press(53);
        assertTrue(Phone.reach(2,30));
        assertFalse(GameData.inBattle);
    }

    @Test
    public void theGodOfWealthBoardStopsAndGrantsItsPrize() throws Exception
    {
        meetEnemies();
        GameData.battle.allies[0].str=500;
        // felling an elite blesses the hero, and the god of wealth comes
        GameData.battle.allies[0].blessed=true;
        Phone.press(48);
        assertTrue(Phone.reach(60,300));
        for(int i=0;i<24;i++)
        {
            GameData.lotterySlots[i]=new short[]{2,0,777};
        }
        int money=GameData.money;
        backToTheMap();
        assertEquals(money+777,GameData.money);
    }

    @Test
    public void damageFollowsStrengthDefenceAndDodging() throws Exception
    {
        Phone.start();
        FrameTimer a=new FrameTimer();
        FrameTimer e=new FrameTimer();
        Battle battle=new Battle(new FrameTimer[]{a},new FrameTimer[]{e});
        a.str=20;
        e.hp=e.maxHp=1000;
        e.def=10;
        battle.hit(a,e,battle.enemyNotes,0,0,false);
        assertTrue(e.hp<=970&&e.hp>=960);
        // a skill adds insight and its power
        a.wis=5;
        e.hp=1000;
        battle.hit(a,e,battle.enemyNotes,0,30,true);
        assertTrue(e.hp<=955&&e.hp>=945);
        // a blow always hurts; a dodge does not
        e.def=1000;
        e.hp=1000;
        battle.hit(a,e,battle.enemyNotes,0,0,false);
        assertEquals(999,e.hp);
        e.dodge=100;
        battle.hit(a,e,battle.enemyNotes,0,0,false);
        assertEquals(999,e.hp);
        // guarding allies take less
        battle.guard[0]=30;
        a.hp=a.maxHp=100;
        e.str=20;
        battle.hit(e,a,battle.allyNotes,0,0,false);
        assertTrue(a.hp>=80&&a.hp<=90);
    }

    @Test
    public void experienceLevelsUpToTheCapAndTriplesOnceBought() throws Exception
    {
        newGame();
        FrameTimer hero=GameData.heroes[GameData.party[0]];
        hero.refreshStats();
        Alerts.lockState[2]=1;
        GameData.addExperience(hero.nextLevelExp,false);
        assertEquals(2,hero.level);
        assertEquals(0,hero.exp);
        GameData.addExperience(30000,false);
        GameData.addExperience(30000,false);
        assertTrue(hero.level<=FrameTimer.maxLevel);
        hero.level=FrameTimer.maxLevel;
        GameData.addExperience(30000,false);
        assertEquals(FrameTimer.maxLevel,hero.level);
        assertEquals(0,hero.exp);
        hero.level=1;
        Alerts.lockState[2]=0;
        GameData.addExperience(5,false);
        Alerts.lockState[2]=1;
        assertEquals(15,hero.exp);
    }

    @Test
    public void theBoardHoldsEveryKindOfPrize() throws Exception
    {
        newGame();
        GameCanvas.instance.gameData.fillLotterySlots();
        int[] kinds=new int[6];
        for(int i=0;i<24;i++)
        {
            short[] slot=GameData.lotterySlots[i];
            kinds[slot[0]+1]++;
            if(slot[0]==0)
            {
                assertTrue(GameData.equipments[slot[1]].requiredLevel<=6);
            }
            if(slot[0]==1)
            {
                assertTrue(slot[1]<=21&&slot[2]>=1&&slot[2]<=3);
            }
            if(slot[0]==2||slot[0]==3)
            {
                assertTrue(slot[2]>0);
            }
        }
        assertArrayEquals(new int[]{4,3,7,4,4,2},kinds);
    }
}
