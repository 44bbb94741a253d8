import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

// Starts the game in MicroEmulator once, as the phone does, and lets a test play its frames and keys.
public class Phone
{
    static GameCanvas canvas;
    static Graphics graphics;

    static synchronized GameCanvas start() throws Exception
    {
        if(canvas==null)
        {
            Headless.main(new String[]{"--usesystemclassloader","--rms","memory","--resizableDevice","240","320","GameMIDlet"});
            for(int i=0;i<200&&(GameMIDlet.instance==null||GameMIDlet.instance.canvas==null);i++)
            {
                Thread.sleep(50);
            }
            // the test plays the frames itself: the game's loop stops, and so does the phone's
            // thread, which would paint the repaints that showing and hiding the canvas ask for
            GameMIDlet.instance.running=false;
            Thread.sleep(200);
            Field dispatcher=Display.class.getDeclaredField("eventDispatcher");
            dispatcher.setAccessible(true);
            ((EventDispatcher)dispatcher.get(Display.getDisplay(GameMIDlet.instance))).cancel();
            canvas=GameMIDlet.instance.canvas;
            graphics=Image.createImage(240,320).getGraphics();
        }
        return canvas;
    }

    static void frames(int count)
    {
        for(int i=0;i<count;i++)
        {
            canvas.paint(graphics);
        }
    }

    // Presses and releases a key, then plays one frame.
    static void press(int key)
    {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        frames(1);
    }

    // Plays frames until the game shows the state, at most the given count.
    static boolean reach(int state,int most)
    {
        for(int i=0;i<most&&GameCanvas.screenState!=state;i++)
        {
            frames(1);
        }
        return GameCanvas.screenState==state;
    }
}
