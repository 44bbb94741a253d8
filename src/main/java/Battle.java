// A battle between the party and a group of enemies. The allies are the party's heroes themselves,
// the enemies copies of the enemy table's rows. Each round every living ally is given an action
// (attack, skill or item; key 0 lets them all attack by themselves), then everyone acts in order
// of agility, one action every ACT_FRAMES frames.
public class Battle
{
    // state: -1 the wipe before the battle, then CHOOSE, ACT, and WON or LOST
    static final byte CHOOSE= 0;
    static final byte ACT= 1;
    static final byte WON= 2;
    static final byte LOST= 3;
    // setStatus: 0 well, 1 poisoned (loses a tenth of its life each round), 2 stunned (misses its
    // next action), 3 炼魂 (needed by 魂斩 13 and 龙飞碎月 14)
    static final byte POISON= 1;
    static final byte STUN= 2;
    static final byte SOUL= 3;
    static final int ACT_FRAMES= 12;
    static final int END_FRAMES= 40;
    static final String[] COMMANDS= {"\u653b\u51fb","\u6280\u80fd","\u7269\u54c1"};

    FrameTimer[] allies= new FrameTimer[0];
    FrameTimer[] enemies= new FrameTimer[0];
    byte state= -1;
    // key 0: every ally attacks by itself until it is pressed again
    boolean auto;
    // the ally choosing, and its menu: 0 commands, 1 skills, 2 items, 3 the target
    int actor;
    int menu;
    int cursor;
    // per ally: {0 attack / 1 skill / 2 item, skill or item id, target (-1 all), bag slot}
    int[][] plan;
    // the action waiting for its target, and whether the target is an ally
    int[] pending;
    boolean onAllies;
    // the defence the guarding skills add to each ally for this battle
    int[] guard;
    // who acts this round (ally i, or enemy allies.length+i), the next one, frames to wait
    int[] order;
    int turn;
    int timer;
    String message;
    // what the last action did to each fighter: "-27", "+40", "闪避"
    String[] allyNotes;
    String[] enemyNotes;
    // the winnings, and who went up a level
    int exp;
    int gold;
    String levelUps;
    int frame;

    Battle()
    {
        this(new FrameTimer[0],new FrameTimer[0]);
    }

    Battle(FrameTimer[] allies,FrameTimer[] enemies)
    {
        this.allies=allies;
        this.enemies=enemies;
        plan=new int[allies.length][];
        guard=new int[allies.length];
        allyNotes=new String[allies.length];
        enemyNotes=new String[enemies.length];
    }

    // A fresh enemy from its row of the enemy table; its skills hold the experience and money.
    static FrameTimer copy(FrameTimer row)
    {
        FrameTimer enemy=new FrameTimer();
        enemy.name=row.name;
        enemy.id=row.id;
        enemy.kind=row.kind;
        enemy.level=row.level;
        enemy.hp=enemy.maxHp=row.maxHp;
        enemy.mp=enemy.maxMp=row.maxMp;
        enemy.str=row.str;
        enemy.agi=row.agi;
        enemy.vit=row.vit;
        enemy.wis=row.wis;
        enemy.dodge=row.dodge;
        enemy.counter=row.counter;
        enemy.combo=row.combo;
        enemy.def=row.def;
        enemy.reflect=row.reflect;
        enemy.crit=row.crit;
        enemy.skills=row.skills;
        return enemy;
    }

    // CHOOSE starts a round of choices with the first living ally (the wipe and the revival).
    void setState(byte value)
    {
        state=value;
        if(value==CHOOSE)
        {
            actor=-1;
            menu=0;
            cursor=0;
            plan=new int[allies.length][];
        }
    }

    // True when every ally has fallen.
    boolean allFallen()
    {
        return alive(allies)==0;
    }

    static int alive(FrameTimer[] side)
    {
        int n=0;
        for(int i=0;i<side.length;i++)
        {
            if(side[i].hp>0)
            {
                n++;
            }
        }
        return n;
    }

    // The fighter at index if it stands, else the next standing one (index -1: a random one).
    static int pick(FrameTimer[] side,int index)
    {
        if(index<0||index>=side.length)
        {
            index=GameData.random(side.length-1);
        }
        for(int i=0;i<side.length;i++)
        {
            if(side[(index+i)%side.length].hp>0)
            {
                return (index+i)%side.length;
            }
        }
        return -1;
    }

    // what a skill does (its effects[1]): hit, heal, raise defence, raise one's own, poison, stun
    static final int HEAL= 1;
    static final int GUARD= 2;
    static final int GUARD_SELF= 3;
    static final int POISONS= 4;
    static final int STUNS= 5;

    FrameTimer fighter(int who)
    {
        return who<allies.length?allies[who]:enemies[who-allies.length];
    }

    void handleBattleKey(int key)
    {
        if(key==GameCanvas.KEY_0)
        {
            auto=!auto;
            return;
        }
        // the mall, from where it returns here (GameData.inBattle)
        if(key==-7&&menu==0&&(state==CHOOSE||state==ACT))
        {
            GameCanvas.enterState((byte)99);
            return;
        }
        if(state!=CHOOSE||actor<0||actor>=allies.length)
        {
            return;
        }
        message=null;
        FrameTimer[] side=onAllies?allies:enemies;
        int count=menu==0?COMMANDS.length:menu==1?allies[actor].skills.length:menu==2?itemCount():side.length;
        switch(key)
        {
        case GameCanvas.KEY_UP:
        case GameCanvas.KEY_2:
        case GameCanvas.KEY_LEFT:
        case GameCanvas.KEY_4:
            do
            {
                cursor=(cursor+count-1)%count;
            }
            while(menu==3&&side[cursor].hp<=0&&!onAllies);
            break;
        case GameCanvas.KEY_DOWN:
        case GameCanvas.KEY_8:
        case GameCanvas.KEY_RIGHT:
        case GameCanvas.KEY_6:
            do
            {
                cursor=(cursor+1)%count;
            }
            while(menu==3&&side[cursor].hp<=0&&!onAllies);
            break;
        case GameCanvas.KEY_SOFT_RIGHT:
            // back: from the target to the attack, skill or item list; from a list to the commands
            if(menu==3)
            {
                menu=pending[0];
                cursor=0;
            }
            else
            {
                cursor=menu;
                menu=0;
            }
            break;
        case GameCanvas.KEY_SOFT_LEFT:
        case GameCanvas.KEY_FIRE:
        case GameCanvas.KEY_5:
            choose();
            break;
        }
    }

    int itemCount()
    {
        byte[][] slots=GameCanvas.instance.slots;
        int n=0;
        while(n<slots.length&&slots[n][0]!=0)
        {
            n++;
        }
        return n;
    }

    void choose()
    {
        FrameTimer hero=allies[actor];
        GameCanvas canvas=GameCanvas.instance;
        switch(menu)
        {
        case 0:
            if(cursor==0)
            {
                target(new int[]{0,0,0,0},false);
            }
            else if(cursor==1&&hero.skills!=null&&hero.skills.length>0)
            {
                menu=1;
                cursor=0;
            }
            else if(cursor==2)
            {
                canvas.buildSlots();
                if(itemCount()>0)
                {
                    menu=2;
                    cursor=0;
                }
                else
                {
                    message="\u6ca1\u6709\u53ef\u7528\u7684\u7269\u54c1";
                }
            }
            break;
        case 1:
            int id=hero.skills[cursor];
            Item2 skill=GameData.skillDefs[id];
            if(!canvas.gameData.canCast(hero,skill,true))
            {
                message="\u5185\u529b\u4e0d\u8db3";
            }
            else if((id==13||id==14)&&hero.status!=SOUL)
            {
                message="\u9700\u5148\u65bd\u5c55\u70bc\u9b42";
            }
            else if(skill.targetType==2||id==12||skill.effects[1]==GUARD_SELF)
            {
                planned(new int[]{1,id,skill.targetType==2?-1:actor,0});
            }
            else
            {
                target(new int[]{1,id,0,0},skill.effects[1]==HEAL||skill.effects[1]==GUARD||skill.effects[1]==GUARD_SELF);
            }
            break;
        case 2:
            byte[] row=canvas.slots[cursor];
            if(GameData.items[row[2]].target==2)
            {
                planned(new int[]{2,row[2],-1,canvas.slotIndex[cursor]});
            }
            else
            {
                target(new int[]{2,row[2],0,canvas.slotIndex[cursor]},true);
            }
            break;
        case 3:
            pending[2]=cursor;
            planned(pending);
            break;
        }
    }

    void target(int[] action,boolean friendly)
    {
        pending=action;
        onAllies=friendly;
        menu=3;
        cursor=friendly?actor:pick(enemies,0);
    }

    void planned(int[] action)
    {
        plan[actor]=action;
        nextActor();
    }

    // The next living ally chooses; after the last one the round is fought.
    void nextActor()
    {
        menu=0;
        cursor=0;
        do
        {
            actor++;
        }
        while(actor<allies.length&&allies[actor].hp<=0);
        if(actor>=allies.length)
        {
            startRound();
        }
    }

    void startRound()
    {
        order=new int[allies.length+enemies.length];
        for(int i=0;i<order.length;i++)
        {
            int j=i;
            while(j>0&&fighter(order[j-1]).agi<fighter(i).agi)
            {
                order[j]=order[j-1];
                j--;
            }
            order[j]=i;
        }
        turn=0;
        timer=1;
        menu=0;
        message=null;
        state=ACT;
    }

    void update()
    {
        switch(state)
        {
        case CHOOSE:
            if(auto)
            {
                for(int i=Math.max(actor,0);i<allies.length;i++)
                {
                    plan[i]=new int[]{0,0,-1,0};
                }
                startRound();
            }
            else if(actor<0)
            {
                nextActor();
            }
            break;
        case ACT:
            if(--timer>0)
            {
                break;
            }
            timer=ACT_FRAMES;
            boolean acted=false;
            while(!acted&&turn<order.length)
            {
                acted=act(order[turn++]);
            }
            if(alive(enemies)==0)
            {
                win();
            }
            else if(allFallen())
            {
                state=LOST;
                timer=END_FRAMES;
                message=null;
            }
            else if(!acted)
            {
                endRound();
            }
            break;
        case WON:
            if(--timer==0)
            {
                GameCanvas.enterState((byte)14);
            }
            break;
        case LOST:
            // revived (48) and back: the battle goes on
            if(!allFallen())
            {
                setState(CHOOSE);
            }
            else if(--timer==0)
            {
                GameCanvas.enterState((byte)48);
            }
            break;
        }
    }

    // One fighter's action; false when it cannot act.
    boolean act(int who)
    {
        FrameTimer f=fighter(who);
        // (an ally raised by an item this round has no plan)
        if(f.hp<=0||who<allies.length&&plan[who]==null)
        {
            return false;
        }
        allyNotes=new String[allies.length];
        enemyNotes=new String[enemies.length];
        if(f.status==STUN)
        {
            f.setStatus((byte)0);
            message=f.name+"\u52a8\u5f39\u4e0d\u5f97";
            return true;
        }
        if(who>=allies.length)
        {
            int target=pick(allies,-1);
            message=f.name+"\u653b\u51fb"+allies[target].name;
            hit(f,allies[target],allyNotes,target,0,false);
            return true;
        }
        int[] action=plan[who];
        if(action[0]==0)
        {
            int target=pick(enemies,action[2]);
            message=f.name+"\u653b\u51fb"+enemies[target].name;
            hit(f,enemies[target],enemyNotes,target,0,false);
        }
        else if(action[0]==1)
        {
            cast(f,who,action[1],action[2]);
        }
        else
        {
            use(f,action[1],action[2],action[3]);
        }
        return true;
    }

    // An attack (power 0) or an attacking skill: strength (skills: strength and insight) plus the
    // power, less the defence; a plain attack may be dodged, any blow may be critical (double).
    void hit(FrameTimer attacker,FrameTimer defender,String[] notes,int index,int power,boolean skill)
    {
        if(!skill&&GameData.random(99)<defender.dodge)
        {
            notes[index]="\u95ea\u907f";
            return;
        }
        int damage=(skill?attacker.str+attacker.wis:attacker.str*2)+power-defender.def-(notes==allyNotes?guard[index]:0)+GameData.random(attacker.str/2);
        boolean critical=GameData.random(99)<attacker.crit;
        damage=Math.max(1,critical?damage*2:damage);
        defender.hp=Math.max(0,defender.hp-damage);
        notes[index]=(critical?"\u66b4\u51fb":"")+"-"+damage;
        // an ally who fells an elite or the boss is blessed: the god of wealth comes after the battle
        if(defender.hp==0&&defender.kind>0&&notes==enemyNotes)
        {
            attacker.blessed=true;
        }
    }

    // A skill: its mp is paid, then it heals or guards allies, or strikes (poisons, stuns) enemies.
    void cast(FrameTimer f,int who,int id,int target)
    {
        Item2 skill=GameData.skillDefs[id];
        GameData data=GameCanvas.instance.gameData;
        if(!data.canCast(f,skill,true))
        {
            message=f.name+"\u5185\u529b\u4e0d\u8db3";
            return;
        }
        data.payMp(f,skill);
        message=f.name+"\u4f7f\u51fa"+skill.name;
        int power=skill.effects[0];
        if(id==12)
        {
            f.setStatus(SOUL);
            allyNotes[who]="\u70bc\u9b42";
        }
        else if(skill.effects[1]==HEAL||skill.effects[1]==GUARD||skill.effects[1]==GUARD_SELF)
        {
            for(int i=0;i<allies.length;i++)
            {
                if(skill.targetType==2||i==target)
                {
                    if(skill.effects[1]==HEAL)
                    {
                        allies[i].hp=Math.min(allies[i].maxHp,allies[i].hp+power);
                        allyNotes[i]="+"+power;
                    }
                    else
                    {
                        guard[i]+=power;
                        allyNotes[i]="\u9632+"+power;
                    }
                }
            }
        }
        else
        {
            int one=pick(enemies,target);
            for(int i=0;i<enemies.length;i++)
            {
                if(enemies[i].hp>0&&(skill.targetType==2||i==one))
                {
                    hit(f,enemies[i],enemyNotes,i,power,true);
                    if(enemies[i].hp>0&&skill.effects[1]==POISONS)
                    {
                        enemies[i].setStatus(POISON);
                    }
                    if(enemies[i].hp>0&&skill.effects[1]==STUNS)
                    {
                        enemies[i].setStatus(STUN);
                    }
                }
            }
        }
    }

    // An item from the bag on one ally or all (target 2), as the bag's own use does it.
    void use(FrameTimer f,int id,int target,int slot)
    {
        byte[] row=GameData.itemBag[slot];
        Item item=GameData.items[id];
        if(row[0]==0||row[2]!=id)
        {
            message=item.name+"\u5df2\u7528\u5b8c";
            return;
        }
        message=f.name+"\u4f7f\u7528"+item.name;
        for(int i=0;i<allies.length;i++)
        {
            if(target==-1||i==target)
            {
                FrameTimer a=allies[i];
                int hp=a.hp;
                int mp=a.mp;
                GameCanvas.instance.applyItemEffect(a,item);
                a.hp=Math.min(a.hp,a.maxHp);
                a.mp=Math.min(a.mp,a.maxMp);
                allyNotes[i]="+"+(a.hp-hp+a.mp-mp);
            }
        }
        GameCanvas.instance.gameData.removeItem(GameData.itemBag,slot,1,(byte)19,false);
    }

    // Poison bites (never to death), and the next round's choices begin.
    void endRound()
    {
        for(int i=0;i<allies.length+enemies.length;i++)
        {
            FrameTimer f=fighter(i);
            if(f.hp>0&&f.status==POISON)
            {
                f.hp=Math.max(1,f.hp-Math.max(1,f.maxHp/10));
            }
        }
        message=null;
        allyNotes=new String[allies.length];
        enemyNotes=new String[enemies.length];
        setState(CHOOSE);
    }

    // Every enemy's experience and money (its skills column) is won; levels show on the panel.
    void win()
    {
        state=WON;
        timer=END_FRAMES;
        message=null;
        exp=0;
        gold=0;
        for(int i=0;i<enemies.length;i++)
        {
            exp+=enemies[i].skills[0];
            gold+=enemies[i].skills[1];
        }
        int[] levels=new int[allies.length];
        for(int i=0;i<allies.length;i++)
        {
            levels[i]=allies[i].level;
        }
        GameData.addExperience(exp,false);
        GameData.addCurrency(0,gold,false);
        exp=Alerts.lockState[2]==0?exp*3:exp;
        levelUps="";
        for(int i=0;i<allies.length;i++)
        {
            if(allies[i].level>levels[i])
            {
                levelUps+=allies[i].name+" ";
            }
        }
        if(levelUps.length()>0)
        {
            levelUps+="\u5347\u7ea7\uff01";
        }
    }

    static void text(String s,int x,int y,int anchor,int color)
    {
        Painter.drawText((byte)4,s,Viewport.originX+x,Viewport.originY+y,anchor,color,3);
    }

    static void box(int x,int y,int w,int h,boolean filled,int color,int depth)
    {
        Painter.drawRect((byte)1,Viewport.originX+x,Viewport.originY+y,w,h,filled,20,color,depth);
    }

    // Art is missing: plain shapes and text. Enemies above, allies below, the panel at the bottom.
    void render()
    {
        frame++;
        GameCanvas.instance.gameData.drawScene(0,0);
        box(0,130,240,104,true,0x2A3A20,0);
        boolean blink=frame%6<3;
        for(int i=0;i<enemies.length;i++)
        {
            FrameTimer e=enemies[i];
            int x=120+(2*i+1-enemies.length)*Math.min(40,120/enemies.length);
            if(e.hp>0)
            {
                int h=36+e.kind*8;
                box(x-16,84-h,32,h,true,e.kind==0?0xAA5544:e.kind==1?0x9944AA:0xCC2222,1);
                box(x-20,112,40,4,true,0x400000,1);
                box(x-20,112,e.hp*40/e.maxHp,4,true,0xDD3333,2);
                text(e.name,x,92,17,e.status==POISON?0x66FF66:0xFFFFFF);
                if(state==CHOOSE&&menu==3&&!onAllies&&cursor==i&&blink)
                {
                    box(x-19,81-h,38,h+6,false,0xFFFF00,2);
                }
            }
            if(enemyNotes[i]!=null)
            {
                text(enemyNotes[i],x,24,17,0xFF4040);
            }
        }
        for(int i=0;i<allies.length;i++)
        {
            FrameTimer a=allies[i];
            int x=120+(2*i+1-allies.length)*40;
            box(x-12,150,24,32,true,a.hp>0?0x3366CC:0x444444,1);
            if(state==CHOOSE&&(menu==3&&onAllies&&cursor==i&&blink||menu!=3&&actor==i))
            {
                box(x-15,147,30,38,false,0xFFFF00,2);
            }
            text(a.name,x,186,17,a.blessed?0xFFD700:0xFFFFFF);
            text(a.hp+"/"+a.maxHp,x,200,17,a.hp>0?0xFFFFFF:0xFF4040);
            text(a.mp+"/"+a.maxMp,x,214,17,0x88CCFF);
            if(allyNotes[i]!=null)
            {
                text(allyNotes[i],x,134,17,allyNotes[i].startsWith("-")||allyNotes[i].startsWith("\u66b4")?0xFF4040:0x66FF66);
            }
        }
        if(auto)
        {
            text("\u81ea\u52a8",236,4,24,blink?0xFFFF00:0xFFFFFF);
        }
        box(4,236,232,64,true,0x202050,2);
        box(4,236,232,64,false,0xE5D56F,2);
        switch(state)
        {
        case CHOOSE:
            if(message!=null)
            {
                text(message,120,4,17,0xFF8080);
            }
            if(actor<0||actor>=allies.length)
            {
                break;
            }
            FrameTimer hero=allies[actor];
            if(menu==0)
            {
                text(hero.name+"\u7684\u884c\u52a8",120,242,17,0xE5D56F);
                for(int i=0;i<COMMANDS.length;i++)
                {
                    text(COMMANDS[i],50+i*70,266,17,cursor==i?0xFFFF00:0xFFFFFF);
                }
                box(30+cursor*70,264,40,18,false,0xFFFF00,2);
            }
            else if(menu==3)
            {
                text("\u9009\u62e9\u76ee\u6807",120,242,17,0xE5D56F);
                text((onAllies?allies:enemies)[cursor].name,120,266,17,0xFFFF00);
            }
            else
            {
                byte[][] slots=GameCanvas.instance.slots;
                int count=menu==1?hero.skills.length:itemCount();
                for(int i=cursor/3*3;i<Math.min(count,cursor/3*3+3);i++)
                {
                    String line;
                    if(menu==1)
                    {
                        Item2 skill=GameData.skillDefs[hero.skills[i]];
                        line=skill.name+"  \u5185\u529b"+skill.mpCost+(hero.skills[i]==12||hero.skills[i]==14?"%":"");
                    }
                    else
                    {
                        line=GameData.items[slots[i][2]].name+" x"+slots[i][0];
                    }
                    text(line,20,242+i%3*18,20,cursor==i?0xFFFF00:0xFFFFFF);
                }
            }
            GameCanvas.instance.drawSoftKeys("\u786e\u5b9a",menu==0?"\u5546\u57ce":"\u8fd4\u56de");
            break;
        case ACT:
            if(message!=null)
            {
                text(message,120,258,17,0xFFFFFF);
            }
            GameCanvas.instance.drawSoftKeys(null,"\u5546\u57ce");
            break;
        case WON:
            text("\u6218\u6597\u80dc\u5229\uff01",120,242,17,0xFFFF00);
            text("\u7ecf\u9a8c+"+exp+"  \u94f6\u4e24+"+gold,120,260,17,0xFFFFFF);
            text(levelUps,120,278,17,0x66FF66);
            break;
        case LOST:
            text("\u5168\u519b\u8986\u6ca1\u2026\u2026",120,260,17,0xFF4040);
            break;
        }
    }
}
