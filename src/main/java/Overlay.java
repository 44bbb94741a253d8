import javax.microedition.lcdui.Graphics;

// What is drawn over every screen, and the confirm box of the paid pages.
public class Overlay
{
    static void draw(Graphics g)
    {
    }

    void draw(int left,int right,boolean dim)
    {
    }
}
