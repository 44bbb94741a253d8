// A battle between the party and a group of enemies.
public class Battle
{
    FrameTimer[] allies= new FrameTimer[0];
    FrameTimer[] enemies= new FrameTimer[0];
    byte state;

    void setState(byte value)
    {
        state=value;
    }

    // True when every ally has fallen.
    boolean isReady()
    {
        return false;
    }

    void handleBattleKey(int key)
    {
    }

    void update()
    {
    }

    void render()
    {
    }
}
