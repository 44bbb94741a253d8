// An equipment definition.
public class ItemType
{
    String name;
    int price;
    /**
     * Held in a byte, so its value lies between -128 and 127.
     */
    byte icon;
    byte category;
    int requiredLevel;
    int strBonus;
    int defBonus;
    int agiBonus;
}
