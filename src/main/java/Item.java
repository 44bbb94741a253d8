// An item or material definition: what it does when used, what it costs and how it is drawn.
public class Item
{
    String name;
    String description;
    int price;
    byte icon;
    byte type;
    byte target;
    byte occasion;
    short param;
    short level;
    byte statType;
    int statValue;
}
