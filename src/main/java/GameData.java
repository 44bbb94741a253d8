import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// The game's world: its tables, the party and bags, the current map and its actors, the battle.
public class GameData
{
    static Random rnd= new Random();

    // tables read at boot
    static ItemType[] equipments;
    static Item[] items;
    static Item[] materials;
    static Recipe[] recipes;
    static Item2[] skillDefs;
    static FrameTimer[] heroes;
    static FrameTimer[] enemyDefs;
    static Viewport[] maps;
    static String[] imageNames;
    static short[] imageIds;
    static String[][] baseRows;
    static String[][] heroRows;
    static String[] questTitles;

    // saved game
    static byte[] party;
    static byte partyCursor;
    static int bagSize= 36;
    static byte[][] equipBag;
    static byte[][] itemBag;
    static byte[][] materialBag;
    static byte[] primaryRecipeIds;
    static byte[] secondaryRecipeIds;
    static int money;
    static short sceneFacing;
    static short sceneX;
    static short sceneY;
    static boolean sceneRiding;
    static byte activeActor;
    static byte mapId;

    // details of the selected equipment row or recipe
    static String[] detailLines;
    static byte[] detailColors;
    static short[][] lotterySlots= new short[24][3];

    static Viewport map;
    // the enemies of an event's fixed fight (Profile.locked)
    static byte[] fixedFoes;
    static Actor[] actors;
    static Battle battle= new Battle();
    static Gathering target= new Gathering();
    static EventScript eventScript= new EventScript();
    static TextTable currentQuest= new TextTable();

    static boolean inBattle;
    static boolean ending;
    static boolean transitioning;
    static boolean eventRunning;
    static boolean eventWaitingInput;
    static boolean eventPending;
    static boolean freshStart;
    static boolean riding;
    static boolean dirty;
    static boolean active;
    static int loadProgress;
    static int frameIndex;

    static int random(int n)
    {
        return n<=0?0:rnd.nextInt(n+1);
    }

    static int randomRange(int low,int high)
    {
        return low+random(high-low);
    }

    static byte randomSocketCount()
    {
        return (byte)random(3);
    }

    static int randomGemCount(int sockets)
    {
        return random(sockets);
    }

    static byte randomGemLevel()
    {
        return (byte)(1+random(2));
    }

    static short imageId(String name)
    {
        for(int i=0;i<imageNames.length;i++)
        {
            if(imageNames[i].equals(name))
            {
                return imageIds[i];
            }
        }
        return -1;
    }

    static byte[][] appendRow(byte[][] rows,byte[] row)
    {
        int n=rows==null?0:rows.length;
        byte[][] result=new byte[n+1][];
        for(int i=0;i<n;i++)
        {
            result[i]=rows[i];
        }
        result[n]=row;
        return result;
    }

    static byte[] appendByte(byte[] values,byte value)
    {
        int n=values==null?0:values.length;
        byte[] result=new byte[n+1];
        for(int i=0;i<n;i++)
        {
            result[i]=values[i];
        }
        result[n]=value;
        return result;
    }

    static boolean hasFreeSlot(byte[][] bag)
    {
        for(int i=0;i<bag.length;i++)
        {
            if(bag[i][0]==0)
            {
                return true;
            }
        }
        return false;
    }

    static byte findSlot(byte[][] bag,int id)
    {
        for(int i=0;i<bag.length;i++)
        {
            if(bag[i][0]!=0&&bag[i][2]==id)
            {
                return (byte)i;
            }
        }
        return -1;
    }

    // Items and materials stack on a row of the same id while it holds no more than 99; else, as
    // equipment does, they take a free row whole.
    static void addItem(byte[] row,byte[][] bag)
    {
        if(row.length==3)
        {
            byte slot=findSlot(bag,row[2]);
            if(slot!=-1&&bag[slot][0]+row[0]<=99)
            {
                bag[slot][0]+=row[0];
                return;
            }
        }
        for(int i=0;i<bag.length;i++)
        {
            if(bag[i][0]==0)
            {
                System.arraycopy(row,0,bag[i],0,row.length);
                return;
            }
        }
    }

    static void addItem(int id,int count,boolean message)
    {
        addItem(new byte[]{(byte)count,1,(byte)id},itemBag);
        if(message)
        {
            GameCanvas.startScroll(new String[]{"\u83b7\u5f97"+items[id].name+"x"+count});
        }
    }

    static void addEquipment(int id,int sockets,boolean message)
    {
        byte[] row=new byte[12];
        row[0]=1;
        row[2]=(byte)id;
        row[3]=(byte)random(equipments[id].strBonus);
        row[4]=(byte)random(equipments[id].defBonus);
        row[5]=(byte)random(equipments[id].agiBonus);
        for(int i=0;i<3;i++)
        {
            row[6+i*2]=(byte)(i<sockets?0:-1);
        }
        addItem(row,equipBag);
        if(message)
        {
            GameCanvas.startScroll(new String[]{"\u83b7\u5f97"+equipments[id].name});
        }
    }

    static void addCurrency(int kind,int amount,boolean message)
    {
        money+=amount;
        if(message)
        {
            GameCanvas.startScroll(new String[]{"\u83b7\u5f97"+amount+"\u4e24"});
        }
    }

    // Every party member gains the amount (three times as much once the triple experience offer
    // is bought) and goes up a level each time it fills nextLevelExp (refreshStats), up to
    // FrameTimer.maxLevel; at the top the experience starts over from 0.
    static void addExperience(int amount,boolean message)
    {
        if(Alerts.lockState[2]==0)
        {
            amount*=3;
        }
        for(int i=0;i<party.length;i++)
        {
            FrameTimer hero=heroes[party[i]];
            hero.exp+=amount;
            hero.refreshStats();
            while(hero.exp>0&&hero.exp>=hero.nextLevelExp)
            {
                if(hero.level<FrameTimer.maxLevel)
                {
                    hero.exp-=hero.nextLevelExp;
                    hero.level++;
                }
                else
                {
                    hero.exp=0;
                }
                hero.refreshStats();
            }
        }
        if(message)
        {
            GameCanvas.startScroll(new String[]{"\u83b7\u5f97\u7ecf\u9a8c"+amount});
        }
    }

    // Empties one row in place; the other rows keep their positions.
    void removeItem(int index,byte[][] rows)
    {
        for(int i=0;i<rows[index].length;i++)
        {
            rows[index][i]=0;
        }
    }

    void removeItem(byte[][] bag,int slot,int count,byte state,boolean changeState)
    {
        bag[slot][0]-=count;
        if(bag[slot][0]<=0)
        {
            removeItem(slot,bag);
            if(changeState)
            {
                GameCanvas.enterState(state);
            }
        }
    }

    void moveItem(byte[][] target,byte[][] source,int targetIndex,int sourceIndex)
    {
        byte[] row=target[targetIndex];
        target[targetIndex]=source[sourceIndex];
        source[sourceIndex]=row;
    }

    // How many the bags and the money allow, as craftSelected takes them: each (id, count) pair from
    // materialBag, id 99 as 300 money a piece, the extra item from itemBag; a stack holds 99.
    static byte maxCraftable(int recipeId)
    {
        Recipe recipe=recipes[recipeId];
        int most=99;
        for(int i=0;i<recipe.ingredients.length;i+=2)
        {
            byte slot=findSlot(materialBag,recipe.ingredients[i]);
            most=Math.min(most,recipe.ingredients[i]==99?money/300:(slot==-1?0:materialBag[slot][0])/recipe.ingredients[i+1]);
        }
        if(recipe.extraItem!=99)
        {
            byte slot=findSlot(itemBag,recipe.extraItem);
            most=Math.min(most,(slot==-1?0:itemBag[slot][0])/recipe.extraCount);
        }
        return (byte)most;
    }

    int calcHeal(int value,int max,int mode)
    {
        return mode==0?value:max*value/100;
    }

    static void grantSkill(FrameTimer hero,int skillId)
    {
        hero.skills=appendByte(hero.skills,(byte)skillId);
    }

    // What a cast costs: the skill's mp (mpCost); for 炼魂 and 龙飞碎月 (12, 14, drawn with a
    // percent sign) that percent of the caster's full mp.
    static int mpCost(FrameTimer caster,Item2 skill)
    {
        return skill==skillDefs[12]||skill==skillDefs[14]?caster.maxMp*skill.mpCost/100:skill.mpCost;
    }

    // Whether the hero can cast the skill now (no side effects: the skill list asks every frame).
    // Outside battle (not compact) only the healing skills can be cast.
    boolean canCast(FrameTimer hero,Item2 skill,boolean compact)
    {
        if(!compact&&skill.effects[1]!=Battle.HEAL)
        {
            return false;
        }
        return hero.mp>=mpCost(hero,skill);
    }

    // Charges the caster for a cast skill.
    void payMp(FrameTimer caster,Item2 skill)
    {
        caster.mp=Math.max(0,caster.mp-mpCost(caster,skill));
    }

    // A recipe book (item type 11) teaches its recipe to list 0 or 1 once, and then leaves the bag.
    void learnRecipe(byte list,byte recipeId,Item item)
    {
        byte[] ids=list==0?primaryRecipeIds:secondaryRecipeIds;
        for(int i=0;ids!=null&&i<ids.length;i++)
        {
            if(ids[i]==recipeId)
            {
                GameCanvas.startScroll(new String[]{"\u5df2\u7ecf\u5b66\u4f1a\u914d\u5236"+recipes[recipeId].name});
                return;
            }
        }
        if(list==0)
        {
            primaryRecipeIds=appendByte(primaryRecipeIds,recipeId);
        }
        else
        {
            secondaryRecipeIds=appendByte(secondaryRecipeIds,recipeId);
        }
        for(int i=0;i<itemBag.length;i++)
        {
            if(itemBag[i][0]!=0&&items[itemBag[i][2]]==item)
            {
                removeItem(itemBag,i,1,(byte)25,true);
                break;
            }
        }
        GameCanvas.startScroll(new String[]{"\u5b66\u4f1a\u914d\u5236"+recipes[recipeId].name});
    }

    // The lines under an equipment piece's name: its required level, its bonuses (strength,
    // defence, agility; colour 2 up, 1 down) and its sockets (a stamp and its count, colour 2, or
    // an empty one, colour 1; -1 is no socket).
    void buildEquipmentDetail(byte[] row)
    {
        String[] names={"\u529b\u91cf","\u9632\u5fa1","\u8eab\u6cd5"};
        int n=1;
        for(int i=3;i<12;i++)
        {
            if(i<6&&row[i]!=0||i>=6&&i%2==0&&row[i]!=-1)
            {
                n++;
            }
        }
        detailLines=new String[n];
        detailColors=new byte[n];
        detailLines[0]="\u9700\u6c42\u7b49\u7ea7"+equipments[row[2]].requiredLevel;
        n=1;
        for(int i=3;i<12;i++)
        {
            if(i<6&&row[i]!=0)
            {
                detailLines[n]=names[i-3]+(row[i]>0?"+":"")+row[i];
                detailColors[n++]=(byte)(row[i]>0?2:1);
            }
            else if(i>=6&&i%2==0&&row[i]!=-1)
            {
                detailLines[n]=row[i]==0?"\u7a7a\u5b54":items[row[i]].name+"\u00d7"+row[i+1];
                detailColors[n++]=(byte)(row[i]==0?1:2);
            }
        }
    }

    // What one of the recipe needs, a line each: a material or the extra item as held/needed,
    // money as 300; colour 1 (red) where the bag or the money falls short.
    void buildRecipeDetail(int recipeId)
    {
        Recipe recipe=recipes[recipeId];
        int n=recipe.ingredients.length/2+(recipe.extraItem!=99?1:0);
        detailLines=new String[n];
        detailColors=new byte[n];
        for(int i=0;i<recipe.ingredients.length;i+=2)
        {
            int id=recipe.ingredients[i];
            byte slot=findSlot(materialBag,id);
            int have=id==99?money:slot==-1?0:materialBag[slot][0];
            int need=id==99?300:recipe.ingredients[i+1];
            detailLines[i/2]=id==99?"\u94f6\u4e24"+need:materials[id].name+" "+have+"/"+need;
            detailColors[i/2]=(byte)(have<need?1:0);
        }
        if(recipe.extraItem!=99)
        {
            byte slot=findSlot(itemBag,recipe.extraItem);
            int have=slot==-1?0:itemBag[slot][0];
            detailLines[n-1]=items[recipe.extraItem].name+" "+have+"/"+recipe.extraCount;
            detailColors[n-1]=(byte)(have<recipe.extraCount?1:0);
        }
    }

    // Keeps where the leader stands (column, row, facing, speed) for the save.
    void keepPlace(int column,int row,int facing,int speed)
    {
        sceneX=(short)column;
        sceneY=(short)row;
        sceneFacing=(short)facing;
        sceneRiding=speed!=WALK;
    }

    // The god-of-wealth board: 24 cells {kind, id, count} in a fixed pattern of kinds (-1 blank,
    // 0 equipment, 1 item, 2 money {2, 0, amount}, 3 experience {3, amount, amount}, 4 spin
    // again); the prizes follow the leader's level: equipment it can wear within 5 levels,
    // medicines (items 0..21), money and experience.
    void fillLotterySlots()
    {
        byte[] kinds={1,2,-1,3,0,1,4,2,1,-1,3,1,0,2,-1,1,3,4,1,2,0,-1,3,1};
        int level=heroes[party[0]].level;
        for(int i=0;i<lotterySlots.length;i++)
        {
            short[] slot=lotterySlots[i];
            slot[0]=kinds[i];
            slot[1]=0;
            slot[2]=1;
            switch(slot[0])
            {
            case 0:
                do
                {
                    slot[1]=(short)random(equipments.length-1);
                }
                while(equipments[slot[1]].requiredLevel>level+5);
                break;
            case 1:
                slot[1]=(short)random(21);
                slot[2]=(short)(1+random(2));
                break;
            case 2:
                slot[2]=(short)(level*100+random(level*100));
                break;
            case 3:
                slot[1]=slot[2]=(short)(level*20+random(level*20));
                break;
            }
        }
    }

    // The player rides at RIDE speed (draw colours it by riding) until stopRiding.
    static void startRiding()
    {
        actors[activeActor].speed=RIDE;
    }

    static void stopRiding()
    {
        actors[activeActor].speed=WALK;
    }

    // Every saved field to its new-game value, from the base and hero tables.
    void initNewGame()
    {
        currentQuest.title=null;
        Profile.flags=new byte[300];
        Profile.entries=new short[10][3];
        for(int i=0;i<heroes.length;i++)
        {
            heroes[i]=readFighter(heroRows[i]);
            heroes[i].id=i;
            StatTable.values[i]=new short[12];
            heroes[i].refreshStats();
        }
        for(int i=0;i<bagSize;i++)
        {
            equipBag[i]=new byte[12];
            itemBag[i]=new byte[3];
            materialBag[i]=new byte[3];
        }
        primaryRecipeIds=null;
        secondaryRecipeIds=null;
        partyCursor=0;
        activeActor=0;
        riding=false;
        sceneRiding=false;
        for(int i=0;i<baseRows.length;i++)
        {
            String[] row=baseRows[i];
            if(row[0].equals("money"))
            {
                money=num(row[1]);
            }
            else if(row[0].equals("party"))
            {
                party=bytes(row[1]);
            }
            else if(row[0].equals("start"))
            {
                mapId=(byte)num(row[1]);
                sceneX=(short)num(row[2]);
                sceneY=(short)num(row[3]);
                sceneFacing=0;
            }
            else if(row[0].equals("flag"))
            {
                Profile.flags[num(row[1])]=(byte)num(row[2]);
            }
        }
        // the mall's third row, 驾驭术, is sold once flag 33 lets key 0 ride
        GameCanvas.slotRows=(byte)(Profile.flags[33]==1?3:2);
        loadProgress=0;
    }

    void quitToMenu()
    {
        Viewport.inGame=false;
        map=null;
        actors=null;
        inBattle=false;
        eventRunning=false;
        ending=false;
        Painter.releaseImages(new int[0]);
    }

    // Puts the player on the current map where the save or the last exit says, with its people.
    void enterMap()
    {
        map=maps[mapId];
        actors=new Actor[1+map.people.length];
        actors[0]=new Actor(sceneX,sceneY,-1);
        actors[0].facing=sceneFacing;
        actors[0].speed=sceneRiding?RIDE:WALK;
        riding=sceneRiding;
        for(int i=0;i<map.people.length;i++)
        {
            actors[i+1]=new Actor(map.people[i][0],map.people[i][1],map.people[i][2]);
        }
        activeActor=0;
        heldKey=0;
        Viewport.inGame=true;
    }

    boolean blocked(int column,int row)
    {
        if(column<0||row<0||column>=map.columns||row>=map.rows)
        {
            return true;
        }
        char tile=map.tile(column,row);
        if(tile=='#'||tile=='~'||Viewport.find(map.spots,column,row)!=null)
        {
            return true;
        }
        for(int i=0;i<actors.length;i++)
        {
            if(i!=activeActor&&actors[i].column()==column&&actors[i].row()==row)
            {
                return true;
            }
        }
        return false;
    }

    // The direction a key walks: 0 down, 1 left, 2 right, 3 up, or -1.
    static int direction(int key)
    {
        switch(key)
        {
        case GameCanvas.KEY_DOWN:
        case GameCanvas.KEY_8:
            return 0;
        case GameCanvas.KEY_LEFT:
        case GameCanvas.KEY_4:
            return 1;
        case GameCanvas.KEY_RIGHT:
        case GameCanvas.KEY_6:
            return 2;
        case GameCanvas.KEY_UP:
        case GameCanvas.KEY_2:
            return 3;
        }
        return -1;
    }

    static final int[] STEP_X= {0,-1,1,0};
    static final int[] STEP_Y= {1,0,0,-1};
    static final int WALK= 4;
    static final int RIDE= 8;
    static int heldKey;

    // After a battle the story holds (Profile.locked), whatever its end: the party stands up whole
    // for what follows.
    void restoreParty()
    {
        for(int i=0;i<battle.allies.length;i++)
        {
            battle.allies[i].hp=battle.allies[i].maxHp;
            battle.allies[i].mp=battle.allies[i].maxMp;
            battle.allies[i].setStatus((byte)0);
        }
    }

    // The battle met on this step: the party against one to party size + 1 of the map's enemies,
    // or against an event's fixed foes while the story holds.
    // The player's place is kept first, as the save keeps it, since enterGame enters the map anew.
    void startBattle()
    {
        Actor player=actors[activeActor];
        keepPlace(player.column(),player.row(),player.facing,player.speed);
        FrameTimer[] allies=new FrameTimer[party.length];
        for(int i=0;i<allies.length;i++)
        {
            allies[i]=heroes[party[i]];
            allies[i].blessed=false;
            allies[i].setStatus((byte)0);
        }
        FrameTimer[] foes=new FrameTimer[Profile.locked?fixedFoes.length:1+random(party.length)];
        for(int i=0;i<foes.length;i++)
        {
            foes[i]=Battle.copy(enemyDefs[Profile.locked?fixedFoes[i]:map.enemies[random(map.enemies.length-1)]]);
        }
        battle=new Battle(allies,foes);
        inBattle=true;
    }

    // One step of the map loading a frame; the map is entered half way and the bar is full at 40.
    boolean isLoaded()
    {
        if(loadProgress<40)
        {
            loadProgress++;
            if(loadProgress==20)
            {
                enterMap();
                InputState.playTrack(map.musicId,-1);
            }
            return false;
        }
        return true;
    }

    // A flash of the colour over the screen (Overlay.draw), fading by step a frame.
    void startFade(int step,int color)
    {
        Overlay.flashColor=color;
        Overlay.flashStep=step;
        Overlay.flashLevel=10;
    }

    // The plain backdrop of the wait screens and the battle, over the whole screen at that depth.
    void drawScene(int x,int layer)
    {
        Painter.drawRect((byte)1,Viewport.originX+x,Viewport.originY,Viewport.screenWidth,Viewport.screenHeight,true,20,0x102040,layer);
    }

    // One frame of the map: the player walks on while a direction is held, the view follows.
    void update()
    {
        Actor player=actors[activeActor];
        if(player.step())
        {
            arrive(player);
        }
        if(player.ready&&heldKey!=0&&GameCanvas.screenState==GameCanvas.BASE_STATE)
        {
            walk(player,direction(heldKey));
        }
        Viewport.originX=map.viewXFor(player.x+8);
        Viewport.originY=map.viewYFor(player.y-8);
        // what the player faces, for the map's keys
        target.adjacentIndex();
    }

    void walk(Actor player,int dir)
    {
        if(dir<0)
        {
            return;
        }
        player.facing=dir;
        int column=player.column()+STEP_X[dir];
        int row=player.row()+STEP_Y[dir];
        if(!blocked(column,row))
        {
            player.targetX=column*Viewport.TILE;
            player.targetY=(row+1)*Viewport.TILE;
            player.ready=false;
        }
    }

    // The player has come onto a tile: an exit leads to its map, an event runs, grass may hide enemies.
    void arrive(Actor player)
    {
        int column=player.column();
        int row=player.row();
        short[] exit=Viewport.find(map.exits,column,row);
        if(exit!=null)
        {
            mapId=(byte)exit[2];
            sceneX=exit[3];
            sceneY=exit[4];
            sceneFacing=(short)player.facing;
            sceneRiding=riding;
            enterMap();
            InputState.playTrack(map.musicId,-1);
            return;
        }
        short[] event=Viewport.find(map.events,column,row);
        if(event!=null)
        {
            eventScript.start(event[2]);
            return;
        }
        if(map.tile(column,row)==','&&map.enemies!=null&&random(99)<map.encounterRate)
        {
            heldKey=0;
            GameCanvas.enterState((byte)20);
        }
    }

    // The map with its people, under every menu.
    void draw(Graphics g)
    {
        int first=Math.max(0,Viewport.originX/Viewport.TILE);
        int top=Math.max(0,Viewport.originY/Viewport.TILE);
        for(int row=top;row<Math.min(map.rows,top+21);row++)
        {
            for(int column=first;column<Math.min(map.columns,first+16);column++)
            {
                Painter.drawRect((byte)1,column*Viewport.TILE,row*Viewport.TILE,Viewport.TILE,Viewport.TILE,true,20,tileColor(map.tile(column,row)),0);
            }
        }
        for(int i=0;i<map.spots.length;i++)
        {
            Painter.drawRoundRect((byte)0,map.spots[i][0]*Viewport.TILE+2,map.spots[i][1]*Viewport.TILE+2,12,12,6,6,true,20,0x33CC33,1);
        }
        for(int i=0;i<actors.length;i++)
        {
            Actor actor=actors[i];
            Painter.drawRect((byte)1,actor.x+2,actor.y-1,12,14,true,36,i==activeActor?(riding?0xCC6600:0x2255DD):0xDD3333,2);
            Painter.drawRect((byte)1,actor.x+6+STEP_X[actor.facing]*4,actor.y-7+STEP_Y[actor.facing]*4,4,4,true,20,0xFFFFFF,2);
        }
    }

    static int tileColor(char tile)
    {
        switch(tile)
        {
        case '#':
            return 0x555555;
        case '~':
            return 0x2266AA;
        case ',':
            return 0x337733;
        }
        return 0x998866;
    }

    // Centres the view on the active player while a dialogue or a fade holds the player.
    void followPlayer()
    {
        Viewport.originX=map.viewXFor(actors[activeActor].x+8);
        Viewport.originY=map.viewYFor(actors[activeActor].y-8);
    }

    void tick()
    {
        eventScript.update();
    }

    void refresh()
    {
        dirty=false;
    }

    // A direction key walks; confirm talks to the person the player faces.
    void onKey(int key)
    {
        if(GameCanvas.screenState!=GameCanvas.BASE_STATE)
        {
            return;
        }
        Actor player=actors[activeActor];
        if(direction(key)>=0)
        {
            heldKey=key;
            if(player.ready)
            {
                walk(player,direction(key));
            }
        }
        else if((key==GameCanvas.KEY_FIRE||key==GameCanvas.KEY_5)&&player.ready)
        {
            int column=player.column()+STEP_X[player.facing];
            int row=player.row()+STEP_Y[player.facing];
            for(int i=0;i<actors.length;i++)
            {
                if(i!=activeActor&&actors[i].column()==column&&actors[i].row()==row)
                {
                    actors[i].facing=3-player.facing;
                    eventScript.start(actors[i].script);
                }
            }
        }
    }

    void onKeyReleased(int key)
    {
        if(key==heldKey)
        {
            heldKey=0;
        }
    }

    // Reads a table shipped with the game: a row a line, fields split by tabs; '#' lines are skipped.
    static String[][] readTable(String name)
    {
        String text="";
        try
        {
            InputStream in=GameData.class.getResourceAsStream("/data/"+name+".txt");
            byte[] buffer=new byte[1024];
            byte[] all=new byte[0];
            int n;
            while((n=in.read(buffer))>0)
            {
                byte[] grown=new byte[all.length+n];
                System.arraycopy(all,0,grown,0,all.length);
                System.arraycopy(buffer,0,grown,all.length,n);
                all=grown;
            }
            in.close();
            text=new String(all,"UTF-8");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        String[] lines=split(text,'\n');
        int count=0;
        for(int i=0;i<lines.length;i++)
        {
            if(lines[i].trim().length()>0&&!lines[i].startsWith("#"))
            {
                count++;
            }
        }
        String[][] rows=new String[count][];
        count=0;
        for(int i=0;i<lines.length;i++)
        {
            if(lines[i].trim().length()>0&&!lines[i].startsWith("#"))
            {
                rows[count++]=split(lines[i].trim(),'\t');
            }
        }
        return rows;
    }

    static String[] split(String text,char separator)
    {
        int count=1;
        for(int i=0;i<text.length();i++)
        {
            if(text.charAt(i)==separator)
            {
                count++;
            }
        }
        String[] parts=new String[count];
        int from=0;
        for(int i=0;i<count;i++)
        {
            int to=text.indexOf(separator,from);
            if(to<0)
            {
                to=text.length();
            }
            parts[i]=text.substring(from,to);
            from=to+1;
        }
        return parts;
    }

    // The number of rows whose first column is kind.
    static int count(String[][] rows,String kind)
    {
        int n=0;
        for(int i=0;i<rows.length;i++)
        {
            if(rows[i][0].equals(kind))
            {
                n++;
            }
        }
        return n;
    }

    static int num(String text)
    {
        return Integer.parseInt(text.trim());
    }

    // A comma list of numbers; "-" is an empty list.
    static byte[] bytes(String text)
    {
        if(text.equals("-"))
        {
            return null;
        }
        String[] parts=split(text,',');
        byte[] values=new byte[parts.length];
        for(int i=0;i<parts.length;i++)
        {
            values[i]=(byte)num(parts[i]);
        }
        return values;
    }

    // base: the bag size, the image names, and the new game's money, party, start and flags.
    void loadBase()
    {
        baseRows=readTable("base");
        imageNames=new String[count(baseRows,"image")];
        imageIds=new short[imageNames.length];
        int images=0;
        for(int i=0;i<baseRows.length;i++)
        {
            if(baseRows[i][0].equals("bag"))
            {
                bagSize=num(baseRows[i][1]);
            }
            if(baseRows[i][0].equals("image"))
            {
                imageNames[images]=baseRows[i][1];
                imageIds[images++]=(short)num(baseRows[i][2]);
            }
        }
        equipBag=new byte[bagSize][12];
        itemBag=new byte[bagSize][3];
        materialBag=new byte[bagSize][3];
        Profile.flags=new byte[300];
        Profile.entries=new short[10][3];
    }

    void loadItems()
    {
        String[][] rows=readTable("equipments");
        equipments=new ItemType[rows.length];
        for(int i=0;i<rows.length;i++)
        {
            ItemType type=equipments[i]=new ItemType();
            type.name=rows[i][0];
            type.price=num(rows[i][1]);
            type.icon=(byte)num(rows[i][2]);
            type.category=(byte)num(rows[i][3]);
            type.requiredLevel=num(rows[i][4]);
            type.strBonus=num(rows[i][5]);
            type.defBonus=num(rows[i][6]);
            type.agiBonus=num(rows[i][7]);
        }
        items=readItems("items");
        materials=readItems("materials");
        rows=readTable("recipes");
        recipes=new Recipe[rows.length];
        for(int i=0;i<rows.length;i++)
        {
            Recipe recipe=recipes[i]=new Recipe();
            recipe.name=rows[i][0];
            recipe.ingredients=bytes(rows[i][1]);
            recipe.extraItem=(byte)num(rows[i][2]);
            recipe.extraCount=num(rows[i][3]);
            recipe.result=(byte)num(rows[i][4]);
        }
    }

    // name, description, price, icon, then for items: type, target, occasion, param, level,
    // statType, statValue
    static Item[] readItems(String name)
    {
        String[][] rows=readTable(name);
        Item[] list=new Item[rows.length];
        for(int i=0;i<rows.length;i++)
        {
            Item item=list[i]=new Item();
            item.name=rows[i][0];
            item.description=rows[i][1];
            item.price=num(rows[i][2]);
            item.icon=(byte)num(rows[i][3]);
            if(rows[i].length>4)
            {
                item.type=(byte)num(rows[i][4]);
                item.target=(byte)num(rows[i][5]);
                item.occasion=(byte)num(rows[i][6]);
                item.param=(short)num(rows[i][7]);
                item.level=(short)num(rows[i][8]);
                item.statType=(byte)num(rows[i][9]);
                item.statValue=num(rows[i][10]);
            }
        }
        return list;
    }

    // name, text, mp cost, target type, effects
    void loadSkills()
    {
        String[][] rows=readTable("skills");
        skillDefs=new Item2[rows.length];
        for(int i=0;i<rows.length;i++)
        {
            Item2 skill=skillDefs[i]=new Item2();
            skill.name=rows[i][0];
            skill.description=rows[i][1];
            skill.mpCost=num(rows[i][2]);
            skill.targetType=num(rows[i][3]);
            byte[] effects=bytes(rows[i][4]);
            skill.effects=new int[effects.length];
            for(int j=0;j<effects.length;j++)
            {
                skill.effects[j]=effects[j];
            }
        }
    }

    // name, kind, level, hp, mp, str, agi, vit, wis, dodge, counter, combo, def, reflect, crit, skills
    void loadRoles()
    {
        heroRows=readTable("heroes");
        heroes=new FrameTimer[heroRows.length];
        StatTable.values=new short[heroRows.length][12];
        for(int i=0;i<heroRows.length;i++)
        {
            heroes[i]=readFighter(heroRows[i]);
            heroes[i].id=i;
            heroes[i].refreshStats();
        }
    }

    static FrameTimer readFighter(String[] row)
    {
        FrameTimer fighter=new FrameTimer();
        fighter.name=row[0];
        fighter.kind=(byte)num(row[1]);
        fighter.level=num(row[2]);
        fighter.hp=fighter.maxHp=num(row[3]);
        fighter.mp=fighter.maxMp=num(row[4]);
        fighter.str=num(row[5]);
        fighter.agi=num(row[6]);
        fighter.vit=num(row[7]);
        fighter.wis=num(row[8]);
        fighter.dodge=num(row[9]);
        fighter.counter=num(row[10]);
        fighter.combo=num(row[11]);
        fighter.def=num(row[12]);
        fighter.reflect=num(row[13]);
        fighter.crit=num(row[14]);
        fighter.skills=bytes(row[15]);
        return fighter;
    }

    // the same columns as heroes; the skills column holds the experience and money it gives
    void loadEnemies()
    {
        String[][] rows=readTable("enemies");
        enemyDefs=new FrameTimer[rows.length];
        for(int i=0;i<rows.length;i++)
        {
            enemyDefs[i]=readFighter(rows[i]);
        }
    }

    void loadMaps()
    {
        eventScript.load();
        String[][] rows=readTable("maps");
        maps=new Viewport[count(rows,"map")];
        Viewport one=null;
        int row=0;
        int count=0;
        for(int i=0;i<rows.length;i++)
        {
            String[] r=rows[i];
            String kind=r[0];
            if(kind.equals("map"))
            {
                one=maps[count++]=new Viewport();
                one.columns=num(r[1]);
                one.rows=num(r[2]);
                one.musicId=num(r[3]);
                one.tiles=new String[one.rows];
                row=0;
            }
            else if(kind.equals("row"))
            {
                one.tiles[row++]=r[1];
            }
            else if(kind.equals("enemies"))
            {
                one.enemies=bytes(r[1]);
                one.encounterRate=num(r[2]);
            }
            else
            {
                short[] entry=new short[r.length-1];
                for(int j=0;j<entry.length;j++)
                {
                    entry[j]=(short)num(r[j+1]);
                }
                if(kind.equals("exit"))
                {
                    one.exits=appendEntry(one.exits,entry);
                }
                else if(kind.equals("person"))
                {
                    one.people=appendEntry(one.people,entry);
                }
                else if(kind.equals("event"))
                {
                    one.events=appendEntry(one.events,entry);
                }
                else if(kind.equals("spot"))
                {
                    one.spots=appendEntry(one.spots,entry);
                }
            }
        }
    }

    static short[][] appendEntry(short[][] list,short[] entry)
    {
        short[][] result=new short[list.length+1][];
        System.arraycopy(list,0,result,0,list.length);
        result[list.length]=entry;
        return result;
    }

    // quest: title and detail text, one a quest; page: a tutorial page
    void loadTasks()
    {
        String[][] rows=readTable("tasks");
        int quests=count(rows,"quest");
        questTitles=new String[quests];
        TextTable.questTexts=new String[quests];
        TextTable.pageTexts=new String[rows.length-quests];
        int pages=0;
        quests=0;
        for(int i=0;i<rows.length;i++)
        {
            if(rows[i][0].equals("quest"))
            {
                questTitles[quests]=rows[i][1];
                TextTable.questTexts[quests++]=rows[i][2];
            }
            else
            {
                TextTable.pageTexts[pages++]=rows[i][1];
            }
        }
    }

    // Points currentQuest at the last quest that the flags hold at status 1 where the flags in
    // before give it another status: the quest an event's flag step takes, or on loading one
    // taken since a blank game.
    static void takeQuest(byte[] before)
    {
        byte[] now=Profile.flags;
        for(int j=0;j<questTitles.length;j++)
        {
            Profile.flags=before;
            int was=GameCanvas.instance.getTaskStatus(j);
            Profile.flags=now;
            if(was!=1&&GameCanvas.instance.getTaskStatus(j)==1)
            {
                currentQuest.title=questTitles[j];
            }
        }
    }
}
