// Viewport: the world position of the screen's top-left corner, the screen size and the in-game
// flag; an instance is a map, whose size bounds where the screen may look.
public final class Viewport
{
    /**
     * World coordinates of the screen's top-left corner. Painter subtracts them when it queues a
     * draw call, so screens draw at originX+120 for the screen centre.
     */
    static int originX;
    static int originY;

    static final int screenWidth= 240;
    static final int screenHeight= 320;

    /**
     * True while a game is loaded (from entering a map until GameData.quitToMenu clears it):
     * "return to menu" then quits the game instead of only freeing the cached images.
     */
    static boolean inGame;

    // Moves the screen's top-left corner to world point (x, y).
    static void scrollTo(int x,int y)
    {
        originX=x;
        originY=y;
    }

    static final int TILE= 16;
    int columns;
    int rows;
    int musicId;
    // one string a row, one character a tile: '#' wall, '~' water, ',' grass where enemies meet
    String[] tiles;
    // {x, y, map, x, y}: stepping on x, y leads to the other map
    short[][] exits= new short[0][];
    // {x, y, script}: a character standing there, talked to with confirm
    short[][] people= new short[0][];
    // {x, y, script}: a tile that runs its script when stepped on
    short[][] events= new short[0][];
    // {x, y, kind, material}: a gathering spot
    short[][] spots= new short[0][];
    byte[] enemies;
    int encounterRate;

    char tile(int x,int y)
    {
        return tiles[y].charAt(x);
    }

    static short[] find(short[][] list,int x,int y)
    {
        for(int i=0;i<list.length;i++)
        {
            if(list[i][0]==x&&list[i][1]==y)
            {
                return list[i];
            }
        }
        return null;
    }

    // The screen's left edge that centres world x, kept inside the map.
    int viewXFor(int x)
    {
        return Math.max(0,Math.min(x-screenWidth/2,columns*TILE-screenWidth));
    }

    int viewYFor(int y)
    {
        return Math.max(0,Math.min(y-screenHeight/2,rows*TILE-screenHeight));
    }
}
