// Viewport: the world position of the screen's top-left corner, the screen size and the in-game flag.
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
}
