// The script of a map event: what a character says and does, step by step.
public class EventScript
{
    byte state;

    void setState(byte value)
    {
        state=value;
    }

    // Runs the script with this id.
    void start(int id)
    {
    }
}
