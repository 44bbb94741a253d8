// A fighter: a hero of the party or an enemy in battle, with its stats and equipment.
public class FrameTimer
{
    static int maxLevel= 30;
    String name;
    int id;
    byte kind;
    int level;
    int exp;
    int hp;
    int maxHp;
    int mp;
    int maxMp;
    int levelExp;
    int nextLevelExp;
    int str;
    int agi;
    int vit;
    int wis;
    int dodge;
    int counter;
    int combo;
    int def;
    int reflect;
    int crit;
    byte[] skills;
    byte[][] equipSlots= new byte[5][12];
    boolean blessed;
    byte status;

    void setStatus(byte value)
    {
        status=value;
    }

    // For each stamp type (Item.statType 1..13), the stat it adds to, counted in the order of the
    // heroes.txt columns (0 hp, 1 mp, 2 str, 3 agi, 4 vit, 5 wis, 6 dodge, 7 counter, 8 combo, 9 def,
    // 10 reflect, 11 crit); -1 for life steal, poison and the resistances, which have no stat here.
    static final byte[] STAMP_STATS= {-1,0,1,2,9,6,7,8,11,10,-1,-1,-1,-1};

    // Recomputes the derived stats from the level, the permanent boosts and the equipment.
    // The hero's row (heroes.txt) holds the stats of its starting level: hp, mp, str, agi, vit,
    // wis and def grow by a tenth of them a level. StatTable.values adds the tonics' boosts
    // (columns 1 hp, 2 mp, 7 dodge, 8 counter, 10 combo, 6 crit, 9 reflect). Every worn piece adds its three
    // bonuses (str, def, agi) and the stamps in its sockets (value times count).
    // levelExp/nextLevelExp is the experience bar of the status page: the experience gained in this
    // level and what the next level needs.
    void refreshStats()
    {
        String[] row=GameData.heroRows[id];
        int[] stat=new int[12];
        for(int i=0;i<12;i++)
        {
            stat[i]=GameData.num(row[3+i]);
            if(i<6||i==9)
            {
                stat[i]+=stat[i]*(level-GameData.num(row[2]))/10;
            }
        }
        short[] boost=StatTable.values[id];
        stat[0]+=boost[1];
        stat[1]+=boost[2];
        stat[6]+=boost[7];
        stat[7]+=boost[8];
        stat[8]+=boost[10];
        stat[10]+=boost[9];
        stat[11]+=boost[6];
        for(int k=0;k<equipSlots.length;k++)
        {
            byte[] piece=equipSlots[k];
            if(piece[0]==0)
            {
                continue;
            }
            stat[2]+=piece[3];
            stat[9]+=piece[4];
            stat[3]+=piece[5];
            for(int s=6;s<12;s+=2)
            {
                if(piece[s]>0&&STAMP_STATS[GameData.items[piece[s]].statType]>=0)
                {
                    stat[STAMP_STATS[GameData.items[piece[s]].statType]]+=GameData.items[piece[s]].statValue*piece[s+1];
                }
            }
        }
        maxHp=stat[0];
        maxMp=stat[1];
        str=stat[2];
        agi=stat[3];
        vit=stat[4];
        wis=stat[5];
        dodge=stat[6];
        counter=stat[7];
        combo=stat[8];
        def=stat[9];
        reflect=stat[10];
        crit=stat[11];
        hp=Math.min(hp,maxHp);
        mp=Math.min(mp,maxMp);
        levelExp=exp;
        nextLevelExp=level*level*8+40;
    }
}
