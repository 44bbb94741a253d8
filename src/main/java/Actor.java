// A character on the map: the player or another character. x is the left and y the bottom of its
// tile in world pixels.
public class Actor
{
    int x;
    int y;
    // the facing: 0 down, 1 left, 2 right, 3 up
    int facing;
    // pixels a frame while walking
    int speed= 4;
    boolean ready= true;
    boolean gathering;
    int pendingAction= -1;
    int script= -1;
    int targetX;
    int targetY;

    Actor(int column,int row,int script)
    {
        x=targetX=column*Viewport.TILE;
        y=targetY=(row+1)*Viewport.TILE;
        this.script=script;
    }

    // the tile column
    int column()
    {
        return x/Viewport.TILE;
    }

    // the tile row
    int row()
    {
        return y/Viewport.TILE-1;
    }

    // One frame of the walk to the target tile; true on the frame it arrives.
    boolean step()
    {
        if(ready)
        {
            return false;
        }
        x+=Math.max(-speed,Math.min(speed,targetX-x));
        y+=Math.max(-speed,Math.min(speed,targetY-y));
        ready=x==targetX&&y==targetY;
        return ready;
    }
}
