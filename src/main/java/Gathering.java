// A gathering spot beside the player and the gathering in progress.
public class Gathering
{
    // frames a gathering takes
    static final int FRAMES= 30;
    // the kind of the spot adjacentIndex last found (0 when none)
    int kind;
    // frames gathered so far
    int progress;
    // {x, y, kind, material}: the spot adjacentIndex last found
    short[] spot;

    // Begins gathering the spot the player faces: the player stops walking.
    static void start()
    {
        GameData.heldKey=0;
    }

    // The index of the spot beside the player, or -1 when there is none.
    byte adjacentIndex()
    {
        Actor player=GameData.actors[GameData.activeActor];
        int column=player.column()+GameData.STEP_X[player.facing];
        int row=player.row()+GameData.STEP_Y[player.facing];
        short[][] spots=GameData.map.spots;
        kind=0;
        spot=null;
        for(int i=0;i<spots.length;i++)
        {
            if(spots[i][0]==column&&spots[i][1]==row)
            {
                spot=spots[i];
                kind=spot[2];
                return (byte)i;
            }
        }
        return -1;
    }

    // One frame of state 45: the bar over the player fills, then the spot's material goes to
    // the material bag with a message and the map comes back.
    void render()
    {
        Actor player=GameData.actors[GameData.activeActor];
        progress++;
        Painter.drawRect((byte)1,player.x-4,player.y-24,24,5,true,20,0x000000,50);
        Painter.drawRect((byte)1,player.x-3,player.y-23,22*progress/FRAMES,3,true,20,0x33CC33,51);
        if(progress>=FRAMES)
        {
            GameData.addItem(new byte[]{1,2,(byte)spot[3]},GameData.materialBag);
            GameCanvas.startScroll(new String[]{"\u83b7\u5f97"+GameData.materials[spot[3]].name+"x1"});
            player.gathering=false;
            GameCanvas.enterState(GameCanvas.BASE_STATE);
        }
    }
}
