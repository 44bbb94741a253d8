import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet the phone loads: it shows the GameCanvas and repaints it at a steady frame rate.
public class GameMIDlet extends MIDlet implements Runnable
{
    static GameMIDlet instance;
    static final int FRAME_TIME= 70;
    GameCanvas canvas;
    boolean running;

    public GameMIDlet()
    {
        instance=this;
    }

    protected void startApp()
    {
        if(canvas==null)
        {
            canvas=new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
        if(!running)
        {
            running=true;
            new Thread(this).start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        running=false;
    }

    // Each frame both updates and draws the game, since GameCanvas.paint does both.
    public void run()
    {
        while(running)
        {
            long start=System.currentTimeMillis();
            canvas.repaint();
            canvas.serviceRepaints();
            long rest=FRAME_TIME-(System.currentTimeMillis()-start);
            try
            {
                Thread.sleep(rest>0?rest:1);
            }
            catch(InterruptedException e)
            {
            }
        }
    }

    public static void exitGame()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    void reset()
    {
    }

    void openEntry(int index)
    {
    }
}
