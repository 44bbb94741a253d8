import javax.microedition.lcdui.Graphics;

// What is drawn over every screen.
public class Overlay
{
    // The flash GameData.startFade starts: its colour, its strength (0 none, 10 full) and how much
    // it fades a frame.
    static int flashColor;
    static int flashLevel;
    static int flashStep;

    // Queues the flash over the whole screen, fading it a step each frame.
    static void draw(Graphics g)
    {
        if(flashLevel>0)
        {
            Painter.fillArea((byte)1,Viewport.originX,Viewport.originY,Viewport.screenWidth,Viewport.screenHeight,20,flashLevel*25<<24|flashColor,9999);
            flashLevel-=flashStep;
        }
    }
}
