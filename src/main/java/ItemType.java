// An equipment definition.
public class ItemType
{
    String name;
    int price;
    byte icon;
    byte category;
    int requiredLevel;
    int bonus1;
    int bonus2;
    int bonus3;
}
