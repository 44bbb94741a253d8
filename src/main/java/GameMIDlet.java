import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet the phone loads: it shows the GameCanvas and repaints it at a steady frame rate.
public class GameMIDlet extends MIDlet implements Runnable
{
    static GameMIDlet instance;
    static final int FRAME_TIME= 70;
    // Download links of the four "more games" entries (GameCanvas.gameTitles); placeholders.
    static final String[] ENTRY_LINKS=
    {
        "http://localhost/game1",
        "http://localhost/game2",
        "http://localhost/game3",
        "http://localhost/game4"
    };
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

    // Title entry 6: deletes the record store (both save slots and the purchase record) and
    // seeds it again as the boot loading does; the purchases held in memory are written back.
    void reset()
    {
        canvas.clearSaveData();
        canvas.initSaveData();
        canvas.loadRecord(0,false);
        canvas.loadRecord(1,false);
        canvas.readSmsDb();
    }

    // Asks the phone to open the download link of a "more games" entry.
    void openEntry(int index)
    {
        try
        {
            platformRequest(ENTRY_LINKS[index]);
        }
        catch(ConnectionNotFoundException e)
        {
        }
    }
}
