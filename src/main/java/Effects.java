// Effects: frees one cached image (Effects.releaseImage(id)) when a screen that showed it is left; it reloads when drawn again.
public final class Effects
{
    // Drops image id from Painter's cache.
    static void releaseImage(int id)
    {
        Painter.releaseImage(id);
    }
}
