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
    int power;
    int powerMax;
    int str;
    int agi;
    int vit;
    int wis;
    int ex;
    int mag;
    int spd;
    int def;
    int res;
    int crit;
    byte[] skills;
    byte[][] equipSlots= new byte[5][12];
    boolean blessed;
    byte status;

    void setStatus(byte value)
    {
        status=value;
    }

    // Recomputes the derived stats from the level, the permanent boosts and the equipment.
    void refreshStats()
    {
    }
}
