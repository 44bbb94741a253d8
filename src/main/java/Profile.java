// The saved story state: the game's flags and entries, and the switches that gate the player.
public class Profile
{
    static byte[] flags= new byte[300];
    static short[][] entries= new short[10][3];
    static boolean controlEnabled= true;
    static boolean locked;
}
