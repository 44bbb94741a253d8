// An item or material definition: what it does when used, what it costs and how it is drawn.
public class Item
{
    String name;
    String description;
    int price;
    byte icon;
    byte type;
    byte category;
    byte kind;
    short param;
    short cooldown;
    byte statType;
    int statValue;
}
