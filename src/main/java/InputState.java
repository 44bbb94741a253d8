// InputState: the music player. Plays the MIDI resource "/<track>.mid" through MMAPI; all members static.
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class InputState
{
    // Music volume in percent, 0..100 in steps of 20 (shown as "N%" on the sound screen).
    static byte volume= 100;

    // The player of the current track, or null when the track has no file or could not start.
    private static Player player;

    /**
     * Closes the current track's player and plays "/<track>.mid" with the given MMAPI loop count
     * (-1 loops forever) at the current volume. A missing file or a failing player is silence.
     */
    static synchronized void playTrack(int track,int loops)
    {
        close();
        try
        {
            InputStream in=InputState.class.getResourceAsStream("/"+track+".mid");
            if(in==null)
            {
                return;
            }
            Player p=Manager.createPlayer(in,"audio/midi");
            if(p==null||p.getState()==Player.CLOSED)
            {
                return;
            }
            player=p;
            p.setLoopCount(loops);
            p.realize();
            p.prefetch();
            applyVolume();
            p.start();
        }
        catch(Exception e)
        {
            // MediaException, IOException or a player refusing the data: no music.
            close();
        }
    }

    // Stores the volume (0..100) and sets it on the playing track.
    static synchronized void setVolume(int level)
    {
        volume=(byte)level;
        applyVolume();
    }

    // Stops the music (the canvas was hidden).
    static synchronized void pause()
    {
        if(player==null)
        {
            return;
        }
        try
        {
            player.stop();
        }
        catch(Exception e)
        {
        }
    }

    // Starts the stopped music again.
    static synchronized void resume()
    {
        if(player==null)
        {
            return;
        }
        try
        {
            player.start();
        }
        catch(Exception e)
        {
        }
    }

    private static void applyVolume()
    {
        if(player==null)
        {
            return;
        }
        try
        {
            VolumeControl control=(VolumeControl)player.getControl("VolumeControl");
            if(control!=null)
            {
                control.setLevel(volume);
            }
        }
        catch(Exception e)
        {
        }
    }

    private static void close()
    {
        if(player==null)
        {
            return;
        }
        try
        {
            player.close();
        }
        catch(Exception e)
        {
        }
        player=null;
    }
}
