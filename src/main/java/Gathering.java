// A gathering spot beside the player and the gathering in progress.
public class Gathering
{
    int kind;
    int progress;

    static void start()
    {
    }

    // The index of the spot beside the player, or -1 when there is none.
    byte adjacentIndex()
    {
        return -1;
    }

    void render()
    {
    }
}
