// A skill definition.
public class Item2
{
    String name;
    String description;
    int mpCost;
    int targetType;
    int[] effects;
}
