// A skill definition.
public class Item2
{
    String symbol;
    String text;
    int iconIndex;
    int targetType;
    int[] effects;
}
